/*
 * Collects the sign-up profile for a user who arrived from a Facebook login and registers it with
 * the server. init reads the Facebook data from the launching Intent and wires the form widgets.
 * It also builds the nationality list from a bundled asset and, through Protocol, asks the server
 * for the residence and job lists; every server reply comes back through onTaskComplete. Form
 * choices land in shared String fields, which the confirm handler checks before calling
 * reqSendMyProfile. A successful MEM_0070 reply starts a chain: it stores userseq and auth_key,
 * sends the friend list (MEM_0080), then the likes (MEM_0090), and only then opens MainActivity
 * and closes this screen.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cydetra.flus.R;
import com.cydetra.flus.data.DataContryCodeList;
import com.cydetra.flus.data.DataJobList;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DoneTaskListener so Protocol replies reach onTaskComplete. Each AlertDialog opener
 * first dismisses whatever mDialog holds, so at most one of these list or popup dialogs is on
 * screen at a time.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class JoinActivity extends Activity implements DoneTaskListener {
	private String TAG = "F+LUS_JOIN_ACTIVITY";
	private Context mContext;
	private Activity mActivity;
	/**
	 * fb_id through birth_day, plus userImg, are copied from the launching Intent in init.
	 * birth_day is expected as MM/dd/yyyy, the pattern that createDatePicker and setToDateType
	 * parse.
	 */
	private String fb_id = null;
	private String email = null;
	private String first_nm = null;
	private String last_nm = null;
	private String birth_day = null;
	private String userImg = null;
	/**
	 * The three arrays are parsed from JSON strings in the Intent and later sent to the server as
	 * text. userImgArray goes with the profile, friendIdArray with MEM_0080 and userLikeArray with
	 * MEM_0090.
	 */
	private JSONArray userImgArray = null;
	private JSONArray friendIdArray = null;
	private JSONArray userLikeArray = null;
	/**
	 * Selected codes stay empty until chosen. gender is "M" or "F", hairStyle is "01" to "06", and
	 * bodyType is "S", "A", "M" or "C". The confirm handler treats empty or null as missing.
	 */
	private String gender = "";
	private String hairStyle = "";
	private String bodyType = "";
	/**
	 * jobCd, nationalityCd and residenceCd hold the codes of the list items picked in
	 * createJobCode and createCountryCode, not the names shown on screen.
	 */
	private String jobCd = "";
	private String nationalityCd = "";
	private String residenceCd = "";
	private String yourMsg = "";
	/**
	 * Birthday in the yyyyMMdd form sent to the server, e.g. 19900305. It is set from the Intent
	 * in init or by dateSetListener.
	 */
	private String selectedBirthDay = "";
	
	/**
	 * Re-entry guards for the man and woman hair-style groups. A guard is lowered while one row
	 * clears its sibling row, so the callback that clearing causes does nothing, and it is raised
	 * again at the end of each callback.
	 */
	private boolean isHairStyleManChecking = true;
	private boolean ishairStyleWomanChecking = true;
	
	// UI
	private AlertDialog mDialog = null;
	private DatePickerDialog mDatePicker = null;
	/**
	 * Reused for each screen this activity launches; init first points it at the launching Intent.
	 */
	private Intent mIntent;
	private LinearLayout mLayNationality;
	private DisplayImageOptions defaultOptions;
	private ImageLoader imgLoader;
	private LinearLayout mLayResidence;
	/**
	 * contryListArray and nationalityNames come from the bundled asset and feed the nationality
	 * dialog. natCdListArray and countryName come from the MEM_0030 reply and feed the residence
	 * dialog. Each list shares indexes with its name array.
	 */
	private ArrayList<DataContryCodeList> contryListArray = null;
	private ArrayList<DataContryCodeList> natCdListArray = null;
	/**
	 * jobListArray and jobList are filled together from the MEM_0040 reply, so the row picked in
	 * the job dialog indexes the matching entry.
	 */
	private ArrayList<DataJobList> jobListArray = null;
	/**
	 * Chosen lifestyle badges. The array starts empty, is replaced by the result of
	 * JoinLifeStyleActivity, and needs at least one entry before the form can be submitted.
	 */
	private JSONArray badgeJsonArray;
	private String[] jobList;
	private JSONArray natCdJsonArray;
	private String[] countryName; 
	private String[] nationalityNames;  
	
	/**
	 * Filled from the MEM_0070 reply and needed by the MEM_0080 and MEM_0090 requests that follow
	 * it.
	 */
	private String userseq = null;
	private String auth_key = null;
	
	// Widget
	private TextView txtUserName;
	private ImageView imgUser;
	private TextView txtBirthDay;
	private TextView txtGender;
	private TextView txtHairStyle;
	private TextView txtBodyType;
	private TextView txtNationality;
	private TextView txtResidence;
	private TextView txtWork;
	private TextView txtLifeStyle;
	private TextView txtYourMsg;
	private Button btnConfirm;
	private RadioGroup grpGender;
	private RadioGroup grpHairSytle_m_first;
	private RadioGroup grpHairSytle_m_second;
	private RadioGroup grpHairSytle_w_first;
	private RadioGroup grpHairSytle_w_second;
	private RadioGroup grpBodyType;
	private RadioButton btnHairStyle_m_01;
	private RadioButton btnHairStyle_w_01;
	private RelativeLayout btnBirth;
	private RelativeLayout btnCountry;
	private RelativeLayout btnResidence;
	private RelativeLayout btnLifeStyle;
	private RelativeLayout btnWork;
	private LinearLayout layhairStyle_m;
	private LinearLayout layHairStyle_w;
	private RelativeLayout btnGender;
	private LinearLayout btnHairStyle;
	private LinearLayout btnBodyType;
	private RelativeLayout btnYourMsg;
		
	// Animation눈속임용 이미지 로더
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
	//WidgetListener
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the id of the clicked view. List dialogs replace any open mDialog, and
			// the two sub-screens report back through onActivityResult with request codes 9 and
			// 10.
			switch (v.getId()) {
			case R.id.btn_join_confirm:
				// For the stored country "kor", init hides the nationality and residence rows.
				// Here they are not required and "kor" is sent for both; every other country must
				// also pick both.
				String contry = PreferenceUtil.instance(mContext).natCd();
				if ("kor".equals(contry)) {
					// Birthday, job, body type, hair style and gender must all be non-empty, and
					// at least one badge must be chosen. If any is missing, the requirement notice
					// is shown and nothing is sent.
					if (!TextUtils.isEmpty(selectedBirthDay) && !TextUtils.isEmpty(jobCd) && !TextUtils.isEmpty(bodyType) && !TextUtils.isEmpty(hairStyle) && !TextUtils.isEmpty(gender) && badgeJsonArray.length() != 0) {
						Analytics.clickButton(mActivity, "join_form", "Press Button", "fb_confirm_touch");
						// The loading indicator stays up across the MEM_0070, MEM_0080 and
						// MEM_0090 chain. onTaskComplete hides it on the first failing step or
						// after the last one.
						CDialog.showLoading(mContext);
						// Argument order matters: nationality comes before residence here, and
						// reqSendMyProfile passes them to the protocol in a different order.
						reqSendMyProfile(gender, selectedBirthDay, "kor", "kor", hairStyle, bodyType, jobCd, yourMsg);
					} else {
						// Dismissing the held dialog before replacing it keeps the older one from
						// staying open behind the new one. The same pattern repeats for every
						// dialog below.
						if (mDialog == null) {
							mDialog = createRequirement();
							mDialog.show();
						}else{
							mDialog.dismiss();
							mDialog = createRequirement();
							mDialog.show();
						}
					}
				}else{
					// Same check as above, with nationality and residence codes added.
					if (!TextUtils.isEmpty(selectedBirthDay) && !TextUtils.isEmpty(nationalityCd) && !TextUtils.isEmpty(residenceCd) && !TextUtils.isEmpty(jobCd) && !TextUtils.isEmpty(bodyType) && !TextUtils.isEmpty(hairStyle) && !TextUtils.isEmpty(gender) && badgeJsonArray.length() != 0) {
						Analytics.clickButton(mActivity, "join_form", "Press Button", "fb_confirm_touch");
						CDialog.showLoading(mContext);
						reqSendMyProfile(gender, selectedBirthDay, nationalityCd, residenceCd, hairStyle, bodyType, jobCd, yourMsg);
					} else {
						if (mDialog == null) {
							mDialog = createRequirement();
							mDialog.show();
						}else{
							mDialog.dismiss();
							mDialog = createRequirement();
							mDialog.show();
						}
					}
				}
				break;
			case R.id.btn_join_select_gender:
				if (mDialog == null) {
					mDialog = createGender();
					mDialog.show();
				}else{
					mDialog.dismiss();
					mDialog = createGender();
					mDialog.show();
				}
				break;
			case R.id.btn_join_select_nationality:
				if (mDialog == null) {
					mDialog = createCountryCode(nationalityNames, "nationality");
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createCountryCode(nationalityNames, "nationality");
					mDialog.show();
				}
				break;
			case R.id.btn_join_select_residence:
				if (mDialog == null) {
					mDialog = createCountryCode(countryName, "residence");
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createCountryCode(countryName, "residence");
					mDialog.show();
				}
				break;
			case R.id.btn_join_birthday:
				// The date picker has its own field, so opening it leaves mDialog alone. It is
				// rebuilt on each tap so it starts from birth_day again.
				if (mDatePicker == null) {
					mDatePicker = createDatePicker();
					mDatePicker.show();
				} else {
					mDatePicker.dismiss();
					mDatePicker = createDatePicker();
					mDatePicker.show();
				}
				break;
			case R.id.btn_join_workfor:
				if (mDialog == null) {
					mDialog = createJobCode(jobList);
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createJobCode(jobList);
					mDialog.show();
				}
				break;
			case R.id.btn_join_hairstyle:
				if (mDialog == null) {
					mDialog = createHairStyle();
					mDialog.show();
				}else{
					mDialog.dismiss();
					mDialog = createHairStyle();
					mDialog.show();
				}
				break;
			case R.id.btn_join_bodytype:
				if (mDialog == null) {
					mDialog = createBodyType();
					mDialog.show();
				}else{
					mDialog.dismiss();
					mDialog = createBodyType();
					mDialog.show();
				}
				break;
			case R.id.btn_join_lifestyle:
				mIntent = new Intent(mContext, JoinLifeStyleActivity.class);
				
				// Mode 0 opens the lifestyle screen empty. Mode 1 also passes the current badges
				// as JSON text so they can be edited.
				if (badgeJsonArray.length() == 0) {
					mIntent.putExtra("mode", 0);
				} else {
					mIntent.putExtra("mode", 1);
					mIntent.putExtra("badgeArray", badgeJsonArray.toString());
				}
				
				// Request code 9 is matched in onActivityResult to take back the badge array.
				startActivityForResult(mIntent, 9);
				break;
			case R.id.lay_join_user_message:
				mIntent = new Intent(mContext, UserMessageActivity.class);
				
				// The message screen follows the same pattern: mode 1 carries the existing text,
				// and request code 10 returns the new text.
				if(TextUtils.isEmpty(yourMsg)) {
					mIntent.putExtra("mode", 0);
				} else {
					mIntent.putExtra("mode", 1);
					mIntent.putExtra("msg", yourMsg);
				}

				startActivityForResult(mIntent, 10);
				break;
			default:
				break;
			}
		}
	};
	
	// 너 태어난게 언제니??
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Builds yyyyMMdd for the server and MM/dd/yyyy for the label. monthOfYear is
			// zero-based, hence the +1. For example, 1990, 2, 5 gives selectedBirthDay 19900305
			// and the label 03/05/1990.
			String selYear = Integer.toString(year);
			String selMonth = null;
			String selDay = null;
				
			// Months and days below 10 get a leading zero, so a four-digit year yields an
			// eight-digit value that setToDateType's pattern also produces.
			if( (monthOfYear + 1) < 10) {
				selMonth = "0" + Integer.toString(monthOfYear+1);
			} else {
				selMonth = Integer.toString(monthOfYear+1);
			}
				
			if( (dayOfMonth) < 10) {
				selDay = "0" + Integer.toString(dayOfMonth);
			} else {
				selDay = Integer.toString(dayOfMonth);
			}
				
			selectedBirthDay = selYear + selMonth + selDay;
			txtBirthDay.setText(selMonth+"/"+selDay+"/"+selYear);
		}
	};
	
	// 헤어스타일/체형 라디오 그룹 선택
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
			
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Changes in the gender radio group do nothing here; gender is set only through the
			// gender dialog.
			if (group == grpGender) {
				
			} else if (group == grpHairSytle_m_first) {
				// clearCheck on the sibling row reports -1 back through this listener, and the
				// checkedId test skips that call. With the guard down, the tapped button is
				// applied once and the sibling row ends with nothing checked, so the man's styles
				// act as one choice across two rows.
				if (checkedId != -1) {
					if (isHairStyleManChecking) {
						isHairStyleManChecking = false;
						grpHairSytle_m_second.clearCheck();
						setHairStyleView(group, checkedId);
					}
				}

				// The reset also runs for the -1 callback, so the guard is up again before the
				// next tap.
				isHairStyleManChecking = true;
			} else if (group == grpHairSytle_m_second) {
				if (checkedId != -1) {
					if (isHairStyleManChecking) {
						isHairStyleManChecking = false;
						grpHairSytle_m_first.clearCheck();
						setHairStyleView(group, checkedId);
					}
				}

				isHairStyleManChecking = true;

			} else if (group == grpHairSytle_w_first) {
				// The woman's two rows follow the same rule with their own flag, so clearing one
				// of them never touches the man's rows.
				if (checkedId != -1) {
					if (ishairStyleWomanChecking) {
						ishairStyleWomanChecking = false;
						grpHairSytle_w_second.clearCheck();
						setHairStyleView(group, checkedId);
					}
				}

				ishairStyleWomanChecking = true;
			} else if (group == grpHairSytle_w_second) {
				if (checkedId != -1) {
					if (ishairStyleWomanChecking) {
						ishairStyleWomanChecking = false;
						grpHairSytle_w_first.clearCheck();
						setHairStyleView(group, checkedId);
					}
				}

				ishairStyleWomanChecking = true;

			} else if (group == grpBodyType) {
				// Each body-type button maps to the code the body-type dialog gives for the same
				// position, e.g. btn_bodytype_03 gives "M". Any other id leaves bodyType
				// unchanged.
				if (checkedId != -1) {
					if (checkedId == R.id.btn_bodytype_01) {
						bodyType = "S";
					}
					
					if (checkedId == R.id.btn_bodytype_02) {
						bodyType = "A";
					}
					
					if (checkedId == R.id.btn_bodytype_03) {
						bodyType = "M";
					}
					
					if (checkedId == R.id.btn_bodytype_04) {
						bodyType = "C";
					}
				}
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with sceneOnStop in onStop, so analytics records when this screen is visible.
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
		// Both refer to this activity. They must be set before imageLoaderInit, which builds its
		// configuration from mContext, and before the Analytics calls.
		mContext = this;
		mActivity = this;
		
		// The loader must be configured before init asks it to show the profile image.
		imageLoaderInit();
		imageOptionInit();
		Analytics.initTracker(mActivity, "join_form");
		
		// The layout must be set before init, because init looks up every widget with
		// findViewById.
		setContentView(R.layout.activity_join);
		init();
	}

	private void init(){
		mIntent = getIntent();
		Intent intent = getIntent();
		// Hides any loading indicator still showing when this screen opens.
		CDialog.hideLoading();
		
		fb_id = intent.getStringExtra("fb_id");
		email = intent.getStringExtra("email");
		first_nm = intent.getStringExtra("first_nm");
		last_nm = intent.getStringExtra("last_nm");
		birth_day = intent.getStringExtra("birth_day");
		userImg = intent.getStringExtra("userImg");
		
		String userJson = intent.getStringExtra("userJsonArray");
		String friendJson = intent.getStringExtra("friendJsonArray");
		String userLikeJson = intent.getStringExtra("userLikeJsonArray");
		
		// A parse failure is only logged. Arrays parsed before the failing one keep their new
		// values, and the rest stay null.
		try {
			userImgArray = new JSONArray(userJson);
			friendIdArray = new JSONArray(friendJson);
			userLikeArray = new JSONArray(userLikeJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Starts empty, so the confirm check fails until a badge result arrives.
		badgeJsonArray = new JSONArray();
		
		imgUser = (ImageView) findViewById(R.id.img_join_user_main);
		
		// Shown through animateFirstListener, so the image fades in the first time its URL loads
		// in this process.
		imgLoader.getInstance().displayImage(userImg, imgUser, animateFirstListener);
		
		// Eliments
		grpGender = (RadioGroup) findViewById(R.id.grp_gender);
		grpGender.setOnCheckedChangeListener(mOnCheckedChangeListener);
		grpHairSytle_m_first = (RadioGroup) findViewById(R.id.grp_hairstyle_m_first);
		grpHairSytle_m_first.setOnCheckedChangeListener(mOnCheckedChangeListener);
		grpHairSytle_m_second = (RadioGroup) findViewById(R.id.grp_hairstyle_m_second);
		grpHairSytle_m_second.setOnCheckedChangeListener(mOnCheckedChangeListener);
		grpHairSytle_w_first = (RadioGroup) findViewById(R.id.grp_hairstyle_w_first);
		grpHairSytle_w_first.setOnCheckedChangeListener(mOnCheckedChangeListener);
		grpHairSytle_w_second = (RadioGroup) findViewById(R.id.grp_hairstyle_w_second);
		grpHairSytle_w_second.setOnCheckedChangeListener(mOnCheckedChangeListener);
		grpBodyType = (RadioGroup) findViewById(R.id.grp_bodytype);
		grpBodyType.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		layhairStyle_m = (LinearLayout) findViewById(R.id.lay_join_hairstyle_m);
		layHairStyle_w = (LinearLayout) findViewById(R.id.lay_join_hairstyle_w);
		
		btnHairStyle_m_01 = (RadioButton) findViewById(R.id.btn_hairstyle_01_m);
		btnHairStyle_w_01 = (RadioButton) findViewById(R.id.btn_hairstyle_01_w);
		
		mLayNationality = (LinearLayout) findViewById(R.id.lay_nationality);
		mLayResidence = (LinearLayout) findViewById(R.id.lay_residence);
		
		btnConfirm = (Button) findViewById(R.id.btn_join_confirm);
		btnConfirm.setOnClickListener(mOnClickListener);
		
		contryListArray = new ArrayList<DataContryCodeList>();
		natCdListArray = new ArrayList<DataContryCodeList>();
		jobListArray = new ArrayList<DataJobList>();
		

		// UI
		txtUserName = (TextView) findViewById(R.id.txt_join_user_name);
		
		if (!TextUtils.isEmpty(first_nm)) {
			txtUserName.setText(first_nm);
		}
		
		txtGender = (TextView) findViewById(R.id.txt_join_gender);
		txtHairStyle = (TextView) findViewById(R.id.txt_join_hair_style);
		txtBodyType = (TextView) findViewById(R.id.txt_join_body_type);
		txtBirthDay = (TextView) findViewById(R.id.txtJoinBirthDay);
		
		// A birth_day such as 03/05/1990 becomes 03051990 and then 19900305. If parsing fails,
		// setToDateType returns null, isNum rejects it and the label keeps its layout text. The
		// null birthday then counts as missing at confirm.
		if (!TextUtils.isEmpty(birth_day)) {
			selectedBirthDay = setToDateType(birth_day.replace("/", ""));
			if (isNum(selectedBirthDay)) {
				txtBirthDay.setText(birth_day);
			}
		}
		
		txtNationality = (TextView) findViewById(R.id.txtJoinNationality);
		txtResidence = (TextView) findViewById(R.id.txtJoinResidence);
		txtWork = (TextView) findViewById(R.id.txtJoinWork);
		txtLifeStyle = (TextView) findViewById(R.id.txtJoinLifeStyle);
		
		btnBirth = (RelativeLayout) findViewById(R.id.btn_join_birthday);
		btnBirth.setOnClickListener(mOnClickListener);
		btnCountry = (RelativeLayout) findViewById(R.id.btn_join_select_nationality);
		btnCountry.setOnClickListener(mOnClickListener);
		btnResidence = (RelativeLayout) findViewById(R.id.btn_join_select_residence);
		btnResidence.setOnClickListener(mOnClickListener);
		btnLifeStyle = (RelativeLayout) findViewById(R.id.btn_join_lifestyle);
		btnLifeStyle.setOnClickListener(mOnClickListener);
		btnWork = (RelativeLayout) findViewById(R.id.btn_join_workfor);
		btnWork.setOnClickListener(mOnClickListener);
		btnYourMsg = (RelativeLayout)findViewById(R.id.lay_join_user_message);
		btnYourMsg.setOnClickListener(mOnClickListener);
		
		btnGender = (RelativeLayout) findViewById(R.id.btn_join_select_gender);
		btnGender.setOnClickListener(mOnClickListener);
		btnHairStyle =  (LinearLayout) findViewById(R.id.btn_join_hairstyle);
		btnHairStyle.setOnClickListener(mOnClickListener);
		btnBodyType = (LinearLayout) findViewById(R.id.btn_join_bodytype);
		btnBodyType.setOnClickListener(mOnClickListener);
		
		txtYourMsg = (TextView)findViewById(R.id.txt_join_user_message);
		
		// Outside "kor", the residence list comes from the server, so MEM_0030 is requested only
		// on this branch. Nationality names always come from the asset through setArray.
		String contry = PreferenceUtil.instance(mContext).natCd();
		if ("kor".equals(contry)) {
			mLayNationality.setVisibility(View.GONE);
			mLayResidence.setVisibility(View.GONE);
		}
		else {
			mLayNationality.setVisibility(View.VISIBLE);
			mLayResidence.setVisibility(View.VISIBLE);
			
			reqContrycode();
		}
		
		setArray(mContext);
		// The job list is requested for every country; its reply fills the items of the job
		// dialog.
		reqJobList();
	}
	
	/**
	 * True when the string parses as a double. A null input returns false, since the
	 * NullPointerException Double.parseDouble throws for it is caught as well.
	 */
	private boolean isNum(String num) {
		boolean retValue = false;
		try {
			Double.parseDouble(num);
			retValue = true;
		} catch (NumberFormatException | NullPointerException e) {
			
		}
		
		return retValue;
	}
	
	private void imageLoaderInit(){
		// Sets up the shared ImageLoader singleton. It uses disk and memory caching, RGB_565
		// bitmaps at two bytes per pixel, and a weak-reference memory cache whose bitmaps the
		// garbage collector can reclaim.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheOnDisc(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(mContext)
			.defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache());
		
		ImageLoaderConfiguration config = builder.build();
	
		imgLoader = ImageLoader.getInstance();
		imgLoader.init(config);
	}
	
	private void imageOptionInit(){
		// Builds a second option set that skips the memory cache and decodes images downsampled by
		// an integer factor.
		defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/**
	 * Only non-empty values are saved. residenceCd, birth_day, badgeJsonArray and natCdListArray are
	 * not saved, so they are lost after a restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Keys such as isHairStyle and isNatCd must match the ones onRestoreInstanceState reads
		// back.
		if(!TextUtils.isEmpty(fb_id))
			outState.putString("fb_id", fb_id);
		
		if(!TextUtils.isEmpty(email))
			outState.putString("email", email);
		
		if(!TextUtils.isEmpty(first_nm))
			outState.putString("first_nm", first_nm);
		
		if(!TextUtils.isEmpty(last_nm))
			outState.putString("last_nm", last_nm);
		
		if(!TextUtils.isEmpty(hairStyle))
			outState.putString("isHairStyle", hairStyle);
		
		if(!TextUtils.isEmpty(bodyType))
			outState.putString("isBodyType", bodyType);
		
		if(!TextUtils.isEmpty(jobCd))
			outState.putString("isJobCd", jobCd);
		
		if(!TextUtils.isEmpty(nationalityCd))
			outState.putString("isNatCd", nationalityCd);
		
		if(!TextUtils.isEmpty(selectedBirthDay))
			outState.putString("selectedBirthDay", selectedBirthDay);
		
		if(!TextUtils.isEmpty(yourMsg))
			outState.putString("yourMsg", yourMsg);
		
		if(!TextUtils.isEmpty(userseq))
			outState.putString("userseq", userseq);
		
		if(!TextUtils.isEmpty(auth_key))
			outState.putString("auth_key", auth_key);
			
		if(userImgArray != null)
			outState.putString("userImgArray", userImgArray.toString());
		
		if(friendIdArray != null)
			outState.putString("friendIdArray", friendIdArray.toString());
		
		if(userLikeArray != null)
			outState.putString("userLikeArray", userLikeArray.toString());
		
		if(contryListArray != null)
			outState.putSerializable("contryListArray", contryListArray);
		
		if(jobListArray != null)
			outState.putSerializable("jobListArray", jobListArray);
			
		// gender is written even when empty, so it comes back as "" rather than null.
		outState.putString("isGender", gender);
		outState.putBoolean("isHairStyleManChecking", isHairStyleManChecking);
		outState.putBoolean("ishairStyleWomanChecking", ishairStyleWomanChecking);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onStart, so the values below overwrite what init set up during
		// onCreate, including the lists it rebuilt.
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			fb_id = savedInstanceState.getString("fb_id");
			email = savedInstanceState.getString("email");
			first_nm = savedInstanceState.getString("first_nm");
			last_nm = savedInstanceState.getString("last_nm");
			
			String userImgArrayString;
			try {
				userImgArrayString = savedInstanceState.getString("userImgArray");
				userImgArray = null;
				userImgArray = new JSONArray(userImgArrayString);
				
				String FriendIdArrayString = savedInstanceState.getString("friendIdArray");
				friendIdArray = null;
				friendIdArray = new JSONArray(FriendIdArrayString);
					
				String userLikeArrayString = savedInstanceState.getString("userLikeArray");
				userLikeArray = null;
				userLikeArray = new JSONArray(userLikeArrayString);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Keys missing from the bundle come back null, e.g. a hairStyle that was empty at save
			// time. TextUtils.isEmpty treats null like empty, so the confirm checks still see such
			// a field as missing.
			gender = savedInstanceState.getString("isGender");
			hairStyle = savedInstanceState.getString("isHairStyle");
			bodyType = savedInstanceState.getString("isBodyType");
			jobCd = savedInstanceState.getString("isJobCd");
			nationalityCd = savedInstanceState.getString("isNatCd");
			selectedBirthDay = savedInstanceState.getString("selectedBirthDay");
			// With the "" default, yourMsg never comes back null.
			yourMsg = savedInstanceState.getString("yourMsg", "");

			// A flag missing from the bundle reads as false.
			isHairStyleManChecking = savedInstanceState.getBoolean("isHairStyleManChecking");
			ishairStyleWomanChecking = savedInstanceState.getBoolean("ishairStyleWomanChecking");
			
			contryListArray = (ArrayList<DataContryCodeList>) savedInstanceState.getSerializable("contryListArray");
			jobListArray = (ArrayList<DataJobList>) savedInstanceState.getSerializable("jobListArray");
			
			userseq = savedInstanceState.getString("userseq");
			auth_key = savedInstanceState.getString("auth_key");
		}
	}
	
	private void setHairStyleView(boolean gender) {
		// true selects the woman's layout and false the man's. Either way, one layout is shown,
		// the other is hidden, the first style of the shown layout is checked and hairStyle
		// becomes "01".
		if (gender) {
			btnHairStyle_w_01.setChecked(true);
			hairStyle = "01";
			layhairStyle_m.setVisibility(View.GONE);
			layHairStyle_w.setVisibility(View.VISIBLE);
		} else {
			btnHairStyle_m_01.setChecked(true);
			hairStyle = "01";
			layhairStyle_m.setVisibility(View.VISIBLE);
			layHairStyle_w.setVisibility(View.GONE);
		}
	}
	
	private String loadJSONFromAsset(Context context) {
		String json = null;
		try {
			// Reads the whole asset in one pass, sizing the buffer from available(), and decodes
			// it as UTF-8. Any IOException yields null.
			InputStream is = context.getAssets().open("nat_cd3.json");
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
	 * Builds the nationality list from the bundled asset. nationalityNames holds the display names and
	 * contryListArray the code/name pairs at the same indexes, which the nationality dialog relies
	 * on. The language column is KOR when the stored country is "kor", JPN when the device
	 * language is "ja", and USA otherwise.
	 */
	private void setArray(Context context) {
		String jsonString = loadJSONFromAsset(context);
		
		String con = PreferenceUtil.instance(mContext).natCd();
		
		try {
			// Cleared first so a repeat call doesn't append a second copy and shift indexes
			// against nationalityNames.
			contryListArray.clear();
			
			natCdJsonArray = new JSONArray(jsonString);
			nationalityNames = new String[natCdJsonArray.length()];
			
			for (int i = 0; i < natCdJsonArray.length(); i++) {
				JSONObject jobj = natCdJsonArray.getJSONObject(i);
				// optString returns "" for a missing key, so a row without the chosen language
				// column still fills its slot and the indexes stay aligned.
				String natCode = jobj.optString("CODE");
				
				if ("kor".equals(con)) {
					String natName = jobj.optString("KOR");
					nationalityNames[i] = natName;
					DataContryCodeList cItem = new DataContryCodeList(natCode, natName);
					contryListArray.add(cItem);
				}else{
					String lang = PreferenceUtil.instance(mContext).deviceLang();
					
					String natName = "";
					if ("ja".equals(lang)) {
						natName = jobj.optString("JPN");
						nationalityNames[i] = natName;
						DataContryCodeList cItem = new DataContryCodeList(natCode, natName);
						contryListArray.add(cItem);
					}else	{
						natName = jobj.optString("USA");
						nationalityNames[i] = natName;
						DataContryCodeList cItem = new DataContryCodeList(natCode, natName);
						contryListArray.add(cItem);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setHairStyleView(RadioGroup group, int checkedId) {
		// Checks the tapped button again in its own group, then maps its id to a hair-style code.
		// The man and woman buttons with the same number share a code, e.g. btn_hairstyle_03_w
		// gives "03". An id outside the six leaves hairStyle unchanged.
		RadioButton rb = (RadioButton) findViewById(checkedId);
		rb.setChecked(true);
		
		if (group.getCheckedRadioButtonId() == R.id.btn_hairstyle_01_m || group.getCheckedRadioButtonId() == R.id.btn_hairstyle_01_w) {
			hairStyle = "01";
		} else if (group.getCheckedRadioButtonId() == R.id.btn_hairstyle_02_m || group.getCheckedRadioButtonId() == R.id.btn_hairstyle_02_w) {
			hairStyle = "02";
		} else if (group.getCheckedRadioButtonId() == R.id.btn_hairstyle_03_m || group.getCheckedRadioButtonId() == R.id.btn_hairstyle_03_w) {
			hairStyle = "03";
		} else if (group.getCheckedRadioButtonId() == R.id.btn_hairstyle_04_m || group.getCheckedRadioButtonId() == R.id.btn_hairstyle_04_w) {
			hairStyle = "04";
		} else if (group.getCheckedRadioButtonId() == R.id.btn_hairstyle_05_m || group.getCheckedRadioButtonId() == R.id.btn_hairstyle_05_w) {
			hairStyle = "05";
		} else if (group.getCheckedRadioButtonId() == R.id.btn_hairstyle_06_m || group.getCheckedRadioButtonId() == R.id.btn_hairstyle_06_w) {
			hairStyle = "06";
		}
	}
	
	private AlertDialog createGender() {
		// Row order decides the code: row 0 sets "M" and row 1 sets "F", and the label shows the
		// text of the chosen row.
		final String[] modifyList ={
			mContext.getString(R.string.join_cool_guy),
			mContext.getString(R.string.join_hot_girl)
		};
		
		AlertDialog.Builder ab;
		
		// The themed two-argument builder is tried first. If the platform lacks that constructor,
		// NoSuchMethodError falls back to the default theme; every dialog builder in this class
		// uses the same fallback.
		try{
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		}catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		
		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int item) {
			switch (item) {
			case 0:
				gender = "M";
				break;
			case 1:
				gender = "F";
				break;
			}
			
			txtGender.setText(modifyList[item]);
		}
		});
		
		return ab.create();
	}
	
	private AlertDialog createHairStyle() {
		// Rows 0 to 5 set hairStyle to "01" through "06", the same codes the radio buttons give,
		// so either input fills the one field.
		final String[] modifyList ={
				mContext.getString(R.string.looking_for_hairtype01),
				mContext.getString(R.string.looking_for_hairtype02),
				mContext.getString(R.string.looking_for_hairtype03),
				mContext.getString(R.string.looking_for_hairtype04),
				mContext.getString(R.string.looking_for_hairtype05),
				mContext.getString(R.string.looking_for_hairtype06)
			};
			
			AlertDialog.Builder ab;
			
			try{
				ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
			}catch (NoSuchMethodError e) {
				ab = new AlertDialog.Builder(mContext);
			}
			
			ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					hairStyle = "01";
					break;
				case 1:
					hairStyle = "02";
					break;
				case 2:
					hairStyle = "03";
					break;
				case 3:
					hairStyle = "04";
					break;
				case 4:
					hairStyle = "05";
					break;
				case 5:
					hairStyle = "06";
					break;
				}
				
				txtHairStyle.setText(modifyList[item]);
			}
			});
			
			return ab.create();
	}
	
	private AlertDialog createBodyType() {
		// Rows 0 to 3 give "S", "A", "M" and "C", matching the body-type radio buttons at the same
		// positions.
		final String[] modifyList ={
				mContext.getString(R.string.looking_for_bodytype01),
				mContext.getString(R.string.looking_for_bodytype02),
				mContext.getString(R.string.looking_for_bodytype03),
				mContext.getString(R.string.looking_for_bodytype04)
			};
			
			AlertDialog.Builder ab;
			
			try{
				ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
			}catch (NoSuchMethodError e) {
				ab = new AlertDialog.Builder(mContext);
			}
			
			ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					bodyType = "S";
					break;
				case 1:
					bodyType = "A";
					break;
				case 2:
					bodyType = "M";
					break;
				case 3:
					bodyType = "C";
					break;
				}
				
				txtBodyType.setText(modifyList[item]);
			}
			});
			
			return ab.create();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the current badges and message unchanged.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case 9:
				// The returned badges replace the old array rather than merging with it, and the
				// label shows how many there are.
				String badgeJson = data.getStringExtra("badgeArray");
				
				try {
					if (badgeJsonArray != null) {
						badgeJsonArray = null;
						badgeJsonArray = new JSONArray(badgeJson);
						txtLifeStyle.setText(mContext.getString(R.string.join_lifestyle_select_cnt, badgeJsonArray.length()));
					} else {
						badgeJsonArray = new JSONArray(badgeJson);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 10:
				// The returned text replaces the stored message and its label. The next tap on the
				// message row opens in mode 1 only if this text is non-empty.
				yourMsg = data.getStringExtra("msg");
				txtYourMsg.setText(yourMsg);
				break;
			}
		}
	}
	
	private DatePickerDialog createDatePicker() {
		// Opens on birth_day when one was given, otherwise on today. Calendar.MONTH is zero-based,
		// as DatePickerDialog expects, so March comes through as 2.
		GregorianCalendar calendar = new GregorianCalendar();
		
		int year = 0;
		int month = 0;
		int day = 0;
		
		DatePickerDialog datePicker = null; 
		
		if (!TextUtils.isEmpty(birth_day)) {
			DateFormat sdFromat = new SimpleDateFormat("MM/dd/yyyy");
			
			try {
				// If the date fails to parse, the error is logged and year, month and day stay 0.
				calendar.setTime(sdFromat.parse(birth_day));
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		
		try{
			datePicker  = new DatePickerDialog(mContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, dateSetListener, year, month, day);
			// ColorDrawable(0) is fully transparent, replacing the window's default background.
			datePicker.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}catch(NoSuchMethodError e){
			datePicker = new DatePickerDialog(mContext, dateSetListener, year, month, day);
		}
		
		// The picker shows spinners only, and setMaxDate with the current time keeps a future
		// birthday from being chosen.
		datePicker.getDatePicker().setCalendarViewShown(false);
		datePicker.getDatePicker().setMaxDate(new Date().getTime());
		
		return datePicker;
	}
	
	private String setToDateType(String date) {
		// Converts MMddyyyy to yyyyMMdd, e.g. 03051990 to 19900305. On a parse error it logs and
		// returns null.
		String setDate = null; 
		SimpleDateFormat originFormat = new SimpleDateFormat("MMddyyyy");
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMdd");
		
		try {
			Date origin = originFormat.parse(date);
			setDate = transFormat.format(origin);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return setDate;
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createCountryCode(String[] modifyList, final String mode) {
		AlertDialog.Builder ab;
		
		try{
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		}catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		
		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int item) {
			// mode decides which list the row index reads from, so the names passed in must follow
			// that list's order: nationalityNames with contryListArray, and countryName with
			// natCdListArray.
			if ("nationality".equals(mode)) {
				nationalityCd = contryListArray.get(item).getNat_cd();
				txtNationality.setText(contryListArray.get(item).getNat_nm());
			} else if ("residence".equals(mode)) {
				residenceCd = natCdListArray.get(item).getNat_cd();
				txtResidence.setText(natCdListArray.get(item).getNat_nm());
			}
		}
		});
		
		return ab.create();
	}
	
	private AlertDialog exitPopup() {
		AlertDialog.Builder ab;
		
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		
		ab.setTitle(mContext.getString(R.string.exit_popup_title));
		ab.setMessage(mContext.getString(R.string.exit_popup_context));
		ab.setPositiveButton(mContext.getString(R.string.exit_popup_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Leaving the form ends the Facebook session, clears its cached token and wipes
				// every stored preference before closing this screen.
				if (Session.getActiveSession() != null) {
					Session session = Session.getActiveSession();
					session.closeAndClearTokenInformation();
				}
				
				PreferenceUtil.instance(mContext).allClear();
				finish();
			}
		});
		
		// Cancel has no action of its own; the dialog just closes.
		ab.setNegativeButton(mContext.getString(R.string.exit_popup_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		return ab.create();
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createJobCode(String[] modifyList) {
		AlertDialog.Builder ab;
		
		try{
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		}catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		
		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int item) {
			// The row index picks the code from jobListArray, which MEM_0040 filled in the same
			// order as jobList.
			jobCd = jobListArray.get(item).getJob_cd();
			txtWork.setText(jobListArray.get(item).getJob_nm());
		}
		});
		
		return ab.create();
	}
	
	@Override
	public void onBackPressed() {
		// Back never closes the screen directly. It asks through exitPopup, which signs out before
		// finishing.
		if (mDialog == null) {
			mDialog = exitPopup();
			mDialog.show();
		} else {
			mDialog.dismiss();
			mDialog = exitPopup();
			mDialog.show();
		}
	}
	
	private void reqSendMyProfile(String gender, String birthday, String nat_cd, String nat_cd2, String hair_cd, String body_cd, String job_cd, String your_msg) {
		// Stored coordinates are sent as they are, or as "0" when empty.
		String latitude = PreferenceUtil.instance(mContext).locationLat();
		String longitude = PreferenceUtil.instance(mContext).locationLong();
		
		// The image and badge arrays go as JSON text. The reply arrives in onTaskComplete as
		// MEM_0070.
		Protocol.getInstance().reqMEM_0070(mContext, fb_id, email, first_nm, last_nm, gender, birthday, nat_cd2, hair_cd, body_cd, job_cd, TextUtils.isEmpty(latitude) ? "0" : latitude, TextUtils.isEmpty(longitude) ? "0" : longitude, userImgArray.toString(), badgeJsonArray.toString(), your_msg, nat_cd);
	}
	
	
	private void reqSendFriendInfo(String userseq, String auth_key) {
		// Second step of sign-up: sends the friend list with the userseq and auth_key from the
		// MEM_0070 reply.
		Protocol.getInstance().reqMEM_0080(mContext, userseq, auth_key, friendIdArray.toString());
	}
	
	private void reqSendUserLikeInfo() {
		// Third step. It reads the userseq and auth_key fields that the MEM_0070 branch set.
		Protocol.getInstance().reqMEM_0090(mContext, userseq, auth_key, userLikeArray.toString());
	}
	
	private void goMainActivity() {
		// Called right after finish() in onTaskComplete. finish only marks this activity to close,
		// so this method still starts MainActivity.
		mIntent = new Intent(mContext, MainActivity.class);
		startActivity(mIntent);
	}
	
	private void reqContrycode() {
		Protocol.getInstance().reqMEM_0030(mContext);
	}
	
	private void reqJobList() {
		Protocol.getInstance().reqMEM_0040(mContext);
	}
	
	private AlertDialog createRequirement() {
		AlertDialog.Builder ab;
		
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}

		// Has only an OK button, which closes the notice and leaves the form as it was.
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.join_title_flus));
		ab.setMessage(mContext.getString(R.string.join_context)).setCancelable(true).setPositiveButton(mContext.getString(R.string.join_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		return ab.create();
	}
	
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
		// Not cancelable, so OK is the only way out; it finishes this screen and kills the app's
		// process.
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		
		return ab.create();
	}
	
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		// Replies carry protocolType, result and message. optString gives "" for a missing key, so
		// a reply without a type matches none of the branches below.
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");
		
		// Result 444 is checked before the protocol type, so it shows the forced-exit dialog
		// whatever request the reply answers.
		if ("444".equals(strResult)) {
			if (mDialog == null) {
				mDialog = createForceExit();
				mDialog.show();
			} else {
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
		} else if (protocolType.equals("MEM_0030")) {
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				JSONArray nat_list_array = data.getJSONArray("nat_list");
				// The residence list is rebuilt from scratch. natCdListArray is cleared and
				// countryName is sized to the reply, so both share indexes for the residence
				// dialog.
				natCdListArray.clear();
				countryName = new String[nat_list_array.length()];
				
				for (int i = 0; i < nat_list_array.length(); i++) {
					JSONObject nat_list_obj = nat_list_array.getJSONObject(i);
					String nat_cd = nat_list_obj.optString("nat_cd");
					String nat_nm = nat_list_obj.optString("nat_nm");
					countryName[i] = nat_nm;
					
					DataContryCodeList cItem = new DataContryCodeList(nat_cd, nat_nm);
					natCdListArray.add(cItem);
				}
			} else {
				Utils.showErrorMessage(mContext, strMessage);
			}
		} else if (protocolType.equals("MEM_0040")) {
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				JSONArray job_list_array = data.getJSONArray("job_list");
				// Jobs are rebuilt the same way, keeping jobListArray and jobList aligned.
				jobListArray.clear();
				jobList = new String[job_list_array.length()];
				
				for (int i = 0; i < job_list_array.length(); i++) {
					JSONObject job_list_obj = job_list_array.getJSONObject(i);
					String job_cd = job_list_obj.optString("job_cd");
					String job_nm = job_list_obj.optString("job_nm");
					jobList[i] = job_nm;
					
					DataJobList jItem = new DataJobList(job_cd, job_nm);
					jobListArray.add(jItem);
				}
			} else {
				Utils.showErrorMessage(mContext, strMessage);
			}
		}else if (protocolType.equals("MEM_0070")) {
			// On success, userseq and auth_key are stored in preferences and the chain moves on to
			// MEM_0080. On failure, the loading indicator is hidden and the server's message is
			// shown.
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				userseq = data.optString("userseq");
				auth_key = data.optString("auth_key");
				String personalSync = data.optString("personalsync");
				String friendSync = data.optString("friendsync");
				String likeSync = data.optString("likesync");
				
				PreferenceUtil.instance(mContext).putUserSeq(userseq);
				PreferenceUtil.instance(mContext).putAuthKey(auth_key);
			
				reqSendFriendInfo(userseq, auth_key);
			}else{
				CDialog.hideLoading();
				Utils.showErrorMessage(mContext, strMessage);
			}
		} else if (protocolType.equals("MEM_0080")) {
			if ("200".equals(strResult)) {
				// With the friends stored, the likes are sent next.
				reqSendUserLikeInfo();
			}else{
				CDialog.hideLoading();
				Utils.showErrorMessage(mContext, strMessage);
			}
		} else if (protocolType.equals("MEM_0090")) {
			if ("200".equals(strResult)) {
				// Last step of the chain: hides the indicator, closes this screen and opens
				// MainActivity.
				CDialog.hideLoading();
				finish();
				goMainActivity();
			}else{
				CDialog.hideLoading();
				Utils.showErrorMessage(mContext, strMessage);
			}
		}
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static, so URLs that have already faded in are remembered across screens for the life of
		 * the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only an image's first successful load fades in, over 500 ms; later loads of the
				// same URL appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
