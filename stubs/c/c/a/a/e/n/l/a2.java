// Stand-in for Google Play services' per-client connection callbacks (named as the app's merged
// code names it). Play services is a program on the device and is not here.
package c.c.a.a.e.n.l;

import android.os.Bundle;

import c.c.a.a.e.n.a_2;
import c.c.a.a.e.n.e_2;

/**
 * The callbacks a built client reports its own connection through. The stand-in's clients keep no
 * connection of their own (k0 connects for all of them), so nothing reaches these.
 */
public final class a2 implements e_2.a_2, e_2.b_2 {
    public final a_2<?> api;
    public final boolean optional;

    public a2(a_2<?> api, boolean optional) {
        this.api = api;
        this.optional = optional;
    }

    @Override
    public void e(Bundle connectionHint) {
    }

    @Override
    public void b(int cause) {
    }

    @Override
    public void d(c.c.a.a.e.b_2 result) {
    }
}
