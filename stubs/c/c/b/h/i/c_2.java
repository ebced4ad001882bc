// Stand-in for the Firebase App Indexing slice-permission grantor from API 28, which cannot be had
// here: a grant through the platform's SliceManager.
package c.c.b.h.i;

import android.app.slice.SliceManager;
import android.content.Context;
import android.net.Uri;

/**
 * Grants slice access to the uri through SliceManager.
 */
public final class c_2 implements c0 {

    private final Context context;

    public c_2(final Context context) {
        this.context = context;
    }

    @Override
    public void a(final String packageName, final Uri uri) {
        final SliceManager sliceManager = context.getSystemService(SliceManager.class);
        if (sliceManager == null) {
            throw new IllegalStateException("SliceManager unavailable");
        }
        sliceManager.grantSlicePermission(packageName, uri);
    }
}
