// Stand-in for Google Play services' Api descriptor (Api, named as the app's merged code names
// it). Play services is a program on the device and is not here.
package c.c.a.a.e.n;

import android.content.Context;
import android.os.Looper;

/**
 * An API a client can be built with: its name, the builder of its client, and the key its client
 * is filed under.
 */
public final class a_2<O> {

    /** The client builder. */
    public final a_3<?, O> a;

    /** The API's name. */
    public final String c;

    private final Object clientKey = new Object();

    public a_2(String name, a_3<?, O> builder) {
        this.c = name;
        this.a = builder;
    }

    /** The key the API's client is filed under. */
    public Object a() {
        return clientKey;
    }

    /**
     * Builds the API's client (AbstractClientBuilder).
     */
    public abstract static class a_3<T, O> {
        public abstract f a(Context context, Looper looper, c.c.a.a.e.p.c_2 settings, O options,
                            e_2.a_2 connectionCallbacks, e_2.b_2 failedListener);
    }

    /**
     * A built client (Api.Client).
     */
    public interface f {
        /** requiresSignIn. */
        boolean l();
    }
}
