package app.util;

/**
 * Which lines a suggested-order (SOQ) state is judged against when invoice lines are edited: the invoice lines (transaction type 2).
 */
public class EditState {
    public static final int forEdit = 2;
}
