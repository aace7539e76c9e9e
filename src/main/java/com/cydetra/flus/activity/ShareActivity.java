/*
 * Share screen where the user sends an invite by SMS or by a text-sharing app, shares a page link
 * to Facebook, likes that page, or opens the store listing for review. Each tap first sends a
 * server request through the Protocol singleton, using the user seq and auth key stored in
 * preferences. onTaskComplete matches the reply by protocolType: on "200" it reloads the sliding
 * menu and launches the share. Otherwise it shows a limit dialog, whose OK button launches the
 * same share for every type but the like. The isShare flag and request code 888 tell
 * onActivityResult which return came from a share, a like or a launched intent.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LikeView;
import com.cydetra.flus.R;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.FlusActivity;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends FlusActivity implements DoneTaskListener{
	/**
	 * Reused for each outgoing intent; every launch overwrites it, so it holds only the latest
	 * one.
	 */
	private Intent mIntent;
	private Context mContext;
	private Activity mActivity;
	/** 뒤로가기 버튼 */
	private Button btnMenu;
	/** SMS 공유 */
	private Button btnSMS;
	private TextView txtItemNumSMS;
	/** MIM 공유 */
	private Button btnMIM;
	private TextView txtItemNumMIM;
	/** 페이스북 공유 */
	private Button btnFacebook;
	private TextView txtItemNumFacebook;
	/** 페이스북 페이지 좋아요 */
	private LikeView btnLike;
	private TextView txtItemNumLike;
	/** 마켓 리뷰 */
	private Button btnReview;
	private TextView txtItemNumReview;

	/** 팝업 객체 */
	private AlertDialog mDialog = null;
	
	/** 페이스북 UI 라이프사이클 헬퍼 */
	private UiLifecycleHelper uiHelper;

	/**
	 * Page URL used three ways: as the LikeView object id, as the share dialog link and as the
	 * browser sharer fallback.
	 */
	String linkString = "https://www.facebook.com/SamplePage";
	/**
	 * Appended in square brackets on a new line after the invite message in both SMS and MIM text.
	 */
	String intstallUrl = "http://www.sample-app.example/share.html";
	String samsungUrl = "http://www.samsungapps.com/appquery/appDetail.as?appId=com.cydetra.flus";

	/**
	 * Set just before the Facebook share request, so the next non-888 activity result counts as
	 * the share returning, not as a like. It is saved and restored across recreation.
	 */
	private boolean isShare = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		// UiLifecycleHelper needs each lifecycle callback forwarded to it, including onResume and
		// onPause here.
		uiHelper.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Paired with sceneOnStop in onStop so each visible period of the screen is reported.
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
		
		mActivity = this;
		// mActivity must be set here, before the tracker is created and before onStart passes it
		// to Analytics.
		Analytics.initTracker(mActivity, "share");
		
		// A null status callback means session state changes are not reported to this activity.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share);
		
		// Runs after setContentView because init looks up views in that layout.
		init();
	}

	/** 버튼 클릭 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_share_back:
				onBackPressed();
				break;
				
			case R.id.btn_share_sms:
				Analytics.clickButton(mActivity, "share", "Press Button", "sms_touch");
				// On screens that isTablet reports as xlarge, only a toast is shown and no SMS
				// request is sent. MIM below follows the same rule.
				if(isTablet(mContext)){
					Toast toast = Toast.makeText(mContext, mContext.getString(R.string.share_not_mobile), Toast.LENGTH_LONG);
					toast.show();
				}else{
					reqSendSMS();
				}				
				break;
			
			case R.id.btn_share_mim:
				Analytics.clickButton(mActivity, "share", "Press Button", "timeline_touch");
				if(isTablet(mContext)){
					Toast toast = Toast.makeText(mContext, mContext.getString(R.string.share_not_mobile), Toast.LENGTH_LONG);
					toast.show();
				}else{
					reqMIM();
				}				
				break;
				
			case R.id.btn_share_facebook:
				Analytics.clickButton(mActivity, "share", "Press Button", "facebook_touch");
				// The flag is raised before the request so the share dialog's later result is not
				// credited as a like.
				isShare = true;
				reqShareFacebook();
				break;
				
			case R.id.btn_share_review:
				Analytics.clickButton(mActivity, "share", "Press Button", "market_touch");
				reqMarketReview();
				break;
				
			case R.id.btn_share_like:
				Analytics.clickButton(mActivity, "share", "Press Button", "like_touch");
				break;
			}
		}
	};

	private void init() {
		// mContext is first assigned here. The request methods and onTaskComplete read it, so init
		// must run before any click or reply.
		mContext = this;
		
		btnMenu = (Button) findViewById(R.id.btn_share_back);
		btnMenu.setOnClickListener(mOnClickListener);
		
		txtItemNumSMS = (TextView) findViewById(R.id.txt_share_sms_item_num);
		txtItemNumMIM = (TextView)findViewById(R.id.txt_share_mim_item_num);
		txtItemNumFacebook = (TextView)findViewById(R.id.txt_share_facebook_item_num);
		
		btnSMS = (Button)findViewById(R.id.btn_share_sms);
		btnSMS.setOnClickListener(mOnClickListener);
		
		btnMIM = (Button)findViewById(R.id.btn_share_mim);
		btnMIM.setOnClickListener(mOnClickListener);
		
		btnFacebook = (Button)findViewById(R.id.btn_share_facebook);
		btnFacebook.setOnClickListener(mOnClickListener);
		
		btnLike = (LikeView)findViewById(R.id.btn_share_like);
		// The LikeView draws its own button and count inline, centred, for the page in linkString.
		btnLike.setLikeViewStyle(LikeView.Style.BUTTON);
		btnLike.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
		btnLike.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);
		btnLike.setObjectId(linkString);
		
		btnReview = (Button)findViewById(R.id.btn_share_review);
		btnReview.setOnClickListener(mOnClickListener);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps a pending share mark if the activity is recreated while the share dialog is open.
		outState.putBoolean("isShare", isShare);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The platform calls this only with a saved bundle, but the guard also keeps a direct null
		// call from failing.
		if(savedInstanceState != null){
			isShare = savedInstanceState.getBoolean("isShare");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 888 is the request code of every SMS, MIM and market intent started here. Their results
		// skip all Facebook handling; every other result goes to LikeView and uiHelper.
		if(requestCode != 888){
			LikeView.handleOnActivityResult(this, requestCode, resultCode, data);
			
			// 공유 후 돌아온 경우가 아니면 좋아요 결과로 처리
			if(!isShare){
				if(resultCode == Activity.RESULT_OK)
				{
					reqFacebookLike();
				}
			}else{
				isShare = false;
			}
			
			// Both callbacks are empty, so a share's success or error is passed to uiHelper but
			// nothing is done with it here.
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	            @Override
	            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            }
	            @Override
	            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            }
	        });
		}
	}
	
	static boolean isTablet(Context context)
	{
	    // SCREENLAYOUT_SIZE_XLARGE is 4. The screenLayout size field holds an
	    // enumerated value, not bit flags, so this AND test is true only for the xlarge size and
	    // for any other size value that has bit 4 set.
	    int xlargeBit = Configuration.SCREENLAYOUT_SIZE_XLARGE;
	    Configuration config = context.getResources().getConfiguration();
	    return (config.screenLayout & xlargeBit) == xlargeBit;
	}
	
	/** SHA_0030[SMS 공유 요청] */
	private void reqSendSMS() {
		// The five req methods share this shape: they read credentials fresh on each call and send
		// one request. The reply's protocolType names the request in onTaskComplete.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqSHA_0030(mContext, userseq, auth_key);
	}
	/** SHA_0040[페이스북 공유 요청] */
	private void reqShareFacebook() {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqSHA_0040(mContext, userseq, auth_key);
	}
	/** SHA_0050[페이스북 좋아요 요청] */
	private void reqFacebookLike() {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqSHA_0050(mContext, userseq, auth_key);
	}
	/** SHA_0060[마켓 리뷰 요청] */
	private void reqMarketReview() {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqSHA_0060(mContext, userseq, auth_key);
	}
	/** SHA_0070[MIM 공유 요청] */
	private void reqMIM() {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqSHA_0070(mContext, userseq, auth_key);
	}

	/** SMS, MIM 일 때 팝업 */
	@SuppressLint("NewApi")
	private AlertDialog createLimitFriends(final String type, String msg) {
		AlertDialog.Builder ab;
		try{
			// The themed constructor is tried first. If it is missing at runtime,
			// NoSuchMethodError falls back to the plain builder. The other dialog factories do the
			// same.
			ab = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
		}catch(java.lang.NoSuchMethodError e){
			ab = new AlertDialog.Builder(mActivity);
		}		
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mActivity.getString(R.string.invite_friend_limit_title));
		ab.setMessage(msg)				
				.setCancelable(true)
				.setPositiveButton(mActivity.getString(R.string.invite_friend_limit_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// "SMS" opens an SMS composer and "MIM" a plain-text ACTION_SEND chooser.
						// Any other type only closes the dialog. Both launches use code 888, so
						// onActivityResult ignores their return.
						if("SMS".equals(type)){
							mIntent = new Intent(Intent.ACTION_VIEW);
							// The body is the invite message, a newline, then intstallUrl in
							// square brackets.
							mIntent.putExtra("sms_body", mContext.getString(R.string.share_invite_message) + "\n[" + intstallUrl + "]");
							mIntent.setType("vnd.android-dir/mms-sms");
							startActivityForResult(mIntent, 888);
						}else if("MIM".equals(type)){
							mIntent = new Intent();
							mIntent.setAction(Intent.ACTION_SEND);
							mIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_invite_message) + "\n[" + intstallUrl + "]");
							mIntent.setType("text/plain");
							startActivityForResult(mIntent, 888);
						}						
					}
				});

		return ab.create();
	}
	
	/** FaceBook Timeline 팝업*/
	@SuppressLint("NewApi")
	private AlertDialog createLimitTimeLine(String msg) {
		AlertDialog.Builder ab;
		try{
			ab = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
		}catch(java.lang.NoSuchMethodError e){
			ab = new AlertDialog.Builder(mActivity);
		}		
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mActivity.getString(R.string.invite_timeline_limit_title));
		ab.setMessage(msg)				
				.setCancelable(true)
				.setPositiveButton(mActivity.getString(R.string.invite_timeline_limit_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Same choice as the SHA_0040 success path: use the native share dialog
						// when it can be shown, else open the web sharer URL in a browser.
						if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
							FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(mActivity)
									.setLink(linkString).build();
							// Tracking the pending call lets uiHelper match the dialog's result
							// when it comes back through onActivityResult.
							uiHelper.trackPendingDialogCall(shareDialog.present());
				        } else {
				            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="+ linkString;
				            Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(sharerUrl));
				            // Started without a request code, so no activity result returns from
				            // the browser.
				            mContext.startActivity(intent);
				        }
					}
		});

		return ab.create();
	}
	
	
	@SuppressLint("NewApi")
	private AlertDialog createLimitAlready(final String type, final String msg) {
		AlertDialog.Builder ab;
		try{
			ab = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
		}catch(java.lang.NoSuchMethodError e){
			ab = new AlertDialog.Builder(mActivity);
		}		
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mActivity.getString(R.string.invite_Already_limit_title));
		ab.setMessage(msg)				
				.setCancelable(true)
				.setPositiveButton(mActivity.getString(R.string.invite_Already_limit_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only "MARKET" opens the store; SHA_0050 passes an empty type, so its OK
						// only dismisses.
						if("MARKET".equals(type)){
							mIntent = new Intent(Intent.ACTION_VIEW);
							// Store details URI built from this app's own package name.
							mIntent.setData(Uri.parse("market://details?id="+ mContext.getPackageName()));							
							startActivityForResult(mIntent, 888);	
						}						
					}
				});

		return ab.create();
	}
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab;
		try{
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		}catch(java.lang.NoSuchMethodError e){
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		// Not cancelable, so the user must press OK, which always ends the screen.
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
		        .setCancelable(false)
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	                    // Finishes the main activity and clears its static instance if one exists,
	                    // then finishes this activity.
	                    if(MainActivity.getInstance() != null){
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
		// optString returns an empty string for a missing key. A reply without protocolType
		// matches no branch, and one without result counts as a failure.
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");
	
		// "444" is checked before protocolType, so it forces the exit dialog whatever request it
		// answers.
		if("444".equals(strResult)){
			// mDialog holds at most one popup. A shown dialog is dismissed before being replaced,
			// so popups never stack. Every branch below follows this pattern.
			if(mDialog == null){
				mDialog = createForceExit();
				mDialog.show();
			}else{
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
		}else{
			if(protocolType.equals("ALT_0050")){
				// Only failures show the server message; a successful ALT_0050 reply is silent.
				if(!"200".equals(strResult)){
					Utils.showErrorMessage(mContext, strMessage);
				}			
			}else if(protocolType.equals("SHA_0030")){
				if("200".equals(strResult)){
					// Each "200" reply to a share request reloads the sliding menu before
					// launching the share.
					SlidingMenuBuilderBase.getInstance().reLoadMenu();
					mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.putExtra("sms_body", mContext.getString(R.string.share_invite_message) + "\n[" + intstallUrl + "]");
					mIntent.setType("vnd.android-dir/mms-sms");
					startActivityForResult(mIntent, 888);
				}else{
					if(mDialog == null){
						mDialog = createLimitFriends("SMS", strMessage);
						mDialog.show();
					}else{
						mDialog.dismiss();
						mDialog = createLimitFriends("SMS", strMessage);
						mDialog.show();
					}
				}
			}else if(protocolType.equals("SHA_0040")){
				if("200".equals(strResult)){
					SlidingMenuBuilderBase.getInstance().reLoadMenu();
					if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
						FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(mActivity)
								.setLink(linkString).build();
						uiHelper.trackPendingDialogCall(shareDialog.present());
			        } else {
			            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="+ linkString;
			            Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(sharerUrl));
			            mContext.startActivity(intent);
			        }
				}else{
					if(mDialog == null){
						mDialog = createLimitTimeLine(strMessage);
						mDialog.show();
					}else{
						mDialog.dismiss();
						mDialog = createLimitTimeLine(strMessage);
						mDialog.show();
					}
				}
			}else if(protocolType.equals("SHA_0050")){
				if("200".equals(strResult)){
					// A successful like only reloads the menu; nothing is launched.
					SlidingMenuBuilderBase.getInstance().reLoadMenu();
				}else{
					if(mDialog == null){
						// An empty type gives a dialog whose OK button only dismisses it.
						mDialog = createLimitAlready("", strMessage);
						mDialog.show();
					}else{
						mDialog.dismiss();
						mDialog = createLimitAlready("", strMessage);
						mDialog.show();
					}				
				}
			}else if(protocolType.equals("SHA_0060")){
				if("200".equals(strResult)){
					SlidingMenuBuilderBase.getInstance().reLoadMenu();
					mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.setData(Uri.parse("market://details?id="+ mContext.getPackageName()));
					startActivityForResult(mIntent, 888);	
				}else{
					if(mDialog == null){
						mDialog = createLimitAlready("MARKET", strMessage);
						mDialog.show();
					}else{
						mDialog.dismiss();
						mDialog = createLimitAlready("MARKET", strMessage);
						mDialog.show();
					}					
				}
			}else if(protocolType.equals("SHA_0070")){
				if("200".equals(strResult)){
					SlidingMenuBuilderBase.getInstance().reLoadMenu();
					mIntent = new Intent();
					mIntent.setAction(Intent.ACTION_SEND);
					mIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_invite_message) + "\n[" + intstallUrl + "]");
					mIntent.setType("text/plain");
					startActivityForResult(mIntent, 888);	
				}else{
					if(mDialog == null){
						mDialog = createLimitFriends("MIM", strMessage);
						mDialog.show();
					}else{
						mDialog.dismiss();
						mDialog = createLimitFriends("MIM", strMessage);
						mDialog.show();	
					}					
				}
			}
		}
	}
}
