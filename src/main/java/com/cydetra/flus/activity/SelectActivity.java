/*
 * Shows the user's list of selected entries as a grid loaded from the server, and handles the
 * actions on each entry. reqSelectData sends ALT_0070, and onTaskComplete rebuilds selectListArray
 * in place and refreshes SelectListAdapter, which reads that same list. Edit mode lets the user
 * check entries and send their mat_seq values as ALT_0080, after which the list is reloaded. The
 * notice button stores the entry in mTgt_mat_seq and opens a tip or inform popup. Confirming the
 * inform popup sends ITM_0050, whose itemseq goes to MAT_0080, whose success reloads the list.
 * Every popup goes through the single mDialog field.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cydetra.flus.R;
import com.cydetra.flus.data.DataSelectList;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;
import com.cydetra.flus.util.ViewHolderHelper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every server reply through onTaskComplete and tells the requests apart by the reply's
 * protocolType field.
 */
public class SelectActivity extends Activity implements DoneTaskListener {
	private Context mContext;
	private Activity mActivity;
	/**
	 * Holds the one popup that may be open; each show path dismisses the previous popup before
	 * creating a new one.
	 */
	private AlertDialog mDialog = null;
	private Intent mIntent;
	/**
	 * Shared with sAdapter.items, so it must be changed in place (clear/add) rather than replaced,
	 * except in onRestoreInstanceState, which re-links both.
	 */
	private ArrayList<DataSelectList> selectListArray = null;
	private SelectListAdapter sAdapter;
	private GridView listSelect;
	private DisplayImageOptions defaultOptions;
	private Button btnBack, btnGoMatching, btnEdit;
	private LinearLayout layNoListBackground, layBackground;
	private TextView txtNoList;

	/**
	 * Set by a row's notice button and later read in the ITM_0050 reply to build the MAT_0080
	 * request.
	 */
	private String mTgt_mat_seq = null;
	/**
	 * Taken from the latest ALT_0070 reply and formatted into the inform popup's message.
	 */
	private String alert_itemcnt = null;
	private ImageView imgNoList;
	/**
	 * Read by getView to show or hide each row's check toggle, so every change is followed by
	 * notifyDataSetChanged.
	 */
	private boolean isEditMode = false;

	/**
	 * Running count of checked entries; the edit button is enabled exactly while it is non-zero
	 * after a toggle click.
	 */
	private int checkCnt = 0;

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
		setContentView(R.layout.activity_select);
		// mActivity must be set before initTracker and the onStart/onStop analytics calls that use
		// it.
		mActivity = this;
		Analytics.initTracker(mActivity, "select");
		// Builds defaultOptions before the adapter exists, so no row can be drawn without them.
		imageOptionInit();
		init();
	}

	private void init() {
		mContext = this;
		btnBack = (Button) findViewById(R.id.btn_select_back);
		btnBack.setOnClickListener(mOnClickListener);
		btnEdit = (Button) findViewById(R.id.tbtn_select_edit);
		btnEdit.setOnClickListener(mOnClickListener);
		layBackground = (LinearLayout) findViewById(R.id.lay_select_list_background);
		layNoListBackground = (LinearLayout) findViewById(R.id.lay_select_no_list_background);
		// Button shown on the empty list screen
		btnGoMatching = (Button) findViewById(R.id.btn_select_go_matching);
		btnGoMatching.setOnClickListener(mOnClickListener);
		imgNoList = (ImageView) findViewById(R.id.img_select_no_list);
		txtNoList = (TextView) findViewById(R.id.txt_select_no_list);

		selectListArray = new ArrayList<DataSelectList>();

		sAdapter = new SelectListAdapter(mContext,
				R.layout.item_select_list, selectListArray);

		listSelect = (GridView) findViewById(R.id.grid_select);
		listSelect.setAdapter(sAdapter);

		// Starts the first load; the ALT_0070 branch of onTaskComplete fills the grid.
		reqSelectData();
	}

	private void reqRefresh() {
		reqSelectData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list and target sequence are saved so they survive recreation. Restoring replaces
		// selectListArray and hands it to the adapter.
		if (selectListArray != null) {
			outState.putSerializable("selectListArray", selectListArray);
		}
		if (!TextUtils.isEmpty(mTgt_mat_seq)) {

			outState.putString("mTgt_mat_seq", mTgt_mat_seq);

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			selectListArray = (ArrayList<DataSelectList>) savedInstanceState
					.getSerializable("selectListArray");
			sAdapter.items = selectListArray;
			// Bundle.getString returns null when the key was not saved, so an empty target
			// sequence comes back as null.
			mTgt_mat_seq = savedInstanceState.getString("mTgt_mat_seq");

		}
	}

	private void reqSelectData() {
		// Credentials are read from preferences on every request rather than cached in fields.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqALT_0070(mContext, userseq, auth_key);
	}

	private void imageOptionInit() {
		// Images are cached on disk only, decoded with an integer subsampling factor, and stored
		// as RGB_565 at two bytes per pixel to keep memory low.
		defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Shows the loading dialog as a side effect; both outcomes of the ALT_0080 reply hide it.
	 * Returns one {"mat_seq": ...} object per checked entry, in list order, so with three entries
	 * and only the second checked the result holds a single object.
	 */
	private JSONArray setDeleteJsonArray() {

		CDialog.showLoading(mContext);
		JSONArray delJsonArray = new JSONArray();

		for (int i = 0; i < selectListArray.size(); i++) {
			if (selectListArray.get(i).isDelCheck() == true) {
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("mat_seq", selectListArray.get(i)
							.getMat_seq().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				delJsonArray.put(jobj);

			}
		}
		return delJsonArray;
	}

	/**
	 * Clears every delete flag and resets checkCnt; the caller must call notifyDataSetChanged so
	 * the visible toggles follow.
	 */
	private void setUnCheckList() {
		for (int i = 0; i < selectListArray.size(); i++) {

			DataSelectList item = selectListArray.get(i);

			if (item.isDelCheck() == true) {
				selectListArray.get(i).setDelCheck(false);

			}
		}
		checkCnt = 0;
	}

	private void reqDelSelectList(JSONArray delJsonArray) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		// The array is sent as its JSON text, and the reply comes back as ALT_0080.
		Protocol.getInstance().reqALT_0080(mContext, userseq, auth_key,
				delJsonArray.toString());

	}

	@Override
	public void onBackPressed() {

		// Reloads the sliding menu before the activity closes.
		SlidingMenuBuilderBase.getInstance().reLoadMenu();
		super.onBackPressed();
	}

	private void reqConsumeItem() {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		// The reply arrives as ITM_0050 and carries the itemseq used for the notice request.
		Protocol.getInstance().reqITM_0050(mContext, userseq, auth_key,
				"MA");
	}

	private void reqNoticeSelect(String tgt_mat_seq, String itemseq) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqMAT_0080(mContext, userseq, auth_key,
				tgt_mat_seq, itemseq);

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// In edit mode, back leaves edit mode and unchecks everything instead of closing the
			// screen. The edit button enters edit mode disabled; a second press can only happen
			// after a check enables it, and it then sends the deletion.
			switch (v.getId()) {

			case R.id.btn_select_back:
				if (isEditMode == true) {
					setUnCheckList();
					isEditMode = false;
					btnBack.setBackgroundResource(R.drawable.btn_menu);
					btnEdit.setBackgroundResource(R.drawable.chat_clear_bt);
					btnEdit.setAlpha(1.0f);
					btnEdit.setEnabled(true);
					sAdapter.notifyDataSetChanged();
				} else {
					onBackPressed();
				}
				break;

			case R.id.tbtn_select_edit:

				if (isEditMode == false) {
					isEditMode = true;
					btnBack.setBackgroundResource(R.drawable.btn_back);
					btnEdit.setBackgroundResource(R.drawable.chat_clear_non_ok_bt);
					btnEdit.setAlpha(1.0f);
					btnEdit.setEnabled(false);
					sAdapter.notifyDataSetChanged();
				} else {
					JSONArray jsonArray = setDeleteJsonArray();
					reqDelSelectList(jsonArray);
				}
				break;

			case R.id.btn_select_go_matching:
				// Closes this screen and then closes the sliding menu.
				finish();
				SlidingMenuBuilderBase.getInstance().setCloseSlide();
				break;

			}
		}
	};

	@SuppressLint("NewApi")
	private AlertDialog createTipPopup() {

		AlertDialog.Builder ab;
		// The themed two-argument constructor is tried first; NoSuchMethodError falls back to the
		// plain builder on platforms that lack it.
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.select_tip_title))
				.setMessage(mContext.getString(R.string.select_tip_context))
				.setCancelable(true)
				.setPositiveButton(
						mContext.getString(R.string.select_tip_okay),
						new DialogInterface.OnClickListener() {
							// Empty handler; pressing the button just dismisses the dialog.
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		return ab.create();
	}

	@SuppressLint("NewApi")
	private AlertDialog createInformPopup() {

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.select_inform_title))
				.setMessage(
						mContext.getString(R.string.select_inform_context,
								alert_itemcnt))
				.setCancelable(true)
				.setPositiveButton(
						mContext.getString(R.string.select_inform_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// With itemNum 1 the recharge notice opens; with 2 or more an item
								// is consumed through ITM_0050, which leads on to MAT_0080.
								if (PreferenceUtil.instance(mContext)
										.itemNum() < 2) {
									if (mDialog == null) {
										mDialog = createInAppNotice();
										mDialog.show();
									} else {
										mDialog.dismiss();
										mDialog = createInAppNotice();
										mDialog.show();
									}
								} else {
									reqConsumeItem();
								}

							}
						})
				.setNegativeButton(
						mContext.getString(R.string.select_inform_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		return ab.create();
	}

	@SuppressLint("NewApi")
	private AlertDialog createInAppNotice() {
		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.recharge_item_title))
				.setMessage(mContext.getString(R.string.recharge_item_context))
				.setCancelable(true)
				.setPositiveButton(mContext.getString(R.string.recharge_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Opens ItemActivity so the user can get more items.
								mIntent = new Intent(mContext,
										ItemActivity.class);
								mContext.startActivity(mIntent);
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.recharge_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		return ab.create();
	}

	/**
	 * Returns true only when more than one whole day has passed since startTime, read as epoch
	 * milliseconds. A non-numeric string makes Long.parseLong throw NumberFormatException, which
	 * is not caught here.
	 */
	private boolean getTimeDiffer(String startTime) {

		boolean isSelectClick = false;

		long unixDate = Long.parseLong(startTime);
		long now = System.currentTimeMillis();

		Date nowTime = new Date(now);
		Date pastTime = new Date(unixDate);

		long timeDiff = nowTime.getTime() - pastTime.getTime();

		// Elapsed whole days
		long compareTime = timeDiff / 1000 / (24 * 60 * 60);

		if (compareTime > 1) {

			isSelectClick = true;

		}
		return isSelectClick;
	}

	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name))
				.setMessage(
						mContext.getString(R.string.force_exit_popup_context))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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
	 * Plays the placeholder image's fade-out (1000 ms) and its grow from 0 to 2x about its centre
	 * (800 ms) together, since both sit in one set sharing an interpolator. The listener restarts
	 * the set when it ends, so it loops.
	 */
	private void setAnimation() {

		final AnimationSet animSet = new AnimationSet(true);

		// 1.Fading out
		Animation aAlpha = new AlphaAnimation(1, 0);
		aAlpha.setFillEnabled(true);
		aAlpha.setDuration(1000);
		animSet.addAnimation(aAlpha);

		// 2.Scaling big
		Animation aScale = new ScaleAnimation(0, 2, 0, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		aScale.setFillEnabled(true);
		aScale.setDuration(800);
		animSet.addAnimation(aScale);
		
		// start
		imgNoList.startAnimation(animSet);

		// The listener is attached right after start, and it still catches the end event because
		// the set only ends later.
		animSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// restart
				imgNoList.startAnimation(animSet);
			}
		});
	}

	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {

		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");

		// Checked before the protocol type, so result "444" on any request opens the forced-exit
		// popup.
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

			if (protocolType.equals("ALT_0070")) {
				if ("200".equals(strResult)) {
					JSONObject data = result.optJSONObject("data");
					alert_itemcnt = data.optString("alert_itemcnt");
					String mat_seq, imgurl, imgwidth, imgheight, timgurl, timgwidth, timgheight, nick_nm, selalertyn, selalerttime;
					JSONArray selectlist = data.optJSONArray("selectlist");

					// The list is cleared before rebuilding because the adapter holds this same
					// ArrayList instance. Filling a new list would leave the grid showing stale
					// data. No entry of the new list is checked.
					selectListArray.clear();
					checkCnt = 0;

					// Check whether the list has any entries
					if (selectlist.length() != 0) {
						// A non-empty list shows the grid and re-enables the edit button, while an
						// empty list shows the animated placeholder with the edit button disabled
						// and dimmed to 0.3 alpha. Both leave edit mode.
						layBackground.setVisibility(View.VISIBLE);
						layNoListBackground.setVisibility(View.GONE);

						isEditMode = false;
						btnBack.setBackgroundResource(R.drawable.btn_menu);
						btnEdit.setBackgroundResource(R.drawable.chat_clear_bt);
						btnEdit.setAlpha(1.0f);
						btnEdit.setEnabled(true);

					} else {
						layBackground.setVisibility(View.GONE);
						layNoListBackground.setVisibility(View.VISIBLE);
						setAnimation();
						
						isEditMode = false;
						btnBack.setBackgroundResource(R.drawable.btn_menu);
						btnEdit.setBackgroundResource(R.drawable.chat_clear_bt);
						btnEdit.setEnabled(false);
						btnEdit.setAlpha(0.3f);
					}

					for (int i = 0; i < selectlist.length(); i++) {
						JSONObject jobj = selectlist.optJSONObject(i);
						mat_seq = jobj.optString("mat_seq");
						imgurl = jobj.optString("imgurl");
						imgwidth = jobj.optString("imgwidth");
						imgheight = jobj.optString("imgheight");
						timgurl = jobj.optString("timgurl");
						timgwidth = jobj.optString("timgwidth");
						timgheight = jobj.optString("timgheight");
						nick_nm = jobj.optString("nick_nm");
						selalertyn = jobj.optString("selalertyn");
						selalerttime = jobj.optString("selalerttime");
						// Each entry starts unchecked, matching checkCnt reset above.
						DataSelectList sData = new DataSelectList(mat_seq,
								imgurl, imgwidth, imgheight, timgurl,
								timgwidth, timgheight, nick_nm, selalertyn,
								selalerttime, false);
						selectListArray.add(sData);
					}
					sAdapter.notifyDataSetChanged();

				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}
			}

			if (protocolType.equals("ITM_0050")) {

				if ("200".equals(strResult)) {
					JSONObject data = result.optJSONObject("data");
					String itemseq = data.optString("itemseq");

					// Relies on mTgt_mat_seq having been set by the notice click that opened the
					// inform popup.
					reqNoticeSelect(mTgt_mat_seq, itemseq);
				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}
			}

			else if (protocolType.equals("MAT_0080")) {

				if ("200".equals(strResult)) {

					// Reloads the list so the entry's new alert state is shown.
					reqSelectData();

				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}
			}

			else if (protocolType.equals("ALT_0080")) {

				if ("200".equals(strResult)) {
					// Leaves edit mode and reloads; the list is emptied first, so the grid is
					// empty until the ALT_0070 reply arrives.
					CDialog.hideLoading();
					isEditMode = false;
					checkCnt = 0;
					btnBack.setBackgroundResource(R.drawable.btn_menu);
					btnEdit.setBackgroundResource(R.drawable.chat_clear_bt);
					btnEdit.setAlpha(1.0f);
					selectListArray.clear();
					reqSelectData();
					
				} else {
					CDialog.hideLoading();
					Utils.showErrorMessage(mContext, strMessage);
				}
			}

		}

	}

	/**
	 * Draws rows straight from the activity's list through items, so getCount always reflects its
	 * current size; the row listeners read and change activity fields.
	 */
	class SelectListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater mInflater;
		ArrayList<DataSelectList> items;
		int layout;

		public SelectListAdapter(Context context, int layout,
				ArrayList<DataSelectList> items) {
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row views are recycled, so every listener and the toggle state are re-bound on each
			// call rather than only when the view is first inflated.
			if (convertView == null)
				convertView = mInflater.inflate(layout, parent, false);

			ImageView imgUser = ViewHolderHelper.get(convertView,
					R.id.img_select_user);
			TextView txtUserName = ViewHolderHelper.get(convertView,
					R.id.txt_select_name);

			Button btnSelect = ViewHolderHelper.get(convertView,
					R.id.btn_select_notice);
			Button btnCamera = ViewHolderHelper.get(convertView,
					R.id.btn_select_camera);

			final ToggleButton btnCheck = ViewHolderHelper.get(
					convertView, R.id.tbtn_select_edit_check);
			if (isEditMode) {
				btnCheck.setVisibility(View.VISIBLE);
			} else {
				btnCheck.setVisibility(View.GONE);
			}

			ImageLoader.getInstance().displayImage(
					items.get(position).getTimgurl(), imgUser, defaultOptions);
			txtUserName.setText(items.get(position).getNick_nm());
			final String friend_mat_seq = items.get(position).getMat_seq();

			// Sets the toggle both ways so a recycled row never keeps the previous entry's check.
			if (items.get(position).isDelCheck()) {
				btnCheck.setChecked(true);
			} else {
				btnCheck.setChecked(false);
			}
			imgUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Opens the profile only when no WhoAreYouActivity instance exists; the flags
					// reuse an existing one at the top of the stack.
					if (WhoAreYouActivity.getInstance() == null) {
						mIntent = new Intent(mContext, WhoAreYouActivity.class);
						mIntent.putExtra("isWhoAreYou", false);
						mIntent.putExtra("tgt_mat_seq", friend_mat_seq);
						mIntent.putExtra("reg_gubun", "");
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mContext.startActivity(mIntent);
					}
				}
			});

			// Notice button
			btnSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.clickButton(mActivity, "select", "Press Button",
							"select_info_touch");
					// Remember the mat_seq of the friend whose notice button was clicked
					mTgt_mat_seq = items.get(position).getMat_seq();

					// "Y" with more than one whole day since selalerttime opens the inform popup,
					// "Y" within that time opens the tip popup, and any other value opens the
					// inform popup.
					if ("Y".equals(items.get(position).getSelalertyn())) {

						boolean isSelectClick = getTimeDiffer(items
								.get(position).getSelalerttime());

						if (isSelectClick) {
							if (mDialog == null) {
								mDialog = createInformPopup();
								mDialog.show();
							} else {
								mDialog.dismiss();
								mDialog = createInformPopup();
								mDialog.show();
							}
						} else {
							if (mDialog == null) {
								mDialog = createTipPopup();
								mDialog.show();
							} else {
								mDialog.dismiss();
								mDialog = createTipPopup();
								mDialog.show();
							}

						}

					} else {
						if (mDialog == null) {
							mDialog = createInformPopup();
							mDialog.show();
						} else {
							mDialog.dismiss();
							mDialog = createInformPopup();
							mDialog.show();
						}
					}
				}
			});

			btnCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Camera icon click
					mIntent = new Intent(mContext, PhotoListActivity.class);
					// Passes this row's mat_seq so the photo list opens for that entry.
					mIntent.putExtra("tgt_mat_seq",
							items.get(position).getMat_seq());
					startActivity(mIntent);
				}
			});

			btnCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The toggle has already flipped when onClick runs, so isChecked is the new
					// state. For example, checking two rows then unchecking one leaves checkCnt at
					// 1 and the edit button enabled.
					if (btnCheck.isChecked()) {
						items.get(position).setDelCheck(true);
						checkCnt++;
					} else {
						items.get(position).setDelCheck(false);
						checkCnt--;
					}

					if (checkCnt == 0) {
						btnEdit.setBackgroundResource(R.drawable.chat_clear_non_ok_bt);
						btnEdit.setAlpha(1.0f);
						btnEdit.setEnabled(false);
					} else {
						btnBack.setBackgroundResource(R.drawable.btn_back);
						btnEdit.setBackgroundResource(R.drawable.chat_clear_on_ok_bt);
						btnEdit.setAlpha(1.0f);
						btnEdit.setEnabled(true);
					}

				}
			});

			return convertView;
		}
	}

}
