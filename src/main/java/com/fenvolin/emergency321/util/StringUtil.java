package com.fenvolin.emergency321.util;

/**
 * Text helpers for showing contact data.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * Groups the digits of a Philippine number for display: a Metro Manila landline "0281110001"
     * reads "(02) 8111 0001" and a mobile "09170000001" reads "0917 000 0001". Any other number is
     * shown as given.
     */
    public static String formatNumber(String number) {
        if (number == null) {
            return "";
        }

        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() == 11 && digits.startsWith("09")) {
            return digits.substring(0, 4) + " " + digits.substring(4, 7) + " " + digits.substring(7);
        }
        if (digits.length() == 10 && digits.startsWith("02")) {
            return "(02) " + digits.substring(2, 6) + " " + digits.substring(6);
        }

        return number.trim();
    }
}
