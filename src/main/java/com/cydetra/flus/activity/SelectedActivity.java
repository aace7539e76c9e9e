/*
 * Shows a grid of photos fetched with the ALT_0050 request and lets the user open one in
 * SelectedDetailActivity, either directly or after spending an item through ITM_0050. onCreate
 * builds the image options, then init wires the views and sends the list request. Replies are
 * handled in onTaskComplete, which branches on protocolType and refills picArrayList in place; the
 * GridAdapter shares that list. Tapping a photo records tgt_mat_seq, which the later ITM_0050
 * reply uses to open the right detail screen. A detail screen that returns OK for request code 0
 * triggers a fresh fetch, and a "444" result to either request brings up a dialog that closes this
 * screen and MainActivity.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cydetra.flus.R;
import com.cydetra.flus.data.DataSelectedList;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;
import com.cydetra.flus.util.ViewHolderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DoneTaskListener so that replies to both requests reach onTaskComplete as JSON
 * objects.
 */
public class SelectedActivity extends Activity implements DoneTaskListener {

	private Context mContext;
	private Activity mActivity;

	private Intent mIntent;
	/**
	 * One slot is shared by the select, recharge and force-exit dialogs; every opener dismisses
	 * any dialog still held here before it stores and shows a new one.
	 */
	private AlertDialog mDialog = null;

	/**
	 * Built in imageOptionInit. Images are cached on disk only, and RGB_565 uses 2 bytes per pixel
	 * instead of 4 for ARGB_8888.
	 */
	private DisplayImageOptions defaultOptions;

	/**
	 * A single listener instance serves every grid cell.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private Button btnBack;

	private GridView gridGallery;
	private GridAdapter mGridAdapter;
	/**
	 * The adapter receives this same list object, and onTaskComplete clears and refills it in
	 * place. If the field is ever reassigned, mGridAdapter.items must be reassigned too, as
	 * onRestoreInstanceState does.
	 */
	private ArrayList<DataSelectedList> picArrayList = null;

	private LinearLayout layBackground, layNoListBackground;
	private Button btnGoProfile;
	private ImageView imgNoList;
	private TextView txtNoList;

	/**
	 * Holds the mat_seq of the last tapped photo. The asynchronous ITM_0050 reply reads it to
	 * decide which detail screen to open, which is why it is saved in the instance state.
	 */
	private String tgt_mat_seq = null;
	/**
	 * Taken from the ALT_0050 reply and inserted into the select dialog's message; it stays null
	 * until the first successful reply.
	 */
	private String view_itemcnt = null;

	@Override
	protected void onStart() {
		super.onStart();
		// mActivity is set in onCreate, and onCreate always runs before onStart.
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
		setContentView(R.layout.activity_selected);

		// Must be assigned before initTracker and before the onStart and onStop analytics calls
		// use it.
		mActivity = this;
		Analytics.initTracker(mActivity, "selected");

		// Runs before init, so the options exist before any grid cell is bound.
		imageOptionInit();

		init();
	}

	private void init() {
		// mContext is used afterwards by the adapter, the requests and every dialog builder.
		mContext = this;

		btnBack = (Button) findViewById(R.id.btn_selected_back);
		btnBack.setOnClickListener(mOnClickListener);

		// The list has to exist before the adapter that wraps it is created.
		picArrayList = new ArrayList<DataSelectedList>();

		gridGallery = (GridView) findViewById(R.id.grid_selected_photo_list);
		mGridAdapter = new GridAdapter(mContext, R.layout.item_selected_list, picArrayList);
		gridGallery.setAdapter(mGridAdapter);

		layBackground = (LinearLayout) findViewById(R.id.lay_selected_list_background);
		layNoListBackground = (LinearLayout) findViewById(R.id.lay_selected_no_list_background);

		btnGoProfile = (Button) findViewById(R.id.btn_selected_go_profile);
		btnGoProfile.setOnClickListener(mOnClickListener);

		imgNoList = (ImageView) findViewById(R.id.img_selected_no_list_icon);
		txtNoList = (TextView) findViewById(R.id.txt_selected_no_list);

		// The request goes out last, after every view lookup, because the reply toggles the two
		// background layouts and animates imgNoList.
		reqSelectedData();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (picArrayList != null) {
			outState.putSerializable("picArrayList", picArrayList);
		}

		if (!TextUtils.isEmpty(tgt_mat_seq)) {
			outState.putString("tgt_mat_seq", tgt_mat_seq);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Replaces the field and hands the restored list to the adapter, so the grid shows it
			// and the list reply refills it.
			picArrayList = (ArrayList<DataSelectedList>) savedInstanceState.getSerializable("picArrayList");
			mGridAdapter.items = picArrayList;
			tgt_mat_seq = savedInstanceState.getString("tgt_mat_seq");
		}
	}

	@Override
	public void onBackPressed() {
		SlidingMenuBuilderBase.getInstance().reLoadMenu();
		super.onBackPressed();
	}

	/**
	 * Sends ALT_0050 with the stored user seq and auth key. It is called from init and again when
	 * a detail screen returns OK.
	 */
	private void reqSelectedData() {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqALT_0050(mContext, userseq, auth_key);
	}

	/**
	 * Sends ITM_0050 with the code "MS". Its reply goes through the ITM_0050 branch of
	 * onTaskComplete, which opens the detail screen for tgt_mat_seq.
	 */
	private void reqConsumeItem() {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqITM_0050(mContext, userseq, auth_key, "MS");
	}

	/**
	 * Builds the confirmation dialog for a locked photo. The message is formatted with
	 * view_itemcnt, so it shows whatever the last list reply supplied.
	 */
	private android.app.AlertDialog createSelectedPopup() {
		AlertDialog.Builder ab;
		try {
			// On platforms without the two-argument constructor the call fails at run time and
			// falls back to the default theme.
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.select_popup_title));
		ab.setMessage(mContext.getString(R.string.select_popup_context, view_itemcnt)).setCancelable(true)
				.setPositiveButton(mContext.getString(R.string.select_popup_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Too few items left: offer the recharge screen instead of consuming one
						if (PreferenceUtil.instance(mContext).itemNum() < 2) {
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
				.setNegativeButton(mContext.getString(R.string.select_popup_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
		return ab.create();
	}

	/**
	 * Builds the recharge prompt. Its OK button starts ItemActivity without finishing this screen,
	 * so backing out of ItemActivity returns here.
	 */
	private android.app.AlertDialog createInAppNotice() {
		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.recharge_item_title));
		ab.setMessage(mContext.getString(R.string.recharge_item_context)).setCancelable(true)
				.setPositiveButton(mContext.getString(R.string.recharge_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						mIntent = new Intent(mContext, ItemActivity.class);
						mContext.startActivity(mIntent);

					}
				})
				.setNegativeButton(mContext.getString(R.string.recharge_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
		return ab.create();
	}

	private void imageOptionInit() {
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result causes a refetch. Request code 0 is the code used by both paths that
		// open SelectedDetailActivity.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				reqSelectedData();
				break;

			default:
				break;
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_selected_back:

				// The header back button goes through onBackPressed so that the side menu is also
				// reloaded on this route.
				SelectedActivity.this.onBackPressed();
				break;

			case R.id.btn_selected_go_profile:
				// Finishing before the start removes this screen from the back stack, so back from
				// the profile settings skips it.
				finish();

				mIntent = new Intent(mContext, ProfileSettingActivity.class);
				startActivity(mIntent);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds a dialog that cannot be cancelled and has only an OK button. OK finishes MainActivity
	 * when an instance exists, clears its stored instance, and then finishes this activity.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context)).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().finish();
							MainActivity.getInstance().setInstance(null);
						}
						SelectedActivity.this.finish();

					}
				});
		return ab.create();
	}

	/**
	 * Runs a fade from opaque to transparent over 1000 ms together with a centre-anchored scale
	 * from 0 to 2 over 800 ms. onAnimationEnd starts the same set again, so the icon pulses for as
	 * long as the activity stays on this screen.
	 */
	private void setAnimation() {

		AnimationSet animSet = new AnimationSet(true);

		Animation aAlpha = new AlphaAnimation(1, 0);
		aAlpha.setFillEnabled(true);
		aAlpha.setDuration(1000);
		animSet.addAnimation(aAlpha);

		Animation aScale = new ScaleAnimation(0.0f, 2.0f, 0.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		aScale.setFillEnabled(true);
		aScale.setDuration(800);
		animSet.addAnimation(aScale);

		imgNoList.startAnimation(animSet);

		animSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imgNoList.startAnimation(animSet);

			}
		});

	}

	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		// optString returns an empty string for a missing key, so the protocolType.equals checks
		// below cannot fail on a null.
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");

		// The "444" check comes before the protocolType branches, so it applies to the reply of
		// either request.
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

			if (protocolType.equals("ALT_0050")) {
				if ("200".equals(strResult)) {

					JSONObject data = result.optJSONObject("data");
					view_itemcnt = data.optString("view_itemcnt");
					JSONArray selectedlist = data.optJSONArray("selectedlist");

					// Each successful reply replaces the list instead of appending to it, so
					// repeated fetches after returning from detail screens do not duplicate
					// entries.
					picArrayList.clear();

					// An empty list hides the grid, shows the no-list panel and starts the looping
					// icon animation.
					if (selectedlist.length() != 0) {
						layBackground.setVisibility(View.VISIBLE);
						layNoListBackground.setVisibility(View.GONE);

					} else {
						layBackground.setVisibility(View.GONE);
						layNoListBackground.setVisibility(View.VISIBLE);

						setAnimation();
					}

					// Every field is kept as a string, so a key missing from an entry becomes an
					// empty string rather than an error.
					for (int i = 0; i < selectedlist.length(); i++) {
						JSONObject jobj = selectedlist.optJSONObject(i);

						String mat_seq = jobj.optString("mat_seq");
						String imgurl = jobj.optString("imgurl");
						String imgwidth = jobj.optString("imgwidth");
						String imgheight = jobj.optString("imgheight");

						String timgurl = jobj.optString("timgurl");
						String timgwidth = jobj.optString("timgwidth");
						String timgheight = jobj.optString("timgheight");
						String nick_nm = jobj.optString("nick_nm");
						String viewtype = jobj.optString("viewtype");
						String online_yn = jobj.optString("online_yn");

						DataSelectedList sData = new DataSelectedList(mat_seq, imgurl, imgwidth, imgheight, timgurl,
								timgwidth, timgheight, nick_nm, viewtype, online_yn);
						picArrayList.add(sData);

					}

					mGridAdapter.notifyDataSetChanged();

				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}
			} else if (protocolType.equals("ITM_0050")) {
				if ("200".equals(strResult)) {

					JSONObject data = result.optJSONObject("data");
					// This itemseq goes to the detail screen; the direct path from a tap passes an
					// empty itemseq instead.
					String itemseq = data.optString("itemseq");

					SlidingMenuBuilderBase.getInstance().reLoadMenu();
					mIntent = new Intent(mContext, SelectedDetailActivity.class);
					mIntent.putExtra("tgt_mat_seq", tgt_mat_seq);
					mIntent.putExtra("itemseq", itemseq);
					startActivityForResult(mIntent, 0);

				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}

			}

		}

	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Because the set is static, it outlives any single activity instance within the process.
		 * A URI that has faded in once is shown without animation afterwards, even on a new
		 * screen. The set grows by one entry for each distinct URI loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Declared as an inner class so it can reach defaultOptions, animateFirstListener,
	 * tgt_mat_seq, mDialog and the dialog builders of the activity.
	 */
	class GridAdapter extends BaseAdapter {

		ArrayList<DataSelectedList> items;
		LayoutInflater mInflater;
		Context context;
		int layout;

		public GridAdapter(Context context, int layout, ArrayList<DataSelectedList> arrayPic) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = arrayPic;
			this.layout = layout;
		}

		public int getCount() {
			return items.size();
		}

		/**
		 * getItem returns null and getItemId returns 0; getView reads items directly by position
		 * instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled cell is reused as it is, so every child below is reset on each bind:
			// image, name, status icon, listener and overlay visibility.
			if (convertView == null) {
				convertView = mInflater.inflate(layout, parent, false);
			}

			ImageView imgUser = ViewHolderHelper.get(convertView, R.id.img_selected_list_user);

			// Loads the thumbnail URL (timgurl), not the full image URL.
			ImageLoader.getInstance().displayImage(items.get(position).getTimgurl(), imgUser, defaultOptions,
					animateFirstListener);

			ImageView imgMoza = ViewHolderHelper.get(convertView, R.id.img_selected_list_moz);
			// Sets the overlay drawable's alpha to 240 of 255, so it is nearly opaque.
			imgMoza.getDrawable().setAlpha(240);
			ImageView imgOnline = ViewHolderHelper.get(convertView, R.id.img_selected_list_online);
			TextView txtUserName = ViewHolderHelper.get(convertView, R.id.txt_selected_list_user_name);
			txtUserName.setText(items.get(position).getNick_nm());

			// Only "Y" shows the online icon; any other value, including an empty one, shows
			// offline.
			if ("Y".equals(items.get(position).getOnline_yn())) {
				imgOnline.setImageResource(R.drawable.selected_online_icon);
			} else {
				imgOnline.setImageResource(R.drawable.selected_offline_icon);
			}

			// A new listener is attached on every bind so that the captured position matches the
			// row the recycled cell now shows.
			imgUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A viewtype of "N" goes through the confirmation dialog and may spend an
					// item. Every other value opens the detail screen directly with an empty
					// itemseq.
					if ("N".equals(items.get(position).getViewtype())) {
						tgt_mat_seq = items.get(position).getMat_seq();
						if (mDialog == null) {
							mDialog = createSelectedPopup();
							mDialog.show();
						} else {
							mDialog.dismiss();
							mDialog = createSelectedPopup();
							mDialog.show();
						}

					} else {

						tgt_mat_seq = items.get(position).getMat_seq();

						mIntent = new Intent(mContext, SelectedDetailActivity.class);
						mIntent.putExtra("tgt_mat_seq", tgt_mat_seq);
						mIntent.putExtra("itemseq", "");
						startActivityForResult(mIntent, 0);
					}

				}
			});

			// Any viewtype other than "Y", including an empty one, keeps the overlay visible,
			// while the tap handler treats only "N" as locked.
			if ("Y".equals(items.get(position).getViewtype())) {
				imgMoza.setVisibility(View.INVISIBLE);
			} else {
				imgMoza.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}
}
