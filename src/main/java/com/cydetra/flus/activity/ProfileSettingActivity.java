/*
 * Lets the user view and edit a profile. On creation it binds the views and sends three Protocol
 * requests: profile, job list and country list. onTaskComplete fills fields and views from each
 * reply, matched by protocolType. Clicks, list dialogs and onActivityResult change the code
 * fields, badges, status message and pictures. Picked pictures are uploaded at once and added to
 * proImgArray, whose element 0 is the main picture and whose other elements are thumbnails. The
 * save dialog sends the picture order and codes as PRO_0050, and only its success reply closes the
 * screen; a "444" result in any reply forces an exit.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cydetra.flus.R;
import com.cydetra.flus.data.DataContryCodeList;
import com.cydetra.flus.data.DataJobList;
import com.cydetra.flus.data.DataProSetImg;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.FlusActivity;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.ProfilepicController;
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
 * Implements DoneTaskListener; onTaskComplete is where every reply is handled, branching on its
 * protocolType.
 */
public class ProfileSettingActivity extends FlusActivity implements
		DoneTaskListener {
	private Context mContext;
	/**
	 * Static, and set to the newest instance in onCreate and init, so onStart and onStop of any
	 * instance report the newest one to Analytics.
	 */
	private static Activity mActivity;
	/**
	 * Static, and replaced by init for each new instance; the camera button starts its album
	 * action, and request code 19 in onActivityResult uses its target image view.
	 */
	private static ProfilepicController mProfilepicController;
	private Button btnBack, btnSave;
	private LinearLayout btnCamera, btnBodyType, btnFemale, btnHairStyle,
			btnMale, btnBoth, btnMatchType, btnPrivacyAgreement,
			btnBodyType01, btnBodyType02, btnBodyType03, btnBodyType04,
			btnHairType01_m, btnHairType02_m, btnHairType03_m, btnHairType04_m,
			btnHairType05_m, btnHairType06_m, btnHairType01_w, btnHairType02_w,
			btnHairType03_w, btnHairType04_w, btnHairType05_w, btnHairType06_w,
			layHairType_m, layHairType_w;
	private RelativeLayout btnWork, btnLifeStyle, btnUserMsg;
	private TextView txtUserName, txtWork, txtBodyType, txtLifeStyle,
			txtCountry, txtHairStyle, txtMatchType, txtPrivateAgreement,
			txtUserMsg;
	private LayoutInflater mInflater;
	private ImageView imgUserMain, imgCountry;
	private LinearLayout layImageView;
	private AlertDialog mDialog = null;
	private Intent mIntent;

	/**
	 * Picture list in display and save order: element 0 is shown in imgUserMain, the rest appear
	 * as rows in layImageView, and createSave sends imgseq and main_yn in this same order.
	 */
	private ArrayList<DataProSetImg> proImgArray;
	/**
	 * Filled together with countryName from one MEM_0030 reply, entry for entry, so a dialog item
	 * index picks the matching code; jobListArray and jobList are built the same way from
	 * MEM_0040.
	 */
	private ArrayList<DataContryCodeList> contryListArray;
	/**
	 * Selection groups where each array index is the button's position, used by the set...Button
	 * methods to keep exactly one button of a group selected; hairType stays null until
	 * initHairLayout fills it from the male or female row.
	 */
	private LinearLayout[] hairType, bodytype, genderType;
	private ArrayList<DataJobList> jobListArray;
	private String[] countryName, jobList;
	/**
	 * Current profile values, set from the PRO_0010 reply and changed by clicks, dialogs and
	 * activity results; the codes, mystat and fbopenstatus are what reqProfileSave sends.
	 */
	private String mystat, body_cd, hair_cd, lookfor_cd, job_cd, job_nm,
			nat_cd, nat_nm, nationality, fbopenstatus, gender;
	/**
	 * proImgJsonArray is rebuilt from proImgArray on each save; badgeList holds objects of the
	 * form {"badge_cd": ...} and is passed as JSON text both to the save request and to the
	 * lifestyle screen.
	 */
	private JSONArray proImgJsonArray, badgeList;
	/**
	 * Static photo path and URI read when request code 19 returns; they are also written to and
	 * read from the saved instance state so a recreated activity still has them.
	 */
	private static String Myinfo_SaveFilePath = null;
	private static Uri Myinfo_SaveFileUri = null;
	private DisplayImageOptions defaultOptions;
	/**
	 * One listener for all image loads on this screen: it fades each image in the first time its
	 * URI is displayed and hides the loading dialog when a load ends.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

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

	/**
	 * imageOptionInit runs first, and mContext and mActivity are set before Analytics.initTracker
	 * and before init sends requests that pass mContext.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_setting);
		imageOptionInit();
		mContext = this;
		mActivity = this;

		Analytics.initTracker(mActivity, "myprofile");
		init();

	}

	/**
	 * Binds every view and listener before the three requests go out, because their replies write
	 * into these views; the lists and badgeList start empty so the reply handlers can clear or
	 * append to them.
	 */
	private void init() {
		mContext = this;
		mActivity = this;
		getIntent();

		btnBack = (Button) findViewById(R.id.btn_profile_setting_back);
		btnBack.setOnClickListener(mOnClickListener);

		// A new controller for this activity replaces whatever the static field held from an
		// earlier instance.
		mProfilepicController = new ProfilepicController(mActivity);

		contryListArray = new ArrayList<DataContryCodeList>();
		jobListArray = new ArrayList<DataJobList>();
		proImgArray = new ArrayList<DataProSetImg>();
		badgeList = new JSONArray();

		btnCamera = (LinearLayout) findViewById(R.id.btn_profile_setting_camera);
		btnCamera.setOnClickListener(mOnClickListener);
		layHairType_m = (LinearLayout) findViewById(R.id.lay_profile_setting_hair_m);
		layHairType_w = (LinearLayout) findViewById(R.id.lay_profile_setting_hair_w);
		btnBodyType01 = (LinearLayout) findViewById(R.id.btn_profile_setting_body_01);
		btnBodyType02 = (LinearLayout) findViewById(R.id.btn_profile_setting_body_02);
		btnBodyType03 = (LinearLayout) findViewById(R.id.btn_profile_setting_body_03);
		btnBodyType04 = (LinearLayout) findViewById(R.id.btn_profile_setting_body_04);
		btnBodyType01.setOnClickListener(mOnClickListener);
		btnBodyType02.setOnClickListener(mOnClickListener);
		btnBodyType03.setOnClickListener(mOnClickListener);
		btnBodyType04.setOnClickListener(mOnClickListener);

		btnMale = (LinearLayout) findViewById(R.id.btn_profile_setting_male);
		btnFemale = (LinearLayout) findViewById(R.id.btn_profile_setting_female);
		btnBoth = (LinearLayout) findViewById(R.id.btn_profile_setting_both);
		btnMale.setOnClickListener(mOnClickListener);
		btnFemale.setOnClickListener(mOnClickListener);
		btnBoth.setOnClickListener(mOnClickListener);

		imgCountry = (ImageView) findViewById(R.id.img_profile_settingcountry);
		findViewById(R.id.btn_profile_setting_select_country).setOnClickListener(mOnClickListener);

		btnWork = (RelativeLayout) findViewById(R.id.btn_profile_setting_workfor);
		btnWork.setOnClickListener(mOnClickListener);
		btnLifeStyle = (RelativeLayout) findViewById(R.id.btn_profile_setting_select_lifestyle);
		btnLifeStyle.setOnClickListener(mOnClickListener);
		btnUserMsg = (RelativeLayout) findViewById(R.id.lay_profile_setting_user_msg);
		btnUserMsg.setOnClickListener(mOnClickListener);
		btnHairStyle = (LinearLayout) findViewById(R.id.btn_profile_setting_hairstyle);
		btnHairStyle.setOnClickListener(mOnClickListener);
		btnBodyType = (LinearLayout) findViewById(R.id.btn_profile_setting_bodytype);
		btnBodyType.setOnClickListener(mOnClickListener);
		btnMatchType = (LinearLayout) findViewById(R.id.btn_profile_setting_lookingfor);
		btnMatchType.setOnClickListener(mOnClickListener);
		btnPrivacyAgreement = (LinearLayout) findViewById(R.id.btn_profile_setting_privacy_agreement);
		btnPrivacyAgreement.setOnClickListener(mOnClickListener);
		txtHairStyle = (TextView) findViewById(R.id.txt_profile_setting_hair_style);
		txtBodyType = (TextView) findViewById(R.id.txt_profile_setting_body_type);
		txtMatchType = (TextView) findViewById(R.id.txt_profile_setting_match_gender);
		txtUserName = (TextView) findViewById(R.id.txt_prifle_edit_user_name);
		txtWork = (TextView) findViewById(R.id.txt_profile_setting_work);
		txtCountry = (TextView) findViewById(R.id.txt_profile_setting_country);
		txtLifeStyle = (TextView) findViewById(R.id.txt_profile_setting_lifestyle);
		txtPrivateAgreement = (TextView) findViewById(R.id.txt_profile_setting_privacy_agreement);
		txtUserMsg = (TextView) findViewById(R.id.txt_profile_setting_user_msg);
		btnSave = (Button) findViewById(R.id.btn_profile_setting_save);
		btnSave.setOnClickListener(mOnClickListener);

		imgUserMain = (ImageView) findViewById(R.id.img_profile_user_main);
		mInflater = LayoutInflater.from(this);
		layImageView = (LinearLayout) findViewById(R.id.lay_profile_setting_imageview);

		bodytype = new LinearLayout[4];
		bodytype[0] = btnBodyType01;
		bodytype[1] = btnBodyType02;
		bodytype[2] = btnBodyType03;
		bodytype[3] = btnBodyType04;

		genderType = new LinearLayout[3];
		genderType[0] = btnMale;
		genderType[1] = btnFemale;
		genderType[2] = btnBoth;

		// The three requests are independent: each reply branch in onTaskComplete fills only its
		// own fields and views, so their order does not matter.
		reqProfileInfo();
		reqJobList();
		reqContrycode();
	}

	/**
	 * Only non-empty codes and non-null lists are stored, so a missing key reads back as null in
	 * onRestoreInstanceState. Pictures go both as the serialized proImgArray and as
	 * proImgJsonArray text; mystat, badgeList and the shown texts are not stored.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!TextUtils.isEmpty(hair_cd)) {
			outState.putString("hair_cd", hair_cd);
		}
		if (!TextUtils.isEmpty(body_cd)) {
			outState.putString("body_cd", body_cd);
		}
		if (!TextUtils.isEmpty(job_cd)) {
			outState.putString("job_cd", job_cd);
		}
		if (!TextUtils.isEmpty(lookfor_cd)) {
			outState.putString("lookfor_cd", lookfor_cd);
		}
		if (!TextUtils.isEmpty(nat_cd)) {
			outState.putString("nat_cd", nat_cd);
		}
		if (!TextUtils.isEmpty(gender)) {
			outState.putString("gender", gender);
		}
		if (!TextUtils.isEmpty(fbopenstatus)) {
			outState.putString("fbopenstatus", fbopenstatus);
		}
		if (contryListArray != null) {
			outState.putSerializable("contryListArray", contryListArray);
		}
		if (jobListArray != null) {
			outState.putSerializable("jobListArray", jobListArray);
		}
		if (proImgArray != null) {
			outState.putSerializable("proImgArray", proImgArray);
		}
		if (proImgJsonArray != null) {
			outState.putString("proImgJsonArray", proImgJsonArray.toString());
		}
		if (countryName != null) {
			outState.putStringArray("countryName", countryName);
		}
		if (jobList != null) {
			outState.putStringArray("jobList", jobList);
		}
		if (Myinfo_SaveFileUri != null) {
			outState.putString("Myinfo_SaveFileUri",
					Myinfo_SaveFileUri.toString());
		}
		if (Myinfo_SaveFilePath != null) {
			outState.putString("Myinfo_SaveFilePath", Myinfo_SaveFilePath);
		}
	}

	/**
	 * Runs after onCreate, when init has already made empty lists and sent its requests; the
	 * restored values replace those lists, and are replaced in turn whenever a PRO_0010, MEM_0030
	 * or MEM_0040 reply is handled afterwards.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			hair_cd = savedInstanceState.getString("hair_cd");
			body_cd = savedInstanceState.getString("body_cd");
			job_cd = savedInstanceState.getString("job_cd");
			lookfor_cd = savedInstanceState.getString("lookfor_cd");
			nat_cd = savedInstanceState.getString("nat_cd");
			gender = savedInstanceState.getString("gender");
			fbopenstatus = savedInstanceState.getString("fbopenstatus");
			contryListArray = (ArrayList<DataContryCodeList>) savedInstanceState
					.getSerializable("contryListArray");
			jobListArray = (ArrayList<DataJobList>) savedInstanceState
					.getSerializable("jobListArray");
			proImgArray = (ArrayList<DataProSetImg>) savedInstanceState
					.getSerializable("proImgArray");
			try {
				String proImgJsonArrayString = savedInstanceState.getString("proImgJsonArray");
				// Cleared before parsing so text that fails to parse leaves proImgJsonArray null
				// instead of keeping an older array; the JSONException itself is ignored.
				proImgJsonArray = null;
				if (proImgJsonArrayString != null) {
					proImgJsonArray = new JSONArray(proImgJsonArrayString);
				}
			} catch (JSONException e) {
			}
			countryName = savedInstanceState.getStringArray("countryName");
			jobList = savedInstanceState.getStringArray("jobList");
			String SaveFileUri = savedInstanceState
					.getString("Myinfo_SaveFileUri");
			// The URI is kept as text and parsed back; a missing key gives null.
			Myinfo_SaveFileUri = SaveFileUri != null ? Uri.parse(SaveFileUri) : null;
			Myinfo_SaveFilePath = savedInstanceState
					.getString("Myinfo_SaveFilePath");

		}
	}

	/**
	 * Shows the male hair row for "M" and the female row for any other value, then binds that
	 * row's six buttons into hairType. It selects the button for hair_cd, with "01" to "06"
	 * mapping to 0 to 5 and anything else to 0. It copies genderType into gender and selects
	 * gender button 0, 1 or 2 for "M", "F" or anything else. The parameters hide the hair_cd and
	 * genderType fields, so the hair_cd field is untouched and setGenderButton still uses the
	 * field array. Example: ("F", "04") shows the female row and selects hairType[3] and
	 * genderType[1].
	 */
	private void initHairLayout(String genderType, String hair_cd) {
		hairType = new LinearLayout[6];
		if ("M".equals(genderType)) {
			layHairType_m.setVisibility(View.VISIBLE);
			layHairType_w.setVisibility(View.GONE);
			btnHairType01_m = (LinearLayout) findViewById(R.id.btn_profile_setting_hair_01_m);
			btnHairType02_m = (LinearLayout) findViewById(R.id.btn_profile_setting_hair_02_m);
			btnHairType03_m = (LinearLayout) findViewById(R.id.btn_profile_setting_hair_03_m);
			btnHairType04_m = (LinearLayout) findViewById(R.id.btn_profile_setting_hair_04_m);
			btnHairType05_m = (LinearLayout) findViewById(R.id.btn_profile_setting_hair_05_m);
			btnHairType06_m = (LinearLayout) findViewById(R.id.btn_profile_setting_hair_06_m);
			btnHairType01_m.setOnClickListener(mOnClickListener);
			btnHairType02_m.setOnClickListener(mOnClickListener);
			btnHairType03_m.setOnClickListener(mOnClickListener);
			btnHairType04_m.setOnClickListener(mOnClickListener);
			btnHairType05_m.setOnClickListener(mOnClickListener);
			btnHairType06_m.setOnClickListener(mOnClickListener);
			hairType[0] = btnHairType01_m;
			hairType[1] = btnHairType02_m;
			hairType[2] = btnHairType03_m;
			hairType[3] = btnHairType04_m;
			hairType[4] = btnHairType05_m;
			hairType[5] = btnHairType06_m;
		} else {
			layHairType_m.setVisibility(View.GONE);
			layHairType_w.setVisibility(View.VISIBLE);
			btnHairType01_w = (LinearLayout) findViewById(R.id.btn_profile_setting_hair_01_w);
			btnHairType02_w = (LinearLayout) findViewById(R.id.btn_profile_setting_hair_02_w);
			btnHairType03_w = (LinearLayout) findViewById(R.id.btn_profile_setting_hair_03_w);
			btnHairType04_w = (LinearLayout) findViewById(R.id.btn_profile_setting_hair_04_w);
			btnHairType05_w = (LinearLayout) findViewById(R.id.btn_profile_setting_hair_05_w);
			btnHairType06_w = (LinearLayout) findViewById(R.id.btn_profile_setting_hair_06_w);
			btnHairType01_w.setOnClickListener(mOnClickListener);
			btnHairType02_w.setOnClickListener(mOnClickListener);
			btnHairType03_w.setOnClickListener(mOnClickListener);
			btnHairType04_w.setOnClickListener(mOnClickListener);
			btnHairType05_w.setOnClickListener(mOnClickListener);
			btnHairType06_w.setOnClickListener(mOnClickListener);
			hairType[0] = btnHairType01_w;
			hairType[1] = btnHairType02_w;
			hairType[2] = btnHairType03_w;
			hairType[3] = btnHairType04_w;
			hairType[4] = btnHairType05_w;
			hairType[5] = btnHairType06_w;
		}

		if ("01".equals(hair_cd)) {
			setHairTypeButton(0);
		} else if ("02".equals(hair_cd)) {
			setHairTypeButton(1);
		} else if ("03".equals(hair_cd)) {
			setHairTypeButton(2);
		} else if ("04".equals(hair_cd)) {
			setHairTypeButton(3);
		} else if ("05".equals(hair_cd)) {
			setHairTypeButton(4);
		} else if ("06".equals(hair_cd)) {
			setHairTypeButton(5);
		} else {
			setHairTypeButton(0);
		}
		if ("M".equals(genderType)) {
			gender = genderType;
			setGenderButton(0);
		} else if ("F".equals(genderType)) {
			gender = genderType;
			setGenderButton(1);
		} else {
			gender = genderType;
			setGenderButton(2);
		}
	}

	/**
	 * Disk caching only, IN_SAMPLE_INT scaling and RGB_565 pixels, which take two bytes per pixel
	 * instead of four.
	 */
	private void imageOptionInit() {
		defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Shows element 0 by its prourl in imgUserMain and appends one inflated row per remaining
	 * element, using tprourl, in list order. It never clears layImageView, so a rebuild calls
	 * removeAllViews first. Example: with three pictures, item 0 goes to imgUserMain and rows for
	 * items 1 and 2 are added. An empty list leaves imgUserMain and the rows unchanged.
	 */
	private void initImageListView() {
		if (proImgArray.size() != 0) {
			ImageLoader.getInstance().displayImage(
					proImgArray.get(0).getProurl(), imgUserMain,
					animateFirstListener);
			for (int i = 0; i < proImgArray.size() - 1; i++) {
				// Position in proImgArray, one more than the loop counter because element 0 has no
				// row; captured as final for the click listener.
				final int index = i + 1;
				View view = mInflater.inflate(R.layout.item_profile_img_list,
						layImageView, false);
				ImageView imgUser = (ImageView) view
						.findViewById(R.id.img_profile_setting_user);
				ImageView imgMain = (ImageView) view
						.findViewById(R.id.img_profile_setting_user_main);
				ImageLoader.getInstance().displayImage(
						proImgArray.get(i + 1).getTprourl(), imgUser,
						animateFirstListener);
				// The main marker shows only on rows whose main_yn is "Y".
				if ("Y".equals(proImgArray.get(i + 1).getMain_yn())) {
					imgMain.setVisibility(View.VISIBLE);
				} else {
					imgMain.setVisibility(View.GONE);
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows marked main ignore clicks; others open the delete-or-set-main
						// choice for this index, reading proImgArray at click time.
						if (!"Y".equals(proImgArray.get(index).getMain_yn())) {
							// Dismissing the previously tracked dialog before replacing mDialog
							// keeps a single dialog referenced by the field; every dialog opened
							// in this class follows the same pattern.
							if (mDialog == null) {
								mDialog = createProPicSelectPopup(index);
								mDialog.show();
							} else {
								mDialog.dismiss();
								mDialog = createProPicSelectPopup(index);
								mDialog.show();
							}
						}
					}
				});

				layImageView.addView(view);
			}
		}
	}

	/**
	 * Clears all six hair buttons and selects one; selNum must be 0 to 5, and hairType must
	 * already be filled by initHairLayout.
	 */
	private void setHairTypeButton(int selNum) {
		for (int i = 0; i < 6; i++) {
			hairType[i].setSelected(false);
		}
		hairType[selNum].setSelected(true);
	}

	/**
	 * Same for the four body buttons; selNum 0 to 3 corresponds to body codes S, A, M, C in the
	 * click handler.
	 */
	private void setBodyTypeButton(int selNum) {
		for (int i = 0; i < 4; i++) {
			bodytype[i].setSelected(false);
		}
		bodytype[selNum].setSelected(true);
	}

	/**
	 * Same for the three gender buttons; 0, 1 and 2 stand for M, F and both (B in lookfor_cd).
	 */
	private void setGenderButton(int selNum) {
		for (int i = 0; i < 3; i++) {
			genderType[i].setSelected(false);
		}
		genderType[selNum].setSelected(true);
	}

	// API Method
	private void reqProfileInfo() {
		// Asks for the stored user's profile with that user's sequence and auth key; the reply is
		// handled in the PRO_0010 branch of onTaskComplete.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqPRO_0010(mContext, userseq, auth_key);
	}

	private void reqProfileSave(JSONArray imglist) {
		// Sends every editable value in one PRO_0050 request: the picture list and badgeList as
		// JSON text, the codes, mystat and fbopenstatus; a value no reply or edit has set is
		// passed as null.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqPRO_0050(mContext, userseq, auth_key,
				imglist.toString(), hair_cd, body_cd, job_cd, lookfor_cd,
				nat_cd, badgeList.toString(), mystat, fbopenstatus);
	}

	// 프로필 이미지 업로드 API호출
	private void reqProfilePicAdd(String uploadfile) {
		// Uploads one local file by path; the PRO_0020 reply adds the new picture to proImgArray
		// and rebuilds the rows.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqPRO_0020(mContext, userseq, auth_key,
				uploadfile);
	}

	// 나라코드 조회 API호출
	private void reqContrycode() {
		// Takes no user key; the reply fills countryName and contryListArray together.
		Protocol.getInstance().reqMEM_0030(mContext);
	}

	// 직업 리스트 조회 API호출
	private void reqJobList() {
		// Takes no user key; the reply fills jobList and jobListArray together.
		Protocol.getInstance().reqMEM_0040(mContext);
	}

	/**
	 * One listener for every clickable view, dispatched on view id. Selector buttons set a code
	 * field and update their button group at once. Dialog entries replace mDialog, and the
	 * lifestyle and message entries open other screens whose results return through
	 * onActivityResult with request codes 9 and 10.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_profile_setting_back:
				if (mDialog == null) {
					mDialog = createGoBackPopup();
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createGoBackPopup();
					mDialog.show();
				}
				break;
			case R.id.btn_profile_setting_save:
				Analytics.clickButton(mActivity, "myprofile", "Press Button",  "save_touch");
				
				if (mDialog == null) {
					mDialog = createSave();
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createSave();
					mDialog.show();
				}
				break;
			case R.id.btn_profile_setting_camera:
				mProfilepicController.doTakeAlbumAction();
				break;
			case R.id.btn_profile_setting_select_country:
				if (mDialog == null) {
					// countryName is built by the MEM_0030 reply; the tapped item index is looked
					// up in contryListArray, which shares its order.
					mDialog = createCountryCode(countryName);
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createCountryCode(countryName);
					mDialog.show();
				}
				break;
			case R.id.btn_profile_setting_workfor:
				if (mDialog == null) {
					mDialog = createJobCode(jobList);
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createJobCode(jobList);
					mDialog.show();
				}
				break;
			case R.id.btn_profile_setting_privacy_agreement:
				if (mDialog == null) {
					mDialog = createPrivacyAgreement();
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createPrivacyAgreement();
					mDialog.show();
				}
				break;
			case R.id.btn_profile_setting_hairstyle:
				if (mDialog == null) {
					mDialog = createHairStyle();
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createHairStyle();
					mDialog.show();
				}
				break;
			case R.id.btn_profile_setting_bodytype:
				if (mDialog == null) {
					mDialog = createBodyType();
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createBodyType();
					mDialog.show();
				}
				break;

			case R.id.btn_profile_setting_select_lifestyle:
				// Mode 1 plus the current badges as JSON text; request code 9 takes the returned
				// badge array.
				mIntent = new Intent(mContext, JoinLifeStyleActivity.class);
				mIntent.putExtra("mode", 1);
				mIntent.putExtra("badgeArray", badgeList.toString());
				startActivityForResult(mIntent, 9);
				break;
			case R.id.lay_profile_setting_user_msg:
				mIntent = new Intent(mContext, UserMessageActivity.class);
				// Mode 0 when there is no status message, otherwise mode 1 with the current
				// message; request code 10 brings the edited message back.
				if (TextUtils.isEmpty(mystat)) {
					mIntent.putExtra("mode", 0);
				} else {
					mIntent.putExtra("mode", 1);
					mIntent.putExtra("msg", mystat);
				}
				startActivityForResult(mIntent, 10);
				break;
			case R.id.btn_profile_setting_lookingfor:
				if (mDialog == null) {
					mDialog = createMatchingType();
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createMatchingType();
					mDialog.show();
				}
				break;

			// 헤어 스타일
			case R.id.btn_profile_setting_hair_01_m:
			case R.id.btn_profile_setting_hair_01_w:
				// The male and female button at the same position share one code, so hair_cd names
				// the same slot whichever row is shown.
				hair_cd = "01";
				setHairTypeButton(0);
				break;
			case R.id.btn_profile_setting_hair_02_m:
			case R.id.btn_profile_setting_hair_02_w:
				hair_cd = "02";
				setHairTypeButton(1);
				break;
			case R.id.btn_profile_setting_hair_03_m:
			case R.id.btn_profile_setting_hair_03_w:
				hair_cd = "03";
				setHairTypeButton(2);
				break;
			case R.id.btn_profile_setting_hair_04_m:
			case R.id.btn_profile_setting_hair_04_w:
				hair_cd = "04";
				setHairTypeButton(3);
				break;
			case R.id.btn_profile_setting_hair_05_m:
			case R.id.btn_profile_setting_hair_05_w:
				hair_cd = "05";
				setHairTypeButton(4);
				break;
			case R.id.btn_profile_setting_hair_06_m:
			case R.id.btn_profile_setting_hair_06_w:
				hair_cd = "06";
				setHairTypeButton(5);
				break;
			// BodyType - S : 슬림/저체중 / A : 마른 / M:보통 / C:귀여운
			case R.id.btn_profile_setting_body_01:
				body_cd = "S";
				setBodyTypeButton(0);
				break;
			case R.id.btn_profile_setting_body_02:
				body_cd = "A";
				setBodyTypeButton(1);
				break;
			case R.id.btn_profile_setting_body_03:
				body_cd = "M";
				setBodyTypeButton(2);
				break;
			case R.id.btn_profile_setting_body_04:
				body_cd = "C";
				setBodyTypeButton(3);
				break;
			// The buttons run M, F, B while createMatchingType lists F, M, B; each path maps its
			// choice to the same codes.
			case R.id.btn_profile_setting_male:
				lookfor_cd = "M";
				setGenderButton(0);
				break;
			case R.id.btn_profile_setting_female:
				lookfor_cd = "F";
				setGenderButton(1);
				break;
			case R.id.btn_profile_setting_both:
				lookfor_cd = "B";
				setGenderButton(2);
				break;

			}// End switch
		}
	};

	/**
	 * Turns a content URI into a file path by reading the MediaStore DATA column of the first row
	 * of the query; the cursor is closed in finally whether the read returns or throws.
	 */
	private String getRealContentPathFromUri(Uri uri) {
		Cursor cursor = null;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			cursor = mActivity.getContentResolver().query(uri, projection,
					null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			return cursor.getString(column_index);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Items 0, 1 and 2 set fbopenstatus to Y, F and N and show the chosen label; onTaskComplete
	 * shows the third label for N and for any other value.
	 */
	private AlertDialog createPrivacyAgreement() {
		final String[] modifyList = {
				mContext.getString(R.string.looking_for_facebook_01),
				mContext.getString(R.string.looking_for_facebook_02),
				mContext.getString(R.string.looking_for_facebook_03) };

		AlertDialog.Builder ab;
		try {
			// The themed constructor exists only from API level 11; on older platforms the call
			// throws NoSuchMethodError and the plain builder is used. Every dialog factory in this
			// class repeats this fallback.
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e1) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setTitle(mContext.getString(R.string.looking_for_facebook_title));
		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					fbopenstatus = "Y";
					break;
				case 1:
					fbopenstatus = "F";
					break;
				case 2:
					fbopenstatus = "N";
					break;
				}
				txtPrivateAgreement.setText(modifyList[item]);
			}
		});

		return ab.create();
	}

	/**
	 * Item i sets hair_cd to the two-digit code for i + 1 (item 2 gives "03") and updates only
	 * txtHairStyle; the hair button group keeps its selection.
	 */
	private AlertDialog createHairStyle() {
		final String[] modifyList = {
				mContext.getString(R.string.looking_for_hairtype01),
				mContext.getString(R.string.looking_for_hairtype02),
				mContext.getString(R.string.looking_for_hairtype03),
				mContext.getString(R.string.looking_for_hairtype04),
				mContext.getString(R.string.looking_for_hairtype05),
				mContext.getString(R.string.looking_for_hairtype06) };

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e1) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					hair_cd = "01";
					break;
				case 1:
					hair_cd = "02";
					break;
				case 2:
					hair_cd = "03";
					break;
				case 3:
					hair_cd = "04";
					break;
				case 4:
					hair_cd = "05";
					break;
				case 5:
					hair_cd = "06";
					break;
				}
				txtHairStyle.setText(modifyList[item]);
			}
		});

		return ab.create();
	}

	/**
	 * Items 0 to 3 map to S, A, M, C, the same order as the body buttons, and update only
	 * txtBodyType.
	 */
	private AlertDialog createBodyType() {
		final String[] modifyList = {
				mContext.getString(R.string.looking_for_bodytype01),
				mContext.getString(R.string.looking_for_bodytype02),
				mContext.getString(R.string.looking_for_bodytype03),
				mContext.getString(R.string.looking_for_bodytype04) };

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e1) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					body_cd = "S";
					break;
				case 1:
					body_cd = "A";
					break;
				case 2:
					body_cd = "M";
					break;
				case 3:
					body_cd = "C";
					break;
				}
				txtBodyType.setText(modifyList[item]);
			}
		});

		return ab.create();
	}

	/**
	 * Items map to F, M, B; onTaskComplete uses the same pairing when it shows matchingtype01 for
	 * F and matchingtype02 for M. The gender buttons are not updated here.
	 */
	private AlertDialog createMatchingType() {
		final String[] modifyList = {
				mContext.getString(R.string.looking_for_matchingtype01),
				mContext.getString(R.string.looking_for_matchingtype02),
				mContext.getString(R.string.looking_for_matchingtype03) };

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e1) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					lookfor_cd = "F";
					break;
				case 1:
					lookfor_cd = "M";
					break;
				case 2:
					lookfor_cd = "B";
					break;
				}
				txtMatchType.setText(modifyList[item]);
			}
		});

		return ab.create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK returns before data is read, so a cancelled picker or
		// screen changes nothing.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case 19:
			if (mProfilepicController == null)
				;
			// Reads the static Myinfo_SaveFileUri and Myinfo_SaveFilePath: the URI is set on the
			// controller's target image view and passed to getTargetCircleBitmap, then the file is
			// uploaded by its path.
			mProfilepicController.getTargetImageview().setImageURI(
					Myinfo_SaveFileUri);
			mProfilepicController.getTargetCircleBitmap(
					mProfilepicController.getTargetImageview(),
					Myinfo_SaveFileUri);
			reqProfilePicAdd(Myinfo_SaveFilePath);
			break;

		case 999: // 앨범에서 이미지를 불러온 경우
			Uri selectImageuri = data.getData();
			// The picked URI becomes a file path for the upload; the loading dialog shown next is
			// hidden by the PRO_0020 error branch or by the image listener once a picture load
			// ends.
			String originalFilePath = getRealContentPathFromUri(selectImageuri);
			CDialog.showLoading(mContext);
			reqProfilePicAdd(originalFilePath);
			break;

		case 9: // 라이프 스타일 선택 팝업에서 뱃지 선택후 선택된 어레이를 리턴
			// The returned array replaces badgeList wholesale, and its length becomes the shown
			// badge count.
			String badgeJson = data.getStringExtra("badgeArray");
			try {
				if (badgeList != null) {
					badgeList = null;
					badgeList = new JSONArray(badgeJson);
				} else {
					badgeList = new JSONArray(badgeJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			txtLifeStyle.setText(mContext.getString(
					R.string.join_lifestyle_select_cnt, badgeList.length()));
			break;

		case 10: // 내 자기소개 정보 저장후 리턴
			// mystat keeps the returned value for the save request; an empty message clears the
			// view text.
			mystat = data.getStringExtra("msg");
			if (TextUtils.isEmpty(mystat)) {
				txtUserMsg.setText(null);
			} else {
				txtUserMsg.setText(mystat);
			}
			break;
		}
	}


	/**
	 * Fades a loaded image in over 500 ms only the first time its URI is seen. displayedImages is
	 * static, so the record is shared by every listener instance in the process, and a URI shown
	 * once is displayed without animation afterwards. Completed, failed and cancelled loads each
	 * hide the loading dialog.
	 */
	private static class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {

		/**
		 * A synchronized list, so concurrent adds and lookups do not corrupt it; entries are never
		 * removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		public AnimateFirstDisplayListener() {
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			CDialog.hideLoading();
		}
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			CDialog.hideLoading();
		}
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first load of URI u finds no entry, so the view fades in and u is
				// added; a second load of u finds it and the bitmap shows directly. A null bitmap
				// skips this and only hides the dialog.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
			
			CDialog.hideLoading();
		}
	}

	/**
	 * Two-choice popup for a non-main row: the positive button leads to the delete confirmation
	 * and the negative one to the set-as-main confirmation, both for the same index.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createProPicSelectPopup(final int index) {

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e1) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.profile_setting_picture_title));
		ab.setMessage(null)
				.setCancelable(true)
				.setPositiveButton(
						mContext.getString(R.string.profile_setting_picture_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mDialog == null) {
									mDialog = createProPicDelPopup(index);
									mDialog.show();
								} else {
									mDialog.dismiss();
									mDialog = createProPicDelPopup(index);
									mDialog.show();
								}
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.profile_setting_picture_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mDialog == null) {
									mDialog = createSetMainPicPopup(index);
									mDialog.show();
								} else {
									mDialog.dismiss();
									mDialog = createSetMainPicPopup(index);
									mDialog.show();
								}
							}
						});

		return ab.create();
	}

	@SuppressLint("NewApi")
	private AlertDialog createProPicDelPopup(final int index) {

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e1) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext
				.getString(R.string.profile_setting_delete_title));
		ab.setMessage(
				mContext.getString(R.string.profile_setting_delete_context))
				.setCancelable(true)
				.setPositiveButton(
						mContext.getString(R.string.profile_setting_delete_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// index is at least 1 because only rows open this popup, so
								// element 0, the main picture, is never removed here.
								proImgArray.remove(index);
								layImageView.removeAllViews();
								initImageListView();
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.profile_setting_delete_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

		return ab.create();
	}

	@SuppressLint("NewApi")
	private AlertDialog createSetMainPicPopup(final int index) {

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e1) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext
				.getString(R.string.profile_setting_set_as_main_pic_title));
		ab.setMessage(
				mContext.getString(R.string.profile_setting_set_as_main_pic_context))
				.setCancelable(true)
				.setPositiveButton(
						mContext.getString(R.string.profile_setting_set_as_main_pic_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Flags are set before the move, while index and 0 still point at
								// the two pictures concerned; index is never 0 here, so they are
								// different entries.
								proImgArray.get(index).setMain_yn("Y");
								proImgArray.get(0).setMain_yn("N");
								DataProSetImg pData = proImgArray.get(index);
								proImgArray.remove(index);
								proImgArray.add(0, pData);

								layImageView.removeAllViews();
								initImageListView();
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.profile_setting_set_as_main_pic_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

		return ab.create();
	}

	@SuppressLint("NewApi")
	private AlertDialog createSave() {

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e1) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext
				.getString(R.string.profile_setting_set_save_title));
		ab.setMessage(
				mContext.getString(R.string.profile_setting_set_save_context))
				.setCancelable(true)
				.setPositiveButton(
						mContext.getString(R.string.profile_setting_set_save_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (proImgJsonArray != null) {
									proImgJsonArray = null;
								}
								proImgJsonArray = new JSONArray();
								for (int i = 0; i < proImgArray.size(); i++) {
									JSONObject data = new JSONObject();
									try {
										data.put("imgseq",
												proImgArray.get(i).getImgseq());
										data.put("main_yn", proImgArray.get(i)
												.getMain_yn());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									proImgJsonArray.put(data);
								}
								reqProfileSave(proImgJsonArray);
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.profile_setting_set_save_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

		return ab.create();
	}

	@SuppressLint("NewApi")
	private AlertDialog createGoBackPopup() {

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e1) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext
				.getString(R.string.profile_setting_set_go_back_title));
		ab.setMessage(
				mContext.getString(R.string.profile_setting_set_go_back_context))
				.setCancelable(true)
				.setPositiveButton(
						mContext.getString(R.string.profile_setting_set_go_back_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.profile_setting_set_go_back_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

		return ab.create();
	}

	/**
	 * Items come from countryName; the tapped index selects the entry in contryListArray, filled
	 * in the same order by the MEM_0030 branch. Only nat_cd and the country text change;
	 * imgCountry keeps its image.
	 */
	private AlertDialog createCountryCode(String[] contryName) {

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e1) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setItems(contryName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				nat_cd = contryListArray.get(item).getNat_cd();
				txtCountry.setText(contryListArray.get(item).getNat_nm());
			}
		});

		return ab.create();

	}

	/**
	 * Same pairing of jobList and jobListArray from MEM_0040; sets job_cd and the shown job name.
	 */
	private AlertDialog createJobCode(String[] jobName) {

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e1) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setItems(jobName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				job_cd = jobListArray.get(item).getJob_cd();
				txtWork.setText(jobListArray.get(item).getJob_nm());
			}
		});

		return ab.create();
	}

	/**
	 * Reads the whole nat_cd.json asset into a UTF-8 string, sizing the buffer by available() and
	 * reading it in one call; returns null on an IOException.
	 */
	private String loadJSONFromAsset(Context mContext) {
		String json = null;
		try {
			InputStream is = mContext.getAssets().open("nat_cd.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
	
	/**
	 * Looks up the object under key in the asset JSON and returns one of its names. It picks "KOR"
	 * when the stored nat code is "kor", otherwise "JPN" for device language "ja" and "USA" for
	 * any other language. A missing key or bad JSON leaves the empty string, as does a missing
	 * name field through optString. Example: stored code "kor" returns that object's KOR field.
	 */
	private String loadJSONNatName(Context context, String key) {
		String natName = "";
		String json = loadJSONFromAsset(context);
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonobj2 = jsonObject.getJSONObject(key);
			String nat = PreferenceUtil.instance(mContext).natCd();
						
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

	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {

		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e1) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().finish();
							MainActivity.getInstance().setInstance(null);
						}
						finish();
					}
				});
		return ab.create();
	}

	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		String protocolType = result.optString("protocolType"); // 요청 프로토콜 타입
		String strResult = result.optString("result"); // 요청 결과값
		String strMessage = result.optString("message"); // 요청 메세지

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
			if (protocolType.equals("PRO_0010")) { // 프로필 조회 프로토콜
				if ("200".equals(strResult)) { // 프로필 조회 content

					JSONObject data = result.optJSONObject("data");
					// optString gives an empty string for a missing field, so absent codes become
					// "" rather than null.
					hair_cd = data.optString("hair_cd");
					body_cd = data.optString("body_cd");
					job_cd = data.optString("job_cd");
					job_nm = data.optString("job_nm");
					lookfor_cd = data.optString("lookfor_cd"); // 찾는 성별
					nat_cd = data.optString("nat_cd");
					nat_nm = data.optString("nat_nm");
					gender = data.optString("gender");
					mystat = data.optString("mystat");
					String nick_nm = data.optString("nick_nm");
					fbopenstatus = data.optString("fbopenstatus");
					nationality = data.optString("nationality");

					JSONArray imglist = data.optJSONArray("imglist");
					// The reply holds every picture, so it replaces those in proImgArray, which may
					// hold the ones restored after a recreation.
					proImgArray.clear();
					// Each imglist entry becomes one DataProSetImg in reply order, so the reply's
					// first entry is what initImageListView shows in imgUserMain, whatever its
					// main_yn.
					for (int i = 0; i < imglist.length(); i++) {
						JSONObject jobj = imglist.optJSONObject(i);
						String imgseq = jobj.optString("imgseq");
						String prourl = jobj.optString("prourl");
						String prowidth = jobj.optString("prowidth");
						String proheight = jobj.optString("proheight");
						String tprourl = jobj.optString("tprourl");
						String tprowidth = jobj.optString("tprowidth");
						String tproheight = jobj.optString("tproheight");
						String main_yn = jobj.optString("main_yn");
						DataProSetImg pData = new DataProSetImg(imgseq, prourl,
								prowidth, proheight, tprourl, tprowidth,
								tproheight, main_yn);
						proImgArray.add(pData);
					}
					// Badges are appended to badgeList, which init created empty; the shown count
					// is the length of the reply's array.
					JSONArray badgelist = data.optJSONArray("badgelist");
					txtLifeStyle
							.setText(mContext.getString(
									R.string.join_lifestyle_select_cnt,
									badgelist.length()));
					for (int i = 0; i < badgelist.length(); i++) {
						JSONObject jobj = badgelist.optJSONObject(i);
						String badge_cd = jobj.optString("badge_cd");
						try {
							JSONObject badgeData = new JSONObject();
							badgeData.put("badge_cd", badge_cd);
							badgeList.put(badgeData);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (!TextUtils.isEmpty(nick_nm)) {
						txtUserName.setText(nick_nm);
					}
					// The name comes from the local asset keyed by nat_cd, not from nat_nm in the
					// reply.
					txtCountry.setText(loadJSONNatName(mContext, nat_cd));			
					// The nat_cd value is used directly as a drawable name; getIdentifier
					// returns 0 when no drawable of that name exists.
					int res = getResources().getIdentifier(nat_cd, "drawable", getPackageName());
					imgCountry.setImageResource(res);
					txtWork.setText(job_nm);
					if (!TextUtils.isEmpty(mystat)) {
						txtUserMsg.setText(mystat);
					}
					initImageListView();

					// There is no branch for other hair codes, so txtHairStyle keeps its current
					// text for them.
					if ("01".equals(hair_cd)) {
						txtHairStyle
								.setText(mContext
										.getString(R.string.looking_for_hairtype01));
					} else if ("02".equals(hair_cd)) {
						txtHairStyle
								.setText(mContext
										.getString(R.string.looking_for_hairtype02));
					} else if ("03".equals(hair_cd)) {
						txtHairStyle
								.setText(mContext
										.getString(R.string.looking_for_hairtype03));
					} else if ("04".equals(hair_cd)) {
						txtHairStyle
								.setText(mContext
										.getString(R.string.looking_for_hairtype04));
					} else if ("05".equals(hair_cd)) {
						txtHairStyle
								.setText(mContext
										.getString(R.string.looking_for_hairtype05));
					} else if ("06".equals(hair_cd)) {
						txtHairStyle
								.setText(mContext
										.getString(R.string.looking_for_hairtype06));
					}

					// bodyType
					if ("S".equals(body_cd)) {
						txtBodyType
								.setText(mContext
										.getString(R.string.looking_for_bodytype01));
					} else if ("A".equals(body_cd)) {
						txtBodyType
								.setText(mContext
										.getString(R.string.looking_for_bodytype02));
					} else if ("M".equals(body_cd)) {
						txtBodyType
								.setText(mContext
										.getString(R.string.looking_for_bodytype03));
					} else if ("C".equals(body_cd)) {
						txtBodyType
								.setText(mContext
										.getString(R.string.looking_for_bodytype04));
					} else {
						// Any other body code, empty included, is replaced by "S", so a later save
						// sends one of the four known codes.
						body_cd = "S";
						txtBodyType
								.setText(mContext
										.getString(R.string.looking_for_bodytype01));
					}

					// matching Type
					if ("M".equals(lookfor_cd)) {
						setGenderButton(0);
						txtMatchType
								.setText(mContext
										.getString(R.string.looking_for_matchingtype02));
					} else if ("F".equals(lookfor_cd)) {
						setGenderButton(1);
						txtMatchType
								.setText(mContext
										.getString(R.string.looking_for_matchingtype01));
					} else {
						// Anything other than M or F, empty included, selects both; lookfor_cd
						// itself keeps the value from the reply.
						setGenderButton(2);
						txtMatchType
								.setText(mContext
										.getString(R.string.looking_for_matchingtype03));
					}

					// Facebook open status
					if ("Y".equals(fbopenstatus)) {
						txtPrivateAgreement
								.setText(R.string.looking_for_facebook_01);
					} else if ("F".equals(fbopenstatus)) {
						txtPrivateAgreement
								.setText(R.string.looking_for_facebook_02);
					} else {
						// Any value other than Y or F shows the third label; fbopenstatus itself
						// keeps the value received.
						txtPrivateAgreement
								.setText(R.string.looking_for_facebook_03);
					}

				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}
			} else if (protocolType.equals("PRO_0020")) { // 프로필 사진 업로드
				if ("200".equals(strResult)) {
					JSONObject data = result.optJSONObject("data");
					String imgseq = data.optString("imgseq");
					String prourl = data.optString("prourl");
					String prowidth = data.optString("prowidth");
					String proheight = data.optString("proheight");
					String tprourl = data.optString("tprourl");
					String tprowidth = data.optString("tprowidth");
					String tproheight = data.optString("tproheight");
					// The first picture becomes the main one at index 0; later uploads go in at
					// index 1 as non-main, so the newest upload is the first row. Example: [A(Y),
					// B] plus new C gives [A(Y), C(N), B].
					if (proImgArray.size() == 0) {
						DataProSetImg dData = new DataProSetImg(imgseq, prourl,
								prowidth, proheight, tprourl, tprowidth,
								tproheight, "Y");
						proImgArray.add(dData);
					} else {
						DataProSetImg dData = new DataProSetImg(imgseq, prourl,
								prowidth, proheight, tprourl, tprowidth,
								tproheight, "N");
						proImgArray.add(1, dData);
					}
					layImageView.removeAllViews();
					initImageListView();
				} else {
					// Only the error branch hides the loading dialog here; on success the image
					// listener hides it when a picture load ends.
					CDialog.hideLoading();
					Utils.showErrorMessage(mContext, strMessage);
				}
			} else if (protocolType.equals("PRO_0050")) { // 프로필 정보 수정
				if ("200".equals(strResult)) {
					// On success the sliding menu and MainActivity are refreshed before this
					// screen closes.
					SlidingMenuBuilderBase.getInstance().reLoadMenu();
					MainActivity.getInstance().setRefresh();
					finish();
				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}
			} else if (protocolType.equals("MEM_0030")) { // 나라 리스트 조회

				if ("200".equals(strResult)) {
					JSONObject data = result.optJSONObject("data");
					// getJSONArray throws a JSONException when nat_list is missing, and
					// onTaskComplete passes it on to its caller.
					JSONArray nat_list_array = data.getJSONArray("nat_list");
					contryListArray.clear();
					countryName = new String[nat_list_array.length()];
					for (int i = 0; i < nat_list_array.length(); i++) {
						JSONObject nat_list_obj = nat_list_array
								.getJSONObject(i);
						// These locals hide the nat_cd and nat_nm fields, so building the list
						// leaves the user's current country unchanged; the list is rebuilt from
						// scratch to keep countryName and contryListArray the same length and
						// order.
						String nat_cd = nat_list_obj.optString("nat_cd");
						String nat_nm = nat_list_obj.optString("nat_nm");
						countryName[i] = nat_nm;
						DataContryCodeList cItem = new DataContryCodeList(
								nat_cd, nat_nm);
						contryListArray.add(cItem);
					}
				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}
			} else if (protocolType.equals("MEM_0040")) { // 직업 리스트 조회
				if ("200".equals(strResult)) {
					JSONObject data = result.optJSONObject("data");
					JSONArray job_list_array = data.getJSONArray("job_list");
					jobListArray.clear();
					jobList = new String[job_list_array.length()];
					for (int i = 0; i < job_list_array.length(); i++) {
						JSONObject job_list_obj = job_list_array
								.getJSONObject(i);
						// These locals hide the job_cd and job_nm fields, so building the list
						// leaves the user's current job unchanged.
						String job_cd = job_list_obj.optString("job_cd");
						String job_nm = job_list_obj.optString("job_nm");
						jobList[i] = job_nm;
						DataJobList jItem = new DataJobList(job_cd, job_nm);
						jobListArray.add(jItem);
					}
				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}
			}
		}
	}

}
