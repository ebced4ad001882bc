// Stand-in for the Adobe mobile SDK logger, which cannot be had here. Writes to android.util.Log
// when the level set through MobileCore.setLogLevel allows it.
package com.adobe.marketing.mobile;

/**
 * SDK logger.
 */
public final class Log {

    /** current logging mode */
    static volatile LoggingMode mode = LoggingMode.ERROR;

    private Log() {
    }

    /**
     * Logs an error.
     * @param tag source
     * @param format String.format pattern
     * @param args arguments
     */
    public static void error(final String tag, final String format, final Object... args) {
        android.util.Log.e("AdobeSDK", tag + " - " + format(format, args));
    }

    /**
     * Logs a warning.
     * @param tag source
     * @param format String.format pattern
     * @param args arguments
     */
    public static void warning(final String tag, final String format, final Object... args) {
        if (mode.compareTo(LoggingMode.WARNING) >= 0) {
            android.util.Log.w("AdobeSDK", tag + " - " + format(format, args));
        }
    }

    static void trace(final String tag, final String format, final Object... args) {
        if (mode.compareTo(LoggingMode.VERBOSE) >= 0) {
            android.util.Log.v("AdobeSDK", tag + " - " + format(format, args));
        }
    }

    private static String format(final String format, final Object... args) {
        if (format == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            return format;
        }
    }
}
