package app.printing;

import java.nio.charset.StandardCharsets;

/**
 * Turns a Thai letter into the printer's single-byte Thai code (TIS-620, as the Thai printer font
 * reads it). Letters come as hex strings of their three UTF-8 bytes and go back as two hex digits:
 * "e0b881" (U+0E01, ko kai) gives "a1".
 */
public class ThaiShaper {

    /** The letter's own shape, with marks left where the font puts them. */
    public static final int DEFAULT_FORM = 0;

    /**
     * hexChar is the UTF-8 hex of one Thai character (U+0E01 to U+0E5B); anything else gives "".
     */
    public String shape(String hexChar, int form) {
        String text;
        try {
            text = new String(LabelPrinter.hexToBytes(hexChar), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return "";
        }
        if (text.length() != 1) {
            return "";
        }
        char letter = text.charAt(0);
        if (letter < 0x0E01 || letter > 0x0E5B) {
            return "";
        }
        // TIS-620 puts U+0E01..U+0E5B at 0xA1..0xFB.
        return String.format("%02x", letter - 0x0E00 + 0xA0);
    }
}
