package app.util;

/**
 * The helpers of AppUtils under the name the order-taking screen uses.
 */
public class VansUtils extends AppUtils {
}
