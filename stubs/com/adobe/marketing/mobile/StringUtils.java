// Stand-in for the Adobe mobile SDK string helper, which cannot be had here.
package com.adobe.marketing.mobile;

/**
 * String helper.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @param s string
     * @return true when s is null or empty
     */
    public static boolean isNullOrEmpty(final String s) {
        return s == null || s.isEmpty();
    }
}
