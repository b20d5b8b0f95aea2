/*
 * Declares five no-result callbacks; only onSelect receives a string.
 */
package app.adapter;

public interface RowActionListener {
    void onLoad();
    void onSelect(String show);

    void onBack();

    void onCancel();

    void onDone();
}
