/*
 * Holds process-wide state for the app and starts its third-party SDKs. onCreate stores the
 * instance in the static field, then initializes Firebase, push messaging, the fraud alert SDK and
 * the Adobe SDK, in that order. The public fields are plain shared state that other code reads and
 * writes through the instance, and only getAnalyticsTracker guards its field with a lock. Fraud
 * alert readiness is set later by a callback, so it can still be false right after onCreate.
 */
package jp.co.talvozo.android.passbook.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Core;
import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.EventData;
import com.adobe.marketing.mobile.EventSource;
import com.adobe.marketing.mobile.EventType;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.Log;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.StringUtils;
import com.adobe.marketing.mobile.Target;
import com.adobe.marketing.mobile.UserProfile;
import com.salesforce.marketingcloud.InitializationStatus;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import jp.lorsabex.fraud.sdk.FraudAlertSDK;
import jp.lorsabex.fraud.sdk.FraudAlertSDKError;
import jp.lorsabex.fraud.sdk.SDKListener;
import jp.co.talvozo.android.passbook.R;

/**
 * Manages global application objects/variables.
 */
public class ExtendedApplication extends Application {

	/**
	 * Set in onCreate and cleared in onTerminate; it is null before onCreate runs.
	 */
	public static ExtendedApplication instance = null;

	public Tracker analyticsTracker = null;

	public String baseDatetime = "";
	public String viewId = "";

	public String errorCode = null;

	public boolean appStarted = false;
	public boolean inBackground = false;
	public boolean finishOnRestart = false;

	public String userAgent = null;
	public String reviewUseFlg = null;
	public String reviewDayIntervals = null;
	public String otpReviewTime = null;

	public boolean firstLaunch = true;
	public String pendingMessage = "";
	public Date lastActiveDate = null;
	public String topBannerDayIntervals = null;
	public URI serviceUri = null;
	public String randomValue = null;

	public String appVersion = null;
	public String sessionKey = null;

	public String encryptionKey = null;
	public String resourceUrl = null;
	public String relayTimeout = null;
	// fraud alert sdk status
	public boolean fraudAlertReady = false;
	public boolean appliLocked = false;
	public boolean suspendBanner = false;
	public ArrayList<Map<String,String>> topBannerList = null;
	public Map<String, Object> accountData = null;

	// Exception Handler
	public Thread.UncaughtExceptionHandler defaultExceptionHandler = null;

	/**
	 * Creates the tracker on the first call and returns the same one afterwards. It is
	 * synchronized so that two threads calling at once cannot each create a tracker.
	 */
	public synchronized Tracker getAnalyticsTracker() {
		if (analyticsTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analyticsTracker = analytics.newTracker("UA-00000000-0");
			analyticsTracker.enableAdvertisingIdCollection(true);
		}
		return analyticsTracker;
	}

	/**
	 * Passes a listener to FraudAlertSDK.initializeWith and records the outcome in fraudAlertReady
	 * when that listener is called.
	 */
	public final void initFraudAlert() {
		FraudAlertSDK.initializeWith(this, null, new SDKListener() {
			@Override
			public void onSuccess() {
				fraudAlertReady = true;
			}

			@Override
			public void onError(FraudAlertSDKError fraudAlertSDKError) {
				// The duplicate case is recognized only by comparing the error's message text with
				// the FRAUD_ALERT_DUPLICATION_ERROR string resource.
				if (fraudAlertSDKError.getMessage().equals(ExtendedApplication.this.getResources().getString(R.string.FRAUD_ALERT_DUPLICATION_ERROR))) {
					// a duplicate initialization still counts as ready
					fraudAlertReady = true;
				} else {
					fraudAlertReady = false;
				}
			}
		});
	}

	/**
	 * Initialize a push messaging service (SMC)
	 */
	public final void initPushMessaging() {
		// SMC log level: errors only
		MarketingCloudSdk.setLogLevel(android.util.Log.ERROR);

		// Notification channels exist only from API 26. The "marketing" channel is created before
		// the SDK is initialized.
		if (Build.VERSION.SDK_INT >= 26) {
			final NotificationChannel channel = new NotificationChannel("marketing", "marketing", NotificationManager.IMPORTANCE_DEFAULT);
			final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		}

		// initializes a push service
		final MarketingCloudConfig.Builder builder = MarketingCloudConfig.builder();
		// All connection settings come from string resources. Analytics and inbox are enabled,
		// while geofencing and PI analytics are disabled.
		builder.setApplicationId(getString(R.string.SMC_APP_ID));
		builder.setAccessToken(getString(R.string.SMC_ACCESS_TOKEN));
		builder.setSenderId(getString(R.string.SMC_SENDER_ID));
		builder.setMarketingCloudServerUrl(getString(R.string.SMC_ENDPOINT));
		builder.setMid(getString(R.string.SMC_MID));
		builder.setAnalyticsEnabled(true);
		builder.setGeofencingEnabled(false);
		builder.setInboxEnabled(true);
		builder.setPiAnalyticsEnabled(false);
		builder.setNotificationCustomizationOptions(NotificationCustomizationOptions.create(
				R.drawable.abk_65,
				new com.salesforce.marketingcloud.notifications.NotificationManager.NotificationLaunchIntentProvider() {
				},
				new com.salesforce.marketingcloud.notifications.NotificationManager.NotificationChannelIdProvider() {
				}));
		// The outcome arrives later in complete. A FAILED status reaches the callback but triggers
		// no action.
		MarketingCloudSdk.init(this, builder.build(this), new MarketingCloudSdk.InitializationListener() {
			@Override
			public void complete(InitializationStatus sdkResult) {
				if(InitializationStatus.Status.FAILED == sdkResult.status()) {
					// initialization errors are not handled
				}
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// capture reference to this object.
		if (instance == null) {
			// Only the first instance is kept; a later onCreate leaves the field unchanged.
			instance = this;
		}

		// Firebase app (used by App Indexing on the splash screen)
		com.google.firebase.FirebaseApp.initializeApp(this);

		// SMC push messaging initialization
		initPushMessaging();

		// fraud alert sdk initialization
		initFraudAlert();

		// Initialize adobe sdk
		MobileCore.setApplication(this);
		MobileCore.setLogLevel(LoggingMode.DEBUG);
		try {
			// If any of these calls throws, the remaining calls, including MobileCore.start, are
			// skipped, and the exception is discarded by the catch below.
			Target.registerExtension();
			Analytics.registerExtension();
			UserProfile.registerExtension();
			Identity.registerExtension();
			Lifecycle.registerExtension();
			Signal.registerExtension();
			MobileCore.start(new AdobeCallback() {
				@Override
				public void call(Object o) {
					// configure the SDK with the launch environment ID
					final String appId = ExtendedApplication.this
							.getString(R.string.LAUNCH_ENVIRONMENT_ID);
					// If core is null, an error is logged. If the ID is null or empty, a warning
					// is logged. Otherwise a configuration event carrying config.appId is
					// dispatched to the event hub.
					final Core core = MobileCore.core;
					if (core == null) {
						Log.error("MobileCore", "Failed to set Adobe App ID (%s)",
								"Context must be set before calling SDK methods");
					} else if (StringUtils.isNullOrEmpty(appId)) {
						Log.warning("Configuration", "Unable to configure with null or empty AppID");
					} else {
						final EventData data = new EventData();
						data.putString("config.appId", appId);
						final Event.Builder eventBuilder = new Event.Builder("Configure with AppID", EventType.CONFIGURATION, EventSource.REQUEST_CONTENT);
						eventBuilder.throwIfAlreadyBuilt();
						// The data is attached directly to the builder's event before build is
						// called.
						eventBuilder.event.data = data;
						final Event event = eventBuilder.build();
						core.eventHub.dispatch(event);
					}
				}
			});
		} catch (Exception e) {
			// ignored
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// release the instance.
		instance = null;
	}
}
