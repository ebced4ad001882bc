// Stand-in for Google Play services location's LocationServices (play-services-location). Play
// services is a program on the device and is not here.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import c.c.a.a.e.n.a_2;
import c.c.a.a.e.n.e_2;

/**
 * Entry points of the location APIs.
 */
public final class LocationServices {

    /** The location API; its client needs no sign-in. */
    public static final a_2<Object> API = new a_2<>("LocationServices.API", new a_2.a_3<a_2.f, Object>() {
        @Override
        public a_2.f a(Context context, Looper looper, c.c.a.a.e.p.c_2 settings, Object options,
                       e_2.a_2 connectionCallbacks, e_2.b_2 failedListener) {
            return new a_2.f() {
                @Override
                public boolean l() {
                    return false;
                }
            };
        }
    });

    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
