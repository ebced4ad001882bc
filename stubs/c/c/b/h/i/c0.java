// Stand-in for the Firebase App Indexing slice-permission grantor, which cannot be had here.
package c.c.b.h.i;

import android.net.Uri;

/**
 * Grants a package access to a slice uri.
 */
public interface c0 {
    void a(String packageName, Uri uri);
}
