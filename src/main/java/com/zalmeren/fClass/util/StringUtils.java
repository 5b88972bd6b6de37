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

    /** A server file's URL: a relative one is under the server's download prefix. */
    public static String getFullUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return MyApplication.getInstance().getConfig().downloadUrl + url;
    }

    /** A price with two decimals, e.g. 9.9 gives "9.90". */
    public static String getKeepTwoDecimals(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    /** An amount as a whole number when it is one, else with two decimals: 10.0 gives "10", 9.9 gives "9.90". */
    public static String getKeepTwoDecimalsOrInteger(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : getKeepTwoDecimals(value);
    }

    /** A phone number with its middle four digits hidden, e.g. 138****5678; anything else as it is. */
    public static String getHideTelephone(String phone) {
        return phone != null && phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /**
     * A courseware's name without its extension: the name, cut before ".postfix" if it ends so;
     * an empty name falls back to the file name of the URL.
     */
    public static String getFileNameNoPostFix(String name, String postfix, String url) {
        if (TextUtils.isEmpty(name) && url != null) {
            name = url.substring(url.lastIndexOf("/") + 1);
        }
        if (name != null && !TextUtils.isEmpty(postfix) && name.toLowerCase().endsWith("." + postfix.toLowerCase())) {
            return name.substring(0, name.length() - postfix.length() - 1);
        }
        return name;
    }

    /** The bucket form of an object put to the "zg-source" bucket: a path under the download prefix. */
    public static String getBucketUrl(String objectKey) {
        return "zg-source/" + objectKey;
    }

    /** A new object key for the user's file: its user, the time and the file's own name. */
    public static String getUploadObjectKey(String filePath, String userId) {
        return userId + "/" + System.currentTimeMillis() + "_" + new java.io.File(filePath).getName();
    }

    /**
     * The URL of an image of the given kind (1 = a circle's logo), as a thumbnail or in full. The
     * server keeps one size of each image, so it is the URL itself.
     */
    public static String getImageUrl(int type, String url, boolean thumbnail) {
        return url;
    }

    /** A percent-encoded URL with its UTF-8 escapes decoded, e.g. "%E9%97%AE" gives "问". */
    public static String toUtf8(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    /**
     * The URL of a server image, as a thumbnail or in full. The server keeps one size of each image,
     * so it is the path itself.
     */
    public static String getImageUrl(String url, boolean thumbnail) {
        return url;
    }
}
