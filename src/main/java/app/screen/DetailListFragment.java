/*
 * Builds one month's page of account details from the local database. The account, year and month
 * come from the arguments, and the pager position is added as a month offset. Encrypted rows are
 * decrypted into list items, and the list is padded with blank rows to at least 15. Tapping a
 * filled row opens the memo screen with that row's record.
 */
package app.screen;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.common.CommonUtil;

import app.database.FluidDetailDao;
import app.net.task.DetailCondition;
import app.net.task.DetailRecord;
import app.passbook.adapter.TopDetailListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.MemoActivity;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;
import jp.co.talvozo.android.passbook.util.HashUtil;

public class DetailListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate( R.layout.fragment_detail_list, container, false );
		return layout;
	}

	public List<TopDetailListAdapter.DetailItem> items;
	public TopDetailListAdapter adapter;

	/**
	 * 引数のBundleを作成する.
	 * @param params
	 * @return
	 */
	public static Bundle newInstance( String[] params ) {
		Bundle bundle = new Bundle();
		bundle.putStringArray( "key_param", params );
		return bundle;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// ListViewのAdaperを作成
		adapter = new TopDetailListAdapter( getContext() );

		// ListViewを取得
		ListView listview = (ListView)view.findViewById( R.id.list );

		// パラメータを取得
		DetailCondition condition = new DetailCondition();
		int targetYear;
		int targetMonth;

		// 口座と年月
		String[] params = getArguments().getStringArray( "key_param" );
		String strAccount = params[0];
		condition.accountId = strAccount;

		// 年月を取得
		targetYear  = Integer.parseInt( params[1] );
		targetMonth = Integer.parseInt( params[2] );

		// ViewPagerのポジションを取得する
		Bundle bundle = getArguments();
		// A missing position key leaves the offset at 0, so the page shows the month given in the
		// arguments.
		boolean containsView = (bundle != null && bundle.containsKey( "FragmentPagerItem:Position" ));
		int position = 0;
		if(containsView) {
			position = bundle.getInt("FragmentPagerItem:Position");
		}

		// ポジションによる月のオフセット
		int offset = position;

		// 1日を"01"にしてカレンダーインスタンスを生成する
		Calendar  calendar = new GregorianCalendar();
		// Calendar months are zero-based, so 1 is subtracted. The day is set to 1 before adding
		// months, so the add cannot clamp from a late day such as the 31st. For example, month 11
		// with position 2 becomes month 1 of the next year.
		calendar .set (targetYear, (targetMonth - 1), 1);
		calendar .add (Calendar.MONTH, offset);

		// 時系列検索の開始と終了を日付文字列に設定する
		String strFromDate = new String();
		strFromDate  = String.format ( Locale.JAPAN, "%04d%02d01",
				calendar  .get (Calendar.YEAR), (calendar  .get (Calendar.MONTH) + 1) );
		String strToDate   = new String();
		// getActualMaximum gives the month's last day, including 29 for February in leap years.
		// For January the range is yyyy0101 to yyyy0131.
		strToDate    = String.format ( Locale.JAPAN, "%04d%02d%02d",
				calendar  .get (Calendar.YEAR), (calendar  .get (Calendar.MONTH) + 1),
				calendar  .getActualMaximum (Calendar.DATE) );
		condition.fromDate = strFromDate;
		condition.toDate = strToDate;

		// 対象年月の明細件数と明細を取得する
		List<Map<String, Object>> data = new ArrayList<>();
		// If counting or loading fails, iCount is 0 and only blank rows are shown. Otherwise data
		// must hold at least iCount rows.
		int iCount = 0;
		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = null;
		try {
			FluidDetailDao dao = new FluidDetailDao();
			dbHelper = new DatabaseHelper(getActivity());
			db = dbHelper.getReadableDatabase();
			// The count and the rows come from two separate queries. The loop below reads by the
			// count, not by data.size().
			iCount = dao.countDetails(db, condition);
			data = dao.loadDetailsWithMemo(db, condition);
		} catch (Exception e) {
			this.getClass().getSimpleName();
			iCount = 0;
			MessageDialog dialog = new MessageDialog(getActivity());
			dialog.showFormattedMessage(R.array.msg_903, true, getResources().getString(R.string.system_err));
		} finally {
			if (dbHelper != null) {
				// The database is closed whether or not the queries failed. dbHelper stays null
				// only if its constructor threw.
				dbHelper.closeDatabase(db);
			}
		}
		ExtendedApplication application = ExtendedApplication.instance;
		String encryptionKey = application.encryptionKey;
		String sessionKey = application.sessionKey;

		List<TopDetailListAdapter.DetailItem> oItemLst = new ArrayList<TopDetailListAdapter.DetailItem>();
		Bitmap mInIcon = BitmapFactory.decodeResource( getResources(), R.drawable.list_in );
		Bitmap mOutIcon = BitmapFactory.decodeResource( getResources(), R.drawable.list_out );

		for (int i=0; i<iCount; i++) {
			TopDetailListAdapter.DetailItem oItem = new TopDetailListAdapter.DetailItem();
			// badge holds the detail id, and link holds the date in the memo-edit format. Both are
			// later copied into the DetailRecord.
			oItem.badge = Integer.parseInt(data.get(i).get("DETAIL_ID").toString());
			oItem.date = CommonUtil.formatDate(data.get(i).get("TORIHIKI_DATE").toString(),"yyyyMMdd",getResources().getString(R.string.TOP_DETAIL_DATE_FORMAT));
			oItem.link = CommonUtil.formatDate(data.get(i).get("TORIHIKI_DATE").toString(),"yyyyMMdd",getResources().getString(R.string.MEMO_EDIT_DATE_FORMAT));
			// Text and amounts are stored encrypted and decrypted with the application's sessionKey
			// and encryptionKey, which must be set before this screen opens.
			oItem.comment = HashUtil.decryptAes(data.get(i).get("TORIHIKI_DETAIL").toString(), sessionKey, encryptionKey);
			String strMoney = HashUtil.decryptAes((String) data.get(i).get("PAYMENT_AMOUNT"), sessionKey, encryptionKey);
			String strZeni  = HashUtil.decryptAes((String) data.get(i).get("DEPOSIT_AMOUNT"), sessionKey, encryptionKey);
			oItem.title = CommonUtil.formatAmount( HashUtil.decryptAes((String) data.get(i).get("BALANCE"), sessionKey, encryptionKey));

			// Nullの場合は空文字に変換
			String strCategory = (String)data.get(i).get("CATEGORY");
			if (strCategory == null) {
				strCategory = "";
			}
			oItem.memo = strCategory;

			// Nullの場合は空文字に変換
			String strMemo = (String)data.get(i).get("MEMO");
			if (strMemo == null) {
				strMemo = "";
			}
			oItem.memo = strMemo;

			// An empty decrypted deposit marks the row as a payment. Otherwise it is a deposit,
			// and the deposit amount replaces the payment amount. For example, deposit "" and
			// payment "1200" give the out icon and a price formatted from "1200".
			if ( strZeni.equals("")) {
				oItem.selected = false;
				oItem.icon = mOutIcon;
			} else {
				oItem.selected = true;
				oItem.icon = mInIcon;
				strMoney	= strZeni;
			}
			oItem.price = CommonUtil.formatAmount( strMoney );
			oItemLst.add(oItem);
		}

		// 15行に満たない場合は空行を追加
		for (int i=iCount; i<15; i++) {
			TopDetailListAdapter.DetailItem oItem = new TopDetailListAdapter.DetailItem();
			oItem.yenHidden = true;
			oItemLst.add(oItem);
		}
		this.items = oItemLst;

		// Only the first 15 items reach the adapter, so when there are more than 15 details the
		// rest are not shown.
		for( int i = 0; i < 15; i++ ) {
			if (i == items.size()) { break; }
			adapter.add( items.get( i ));
		}
		listview.setAdapter( adapter );
		listview.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes items directly, because the adapter received items in the same
				// order.
				TopDetailListAdapter.DetailItem oItem = items.get( position );
				if (oItem.yenHidden == true) { return; }
				DetailRecord record = new DetailRecord();
				record.detailId = oItem.badge.intValue();
				record.accountId = strAccount;
				record.date = oItem.link;
				record.amount = oItem.price;
				record.outline = oItem.comment;
				record.balance = oItem.title;
				record.deposit = oItem.selected.booleanValue();

				// メモActivityを起動
				Intent mIntent = new Intent( getActivity(), MemoActivity.class );
				mIntent.putExtra("FLUID_MEMO", record );
				mIntent.putExtra("POSITION", position );
				// Request code 500 and the POSITION extra go with the record to the memo screen.
				getActivity().startActivityForResult( mIntent, 500 );
				getActivity().overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
			}
		});
	}
	
}
