// Stand-in for Google Play services' Result (Result). Play
// services is a program on the device and is not here.
package com.google.android.gms.common.api;

/**
 * The result of a call to Play services.
 */
public interface Result {
}
