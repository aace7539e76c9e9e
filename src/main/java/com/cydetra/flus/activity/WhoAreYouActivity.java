/*
 * Shows another user's profile. On creation it reads the target user's sequence and a request kind
 * from the launching intent and sends a profile request through Protocol. The reply comes back
 * through onTaskComplete, which fills in the name, age, job, nationality, distance, counts, and up
 * to three photos, likes and badges. A single click listener sends taps to the report dialog, the
 * photo, like and badge screens, the about-me overlay or a Facebook page. The report dialog and
 * the force-exit dialog share one dialog slot, and a static instance points at the live screen
 * between init and onDestroy.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cydetra.flus.R;
import com.cydetra.flus.data.DataProfileFriendList;
import com.cydetra.flus.data.DataProfileLikeList;
import com.cydetra.flus.data.DataProfilePicList;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DoneTaskListener so that server replies for both the profile request and the report
 * request come back through onTaskComplete.
 */
public class WhoAreYouActivity extends Activity implements DoneTaskListener {

	/**
	 * Set in init and cleared in onDestroy, so getInstance returns null before creation and after
	 * destruction.
	 */
	public static WhoAreYouActivity instance = null;
	private Context mContext;
	private Intent mIntent;
	private Activity mActivity;

	/**
	 * Drawables for badges that are switched on; a one-based badge code n maps to index n-1, so
	 * badge_cd "3" picks the third entry.
	 */
	private TypedArray badgeOnImg;

	private Button btnProfile, btnFacebook, btnReport, btnBack;
	private ImageView imgUser, imgUserPhoto01, imgUserPhoto02, imgUserPhoto03, imgUserLike01,
			imgUserLike02, imgUserLike03, imgUserFriends01, imgUserFriends02, imgUserFriends03;
	private TextView txtUserName, txtUserAge, txtUserJob, txtUserLocal, txtPhotoNum, txtLikesNum,
			txtFriendsNum;

	private TextView txtAboutMeContext;
	private LinearLayout btnBadgeMore,btnImgMore, btnLikeMore, btnUserMessage;

	private DisplayImageOptions defaultOptions;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private ArrayList<DataProfilePicList> picListArray;
	private ArrayList<DataProfileLikeList> likeListArray;
	private ArrayList<DataProfileFriendList> friendListArray;

	/**
	 * Target user's sequence from the intent; the report request and the photo, like and badge
	 * screens all reuse it.
	 */
	private String tgt_mat_seq = null;

	/**
	 * Filled in from the profile reply and passed to the lifestyle screen as user_name.
	 */
	private String nick_nm;
	private Button btnAboutMeClose;
	private TextView txtAboutMeContextDetail;
	private LinearLayout layAboutMe;
	/**
	 * Facebook id from the profile reply, appended to the profile URL when the Facebook button is
	 * tapped.
	 */
	private String faceid;

	private ImageView imgNatCd;
	private TextView txtNatCd;

	/**
	 * One slot shared by the report and force-exit dialogs; replacing it dismisses the old dialog
	 * first, and onDestroy dismisses it so no window outlives the activity.
	 */
	private AlertDialog mDialog = null;

	public static WhoAreYouActivity getInstance() {
		return instance;
	}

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
		setContentView(R.layout.activity_whoareyou);

		mActivity = this;
		Analytics.initTracker(mActivity, "whoareyou");

		// Runs before init because init sends the request whose reply uses defaultOptions to load
		// images.
		imageOptionInit();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	private void init() {
		instance = this;
		mContext = this;

		mIntent = getIntent();
		mIntent.getBooleanExtra("isWhoAreYou", true);
		tgt_mat_seq = mIntent.getStringExtra("tgt_mat_seq");
		String req_gubun = mIntent.getStringExtra("reg_gubun");

		// Loaded before the request goes out, so it is ready when badge codes arrive in the reply.
		badgeOnImg = getResources().obtainTypedArray(R.array.life_style_on);

		btnProfile = (Button) findViewById(R.id.btn_whoareyou_profile);
		btnProfile.setOnClickListener(mOnClickListener);
		btnReport = (Button) findViewById(R.id.btn_whoareyou_report);
		btnReport.setOnClickListener(mOnClickListener);
		btnBack = (Button) findViewById(R.id.btn_whoareyou_back);
		btnBack.setOnClickListener(mOnClickListener);
		btnFacebook = (Button) findViewById(R.id.btn_whoareyou_facebook);
		btnFacebook.setOnClickListener(mOnClickListener);

		imgUser = (ImageView) findViewById(R.id.img_whoareyou_user);
		txtUserName = (TextView) findViewById(R.id.txt_whoareyou_userName);
		txtUserAge = (TextView) findViewById(R.id.txt_whoareyou_userAge);

		txtUserJob = (TextView) findViewById(R.id.txt_whoareyou_user_job);
		txtUserLocal = (TextView) findViewById(R.id.txt_whoareyou_user_local);
		txtPhotoNum = (TextView) findViewById(R.id.txt_whoareyou_photo_num);
		txtLikesNum = (TextView) findViewById(R.id.txt_whoareyou_likes_num);
		txtFriendsNum = (TextView) findViewById(R.id.txt_whoareyou_friends_num);

		imgUserPhoto01 = (ImageView) findViewById(R.id.img_whoareyou_photos_01);
		imgUserPhoto02 = (ImageView) findViewById(R.id.img_whoareyou_photos_02);
		imgUserPhoto03 = (ImageView) findViewById(R.id.img_whoareyou_photos_03);
		btnImgMore = (LinearLayout) findViewById(R.id.lay_whoareyou_photo_more);
		btnImgMore.setOnClickListener(mOnClickListener);

		imgUserLike01 = (ImageView) findViewById(R.id.img_whoareyou_likes_01);
		imgUserLike02 = (ImageView) findViewById(R.id.img_whoareyou_likes_02);
		imgUserLike03 = (ImageView) findViewById(R.id.img_whoareyou_likes_03);
		btnLikeMore = (LinearLayout) findViewById(R.id.lay_whoareyou_like_more);
		btnLikeMore.setOnClickListener(mOnClickListener);
		btnUserMessage = (LinearLayout) findViewById(R.id.lay_user_message);
		btnUserMessage.setOnClickListener(mOnClickListener);

		imgUserFriends01 = (ImageView) findViewById(R.id.img_whoareyou_friends_01);
		imgUserFriends02 = (ImageView) findViewById(R.id.img_whoareyou_friends_02);
		imgUserFriends03 = (ImageView) findViewById(R.id.img_whoareyou_friends_03);
		btnBadgeMore = (LinearLayout) findViewById(R.id.lay_whoareyou_badge_more);
		btnBadgeMore.setOnClickListener(mOnClickListener);

		// 하단 about me 매시지 팝업
		layAboutMe = (LinearLayout) findViewById(R.id.lay_about_me);
		btnAboutMeClose = (Button) findViewById(R.id.btn_about_me_close);
		btnAboutMeClose.setOnClickListener(mOnClickListener);
		txtAboutMeContext = (TextView) findViewById(R.id.txt_about_me_context);
		txtAboutMeContextDetail = (TextView) findViewById(R.id.txt_about_me_context_detail);
		txtAboutMeContextDetail.setMovementMethod(new ScrollingMovementMethod());

		// 국적
		imgNatCd = (ImageView) findViewById(R.id.img_whoareyou_info_nat);
		txtNatCd = (TextView) findViewById(R.id.txt_whoareyou_info_nat);

		// Created before the request so the reply handler can append to them; they also back
		// onSaveInstanceState.
		picListArray = new ArrayList<DataProfilePicList>();
		likeListArray = new ArrayList<DataProfileLikeList>();
		friendListArray = new ArrayList<DataProfileFriendList>();

		// Sent last, after every view the reply fills has been looked up.
		reqProfileInfo(tgt_mat_seq, req_gubun);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Each list is stored only if non-null; putSerializable succeeds only when the list
		// elements are serializable too.
		super.onSaveInstanceState(outState);
		if (picListArray != null) {
			outState.putSerializable("picListArray", picListArray);
		}
		if (likeListArray != null) {
			outState.putSerializable("likeListArray", likeListArray);
		}
		if (friendListArray != null) {
			outState.putSerializable("friendListArray", friendListArray);
		}

		if (!TextUtils.isEmpty(tgt_mat_seq)) {
			outState.putString("tgt_mat_seq", tgt_mat_seq);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onCreate and onStart, so the profile request has already gone
		// out using the intent's sequence; any key absent from the bundle makes its field null.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			picListArray = (ArrayList<DataProfilePicList>) savedInstanceState
					.getSerializable("picListArray");
			likeListArray = (ArrayList<DataProfileLikeList>) savedInstanceState
					.getSerializable("likeListArray");
			friendListArray = (ArrayList<DataProfileFriendList>) savedInstanceState
					.getSerializable("friendListArray");
			tgt_mat_seq = savedInstanceState.getString("tgt_mat_seq");
		}

	}

	/** 이미지 출력 옵션 설정 메소드 */
	private void imageOptionInit() {
		// Images are cached on disk but not in memory, downsampled by a whole-number factor, and
		// decoded as RGB_565, which uses two bytes per pixel instead of four.
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void reqProfileInfo(String tgt_mat_seq, String req_gubun) {
		// The stored user sequence and auth key are read again on every call, not cached in
		// fields.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		// The reply arrives in onTaskComplete with protocolType TAR_0010.
		Protocol.getInstance().reqTAR_0010(mContext, userseq, auth_key, tgt_mat_seq, req_gubun);
	}

	private void reqReport(String rtreason) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		// The reply arrives in onTaskComplete with protocolType MAT_0090.
		Protocol.getInstance().reqMAT_0090(mContext, userseq, auth_key, tgt_mat_seq, "M", rtreason);
	}

	private AlertDialog createReportPopup() {

		// Six reasons, shown in this order; the tapped position decides the reason code sent.
		final String[] modifyList = { mContext.getString(R.string.report_list_01),
				mContext.getString(R.string.report_list_02),
				mContext.getString(R.string.report_list_03),
				mContext.getString(R.string.report_list_04),
				mContext.getString(R.string.report_list_05),
				mContext.getString(R.string.report_list_06) };
		
		AlertDialog.Builder ab;
		try {
			// The two-argument constructor exists only from API 11; on older runtimes the
			// NoSuchMethodError is caught and the default theme is used.
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch ( NoSuchMethodError e ) {
			ab = new AlertDialog.Builder(mContext);
		}
		
		ab.setTitle(mContext.getString(R.string.report_title));
		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Positions 0 to 4 are sent as their own index, so the third item sends "2"; the
				// last item, position 5, sends "9".
				switch (item) {
				case 5:
					reqReport("9");
					break;
				default:
					reqReport(Integer.toString(item));
				}
			}
		});
		
		return ab.create();
	}

	/**
	 * One listener serves every clickable view in the layout and tells them apart by view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_about_me_close:
				layAboutMe.setVisibility(View.GONE);
				break;

			case R.id.btn_whoareyou_back:
				onBackPressed();
				break;
			case R.id.btn_whoareyou_profile:
				// The profile button behaves the same as back.
				onBackPressed();
				break;
			case R.id.btn_whoareyou_report:
				Analytics.clickButton(mActivity, "whoareyou", "Press Button", "report_touch");
				
				// Both branches end with a new report dialog on screen; an existing one is
				// dismissed first, so at most one is shown.
				if (mDialog == null) {
					mDialog = createReportPopup();
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createReportPopup();
					mDialog.show();
				}
				break;
			case R.id.lay_whoareyou_photo_more:
				Analytics.clickButton(mActivity, "whoareyou", "Press Button", "photo_more_touch");
				
				// Reuses the mIntent field, which replaces the reference to the launching intent.
				mIntent = new Intent(mContext, PhotoListActivity.class);
				mIntent.putExtra("tgt_mat_seq", tgt_mat_seq);
				startActivity(mIntent);
				break;
			case R.id.lay_whoareyou_like_more:
				Analytics.clickButton(mActivity, "whoareyou", "Press Button", "like_more_touch");
				
				mIntent = new Intent(mContext, LikeActivity.class);
				mIntent.putExtra("tgt_mat_seq", tgt_mat_seq);
				startActivity(mIntent);
				break;
			case R.id.lay_whoareyou_badge_more:
				Analytics.clickButton(mActivity, "whoareyou", "Press Button", "badge_more_touch");
				
				mIntent = new Intent(mContext, JoinLifeStyleActivity.class);
				// Mode 2 together with the target sequence and nickname is what the lifestyle
				// screen receives here; nick_nm is null if tapped before the reply.
				mIntent.putExtra("mode", 2);
				mIntent.putExtra("user_name", nick_nm);
				mIntent.putExtra("tgt_mat_seq", tgt_mat_seq);
				startActivity(mIntent);
				break;
			case R.id.lay_user_message:
				// The overlay opens only when the summary text is non-empty, and that text is set
				// only from a non-empty mystat in the reply.
				if (!TextUtils.isEmpty(txtAboutMeContext.getText().toString())) {
					layAboutMe.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_whoareyou_facebook:

				// The URL is built from faceid exactly as the reply gave it.
				Uri uri = Uri.parse("https://www.facebook.com/" + faceid);
				mIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(mIntent);

				break;
			}

		}
	};

	@Override
	public void onBackPressed() {
		// A first back press closes an open about-me overlay; only a press with the overlay hidden
		// finishes the screen.
		if (layAboutMe.getVisibility() == View.VISIBLE) {
			layAboutMe.setVisibility(View.GONE);
		} else {
			finish();
			// Called right after finish so the slide-down animation applies to this screen
			// closing.
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
		}
	}

	/**
	 * Fades an image in only the first time its URI is shown; the list is static, so it is shared
	 * by every instance of this screen and grows for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * A synchronized wrapper, so the check and the add each run under the list's lock
		 * whichever thread calls them.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is neither animated nor recorded, so a later successful load of the
			// same URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private String setMileToKm(String mile) {

		// Rounded to one decimal. Example: "3" gives 3 / 0.62137 ≈ 4.83, which becomes "4.8". A
		// missing distance stays empty; another non-numeric string throws NumberFormatException.
		if (TextUtils.isEmpty(mile)) {
			return "";
		}
		// Double.toString always keeps a decimal point, so a distance of "0" gives "0.0".
		double kilo = Math.round(Double.parseDouble(mile) / 0.62137 * 10) / 10.0;

		return Double.toString(kilo);
	}

	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab;
        try {
            ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        } catch ( NoSuchMethodError e ) {
            ab = new AlertDialog.Builder(mContext);
        }

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context)).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Close the main screen along with this one
						if (MainActivity.getInstance() != null) {
							// The main screen is finished before its static reference is cleared,
							// and this screen finishes last.
							MainActivity.getInstance().finish();
							MainActivity.getInstance().setInstance(null);
						}
						finish();
					}
				});
		return ab.create();
	}

	private String loadJSONFromAsset(Context ctx) {
		String json = null;
		try {
			// Reads the nationality name table bundled in the app's assets.
			InputStream is = ctx.getAssets().open("nat_cd.json");

			// The buffer size comes from available(), and a single read fills it; any IOException
			// leaves the result null.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// The bytes are decoded as UTF-8.
			json = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	private String loadJSONNatName(Context ctx, String nat_code) {

		String natName = "";
		String json = loadJSONFromAsset(ctx);

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			// Each nationality code maps to an object of localized names; a missing code throws
			// JSONException, which is caught, and the method returns "".
			JSONObject jsonobj2 = jsonObject.getJSONObject(nat_code);

			String nat = PreferenceUtil.instance(mContext).natCd();

			// The user's own nationality setting "kor" selects the KOR name; otherwise the device
			// language "ja" selects JPN and anything else selects USA. For example, natCd "usa"
			// with language "ja" gives the JPN name.
			if ("kor".equals(nat)) {
				natName = jsonobj2.optString("KOR");
				
			} else {
				String lang = PreferenceUtil.instance(mContext).deviceLang();
				
				if ("ja".equals(lang)) {
					natName = jsonobj2.optString("JPN");
					
				} else {
					natName = jsonobj2.optString("USA");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return natName;
	}

	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");

		// Checked before the protocol type, so any reply with result "444" shows the force-exit
		// dialog, replacing any dialog already open.
		if ("444".equals(strResult)) {
			if (mDialog == null) {
				mDialog = createForceExit();
				mDialog.show();
			} else {
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}

		} else if (protocolType.equals("TAR_0010")) {
			// Read before the success check; it is used only inside the "200" branch.
			JSONObject data = result.optJSONObject("data");
			if ("200".equals(strResult)) {
				data.optString("mat_seq");
				String prourl = data.optString("prourl");
				data.optString("prowidth");
				data.optString("proheight");
				data.optString("tprourl");
				data.optString("tprowidth");
				data.optString("tproheight");

				nick_nm = data.optString("nick_nm");
				data.optString("gender");
				String age = data.optString("age");
				data.optString("nat_nm");
				String job_nm = data.optString("job_nm");
				String distance = data.optString("distance");
				String mystat = data.optString("mystat");
				String piccnt = data.optString("piccnt");
				String likecnt = data.optString("likecnt");
				String badgeCnt = data.optString("badgecnt");
				String nationality = data.optString("nationality");

				// animateFirstListener fades the profile picture in only the first time its URL is
				// displayed.
				ImageLoader.getInstance().displayImage(prourl, imgUser, defaultOptions,
						animateFirstListener);
				txtUserName.setText(nick_nm);
				txtUserAge.setText(age);
				txtUserJob.setText(job_nm);

				// getIdentifier looks up a drawable named exactly like the nationality code and
				// returns 0 when none exists.
				int res = getResources().getIdentifier(nationality, "drawable", getPackageName());
				imgNatCd.setImageResource(res);
				txtNatCd.setText(loadJSONNatName(mContext, nationality));

				// The distance is converted only when the user prefers km; otherwise the reply's
				// value is shown as miles. For example, "10" miles becomes 10 / 0.62137 ≈ 16.09,
				// which rounds to "16.1" km.
				if (PreferenceUtil.instance(mContext).isDistanceKm()) {
					// The stored preference chooses the unit; the km path converts the value, and
					// the miles path shows it as received.
					txtUserLocal.setText(setMileToKm(distance) + " km");
				} else {
					txtUserLocal.setText(distance + " miles");
				}

				txtPhotoNum.setText(piccnt);
				txtLikesNum.setText(likecnt);
				// The badge count goes into the view named for friends, matching the badge images
				// filled into the friends image slots below.
				txtFriendsNum.setText(badgeCnt);

				faceid = data.optString("faceid");
				String fbopen_yn = data.optString("fbopen_yn");

				LinearLayout.LayoutParams params;

				// When the Facebook button is hidden, the message area is widened to fill the row
				// so no gap is left.
				if ("Y".equals(fbopen_yn)) {
					btnFacebook.setVisibility(View.VISIBLE);
				} else {
					params = (LinearLayout.LayoutParams) btnUserMessage
							.getLayoutParams();
					params.width = LinearLayout.LayoutParams.FILL_PARENT;
					btnUserMessage.setLayoutParams(params);
					btnFacebook.setVisibility(View.GONE);
				}

				// An empty status leaves both about-me views as they were, so the message tap then
				// opens nothing.
				if (!TextUtils.isEmpty(mystat)) {
					txtAboutMeContext.setText(mystat);
					txtAboutMeContextDetail.setText(mystat);
				}

				JSONArray piclist = data.optJSONArray("piclist");

				int i = 0;

				// Every photo is appended to picListArray for saving state, but only indexes 0 to
				// 2 fill the three fixed slots; five photos store five entries and show three.
				for (i = 0; i < piclist.length(); i++) {
					JSONObject jobj = piclist.getJSONObject(i);

					String tpicurl = jobj.optString("tpicurl");
					String tpicwidth = jobj.optString("tpicwidth");
					String tpicheight = jobj.optString("tpicheight");

					DataProfilePicList pData = new DataProfilePicList(tpicurl, tpicwidth, tpicheight);

					picListArray.add(pData);

					if (i == 0) {
						ImageLoader.getInstance().displayImage(tpicurl, imgUserPhoto01, defaultOptions, animateFirstListener);
					} else if (i == 1) {
						ImageLoader.getInstance().displayImage(tpicurl, imgUserPhoto02, defaultOptions, animateFirstListener);
					} else if (i == 2) {
						ImageLoader.getInstance().displayImage(tpicurl, imgUserPhoto03, defaultOptions, animateFirstListener);
					}
				}

				JSONArray likelist = data.optJSONArray("likelist");

				// Same pattern as the photos: every like is stored, and only the first three are
				// displayed.
				for (i = 0; i < likelist.length(); i++) {
					JSONObject jobj = likelist.getJSONObject(i);

					String like_nm = jobj.optString("like_nm");
					String imgurl = jobj.optString("imgurl");
					String imgwidth = jobj.optString("imgwidth");
					String imgheight = jobj.optString("imgheight");

					DataProfileLikeList lData = new DataProfileLikeList(like_nm, imgurl, imgwidth,
							imgheight);

					likeListArray.add(lData);

					if (i == 0) {
						ImageLoader.getInstance().displayImage(imgurl, imgUserLike01, defaultOptions, animateFirstListener);
					} else if (i == 1) {
						ImageLoader.getInstance().displayImage(imgurl, imgUserLike02, defaultOptions, animateFirstListener);
					} else if (i == 2) {
						ImageLoader.getInstance().displayImage(imgurl, imgUserLike03, defaultOptions, animateFirstListener);
					}
				}

				JSONArray badgelist = data.optJSONArray("badgelist");

				// Badges are not stored; only the first three set images. A one-based code such as
				// "1" selects index 0, and a non-numeric code makes parseInt throw
				// NumberFormatException.
				for (i = 0; i < badgelist.length(); i++) {
					JSONObject jobj = badgelist.optJSONObject(i);
					String badge_cd = jobj.optString("badge_cd");

					if (i == 0) {
						// If the typed array has no resource at that index, getResourceId returns
						// the default -1.
						imgUserFriends01.setImageResource(badgeOnImg.getResourceId(Integer
								.parseInt(badge_cd) - 1, -1));
					} else if (i == 1) {
						imgUserFriends02.setImageResource(badgeOnImg.getResourceId(Integer
								.parseInt(badge_cd) - 1, -1));
					} else if (i == 2) {
						imgUserFriends03.setImageResource(badgeOnImg.getResourceId(Integer
								.parseInt(badge_cd) - 1, -1));
					}
				}

			} else {
				// A failed profile request shows the server's message text.
				Utils.showErrorMessage(mContext, strMessage);
			}
		} else if (protocolType.equals("MAT_0090")) {
			result.optJSONObject("data");
			// A successful report shows a short confirmation toast; any other result shows the
			// server's message.
			if ("200".equals(strResult)) {
				Toast.makeText(mContext, mContext.getString(R.string.report_success_toast),
						Toast.LENGTH_SHORT).show();
			} else {
				Utils.showErrorMessage(mContext, strMessage);
			}
		}
	}
}
