/*
 * Parses server time text with a new SimpleDateFormat on every call, so no formatter instance is
 * shared between threads. Formatting is handed to MyDateFormatUtil.
 */
package com.dradevo.find.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KKDateUtil {
    private static final String TAG = "KKDateUtil";

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Parses a server time "yyyy-MM-dd HH:mm:ss". */
    public static Date parse(String text) throws ParseException {
        // Throws ParseException when the start of the text does not match the pattern.
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(text);
    }

    public static String format(Date date, String pattern) {
        return MyDateFormatUtil.getFormatDateTime(date, pattern);
    }
}
