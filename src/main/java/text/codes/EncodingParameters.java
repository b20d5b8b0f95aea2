/*
 * Concrete parameter type handed to TextEncoder; it adds nothing to ParameterBase.
 */
package text.codes;

public class EncodingParameters extends ParameterBase {
}
