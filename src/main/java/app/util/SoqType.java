package app.util;

/**
 * Which lines a suggested-order (SOQ) state is judged against: DEFAULT sums the order lines (an order transaction).
 */
public class SoqType {
    public static final int DEFAULT = FlagHolder.TRANSACTION_ORDER;
}
