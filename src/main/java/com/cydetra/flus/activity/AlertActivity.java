/*
 * Shows the user's alert list, backed by the server. init builds the adapter around alertListArray
 * and requests the list as ALT_0040 through Protocol. The reply arrives in onTaskComplete, which
 * refills that same list and refreshes the adapter. Tapping a row or its arrow marks an unread
 * alert read, both locally and with ALT_0045, then opens a screen or the matchmaking dialog chosen
 * by alert type. A "444" result from either request shows a non-cancellable dialog that closes
 * MainActivity and this screen.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetra.flus.R;
import com.cydetra.flus.data.DataAlertList;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;
import com.cydetra.flus.util.ViewHolderHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Look up the list of notice
 * 
 */
public class AlertActivity extends Activity implements DoneTaskListener {

	private Context mContext;
	/**
	 * Set in onCreate before the lifecycle reaches onStart, which passes it to Analytics.
	 */
	private Activity mActivity;

	private Button btnMenu;
	private ListView listAlert;
	private AlertListAdapter aAdapter;

	/**
	 * The same list object the adapter holds, so it is changed in place with clear/add/addAll;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<DataAlertList> alertListArray = null;

	private Intent mIntent;
	/**
	 * One slot shared by the matchmaking and force-exit dialogs; before a new one is built, any
	 * previous one is dismissed, so only one shows at a time.
	 */
	private AlertDialog mDialog = null;

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.sceneOnStart(mActivity);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.sceneOnStop(mActivity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		// The tracker is set up under the scene name "alert" before the layout loads.
		Analytics.initTracker(mActivity, "alert");

		setContentView(R.layout.activity_alert);

		init();
	}

	/**
	 * Initialize
	 */
	private void init() {

		// mContext must be set before the adapter is built and before reqAlertData runs, because
		// both use it.
		mContext = this;

		btnMenu = (Button) findViewById(R.id.btn_alert_back);
		btnMenu.setOnClickListener(mOnClickListener);

		alertListArray = new ArrayList<DataAlertList>();

		aAdapter = new AlertListAdapter(mContext, R.layout.item_notice_list, alertListArray);

		listAlert = (ListView) findViewById(R.id.listview_alert);
		listAlert.setAdapter(aAdapter);

		// Requested last, so the adapter and list exist before any reply can reach onTaskComplete.
		reqAlertData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (alertListArray != null) {
			// Saves the rows currently shown so a recreated activity can display them before its
			// fresh request returns.
			outState.putSerializable("alertListArray", alertListArray);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// Restored into the list the adapter holds from init, so the saved rows show until the
			// list requested again in init arrives and replaces them.
			alertListArray.addAll((ArrayList<DataAlertList>) savedInstanceState
					.getSerializable("alertListArray"));
			aAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Click event
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_alert_back:
				onBackPressed();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Request alert list
	 */
	private void reqAlertData() {

		// The stored user sequence and auth key identify the caller; reqReadAlert sends the same
		// pair.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();

		// The reply comes back through onTaskComplete with protocolType "ALT_0040".
		Protocol.getInstance().reqALT_0040(mContext, userseq, auth_key);

	}

	/*
	 * Matchmaking Alert View
	 */
	@SuppressLint("NewApi")
	private AlertDialog createMatchmakingPopup() {

		AlertDialog.Builder ab;
		try {
			// This two-argument Builder constructor exists only on newer platform versions. On
			// older ones the NoSuchMethodError falls back to the default-themed builder, and
			// createForceExit does the same.
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (java.lang.NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);

		ab.setTitle(mContext.getString(R.string.alert_matchmaking_title));
		ab.setMessage(mContext.getString(R.string.alert_matchmaking_context)).setCancelable(true)
				.setPositiveButton(mContext.getString(R.string.alert_matchmaking_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Shares a fixed plain-text line through whichever app handles
								// ACTION_SEND.
								Intent sendIntent = new Intent();
								sendIntent.setAction(Intent.ACTION_SEND);
								sendIntent.putExtra(Intent.EXTRA_TEXT, "F+lus Goooood!");
								sendIntent.setType("text/plain");
								startActivity(sendIntent);
							}
						})
				.setNegativeButton(mContext.getString(R.string.alert_matchmaking_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
		// The negative button's empty listener leaves only the dialog's default dismiss.
		return ab.create();
	}

	/**
	 * Rows are read from items by position; getItem and getItemId return fixed values and are not
	 * relied on here.
	 */
	class AlertListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater mInflater;
		ArrayList<DataAlertList> items;
		int layout;

		public AlertListAdapter(Context context, int layout, ArrayList<DataAlertList> items) {
			this.context = context;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Custom View
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// A recycled row is reused as it is, so every field below must be set on each bind
				// or it would keep the old row's state.
				convertView = mInflater.inflate(layout, parent, false);
			}

			final RelativeLayout layNoitceItem = ViewHolderHelper.get(convertView,
					R.id.btn_notice_item);
			final TextView txtTitle = ViewHolderHelper.get(convertView,
					R.id.txt_notice_title_context);
			TextView txtDate = ViewHolderHelper.get(convertView, R.id.txt_notice_title_date);
			final Button btnArrow = ViewHolderHelper.get(convertView, R.id.btn_notice_arrow);
			final ImageView imgNew = ViewHolderHelper.get(convertView, R.id.img_notice_title_new);

			// Title and date share one text view, separated by two spaces; the date is already
			// formatted by setUnixTimeStampDate.
			txtTitle.setText(items.get(position).getAlerttitle() + "  "
					+ items.get(position).getAlertdate());

			/**
			 * 해당 공지를 읽지 않았을 경우 #00b9e4 색으로 표시
			 */
			if ("N".equals(items.get(position).getRead_yn())) {
				txtTitle.setTextColor(Color.parseColor("#00b9e4"));
			} else {
				// The read color is set explicitly so a recycled row from an unread alert does not
				// keep the unread color.
				txtTitle.setTextColor(Color.parseColor("#8e8e93"));
			}

			// Listeners are set again on each bind so they capture this position rather than the
			// position the recycled view had before.
			layNoitceItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.clickButton(mActivity, "alert", "Press Button", "alert_view_touch");
					// The row is greyed, the server is told the alert was read, and the item is
					// marked read, so a rebind or another tap shows it read and asks no more.
					if ("N".equals(items.get(position).getRead_yn())) {
						reqReadAlert(items.get(position).getAlertseq());
						items.get(position).setRead_yn("Y");
						txtTitle.setTextColor(Color.parseColor("#8e8e93"));
					}
					// Alert types other than S, M, H, I, C and X only mark the alert read and open
					// nothing.
					if ("S".equals(items.get(position).getAlerttype())) { // 내 프로필에 좋아요/코멘트 발생한 유저를 선정한 공지
						mIntent = new Intent(mContext, SelectedActivity.class);
						mContext.startActivity(mIntent);
					} else if ("M".equals(items.get(position).getAlerttype())) { // 친구가 새로 생김
						mIntent = new Intent(mContext, FriendsActivity.class);
						mContext.startActivity(mIntent);
					} else if ("H".equals(items.get(position).getAlerttype())) { // 인기유저 선정 공지 발생시
						mIntent = new Intent(mContext, WhosHotActivity.class);
						mContext.startActivity(mIntent);
					} else if ("I".equals(items.get(position).getAlerttype())) { // 아이템을 소유한 유저가 다른 유저가 포즈를 보거나 좋아요, 코멘트 발생시.
						mIntent = new Intent(mContext, ItemActivity.class);
						mContext.startActivity(mIntent);
					} else if ("C".equals(items.get(position).getAlerttype())) { // 어제의 FLEUR 이 선택 되었을 경우
						mIntent = new Intent(mContext, SelectActivity.class);
						mContext.startActivity(mIntent);
					} else if ("X".equals(items.get(position).getAlerttype())) { // 매칭메이킹 popup
						// Any earlier dialog is dismissed before a new one is built, so repeated
						// taps leave a single popup.
						if (mDialog == null) {
							mDialog = createMatchmakingPopup();
							mDialog.show();
						} else {
							mDialog.dismiss();
							mDialog = createMatchmakingPopup();
							mDialog.show();
						}
					}
				}
			});

			// The arrow repeats the row's tap behavior exactly, so a change to one listener must
			// be made in the other too.
			btnArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Analytics.clickButton(mActivity, "alert", "Press Button", "alert_view_touch");

					if ("N".equals(items.get(position).getRead_yn())) {
						reqReadAlert(items.get(position).getAlertseq());
						items.get(position).setRead_yn("Y");
						txtTitle.setTextColor(Color.parseColor("#8e8e93"));
					}
					if ("S".equals(items.get(position).getAlerttype())) { // 내 프로필에 좋아요/코멘트 발생한 유저를 선정한 공지
						mIntent = new Intent(mContext, SelectedActivity.class);
						mContext.startActivity(mIntent);
					} else if ("M".equals(items.get(position).getAlerttype())) { // 친구가 새로 생김
						mIntent = new Intent(mContext, FriendsActivity.class);
						mContext.startActivity(mIntent);
					} else if ("H".equals(items.get(position).getAlerttype())) { // 인기유저 선정 공지 발생시
						mIntent = new Intent(mContext, WhosHotActivity.class);
						mContext.startActivity(mIntent);
					} else if ("I".equals(items.get(position).getAlerttype())) { // 아이템을 소유한 유저가 다른 유저가 포즈를 보거나 좋아요, 코멘트 발생시.
						mIntent = new Intent(mContext, ItemActivity.class);
						mContext.startActivity(mIntent);
					} else if ("C".equals(items.get(position).getAlerttype())) { // 어제의 FLEUR 이 선택 되었을 경우
						mIntent = new Intent(mContext, SelectActivity.class);
						mContext.startActivity(mIntent);
					} else if ("X".equals(items.get(position).getAlerttype())) { // 매칭메이킹 popup
						if (mDialog == null) {
							mDialog = createMatchmakingPopup();
							mDialog.show();
						} else {
							mDialog.dismiss();
							mDialog = createMatchmakingPopup();
							mDialog.show();
						}
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Tells the server that one alert, identified by alertseq, was read; on success onTaskComplete
	 * reloads the sliding menu.
	 */
	private void reqReadAlert(String alertseq) {

		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();

		Protocol.getInstance().reqALT_0045(mContext, userseq, auth_key, alertseq);
	}

	private String setUnixTimeStampDate(String alertdate) {

		// The value is taken as milliseconds since the epoch and formatted in the device time
		// zone. For example, 1000000000000 gives 2001-09-09 in UTC. An empty or non-numeric value
		// makes parseLong throw NumberFormatException.
		long unixDate = Long.parseLong(alertdate);

		Date d = new Date(unixDate);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}

	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (java.lang.NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);

		ab.setTitle(mContext.getString(R.string.app_name));
		// Cannot be cancelled, so OK is the only way out, and it closes both the main screen and
		// this one.
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().finish();
							MainActivity.getInstance().setInstance(null);
						}

						finish();
					}
				});
		return ab.create();

	}

	/**
	 * JSON parser and Result...
	 * 
	 * @param result result
	 */
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {

		// optString returns "" for a missing key, so a reply without protocolType falls through
		// every branch below.
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");

		// Checked before the protocol type, so a "444" result from either request shows the exit
		// dialog.
		if ("444".equals(strResult)) {

			if (mDialog == null) {
				mDialog = createForceExit();
				mDialog.show();
			} else {
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}

		} else {

			if (protocolType.equals("ALT_0040")) {

				if ("200".equals(strResult)) {

					JSONArray alertlist = result.optJSONObject("data").optJSONArray(
							"alertlist");

					// The reply is the whole list, so it replaces the rows shown.
					alertListArray.clear();
					// Each alert's date string is converted to yyyy-MM-dd before it is stored, so
					// the adapter shows it as it is.
					for (int i = 0; i < alertlist.length(); i++) {

						JSONObject jobj = alertlist.optJSONObject(i);
						String alertseq = jobj.optString("alertseq");
						String alerttype = jobj.optString("alerttype");
						String alerttitle = jobj.optString("alerttitle");
						String alertdate = setUnixTimeStampDate(jobj.optString("alertdate"));
						String read_yn = jobj.optString("read_yn");

						DataAlertList aData = new DataAlertList(alertseq, alerttype, alerttitle,
								alertdate, read_yn);
						alertListArray.add(aData);
					}

					aAdapter.notifyDataSetChanged();

				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}

			} else if (protocolType.equals("ALT_0045")) {

				if ("200".equals(strResult)) {

					// Runs after the server confirms a read, so the side menu is rebuilt from the
					// updated state.
					SlidingMenuBuilderBase.getInstance().reLoadMenu();

				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}

			}
		}
	}

}
