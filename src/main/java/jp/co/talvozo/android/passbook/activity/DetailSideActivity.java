/*
 * Builds a side screen that lists passbook detail rows for one account and may follow it with a
 * store review prompt. setupScreen loads the rows through FluidDetailDao from a readable database
 * opened by DatabaseHelper and closes that database in finally. It then hands the maps to
 * DetailSideAdapter, which formats and decrypts each row as the ListView asks for it. Once the
 * list is filled, the application's review flag, its day interval and the saved review_show_date
 * decide whether the prompt shows. Showing it first writes application.lastActiveDate back as the
 * new review_show_date. The close button and the back key both end the screen with
 * RESULT_CANCELED, and resume and pause drive a LifecycleTracker.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.common.CommonUtil;

import app.database.FluidDetailDao;
import app.dialog.StoreReviewNoOpCancelListener;
import app.dialog.StoreReviewNoOpClickListener;
import app.dialog.StoreReviewOpenListener;
import app.net.task.LifecycleTracker;
import app.net.task.PrefStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.component.StoreReviewDialog;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;
import jp.co.talvozo.android.passbook.util.HashUtil;

public class DetailSideActivity extends ExtendedActivity {
    /**
     * Created in setupScreen, then driven by onScreenResume and onScreenPause.
     */
    public LifecycleTracker screenTracker;
    public DetailSideAdapter detailSideAdapter;

    @Override
    public void setupScreen(Bundle bundle) {
        setContentView(R.layout.activity_detail_side);
        this.screenTracker = new LifecycleTracker();
        ((ImageButton) findViewById(R.id.accountListCloseButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same result the back key sets in onKeyDown.
                DetailSideActivity.this.setResult(RESULT_CANCELED);
                DetailSideActivity.this.finish();
            }
        });
        this.detailSideAdapter = new DetailSideAdapter(this);
        ((ListView) findViewById(R.id.detailSideList)).setAdapter(this.detailSideAdapter);
        // Both start as null so the finally block skips closing when the helper was never created.
        SQLiteDatabase readableDatabase = null;
        DatabaseHelper databaseHelper = null;
        List<Map<String, String>> details;
        try {
            FluidDetailDao fluidDetailDao = new FluidDetailDao();
            databaseHelper = new DatabaseHelper(this);
            readableDatabase = databaseHelper.getReadableDatabase();
            details = fluidDetailDao.loadDetailsByAccount(readableDatabase, "1");
        } catch (Exception e) {
            // Any failure while opening or reading shows the msg_903 dialog and returns before the
            // adapter is filled. The list stays empty and the review check is skipped, while the
            // finally block still runs.
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.showFormattedMessage(R.array.msg_903, true, getResources().getString(R.string.dataupdate));
            return;
        } finally {
            if (databaseHelper != null) {
                databaseHelper.closeDatabase(readableDatabase);
            }
        }
        // The rows are maps already held in memory, so they can be added after the database has
        // been closed.
        this.detailSideAdapter.addAll(details);
        boolean showReview = false;
        // The prompt is considered only when reviewUseFlg is the string "1". With no saved date it
        // shows at once; with a saved date it also needs a numeric interval, otherwise it stays
        // hidden.
        if ("1".equals(application.reviewUseFlg)) {
            String reviewShowDate = getSharedPreferences("init_info", Context.MODE_PRIVATE).getString("review_show_date", "");
            if (CommonUtil.isBlank(reviewShowDate)) {
                showReview = true;
            } else {
                String intervalText = application.reviewDayIntervals;
                if (intervalText != null && !intervalText.isEmpty() && CommonUtil.isNumeric(intervalText)) {
                    // The prompt comes back once the configured number of days has passed since it was last shown
                    int intervalDays = Integer.valueOf(intervalText).intValue();
                    Date date = application.lastActiveDate;
                    // Both calendars are cut to midnight so the comparison works in whole days.
                    // Today comes from application.lastActiveDate, not from the device clock.
                    Calendar today = Calendar.getInstance();
                    today.setTime(date);
                    today.set(Calendar.HOUR_OF_DAY, 0);
                    today.clear(Calendar.MINUTE);
                    today.clear(Calendar.SECOND);
                    today.clear(Calendar.MILLISECOND);
                    Calendar nextShowDate = Calendar.getInstance();
                    // The saved value is read as yyyyMMdd, the same pattern used when it is
                    // written below: characters 0-4 are the year, 4-6 the month and 6-8 the day.
                    // The minus one on the month is because Calendar months start at 0.
                    int year = Integer.valueOf(reviewShowDate.substring(0, 4)).intValue();
                    int month = Integer.valueOf(reviewShowDate.substring(4, 6)).intValue() - 1;
                    int day = Integer.valueOf(reviewShowDate.substring(6, 8)).intValue();
                    nextShowDate.set(Calendar.YEAR, year);
                    nextShowDate.set(Calendar.MONTH, month);
                    nextShowDate.set(Calendar.DAY_OF_MONTH, day);
                    nextShowDate.set(Calendar.HOUR_OF_DAY, 0);
                    nextShowDate.clear(Calendar.MINUTE);
                    nextShowDate.clear(Calendar.SECOND);
                    nextShowDate.clear(Calendar.MILLISECOND);
                    // With an interval of 7, a prompt last shown on day 10 of a month is due again
                    // from day 17 on, because the check below accepts equal as well as later days.
                    // An interval of 0 makes it due on every visit.
                    nextShowDate.add(Calendar.DATE, intervalDays);
                    if (today.after(nextShowDate) || today.equals(nextShowDate)) {
                        showReview = true;
                    }
                }
            }
        }
        if (showReview) {
            // Picks the preference file that belongs to the scope
            SharedPreferences preferences;
            // Which branch runs depends on the ordinal of PrefStore.PrefScope.INIT_INFO. Case 3
            // opens init_info, the file the check above reads review_show_date from.
            switch (PrefStore.PrefScope.INIT_INFO.ordinal()) {
                case 0:
                    preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    break;
                case 1:
                    preferences = getSharedPreferences("appli_info", Context.MODE_PRIVATE);
                    break;
                case 2:
                    preferences = getSharedPreferences("help_info", Context.MODE_PRIVATE);
                    break;
                case 3:
                    preferences = getSharedPreferences("init_info", Context.MODE_PRIVATE);
                    break;
                default:
                    preferences = null;
                    break;
            }
            // Stores the day in the yyyyMMdd pattern the check above parses. commit writes
            // synchronously before the dialog is built, so the date is kept even if the prompt is
            // dismissed.
            String shownDate = new SimpleDateFormat("yyyyMMdd").format(application.lastActiveDate);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("review_show_date", shownDate);
            editor.commit();
            StoreReviewDialog storeReviewDialog = new StoreReviewDialog(this);
            // The dialog text is the second entry of the msg_051 string array.
            String message = storeReviewDialog.context.getResources().getStringArray(R.array.msg_051)[1];
            storeReviewDialog.builder.setMessage(message);
            storeReviewDialog.builder.setPositiveButton(storeReviewDialog.context.getResources()
                    .getString(R.string.REVIEW_DIALOG_POSITIVE_BUTTON_LABEL), new StoreReviewOpenListener(storeReviewDialog));
            storeReviewDialog.builder.setNegativeButton(storeReviewDialog.context.getResources()
                    .getString(R.string.REVIEW_DIALOG_NEGATIVE_BUTTON_LABEL), new StoreReviewNoOpClickListener(storeReviewDialog));
            // Each button and the cancel path get a listener that holds the dialog object. Because
            // the dialog cancels on outside taps, such a tap also reaches the cancel listener.
            storeReviewDialog.builder.setOnCancelListener(new StoreReviewNoOpCancelListener(storeReviewDialog));
            (storeReviewDialog.dialog = storeReviewDialog.builder.create()).setCanceledOnTouchOutside(true);
            storeReviewDialog.dialog.show();
        }
    }

    @Override
    public void onScreenResume() {
        // Passes this screen and its tracking name to the tracker on each resume; pauseLifecycle
        // in onScreenPause is the counterpart.
        this.screenTracker.trackState(this, "PassbookDetails_lsScreen");
    }

    @Override
    public void onScreenPause() {
        this.screenTracker.pauseLifecycle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Other keys return false without reaching the superclass handler.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        setResult(RESULT_CANCELED);
        finish();
        return true;
    }

    /**
     * Rows map column names to stored values. Every value but the date is decrypted per row with
     * sessionKey and encryptionKey, both read from the application at bind time.
     */
    public static class DetailSideAdapter extends ArrayAdapter<Map<String, String>> {
        /**
         * Inflates row views when the ListView has none to recycle.
         */
        public LayoutInflater inflater;

        public DetailSideAdapter(Context context) {
            // The layout id goes to ArrayAdapter, but getView is overridden, so rows are built
            // here rather than by the superclass.
            super(context, R.layout.detail_side_item_data);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Keys are read from ExtendedApplication.instance on every call, so a row bound after the
         * keys change uses the new values.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Map<String, String> item = getItem(position);
            ExtendedApplication extendedApplication = ExtendedApplication.instance;
            String encryptionKey = extendedApplication.encryptionKey;
            String sessionKey = extendedApplication.sessionKey;
            // Reuses the recycled view when one is given. All five text fields are set below, so
            // no text from the previous row is left behind.
            View itemView = view == null ? this.inflater.inflate(R.layout.detail_side_item_data, (ViewGroup) null) : view;
            // The stored date is in yyyyMMdd and is reformatted with the
            // PASSBOOK_DETAILS_LS_DATE_FORMAT resource pattern.
            String dateText = CommonUtil.formatDate(item.get("TORIHIKI_DATE"), "yyyyMMdd", itemView.getResources().getString(R.string.PASSBOOK_DETAILS_LS_DATE_FORMAT));
            if (CommonUtil.isBlank(dateText)) {
                dateText = "";
            }
            ((TextView) itemView.findViewById(R.id.date)).setText(dateText);
            String detailText = HashUtil.decryptAes(item.get("TORIHIKI_DETAIL"), sessionKey, encryptionKey);
            if (CommonUtil.isBlank(detailText)) {
                detailText = "";
            }
            ((TextView) itemView.findViewById(R.id.tranContents)).setText(detailText);
            // The deposit is decrypted first, then formatted as an amount. An empty result is what
            // lets the payment column show for this row.
            String depositText = CommonUtil.formatAmount(HashUtil.decryptAes(item.get("DEPOSIT_AMOUNT"), sessionKey, encryptionKey));
            if (CommonUtil.isBlank(depositText)) {
                depositText = "";
            }
            ((TextView) itemView.findViewById(R.id.deposit)).setText(depositText);
            // A row shows the payment only when it has no deposit
            String paymentText = CommonUtil.isBlank(depositText)
                    ? CommonUtil.formatAmount(HashUtil.decryptAes(item.get("PAYMENT_AMOUNT"), sessionKey, encryptionKey)) : "";
            ((TextView) itemView.findViewById(R.id.payment)).setText(paymentText);
            // The balance takes the same decrypt-then-format path as the deposit.
            String balanceText = CommonUtil.formatAmount(HashUtil.decryptAes(item.get("BALANCE"), sessionKey, encryptionKey));
            if (CommonUtil.isBlank(balanceText)) {
                balanceText = "";
            }
            ((TextView) itemView.findViewById(R.id.balance)).setText(balanceText);
            return itemView;
        }
    }
}
