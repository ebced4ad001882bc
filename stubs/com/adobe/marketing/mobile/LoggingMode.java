// Stand-in for the Adobe mobile SDK logging modes, which cannot be had here.
package com.adobe.marketing.mobile;

/**
 * Log level of the SDK, from the least to the most verbose.
 */
public enum LoggingMode {
    ERROR,
    WARNING,
    DEBUG,
    VERBOSE
}
