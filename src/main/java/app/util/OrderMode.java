package app.util;

/**
 * The transaction modes: the order-taking mode (an order) and the mode a screen starts in (defaultMode, from FlagHolder).
 */
public class OrderMode extends FlagHolder {
    public static final int ORDER_TAKING = TRANSACTION_ORDER;
}
