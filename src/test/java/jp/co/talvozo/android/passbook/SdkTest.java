/*
 * Exercises SDK code kept in the app's packages under Robolectric, calling it the way an app
 * would. It covers push and zone payload parsing, tracking JSON, display rules backed by the SQL
 * message store, geofence management, the analytics manager's trackers, the JSON escape table and
 * line reader, HTTP responses and the SDK callback handler. setUp makes a fresh MessagingContext
 * for each test, and the message-rule and analytics tests read their counts and queued rows back
 * through it. tearDown restores the Play services status and default time zone that some tests
 * change. Main-looper work runs only when idle() is called.
 */
package jp.co.talvozo.android.passbook;

import static app.ui.FlagUtils.Database.AnalyticItemTable.KIND_ACTIVITY;
import static app.ui.FlagUtils.Database.AnalyticItemTable.KIND_EVENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.salesforce.marketingcloud.location.LocationReceiver;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import app.analytics.dispatch.AnalyticsManager;
import app.analytics.dispatch.KeyedEvent;
import app.geofence.GeofenceException;
import app.geofence.GeofenceManager;
import app.geofence.GeofenceRegion;
import app.geofence.LatLng;
import app.geofence.LocationManagerState;
import app.geofence.RegionBase;
import app.json.EscapeTable;
import app.json.LineTrackingReader;
import app.message.LocationZone;
import app.message.Message;
import app.message.MessageRecord;
import app.message.MessageRule;
import app.message.MessageUtils;
import app.mobile.sdk.Reporting;
import app.mobile.sdk.SdkConfig;
import app.mobile.sdk.analytics.tracker.EventTracker;
import app.mobile.sdk.analytics.tracker.SessionTracker;
import app.mobile.sdk.message.MessageEvent;
import app.mobile.sdk.session.Session;
import app.push.message.PushMessage;
import app.push.message.UrlMedia;
import app.push.sdk.codec.PushCodecs;
import app.tracking.payload.KeyComparator;
import app.tracking.payload.LocationTracker;
import app.tracking.payload.OpenEvent;
import app.tracking.payload.TrackEvent;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import app.ui.CallbackHandler;
import app.ui.Events;
import app.ui.MessagingContext;
import app.ui.SqlMessageStore;
import app.ui.event.EventContext;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import net.jalvovia.response.ParcelableResponse;
import net.jalvovia.response.Response;

/**
 * The SDK parts kept in the app's packages, called as a caller of the SDK would.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /** 2024-05-01T09:30:00Z */
    private static final long MAY_1 = 1714555800000L;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to build dates a day from now and to
     * scale calendar periods.
     */
    private static final long DAY = 86400000L;

    /**
     * The Robolectric application, also stored in ExtendedApplication.instance so the static and
     * this field are the same object.
     */
    private ExtendedApplication app;
    /**
     * Rebuilt for every test; display history and queued analytic_items rows written through it
     * are read back by the assertions.
     */
    private MessagingContext storage;
    /**
     * Captured when JUnit creates the instance for each test, before
     * calendarPeriodsStartAtMidnight replaces the default; tearDown restores it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        app = (ExtendedApplication) RuntimeEnvironment.getApplication();
        // Assigned before any SDK object is built, so the static refers to this test's application
        // from the start.
        ExtendedApplication.instance = app;
        storage = new MessagingContext(app, new EventContext());
    }

    @After
    public void tearDown() {
        // Status 0 is the state in which the tests expect a connection; without this reset, a
        // status set on the shared singleton would carry into later tests.
        com.google.android.gms.common.GoogleApiAvailability.getInstance().status = 0;
        TimeZone.setDefault(zone);
    }

    /**
     * Runs every task already posted to the main looper; connection callbacks and handler messages
     * arrive only when this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes the object to a parcel and reads it back through the creator. */
    private static <T> T throughParcel(Parcelable object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound; otherwise the creator would
        // read past the data.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        // Recycled only after the creator has finished reading.
        parcel.recycle();
        return back;
    }

    @Test
    public void pushPayloadBuildsTheMessage() throws Exception {
        // org.json accepts the unquoted keys and single quotes; the start date has milliseconds
        // and the end date has none, so both forms must parse, and the unknown extra key is
        // ignored.
        PushMessage message = PushMessage.fromJson(new JSONObject("{requestId:'r1', hash:'h1', subject:'s',"
                + " keys:[{key:'k1',value:'v1'},{key:'k2',value:'v2'},{nokey:1}], custom:'{}', title:'T',"
                + " alert:'Hello', sound:'default', media:{androidUrl:'https://x/p.png', alt:'pic'}, id:'m1',"
                + " startDateUtc:'2024-05-01T09:30:00.000Z', endDateUtc:'2024-05-01T10:30:00Z',"
                + " messageType:5, contentType:2, url:'https://x/', extra:1}"));
        // Comparing two lists checks every scalar field in one assertion and shows all mismatches
        // together.
        assertEquals(Arrays.asList("r1", "h1", "s", "{}", "T", "Hello", "default", "m1", "https://x/", 5, 2),
                Arrays.asList(message.requestId, message.hash, message.subject, message.custom, message.title,
                        message.alert, message.sound, message.id, message.url, message.messageType, message.contentType));
        // A TreeMap gives a stable order; the entry with no key is skipped, so only k1 and k2
        // remain.
        assertEquals("{k1=v1, k2=v2}", new TreeMap<>(message.keys).toString());
        assertEquals(new UrlMedia("https://x/p.png", "pic"), message.media);
        assertEquals(new Date(MAY_1), message.startDateUtc);
        // The end is one hour (3,600,000 ms) after the start.
        assertEquals(new Date(MAY_1 + 3600000), message.endDateUtc);
    }

    @Test
    public void pushPayloadWithBadValues() throws Exception {
        // Taken before parsing, so a missing start date must default to a time no earlier than the
        // parse.
        long before = System.currentTimeMillis();
        PushMessage noStart = PushMessage.fromJson(new JSONObject("{alert:'a', keys:[], media:'none'}"));
        assertTrue(noStart.startDateUtc.getTime() >= before);
        assertEquals(Collections.emptyMap(), noStart.keys);
        // A media value that is a string rather than an object gives null.
        assertNull(noStart.media);
        PushMessage badDate = PushMessage.fromJson(new JSONObject("{alert:'a', startDateUtc:'tomorrow'}"));
        // An unreadable date becomes null rather than now, and the parse goes on: the alert is
        // still read.
        assertNull(badDate.startDateUtc);
        assertEquals("a", badDate.alert);
        // A non-numeric message type, unlike a bad date, ends the parse with a JSONException.
        try {
            PushMessage.fromJson(new JSONObject("{alert:'a', messageType:'silent'}"));
            fail("a non-numeric type must abort the parse");
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }

    @Test
    public void trackingPayloadsAndKeyOrder() throws Exception {
        // Expected strings use single quotes and the output is rewritten to match; comparing whole
        // strings also fixes the key order.
        String head = "{'api_endpoint':'track_event','event_name':'app_%s','timestamp':'2024-05-01T09:30:00.000Z'";
        assertEquals(String.format(head, "close") + "}",
                TrackEvent.createAppClose(new Date(MAY_1)).toJson().toString().replace('"', '\''));
        assertEquals(String.format(head, "open") + ",'details':{'open_from_push':true,'message_ids':['m1','m2']}}",
                OpenEvent.createAppOpen(new Date(MAY_1), true, Arrays.asList("m1", "m2")).toJson().toString()
                        .replace('"', '\''));
        // With false and an empty id list, details holds only the flag and message_ids is left
        // out.
        assertEquals("{\"open_from_push\":false}", OpenEvent.createAppOpen(new Date(MAY_1), false,
                Collections.<String>emptyList()).toJson().getJSONObject("details").toString());

        List<KeyedEvent> events = new ArrayList<>();
        for (String key : new String[]{"b", null, "a", null}) {
            events.add(new KeyedEvent(key));
        }
        // The comparator puts null keys first and orders the rest naturally, so "b", null, "a",
        // null become null, null, "a", "b".
        Collections.sort(events, new KeyComparator());
        List<String> keys = new ArrayList<>();
        for (KeyedEvent event : events) {
            keys.add(event.key);
        }
        assertEquals(Arrays.asList(null, null, "a", "b"), keys);
    }

    @Test
    public void locationZoneBecomesAMessageThatCrossesAParcel() throws Exception {
        // The second zone message has no id and is dropped, the null description stays null, and
        // the missing end date becomes null in the rule.
        Message zone = LocationZone.fromJson(new JSONObject("{id:'z1', center:{latitude:35.68, longitude:139.76},"
                + " radius:150, proximityUuid:'u-1', major:1, minor:2, locationType:3, name:'Shop', description:null,"
                + " messages:[{id:'m1', content:'Hi', startDateUtc:'2024-05-01T09:30:00Z', maxDisplays:3,"
                + " frequencyLimit:1, frequencyInterval:2, frequencyUnit:4, rollingPeriod:true}, {content:'no id'}]}"));
        assertEquals(new Message("z1", LatLng.create(35.68, 139.76), 150, "u-1", 1, 2, 3, "Shop", null,
                Arrays.<MessageRecord>asList(new MessageRule("m1", "Hi", new Date(MAY_1), null, 3, 1, 2, 4, true))), zone);
        // Made non-zero so that the round trip shows the count crossing the parcel; it is checked
        // on its own as well as through equals.
        zone.messages.get(0).displayCount = 2;
        Message back = throughParcel(zone, Message.CREATOR);
        assertEquals(zone, back);
        assertEquals(2, back.messages.get(0).displayCount);
    }

    private static MessageRecord record(String json) throws JSONException {
        // Every record gets content 'Hi' first, so rules that only name an id still have content
        // to show.
        return MessageRecord.fromJson(new JSONObject("{content:'Hi', " + json + "}"));
    }

    @Test
    public void messageRulesUseTheCountsKeptInTheStore() throws Exception {
        // Two displays per one period of unit 4, which periodStart treats as a day.
        String daily = "id:'m1', frequencyLimit:2, frequencyInterval:1, frequencyUnit:4";
        MessageRecord rule = record(daily);
        assertTrue(MessageUtils.shouldShow(rule, storage));
        MessageUtils.recordShown(rule, storage);
        assertTrue(MessageUtils.shouldShow(rule, storage));
        MessageUtils.recordShown(rule, storage);
        // After two recorded displays the third is refused within the same day.
        assertFalse(MessageUtils.shouldShow(rule, storage));

        // the same message delivered again takes its history from the store
        SqlMessageStore store = (SqlMessageStore) storage.messageStore();
        MessageRecord again = record(daily);
        // A record that arrives again starts with no counts; syncing copies the stored period
        // count of 2, so it is refused too.
        MessageUtils.syncFromStore(again, store, storage.eventContext);
        assertEquals(2, again.periodDisplayCount);
        assertFalse(MessageUtils.shouldShow(again, storage));
        // with another unit the period starts afresh, but the total count stays
        MessageRecord hourly = record("id:'m1', maxDisplays:2, frequencyLimit:2, frequencyInterval:1, frequencyUnit:5");
        MessageUtils.syncFromStore(hourly, store, storage.eventContext);
        assertEquals(0, hourly.periodDisplayCount);
        assertNull(hourly.nextDisplayDate);
        assertEquals(2, hourly.displayCount);
        assertFalse(MessageUtils.shouldShow(hourly, storage));
        // A limit of 0 with interval 2 yields an effective count of 1, not 0.
        assertEquals(1, MessageUtils.effectiveCount(record("id:'x', frequencyLimit:0, frequencyInterval:2, frequencyUnit:4")));

        // Built with the SDK's own formatter, relative to the real clock that shouldShow compares
        // against.
        String tomorrow = PushCodecs.formatDate(new Date(System.currentTimeMillis() + DAY));
        String yesterday = PushCodecs.formatDate(new Date(System.currentTimeMillis() - DAY));
        assertFalse(MessageUtils.shouldShow(record("id:'m2', startDateUtc:'" + tomorrow + "'"), storage));
        // Content of spaces only is refused even though the start date is open.
        assertFalse(MessageUtils.shouldShow(record("id:'m3', content:'  '"), storage));
        // an expired message is dropped from the store
        assertFalse(MessageUtils.shouldShow(record("id:'m1', endDateUtc:'" + yesterday + "'"), storage));
        assertNull(store.find("m1", storage.eventContext));

        // once a period has passed, the next one allows two displays again
        MessageRecord next = record(daily.replace("m1", "m4"));
        MessageUtils.recordShown(next, storage);
        MessageUtils.recordShown(next, storage);
        // Moving the next date one second into the past ends the period; after one more display
        // the count has restarted, so one of two is used and display is still allowed.
        next.nextDisplayDate = new Date(System.currentTimeMillis() - 1000);
        assertTrue(MessageUtils.shouldShow(next, storage));
        MessageUtils.recordShown(next, storage);
        assertTrue(MessageUtils.shouldShow(next, storage));
    }

    /** Where the period of this unit (1 year .. 5 hour) containing the time starts. */
    private static Date periodStart(long time, int unit) {
        // Zeroes milliseconds, seconds and minutes, then clears larger fields as the unit grows;
        // 15:42:10 gives 00:00:00 for unit 4 and 15:00:00 for unit 5.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        // The <= tests stack: unit 1 resets month, day and hour; unit 2 day and hour; unit 3
        // weekday and hour; unit 4 only the hour.
        if (unit == 1) calendar.set(Calendar.MONTH, Calendar.JANUARY);
        if (unit <= 2) calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (unit == 3) calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // HOUR_OF_DAY is used, so 15:00 goes to midnight rather than to noon.
        if (unit <= 4) calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTime();
    }

    @Test
    public void calendarPeriodsStartAtMidnight() throws Exception {
        // make it mid-afternoon on the local clock, where the 12-hour field would give noon
        int offset = Math.floorMod(15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));

        Calendar now = Calendar.getInstance();
        // Days in one period for units 1 to 4, taken from the current year and month; unit 5 uses
        // one hour instead.
        long[] days = {now.getActualMaximum(Calendar.DAY_OF_YEAR), now.getActualMaximum(Calendar.DAY_OF_MONTH), 7, 1};
        for (int unit = 1; unit <= 5; unit++) {
            MessageRecord rule = record("id:'u', frequencyLimit:1, frequencyInterval:2, frequencyUnit:" + unit);
            long before = System.currentTimeMillis();
            MessageUtils.recordShown(rule, storage);
            long period = unit == 5 ? 3600000L : days[unit - 1] * DAY;
            // With interval 2, the next date is the start of the period two periods ahead; for
            // unit 4 at 15:xx on day D, that is midnight on day D+2.
            assertEquals("unit " + unit, periodStart(before + 2 * period, unit), rule.nextDisplayDate);
        }
        MessageRecord rolling = record("id:'r', frequencyLimit:1, frequencyInterval:2, frequencyUnit:4, rollingPeriod:true");
        MessageUtils.recordShown(rolling, storage);
        // A rolling period is not aligned to calendar boundaries: the next date is exactly two
        // days after the last display.
        assertEquals(2 * DAY, rolling.nextDisplayDate.getTime() - rolling.lastDisplayed.getTime());
    }

    /** Counts the connection outcomes it is told. */
    private static final class Listener implements GeofenceManager.ConnectionListener {
        int connected;
        int failedCode = -1;

        @Override
        public void onConnected() {
            connected++;
        }

        @Override
        public void onConnectionFailed(int errorCode) {
            failedCode = errorCode;
        }
    }

    @Test
    public void geofencesAreAddedRemovedAndALocationRequested() {
        GeofenceManager manager = new GeofenceManager(app);
        Listener first = new Listener();
        Listener second = new Listener();
        manager.whenConnected(first);
        // Both registrations wait until the looper runs; the third call comes after connecting and
        // is answered at once, with no idle, which brings the second listener to 2.
        manager.whenConnected(second);
        idle();
        manager.whenConnected(second);
        assertTrue(first.connected == 1 && second.connected == 2);
        assertEquals("SUCCESS", manager.errorMessage);

        GeofenceRegion enter = new GeofenceRegion("a", 100f, 35.68, 139.76, 1);
        // A geofence region never equals an anonymous RegionBase.
        assertFalse(enter.equals(new RegionBase() {}));
        // Without fine location permission, adding regions throws instead of doing nothing.
        try {
            manager.addRegions(enter);
            fail("geofences need ACCESS_FINE_LOCATION");
        } catch (SecurityException expected) {
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        manager.addRegions(enter, new GeofenceRegion("b", 50f, 35.69, 139.70, 4),
                new GeofenceRegion("c", 80f, 35.60, 139.71, 11));
        Map<String, Geofence> geofences = manager.apiClient.geofences;
        assertEquals("[a, b, c]", geofences.keySet().toString());
        // An expiration of -1 is Geofence.NEVER_EXPIRE.
        assertTrue(geofences.get("a").toString().startsWith("Geofence{requestId=a, latitude=35.68, longitude=139.76,"
                + " radius=100.0, transitionTypes=1, expirationDuration=-1,"));
        // a dwell needs its loitering delay; bit 8 is dropped
        assertTrue(geofences.get("b").transitionTypes == 4 && geofences.get("b").loiteringDelay >= 0);
        // 11 is 8 + 2 + 1; with 8 dropped, enter (1) and exit (2) remain, giving 3.
        assertEquals(3, geofences.get("c").transitionTypes);
        // Every geofence is registered with the receiver's geofence intent.
        assertEquals(LocationReceiver.geofenceIntent(app), manager.apiClient.geofenceIntents.get("a"));
        manager.removeGeofencesById("a");
        assertEquals("[b, c]", geofences.keySet().toString());
        manager.removeAllGeofences();
        assertTrue(geofences.isEmpty());

        manager.requestLocation();
        // A second request before the looper runs adds nothing; only one single-update,
        // high-accuracy request (priority 100) is outstanding.
        manager.requestLocation();
        assertEquals(1, manager.apiClient.locationRequests.size());
        assertEquals("LocationRequest{priority=100, numUpdates=1}", manager.apiClient.locationRequests.get(0).toString());
        assertEquals(LocationReceiver.locationUpdateIntent(app), manager.apiClient.locationIntents.get(0));
        idle();
        // After idle the earlier request is released, so this one is accepted.
        manager.requestLocation();
        assertEquals(2, manager.apiClient.locationRequests.size());
    }

    @Test
    public void playServicesProblemsReachTheCallerAndTheReport() {
        SdkConfig geofencing = new SdkConfig(true, true, true, false);
        // Status 18 makes the constructor itself throw.
        com.google.android.gms.common.GoogleApiAvailability.getInstance().status = 18;
        GeofenceException unavailable = null;
        try {
            new GeofenceManager(app);
            fail("Play services is updating");
        } catch (GeofenceException e) {
            unavailable = e;
        }
        Events.EventArgs args = new Events.EventArgs();
        // The report keeps success true but copies the code 18 and its name from the exception.
        new LocationManagerState(geofencing, null, true, unavailable).report(args);
        assertTrue(args.success);
        assertEquals(18, args.errorCode);
        assertEquals("SERVICE_UPDATING", args.errorMessage);
        args = new Events.EventArgs();
        // With false as the second argument and no exception, the report names the receiver
        // missing from the manifest.
        new LocationManagerState(geofencing, false, true, null).report(args);
        assertEquals("RECEIVER_NOT_DECLARED_IN_MANIFEST", args.errorMessage);
        // Preset to true to show that report clears success for a config whose third flag is
        // false, not only sets it.
        args.success = true;
        new LocationManagerState(new SdkConfig(true, true, false, false), true, true, null).report(args);
        assertFalse(args.success);

        // an update the user can make: the manager is made, the connection fails
        com.google.android.gms.common.GoogleApiAvailability.getInstance().status = 2;
        GeofenceManager manager = new GeofenceManager(app);
        Listener first = new Listener();
        manager.whenConnected(first);
        idle();
        assertEquals(2, first.failedCode);
        assertEquals("SERVICE_VERSION_UPDATE_REQUIRED", manager.errorMessage);
        // While disconnected, adding regions neither registers nor throws, although this test
        // never grants the permission.
        manager.addRegions(new GeofenceRegion("a", 100f, 35.68, 139.76, 1));
        assertTrue(manager.apiClient.geofences.isEmpty());
        // once Play services is updated, the next caller gets connected
        com.google.android.gms.common.GoogleApiAvailability.getInstance().status = 0;
        Listener next = new Listener();
        // A listener added after the status recovers causes a new connection attempt, which
        // succeeds and resets the error code to 0.
        manager.whenConnected(next);
        idle();
        assertEquals(1, next.connected);
        assertEquals(0, manager.errorCode);
    }

    /** Analytic items of this kind queued in the SDK database. */
    private long items(int kind) {
        // Counts rows of one kind in the analytic_items table, through the readable database; the
        // kind is joined straight into the where clause.
        return DatabaseUtils.queryNumEntries(storage.database.getReadableDatabase(), "analytic_items",
                "kind = " + kind);
    }

    private static Bundle at(long timestamp) {
        // The trackers record this timestamp, so the values 10 to 40 can be followed into their
        // lists.
        Bundle extras = new Bundle();
        extras.putLong("timestamp", timestamp);
        return extras;
    }

    @Test
    public void analyticsManagerHandsEventsToItsTrackers() throws Exception {
        SdkConfig.BehaviorManager behaviors = new SdkConfig.BehaviorManager();
        AnalyticsManager manager = new AnalyticsManager(new SdkConfig(true, true, false, false), storage, "key",
                new Reporting.EventReporter(), behaviors, null);
        manager.onInitialize(new Events.EventArgs(), 2048 | 256 | 512);
        // Initializing with these flags registers four behavior listeners under this manager.
        assertEquals(4, behaviors.listeners.get(manager).size());
        manager.onBehaviorChanged(SdkConfig.Behavior.BEHAVIOR_APP_FOREGROUNDED, at(10));
        manager.onBehaviorChanged(SdkConfig.Behavior.BEHAVIOR_APP_BACKGROUNDED, at(20));
        // Boot and shutdown reach only the event tracker's device-state list; foreground and
        // background reach both trackers.
        manager.onBehaviorChanged(SdkConfig.Behavior.BEHAVIOR_DEVICE_BOOT_COMPLETE, at(30));
        manager.onBehaviorChanged(SdkConfig.Behavior.BEHAVIOR_DEVICE_SHUTDOWN, at(40));
        PushMessage push = PushMessage.fromJson(new JSONObject("{alert:'a'}"));
        manager.handleEvent(push);
        Session session = new Session();
        manager.onSessionStart(session);
        // The start goes to the activity tracker; the end goes to the event and location trackers.
        manager.onSessionEnd(session);
        MessageEvent analytics = new MessageEvent();
        MessageEvent diagnostic = new MessageEvent();
        // Channel 2 is recorded as an analytics event and channel 1 as a diagnostic event.
        manager.dispatchMessage(2, analytics);
        manager.dispatchMessage(1, diagnostic);
        manager.dispatchMessage(3, new MessageEvent());

        EventTracker events = manager.eventTracker;
        LocationTracker location = manager.locationTracker;
        assertEquals("[[10], [20], [30, 40], [10], [20]]", Arrays.asList(events.foregrounded, events.backgrounded,
                events.deviceStateChanges, location.foregrounded, location.backgrounded).toString());
        assertEquals(1, manager.sessionTracker.backgroundedCount);
        assertEquals(Arrays.asList(push, session, session, session, analytics, diagnostic),
                Arrays.asList(manager.activityTracker.messages.get(0), manager.activityTracker.startedSessions.get(0),
                        events.endedSessions.get(0), location.endedSessions.get(0), events.analyticsEvents.get(0),
                        events.diagnosticEvents.get(0)));
        // Together these calls queue 2 activity rows and 7 event rows.
        assertEquals("2 7", items(KIND_ACTIVITY) + " " + items(KIND_EVENT));
    }

    @Test
    public void analyticsManagerFollowsTheFeaturesAndShutsDown() {
        SdkConfig.BehaviorManager behaviors = new SdkConfig.BehaviorManager();
        Reporting.EventReporter reporter = new Reporting.EventReporter();
        // events switched off in the configuration: no event tracker, so no session
        AnalyticsManager manager = new AnalyticsManager(new SdkConfig(false, true, false, false), storage, "key",
                reporter, behaviors, null);
        manager.onInitialize(new Events.EventArgs(), 256 | 512);
        assertTrue(manager.eventTracker == null && manager.sessionTracker == null && manager.locationTracker != null);

        manager = new AnalyticsManager(new SdkConfig(true, true, false, false), storage, "key", reporter, behaviors, null);
        manager.onInitialize(new Events.EventArgs(), 2048 | 256 | 512);
        EventTracker events = manager.eventTracker;
        LocationTracker location = manager.locationTracker;
        SessionTracker sessions = manager.sessionTracker;
        // Queues one event row and one activity row for the feature changes below to act on.
        manager.dispatchMessage(2, new MessageEvent());
        manager.handleEvent(PushMessage.fromJson(new JSONObject()));
        // activity (with its data) and location off
        manager.updateFeatures(256 | (2048 << 16));
        assertTrue(manager.activityTracker == null && manager.locationTracker == null && location.stopped);
        assertTrue(manager.eventTracker == events && manager.sessionTracker == sessions && reporter.cancelled.isEmpty());
        // Turning activity off also deletes its queued rows, while the kept trackers are the same
        // objects and no upload is cancelled.
        assertEquals(0, items(KIND_ACTIVITY));
        // events off too: no session, the pending upload is cancelled; the items are kept
        manager.updateFeatures(0);
        assertTrue(manager.eventTracker == null && manager.sessionTracker == null && sessions.stopped);
        assertEquals(Arrays.asList(Reporting.ReportKind.AnalyticsEvent.ET_ANALYTICS), reporter.cancelled);
        // Turning events off cancels the pending analytics upload but leaves the queued event row
        // in place.
        assertEquals(1, items(KIND_EVENT));

        manager.updateFeatures(256 | 512);
        sessions = manager.sessionTracker;
        location = manager.locationTracker;
        // Unlike updateFeatures(0), shutdown(true) also unregisters the manager, stops the new
        // trackers and deletes the queued event rows.
        manager.shutdown(true);
        assertFalse(behaviors.listeners.containsKey(manager));
        assertTrue(manager.eventTracker == null && manager.sessionTracker == null && manager.locationTracker == null);
        assertTrue(sessions.stopped && location.stopped);
        assertEquals(0, items(KIND_EVENT));
    }

    private static LineTrackingReader readAll(String text) {
        LineTrackingReader reader = new LineTrackingReader(text);
        // Reads until -1, so line and column describe the end of the text.
        while (reader.read() != -1) {
            // read to the end
        }
        return reader;
    }

    @Test
    public void escapeTableAndLineTrackingReader() {
        int[] table = EscapeTable.ESCAPE_TABLE;
        // The entries are the escape letter for newline, tab, quote and backslash; -1 for char 1
        // and 127; -2 for < and >; and 0 for a plain letter.
        assertEquals(Arrays.asList((int) 'n', (int) 't', (int) '"', (int) '\\', -1, -1, -2, -2, 0),
                Arrays.asList(table['\n'], table['\t'], table['"'], table['\\'], table[1], table[127], table['<'],
                        table['>'], table['a']));

        LineTrackingReader one = readAll("abc");
        // Columns start at 1, so after three characters the column is 4; toString gives the
        // current line's text.
        assertEquals("1:4 abc", one.line + ":" + one.column + " " + one);
        for (String text : new String[]{"x\nab", "x\rab", "x\r\nab", "\nab"}) {
            LineTrackingReader reader = readAll(text);
            // A \n, a \r, or a \r\n pair each count as one break, and a leading break works the
            // same way; the text is the message, so a failure names its input.
            assertEquals(text, "2:3 ab", reader.line + ":" + reader.column + " " + reader);
        }
    }

    @Test
    public void responseKeepsItsBodyAndCrossesAParcel() {
        Response ok = Response.create("{\"a\":1}", 200);
        assertEquals("Response{body={\"a\":1}, message=null, code=200, startTimeMillis=0, endTimeMillis=0,"
                + " headers=null}", ok.toString());
        // Codes from 200 to 299 inclusive count as success; 199 and 300 do not.
        assertTrue(ok.isSuccessful() && Response.create("", 299).isSuccessful());
        assertFalse(Response.create("", 199).isSuccessful() || Response.create("", 300).isSuccessful());
        assertEquals(ok, Response.create("{\"a\":1}", 200));
        assertNotEquals(ok, Response.create("{}", 200));
        // Equality depends on both the body and the code.
        assertNotEquals(ok, Response.create("{\"a\":1}", 201));

        Map<String, List<String>> headers = new HashMap<>();
        headers.put("Content-Type", Arrays.asList("application/json"));
        ParcelableResponse full = new ParcelableResponse("{}", "Created", 201, 5L, 9L, headers);
        // Message, times and headers all survive the parcel, not only the body and code.
        assertEquals(full, throughParcel(full, ParcelableResponse.CREATOR));
    }

    @Test
    public void callbackHandlerHandsTheSdkObjectToItsCallback() {
        MarketingCloudSdk sender = MarketingCloudSdk.getInstance();
        assertNotNull(sender);
        MarketingCloudSdk[] got = new MarketingCloudSdk[1];
        CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), ready -> got[0] = ready);
        // The handler delivers on the main looper, so nothing reaches the callback until idle
        // runs.
        handler.sendMessage(handler.obtainMessage(0, sender));
        idle();
        // The callback receives the same SDK instance that was sent, not a copy.
        assertSame(sender, got[0]);
    }
}
