/*
 * Drives the settings screen. It binds every control in onCreate, seeds the toggles from
 * PreferenceUtil, then asks Protocol for the server's settings (STS_0010). The reply arrives in
 * onTaskComplete and fills in the version, push flag, chosen sound and email. Until that reply
 * sets pushYn and pickSound, the push toggle and the four sound buttons do nothing. Clicks,
 * PasswordActivity and SoundActivity results, and the logout and account-deletion flows all route
 * through mOnClickListener and onActivityResult. Those methods share the pushYn, pickSound and
 * outreason fields, and the single mDialog slot.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cydetra.flus.IntroActivity;
import com.cydetra.flus.R;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DoneTaskListener makes onTaskComplete the single place where replies tagged STS_0010, STS_0020
 * and STS_0040 are handled, so UI updates after a request happen there rather than at the call
 * site.
 */
public class SettingActivity extends Activity implements DoneTaskListener{
	
	/**
	 * Both mContext and mActivity refer to this activity. mActivity is set first in onCreate
	 * because the analytics tracker needs it before init() runs and sets mContext.
	 */
	private Context mContext;
	private Activity mActivity;
	private Button btnMenu;
	private Button btnVersion;
	private TextView txtUserEmail;
	private ToggleButton tbtnPush;
	private ToggleButton tbtnSound;
	private ToggleButton tbtnVibration;
	private ToggleButton tbtnPassword;
	private ToggleButton tbtnMile;
	private Button btnSound01;
	private Button btnSound02;
	private Button btnSound03;
	private Button btnSound04;
	
	private Button btnCheck01;
	private Button btnCheck02;
	private Button btnCheck03;
	private Button btnCheck04;
	private Button btnCheck05;
	private Button btnCheck06;
	private RelativeLayout btnDelReason01;
	private RelativeLayout btnDelReason02;
	private RelativeLayout btnDelReason03;
	private RelativeLayout btnDelReason04;
	private RelativeLayout btnDelReason05;
	private RelativeLayout btnDelReason06;
	private Button btnDelPopupClose;
	private Button btnDelPopupDel;
	private Button btnDelPopupNotyet;
	
	/**
	 * Sound file name sent to the server and handed to SoundActivity ("1.wav", "2.wav", "m.wav" or
	 * "f.wav"). It stays null until the STS_0010 reply, a sound button or a SoundActivity result
	 * sets it.
	 */
	private String pickSound;
	/**
	 * Rebuilt on every sound pick and released in onDestroy. sound_beep holds the sample id that
	 * load() returned for the latest pick.
	 */
	private SoundPool sound_pool;
	private int sound_beep;
	
	/**
	 * One slot shared by the version, logout and force-exit dialogs, so showing one replaces the
	 * reference to whichever was shown before.
	 */
	private AlertDialog mDialog = null;
	
	private TextView txtPickSound;
	private RelativeLayout btnDelAccount;
	private RelativeLayout btnLogout;
	private LinearLayout layDeleteAccountPopup;
	private RelativeLayout btnPickSound;
	
	private Intent mIntent;
	
	/**
	 * "Y" or "N" once known. It is null until the STS_0010 reply or the push toggle sets it, and
	 * the sound buttons ignore taps while it is empty.
	 */
	private String pushYn;
	/**
	 * Reason code sent with account deletion, "0" to "5". setDeleteReasouButton sets it and
	 * reqDeletAccount reads it.
	 */
	private String outreason = "0";	//탈퇴 사유
	
	private DisplayImageOptions defaultOptions;
	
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
	protected void onDestroy() {
		super.onDestroy();
		// Frees the native audio resources of the last preview pool. The field is nulled so no
		// later code uses a released pool.
		if (sound_pool != null) {
			sound_pool.release();
			sound_pool = null;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mActivity = this;
		Analytics.initTracker(mActivity, "setting");
		// Image options are built before init(). init() ends by sending the settings request,
		// whose reply may need the views that init binds.
		imageOptionInit();
		init();
	}
	
	private void init(){
		mContext = this;
		
		btnMenu = (Button) findViewById(R.id.btn_setting_back);
		btnMenu.setOnClickListener(mOnClickListener);
		
		txtUserEmail = (TextView) findViewById(R.id.txt_setting_user_email);
		txtPickSound = (TextView) findViewById(R.id.txt_setting_sound_pick_name);
		
		/**
		 * 버전정보
		 */
		btnVersion = (Button) findViewById(R.id.btn_setting_version_info);
		btnVersion.setOnClickListener(mOnClickListener);
		
		/**
		 * 알람 PUSH
		 */
		tbtnPush = (ToggleButton) findViewById(R.id.tbtn_setting_alarm_push);
		tbtnPush.setOnClickListener(mOnClickListener);
		
		/**
		 * 알람 SOUND
		 */
		tbtnSound = (ToggleButton) findViewById(R.id.tbtn_setting_alarm_sound);
		tbtnSound.setOnClickListener(mOnClickListener);
		
		/**
		 * 알람 VIBRATION
		 */
		tbtnVibration = (ToggleButton) findViewById(R.id.tbtn_setting_alarm_vibration);
		tbtnVibration.setOnClickListener(mOnClickListener);

		/**
		 * 비밀번호
		 */
		tbtnPassword = (ToggleButton) findViewById(R.id.tbtn_setting_password);
		tbtnPassword.setOnClickListener(mOnClickListener);
		
		/**
		 * 푸시알림 음원 1
		 */
		btnSound01 = (Button) findViewById(R.id.tbtn_setting_pick_sound1);
		btnSound01.setOnClickListener(mOnClickListener);
		
		/**
		 * 푸시알림 음원 2
		 */
		btnSound02 = (Button) findViewById(R.id.tbtn_setting_pick_sound2);
		btnSound02.setOnClickListener(mOnClickListener);
		
		/**
		 * 푸시알림 음원 3
		 */
		btnSound03 = (Button) findViewById(R.id.tbtn_setting_pick_sound3);
		btnSound03.setOnClickListener(mOnClickListener);
		
		/**
		 * 푸시알림 음원 4
		 */
		btnSound04 = (Button) findViewById(R.id.tbtn_setting_pick_sound4);
		btnSound04.setOnClickListener(mOnClickListener);
		
		/**
		 * 푸시 팝업음 설정
		 */
		btnPickSound = (RelativeLayout) findViewById(R.id.lay_pick_sound);
		btnPickSound.setOnClickListener(mOnClickListener);
		
		/**
		 * 회원탙퇴팝업
		 */
		layDeleteAccountPopup = (LinearLayout) findViewById(R.id.lay_delete_account_popup);
		//이유목록 선택 버튼 상위 레이아웃
		btnDelReason01 = (RelativeLayout) findViewById(R.id.btn_delete_reason_01);
		btnDelReason01.setOnClickListener(mOnClickListener);
		btnDelReason02 = (RelativeLayout) findViewById(R.id.btn_delete_reason_02);
		btnDelReason02.setOnClickListener(mOnClickListener);
		btnDelReason03 = (RelativeLayout) findViewById(R.id.btn_delete_reason_03);
		btnDelReason03.setOnClickListener(mOnClickListener);
		btnDelReason04 = (RelativeLayout) findViewById(R.id.btn_delete_reason_04);
		btnDelReason04.setOnClickListener(mOnClickListener);
		btnDelReason05 = (RelativeLayout) findViewById(R.id.btn_delete_reason_05);
		btnDelReason05.setOnClickListener(mOnClickListener);
		btnDelReason06 = (RelativeLayout) findViewById(R.id.btn_delete_reason_06);
		btnDelReason06.setOnClickListener(mOnClickListener);
		//이유목록 선택버튼
		btnCheck01 = (Button) findViewById(R.id.btn_delete_reason01);
		btnCheck02 = (Button) findViewById(R.id.btn_delete_reason02);
		btnCheck03 = (Button) findViewById(R.id.btn_delete_reason03);
		btnCheck04 = (Button) findViewById(R.id.btn_delete_reason04);
		btnCheck05 = (Button) findViewById(R.id.btn_delete_reason05);
		btnCheck06 = (Button) findViewById(R.id.btn_delete_reason06);
		//탈퇴 버튼
		btnDelPopupDel = (Button) findViewById(R.id.btn_delete_popup_delete);
		btnDelPopupDel.setOnClickListener(mOnClickListener);
		btnDelPopupNotyet = (Button) findViewById(R.id.btn_delete_popup_notyet);
		btnDelPopupNotyet.setOnClickListener(mOnClickListener);
		btnDelPopupClose = (Button) findViewById(R.id.btn_delete_popup_close);
		btnDelPopupClose.setOnClickListener(mOnClickListener);
		
		// Preselects the first reason, so a deletion sent without touching the list carries
		// outreason "0".
		setDeleteReasouButton(1);	
		/**
		 * 거리 MILE
		 */
		tbtnMile = (ToggleButton) findViewById(R.id.tbtn_distance_miles);
		tbtnMile.setOnClickListener(mOnClickListener);
		
		/**
		 * 회원탈퇴
		 */
		btnDelAccount = (RelativeLayout) findViewById(R.id.btn_setting_delete_account);
		btnDelAccount.setOnClickListener(mOnClickListener);
		
		/**
		 * 로그아웃
		 */
		btnLogout = (RelativeLayout) findViewById(R.id.btn_setting_logout);
		btnLogout.setOnClickListener(mOnClickListener);
		
		
		// Local preferences give the toggles their initial state. The push toggle is not set here;
		// it waits for the server's push_yn in the STS_0010 reply.
		boolean isPassword = PreferenceUtil.instance(mContext).isPassword();
		boolean isAlarmSound = PreferenceUtil.instance(mContext).isAlarmSound();
		boolean isAlarmVibration = PreferenceUtil.instance(mContext).isAlarmVibration();
		boolean isDistanceKm = PreferenceUtil.instance(mContext).isDistanceKm();
		
		if(isPassword){
			tbtnPassword.setChecked(true);
		}else{
			tbtnPassword.setChecked(false);
		}
		
		if(isAlarmSound){
			tbtnSound.setChecked(true);
		}else{
			tbtnSound.setChecked(false);
		}
		
		if(isAlarmVibration){
			tbtnVibration.setChecked(true);
		}else{
			tbtnVibration.setChecked(false);
		}

		// The toggle means miles, so it is checked exactly when the stored preference is not
		// kilometres.
		if(isDistanceKm){
			tbtnMile.setChecked(false);
		}else{
			tbtnMile.setChecked(true);
		}
		
		// Sent last, after every view it touches in onTaskComplete has been bound.
		reqSettingData();
	}
	
	/**
	 * 이미지 옵션설정
	 */
	private void imageOptionInit(){
		// Disk caching only, with in-sample scaling by whole-number factors. RGB_565 stores 2
		// bytes per pixel instead of the 4 bytes of ARGB_8888.
		defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	    
	/**
	 * Plays a sound preview once its sample has loaded; a play before that is silent.
	 */
	private SoundPool.OnLoadCompleteListener mOnLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// load() is asynchronous, so playback waits for this callback. Status 0 means the
			// sample decoded successfully.
			if (status == 0) {
				// Full volume on both channels, priority 0, loop 0 (play once) and rate 1 (normal
				// speed).
				soundPool.play(sampleId, 1, 1, 0, 0, 1);
			}
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_setting_back:
				onBackPressed();
				break;
				
			case R.id.btn_setting_version_info:
				// Any dialog already in the slot is dismissed before a fresh update popup replaces
				// it.
				if(mDialog == null){
					mDialog = createUpdatePopup();
					mDialog.show();
				}else{
					mDialog.dismiss();
					mDialog = createUpdatePopup();
					mDialog.show();
				}
				break;
				
				/**
				 * 알람 푸시
				 */
			case R.id.tbtn_setting_alarm_push:
				// A ToggleButton flips its checked state before the click listener runs, so
				// isChecked() here is the state the user just chose.
				if(tbtnPush.isChecked()){
					// The server update needs a sound name, so the tap is ignored until pickSound
					// is known.
					if (TextUtils.isEmpty(pickSound)) {
						
					} else {
						pushYn = "Y";
						PreferenceUtil.instance(mContext).putIsAlarmPush(true);
						reqPushKeyUpdate(pushYn, pickSound);
					}
					
				}else{
					if (TextUtils.isEmpty(pickSound)) {
						
					} else {
						pushYn = "N";
						PreferenceUtil.instance(mContext).putIsAlarmPush(false);
						reqPushKeyUpdate(pushYn, pickSound);
						
						// Turning push off also turns off the sound and vibration toggles and
						// stores false for both. Turning push back on does not restore them.
						if(tbtnSound.isChecked()){
							tbtnSound.setChecked(false);
							PreferenceUtil.instance(mContext).putIsAlarmSound(false);
						}
						
						if(tbtnVibration.isChecked()){
							tbtnVibration.setChecked(false);
							PreferenceUtil.instance(mContext).putIsAlarmVibration(false);
						}
					}
					
				}
				break;
				
				/**
				 * 알람 SOUND
				 */
			case R.id.tbtn_setting_alarm_sound:
				if(tbtnSound.isChecked()){
					PreferenceUtil.instance(mContext).putIsAlarmSound(true);
				}else{
					PreferenceUtil.instance(mContext).putIsAlarmSound(false);
				}
				break;
				
				/**
				 * 알람 VIBRATION
				 */
			case R.id.tbtn_setting_alarm_vibration:
				if(tbtnVibration.isChecked()){
					PreferenceUtil.instance(mContext).putIsAlarmVibration(true);
				}else{
					PreferenceUtil.instance(mContext).putIsAlarmVibration(false);
				}
				break;
				
				/**
				 * 비밀번호
				 */
			case R.id.tbtn_setting_password:
				// The toggle is forced back off right away. It only becomes checked in
				// onActivityResult, after both PasswordActivity steps (request 0 with mode 0, then
				// request 1 with mode 1) return RESULT_OK.
				if(tbtnPassword.isChecked()){
					tbtnPassword.setChecked(false);
					mIntent = new Intent(mContext, PasswordActivity.class);
					mIntent.putExtra("mode", 0);
					mIntent.putExtra("password", "");
					startActivityForResult(mIntent, 0);
				}else{
					PreferenceUtil.instance(mContext).putIsPassword(false);
					tbtnPassword.setChecked(false);
				}
				
				break;
				
				/**
				 * 푸시알림 음원 1
				 */
			case R.id.tbtn_setting_pick_sound1:
				// With pushYn still null, for example before the STS_0010 reply, a tap neither
				// sends an update nor plays a preview.
				if (TextUtils.isEmpty(pushYn)) {
					
				} else {
					pickSound = "1.wav";
					reqPushKeyUpdate(pushYn, pickSound);
					btnSound01.setSelected(true);
					btnSound02.setSelected(false);
					btnSound03.setSelected(false);
					btnSound04.setSelected(false);
					// Each pick releases the previous pool and builds a new one: up to 5 streams
					// on the music stream, quality 0. This way a fresh load triggers the
					// listener's single play.
					if (sound_pool != null) {
						sound_pool.release();
					}
					sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
					sound_pool.setOnLoadCompleteListener(mOnLoadCompleteListener);
					// The preview plays from mOnLoadCompleteListener once loading finishes, not
					// from this call.
					sound_beep = sound_pool.load(getApplicationContext(), R.raw.ringtone1, 1);
				}
				break;
				
				/**
				 * 푸시알림 음원 2
				 */
			case R.id.tbtn_setting_pick_sound2:
				if (TextUtils.isEmpty(pushYn)) {
					
				} else {
					pickSound = "2.wav";
					reqPushKeyUpdate(pushYn, pickSound);
					btnSound01.setSelected(false);
					btnSound02.setSelected(true);
					btnSound03.setSelected(false);
					btnSound04.setSelected(false);
					if (sound_pool != null) {
						sound_pool.release();
					}
					sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
					sound_pool.setOnLoadCompleteListener(mOnLoadCompleteListener);
					sound_beep = sound_pool.load(getApplicationContext(), R.raw.ringtone2, 1);
				}
				break;
				
				/**
				 * 푸시알림 음원 3
				 */
			case R.id.tbtn_setting_pick_sound3:
				if (TextUtils.isEmpty(pushYn)) {
					
				} else {
					// Button 3 stores "m.wav" and previews R.raw.hi. Button 4 below stores "f.wav"
					// and previews R.raw.hey.
					pickSound = "m.wav";
					reqPushKeyUpdate(pushYn, pickSound);
					btnSound01.setSelected(false);
					btnSound02.setSelected(false);
					btnSound03.setSelected(true);
					btnSound04.setSelected(false);
					if (sound_pool != null) {
						sound_pool.release();
					}
					sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
					sound_pool.setOnLoadCompleteListener(mOnLoadCompleteListener);
					sound_beep = sound_pool.load(getApplicationContext(), R.raw.hi, 1);
				}
				break;
				
				/**
				 * 푸시알림 음원 4
				 */
			case R.id.tbtn_setting_pick_sound4:
				if (TextUtils.isEmpty(pushYn)) {
					
				} else {
					pickSound = "f.wav";
					reqPushKeyUpdate(pushYn, pickSound);
					btnSound01.setSelected(false);
					btnSound02.setSelected(false);
					btnSound03.setSelected(false);
					btnSound04.setSelected(true);
					if (sound_pool != null) {
						sound_pool.release();
					}
					sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
					sound_pool.setOnLoadCompleteListener(mOnLoadCompleteListener);
					sound_beep = sound_pool.load(getApplicationContext(), R.raw.hey, 1);
				}
				break;
				
				/**
				 * 푸시알림 팝업 선택
				 */
			case R.id.lay_pick_sound:
				// The current pickSound is passed in so SoundActivity can show it. Its choice
				// comes back as request code 2.
				mIntent = new Intent(mContext, SoundActivity.class);
				mIntent.putExtra("pickSound", pickSound);
				startActivityForResult(mIntent, 2);
				break;
				
				/**
				 * 거리 MILE
				 */
			case R.id.tbtn_distance_miles:
				// Checked means miles, so putIsDistanceKm receives the opposite of the toggle
				// state.
				if(tbtnMile.isChecked()){
					PreferenceUtil.instance(mContext).putIsDistanceKm(false);
				}else{
					PreferenceUtil.instance(mContext).putIsDistanceKm(true);
				}
				break;
				
				/**
				 * 회원탈퇴
				 */
			case R.id.btn_setting_delete_account:	//회원탈퇴
				Analytics.clickButton(mActivity, "setting", "Press Button", "delete_account_touch");
				// The deletion popup is an in-layout overlay, not a dialog. The close and "not
				// yet" buttons hide it again.
				layDeleteAccountPopup.setVisibility(View.VISIBLE);
				break;
				
				/**
				 * 로그아웃
				 */
			case R.id.btn_setting_logout:
				Analytics.clickButton(mActivity, "setting", "Press Button", "logout_touch");
				// The logout dialog replaces the slot's reference without dismissing the previous
				// dialog. reqLogOut runs only from its positive button.
				if(mDialog == null){
					mDialog = createLogoutPopup();
					mDialog.show();
				}else{
					mDialog = createLogoutPopup();
					mDialog.show();
				}
				break;
				
				/**
				 * 회원탈퇴 => 팝업 닫기
				 */
			case R.id.btn_delete_popup_close:
				layDeleteAccountPopup.setVisibility(View.GONE);
				break;
				
				/**
				 * 탈퇴이유
				 */
			case R.id.btn_delete_reason_01:
				setDeleteReasouButton(1);
				break;
				
			case R.id.btn_delete_reason_02:
				setDeleteReasouButton(2);
				break;
				
			case R.id.btn_delete_reason_03:
				setDeleteReasouButton(3);
				break;
				
			case R.id.btn_delete_reason_04:
				setDeleteReasouButton(4);
				break;
				
			case R.id.btn_delete_reason_05:
				setDeleteReasouButton(5);
				break;
				
			case R.id.btn_delete_reason_06:
				setDeleteReasouButton(6);
				break;
				
			// Sends the deletion request at once with the currently selected outreason. No extra
			// confirmation dialog is shown.
			case R.id.btn_delete_popup_delete:
				reqDeletAccount();
				break;
				
			case R.id.btn_delete_popup_notyet:
				layDeleteAccountPopup.setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Hides all six check marks, then shows only the one matching reasonIndex and stores that
	 * index minus one in outreason. Example: 4 shows btnCheck04 and sets outreason to "3". An
	 * index outside 1 to 6 leaves every mark hidden and keeps the previous outreason.
	 */
	private void setDeleteReasouButton(int reasonIndex){
		btnCheck01.setVisibility(View.INVISIBLE);
		btnCheck02.setVisibility(View.INVISIBLE);
		btnCheck03.setVisibility(View.INVISIBLE);
		btnCheck04.setVisibility(View.INVISIBLE);
		btnCheck05.setVisibility(View.INVISIBLE);
		btnCheck06.setVisibility(View.INVISIBLE);
		
		if(reasonIndex == 1){
			outreason = "0";
			btnCheck01.setVisibility(View.VISIBLE);
		}else if(reasonIndex == 2){
			outreason = "1";
			btnCheck02.setVisibility(View.VISIBLE);
		}else if(reasonIndex == 3){
			outreason = "2";
			btnCheck03.setVisibility(View.VISIBLE);
		}else if(reasonIndex == 4){
			outreason = "3";
			btnCheck04.setVisibility(View.VISIBLE);
		}else if(reasonIndex == 5){
			outreason = "4";
			btnCheck05.setVisibility(View.VISIBLE);
		}else if(reasonIndex == 6){
			outreason = "5";
			btnCheck06.setVisibility(View.VISIBLE);
		}
	}
	    
	/**
	 * Sends the user sequence, auth key and stored regId from preferences, together with the push
	 * flag and sound name, as one reqMEM_0010 call. Every push or sound change resends both
	 * values.
	 */
	private void reqPushKeyUpdate(String push_yn, String sound){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		String push_key = PreferenceUtil.instance(mContext).regId();
		Protocol.getInstance().reqMEM_0010(mContext, userseq, auth_key, push_key, push_yn, sound);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results fall through with no effect. For a cancelled password step,
		// that leaves the password toggle unchecked.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// The first password step's result starts the second step (mode 1), passing on the
			// password it returned.
			if (requestCode == 0) {
				String password = data.getStringExtra("password");
				mIntent = new Intent(mContext, PasswordActivity.class);
				mIntent.putExtra("mode", 1);
				mIntent.putExtra("password", password);
				startActivityForResult(mIntent, 1);
			} else if (requestCode == 1) {
				data.getBooleanExtra("isPassword", false);
				// The toggle is checked only here, after the second password step succeeds.
				tbtnPassword.setChecked(true);
			} else if(requestCode == 2) {
				// The sound chosen in SoundActivity is stored, sent with the current pushYn, and
				// its display name shown.
				pickSound = data.getStringExtra("pickSound");
				reqPushKeyUpdate(pushYn, pickSound);
				txtPickSound.setText(data.getStringExtra("pickSoundName"));
			}
			break;
		}
	}

	
	/**
	 * 설정 정보 요청
	 */
	private void reqSettingData(){
		// The reply is handled in the STS_0010 branch of onTaskComplete.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqSTS_0010(mContext, userseq, auth_key);
	}
	
	private void reqDeletAccount(){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		// outreason holds the reason code last chosen through setDeleteReasouButton, "0" by
		// default.
		Protocol.getInstance().reqSTS_0040(mContext, userseq, auth_key, outreason);
	}
	
	private void reqLogOut(){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqSTS_0020(mContext, userseq, auth_key);
	}
	
	/**
	 * Builds a confirmation dialog whose positive button sends the same deletion request as the
	 * popup's delete button.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createDeleteAccount(){
		AlertDialog.Builder ab;
		// The themed two-argument Builder constructor is missing on older platforms, so a
		// NoSuchMethodError falls back to the default-themed constructor. The same pattern appears
		// in each dialog factory below.
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);	
		} catch(NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.setting_delete_account_title));
		
		ab.setMessage(mContext.getString(R.string.setting_delete_account_context))
		.setCancelable(true)
		.setPositiveButton(mContext.getString(R.string.setting_delete_account_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reqDeletAccount();
			}
		})
		.setNegativeButton(mContext.getString(R.string.setting_delete_account_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		return ab.create();
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createLogoutPopup(){
		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);	
		} catch(NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.setting_logout_title));
		
		ab.setMessage(mContext.getString(R.string.setting_logout_context))
		.setCancelable(true)
		.setPositiveButton(mContext.getString(R.string.setting_logout_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reqLogOut();
			}
		})
		.setNegativeButton(mContext.getString(R.string.setting_logout_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		return ab.create();
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createUpdatePopup(){
		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);	
		} catch(NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.setting_update_title));
		
		ab.setMessage(mContext.getString(R.string.update_context))
		.setCancelable(true)
		.setPositiveButton(mContext.getString(R.string.setting_update_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the store listing for this app's own package name through an ACTION_VIEW
				// intent.
				Intent intent = new Intent(Intent.ACTION_VIEW);
    			intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
    			startActivity(intent);
			}
		})
		.setNegativeButton(mContext.getString(R.string.setting_update_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		return ab.create();
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createForceExit(){
		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);	
		} catch(NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		
		// Not cancelable, so leaving the dialog is only possible through OK, which finishes
		// MainActivity (when an instance exists) and this activity.
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Besides finishing MainActivity, this clears its static instance so later
				// getInstance() calls return null.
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
		JSONObject protocolObject = null;
		// optString returns an empty string for a missing key, so a reply without protocolType
		// matches no branch below.
		String protocolType = result.optString("protocolType");
		String resultCode = result.optString("result");
		String msg = result.optString("message");
		
		// Result "444" is checked before the protocol type, so it shows the force-exit dialog
		// whatever request the reply belongs to.
		if ("444".equals(resultCode)) {
			if(mDialog == null){
				mDialog = createForceExit();
				mDialog.show();
			}else{
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
		}else if (protocolType.equals("STS_0010")) {
			// Only "200" applies the data. Any other code shows the server's message instead.
			if ("200".equals(resultCode)) {
				protocolObject = result.optJSONObject("data");
				String app_ver = protocolObject.optString("app_ver");
				String push_yn = protocolObject.optString("push_yn");
				String sound_yn = protocolObject.optString("sound_yn");
				String sound = protocolObject.optString("sound");
				
				String email = protocolObject.optString("email");
				String imgseq = protocolObject.optString("imgseq");
				String prourl = protocolObject.optString("prourl");
				String prowidth = protocolObject.optString("prowidth");
				String proheight = protocolObject.optString("proheight");
				String tprourl = protocolObject.optString("tprourl");
				String tprowidth = protocolObject.optString("tprowidth");
				String tproheight = protocolObject.optString("tproheight");
				
				String appVersion = PreferenceUtil.instance(mContext).appVersion();
				
				btnVersion.setText(app_ver);
				// A matching stored version disables the version button. A different one enables
				// it and marks it selected, so tapping it opens the update popup.
				if (appVersion.equals(app_ver)) {
					btnVersion.setSelected(false);
					btnVersion.setEnabled(false);
				} else {
					btnVersion.setSelected(true);
					btnVersion.setEnabled(true);
				}
				
				// Any value other than "Y" counts as push off. Either way pushYn becomes
				// non-empty, which unlocks the sound buttons.
				if ("Y".equals(push_yn)) {
					pushYn = "Y";
					tbtnPush.setChecked(true);
				} else {
					pushYn = "N";
					tbtnPush.setChecked(false);
				}
				
				// The server's sound code maps to a file name and label: "m" to ring tone 04, "f"
				// to 03, "1" to 01, "2" to 02. Any other code leaves pickSound unchanged, so the
				// push toggle may stay inert.
				if ("m".equals(sound)) {
					pickSound = "m.wav";
					txtPickSound.setText(mContext.getString(R.string.setting_pick_sound_ring_tone_04));
				} else if ("f".equals(sound)) {
					pickSound = "f.wav";
					txtPickSound.setText(mContext.getString(R.string.setting_pick_sound_ring_tone_03));
				} else if ("1".equals(sound)) {
					pickSound = "1.wav";
					txtPickSound.setText(mContext.getString(R.string.setting_pick_sound_ring_tone_01));
				} else if ("2".equals(sound)) {
					pickSound = "2.wav";
					txtPickSound.setText(mContext.getString(R.string.setting_pick_sound_ring_tone_02));
				}
				
				txtUserEmail.setText(email);
			} else {
				Utils.showErrorMessage(mContext, msg);
			}
		} else if (protocolType.equals("STS_0040")) { //회원탈퇴
			if ("200".equals(resultCode)) {
				// Closes any active Facebook session and clears its cached token before local
				// preferences are wiped.
				if (Session.getActiveSession() != null) {
					Session session = Session.getActiveSession();
					session.closeAndClearTokenInformation();
				}
				PreferenceUtil.instance(mContext).allClear();
				
				PreferenceUtil.instance(mContext).allClear();
				// MainActivity is finished and its static instance cleared, so once this activity
				// finishes only IntroActivity remains from this flow.
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().finish();
					MainActivity.getInstance().setInstance(null);
				}
				Intent intent = new Intent(mContext, IntroActivity.class);
				startActivity(intent);
				finish();
			} else {
				Utils.showErrorMessage(mContext, msg);
			}
		} else if (protocolType.equals("STS_0020")) { //로그아웃
			if ("200".equals(resultCode)) {
				// Hides the deletion overlay, then clears the session and preferences the same way
				// as after deletion, and returns to IntroActivity.
				layDeleteAccountPopup.setVisibility(View.GONE);
				if (Session.getActiveSession() != null) {
					Session session = Session.getActiveSession();
					session.closeAndClearTokenInformation();
				}
				
				PreferenceUtil.instance(mContext).allClear();
				
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().finish();
					MainActivity.getInstance().setInstance(null);
				}
				Intent intent = new Intent(mContext, IntroActivity.class);
				startActivity(intent);
				finish();
			} else {
				Utils.showErrorMessage(mContext, msg);
			}
		}
	}
}
