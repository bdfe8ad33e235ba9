package com.torsatro.mobile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time text.
 */
public class TimeUtils {

    private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Reformats a server time ("yyyy-MM-dd HH:mm:ss", shorter forms of it, or milliseconds) with
     * pattern; text that is none of these comes back unchanged.
     */
    public static String getDataStrByServer(String serverTime, String pattern) {
        if (serverTime == null || serverTime.trim().length() == 0) {
            return "";
        }
        String time = serverTime.trim();
        Date date = null;
        if (time.matches("\\d+")) {
            date = new Date(Long.parseLong(time));
        } else {
            for (String serverPattern : SERVER_PATTERNS) {
                try {
                    date = new SimpleDateFormat(serverPattern, Locale.CHINA).parse(time);
                    break;
                } catch (ParseException e) {
                    // try the next form
                }
            }
        }
        if (date == null) {
            return serverTime;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
        } catch (IllegalArgumentException e) {
            return serverTime;
        }
    }

    public static String getTimeStr(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
