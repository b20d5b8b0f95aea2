package app.util;

/**
 * The unit conversions and quantity texts of UomConverter under the name the stock screens use.
 */
public class QuantityFormatter extends UomConverter {
}
