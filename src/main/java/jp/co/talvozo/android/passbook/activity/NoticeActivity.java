/*
 * Shows a notices screen built from two local tables, both read in SEQ order: NEWS_INFO rows fill
 * a list of at most five items, and BANNER_INFO rows become auto-cycling slides in a SliderLayout.
 * setupScreen reads both tables in one try block and fills the views only when both reads succeed.
 * A click on a slide opens that banner's link URL, and the activity registers itself for page
 * changes with empty handlers. Auto-cycling starts on resume unless the application's
 * suspendBanner flag is set, and stops on pause.
 */
package jp.co.talvozo.android.passbook.activity;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.passbook.adapter.NewsListAdapter;
import app.net.task.LifecycleTracker;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;

import app.common.CommonUtil;

public class NoticeActivity extends ExtendedAppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    /**
     * Created at the end of setupScreen on both the success and the failure path, so the pause and
     * resume hooks can use it.
     */
    public LifecycleTracker tracker;

    @Override
    public void setupScreen(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice);

        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // タイトルを空にする。
        toolbar.setTitle("");
        // toolbarをActionBarにする。
        setSupportActionBar(toolbar);

        ImageButton closeButton = (ImageButton)findViewById(R.id.notice_close);
        /**
         * 「×」ボタンクリックイベント.
         */
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NoticeActivity.this.onBackPressed();
            }
        });

        SQLiteDatabase mDb = null;
        DatabaseHelper helper = null;

        List<Map<String, String>> newsList = new ArrayList<Map<String, String>>();
        List<Map<String, Object>> bannerList = new ArrayList<Map<String, Object>>();
        // 読み込みに成功した場合のみ画面へ反映します。
        boolean loaded = false;

        // データ読み込み
        try{
            // DB読込
            helper = new DatabaseHelper(this);
            mDb = helper.getReadableDatabase();

            SQLiteCursor cursor = (SQLiteCursor)mDb.rawQuery("SELECT" +
                            " SEQ, INFORMATION_DATE, NEWS_STRING, NEWS_LINK_URL" +
                            " FROM NEWS_INFO ORDER BY SEQ ASC"
                    , null);

            // Each row becomes a map keyed by column name; an empty table leaves newsList empty.
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> row = new HashMap<String, String>();
                    row.put("SEQ", cursor.getString(0));
                    row.put("INFORMATION_DATE", cursor.getString(1));
                    row.put("NEWS_STRING", cursor.getString(2));
                    row.put("NEWS_LINK_URL", cursor.getString(3));
                    newsList.add(row);
                } while(cursor.moveToNext());
            }
            cursor.close();


            cursor = (SQLiteCursor)mDb.rawQuery("SELECT" +
                            " SEQ, BANNER_IMAGE_URL, BANNER_LINK_URL" +
                            " FROM BANNER_INFO ORDER BY SEQ ASC"
                    , null);

            if (cursor.moveToFirst()) {
                do {
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.put("SEQ", cursor.getString(0));
                    row.put("BANNER_IMAGE_URL", cursor.getString(1));
                    row.put("BANNER_LINK_URL", cursor.getString(2));
                    bannerList.add(row);
                } while(cursor.moveToNext());
            }
            cursor.close();

            // Set only after both queries finish, so a failure in the second query leaves the rows
            // of the first unused.
            loaded = true;

        }catch(Exception e){
            //メッセージ出力
            MessageDialog dialogMsg = new MessageDialog(this);
            dialogMsg.showFormattedMessage(R.array.msg_903, true, getResources().getString(R.string.system_err));
        }finally{
            if (helper != null) {
                helper.closeDatabase(mDb);
            }
        }

        // When loading failed, the list and the slider keep the state given by the layout.
        if (loaded) {

            // お知らせ一覧を設定します。
            NewsListAdapter adapter = new NewsListAdapter(NoticeActivity.this);

            ListView listView = (ListView)findViewById(R.id.news_list);

            if (newsList.size() > 0) {

                // Only the first five notices go to the adapter; with 7 rows, subList(0, 5) passes
                // rows 0 to 4 in SEQ order.
                if (newsList.size() > 5) {
                    adapter.loadNews(newsList.subList(0, 5));
                    listView.setAdapter(adapter);
                } else {
                    adapter.loadNews(newsList);
                    listView.setAdapter(adapter);
                }

                int listItemHeight = getResources().getDimensionPixelSize(R.dimen.notice_list_item_height);
                int visibleNum = newsList.size();

                if (newsList.size() > 5) {
                    visibleNum = 5;
                }

                // The list gets exactly the height of its visible rows: with 3 notices and a 60px
                // item height it is 180px, and with 12 notices it stops at 5 × 60 = 300px.
                int listViewHeight = listItemHeight * visibleNum;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listViewHeight);
                listView.setLayoutParams(lp);
                listView.setVisibility(View.VISIBLE);
            } else {
                // An empty NEWS_INFO table hides the list entirely.
                listView.setVisibility(View.GONE);
            }

            // バナー情報設定
            SliderLayout mDemoSlider = (SliderLayout)findViewById(R.id.banner_slider);
            // Slides are cleared before adding, so the slider shows only the rows just read.
            mDemoSlider.removeAllSliders();

            if (bannerList.size() > 0) {

                for (Map<String, Object> banner : bannerList) {
                    BaseSliderView textSliderView = new TextSliderView(this);
                    // イメージ指定
                    textSliderView.image((String) banner.get("BANNER_IMAGE_URL"));
                    textSliderView.setScaleType(BaseSliderView.ScaleType.CenterInside);
                    textSliderView.setOnSliderClickListener(this);

                    // The bundle is attached before getBundle is used; it carries the link URL
                    // that onSliderClick reads back.
                    textSliderView.bundle(new Bundle());
                    textSliderView.getBundle().putString("BANNER_LINK_URL", (String) banner.get("BANNER_LINK_URL"));

                    // スライダーへ追加します。
                    mDemoSlider.addSlider(textSliderView);
                }

                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                // Each slide stays 3000 ms before the slider moves on.
                mDemoSlider.setDuration(3000L);

                // ページ変更リスナを登録します。
                mDemoSlider.addOnPageChangeListener(this);

                mDemoSlider.setVisibility(View.VISIBLE);
            } else {
                // With no banner rows the slider is hidden.
                mDemoSlider.setVisibility(View.GONE);
            }
        }

        tracker = new LifecycleTracker();

    }

    @Override
    public void onScreenPause() {

        // The slider is stopped on every pause, even when loading failed and no slides were added.
        SliderLayout mDemoSlider = (SliderLayout)findViewById(R.id.banner_slider);

        mDemoSlider.stopAutoCycle();

        tracker.pauseLifecycle();
    }

    @Override
    public void onScreenResume() {

        // suspendBanner on the application object keeps the slides still on resume.
        if (!this.application.suspendBanner) {
            SliderLayout mDemoSlider = (SliderLayout)findViewById(R.id.banner_slider);
            mDemoSlider.startAutoCycle();
        }

        tracker.trackState(this, "InfoScreen");
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Opens the link URL stored in the clicked slide's bundle.
        CommonUtil.openUrl(this, (String) slider.getBundle().get("BANNER_LINK_URL"));
    }

    /**
     * The page-change callbacks are registered in setupScreen but do nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Finishes without setting a result and slides back to the previous screen.
     */
    @Override public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
