// Stand-in for Google Play services' sign-in API (SignIn, named as the app's merged code names
// it). Play services is a program on the device and is not here.
package c.c.a.a.l;

import android.content.Context;
import android.os.Looper;

/**
 * The sign-in API and the builder of its client.
 */
public final class c_2 {

    /** Builds the sign-in client; that client requires sign-in. */
    public static final c.c.a.a.e.n.a_2.a_3<c.c.a.a.l.b.a_2, a_2> c =
            new c.c.a.a.e.n.a_2.a_3<c.c.a.a.l.b.a_2, a_2>() {
                @Override
                public c.c.a.a.e.n.a_2.f a(Context context, Looper looper, c.c.a.a.e.p.c_2 settings,
                                           a_2 options, c.c.a.a.e.n.e_2.a_2 connectionCallbacks,
                                           c.c.a.a.e.n.e_2.b_2 failedListener) {
                    return new c.c.a.a.l.b.a_2() {
                        @Override
                        public boolean l() {
                            return true;
                        }
                    };
                }
            };

    /** The sign-in API. */
    public static final c.c.a.a.e.n.a_2<a_2> e = new c.c.a.a.e.n.a_2<>("SignIn.API", c);

    private c_2() {
    }
}
