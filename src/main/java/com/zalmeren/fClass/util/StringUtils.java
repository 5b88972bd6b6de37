package com.zalmeren.fClass.util;

import android.text.TextUtils;

import com.zalmeren.fClass.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** A price with two decimals, e.g. 9.9 gives "9.90". */
    public static String getKeepTwoDecimals(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    /** A server file's URL: a relative one is under the server's download prefix. */
    public static String getFullUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return MyApplication.getInstance().getConfig().downloadUrl + url;
    }

    /** A percent-encoded URL with its UTF-8 escapes decoded, e.g. "%E9%97%AE" gives "问". */
    public static String toUtf8(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }
}
