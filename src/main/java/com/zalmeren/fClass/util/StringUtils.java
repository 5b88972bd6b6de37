package com.zalmeren.fClass.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * String checks and conversions.
 */
public class StringUtils {
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE_NUMBER.matcher(number).matches();
    }

    /** Only digits. */
    public static boolean isNumeric(String text) {
        return text != null && NUMERIC.matcher(text).matches();
    }

    /** The items of a comma list (a lecture's tags), trimmed, empty ones left out. */
    public static java.util.List<String> splitString(String text) {
        java.util.List<String> list = new java.util.ArrayList<>();
        for (String item : text.split("[,，]")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** A price with two decimals, e.g. 9.9 gives "9.90". */
    public static String getKeepTwoDecimals(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }
}
