package com.zalmeren.fClass.util;

import com.zalmeren.fClass.MyApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them, and the time of the network.
 */
public class DateFormatUtil {

    /**
     * The time now as the app's server tells it (its Date header), so that a wrong clock on the
     * device does not move a deadline; the device's time if the server can't be reached. Call it
     * off the main thread.
     */
    public static long getNetTime() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    MyApplication.getInstance().getConfig().apiUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try {
                conn.getResponseCode();
                long date = conn.getDate();
                if (date > 0) {
                    return date;
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            // the device's time below
        }
        return System.currentTimeMillis();
    }

    /** A lecture's start time (ms), e.g. "2016-05-04 19:30". */
    public static String getLivingStartTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** A date (ms), e.g. "2016-05-04". */
    public static String getFormatDateYMD(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
