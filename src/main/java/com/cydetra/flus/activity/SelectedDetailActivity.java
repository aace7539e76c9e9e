/*
 * Shows another user's profile, loaded from the server, and lets the viewer greet that user,
 * browse their photos or open a fuller profile. onCreate builds the image options, then init reads
 * the target from the launching Intent, wires every clickable view to one shared listener and
 * sends an ALT_0060 request. Server replies are handled in onTaskComplete and dispatched on
 * "protocolType". A "444" result from any request raises a force-exit dialog. A greeting goes out
 * as MAT_0060, and a "201" reply opens the match-success screen. A CHA_0020 reply stores chat
 * details in static Const fields, then this screen finishes and the chat room opens.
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
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cydetra.flus.R;
import com.cydetra.flus.chat.activity.ChatRoomActivity;
import com.cydetra.flus.data.Const;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the profile of a selected user and lets the user send a greeting.
 */
public class SelectedDetailActivity extends Activity implements DoneTaskListener{
	private Context mContext;
	private Activity mActivity;
	/**
	 * First holds the launching Intent read in init, then is overwritten by each Intent this
	 * screen starts from a click or a reply.
	 */
	private Intent mIntent;
	
	private Button btnCamera;
	private ImageView imgUser;
	private RelativeLayout btnWassup;
	private DisplayImageOptions defaultOptions;
	private TextView txtUserName, txtUserCountry, txtUserAge;
	private Button btnClose;
	private Button btnWhoAreYou;
	private ImageView imgMatchSuccessAnim;
	
	/**
	 * Identifies the profile being shown; it comes from the "tgt_mat_seq" extra and is passed to
	 * every request and screen started here.
	 */
	private String tgt_mat_seq = null;
	private String item_seq = null;
	/**
	 * userSeq, userNickName and timgUrl are filled from the ALT_0060 reply and carried across
	 * state saves.
	 */
	private String userSeq = null;
	private String userNickName = null;
	private TextView txtUserJob = null;
	private TextView txtUserLoc = null;
	private String timgUrl = null;
	
	/**
	 * Keeps the current force-exit dialog so that a repeated "444" reply replaces it instead of
	 * stacking another one.
	 */
	private AlertDialog mDialog = null;
	
	/**
	 * One listener serves all clickable views and branches on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_selected_detail_close:
					onBackPressed();
					break;

				case R.id.btn_selected_whoareyou:
				case R.id.img_selected_user:
					mIntent = new Intent(mContext, WhoAreYouActivity.class);
					// "isWhoAreYou" is false, and "reg_gubun" is sent empty, when the screen is
					// opened by tapping the photo or the Profile button.
					mIntent.putExtra("isWhoAreYou", false);
					mIntent.putExtra("tgt_mat_seq", tgt_mat_seq);
					mIntent.putExtra("reg_gubun", "");
					mContext.startActivity(mIntent);
					break;
					
				case R.id.btn_selected_wassup:
					// Logs the tap and then sends the greeting; the outcome arrives later in
					// onTaskComplete under "MAT_0060".
					Analytics.clickButton(mActivity, "selected_profile", "Press Button", "selected_hello_touch");
					reqWassup(tgt_mat_seq);
					break;

				case R.id.btn_selected_camera:
					mIntent = new Intent(mContext, PhotoListActivity.class);
					mIntent.putExtra("tgt_mat_seq", tgt_mat_seq);
					startActivity(mIntent);
					break;

			}
		}
	};
	
    @Override
    protected void onStart() {
        super.onStart();
        // mActivity is already set because onCreate runs before onStart.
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
		setContentView(R.layout.activity_selected_detail);
		
		// mActivity must be set before initTracker uses it, and defaultOptions is built before
		// init sends the profile request, so it exists when the reply displays the image.
		mActivity = this;
		Analytics.initTracker(mActivity, "selected_profile");
		imageOptionInit();
		init();
	}
	
	@Override
	public void onBackPressed() {
		// Returns RESULT_OK with an empty Intent to the caller; the close button also ends the
		// screen through here.
		Intent intent = new Intent();
	    setResult(Activity.RESULT_OK, intent);
	    finish();
	}
	
	private void init() {
		mContext = this;
		mIntent = getIntent();
		tgt_mat_seq = mIntent.getStringExtra("tgt_mat_seq");
		// The launch extra is read as "itemseq", but the saved-state key is "item_seq". A missing
		// extra gives null, which is passed on unchanged to the request.
		item_seq = mIntent.getStringExtra("itemseq");
		
		btnClose = (Button)findViewById(R.id.btn_selected_detail_close);
		btnClose.setOnClickListener(mOnClickListener);
		
		imgUser = (ImageView)findViewById(R.id.img_selected_user);
		imgUser.setOnClickListener(mOnClickListener);
		btnWassup = (RelativeLayout)findViewById(R.id.btn_selected_wassup);
		btnWassup.setOnClickListener(mOnClickListener);
		btnCamera = (Button)findViewById(R.id.btn_selected_camera);
		btnCamera.setOnClickListener(mOnClickListener);
		btnWhoAreYou = (Button)findViewById(R.id.btn_selected_whoareyou);
		btnWhoAreYou.setOnClickListener(mOnClickListener);

		txtUserName = (TextView)findViewById(R.id.txt_selected_user_name);
		txtUserCountry = (TextView)findViewById(R.id.txt_selected_user_country);
		txtUserAge = (TextView)findViewById(R.id.txt_selected_user_age);
		txtUserJob = (TextView)findViewById(R.id.txt_selected_user_job);
		txtUserLoc = (TextView)findViewById(R.id.txt_selected_user_loc);
		
		imgMatchSuccessAnim = (ImageView)findViewById(R.id.imgMatchingSuccessAnim);
		// Runs on every onCreate, including recreation. onRestoreInstanceState comes later, so
		// this request always uses the Intent extras.
		reqSelectedDetailData(tgt_mat_seq, item_seq);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Null or empty values are not written, so after a restore those fields read back as null.
		if(!TextUtils.isEmpty(tgt_mat_seq))
			outState.putString("tgt_mat_seq", tgt_mat_seq);
		if(!TextUtils.isEmpty(item_seq))
			outState.putString("item_seq", item_seq);
		if(!TextUtils.isEmpty(userSeq))
			outState.putString("userSeq", userSeq);
		if(!TextUtils.isEmpty(userNickName))
			outState.putString("userNickName", userNickName);
		if(!TextUtils.isEmpty(timgUrl))
			outState.putString("timgUrl", timgUrl);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null) {
			tgt_mat_seq = savedInstanceState.getString("tgt_mat_seq");
			item_seq = savedInstanceState.getString("item_seq");
			userSeq = savedInstanceState.getString("userSeq");
			userNickName = savedInstanceState.getString("userNickName");
			timgUrl = savedInstanceState.getString("timgUrl");
		}
	}
	
	
	private void reqSelectedDetailData(String tgt_mat_seq, String itemseq) {
		// Every request carries the signed-in user's seq and auth key from preferences.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqALT_0060(mContext, userseq, auth_key, tgt_mat_seq, itemseq);
	}
	private void reqWassup(String tgt_mat_seq) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		// Sent with an empty string and the flag "S", exactly as passed here.
		Protocol.getInstance().reqMAT_0060(mContext, userseq, auth_key, "", tgt_mat_seq, "S");
	}

	private void imageOptionInit() {
		// Images are cached on disk only and decoded with power-of-two subsampling in RGB_565,
		// which uses 2 bytes per pixel instead of 4.
		defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}
	
	private String getDeviceSdcardPath() {
		// Returns the literal "unmounted" when external storage is not mounted. That string is
		// then stored in Const.device_sdcard_path.
		String externalStorage = Environment.getExternalStorageState();
		
		if(externalStorage.equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		else {
			return "unmounted";
		}
	}

	private void reqChatServer(String otherseq) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqCHA_0020(mContext, userseq, auth_key, otherseq);
	}
	
	private String setMileToKm(String mile) {
		// Divides miles by 0.62137 to get kilometres, e.g. "10" gives 16.09... km, rounded to one
		// decimal: "16.1". A missing distance stays empty; another distance that is not a number
		// throws NumberFormatException.
		if (TextUtils.isEmpty(mile)) {
			return "";
		}
		// Math.round yields a long, and dividing by 10.0 keeps one decimal. A whole result still
		// prints a decimal, so "0" becomes "0.0".
		double km = Math.round(Double.parseDouble(mile) / 0.62137 * 10) / 10.0;
		return Double.toString(km);
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		// Tries the themed constructor first. If the runtime lacks it, the NoSuchMethodError falls
		// back to the default theme. The dialog cannot be cancelled, so OK is the only way out.
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch(NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle( mContext.getString(R.string.app_name) );
		ab.setMessage( mContext.getString(R.string.force_exit_popup_context) )
		
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
				
				if(MainActivity.getInstance() != null) {
					MainActivity.getInstance().finish();
					MainActivity.getInstance().setInstance(null);
				}
			}
		});
		return ab.create();
	}

	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		// optString returns "" for a missing key, so a reply without "protocolType" matches no
		// branch below.
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");
		
		// Checked before protocolType, so it applies to every request. An open dialog is dismissed
		// before a new one is shown.
		if("444".equals(strResult)) {
			if(mDialog == null) {
				mDialog = createForceExit();
				mDialog.show();
			} else {
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
		} else {
			if(protocolType.equals("ALT_0060")) {
				if("200".equals(strResult)) {
					// The fields below are read from "data" with optString, so a missing field
					// shows as empty text.
					JSONObject data = result.optJSONObject("data");
					
					userSeq = data.optString("mat_seq");
					userNickName = data.optString("nick_nm");
					
					String imgurl = data.optString("imgurl");
					@SuppressWarnings("unused")
					String imgwidth = data.optString("imgwidth");
					@SuppressWarnings("unused")
					String imgheight = data.optString("imgheight");
					
					timgUrl = data.optString("timgurl");
					@SuppressWarnings("unused")
					String timgwidth = data.optString("timgwidth");
					@SuppressWarnings("unused")
					String timgheight = data.optString("timgheight");
					
					String distance = data.optString("distance");
					String age = data.optString("age");
					String job_nm = data.optString("job_nm");
					String nat_nm = data.optString("nat_nm");
					@SuppressWarnings("unused")
					String usertype = data.optString("usertype");
					
					txtUserName.setText(userNickName);
					ImageLoader.getInstance().displayImage(imgurl, imgUser, defaultOptions);
					txtUserAge.setText(age);
					txtUserCountry.setText(nat_nm);
					txtUserJob.setText(job_nm);
					
					// The server distance is treated as miles. It is converted only when the
					// preference asks for km; otherwise the raw value is shown in miles.
					if(PreferenceUtil.instance(mContext).isDistanceKm())
						txtUserLoc.setText(setMileToKm(distance) + " km");
					else
						txtUserLoc.setText(distance + " miles");
				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}
			} 
			else if(protocolType.equals("MAT_0060")) {
				if("200".equals(strResult)) {
					// nothing to do on a plain success
				} else if("201".equals(strResult)) {
					// A "201" reply opens MatchSuccessActivity with the two picture URLs from the
					// reply and the target as "otherSeq".
					JSONObject data = result.optJSONObject("data");
					
					String tgt_tpicurl = data.optString("tgt_tpicurl");
					String tpicurl = data.optString("tpicurl");
					
					mIntent = new Intent(mContext, MatchSuccessActivity.class);
					mIntent.putExtra("otherSeq", tgt_mat_seq);
					mIntent.putExtra("tgt_tpicurl", tgt_tpicurl);
					mIntent.putExtra("tpicurl", tpicurl);
					startActivity(mIntent);
				} else if("202".equals(strResult)) {
					Utils.showErrorMessage(mContext, strMessage);
				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}
			} 
			else if(protocolType.equals("CHA_0020")) {
				if("200".equals(strResult)) {
					// Unlike the other branches, getJSONObject throws JSONException when "data" or
					// "touserinfo" is missing. onTaskComplete declares that exception and passes
					// it up.
					JSONObject data = result.getJSONObject("data");
					
					String serverip = data.optString("serverip");
					
					JSONObject touserinfo = data.getJSONObject("touserinfo");
					String userseq = touserinfo.optString("userseq");
					String nick_nm = touserinfo.optString("nick_nm");
					String tprourl = touserinfo.optString("tprourl");

					// The chat room receives only "isFirst" as an extra. The server address,
					// storage path and peer details are left in shared static Const fields that it
					// can read.
					Const.CHAT_IP = serverip;
					Const.device_sdcard_path = getDeviceSdcardPath();
					Const.otherSEQ = userseq;
					Const.otherNickName = nick_nm;
					Const.otherImgUrl = tprourl;
					
					// finish does not end the activity at once, so the chat room can still be
					// started from mContext right after it.
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();
					
					mIntent = new Intent(mContext, ChatRoomActivity.class);
					mIntent.putExtra("isFirst", true);
					mContext.startActivity(mIntent);
				} else {
					Utils.showErrorMessage(mContext, strMessage);
				}
			}
		}
	}
}
