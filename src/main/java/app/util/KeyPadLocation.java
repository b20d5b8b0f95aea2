package app.util;

/**
 * Where in the outlet the keypad's count or order is taken: the shelf, the back store, the store
 * room or an end cap (gondola end). The keypad's location button steps through them in the order
 * Shelf, Back, Store, EndCap.
 */
public enum KeyPadLocation {
    Shelf,
    Back,
    Store,
    EndCap
}
