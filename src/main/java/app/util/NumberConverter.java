package app.util;

/**
 * A whole number in Lao words, as the Lao receipts print the amount in kip: 21 gives "ຊາວ ເອັດ",
 * 1500 gives "ໜຶ່ງພັນ ຫ້າຮ້ອຍ". Words are separated by spaces, which the receipt removes.
 */
public class NumberConverter {
    private static final String[] DIGITS = {"ສູນ", "ໜຶ່ງ", "ສອງ", "ສາມ", "ສີ່", "ຫ້າ", "ຫົກ", "ເຈັດ", "ແປດ", "ເກົ້າ"};
    private static final String[] PLACES = {"", "ສິບ", "ຮ້ອຍ", "ພັນ", "ໝື່ນ", "ແສນ"};

    private static String belowMillion(long number) {
        StringBuilder words = new StringBuilder();
        String digits = String.valueOf(number);
        int length = digits.length();
        for (int i = 0; i < length; i++) {
            int digit = digits.charAt(i) - '0';
            int place = length - i - 1;
            if (digit == 0) {
                continue;
            }
            if (words.length() > 0) {
                words.append(' ');
            }
            if (place == 1 && digit == 1) {
                words.append(PLACES[1]);
            } else if (place == 1 && digit == 2) {
                words.append("ຊາວ");
            } else if (place == 0 && digit == 1 && length > 1) {
                words.append("ເອັດ");
            } else {
                words.append(DIGITS[digit]).append(PLACES[place]);
            }
        }
        return words.toString();
    }

    public static String convertToWords(long number) {
        if (number == 0) {
            return DIGITS[0];
        }
        if (number < 0) {
            return "ລົບ " + convertToWords(-number);
        }
        long millions = number / 1000000;
        long rest = number % 1000000;
        String words = millions > 0 ? convertToWords(millions) + " ລ້ານ" : "";
        if (rest > 0) {
            words += (words.length() > 0 ? " " : "") + belowMillion(rest);
        }
        return words;
    }
}
