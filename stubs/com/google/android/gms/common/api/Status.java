// Stand-in for Google Play services' Status. Play services is a program on the device and is not
// here.
package com.google.android.gms.common.api;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * A status result.
 */
public final class Status implements Result {
    public final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + GooglePlayServicesUtil.getErrorString(statusCode) + "}";
    }
}
