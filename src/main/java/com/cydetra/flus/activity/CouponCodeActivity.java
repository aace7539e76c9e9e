/*
 * Shows a coupon-entry screen. The confirm button reads the entered code and, if it is not empty,
 * shows a loading indicator and sends a CPN_0010 request through Protocol with the stored user
 * sequence and auth key. The reply comes back through onTaskComplete, which this class gets as a
 * DoneTaskListener. There the loading indicator is hidden and the server message is shown in a
 * dialog, and a "200" result also reloads the sliding menu. A "444" result from any request
 * instead replaces the dialog held in mDialog with a force-exit dialog that cannot be cancelled.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydetra.flus.R;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 쿠폰 입력화면.
 *
 */
public class CouponCodeActivity extends Activity implements DoneTaskListener{

	private Context mContext;
	
	private Button btnBack;
	private Button btnConfirm;
	
	private EditText etCouponCode;
	
	/**
	 * Holds the dialog shown last, so a force-exit reply can dismiss it before showing a new one;
	 * it stays null until the first reply.
	 */
	private AlertDialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponcode);
		init();
	}
	
	private void init(){
		mContext = this;
		
		btnBack = (Button) findViewById(R.id.btn_couponcode_back);
		btnBack.setOnClickListener(mOnClickListener);
		btnConfirm = (Button) findViewById(R.id.btn_couponcode_confirm);
		btnConfirm.setOnClickListener(mOnClickListener);
		
		etCouponCode = (EditText) findViewById(R.id.et_couponcode);
		
	}
	
	private Button.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case 	R.id.btn_couponcode_back 	:	onBackPressed();	break;
			case 	R.id.btn_couponcode_confirm	:				
													String couponcode =  etCouponCode.getText().toString();
													
													// An empty field sends nothing and shows no loading
													// indicator, so the user can edit the code and press
													// again.
													if(!TextUtils.isEmpty(couponcode)){
														CDialog.showLoading(mContext);
														reqCoupon(couponcode);
													}
													
													break;
			default	:	break;
			}
		}
	};
	
	private void reqCoupon(String couponcode){
		// Both credentials are read from preferences on each request, so the values stored at tap
		// time are the ones sent.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		
		// The reply is not returned here; it is handled later in onTaskComplete.
		Protocol.getInstance().reqCPN_0010(mContext, userseq, auth_key, couponcode);
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createConfirmPopup(String message) {
		AlertDialog.Builder ab = null;

		// The themed two-argument Builder constructor is tried first; where the platform lacks it,
		// the NoSuchMethodError falls back to the default-themed builder.
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError ex) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.coupon));
		ab.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(mContext.getString(R.string.coupon_ok),
						new DialogInterface.OnClickListener() {
							// The OK button has no action of its own; pressing it just closes the
							// dialog.
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});

		return ab.create();
	}
	
	
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab = null;

		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError ex) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Moves the task behind other tasks and then ends the app process.
						moveTaskToBack(true);
						android.os.Process.killProcess(android.os.Process.myPid());

						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().finish();
							MainActivity.getInstance().setInstance(null);
						}
					}
				});

		return ab.create();
	}
	
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		String protocolType = result.optString("protocolType");
        String strResult = result.optString("result");
        String strMessage = result.optString("message");

        // This check runs before protocolType is read, so it applies to a reply of any type.
        if ("444".equals(strResult)) {
        	// 강제 종료 메세지 출력
            if (mDialog == null) {
				mDialog = createForceExit();
				mDialog.show();
			} else {
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
        }
        else if(protocolType.equals("CPN_0010")){
        	if( "200".equals(strResult) ){
        		CDialog.hideLoading();
        		//쿠폰 성공시 메뉴 갱신
        		SlidingMenuBuilderBase.getInstance().reLoadMenu();
        		
        		mDialog = createConfirmPopup(strMessage);
				mDialog.show();
        		
        	}else {
        		// Any other result still shows the server's message, so failures reach the user in
        		// the same popup as success.
        		CDialog.hideLoading();
        		mDialog = createConfirmPopup(strMessage);
				mDialog.show();
        	}
        }
	}
	
}
