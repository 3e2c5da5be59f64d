/*
 * Number formatting and lenient numeric checks built on DecimalFormat and Double.valueOf.
 */
package com.ss.fashion.utils;

import java.text.DecimalFormat;

public class NumberUtils {

    public static String formatNumber(double number) {

        // Groups thousands and keeps at most one decimal, e.g. 1234567.89 becomes 1,234,567.9.
        DecimalFormat formatter = new DecimalFormat("###,###.#");

        return formatter.format(number);
    }

    /**
     * A null object becomes the text null, which fails the numeric check.
     */
    public static boolean isNumeric(Object str) {

        return isNumeric(String.valueOf(str));
    }

    public static boolean isNumeric(String str) {

        if (StringUtils.isBlank(str)) {

            return false;
        }

        try {

            Double.valueOf(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static double parseDoubleOrDefault(String value) {

        try {

            return Double.valueOf(value);

        } catch (NumberFormatException e) {

            // Only NumberFormatException is caught; -1 is also what a real "-1" input returns.
            return -1;

        }
    }
}
