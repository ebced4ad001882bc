/*
 * Version-check callback for the splash screen that passes the context and the update flag on to
 * VersionCheckCallback and keeps the splash activity in a field, adding no behaviour of its own.
 */
package app.passbook.handler;

import android.content.Context;

import app.net.task.VersionCheckCallback;

import jp.co.talvozo.android.passbook.activity.SplashPrActivity;

public class SplashAsyncTask extends VersionCheckCallback {
	public final SplashPrActivity		activity;

	public SplashAsyncTask(final SplashPrActivity activity, final Context context, final boolean hasUpdate) {
		super(context, hasUpdate);
		this.activity = activity;
	}

}
