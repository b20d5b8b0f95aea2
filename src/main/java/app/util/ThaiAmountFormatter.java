package app.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount of money in Thai words (baht and satang), as the Thai invoices and orders print it:
 * 121.50 gives "หนึ่งร้อยยี่สิบเอ็ดบาทห้าสิบสตางค์" and 100 gives "หนึ่งร้อยบาทถ้วน". With
 * withCurrency false only the number words are given, the satang after a point word: 121.50 gives
 * "หนึ่งร้อยยี่สิบเอ็ดจุดห้าสิบ".
 */
public class ThaiAmountFormatter {
    private static final String[] DIGITS = {"ศูนย์", "หนึ่ง", "สอง", "สาม", "สี่", "ห้า", "หก", "เจ็ด", "แปด", "เก้า"};
    private static final String[] PLACES = {"", "สิบ", "ร้อย", "พัน", "หมื่น", "แสน"};
    private static final String MILLION = "ล้าน";

    public Context context;

    public ThaiAmountFormatter(Context context) {
        this.context = context;
    }

    // The words of a whole number below one million, "" for 0.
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
            if (place == 1 && digit == 1) {
                words.append(PLACES[1]);
            } else if (place == 1 && digit == 2) {
                words.append("ยี่").append(PLACES[1]);
            } else if (place == 0 && digit == 1 && length > 1) {
                words.append("เอ็ด");
            } else {
                words.append(DIGITS[digit]).append(PLACES[place]);
            }
        }
        return words.toString();
    }

    public static String numberWords(long number) {
        if (number == 0) {
            return DIGITS[0];
        }
        if (number < 0) {
            return "ลบ" + numberWords(-number);
        }
        String words = "";
        long millions = number / 1000000;
        long rest = number % 1000000;
        if (millions > 0) {
            words = numberWords(millions) + MILLION;
        }
        return words + belowMillion(rest);
    }

    public String toWords(double amount, boolean withCurrency) {
        BigDecimal value = new BigDecimal(String.valueOf(Math.abs(amount))).setScale(2, RoundingMode.HALF_UP);
        long baht = value.longValue();
        int satang = value.subtract(new BigDecimal(baht)).movePointRight(2).intValue();
        String sign = amount < 0 ? "ลบ" : "";
        if (!withCurrency) {
            return sign + numberWords(baht) + (satang > 0 ? "จุด" + numberWords(satang) : "");
        }
        StringBuilder words = new StringBuilder(sign);
        if (baht > 0 || satang == 0) {
            words.append(numberWords(baht)).append("บาท");
        }
        if (satang == 0) {
            words.append("ถ้วน");
        } else {
            words.append(numberWords(satang)).append("สตางค์");
        }
        return words.toString();
    }

    public String format(double amount, boolean withCurrency) {
        return toWords(amount, withCurrency);
    }

    public String formatAmount(double amount, boolean withCurrency) {
        return toWords(amount, withCurrency);
    }

    public String formatThaiAmount(double amount, boolean withCurrency) {
        return toWords(amount, withCurrency);
    }
}
