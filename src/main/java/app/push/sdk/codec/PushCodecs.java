/*
 * Converts dates to and from ISO 8601 UTC text for push and tracking payloads. formatDate always
 * writes milliseconds, parseDate accepts text with or without them, and both get a strict UTC
 * formatter from utcFormat on every call. DateCodec and MapCodec have no members.
 */
package app.push.sdk.codec;

import app.ui.Logger;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Value codecs of the push and tracking payloads. Dates travel as ISO 8601 UTC text,
 * e.g. "2024-05-01T09:30:00.000Z".
 */
public final class PushCodecs {
    public static final String LOG_TAG = Logger.createTag(PushCodecs.class);

    /** The form formatDate writes. */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /** Also read: the same without milliseconds. */
    private static final String DATE_FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private PushCodecs() {
    }

    /**
     * Shared instance kept by the payload classes; holds no state.
     */
    public static final class DateCodec {
    }

    /**
     * Shared instance kept by PushMessage; holds no state.
     */
    public static final class MapCodec {
    }

    /**
     * Returns the date as ISO 8601 UTC text with milliseconds, or null for null.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        return utcFormat(DATE_FORMAT).format(date);
    }

    /**
     * Reads ISO 8601 UTC text, with or without milliseconds.
     *
     * @throws ParseException when the whole text is not such a date
     */
    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("No date", 0);
        }
        // The millisecond pattern is tried first: "2024-05-01T09:30:00Z" fails it at the missing
        // '.' and then matches the second; the position check rejects trailing text, such as a
        // date followed by " x".
        for (String pattern : new String[]{DATE_FORMAT, DATE_FORMAT_NO_MILLIS}) {
            ParsePosition position = new ParsePosition(0);
            Date date = utcFormat(pattern).parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        throw new ParseException("Unparseable date: \"" + text + "\"", 0);
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        // A new formatter on every call means no instance is shared between threads; Locale.US
        // fixes ASCII digits, and non-lenient parsing rejects out-of-range fields such as month
        // 13.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
}
