/*
 * Shows a paged list of notices fetched from the server and opens a tapped notice in
 * NoticeDetailActivity. init builds the adapter over noticeListArray, which both share by
 * reference, and asks for page 1; the scroll listener asks for later pages. Answers arrive in
 * onTaskComplete, which parses the NOTI_0010 list, appends notices whose notiseq is not yet shown
 * and refreshes the adapter. A "444" result instead raises a dialog that closes this screen and
 * MainActivity. page_no and the shared list are kept across recreation through the saved instance
 * state.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cydetra.flus.R;
import com.cydetra.flus.data.DataNotice;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.CDialog;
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

public class NoticeActivity extends Activity implements DoneTaskListener {
	private Context mContext;
	private Button btnMenu;
	private ListView listNotice;
	private NoticeListAdapter nAdapter;
	private Activity mActivity;
	private DisplayImageOptions defaultOptions;
	/**
	 * The page last requested, starting at 1 and sent to the server as a decimal string.
	 */
	private int page_no = 1;
	/**
	 * The same list instance the adapter reads, so it must be changed in place, not replaced, or
	 * the adapter would keep showing the old list.
	 */
	private ArrayList<DataNotice> noticeListArray = null;
	/**
	 * The force-exit dialog last shown, kept so a repeated "444" can dismiss it before showing a
	 * new one.
	 */
	private AlertDialog mDialog = null;

	/**
	 * Set by onScroll when the last row is on screen, and read when scrolling settles.
	 */
	boolean lastitemVisibleFlag = false;
	// True while a page request is on its way, so no other page is asked for until it answers
	boolean isLoading = false;
	// Loads the next page once scrolling stops at the end of the list
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With 20 rows, a first visible row of 14 and 6 rows visible, 14 + 6 >= 20, so the
			// flag is true. An empty list never sets it, so no page beyond the first is requested
			// before rows exist.
			lastitemVisibleFlag = (totalItemCount > 0)
					&& (firstVisibleItem + visibleItemCount >= totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (lastitemVisibleFlag && !isLoading) {
					// page_no advances before the response arrives; an empty page steps it back,
					// so a stop at the bottom never asks past the last page.
					page_no++;
					reqNoticeData(Integer.toString(page_no));
				}
			}
		}
	};

	protected void onStart() {
		super.onStart();
		Analytics.sceneOnStart(mActivity);
	}

	protected void onStop() {
		super.onStop();
		Analytics.sceneOnStop(mActivity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		
		// mActivity must be set before the Analytics calls here and in onStart, and before any row
		// click handler uses it.
		mActivity = this;
		Analytics.initTracker(mActivity, "notice");
		imageOptionInit();
		init();
	}

	/**
	 * The list and adapter are created before the first request, so the answer has a list to
	 * append to.
	 */
	private void init() {
		mContext = this;

		btnMenu = (Button) findViewById(R.id.btn_notice_back);
		btnMenu.setOnClickListener(mOnClickListener);

		noticeListArray = new ArrayList<DataNotice>();

		nAdapter = new NoticeListAdapter(mContext,
				R.layout.item_notice_list, noticeListArray);
		listNotice = (ListView) findViewById(R.id.listview_notice);
		listNotice.setAdapter(nAdapter);
		listNotice.setOnScrollListener(mScrollListener);

		reqNoticeData(Integer.toString(page_no));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("page_no", page_no);
		if (noticeListArray != null) {
			// Saving the list as one Serializable requires every DataNotice in it to be
			// serializable.
			outState.putSerializable("noticeListArray", noticeListArray);
		}
	}

	@SuppressWarnings("unchecked")
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			page_no = savedInstanceState.getInt("page_no");
			// The restored rows go into the list the adapter holds from init; the first page that
			// init asks for again adds only the notices not among them.
			noticeListArray.addAll((ArrayList<DataNotice>) savedInstanceState
					.getSerializable("noticeListArray"));
			nAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The parameter shadows the field of the same name; callers pass the field's current value as
	 * a string.
	 */
	private void reqNoticeData(String page_no) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();

		// Set before sending and cleared by any NOTI_0010 answer, success or error, so the next
		// stop at the bottom can try again.
		isLoading = true;
		Protocol.getInstance()
				.reqNOTI_0010(mContext, userseq, auth_key, page_no);
	}

	private void imageOptionInit() {
		// Images are cached on disk only, subsampled on decode and held at 16 bits per pixel to
		// limit memory.
		defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * The value is read as milliseconds since the epoch and formatted in the device's default time
	 * zone; for example, "86400000" gives 1970-01-02 in UTC. A non-numeric value throws
	 * NumberFormatException.
	 */
	private String setUnixTimeStampDate(String time) {
		long unixDate = Long.parseLong(time);
		Date d = new Date(unixDate);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_notice_back:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Renders one row per DataNotice in items, which is the activity's own list rather than a
	 * copy.
	 */
	class NoticeListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater mInflater;
		ArrayList<DataNotice> items;
		int layout;

		public NoticeListAdapter(Context context, int layout,
				ArrayList<DataNotice> myDatas) {
			super();
			this.context = context;
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = myDatas;
			this.layout = layout;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row keeps the values of the row it last showed, so every field below is
			// set on each call.
			if (convertView == null) {
				convertView = mInflater.inflate(layout, parent, false);
			}

			RelativeLayout layNoitceItem = ViewHolderHelper.get(convertView,
					R.id.btn_notice_item);
			final Button btnArrow = ViewHolderHelper.get(convertView,
					R.id.btn_notice_arrow);
			final TextView txtTitle = ViewHolderHelper.get(convertView,
					R.id.txt_notice_title_context);
			final TextView txtDate = ViewHolderHelper.get(convertView,
					R.id.txt_notice_title_date);
			final ImageView imgNew = ViewHolderHelper.get(convertView,
					R.id.img_notice_title_new);

			txtTitle.setText(items.get(position).getNotititle() + "  "
					+ items.get(position).getStartdate());
			// The new badge is shown again on every bind because the arrow handler may have hidden
			// it on a recycled row.
			imgNew.setVisibility(View.VISIBLE);

			// Only "N" counts as unread and is drawn blue; any other value, including an empty
			// one, is drawn grey.
			if ("N".equals(items.get(position).getRead_yn())) {
				txtTitle.setTextColor(Color.parseColor("#00b9e4"));
			} else {
				txtTitle.setTextColor(Color.parseColor("#8e8e93"));
			}

			layNoitceItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.clickButton(mActivity, "notice", "Press Button",
							"notice_view_touch");

					// Marks the row read in the local list only and recolours the title directly,
					// without redrawing the list, then asks the slide menu to reload.
					if ("N".equals(items.get(position).getRead_yn())) {
						items.get(position).setRead_yn("Y");
						txtTitle.setTextColor(Color.parseColor("#8e8e93"));
						SlidingMenuBuilderBase.getInstance().reLoadMenu();
					}

					// The detail screen gets only notiseq and fetches the rest of the notice
					// itself.
					Intent intent = new Intent(context,
							NoticeDetailActivity.class);
					intent.putExtra("notiseq", items.get(position)
							.getNotiseq());
					startActivity(intent);
				}
			});

			btnArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Hides the new badge but leaves read_yn as "N", so the title keeps its unread
					// colour.
					if ("N".equals(items.get(position).getRead_yn())) {
						imgNew.setVisibility(View.GONE);
						SlidingMenuBuilderBase.getInstance().reLoadMenu();
					}

					Intent intent = new Intent(context,
							NoticeDetailActivity.class);
					intent.putExtra("notiseq", items.get(position)
							.getNotiseq());
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab;
		// Asks for the Holo light theme; where that two-argument constructor is missing, the
		// NoSuchMethodError falls back to the default theme.
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// OK finishes MainActivity and clears its static instance, then
								// finishes this screen.
								if (MainActivity.getInstance() != null) {
									MainActivity.getInstance().finish();
									MainActivity.getInstance()
											.setInstance(null);
								}

								finish();
							}
						});

		return ab.create();
	}

	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		// optString returns "" for a missing key, so a reply without result matches none of the
		// codes below.
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");

		// "444" is checked before the protocol type, so it applies to any request. An older dialog
		// is dismissed first, so dialogs never stack.
		if ("444".equals(strResult)) {
			if (mDialog == null) {
				mDialog = createForceExit();
				mDialog.show();
			} else {
				mDialog.dismiss();

				mDialog = createForceExit();
				mDialog.show();
			}
		} else if (protocolType.equals("NOTI_0010")) {
			isLoading = false;
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				JSONArray noti_list = data.optJSONArray("noti_list");

				for (int i = 0; i < noti_list.length(); i++) {
					JSONObject jobj = noti_list.optJSONObject(i);

					String notiseq = jobj.optString("notiseq");
					String notititle = jobj.optString("notititle");
					String startdate = jobj.optString("startdate");
					String notitype = jobj.optString("notitype");
					String captype = jobj.optString("captype");
					String read_yn = jobj.optString("read_yn");
					startdate = setUnixTimeStampDate(startdate);

					DataNotice dData = new DataNotice(notiseq, notititle,
							startdate, notitype, captype, read_yn);
					// Scans every existing row for each incoming notice and skips any whose
					// notiseq is already present. This keeps restored rows and a re-fetched page
					// from appearing twice.
					boolean shown = false;
					for (DataNotice n : noticeListArray) {
						shown = shown || notiseq.equals(n.getNotiseq());
					}
					if (!shown) {
						noticeListArray.add(dData);
					}
				}
				// Paired with the early increment in the scroll listener: if page 3 comes back
				// empty, page_no returns to 2, and the next stop at the bottom asks for page 3
				// again.
				if (noti_list.length() == 0 && page_no > 1) {
					page_no--;
				}

				nAdapter.notifyDataSetChanged();
			} else {
				// On any other result code, shows the server's message and hides the loading
				// indicator.
				Utils.showErrorMessage(mContext, strMessage);
				CDialog.hideLoading();
			}
		}
	}
}
