package app.printing;

import java.nio.charset.StandardCharsets;

/**
 * Gives the presentation form of an Arabic letter for its place in a word, for printers that
 * cannot join letters themselves. Letters come and go as hex strings of their UTF-8 bytes: the
 * two-byte letter "d8a8" (beh) in FORM_START gives "efba91" (U+FE91, beh initial form).
 */
public class ArabicShaper {

    public static final int FORM_STANDALONE = 0;
    public static final int FORM_END = 1;
    public static final int FORM_START = 2;
    public static final int FORM_MEDIAL = 3;

    /**
     * Presentation forms per letter: {letter, isolated, final, initial, medial}. Letters that do
     * not join the next letter have no initial or medial form (0): at the start of a word they
     * stand alone, and inside a word they take their final form.
     */
    private static final int[][] FORMS = {
            {0x0621, 0xFE80, 0, 0, 0},
            {0x0622, 0xFE81, 0xFE82, 0, 0},
            {0x0623, 0xFE83, 0xFE84, 0, 0},
            {0x0624, 0xFE85, 0xFE86, 0, 0},
            {0x0625, 0xFE87, 0xFE88, 0, 0},
            {0x0626, 0xFE89, 0xFE8A, 0xFE8B, 0xFE8C},
            {0x0627, 0xFE8D, 0xFE8E, 0, 0},
            {0x0628, 0xFE8F, 0xFE90, 0xFE91, 0xFE92},
            {0x0629, 0xFE93, 0xFE94, 0, 0},
            {0x062A, 0xFE95, 0xFE96, 0xFE97, 0xFE98},
            {0x062B, 0xFE99, 0xFE9A, 0xFE9B, 0xFE9C},
            {0x062C, 0xFE9D, 0xFE9E, 0xFE9F, 0xFEA0},
            {0x062D, 0xFEA1, 0xFEA2, 0xFEA3, 0xFEA4},
            {0x062E, 0xFEA5, 0xFEA6, 0xFEA7, 0xFEA8},
            {0x062F, 0xFEA9, 0xFEAA, 0, 0},
            {0x0630, 0xFEAB, 0xFEAC, 0, 0},
            {0x0631, 0xFEAD, 0xFEAE, 0, 0},
            {0x0632, 0xFEAF, 0xFEB0, 0, 0},
            {0x0633, 0xFEB1, 0xFEB2, 0xFEB3, 0xFEB4},
            {0x0634, 0xFEB5, 0xFEB6, 0xFEB7, 0xFEB8},
            {0x0635, 0xFEB9, 0xFEBA, 0xFEBB, 0xFEBC},
            {0x0636, 0xFEBD, 0xFEBE, 0xFEBF, 0xFEC0},
            {0x0637, 0xFEC1, 0xFEC2, 0xFEC3, 0xFEC4},
            {0x0638, 0xFEC5, 0xFEC6, 0xFEC7, 0xFEC8},
            {0x0639, 0xFEC9, 0xFECA, 0xFECB, 0xFECC},
            {0x063A, 0xFECD, 0xFECE, 0xFECF, 0xFED0},
            {0x0641, 0xFED1, 0xFED2, 0xFED3, 0xFED4},
            {0x0642, 0xFED5, 0xFED6, 0xFED7, 0xFED8},
            {0x0643, 0xFED9, 0xFEDA, 0xFEDB, 0xFEDC},
            {0x0644, 0xFEDD, 0xFEDE, 0xFEDF, 0xFEE0},
            {0x0645, 0xFEE1, 0xFEE2, 0xFEE3, 0xFEE4},
            {0x0646, 0xFEE5, 0xFEE6, 0xFEE7, 0xFEE8},
            {0x0647, 0xFEE9, 0xFEEA, 0xFEEB, 0xFEEC},
            {0x0648, 0xFEED, 0xFEEE, 0, 0},
            {0x0649, 0xFEEF, 0xFEF0, 0, 0},
            {0x064A, 0xFEF1, 0xFEF2, 0xFEF3, 0xFEF4},
            {0x067E, 0xFB56, 0xFB57, 0xFB58, 0xFB59},
            {0x0686, 0xFB7A, 0xFB7B, 0xFB7C, 0xFB7D},
            {0x0698, 0xFB8A, 0xFB8B, 0, 0},
            {0x06A9, 0xFB8E, 0xFB8F, 0xFB90, 0xFB91},
            {0x06AF, 0xFB92, 0xFB93, 0xFB94, 0xFB95},
            {0x06CC, 0xFBFC, 0xFBFD, 0xFBFE, 0xFBFF},
    };

    /**
     * hexChar is the UTF-8 hex of one letter; form is one of the FORM_ constants. A character
     * without presentation forms (a digit, a vowel mark, tatweel) comes back unchanged, and input
     * that is not the hex of one character gives "".
     */
    public String shape(String hexChar, int form) {
        String text;
        try {
            text = new String(LabelPrinter.hexToBytes(hexChar), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return "";
        }
        if (text.isEmpty() || text.codePointCount(0, text.length()) != 1 || text.indexOf('\uFFFD') >= 0) {
            return "";
        }

        int letter = text.codePointAt(0);
        int shaped = letter;
        for (int[] forms : FORMS) {
            if (forms[0] == letter) {
                shaped = pickForm(forms, form);
                break;
            }
        }
        return toHex(new String(Character.toChars(shaped)).getBytes(StandardCharsets.UTF_8));
    }

    private static int pickForm(int[] forms, int form) {
        int isolated = forms[1], last = forms[2], initial = forms[3], medial = forms[4];
        switch (form) {
            case FORM_END:
                return last != 0 ? last : isolated;
            case FORM_START:
                return initial != 0 ? initial : isolated;
            case FORM_MEDIAL:
                if (medial != 0)
                    return medial;
                return last != 0 ? last : isolated;
            default:
                return isolated;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
