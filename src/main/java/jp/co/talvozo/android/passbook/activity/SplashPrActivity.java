/*
 * Runs the app's launch sequence on a splash screen and then hands off to the next screen.
 * setupScreen reads the launch request and the stored auth flag, and may first stop on a root
 * check, a duplicate launch or a first-start reset. It then calls runStartupSequence, which
 * performs one step per call, selected by currentStep: a version check, then a key-acquire
 * request, then recording a random value in USER_INFO. After that step a one-second
 * SplashDelayTask calls launchNextScreen. onStart and onStop register the screen with Firebase App
 * Indexing and record paired start/end view actions built from the three indexing strings.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import app.common.CommonUtil;

import com.google.android.gms.internal.icing.AppIndexingFlagsHolder;
import com.google.android.gms.internal.icing.IndexableMetadata;
import com.google.android.gms.tasks.CompleteListenerEntry;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseAppIndexingInvalidArgumentException;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.IndexableBuilder;
import com.google.firebase.appindexing.internal.ActionImpl;
import com.google.firebase.appindexing.internal.ActionMetadata;
import com.google.firebase.appindexing.internal.FirebaseAppIndexImpl;
import com.google.firebase.appindexing.internal.FirebaseUserActionsImpl;
import com.google.firebase.appindexing.internal.IndexCall;
import com.google.firebase.appindexing.internal.IndexClient;
import com.google.firebase.appindexing.internal.IndexRequest;
import com.google.firebase.appindexing.internal.PermissionGrantor;
import com.google.firebase.appindexing.internal.SlicePermissionGrantor;
import com.google.firebase.appindexing.internal.UriPermissionGrantor;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import com.google.firebase.appindexing.internal.Thing;

import app.passbook.handler.SplashCheckListener;
import app.passbook.handler.SplashAsyncTask;
import app.passbook.handler.EncryptionKeyListener;
import app.error.AppException;
import app.net.task.PostRequestTask;
import app.net.task.PrefStore;
import app.net.task.ServerDateTask;
import app.net.task.VersionCheckCallback;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.DefaultDialog;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;
import jp.co.talvozo.android.passbook.util.HashUtil;
import shared.helper.call.builder.PathBuilder;

public class SplashPrActivity extends ExtendedActivity {
    /**
     * Step selector for runStartupSequence: 0 runs the version check, 1 runs the key request, and
     * any higher value records the random value and moves on. Each successful call leaves it one
     * higher than the step it ran.
     */
    public int currentStep = 0;
    public PrefStore appInfoHelper;
    /**
     * True when USER_INFO has no AUTH_FLG of "1" or the request was 2. It decides between an
     * INSERT and an UPDATE of RANDOM_VALUE and which screen follows.
     */
    public boolean isFirstStart;
    public String indexingTitle;
    public String indexingDescription;
    public String indexingUrl;
    
    // 結果コードに応じた振り分け
    @Override
    public void handleActivityResult(final int dialog, final int result, final Intent intent) {
        // Any result code other than 2 or 1 is ignored. Code 2 marks the application so it
        // finishes on restart and no longer counts as started, then closes the splash.
        if (result == 2) {
            final ExtendedApplication application = ExtendedApplication.instance;
            application.finishOnRestart = true;
            application.appStarted = false;
            this.finish();
        }
        else if (result == 1) {
            // Resetting to 0 makes runStartupSequence start over from the version check.
            this.currentStep = 0;
            this.runStartupSequence();
        }
    }
    
    @Override
    public void setupScreen(final Bundle bundle) {
        // These are set before any early return below, so onStart and onStop can always build
        // their indexing data even when the screen finishes at once.
        this.indexingUrl = this.getResources().getString(R.string.APP_INDEXING_URL);
        this.indexingTitle = this.getResources().getString(R.string.APP_INDEXING_TITLE);
        this.indexingDescription = this.getResources().getString(R.string.APP_INDEXING_DESCRIPTION);
        final Intent intent = this.getIntent();
        // The request code steers the flow: 0 closes immediately, 3 skips the package check and
        // starts at step 1, 2 forces a first start, and 1 or 999 may run even when the app is
        // already started.
        final int request = intent.getIntExtra("KEY_REQUEST", -1);
        if (request == 0) {
            this.finish();
        }
        else {
            this.application.inBackground = false;
            if (request != 3) {
                // root化端末の検出
                boolean rooted = false;
                try {
                    // getApplicationInfo throws NameNotFoundException when the package is absent,
                    // so the flag is set only when the lookup succeeds.
                    this.getPackageManager().getApplicationInfo("com.noshufou.android.su", 0);
                    rooted = true;
                }
                catch (PackageManager.NameNotFoundException ex) {}
                if (rooted) {
                    final DefaultDialog defaultDialog = new DefaultDialog(this);
                    defaultDialog.builder.setCancelable(false);
                    defaultDialog.builder.setTitle(this.getResources().getStringArray(R.array.msg_028)[0]);
                    defaultDialog.builder.setMessage(this.getResources().getStringArray(R.array.msg_028)[1]);
                    defaultDialog.builder.setPositiveButton(this.getResources().getString(R.string.MESSAGE_DIALOG_POSITIVE_BUTTON_LABEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            SplashPrActivity.this.finish();
                        }
                    });
                    defaultDialog.show();
                    // The dialog is not cancelable, and its only button finishes the activity, so
                    // startup never continues past this point.
                    return;
                }
            }
            this.application.viewId = "";
            // A VIEW intent always proceeds and passes its viewId query parameter on through the
            // application. Otherwise a second launch is dropped while the app is already started,
            // except for requests 1 and 999.
            if (this.getIntent().getAction() != null && this.getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                if (this.getIntent().getData() != null) {
                    this.application.viewId = this.getIntent().getData().getQueryParameter("viewId");
                }
            }
            else if (request != 999 && request != 1 && this.application.appStarted) {
                this.finish();
                return;
            }
            final ExtendedApplication app = this.application;
            app.appStarted = true;
            app.finishOnRestart = false;
            // The version literal has its dots removed before formatting, so "3.6.5" becomes "365"
            // in the user agent string.
            app.userAgent = app.getString(R.string.USER_AGENT, "3.6.5".replace(".", ""), Build.VERSION.RELEASE, Build.MODEL);
            app.relayTimeout = app.getString(R.string.RELAY_TIME_OUT);
            app.appVersion = app.getString(R.string.APP_VERSION);
            try {
                app.serviceUri = new URI(app.getString(R.string.RELAY_URL));
                app.resourceUrl = app.getString(R.string.RELAY_RESOURCE_URL);
            }
            catch (URISyntaxException ex) {
                // A malformed relay URL is treated as a fatal configuration error rather than
                // letting startup continue with no service URI.
                throw new AppException("strings.xmlのRELAY_URLの設定が不正です。", ex);
            }
            app.firstLaunch = true;
            app.accountData = new HashMap<>();
            this.appInfoHelper = new PrefStore(this, PrefStore.PrefScope.APPLI_INFO);
            final SQLiteDatabase db = new jp.co.talvozo.android.passbook.db.DatabaseHelper(this).openReadableDatabase();
            final HashMap userInfo = new HashMap();
            final SQLiteCursor cursor = (SQLiteCursor)db.rawQuery("SELECT AUTH_FLG, AUTH_PATTERN FROM USER_INFO", null);
            // Only the first USER_INFO row is read. With no rows, both values stay absent and
            // AUTH_FLG is later treated as "0".
            if (cursor.moveToFirst()) {
                userInfo.put("AUTH_FLG", cursor.getString(0));
                userInfo.put("AUTH_PATTERN", cursor.getString(1));
            }
            cursor.close();
            db.close();
            String authFlg = (String)userInfo.get("AUTH_FLG");
            if (authFlg == null) {
                authFlg = "";
            }
            if (CommonUtil.isBlank(authFlg)) {
                authFlg = "0";
            }
            // The expression reduces to request 2 or AUTH_FLG not equal to "1". For example,
            // AUTH_FLG "1" with request 5 gives false, while a blank flag (turned into "0") gives
            // true.
            this.isFirstStart = ("0".equals(authFlg) || request == 2 || !"1".equals(authFlg));
            if (this.isFirstStart) {
                final String databaseName = this.getResources().getString(R.string.DATABASE_NAME);
                // On a first start the database file named in resources and the APPLI_INFO
                // preferences are both discarded, so the user begins with no stored state.
                this.getDatabasePath(databaseName).delete();
                this.appInfoHelper.clear();
                MarketingCloudSdk.requestSdk(new SplashCheckListener(this));
            }
            this.setContentView(R.layout.activity_splash);
            if (request != 3) {
                // A caller can resume at a given step through KEY_CURRENT_STEP. Without the extra,
                // the sequence starts at step 0.
                this.currentStep = intent.getIntExtra("KEY_CURRENT_STEP", 0);
            }
            else {
                this.currentStep = 1;
            }
            this.runStartupSequence();
        }
    }
    
    /**
     * Static, and it takes the activity as an argument, so SplashDelayTask can call it once the
     * delay ends. The activity finishes right after starting the next screen.
     */
    public static void launchNextScreen(final SplashPrActivity activity) {
        final Intent intent = new Intent(activity, AgreementPrActivity.class);
        final Bundle extras = new Bundle();
        if (activity.isFirstStart) {
            extras.putString("called_from", "called_from_AppStart");
        }
        else {
            // The target is chosen in layers. It starts as the agreement screen for a first start
            // and becomes the app-pass authentication screen otherwise. The tutorial then
            // overrides both while it is unread.
            intent.setClass(activity, AppPassAuthenticationPrActivity.class);
        }
        final SharedPreferences sharedPreferences = activity.getSharedPreferences("init_info", Context.MODE_PRIVATE);
        // A missing preference yields "", which Boolean.valueOf reads as false, so a fresh install
        // always goes to the tutorial.
        final boolean tutorialRead = Boolean.valueOf(sharedPreferences.getString("tutorial_read_flg", ""));
        if (!tutorialRead) {
            intent.setClass(activity, TutorialPrActivity.class);
            extras.putBoolean("SplashPrActivity_isFirst", activity.isFirstStart);
        }
        intent.putExtras(extras);
        activity.startActivity(intent);
        activity.finish();
    }
    
    /**
     * Builds the view action recorded by onStart and onStop from the indexing title and URL. It
     * throws NullPointerException if either field is still null.
     */
    public Action buildViewAction() {
        final String title = this.indexingTitle;
        final String url = this.indexingUrl;
        final Bundle bundle = new Bundle();
        Objects.requireNonNull(title);
        Objects.requireNonNull(url);
        Objects.requireNonNull(title, "setObject is required before calling build().");
        Objects.requireNonNull(url, "setObject is required before calling build().");
        return new ActionImpl("ViewAction", title, url, null, new ActionMetadata(true), null, bundle);
    }
    
    // 起動処理をステップごとに実行する
    public void runStartupSequence() {
        final int currentStep = this.currentStep;
        if (currentStep != 0) {
            if (currentStep != 1) {
                // The current time down to milliseconds serves as the random value and is kept on
                // the application for later use.
                final String randomValue = CommonUtil.now("yyyyMMddHHmmssSSS");
                this.application.randomValue = randomValue;
                jp.co.talvozo.android.passbook.db.DatabaseHelper databaseHelper = null;
                SQLiteDatabase db = null;
                try {
                    databaseHelper = new jp.co.talvozo.android.passbook.db.DatabaseHelper(this);
                    db = databaseHelper.openReadableDatabase();
                    if (this.isFirstStart) {
                        final String[] args = new String[1];
                        args[0] = this.application.randomValue;
                        // A first start inserts a new row, since the earlier delete left no user
                        // data. Otherwise the value is written into every existing USER_INFO row.
                        db.execSQL("INSERT INTO USER_INFO (RANDOM_VALUE) VALUES (?)", args);
                    }
                    else {
                        final String[] args = new String[1];
                        args[0] = ExtendedApplication.instance.randomValue;
                        db.execSQL("UPDATE USER_INFO SET RANDOM_VALUE = ?", args);
                    }
                }
                catch (Exception ex) {
                    new MessageDialog(this).showFormattedMessage(R.array.msg_903, true, this.getResources().getString(R.string.dataupdate));
                    // Returning here skips the currentStep increment at the end, so a failed write
                    // leaves the step unchanged and shows an error instead of moving on.
                    return;
                }
                finally {
                    if (databaseHelper != null) {
                        databaseHelper.closeDatabase(db);
                    }
                }
                // The next screen is launched from the delay task after one second, not directly
                // from here.
                new SplashDelayTask().execute(new Void[0]);
            }
            else {
                this.currentStep = 1;
                final String timestamp = CommonUtil.now("yyyyMMddHHmmssSSS");
                // 暗号化に失敗した場合、PARAM1はnullのまま送信される
                String value = null;
                encrypt: {
                    final byte[] hexBytes;
                    try {
                        // The 17-character timestamp becomes 34 hex characters, and the UTF-8
                        // bytes of that hex text are what gets encrypted.
                        final byte[] timestampBytes = timestamp.getBytes("UTF-8");
                        hexBytes = HashUtil.bytesToHex(timestampBytes).getBytes("UTF-8");
                    }
                    catch (UnsupportedEncodingException ex) {
                        break encrypt;
                    }
                    // Only the first 16 bytes of the padded key are used, which gives an AES-128
                    // key.
                    final byte[] padKey = HashUtil.padKey(HashUtil.hexToBytes("3f1c9a7e52b0d4168e2a7c5f09b3d6e1"));
                    final SecretKeySpec secretKeySpec = new SecretKeySpec(padKey, 0, 16, "AES");
                    final byte[] encrypted;
                    try {
                        final Cipher cipher = Cipher.getInstance("AES");
                        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                        encrypted = cipher.doFinal(hexBytes);
                    }
                    catch (Exception ex) {
                        break encrypt;
                    }
                    // PARAM1 is sent as the hex form of the ciphertext.
                    value = HashUtil.bytesToHex(encrypted);
                }
                final StringBuilder sb = new StringBuilder();
                sb.append(timestamp);
                sb.append("7d2b94e61a0c5f38e9b17a4c6d02f853");
                // PARAM2 is the SHA-256 hash of the same timestamp joined to a fixed suffix. It
                // pairs with PARAM1 because both come from one timestamp value.
                final String hashString = HashUtil.hashString(sb.toString(), "SHA-256");
                final HashMap params = new HashMap();
                params.put("PARAM1", value);
                params.put("PARAM2", hashString);
                final EncryptionKeyListener configCallback = new EncryptionKeyListener(this);
                final ArrayList list = new ArrayList();
                final HashMap typeMap = new HashMap();
                // The request body is a list whose first map names the transaction type
                // KEYACQUIRE, and whose next map carries PARAM1 and PARAM2.
                typeMap.put("TRNTYPE", "KEYACQUIRE");
                list.add(typeMap);
                final HashMap paramMap = new HashMap();
                final HashMap nextParamMap = PathBuilder.putEntry(paramMap, "PARAM1", params.get("PARAM1"), list, paramMap);
                nextParamMap.put("PARAM2", params.get("PARAM2"));
                list.add(nextParamMap);
                final ExtendedApplication application = ExtendedApplication.instance;
                // The response goes to EncryptionKeyListener. No progress indicator is shown while
                // the request runs.
                final PostRequestTask postRequestTask = new PostRequestTask(this, configCallback, application.serviceUri, list);
                postRequestTask.showIndicator = false;
                postRequestTask.execute(new Void[0]);
            }
        }
        else {
            this.currentStep = 0;
            final VersionCheckCallback versionCheckCallback = new SplashAsyncTask(this, this, true);
            // Step 0 requests the server's version information, and SplashAsyncTask receives the
            // result as the version-check callback.
            final ServerDateTask serverDateTask = new ServerDateTask(versionCheckCallback.context, versionCheckCallback, "version");
            serverDateTask.showIndicator = versionCheckCallback.dismissed;
            serverDateTask.execute(new Void[0]);
        }
        // This runs after every step that did not return early, so step 0 leaves 1 and step 1
        // leaves 2.
        this.currentStep++;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Describes this screen as an indexable item with a name, a description and a URL, using
        // the default metadata with an empty extras bundle.
        final IndexableBuilder builder = new Indexable.Builder();
        final String indexingTitle = this.indexingTitle;
        Objects.requireNonNull(indexingTitle);
        builder.put("name", indexingTitle);
        final String indexingDescription = this.indexingDescription;
        Objects.requireNonNull(indexingDescription);
        builder.put("description", indexingDescription);
        final String indexingUrl = this.indexingUrl;
        Objects.requireNonNull(indexingUrl);
        builder.url = indexingUrl;
        final Bundle properties = new Bundle(builder.properties);
        final IndexableMetadata defaultMetadata = IndexableMetadata.DEFAULT;
        final boolean worksOffline = defaultMetadata.worksOffline;
        final int score = defaultMetadata.score;
        final String account = defaultMetadata.account;
        final Thing.Metadata metadata = new Thing.Metadata(worksOffline, score, account, new Bundle());
        final Thing thing = new Thing(properties, metadata, builder.url, builder.type);
        FirebaseAppIndex appIndex;
        // The index instance is held only through a weak reference. After it is collected, a new
        // one is built from the default FirebaseApp under the class lock.
        synchronized (FirebaseAppIndex.class) {
            if (FirebaseAppIndex.instance == null) {
                appIndex = null;
            }
            else {
                appIndex = FirebaseAppIndex.instance.get();
            }
            if (appIndex == null) {
                final FirebaseApp firebaseApp = FirebaseApp.getInstance();
                firebaseApp.checkNotDeleted();
                final Context appContext = firebaseApp.getApplicationContext();
                final FirebaseAppIndexImpl created = new FirebaseAppIndexImpl(appContext);
                FirebaseAppIndex.instance = new WeakReference<>(created);
                appIndex = created;
            }
        }
        final Indexable[] indexables = { thing };
        final FirebaseAppIndexImpl appIndexImpl = (FirebaseAppIndexImpl) appIndex;
        final Thing[] things;
        try {
            things = new Thing[1];
            // System.arraycopy throws ArrayStoreException when an element is not a Thing. That
            // case is handled below, where indexing is skipped.
            System.arraycopy(indexables, 0, things, 0, 1);
            // スライスURIへのアクセス権を付与する
            if (AppIndexingFlagsHolder.INSTANCE.get().grantSlicePermissions() && Build.VERSION.SDK_INT >= 19 && appIndexImpl.context != null
                    && things != null && things.length > 0) {
                final Context context = appIndexImpl.context;
                // On API 28 and above slice permissions are granted; on older versions plain URI
                // permissions are granted.
                final PermissionGrantor grantor = Build.VERSION.SDK_INT >= 28 ? new SlicePermissionGrantor(context) : new UriPermissionGrantor(context);
                for (final Thing item : things) {
                    if (item == null) {
                        continue;
                    }
                    final String[] sliceUris;
                    final Thing.Metadata itemMetadata = item.metadata;
                    if (itemMetadata.extras != null && itemMetadata.extras.get("sliceUri") instanceof String[]) {
                        sliceUris = itemMetadata.extras.getStringArray("sliceUri");
                    }
                    else {
                        sliceUris = null;
                    }
                    final boolean hasSliceUri = sliceUris != null && sliceUris.length > 0;
                    final boolean[] grants;
                    if (itemMetadata.extras != null && itemMetadata.extras.get("grantSlicePermission") instanceof boolean[]) {
                        grants = itemMetadata.extras.getBooleanArray("grantSlicePermission");
                    }
                    else {
                        grants = null;
                    }
                    // A grant happens only when an item carries a non-empty sliceUri array and a
                    // boolean array whose first entry is true. Only the first URI is granted.
                    final boolean grantPermission = grants != null && grants.length > 0 && grants[0];
                    if (!hasSliceUri || !grantPermission) {
                        continue;
                    }
                    final String sliceUri = sliceUris[0];
                    for (final String packageName : FirebaseAppIndexImpl.SLICE_GRANT_PACKAGES) {
                        try {
                            // Each package is tried on its own, so a failed grant for one package
                            // does not stop the others.
                            grantor.grant(packageName, Uri.parse(sliceUri));
                        }
                        catch (Exception ex) {
                        }
                    }
                }
            }
        }
        catch (ArrayStoreException ex) {
            final FirebaseAppIndexingInvalidArgumentException invalidArgument = new FirebaseAppIndexingInvalidArgumentException("Custom Indexable-objects are not allowed. Please use the 'Indexables'-class for creating the objects.");
            // The rejected input ends in a failed task. The start action is still recorded before
            // returning, so onStop's end action still has a matching start.
            new Task<>().setException(invalidArgument);
            final FirebaseUserActions userActions = FirebaseUserActions.getInstance();
            final Action action = buildViewAction();
            ((FirebaseUserActionsImpl) userActions).record(FirebaseUserActionsImpl.START, action);
            return;
        }
        final IndexRequest request = new IndexRequest(IndexRequest.UPDATE, things, null, null);
        final IndexClient client = appIndexImpl.client;
        final IndexCall call = new IndexCall(client, request);
        final Task task = call.completion.getTask();
        // The client is registered as the completion listener, and notifyListenersIfComplete fires
        // it at once if the task has already finished.
        task.listeners.add(new CompleteListenerEntry<>(client, client));
        task.notifyListenersIfComplete();
        final boolean empty;
        // The queue is checked and appended under its own lock, so the call is run here only when
        // no other call was pending. If one was, it is only queued.
        synchronized (client.pendingCalls) {
            empty = client.pendingCalls.isEmpty();
            client.pendingCalls.add(call);
        }
        if (empty) {
            call.run();
        }
        final FirebaseUserActions userActions = FirebaseUserActions.getInstance();
        final Action action = buildViewAction();
        ((FirebaseUserActionsImpl) userActions).record(FirebaseUserActionsImpl.START, action);
    }
    
    @Override
    public void onStop() {
        // The end action is recorded before super.onStop, which pairs it with the start action
        // recorded in onStart.
        final FirebaseUserActions userActions = FirebaseUserActions.getInstance();
        final Action action = buildViewAction();
        ((FirebaseUserActionsImpl) userActions).record(FirebaseUserActionsImpl.END, action);
        super.onStop();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Returns false for the back key without calling the superclass, so the splash does not
        // react to it. All other keys go through normal handling.
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Waits one second on a background thread, then opens the next screen on the UI thread through
     * launchNextScreen.
     */
    public class SplashDelayTask extends AsyncTask {
        
        @Override
        public Object doInBackground(final Object[] array) {
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException ex) {
                // An interruption shows the error message, but doInBackground still returns null,
                // so onPostExecute runs and the next screen opens anyway.
                new MessageDialog(SplashPrActivity.this).showFormattedMessage(R.array.msg_903, true, SplashPrActivity.this.getResources().getString(R.string.relay_system_err));
            }
            return null;
        }
        
        @Override
        public void onPostExecute(final Object result) {
            SplashPrActivity.launchNextScreen(SplashPrActivity.this);
        }
    }
}
