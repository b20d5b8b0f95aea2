package app.util;

/**
 * A whole number in English words, as the printed amounts in words use it: 1234 gives
 * "One Thousand Two Hundred Thirty Four", 0 gives "Zero". A negative number starts with "Minus".
 */
public class NumberToWords {
    private static final String[] UNITS = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
            "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};
    private static final String[] SCALES = {"", " Thousand", " Million", " Billion", " Trillion", " Quadrillion", " Quintillion"};

    public static String convert(long number) {
        if (number == 0) {
            return "Zero";
        }
        if (number < 0) {
            return "Minus " + convert(-number);
        }
        String words = "";
        int scale = 0;
        while (number > 0) {
            int group = (int) (number % 1000);
            if (group != 0) {
                String groupWords = belowThousand(group) + SCALES[scale];
                words = words.length() == 0 ? groupWords : groupWords + " " + words;
            }
            number /= 1000;
            scale++;
        }
        return words;
    }

    private static String belowThousand(int number) {
        String words = "";
        if (number >= 100) {
            words = UNITS[number / 100] + " Hundred";
            number %= 100;
        }
        if (number >= 20) {
            words += (words.length() > 0 ? " " : "") + TENS[number / 10];
            number %= 10;
        }
        if (number > 0) {
            words += (words.length() > 0 ? " " : "") + UNITS[number];
        }
        return words;
    }

    public static String toWords(long number) {
        return convert(number);
    }

    public static String convertToWords(long number) {
        return convert(number);
    }
}
