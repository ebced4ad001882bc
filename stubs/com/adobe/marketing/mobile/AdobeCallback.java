// Stand-in for the Adobe mobile SDK callback interface, which cannot be had here.
package com.adobe.marketing.mobile;

/**
 * Callback with one value.
 * @param <T> value type
 */
public interface AdobeCallback<T> {
    void call(T value);
}
