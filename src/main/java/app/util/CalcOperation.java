/*
 * Enumerates the calculation choices: None and three arithmetic operations.
 */
package app.util;

public enum CalcOperation {
    None,Add,Subtract,Multiply
}
