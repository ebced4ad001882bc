/*
 * Sends debug, warning and error messages to the platform log, always under the fixed tag "Sdk";
 * createTag only shortens a class's simple name and is not used by the log methods.
 */
package app.ui;

import android.util.Log;

/**
 * Log wrapper of the SDK. Every message goes to the log under one tag; createTag gives the short
 * class tag the SDK's classes keep for themselves.
 */
public final class Logger {

    /** The tag every message is logged under. */
    public static final String TAG = "Sdk";

    /** Longest tag the platform log accepts before API 26. */
    private static final int MAX_TAG_LENGTH = 23;

    private Logger() {
    }

    /**
     * Returns the class's simple name, cut to 23 characters.
     */
    public static String createTag(Class<?> type) {
        String name = type.getSimpleName();
        // Names of 23 characters or fewer come back unchanged, e.g. "PushCodecs"; a 30-character
        // name keeps only its first 23.
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }

    /** Logs a debug message. */
    public static void log(String message) {
        Log.d(TAG, message);
    }

    /** Logs a warning. */
    public static void warn(String message) {
        Log.w(TAG, message);
    }

    /** Logs an error. */
    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
