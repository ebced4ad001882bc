// Stand-in for the Firebase App Indexing slice-permission grantor below API 28, which cannot be had
// here: a read grant on the uri.
package com.google.firebase.appindexing.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Grants read access to the uri through the context.
 */
public final class UriPermissionGrantor implements PermissionGrantor {

    private final Context context;

    public UriPermissionGrantor(final Context context) {
        this.context = context;
    }

    @Override
    public void grant(final String packageName, final Uri uri) {
        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
