// Stand-in for the Firebase App Indexing slice-permission grantor below API 28, which cannot be had
// here: a read grant on the uri.
package c.c.b.h.i;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Grants read access to the uri through the context.
 */
public final class b_2 implements c0 {

    private final Context context;

    public b_2(final Context context) {
        this.context = context;
    }

    @Override
    public void a(final String packageName, final Uri uri) {
        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
