// Stand-in for the Firebase App Indexing slice-permission grantor, which cannot be had here.
package com.google.firebase.appindexing.internal;

import android.net.Uri;

/**
 * Grants a package access to a slice uri.
 */
public interface PermissionGrantor {
    void grant(String packageName, Uri uri);
}
