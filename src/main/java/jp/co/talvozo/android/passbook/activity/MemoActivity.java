/*
 * Shows one detail record (date, outline, amount, balance and an in/out icon) and lets the user
 * attach a category and a free-text memo to it, stored in the MEMO_INFO table under the record's
 * account id and detail id. setupScreen reads the record from the launching intent, loads any
 * saved row, then wires listeners that switch each field between add mode and delete mode. While
 * the memo editor or the category picker is open, a bar is inflated into addLayout and the OK
 * button is hidden; hideKeyboard and restoreButtons remove that bar and show OK again. OK writes
 * memoText and categoryText with an UPDATE or INSERT and returns the memo and list position to the
 * caller.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.passbook.handler.MemoCancelListener;
import app.passbook.handler.MemoCaptureListener;
import app.passbook.handler.MemoPickerConfirmListener;
import app.passbook.handler.MemoRestoreListener;
import app.net.task.DetailRecord;
import app.net.task.LifecycleTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;
import jp.co.talvozo.android.passbook.edittext.CustomEditText;

/**
 * メモ編集画面のアクティビティ.
 *
 */
public class MemoActivity extends ExtendedAppCompatActivity {


    /**
     * Together with accountId this is the MEMO_INFO key; both come from the DetailRecord passed in
     * the intent.
     */
    public Integer detailId;
    public String accountId;
    public LinearLayout addLayout;
    public String categoryText = "";
    public Button positiveButton;

    /**
     * True when setupScreen found a MEMO_INFO row for this key, which makes saveMemo issue UPDATE
     * instead of INSERT.
     */
    public boolean isExisting;

    public LifecycleTracker tracker;

    /**
     * True while the memo button shows the add icon; once a memo is shown or the editor has been
     * opened it is false and the button clears the memo instead.
     */
    public boolean memoAddMode = true;
    /**
     * The memo value that saveMemo writes; in this class it is copied from memoEditText only when
     * the editor is left by a background tap or by focus loss.
     */
    public String memoText = "";
    /**
     * Same add/delete switch as memoAddMode, for the category button.
     */
    public boolean categoryAddMode = true;

    /**
     * Values loaded from MEMO_INFO, with a NULL column read as an empty string.
     */
    public String savedMemo;
    public String savedCategory;
    public RelativeLayout layoutMemo;
    public TextView dateView;
    public TextView outlineView;
    public TextView amountView;
    public TextView categoryView;
    public ImageButton categoryButton;
    public CustomEditText memoEditText;
    public ImageButton memoButton;
    public ImageButton closeButton;
    public String date;
    public String outline;
    public String amount;
    public String balance;


    @Override
    public void setupScreen(Bundle savedInstanceState) {

        setContentView(R.layout.activity_memo);
        tracker = new LifecycleTracker();
        
        // Reset before the lookup so that only a found row sets it true.
        isExisting = false;

        // 画面項目
        layoutMemo = (RelativeLayout) findViewById(R.id.layout_memo);
        dateView = (TextView) findViewById(R.id.memo_date);
        outlineView = (TextView) findViewById(R.id.memo_outline);
        amountView = (TextView) findViewById(R.id.memo_amount);
        categoryView = (TextView) findViewById(R.id.memo_category);
        categoryButton = (ImageButton) findViewById(R.id.memo_category_btn);
        memoEditText = (CustomEditText) findViewById(R.id.memo);
        memoButton = (ImageButton) findViewById(R.id.memo_btn);
        addLayout = (LinearLayout) findViewById(R.id.memo_add_layout);
        positiveButton = (Button) findViewById(R.id.memo_positive_button);
        closeButton = (ImageButton) findViewById(R.id.memo_close);
        TextView balanceView = (TextView) findViewById(R.id.memo_balance_amount);
        ImageView inoutIcon = (ImageView) findViewById(R.id.memo_inout_icon);


        Intent intent = getIntent();
        // The caller must pass a DetailRecord under FLUID_MEMO. record is dereferenced without a
        // null check.
        DetailRecord record = (DetailRecord) intent.getSerializableExtra("FLUID_MEMO");
        accountId = record.accountId;
        detailId = record.detailId;
        date = record.date;
        outline = record.outline;
        amount = record.amount;
        balance = record.balance;
        Boolean isIn = record.deposit;

        SQLiteDatabase mDb = null;
        DatabaseHelper helper = null;

        //DB読込  メモ情報
        try{
            // DB読込
            helper = new DatabaseHelper(this);
            mDb = helper.getReadableDatabase();

            String mAccountId = accountId;
            // Unboxing a null detailId throws here, inside the try, so it ends in the error
            // dialog.
            int mDetailId = detailId;

            List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

            Cursor cursor = mDb.rawQuery("SELECT"
                    + " ACCOUNT_ID, DETAIL_ID, CATEGORY, MEMO"
                    + " FROM MEMO_INFO"
                    + " WHERE ACCOUNT_ID = ? AND DETAIL_ID = ?", new String[]{mAccountId, String.valueOf(mDetailId)});

            // Only the first matching row is read.
            if(cursor.moveToFirst()) {

                Map<String, Object> row = new HashMap<String, Object>();
                row.put("ACCOUNT_ID", cursor.getString(0));
                // DETAIL_ID is read as text and parsed, so a non-numeric value throws
                // NumberFormatException and goes to the catch block.
                row.put("DETAIL_ID", Integer.parseInt(cursor.getString(1)));
                row.put("CATEGORY", cursor.getString(2));
                row.put("MEMO", cursor.getString(3));
                result.add(row);
            }

            cursor.close();

            if(result.size() > 0){

                isExisting = true;
                savedMemo = (String) result.get(0).get("MEMO");
                // A NULL column means nothing was stored; saveMemo writes empty text as NULL, so
                // loading and saving agree.
                if(savedMemo == null) savedMemo = "";
                savedCategory = (String) result.get(0).get("CATEGORY");
                if(savedCategory == null) savedCategory = "";

            }else{
                savedMemo = "";
                savedCategory = "";
            }

        }catch(Exception e){
            //メッセージ出力
            MessageDialog dialogMsg = new MessageDialog(this);
            dialogMsg.showFormattedMessage(R.array.msg_903, true, getResources().getString(R.string.dataupdate));
            // After a read error the method stops here, so none of the listeners below are
            // attached and the record's values are not shown; the finally block still closes the
            // database.
            return;
        }finally{
            if (helper != null) {
                helper.closeDatabase(mDb);
            }
        }

        memoText = savedMemo.toString();
        categoryText = savedCategory.toString();

        /**
         * レイアウトタッチイベント.
         */
        layoutMemo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A background tap hides the keyboard and the editor bar first, then captures the
                // edited text into memoText, which is what saveMemo stores.
                leaveMemoEditor(MemoActivity.this);
                memoText = memoEditText .getText().toString();
            }
        });

        outlineView  .setText(outline);
        dateView     .setText(date);
        amountView   .setText(amount);
        balanceView  .setText(balance);

        // isIn is a Boolean unboxed here, so record.deposit must not be null.
        if (isIn) {
            inoutIcon    .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.list_in));
        }else {
            inoutIcon    .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.list_out));
        }

        // A stored category starts the button in delete mode and shows the text; an empty one
        // shows the add icon and leaves categoryAddMode true.
        if("".equals(categoryText)){
            categoryButton.setImageResource(R.drawable.memo_add);
            categoryView.setText("");
        } else {
            categoryButton.setImageResource(R.drawable.memo_delete);
            categoryView.setText(categoryText);
            categoryAddMode = false;
        }

        /**
         * 「+」ボタンクリックイベント.
         */
        categoryButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // 削除モードの場合
                if(!categoryAddMode){
                    hideKeyboard();
                    categoryView.setText("");
                    categoryText = "";
                    categoryButton.setImageResource(R.drawable.memo_add);
                    categoryAddMode = true;
                }else{
                    // カテゴリ選択ピッカーを表示します。
                    showCategoryPicker(MemoActivity.this);
                }
            }
        });

        /**
         * カテゴリリンククリックイベント.
         */
        categoryView.setOnClickListener(new View.OnClickListener() {

            // The category text opens the picker even in delete mode, so an existing category can
            // be changed without clearing it first.
            @Override
            public void onClick(View v) {
                // カテゴリ選択ピッカーを表示します。
                showCategoryPicker(MemoActivity.this);
            }
        });

        // 画面遷移引き継ぎデータ(メモ情報があれば)
        if("".equals(memoText)){
            memoButton.setImageResource(R.drawable.memo_add);
        }else {
            memoButton.setImageResource(R.drawable.memo_delete);
            memoEditText.setText(memoText);
            memoAddMode = false;
        }

        /**
         * 「+」ボタンクリックイベント.
         */
        memoButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // 削除モードの場合
                if(!memoAddMode){
                    hideKeyboard();
                    memoEditText.setText("");
                    memoText = "";
                    memoButton.setImageResource(R.drawable.memo_add);
                    memoAddMode = true;
                }else{
                    showMemoEditor(MemoActivity.this);
                }
            }
        });

        /**
         * メモ内容クリックリスナ.
         */
        memoEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // キーボードを表示します。
                showMemoEditor(MemoActivity.this);
            }
        });

        /**
         * メモ内容フォーカス変化イベント.
         */
        memoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // フォーカスを受け取れた場合
                if (hasFocus) {
                    showMemoEditor(MemoActivity.this);
                // フォーカスを失った場合
                } else {
                    leaveMemoEditor(MemoActivity.this);
                    memoText = memoEditText .getText().toString();
                }
            }
        });

        /**
         * メモ内容スクロール対応タッチリスナ.
         */
        memoEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // リスナのイベントを発生させる
                v.performClick();

                if (v.getId() == R.id.memo) {
                    // Movement of finger on the EditText is captured by
                    // requestDisallowInterceptTouchEvent(true)
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }

                // Returning false leaves the event to the EditText itself, so cursor placement and
                // selection still work.
                return false;
            }
        });

        /**
         * 「OK」ボタンクリックイベント.
         */
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // saveMemo returns false after showing its error dialog, so the screen stays open
                // and no result is set.
                if (saveMemo(MemoActivity.this)) {
                    // The caller's POSITION is echoed back as POSITION_RETURN, 0 when it was not
                    // passed, next to the saved memo.
                    int position = getIntent().getIntExtra("POSITION", 0);
                    Intent mIntent = new Intent();
                    mIntent.putExtra("MEMO_RETURN", memoText);
                    mIntent.putExtra("POSITION_RETURN", position);
                    setResult(RESULT_OK, mIntent);

                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });

        /**
         * 「×」ボタンクリックイベント.
         */
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Closing goes through onBackPressed, which returns RESULT_CANCELED without
                // saving.
                onBackPressed();
            }
        });

    }

    /**
     * カテゴリ選択ピッカーを表示します。
     */
    public static void showCategoryPicker(final MemoActivity activity) {

        // キーボードを隠します。
        activity.hideKeyboard();

        // hideKeyboard above has already cleared addLayout through restoreButtons, so the bar and
        // the picker go into an empty container and repeated calls do not stack them.
        View memoBar = activity.getLayoutInflater().inflate(R.layout.memo_bar, null);
        activity.addLayout.addView(memoBar);

        View categoryLayout = activity.getLayoutInflater().inflate(R.layout.memo_category, null);
        activity.addLayout.addView(categoryLayout);

        // カテゴリ選択ピッカー
        NumberPicker categoryPicker = (NumberPicker)activity.findViewById(R.id.categoryPicker);
        // カテゴリ選択リスト
        final String[] categoryList = activity.getResources().getStringArray(R.array.MEMO_EDIT_CATEGORY_LIST);
        // The picker here and okButton and cancelButton below are found through the activity only
        // because the inflated layouts were just attached to addLayout. The range 0 to length - 1
        // gives one index per category entry, so the array needs at least one item.
        categoryPicker.setMinValue(0);
        categoryPicker.setMaxValue(categoryList.length - 1);
        categoryPicker.setDisplayedValues(null);
        categoryPicker.setDisplayedValues(categoryList);

        // 背景色を変更します（ピッカー上の区切り線の色）
        int pickerColor = activity.getResources().getColor(R.color.number_picker_bar);

        // The divider colour is set by reflection on NumberPicker's private mSelectionDivider
        // field; if no field has that name the loop ends and the default divider stays, and errors
        // while setting it are caught and ignored.
        for (Field pf : NumberPicker.class.getDeclaredFields()) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try
                {
                    pf.set(categoryPicker, new ColorDrawable(pickerColor));
                }
                catch (IllegalArgumentException e)
                {
                    e.getMessage();
                }
                catch (IllegalAccessException e)
                {
                    e.getMessage();
                }
                break;
            }
        }

        // Opening the picker already puts the category button in delete mode, before any value is
        // confirmed.
        activity.positiveButton.setVisibility(View.GONE);
        activity.categoryButton.setImageResource(R.drawable.memo_delete);
        activity.categoryAddMode = false;

        // ピッカー-OKボタン押下イベント
        ((Button)activity.findViewById(R.id.okButton)).setOnClickListener(
                new MemoPickerConfirmListener(activity, categoryList, categoryPicker));

        // ピッカー-CANCELボタン押下イベント
        ((Button)activity.findViewById(R.id.cancelButton)).setOnClickListener(new MemoCancelListener(activity));

    }

    /**
     * メモを編集します。
     */
    public static void showMemoEditor(final MemoActivity activity) {
        // メモを入力する枠を表示します。
        activity.positiveButton.setVisibility(View.GONE);

        // OK stays hidden while editing; only restoreButtons, reached through hideKeyboard, makes
        // it visible again.
        activity.memoEditText.requestFocus();

        // キーボードを表示します。
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested for the field that has just been given focus, so the focus
        // request has to come first.
        imm.showSoftInput(activity.memoEditText, 0);

        // 親レイアウトを修正します。
        activity.addLayout.removeAllViews();


        // 親レイアウトを修正します。
        View addView = activity.getLayoutInflater().inflate(R.layout.memo_bar, null);
        // addLayout was cleared just before, so opening the editor again or switching from the
        // picker leaves a single bar.
        activity.addLayout.addView(addView);

        // カーソルを表示します。
        activity.memoEditText.setCursorVisible(true);
        // 編集ボタンの表示設定を変更します。
        activity.memoButton.setImageResource(R.drawable.memo_delete);
        // Opening the editor puts the memo button in delete mode even before any text is entered.
        activity.memoAddMode = false;

        // メモモードでのOKボタン押下イベント
        ((Button)activity.findViewById(R.id.okButton)).setOnClickListener(new MemoCaptureListener(activity));

        // メモモードでのCANCELボタン押下イベント
        ((Button)activity.findViewById(R.id.cancelButton)).setOnClickListener(new MemoRestoreListener(activity));
    }

    /**
     * メモの変更内容を保存します。
     * @return true: 保存成功
     */
    public static boolean saveMemo(MemoActivity activity) {

        // DB更新
        Map<String, Object> param = new HashMap<String, Object>();
        // Empty strings are mapped to NULL, so a cleared field stores no value; for example
        // memoText "" and categoryText "X" write MEMO NULL and CATEGORY "X".
        param.put("ACCOUNT_ID", activity.accountId);
        param.put("DETAIL_ID", activity.detailId);
        if(activity.memoText.isEmpty()){
            param.put("MEMO", null);
        }else {
            param.put("MEMO", activity.memoText);
        }
        if(activity.categoryText.isEmpty()){
            param.put("CATEGORY", null);
        }else {
            param.put("CATEGORY", activity.categoryText);
        }

        // 更新結果
        boolean result = false;
        SQLiteDatabase mDb = null;
        DatabaseHelper helper = null;

        try{

            // DB更新
            helper = new DatabaseHelper(activity);
            mDb = helper.getReadableDatabase();
            mDb.beginTransaction();

            // 登録済の場合
            if(activity.isExisting){
                // isExisting, set when the screen loaded, chooses between an UPDATE of the
                // existing row and an INSERT of a new row with the same key.
                mDb.execSQL(
                        "UPDATE MEMO_INFO SET"
                                + " CATEGORY = ?, MEMO = ?"
                                + " WHERE ACCOUNT_ID = ? AND DETAIL_ID = ?", new Object[]{
                                param.get("CATEGORY"), param.get("MEMO"), param.get("ACCOUNT_ID"), param.get("DETAIL_ID")});

            }else{
                mDb.execSQL(
                        "INSERT INTO MEMO_INFO "
                                + " (ACCOUNT_ID, DETAIL_ID, CATEGORY, MEMO) VALUES"
                                + " (?, ?, ?, ?)",
                        new Object[]{param.get("ACCOUNT_ID"), param.get("DETAIL_ID"), param.get("CATEGORY"), param.get("MEMO")});
            }

            // Reached only when the statement did not throw; result becomes true only after this.
            mDb.setTransactionSuccessful();


            result = true;
        }catch(Exception e){
            //メッセージ出力
            MessageDialog dialogMsg = new MessageDialog(activity);
            dialogMsg.showFormattedMessage(R.array.msg_903, true, activity.getResources().getString(R.string.dataupdate));
            // On any failure the dialog is shown and false is returned, while the finally block
            // still closes the database.
            return result;
        }finally{
            if (helper != null) {
                helper.closeDatabase(mDb);
            }
        }

        if(activity.memoText.isEmpty() && activity.categoryText.isEmpty());

        return result;
    }

    /**
     * Only hides the keyboard; callers copy the field into memoText themselves afterwards.
     */
    public static void leaveMemoEditor(MemoActivity activity) {
        // キーボードを隠します。
        activity.hideKeyboard();
    }

    @Override
    public void onScreenPause() {
        // Uses the tracker created in setupScreen.
        tracker.pauseLifecycle();
    }

    @Override
    public void onScreenResume() {
        tracker.trackState(this, "Memo_prScreen");
    }

    /**
     * ボタンをリストアします。
     */
    public void restoreButtons(){
        // Moving focus to the category text takes it away from memoEditText; any bar or picker in
        // addLayout is then dropped and OK is shown again.
        categoryView.requestFocus();
        addLayout.removeAllViews();
        positiveButton.setVisibility(View.VISIBLE);
    }

    /**
     * キーボードを隠します。
     */
    public final void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no input method service is returned, nothing is reset, not even the buttons.
        if(im != null){
            im.hideSoftInputFromWindow(memoEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            memoEditText.setCursorVisible(false);

            this.restoreButtons();
            categoryView.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {

        // 画面遷移結果の設定
        setResult(RESULT_CANCELED);
        // The RESULT_CANCELED set just above tells the caller that nothing was saved, whatever was
        // edited.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onRestart() {

        // バックグラウンドから復帰した場合、キーボードを再表示します。
        super.onRestart();
        // After a return from the background, a memo field that still has focus is clicked so that
        // showMemoEditor runs again and the keyboard comes back; otherwise nothing happens.
        if (!memoEditText.isFocused()) {
            // なにもしない
        } else {
            memoEditText.performClick();
        }
    }

}
