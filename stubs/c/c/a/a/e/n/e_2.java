// Stand-in for Google Play services' API client (GoogleApiClient, named as the app's merged code
// names it). Play services is a program on the device and is not here.
package c.c.a.a.e.n;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A connection to Play services. Besides the connection state it keeps what the location APIs
 * were given through it, as Play services would hold it for the app.
 */
public abstract class e_2 {

    /** Every client built; the builder adds each one. */
    public static final Set<e_2> a = Collections.newSetFromMap(new WeakHashMap<e_2, Boolean>());

    public final Context context;
    public final Looper looper;

    /** Registered geofences by request id. */
    public final Map<String, Geofence> geofences = new LinkedHashMap<>();

    /** The PendingIntent each registered geofence reports to, by request id. */
    public final Map<String, PendingIntent> geofenceIntents = new LinkedHashMap<>();

    /** Location update requests, in order, with the PendingIntent of each. */
    public final List<LocationRequest> locationRequests = new ArrayList<>();
    public final List<PendingIntent> locationIntents = new ArrayList<>();

    protected e_2(Context context, Looper looper) {
        this.context = context;
        this.looper = looper;
    }

    /** connect: starts connecting; the outcome arrives on the client's looper. */
    public abstract void d();

    /** isConnected. */
    public abstract boolean f();

    /** isConnecting. */
    public abstract boolean g();

    /**
     * ConnectionCallbacks.
     */
    public interface a_2 {
        /** onConnected. */
        void e(Bundle connectionHint);

        /** onConnectionSuspended. */
        void b(int cause);
    }

    /**
     * OnConnectionFailedListener.
     */
    public interface b_2 {
        /** onConnectionFailed. */
        void d(c.c.a.a.e.b_2 result);
    }
}
