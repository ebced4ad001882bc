/*
 * Routes SDK lifecycle, behavior, session and message callbacks to up to four trackers (activity,
 * event, location, session), built from a feature bit mask. onInitialize creates trackers for the
 * enabled bits and then registers for four app and device behaviors. updateFeatures later creates
 * or tears down each tracker as bits change, and shutdown unregisters and drops them all. The
 * session tracker is kept only while an activity or event tracker exists. Callbacks check each
 * tracker field for null and skip absent trackers, so a tracker cleared by updateFeatures or
 * shutdown stops receiving calls.
 */
package app.analytics.dispatch;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.ui.AppConfig;
import app.mobile.sdk.ComponentLifecycle;
import app.ui.FlagUtils;
import app.ui.MessagingContext;
import app.ui.Logger;
import app.mobile.sdk.Reporting.EventReporter;
import app.mobile.sdk.Reporting.ReportKind;
import app.mobile.sdk.SdkConfig;
import app.mobile.sdk.SdkConfig.Behavior;
import app.mobile.sdk.SdkConfig.BehaviorManager;
import app.mobile.sdk.SdkConfig.LifecycleListener;
import app.tracking.payload.LocationTracker;
import app.mobile.sdk.analytics.tracker.ActivityTracker;
import app.mobile.sdk.analytics.tracker.EventTracker;
import app.mobile.sdk.analytics.tracker.SessionTracker;
import app.ui.Events.EventArgs;
import net.jalvovia.response.Config;
import app.mobile.sdk.message.MessageEvent;
import app.mobile.sdk.message.handler.MessageHandler;
import app.push.message.IncomingMessage;
import app.mobile.sdk.session.Session;

import java.util.EnumSet;
import java.util.Objects;

/**
 * Analytics event dispatching and manager.
 */

@SuppressLint("UnknownNullness")
public final class AnalyticsManager
		implements EventHandler, SessionListener, LifecycleListener, ComponentLifecycle, MessageHandler {
	public static final String TAG = Logger.createTag(AnalyticsManager.class);
	public final MessagingContext storage;
	public final String apiKey;
	public final EventReporter eventReporter;
	public final Config config;
	public final AppConfig settings;
	public final BehaviorManager behaviorManager;
	/**
	 * The four behaviors passed to registerListener in onInitialize; onBehaviorChanged has cases
	 * for exactly these.
	 */
	public final EnumSet<Behavior> subscribedBehaviors;

	/**
	 * Trackers stay null while their feature is off; onInitialize and updateFeatures set them, and
	 * shutdown clears them.
	 */
	public ActivityTracker activityTracker;
	public SessionTracker sessionTracker;
	public EventTracker eventTracker;
	public LocationTracker locationTracker;

	/**
	 * Only mcStorage and behaviorManager are checked, throwing NullPointerException when null; the
	 * other arguments are stored as given. updateFeatures and onInitialize cast appConfig to
	 * SdkConfig, so it must be an SdkConfig instance.
	 */
	public AnalyticsManager(
			AppConfig appConfig,
			MessagingContext mcStorage,
			String apiKey,
			EventReporter reporter,
			BehaviorManager behaviorManager,
			Config amsModel
	) {
		subscribedBehaviors = EnumSet.of(
				Behavior.BEHAVIOR_APP_BACKGROUNDED,
				Behavior.BEHAVIOR_APP_FOREGROUNDED,
				Behavior.BEHAVIOR_DEVICE_SHUTDOWN,
				Behavior.BEHAVIOR_DEVICE_BOOT_COMPLETE
		);
		Objects.requireNonNull(mcStorage, "MCStorage may not be null.");
		this.storage = mcStorage;
		Objects.requireNonNull(behaviorManager, "BehaviorManager may not be null.");
		this.behaviorManager = behaviorManager;
		this.config = amsModel;
		this.apiKey = apiKey;
		this.settings = appConfig;
		this.eventReporter = reporter;
	}

	@Override
	public String getName() {
		return "AnalyticsManager";
	}

	@Override
	public void shutdown(final boolean dataOnly) {
		// Unregistering comes first, so behavior callbacks no longer reach this instance while its
		// trackers are cleared.
		behaviorManager.unregisterListener(this);

		if(activityTracker != null) {
			if(dataOnly)
				activityTracker.storage.getAnalyticItemTable().deleteActivityItems(0);
			activityTracker = null;
		}

		if(eventTracker != null) {
			if(dataOnly)
				eventTracker.storage.getAnalyticItemTable().deleteEventItems(0);
			eventTracker = null;
		}

		if(sessionTracker != null) {
			sessionTracker.stop();
			sessionTracker = null;
		}

		if(locationTracker != null) {
			locationTracker.stop();
			locationTracker = null;
		}

	}

	// Feature bits: 2048 activity, 256 events, 512 location.
	@Override
	public void updateFeatures(final int enabledFeatures) {
		// Each of the three bits is handled on its own. A disabled bit drops the tracker and calls
		// the class's static tearDown, passing shouldClearData for that bit. An enabled activity
		// bit rebuilds the tracker on every call, replacing any existing instance. Events and
		// location are built only when absent and when their SdkConfig flag (eventsEnabled,
		// geolocationEnabled) is true.
		if(FlagUtils.isDisabled(enabledFeatures, 2048)) {
			if(activityTracker != null) {
				activityTracker = null;
			}
			ActivityTracker.tearDown(storage, FlagUtils.shouldClearData(enabledFeatures, 2048));
		} else {
			activityTracker = new ActivityTracker(storage);
		}

		if(FlagUtils.isDisabled(enabledFeatures, 256)) {
			if(eventTracker != null) {
				eventTracker = null;
			}
			EventTracker.tearDown(storage, FlagUtils.shouldClearData(enabledFeatures, 256));
		} else {
			if(eventTracker == null && ((SdkConfig) settings).eventsEnabled) {
				eventTracker = new EventTracker(storage);
			}
		}

		if(FlagUtils.isDisabled(enabledFeatures, 512)) {
			if(locationTracker != null) {
				locationTracker.stop();
				locationTracker = null;
			}
			LocationTracker.tearDown(storage, eventReporter, config, FlagUtils.shouldClearData(enabledFeatures, 512));
		} else {
			if(locationTracker == null && ((SdkConfig) settings).geolocationEnabled) {
				locationTracker = new LocationTracker(settings, storage, eventReporter, config);
			}
		}

		// Runs after the three bits so it sees their final state. Example: with activity and
		// events both disabled, both fields are null, so the ET_ANALYTICS report is cancelled and
		// the session tracker stopped. If either stays enabled, a session tracker is created when
		// none exists. Location alone never keeps a session tracker.
		if(activityTracker == null && eventTracker == null) {
			eventReporter.cancel(ReportKind.AnalyticsEvent.ET_ANALYTICS);
			if(sessionTracker != null) {
				sessionTracker.stop();
				sessionTracker = null;
			}
		} else if(sessionTracker == null) {
			sessionTracker = new SessionTracker(settings, apiKey, storage, config, eventReporter);
		}
	}

	@Override
	public void handleEvent(final IncomingMessage imsg) {
		// Only the activity tracker receives incoming messages.
		final ActivityTracker at = activityTracker;
		if(at != null) {
			activityTracker.handleEvent(imsg);
		}
		final EventTracker et = eventTracker;
		final LocationTracker lt = locationTracker;
	}

	@Override
	public void onBehaviorChanged(final Behavior behavior, final Bundle extras) {
		// extras must be non-null, because every case reads its timestamp.
		switch(behavior) {
		case BEHAVIOR_APP_FOREGROUNDED: {
			// Without a timestamp, foregrounding falls back to the current time. Backgrounding
			// falls back to 0, and shutdown or boot gets getLong's own default of 0.
			long ts = extras.getLong("timestamp", System.currentTimeMillis());
			final ActivityTracker activity = this.activityTracker;
			final EventTracker event = this.eventTracker;
			if(event != null) {
				event.onAppForegrounded(ts);
			}
			final LocationTracker location = this.locationTracker;
			if(location != null) {
				location.onAppForegrounded(ts);
			}
			break;
		}
		case BEHAVIOR_APP_BACKGROUNDED: {
			long ts = extras.getLong("timestamp", 0);
			final ActivityTracker activity = this.activityTracker;
			final EventTracker event = this.eventTracker;
			if(event != null) {
				event.onAppBackgrounded(ts);
			}
			final LocationTracker location = this.locationTracker;
			if(location != null) {
				location.onAppBackgrounded(ts);
			}
			// Only backgrounding reaches the session tracker.
			final SessionTracker session = this.sessionTracker;
			if(session != null) {
				session.onAppBackgrounded();
			}
			break;
		}
		// Shutdown and boot share one path, which forwards the timestamp to the event tracker
		// alone.
		case BEHAVIOR_DEVICE_SHUTDOWN:
		case BEHAVIOR_DEVICE_BOOT_COMPLETE: {
			long ts = extras.getLong("timestamp");
			final ActivityTracker activity = this.activityTracker;
			final EventTracker event = this.eventTracker;
			if(event != null) {
				event.onDeviceStateChanged(ts);
			}
			final LocationTracker location = this.locationTracker;
		}
		}
	}

	@Override
	public void onSessionStart(final Session session) {
		// Only the activity tracker is told of a session start.
		final ActivityTracker at = activityTracker;
		if(at != null) {
			activityTracker.onSessionStart(session);
		}
	}

	@Override
	public void dispatchMessage(final int kind, final MessageEvent event) {
		switch(kind) {
		// Kind 2 goes to onAnalyticsEvent and kind 1 to onDiagnosticEvent, both on the event
		// tracker; any other kind is ignored.
		case 2:
			final EventTracker analyticsTracker = eventTracker;
			if(analyticsTracker != null) analyticsTracker.onAnalyticsEvent(event);
			break;

		case 1:
			final EventTracker diagnosticTracker = eventTracker;
			if(diagnosticTracker != null) diagnosticTracker.onDiagnosticEvent(event);
			break;

		default:
		}
	}


	@Override
	public void onInitialize(final EventArgs sid, final int flags){
		// Trackers are built for the enabled bits without checking for existing ones, so a second
		// call replaces them. Registration comes last, so behavior callbacks arrive only after the
		// trackers exist.
		if(FlagUtils.isEnabled(flags, 2048))
			activityTracker = new ActivityTracker(storage);
		if(FlagUtils.isEnabled(flags, 256) && ((SdkConfig) settings).eventsEnabled)
			eventTracker = new EventTracker(storage);
		if(FlagUtils.isEnabled(flags, 512) && ((SdkConfig) settings).geolocationEnabled)
			locationTracker = new LocationTracker(settings, storage, eventReporter, config);

		// A session tracker is built only when an activity or event tracker was.
		if(activityTracker != null || eventTracker != null)
			sessionTracker = new SessionTracker(settings, apiKey, storage, config, eventReporter);

		behaviorManager.registerListener(this, subscribedBehaviors);
	}

	@Override
	public void onSessionEnd(final Session session) {
		// Session end goes to the event and location trackers, not to the activity tracker.
		final ActivityTracker at = activityTracker;
		final EventTracker et = eventTracker;
		if(et != null) {
			eventTracker.onSessionEnd(session);
		}
		final LocationTracker lt = locationTracker;
		if(lt != null) {
			locationTracker.onSessionEnd(session);
		}
	}
}
