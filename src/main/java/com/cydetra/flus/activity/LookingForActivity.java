/*
 * Screen where the user picks optional search criteria (age band, job, country, lifestyle badge,
 * hair type, body type) and then spends items to run a targeted match search. On creation it loads
 * a badge code-to-name map from assets, picks the male or female hair button set from stored
 * gender preferences, and requests the job and country lists. Every server reply arrives in
 * onTaskComplete and is routed by its protocolType. Pressing find sends the chosen codes as a
 * MAT_0041 check; a reply code of 3 opens a confirmation that, with at least 10 items, issues an
 * ITM_0050 purchase. A successful purchase returns all criteria plus the item sequence to the
 * caller and finishes. The six selection codes are shared state written by the buttons, the list
 * dialogs and the lifestyle screen's result, and read when searching, saving state or returning.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cydetra.flus.R;
import com.cydetra.flus.data.DataContryCodeList;
import com.cydetra.flus.data.DataJobList;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DoneTaskListener so protocol replies can be delivered to onTaskComplete below.
 */
public class LookingForActivity extends Activity implements
		DoneTaskListener {
	/**
	 * Static handle to the live screen, set in init and cleared in onDestroy, so other code can
	 * reach it through getInstance; it is null before the first init and after the last onDestroy.
	 */
	public static LookingForActivity instance = null;

	public static LookingForActivity getInstance() {
		return instance;
	}

	/**
	 * mActivity and mContext both refer to this activity. mIntent is reused for the lifestyle
	 * request, the item screen launch and the final result.
	 */
	private Activity mActivity;
	private Context mContext;
	private Intent mIntent;
	/**
	 * Kept so repeated no-match replies update and reshow one toast instead of creating a new one
	 * each time.
	 */
	private Toast mToast;

	private Button btnBack;
	private RelativeLayout btnAge;
	private RelativeLayout btnWork;
	private RelativeLayout btnCountry;
	private RelativeLayout btnLifeStyle;
	private RelativeLayout btnHairStyle;
	private RelativeLayout btnBodyType;
	private LinearLayout btnFind;

	private TextView txtAge;
	private TextView txtWork;
	private TextView txtCountry;
	private TextView txtLifeStyle;
	private TextView txtHairStyle;
	private TextView txtBodyType;

	/**
	 * Selected criteria codes sent to the server. Each starts null and becomes an empty string
	 * when the user clears it; TextUtils.isEmpty treats both as unset, which the find check and
	 * onSaveInstanceState rely on.
	 */
	private String hair_cd = null;
	private String body_cd = null;
	private String job_cd = null;
	/**
	 * Set only from the lifestyle screen's result in onActivityResult.
	 */
	private String badge_cd = null;
	/**
	 * One of "11" to "14", chosen by row order in createAgeCode.
	 */
	private String age_cd = null;
	private String nat_cd = null;

	private LinearLayout btnBodyType01;
	private LinearLayout btnBodyType02;
	private LinearLayout btnBodyType03;
	private LinearLayout btnBodyType04;

	private LinearLayout btnHairType01_m;
	private LinearLayout btnHairType02_m;
	private LinearLayout btnHairType03_m;
	private LinearLayout btnHairType04_m;
	private LinearLayout btnHairType05_m;
	private LinearLayout btnHairType06_m;

	private LinearLayout btnHairType01_w;
	private LinearLayout btnHairType02_w;
	private LinearLayout btnHairType03_w;
	private LinearLayout btnHairType04_w;
	private LinearLayout btnHairType05_w;
	private LinearLayout btnHairType06_w;

	/**
	 * Containers for the two hair button sets; init shows exactly one and hides the other.
	 */
	private LinearLayout layHairType_m;
	private LinearLayout layHairType_w;

	/**
	 * hairType holds the six buttons of whichever set initHairLayout wired, so indexes 0 to 5
	 * always address the visible set; bodytype holds the four body buttons in code order S, A, M,
	 * C.
	 */
	private LinearLayout[] hairType;
	private LinearLayout[] bodytype;

	/**
	 * The single dialog this screen tracks. Every opener dismisses the previous one before
	 * replacing the reference, so an older dialog is not left on screen.
	 */
	private AlertDialog mDialog = null;
	private ImageView imgFind;

	/**
	 * Display names for the job and country dialogs. Index 0 is the not-selected label and index
	 * i+1 is server entry i, keeping them aligned with jobListArray and contryListArray.
	 */
	private String[] jobList = null;
	private String[] countryNameList = null;

	/**
	 * Code/name pairs in the same order as countryNameList, so a dialog row index maps directly to
	 * a country code.
	 */
	private ArrayList<DataContryCodeList> contryListArray = null;

	private ArrayList<DataJobList> jobListArray = null;

	/**
	 * Reports scene start and stop to Analytics; mActivity is already set because onCreate always
	 * runs before onStart.
	 */
	protected void onStart() {
		super.onStart();
		Analytics.sceneOnStart(mActivity);
	}

	protected void onStop() {
		super.onStop();
		Analytics.sceneOnStop(mActivity);
	}

	/**
	 * @ Desc 액티비티 생성시 호출 함수
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_looking_for);
		// mActivity is assigned before initTracker, which receives it.
		mActivity = this;
		Analytics.initTracker(mActivity, "unique_matching");
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle so getInstance stops returning a destroyed screen.
		instance = null;
	}

	/**
	 * @ Desc Activity관련 variable 및 View와 variable reference 및 초기값 셋팅
	 */
	private void init() {
		// Publishes the static handle and the context that every dialog and request below uses.
		instance = this;
		mContext = LookingForActivity.this;

		// The loading indicator stays up until the job list reply reaches onTaskComplete, where
		// both its success and failure branches hide it.
		CDialog.showLoading(mContext);
		// Badge names are loaded here, before any lifestyle result can come back, because
		// onActivityResult looks names up in badgesMap.
		loadJSONBadgeName();

		btnBack = (Button) findViewById(R.id.btn_lookingfor_back);
		btnBack.setOnClickListener(mOnClickListener);

		// badgeArray starts empty, so the lifestyle button opens in mode 3 until a selection is
		// returned.
		badgeArray = new JSONArray();

		// The list containers are created before the requests at the end of init, so the reply
		// handler can clear and refill them.
		contryListArray = new ArrayList<DataContryCodeList>();
		jobListArray = new ArrayList<DataJobList>();

		badgeJsonArray = new JSONArray();

		layHairType_m = (LinearLayout) findViewById(R.id.lay_lookingfor_hair_m);
		layHairType_w = (LinearLayout) findViewById(R.id.lay_lookingfor_hair_w);
		imgFind = (ImageView) findViewById(R.id.img_lookingfor_find);

		btnBodyType01 = (LinearLayout) findViewById(R.id.btn_lookingfor_body_01);
		btnBodyType02 = (LinearLayout) findViewById(R.id.btn_lookingfor_body_02);
		btnBodyType03 = (LinearLayout) findViewById(R.id.btn_lookingfor_body_03);
		btnBodyType04 = (LinearLayout) findViewById(R.id.btn_lookingfor_body_04);

		btnBodyType01.setOnClickListener(mOnClickListener);
		btnBodyType02.setOnClickListener(mOnClickListener);
		btnBodyType03.setOnClickListener(mOnClickListener);
		btnBodyType04.setOnClickListener(mOnClickListener);

		btnAge = (RelativeLayout) findViewById(R.id.btn_lookingfor_age);
		btnAge.setOnClickListener(mOnClickListener);

		btnWork = (RelativeLayout) findViewById(R.id.btn_lookingfor_workfor);
		btnWork.setOnClickListener(mOnClickListener);

		btnCountry = (RelativeLayout) findViewById(R.id.btn_lookingfor_select_country);
		btnCountry.setOnClickListener(mOnClickListener);

		btnLifeStyle = (RelativeLayout) findViewById(R.id.btn_lookingfor_select_lifestyle);
		btnLifeStyle.setOnClickListener(mOnClickListener);

		btnHairStyle = (RelativeLayout) findViewById(R.id.btn_lookingfor_hairstyle);
		btnHairStyle.setOnClickListener(mOnClickListener);

		btnBodyType = (RelativeLayout) findViewById(R.id.btn_lookingfor_bodytype);
		btnBodyType.setOnClickListener(mOnClickListener);

		txtAge = (TextView) findViewById(R.id.txt_lookingfor_age);
		txtWork = (TextView) findViewById(R.id.txt_lookingfor_work);
		txtCountry = (TextView) findViewById(R.id.txt_lookingfor_country);
		txtLifeStyle = (TextView) findViewById(R.id.txt_lookingfor_lifestyle);
		txtHairStyle = (TextView) findViewById(R.id.txt_looking_for_hair_style);
		txtBodyType = (TextView) findViewById(R.id.txt_looking_for_body_type);

		btnFind = (LinearLayout) findViewById(R.id.btn_lookingfor_find);
		// The touch listener drives the press animation only; the click listener still runs the
		// search because onTouch forwards each event to the view first.
		btnFind.setOnTouchListener(mOnTouchListener);
		btnFind.setOnClickListener(mOnClickListener);

		// These two preferences choose which hair button set is shown and wired. Looking for M
		// shows the male set and F the female set; B or any other value falls back to the opposite
		// of the user's own gender. For example, myGender M shows the W set, and any other own
		// gender shows the M set.
		String lookGender = PreferenceUtil.instance(mContext).lookingForGender();
		String myGender = PreferenceUtil.instance(mContext).myGender();

		// Indexes follow body codes S, A, M, C, matching setBodyTypeButton and the click cases.
		bodytype = new LinearLayout[4];
		bodytype[0] = btnBodyType01;
		bodytype[1] = btnBodyType02;
		bodytype[2] = btnBodyType03;
		bodytype[3] = btnBodyType04;

		if ("M".equals(lookGender)) {
			layHairType_m.setVisibility(View.VISIBLE);
			layHairType_w.setVisibility(View.INVISIBLE);
			initHairLayout("M");
		} else if ("F".equals(lookGender)) {
			layHairType_m.setVisibility(View.INVISIBLE);
			layHairType_w.setVisibility(View.VISIBLE);
			initHairLayout("W");
		} else if ("B".equals(lookGender)) {
			if ("M".equals(myGender)) {
				layHairType_m.setVisibility(View.INVISIBLE);
				layHairType_w.setVisibility(View.VISIBLE);
				initHairLayout("W");
			} else {
				layHairType_m.setVisibility(View.VISIBLE);
				layHairType_w.setVisibility(View.INVISIBLE);
				initHairLayout("M");
			}
		} else {
			if ("M".equals(myGender)) {
				layHairType_m.setVisibility(View.INVISIBLE);
				layHairType_w.setVisibility(View.VISIBLE);
				initHairLayout("W");
			} else {
				layHairType_m.setVisibility(View.VISIBLE);
				layHairType_w.setVisibility(View.INVISIBLE);
				initHairLayout("M");
			}
		}

		// Both list replies arrive asynchronously through onTaskComplete; on a fresh start jobList
		// and countryNameList stay null until then.
		reqJobList();
		reqContrycode();
	}

	/**
	 * Calls the view's own onTouchEvent first so press state and click dispatch still happen. For
	 * the find button it then plays pop_in on press and pop_out on release on imgFind, and
	 * fill-after keeps each animation's final frame until the next one starts. A touch on any
	 * other view is reported as consumed.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = v.onTouchEvent(event);

			int id = v.getId();
			switch (id) {
			case R.id.btn_lookingfor_find:
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Animation anim = AnimationUtils.loadAnimation(mContext,
							R.anim.pop_in);
					anim.setFillEnabled(true);
					anim.setFillAfter(true);
					imgFind.startAnimation(anim);
					result = true;
				}
					break;
				case MotionEvent.ACTION_UP: {
					Animation anim2 = AnimationUtils.loadAnimation(mContext,
							R.anim.pop_out);
					anim2.setFillEnabled(true);
					anim2.setFillAfter(true);
					imgFind.startAnimation(anim2);
					result = true;
				}
					break;
				}
				break;
			default:
				result = true;
			}
			return result;
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Returns RESULT_CANCELED with the current mIntent, which is null if no intent has
			// been built yet.
			case R.id.btn_lookingfor_back:
				setResult(RESULT_CANCELED, mIntent);
				LookingForActivity.this.finish();
				break;
			case R.id.btn_lookingfor_select_lifestyle:
				// Mode 3 opens the lifestyle screen with no prior selection; mode 4 also passes
				// the current badgeArray as a JSON string. The reply comes back to
				// onActivityResult under request code 9.
				mIntent = new Intent(mContext, JoinLifeStyleActivity.class);
				if (badgeArray.length() == 0) {
					mIntent.putExtra("mode", 3);
				} else {
					mIntent.putExtra("mode", 4);
					mIntent.putExtra("badgeArray", badgeArray.toString());
				}
				startActivityForResult(mIntent, 9);
				break;
			case R.id.btn_lookingfor_age:
				// Dismiss-then-recreate pattern used by every dialog opener here: the old dialog
				// is closed before the reference is replaced.
				if (mDialog == null) {
					mDialog = createAgeCode();
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createAgeCode();
					mDialog.show();
				}
				break;
			case R.id.btn_lookingfor_workfor:
				if (mDialog == null) {
					// The dialog lists jobList, and its click handler indexes jobListArray, which
					// the MEM_0040 reply fills in step with it.
					mDialog = createJobCode(jobList);
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createJobCode(jobList);
					mDialog.show();
				}
				break;
			case R.id.btn_lookingfor_select_country:
				if (mDialog == null) {
					mDialog = createCountryCode(countryNameList);
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createCountryCode(countryNameList);
					mDialog.show();
				}
				break;
			case R.id.btn_lookingfor_find:
				Analytics.clickButton(mActivity, "unique_matching", "Press Button", "find_touch");
				// A search needs at least one non-empty criterion; with all six empty only the
				// requirement dialog appears and no request is sent.
				if (TextUtils.isEmpty(hair_cd) && TextUtils.isEmpty(body_cd)
						&& TextUtils.isEmpty(job_cd) && TextUtils.isEmpty(badge_cd)
						&& TextUtils.isEmpty(nat_cd) && TextUtils.isEmpty(age_cd)) {
					if (mDialog == null) {
						mDialog = createRequirement();
						mDialog.show();
					} else {
						mDialog.dismiss();
						mDialog = createRequirement();
						mDialog.show();
					}
				} else {
					// Loading stays up until the MAT_0041 reply; onTaskComplete hides it on
					// failure and on reply codes 2 and 3.
					CDialog.showLoading(mContext);
					reqCheckUnique();
				}
				break;
			case R.id.btn_lookingfor_bodytype:
				if (mDialog == null) {
					mDialog = createBodyType();
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createBodyType();
					mDialog.show();
				}
				break;

			case R.id.btn_lookingfor_hairstyle:
				if (mDialog == null) {
					mDialog = createHairStyle();
					mDialog.show();
				} else {
					mDialog.dismiss();
					mDialog = createHairStyle();
					mDialog.show();
				}
				break;
			case R.id.btn_lookingfor_hair_01_m:
			case R.id.btn_lookingfor_hair_01_w:
				// Hair buttons toggle. Tapping the selected type clears hair_cd to an empty string
				// and deselects it; otherwise the code is set and setHairTypeButton makes that
				// button the only selected one. The _m and _w ids share a case because only one
				// set is wired at a time.
				if ("01".equals(hair_cd)) {
					hair_cd = "";
					hairType[0].setSelected(false);
				} else {
					hair_cd = "01";
					setHairTypeButton(0);
				}
				break;
			case R.id.btn_lookingfor_hair_02_m:
			case R.id.btn_lookingfor_hair_02_w:
				if ("02".equals(hair_cd)) {
					hair_cd = "";
					hairType[1].setSelected(false);
				} else {
					hair_cd = "02";
					setHairTypeButton(1);
				}
				break;
			case R.id.btn_lookingfor_hair_03_m:
			case R.id.btn_lookingfor_hair_03_w:
				if ("03".equals(hair_cd)) {
					hair_cd = "";
					hairType[2].setSelected(false);				
				} else {
					hair_cd = "03";
					setHairTypeButton(2);
				}
				break;
			case R.id.btn_lookingfor_hair_04_m:
			case R.id.btn_lookingfor_hair_04_w:
				if ("04".equals(hair_cd)) {
					hair_cd = "";
					hairType[3].setSelected(false);
				} else {
					hair_cd = "04";
					setHairTypeButton(3);
				}
				break;
			case R.id.btn_lookingfor_hair_05_m:
			case R.id.btn_lookingfor_hair_05_w:
				if ("05".equals(hair_cd)) {
					hair_cd = "";
					hairType[4].setSelected(false);
				} else {
					hair_cd = "05";
					setHairTypeButton(4);
				}
				break;
			case R.id.btn_lookingfor_hair_06_m:
			case R.id.btn_lookingfor_hair_06_w:
				if ("06".equals(hair_cd)) {
					hair_cd = "";
					hairType[5].setSelected(false);
				} else {
					hair_cd = "06";
					setHairTypeButton(5);
				}
				break;
			// Body buttons follow the same toggle rule with codes S, A, M and C at bodytype
			// indexes 0 to 3; for example, tapping body_02 twice sets A and then clears it.
			case R.id.btn_lookingfor_body_01:
				if ("S".equals(body_cd)) {
					body_cd = "";
					bodytype[0].setSelected(false);
				} else {
					body_cd = "S";
					setBodyTypeButton(0);
				}
				break;
			case R.id.btn_lookingfor_body_02:
				if ("A".equals(body_cd)) {
					body_cd = "";
					bodytype[1].setSelected(false);
				} else {
					body_cd = "A";
					setBodyTypeButton(1);
				}
				break;
			case R.id.btn_lookingfor_body_03:
				if ("M".equals(body_cd)) {
					body_cd = "";
					bodytype[2].setSelected(false);
				} else {
					body_cd = "M";
					setBodyTypeButton(2);
				}
				break;
			case R.id.btn_lookingfor_body_04:
				if ("C".equals(body_cd)) {
					body_cd = "";
					bodytype[3].setSelected(false);
				} else {
					body_cd = "C";
					setBodyTypeButton(3);
				}
				break;
			}
		}
	};

	/**
	 * Badge code to display name, parsed from assets by loadJSONBadgeName; empty if parsing fails.
	 */
	private Map<String,String> badgesMap;

	private JSONArray badgeJsonArray;
	/**
	 * Current lifestyle selection as returned by the lifestyle screen, reset to an empty array
	 * when the user clears it; its length picks mode 3 or 4.
	 */
	private JSONArray badgeArray;
	
	/**
	 * @ Desc 라이프스타일 선택 화면에서 돌아왔을 때 선택된 배지 결과를 반영하는 콜백함수
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply to request 9 is handled; an empty badgeCd means the user cleared
		// the lifestyle choice.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				badge_cd = data.getStringExtra("badgeCd");
				if (badge_cd.equals("")) {
					badgeArray = null;
					badgeArray = new JSONArray();
					txtLifeStyle.setText(mContext.getText(R.string.looking_for_not_selected));
				} else {

					// The label comes from badgesMap, so a code absent from the map gives a null
					// name.
					String selBadge = badgesMap.get(badge_cd);
					txtLifeStyle.setText(selBadge);

					// The selection JSON returned by the lifestyle screen replaces badgeArray, so
					// the next launch passes it back in mode 4.
					String badgeJson = data.getStringExtra("badgeArray");
					try {
						if (badgeArray != null) {
							badgeArray = null;
							badgeArray = new JSONArray(badgeJson);
						} else {
							badgeArray = new JSONArray(badgeJson);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	/**
	 * @ Desc Activity가 파괴 되기 전에 현재 Activity의 상태정보를 저장해서 다음에 newInstance시 복구될 수 있도록 한다. 시스템의
	 *       설정변경(언어변경, 방향전환)시 필요하다.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only non-empty codes and non-null lists are written. An unset code therefore comes back
		// as null, which isEmpty still treats as unset.
		if (!TextUtils.isEmpty(hair_cd)) {
			outState.putString("hair_cd", hair_cd);
		}

		if (!TextUtils.isEmpty(body_cd)) {
			outState.putString("body_cd", body_cd);
		}

		if (!TextUtils.isEmpty(job_cd)) {
			outState.putString("job_cd", job_cd);
		}

		if (!TextUtils.isEmpty(nat_cd)) {
			outState.putString("nat_cd", nat_cd);
		}

		if (!TextUtils.isEmpty(age_cd)) {
			outState.putString("age_cd", age_cd);
		}

		if (jobList != null) {
			outState.putStringArray("jobList", jobList);
		}

		if (countryNameList != null) {
			outState.putStringArray("countryNameList", countryNameList);
		}

		if (contryListArray != null) {
			// The two code lists are stored too, so the dialogs keep their row-to-code mapping
			// across recreation.
			outState.putSerializable("contryListArray", contryListArray);
		}

		if (jobListArray != null) {
			outState.putSerializable("jobListArray", jobListArray);
		}
	}

	/**
	 * @ Desc Activity가 새로 시작 되었을 때 이전 상태 정보를 복구한다. 시스템의 설정변경(언어변경, 방향전환)시
	 *       필요하다.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and onStart, so these values overwrite what init set up; a list
		// reply that arrives afterwards clears and refills the restored lists.
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null){
			hair_cd = savedInstanceState.getString("hair_cd");
			body_cd = savedInstanceState.getString("body_cd");
			job_cd = savedInstanceState.getString("job_cd");
			nat_cd = savedInstanceState.getString("nat_cd");
			age_cd = savedInstanceState.getString("age_cd");
			jobList = savedInstanceState.getStringArray("jobList");
			countryNameList = savedInstanceState.getStringArray("countryNameList");
			contryListArray =(ArrayList<DataContryCodeList>) savedInstanceState.getSerializable("contryListArray");
			jobListArray = (ArrayList<DataJobList>) savedInstanceState.getSerializable("jobListArray");
		}
	}

	/**
	 * Looks up and wires only the buttons of the requested set ("M" for male, anything else for
	 * female) and fills hairType in code order. For example, index 2 is the button for code "03".
	 */
	private void initHairLayout(String type) {
		hairType = new LinearLayout[6];
		if ("M".equals(type)) {
			btnHairType01_m = (LinearLayout) findViewById(R.id.btn_lookingfor_hair_01_m);
			btnHairType02_m = (LinearLayout) findViewById(R.id.btn_lookingfor_hair_02_m);
			btnHairType03_m = (LinearLayout) findViewById(R.id.btn_lookingfor_hair_03_m);
			btnHairType04_m = (LinearLayout) findViewById(R.id.btn_lookingfor_hair_04_m);
			btnHairType05_m = (LinearLayout) findViewById(R.id.btn_lookingfor_hair_05_m);
			btnHairType06_m = (LinearLayout) findViewById(R.id.btn_lookingfor_hair_06_m);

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
			btnHairType01_w = (LinearLayout) findViewById(R.id.btn_lookingfor_hair_01_w);
			btnHairType02_w = (LinearLayout) findViewById(R.id.btn_lookingfor_hair_02_w);
			btnHairType03_w = (LinearLayout) findViewById(R.id.btn_lookingfor_hair_03_w);
			btnHairType04_w = (LinearLayout) findViewById(R.id.btn_lookingfor_hair_04_w);
			btnHairType05_w = (LinearLayout) findViewById(R.id.btn_lookingfor_hair_05_w);
			btnHairType06_w = (LinearLayout) findViewById(R.id.btn_lookingfor_hair_06_w);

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
	}

	/**
	 * Makes selNum the only selected hair button by clearing all six and then selecting one;
	 * selNum must be 0 to 5.
	 */
	private void setHairTypeButton(int selNum) {

		for (int i = 0; i < 6; i++) {
			hairType[i].setSelected(false);
		}

		hairType[selNum].setSelected(true);

	}

	/**
	 * Same as setHairTypeButton for the four body buttons; selNum must be 0 to 3.
	 */
	private void setBodyTypeButton(int selNum) {

		for (int i = 0; i < 4; i++) {
			bodytype[i].setSelected(false);
		}

		bodytype[selNum].setSelected(true);

	}

	/**
	 * @ Desc 국가코드 요청 프로토콜
	 */
	private void reqContrycode() {
		// The reply arrives as MEM_0030 in onTaskComplete and fills the country lists.
		Protocol.getInstance().reqMEM_0030(mContext);
	}

	/**
	 * @ Desc 직업리스트 요청 프로토콜
	 */
	private void reqJobList() {
		// The reply arrives as MEM_0040 in onTaskComplete and fills the job lists.
		Protocol.getInstance().reqMEM_0040(mContext);
	}

	/**
	 * @ Desc assets의 badges.json 내용을 문자열로 읽는다. 실패 시 null.
	 */
	private String loadJSONFromAsset() {
		// Reads the whole asset in a single read sized by available(), decodes it as UTF-8, and
		// returns null on IOException.
		String json = null;
		try {
			InputStream is = getAssets().open("badges.json");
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
	 * @ Desc 배지 코드와 배지 이름 매핑을 로드한다.
	 */
	private void loadJSONBadgeName() {

		String json = loadJSONFromAsset();
		// badgesMap is set to an empty map first, so if parsing throws, the map stays empty rather
		// than null.
		badgesMap = new HashMap<String,String>();
		ObjectMapper mapper = new ObjectMapper();
		try {
			badgesMap = mapper.readValue(json, new TypeReference<HashMap<String, String>>() {
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


	/**
	 * @ Desc Unique 이성 검색 요청 프로토콜
	 */
	private void reqCheckUnique() {
		// Sends all six codes, empty or null ones included, with the stored user sequence and auth
		// key; the reply is MAT_0041.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();

		Protocol.getInstance().reqMAT_0041(mContext, userseq, auth_key, hair_cd,
				body_cd, job_cd, nat_cd, badge_cd, age_cd);
	}

	/**
	 * @ Desc 유료 아이템 구매 요청 프로토콜
	 * @param itemcd
	 *            (String) : 구매할 아이템 코드
	 */
	private void reqPayItem(String itemcd) {

		// Called with "MU" from the confirmation dialog; the reply is ITM_0050.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();

		Protocol.getInstance().reqITM_0050(mContext, userseq, auth_key, itemcd);
	}

	/**
	 * @ Desc 검색조건 없을 때 요청 불가 팝업.
	 */
	private AlertDialog createRequirement() {
		AlertDialog.Builder ab = null;
		// The themed Builder constructor is tried first; on platforms that lack it, the
		// NoSuchMethodError falls back to the default theme. Every dialog builder in this class
		// repeats this.
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.requirement_title));
		ab.setMessage(mContext.getString(R.string.requirement_context))
				.setCancelable(true)
				.setPositiveButton(mContext.getString(R.string.requirement_ok),
						new DialogInterface.OnClickListener() {
							// OK only dismisses; nothing is requested.
							public void onClick(DialogInterface dialog, int which) {

							}
						});
		return ab.create();
	}

	/**
	 * @ Desc 선택할 수 있는 국가 팝업.
	 */
	private AlertDialog createCountryCode(String[] modifyList) {
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		// Row i maps straight to contryListArray entry i because both lists hold the not-selected
		// entry at 0. For example, three countries from the server give four rows, and tapping row
		// 2 picks the server's second country; row 0 sets nat_cd to an empty string, which counts
		// as unset.
		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				nat_cd = contryListArray.get(item).getNat_cd();
				txtCountry.setText(contryListArray.get(item).getNat_nm());
			}
		});
		return ab.create();
	}

	/**
	 * @ Desc 선택할 수 있는 직업정보 팝업.
	 */
	private AlertDialog createJobCode(String[] modifyList) {
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			// Same row-to-entry rule as the country dialog, using jobListArray.
			public void onClick(DialogInterface dialog, int item) {
				job_cd = jobListArray.get(item).getJob_cd();
				txtWork.setText(jobListArray.get(item).getJob_nm());
			}
		});
		return ab.create();
	}

	/**
	 * @ Desc 선택할 수 있는 연령대 팝업.
	 */
	private AlertDialog createAgeCode() {
		final String[] modifyList = {
				mContext.getString(R.string.looking_for_age_01),
				mContext.getString(R.string.looking_for_age_02),
				mContext.getString(R.string.looking_for_age_03),
				mContext.getString(R.string.looking_for_age_04) };

		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Rows 0 to 3 map to codes 11 to 14, and the chosen row's text becomes the age
				// label.
				switch (item) {
				case 0:
					age_cd = "11";
					break;
				case 1:
					age_cd = "12";
					break;
				case 2:
					age_cd = "13";
					break;
				case 3:
					age_cd = "14";
					break;

				default:
					break;
				}
				txtAge.setText(modifyList[item]);
			}
		});
		return ab.create();
	}

	/**
	 * @ Desc 선택할 수 있는 헤어스타일 팝업.
	 */
	private AlertDialog createHairStyle() {
		final String[] modifyList = {
				mContext.getString(R.string.looking_for_hairtype00),
				mContext.getString(R.string.looking_for_hairtype01),
				mContext.getString(R.string.looking_for_hairtype02),
				mContext.getString(R.string.looking_for_hairtype03),
				mContext.getString(R.string.looking_for_hairtype04),
				mContext.getString(R.string.looking_for_hairtype05),
				mContext.getString(R.string.looking_for_hairtype06) };

		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// Row 0 is a no-preference choice that clears hair_cd; rows 1 to 6 give codes 01
				// to 06, the same codes the hair buttons use.
				switch (item) {
				case 0:
					hair_cd = "";
					break;
				case 1:
					hair_cd = "01";
					break;
				case 2:
					hair_cd = "02";
					break;
				case 3:
					hair_cd = "03";
					break;
				case 4:
					hair_cd = "04";
					break;
				case 5:
					hair_cd = "05";
					break;
				case 6:
					hair_cd = "06";
					break;

				default:
					break;
				}
				txtHairStyle.setText(modifyList[item]);
			}
		});
		return ab.create();
	}

	/**
	 * @ Desc 선택할 수 있는 체형 팝업.
	 */
	private AlertDialog createBodyType() {
		final String[] modifyList = {
				mContext.getString(R.string.looking_for_bodytype00),
				mContext.getString(R.string.looking_for_bodytype01),
				mContext.getString(R.string.looking_for_bodytype02),
				mContext.getString(R.string.looking_for_bodytype03),
				mContext.getString(R.string.looking_for_bodytype04), };

		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// Row 0 clears body_cd; rows 1 to 4 give S, A, M and C, the codes the body buttons
				// use.
				switch (item) {
				case 0:
					body_cd = "";
					break;
				case 1:
					body_cd = "S";
					break;
				case 2:
					body_cd = "A";
					break;
				case 3:
					body_cd = "M";
					break;
				case 4:
					body_cd = "C";
					break;

				default:
					break;
				}
				txtBodyType.setText(modifyList[item]);
			}
		});
		return ab.create();
	}

	/**
	 * @ Desc unique 이성 검색시 아이템을 필요로 할 때 뜨는 팝업
	 */
	private AlertDialog createUniqueFriend() {
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.unique_item_title));
		ab.setMessage(mContext.getString(R.string.unique_item_context))
				.setCancelable(true)
				.setPositiveButton(mContext.getString(R.string.unique_item_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The item count comes from stored preferences. With 10 or more
								// items the MU purchase request is sent; otherwise the recharge
								// notice replaces this dialog.
								int myItem = PreferenceUtil.instance(mContext)
										.itemNum();
								if (myItem >= 10) {
									reqPayItem("MU");
								} else {
									if (mDialog == null) {
										mDialog = createInAppNotice();
										mDialog.show();
									} else {
										mDialog.dismiss();
										mDialog = createInAppNotice();
										mDialog.show();
									}
									return;
								}
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.unique_item_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
		return ab.create();
	}

	/**
	 * @ Desc 아이템 구매 유도 팝업
	 */
	private AlertDialog createInAppNotice() {
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.recharge_item_title));
		ab.setMessage(mContext.getString(R.string.recharge_item_context))
				.setCancelable(true)
				.setPositiveButton(mContext.getString(R.string.recharge_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Opens the item screen on top; this screen is not finished.
								mIntent = new Intent(mContext,
										ItemActivity.class);
								mContext.startActivity(mIntent);
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.recharge_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
		return ab.create();
	}

	/**
	 * Non-cancelable dialog whose only button sends the task to the back and kills this process.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab = null;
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
								moveTaskToBack(true);
								android.os.Process
										.killProcess(android.os.Process.myPid());
								if (MainActivity.getInstance() != null) {
									MainActivity.getInstance().finish();
									MainActivity.getInstance().setInstance(null);
								}
							}
						});
		return ab.create();
	}

	/**
	 * @ @Desc 프로토콜에서 수신한 response를 넘겨받음.
	 */
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		// Fields are read with optString, so a missing key gives an empty string rather than an
		// exception.
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");

		// Result 444 takes priority over every protocol type and opens the force-exit dialog.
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

				// getJSONArray throws JSONException if nat_list is missing, and it propagates out
				// of this method as declared.
				JSONArray nat_list_array = data.getJSONArray("nat_list");

				contryListArray.clear();

				// Row 0 of both country lists is a not-selected entry with an empty code, so
				// dialog rows map one-to-one onto contryListArray; for example, five countries
				// give arrays of length six.
				DataContryCodeList cItem = new DataContryCodeList("",
						mContext.getString(R.string.looking_for_not_selected));
				contryListArray.add(cItem);

				countryNameList = new String[nat_list_array.length() + 1];
				countryNameList[0] = mContext
						.getString(R.string.looking_for_not_selected);

				for (int i = 0; i < nat_list_array.length(); i++) {
					JSONObject nat_list_obj = nat_list_array.getJSONObject(i);

					String nat_cd = nat_list_obj.optString("nat_cd");
					String nat_nm = nat_list_obj.optString("nat_nm");

					countryNameList[i + 1] = nat_nm;

					DataContryCodeList countryItem = new DataContryCodeList(
							nat_cd, nat_nm);

					contryListArray.add(countryItem);
				}

			} else {
				Utils.showErrorMessage(mContext, strMessage);
			}
		} else if (protocolType.equals("MEM_0040")) {

			if ("200".equals(strResult)) {

				// Hides the loading indicator shown in init; the country reply does not hide it.
				CDialog.hideLoading();

				JSONObject data = result.optJSONObject("data");

				JSONArray job_list_array = data.getJSONArray("job_list");

				jobListArray.clear();

				DataJobList jItem = new DataJobList("",
						mContext.getString(R.string.looking_for_not_selected));
				jobListArray.add(jItem);

				// Built the same way as the country lists: not-selected label at 0, server job i
				// at i+1.
				jobList = new String[job_list_array.length() + 1];
				jobList[0] = mContext
						.getString(R.string.looking_for_not_selected);

				for (int i = 0; i < job_list_array.length(); i++) {
					JSONObject job_list_obj = job_list_array.getJSONObject(i);

					String job_cd = job_list_obj.optString("job_cd");
					String job_nm = job_list_obj.optString("job_nm");

					jobList[i + 1] = job_nm;

					DataJobList jobItem = new DataJobList(job_cd, job_nm);

					jobListArray.add(jobItem);
				}

			} else {
				CDialog.hideLoading();

				Utils.showErrorMessage(mContext, strMessage);
			}
		} else if (protocolType.equals("MAT_0041")) {

			if ("200".equals(strResult)) {

				JSONObject data = result.optJSONObject("data");
				// Only codes 2 and 3 are acted on here: 2 shows the no-matching toast, and 3 opens
				// the confirmation that can spend items on the search.
				String code = data.optString("code");

				if ("2".equals(code)) {
					CDialog.hideLoading();

					// Reuses one toast, replacing its text, so repeated replies do not stack
					// toasts.
					if (mToast == null) {
						mToast = Toast.makeText(mContext,
								mContext.getString(R.string.looking_for_no_matching), Toast.LENGTH_LONG);
					} else {
						mToast.setText(mContext.getString(R.string.looking_for_no_matching));
					}
					mToast.show();
				} else if ("3".equals(code)) {
					CDialog.hideLoading();

					if (mDialog == null) {
						mDialog = createUniqueFriend();
						mDialog.show();
					} else {
						mDialog.dismiss();
						mDialog = createUniqueFriend();
						mDialog.show();
					}
				}
			} else {
				CDialog.hideLoading();
				Utils.showErrorMessage(mContext, strMessage);
			}
		} else if (protocolType.equals("ITM_0050")) {

			if ("200".equals(strResult)) {

				JSONObject data = result.optJSONObject("data");
				String itemseq = data.optString("itemseq");

				// The result intent carries every criterion plus the purchased itemseq and sets
				// isMatching to true for the caller.
				mIntent = new Intent();
				mIntent.putExtra("isMatching", true);
				mIntent.putExtra("hair_cd", hair_cd);
				mIntent.putExtra("body_cd", body_cd);
				mIntent.putExtra("job_cd", job_cd);
				mIntent.putExtra("nat_cd", nat_cd);
				mIntent.putExtra("badge_cd", badge_cd);
				mIntent.putExtra("age_cd", age_cd);
				mIntent.putExtra("itemseq", itemseq);

				setResult(RESULT_OK, mIntent);
				finish();
				// After finishing, the sliding menu is told to reload.
				SlidingMenuBuilderBase.getInstance().reLoadMenu();
			} else {
				Utils.showErrorMessage(mContext, strMessage);
			}
		}
	}

}
