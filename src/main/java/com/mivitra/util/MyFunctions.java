/*
 * Gives the current date, time and timestamp in fixed English-locale patterns, and reformats
 * stored date text for display. Both display helpers call format, which parses the text strictly
 * with the stored pattern, reads the display pattern from the shared preferences and appends the
 * time suffix for date-times.
 */
package com.mivitra.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Dates are stored as "yyyy-MM-dd" and date-times as "yyyy-MM-dd HH:mm:ss" text;
 * they are shown with the pattern in the "date_format" preference (default "yyyy-MM-dd").
 * The format helpers never throw and never return null: null gives "", and text that does not
 * parse (or a broken pattern) gives the text back unchanged.
 */
public class MyFunctions {

    /** Today as "yyyy-MM-dd". */
    public static String getDate() {
        // Each call builds a new formatter because SimpleDateFormat instances keep parse state and
        // cannot be shared across threads. Locale.ENGLISH keeps the digits ASCII whatever the
        // device locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /** Now as 24-hour "HH:mm:ss". */
    public static String getTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", the stored timestamp form. */
    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /** A stored "yyyy-MM-dd" date in the display pattern. */
    public static String formatDateApp(String date, Context context) {
        return format(date, "yyyy-MM-dd", "", context);
    }

    /** A stored "yyyy-MM-dd HH:mm:ss" date-time as the display pattern plus " HH:mm:ss". */
    public static String formatDateTimeApp(String dateTime, Context context) {
        return format(dateTime, "yyyy-MM-dd HH:mm:ss", " HH:mm:ss", context);
    }

    /**
     * The timeSuffix is appended to the user's pattern, so a date-time keeps its clock part
     * whatever date pattern is chosen.
     */
    private static String format(String value, String storedPattern, String timeSuffix, Context context) {
        if (value == null) {
            return "";
        }
        try {
            SimpleDateFormat stored = new SimpleDateFormat(storedPattern, Locale.ENGLISH);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year, so that text is returned unchanged.
            stored.setLenient(false);
            // DateFormat.parse needs only a match at the start of the text, so anything after a
            // complete date is ignored.
            Date parsed = stored.parse(value);
            String pattern = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE)
                    .getString("date_format", "yyyy-MM-dd");
            // No locale is passed here, so month or day names in the chosen pattern follow the
            // device's default locale.
            return new SimpleDateFormat(pattern + timeSuffix).format(parsed);
        } catch (Exception e) {
            // Catches the ParseException for unparseable text and the IllegalArgumentException for
            // an invalid preference pattern, returning the input in both cases.
            return value;
        }
    }
}
