/*
 * Runs the app's startup sequence. It stores device details and any push-launch extras in
 * preferences, reads a location fix and asks the server for the current version. It then logs in
 * with stored credentials, shows an update prompt, or opens the login screen. Server replies are
 * handled in onTaskComplete, which branches on protocolType and the result code. A successful
 * login may start a chain of asynchronous Facebook Graph requests that fills two JSON arrays, then
 * uploads the friend list and, after that succeeds, the like list. GCM registration runs alongside
 * in a background task, and the activity ends by finishing itself and starting MainActivity or
 * LoginActivity, or by killing the process.
 */
package com.cydetra.flus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.GpsInfo;
import com.cydetra.flus.util.Logger;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends Activity implements DoneTaskListener {

	private String TAG = "F+LUS_INTRO";
	/**
	 * Both mContext and mActivity are set to this activity in onCreate. Every preference, dialog
	 * and Protocol call below goes through them, so nothing may use them before onCreate runs.
	 */
	private Context mContext;
	private Activity mActivity;
	private Intent mIntent;
	/**
	 * Each location check replaces this with a new GpsInfo, and getLocationInfo reads whichever
	 * instance is current.
	 */
	private GpsInfo gps;
	private Utils mUtil;
	/**
	 * Holds the last update or forced-exit dialog shown. The forced-update cancel button dismisses
	 * through this field, so it must point at that dialog while it is visible.
	 */
	private AlertDialog mDialog;

	// Google push key 발급을 위한 변수
	private GoogleCloudMessaging _gcm;
	/**
	 * Filled from preferences in getPushKey and overwritten by the background registration when it
	 * succeeds.
	 */
	private String _regId;
	private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Request code for the Play Services error dialog. onActivityResult returns early for it, so
	 * only the location settings screen restarts the location step.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Created in init and filled by getUserFriendList with one {"fb_id": ...} object per friend.
	 * When there are no friends it holds a single object with a blank id, so the uploaded array is
	 * never empty.
	 */
	private JSONArray friendListArray = null;
	/**
	 * One object per liked page, each with the same ten like_* keys. Filled by the detail and
	 * cover callbacks and uploaded only after the friend-list upload reports 200.
	 */
	private JSONArray userLikeArray = null;
	/**
	 * Counts finished like-detail requests. It rises exactly once per like, in the no-cover
	 * callback or in the cover-image callback, and reaching the total fires the single friend-list
	 * upload.
	 */
	private int likeDoneCnt = 0;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// gps is not null here because init always creates it through getUseGPS.
		gps.stopUsingGPS();

		friendListArray = null;
		userLikeArray = null;

	}

	@Override
	protected void onStart() {
		super.onStart();
		// mActivity is already assigned, because onCreate runs before onStart.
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
		setContentView(R.layout.activity_intro);

		mActivity = this;
		mContext = this;

		// 트랙커생성
		Analytics.initTracker(mActivity, "intro");

		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reached when the location settings screen opened by showSettingsAlert returns (request
		// code 0), among other results.
		super.onActivityResult(requestCode, resultCode, data);

		// The Play Services resolution dialog's result leaves the startup flow alone.
		if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
			return;
		}

		// A fresh GpsInfo is built so it sees the provider state as the user left it in settings.
		if (gps == null) {
			gps = new GpsInfo(mContext);
		} else {
			gps = null;
			gps = new GpsInfo(mContext);
		}

		// show loading
		CDialog.showLoading(mContext);
		// The five-second delay gives the new GpsInfo that long before its coordinates are read.
		// getLocationInfo then starts the version request, and the loading dialog shown above is
		// hidden right after.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				getLocationInfo();
				CDialog.hideLoading();

			}
		}, 5000);
	}

	private void init() {

		// init runs once from onCreate, after mContext is assigned, and starts both the
		// location/version flow and push registration.
		mIntent = getIntent();
		boolean isPush = mIntent.getBooleanExtra("isPush", false);

		// Push로 인해 실행 된 것일 경우
		if (isPush) {
			String type = mIntent.getStringExtra("type");
			String otherseq = mIntent.getStringExtra("otherseq");
			// Push extras are only written to preferences here; nothing in this class reads them
			// back.
			PreferenceUtil.instance(mContext).putIsMovePush(isPush);
			PreferenceUtil.instance(mContext).putPushType(type);
			PreferenceUtil.instance(mContext).putPushOtherSeq(otherseq);

		}

		friendListArray = new JSONArray();
		userLikeArray = new JSONArray();

		mUtil = new Utils();

		// set user data
		PreferenceUtil.instance(mContext).putAppVersion(mUtil.getApplicationVer(mContext));
		PreferenceUtil.instance(mContext).putAppNm(mContext.getString(R.string.app_name));
		PreferenceUtil.instance(mContext).putOsVersion(mUtil.getBuildVer());
		PreferenceUtil.instance(mContext).putOsType("A");
		PreferenceUtil.instance(mContext).putDeviceId(mUtil.getDeviceId(mContext));
		PreferenceUtil.instance(mContext).putDeviceName(mUtil.getDeviceName());
		PreferenceUtil.instance(mContext).putDeviceLang(mUtil.getDeviceLanguge(mContext));
		PreferenceUtil.instance(mContext).putPhoneNum(mUtil.getPhoneNum(mContext));
		PreferenceUtil.instance(mContext).putNatCd(mUtil.getCountryCode(mContext));
		PreferenceUtil.instance(mContext).putGmt(mUtil.getTimeZone());

		// With a fix, the flow goes straight on to the version request. Without one, the user must
		// press a button in the settings dialog, and both buttons lead back to getLocationInfo.
		if (getUseGPS()) {
			getLocationInfo();
		} else {
			showSettingsAlert();
		}

		// Registration is started independently of the location and version flow, so it may still
		// be running when a login request reads regId.
		getPushKey();

	}

	/**
	 * Registers only when no id is stored. A stored id is reused as is, with no comparison against
	 * the app version.
	 */
	private void getPushKey() {
		// Check device for Play Services APK. If check succeeds, proceed with GCM registration.
		if (checkPlayServices()) {
			_gcm = GoogleCloudMessaging.getInstance(this);
			_regId = getRegistrationId();

			Logger.d(TAG, _regId);

			if (TextUtils.isEmpty(_regId)) {
				registerInBackground();
			}
		}
	}

	/**
	 * Always discards the previous GpsInfo, builds a new one and returns that instance's
	 * isGetLocation.
	 */
	private boolean getUseGPS() {
		if (gps == null) {
			gps = new GpsInfo(mContext);
		} else {
			gps = null;
			gps = new GpsInfo(mContext);
		}

		boolean res;
		if (gps.isGetLocation()) {
			res = true;
		} else {
			res = false;
		}
		return res;
	}

	/**
	 * Only a pair where both values are zero is skipped. For example, (0.0, 0.0) keeps the
	 * previously saved pair, while (37.5, 0.0) is saved. The version request follows either way,
	 * so startup continues without a fix.
	 */
	private void getLocationInfo() {
		double latitude = gps.getLatitude();
		double longitude = gps.getLongitude();

		// latitude,longitude 값이 셋팅 된 경우에만 셋팅하고 0일경우 바로 전에 셋팅 된 값을 사용 한다.
		if ((!(latitude == 0 && longitude == 0))) {
			PreferenceUtil.instance(mContext).putLocationLat(Double.toString(latitude));
			PreferenceUtil.instance(mContext).putLocationLong(Double.toString(longitude));
		}

		reqUpdateInfo();
	}

	/**
	 * Function to show settings alert dialog On pressing Settings button will
	 * lauch Settings Options
	 * 
	 * */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void showSettingsAlert() {
		// The holo-themed builder constructor is tried first; where it is missing, the
		// NoSuchMethodError falls back to the plain builder. The dialog cannot be cancelled with
		// back, so one of its two buttons must be chosen.
		AlertDialog.Builder alertDialog;
		try {
			alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			alertDialog = new AlertDialog.Builder(mContext);
		}
		alertDialog.setCancelable(false);
		// Setting Dialog Title
		alertDialog.setTitle("");

		// Setting Dialog Message
		alertDialog.setMessage(mContext.getString(R.string.gps_message));

		// On pressing Settings button
		alertDialog.setPositiveButton(mContext.getString(R.string.gps_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// The result comes back in onActivityResult with request code 0.
				startActivityForResult(intent, 0);
			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton(mContext.getString(R.string.gps_cancel), new DialogInterface.OnClickListener() {
			// Cancel continues startup anyway with a fresh GpsInfo. If that instance has no fix,
			// getLocationInfo keeps the earlier saved coordinates.
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				if (gps == null) {
					gps = new GpsInfo(mContext);
				} else {
					gps = null;
					gps = new GpsInfo(mContext);
				}

				getLocationInfo();

			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String msg = intent.getStringExtra("msg");

		if (!TextUtils.isEmpty(msg)) {

		}
	}

	/**
	 * Returns true only on SUCCESS. A recoverable error shows the Play Services dialog, whose
	 * result onActivityResult ignores; any other error finishes the activity. Either failure means
	 * no GCM registration on this start.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}

		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId() {
		// A missing and an empty stored id both come back as an empty string, which getPushKey
		// treats as "not registered".
		String registrationId = PreferenceUtil.instance(getApplicationContext()).regId();
		if (TextUtils.isEmpty(registrationId)) {
			registrationId = "";
			return registrationId;
		}
		return registrationId;
	}

	/**
	 * @return Application's version name.
	 */
	private String getAppVersion() {
		// Looks up this app's own package, so NameNotFoundException is not expected here; if it
		// occurs, it is rethrown unchecked.
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
		return packageInfo.versionName;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app version name in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// register blocks on the network, so it runs in doInBackground. The returned message is
		// only built, not shown.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (_gcm == null) {
						_gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					}
					_regId = _gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + _regId;

					storeRegistrationId(_regId);
				} catch (IOException ex) {
					// On IOException nothing is stored and no retry is scheduled. regId stays
					// empty, so the next start registers again.
					msg = "Error :" + ex.getMessage();
					// If there is an error, don't just keep trying to register.

				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID and the app version name in the
	 * application's {@code SharedPreferences}.
	 *
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(String regId) {
		// Also writes the version name into the appVersion preference. That is the same key init
		// fills and setUpdate compares with the server version.
		final String appVersion = getAppVersion();

		PreferenceUtil.instance(getApplicationContext()).putRegId(regId);
		PreferenceUtil.instance(getApplicationContext()).putAppVersion(appVersion);
	}

	private void reqUpdateInfo() {
		// Its reply is handled in onTaskComplete under protocolType SYS_0010, which passes the
		// version data to setUpdate.
		Protocol.getInstance().reqSYS_0010(mContext);
	}

	/**
	 * The loading dialog shown here is hidden only in the MEM_0080 failure branch and both
	 * MEM_0090 branches of onTaskComplete; the MEM_0050 branches leave it as it is.
	 */
	private void reqLogin(String userseq, String auth_key, String fb_id, String access_token, String push_key, String latitude, String longitude) {

		// show loading
		CDialog.showLoading(mContext);

		Protocol.getInstance().reqMEM_0050(mContext, userseq, auth_key, fb_id, access_token, push_key, latitude, longitude);
	}

	// 업데이트 체크후 /vertyp 0:미설정, 1:기본업데이트,2:선택업데이트,3:필수업데이트
	private void setUpdate(String version, String vertype, String updateurl) {

		// vertype only matters when the stored version differs from the server's. For example,
		// stored "1.2" with server "1.3" and vertype "3" shows the forced popup, while equal
		// versions go to login whatever vertype is. When versions differ and vertype is outside
		// "0" to "3", nothing happens and the activity stays open.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();

		String appVer = PreferenceUtil.instance(mContext).appVersion();

		if (appVer.equals(version)) {
			// 로그인 정보가 있으면 로그인 프로토콜 호출
			if (!TextUtils.isEmpty(userseq) && !TextUtils.isEmpty(auth_key)) {

				// Login needs both userseq and auth_key to be non-empty; otherwise the user goes
				// to LoginActivity. Empty stored coordinates are sent as "0".
				String fb_id = PreferenceUtil.instance(mContext).facebookId();
				String access_token = PreferenceUtil.instance(mContext).facebookAccessToken();
				String reg_id = PreferenceUtil.instance(mContext).regId();
				String lat = PreferenceUtil.instance(mContext).locationLat();
				String lon = PreferenceUtil.instance(mContext).locationLong();

				// reg_id is whatever is stored at this moment, which may be empty if background
				// registration has not finished.
				reqLogin(userseq, auth_key, fb_id, access_token, reg_id, TextUtils.isEmpty(lat) ? "0" : lat, TextUtils.isEmpty(lon) ? "0" : lon);
			}
			// 로그인 정보가 없으면 로그인 화면으로 이동
			else {
				finish();
				mIntent = new Intent(mContext, LoginActivity.class);
				startActivity(mIntent);
			}
		} else {
			if ("0".equals(vertype) || "1".equals(vertype)) {
				// 로그인 정보가 있으면 로그인 프로토콜 호출
				if (!TextUtils.isEmpty(userseq) && !TextUtils.isEmpty(auth_key)) {

					String fb_id = PreferenceUtil.instance(mContext).facebookId();
					String access_token = PreferenceUtil.instance(mContext).facebookAccessToken();
					String reg_id = PreferenceUtil.instance(mContext).regId();
					String lat = PreferenceUtil.instance(mContext).locationLat();
					String lon = PreferenceUtil.instance(mContext).locationLong();

					reqLogin(userseq, auth_key, fb_id, access_token, reg_id, TextUtils.isEmpty(lat) ? "0" : lat, TextUtils.isEmpty(lon) ? "0" : lon);
				}
				// 로그인 정보가 없으면 로그인 화면으로 이동
				else {
					finish();
					mIntent = new Intent(mContext, LoginActivity.class);
					startActivity(mIntent);
				}
			}
			// 업데이트 선택
			else if ("2".equals(vertype)) {
				// Both branches build and show a new optional-update dialog; any earlier one is
				// only dereferenced, not dismissed.
				if (mDialog == null) {
					mDialog = createUpdatePopup(false);
					mDialog.show();
				} else {
					mDialog = null;
					mDialog = createUpdatePopup(false);
					mDialog.show();
				}
			}
			// 업데이트 필수
			else if ("3".equals(vertype)) {
				// Same as above, with the forced variant.
				if (mDialog == null) {
					mDialog = createUpdatePopup(true);
					mDialog.show();
				} else {
					mDialog = null;
					mDialog = createUpdatePopup(true);
					mDialog.show();
				}
			}
		}
	}

	// /업데이트 팝업
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private AlertDialog createUpdatePopup(final boolean isForce) {

		// Neither variant can be cancelled with back: the optional one passes isForce, which is
		// false there. The update buttons open this package's store page through a market URI.
		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.update_title));

		if (isForce) {
			ab.setMessage(mContext.getString(R.string.update_context_force));
			ab.setCancelable(false).setPositiveButton(mContext.getString(R.string.update_update), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					mIntent = new Intent(Intent.ACTION_VIEW);
					// The activity is not finished here, so returning from the store shows this
					// screen again.
					mIntent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
					startActivity(mIntent);

				}
			}).setNegativeButton(mContext.getString(R.string.update_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// mDialog refers to this dialog because setUpdate assigns the created dialog
					// before showing it.
					mDialog.dismiss();

					finish();
				}

			});
		} else {
			ab.setMessage(mContext.getString(R.string.update_context));
			ab.setCancelable(isForce).setPositiveButton(mContext.getString(R.string.update_update), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
					startActivity(mIntent);

				}
			}).setNegativeButton(mContext.getString(R.string.update_next), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					String userseq = PreferenceUtil.instance(mContext).userSeq();
					String auth_key = PreferenceUtil.instance(mContext).authKey();

					// 로그인 정보가 있으면 로그인 프로토콜 호출
					if (!TextUtils.isEmpty(userseq) && !TextUtils.isEmpty(auth_key)) {

						String fb_id = PreferenceUtil.instance(mContext).facebookId();
						String access_token = PreferenceUtil.instance(mContext).facebookAccessToken();
						String reg_id = PreferenceUtil.instance(mContext).regId();
						String lat = PreferenceUtil.instance(mContext).locationLat();
						String lon = PreferenceUtil.instance(mContext).locationLong();

						reqLogin(userseq, auth_key, fb_id, access_token, reg_id, TextUtils.isEmpty(lat) ? "0" : lat, TextUtils.isEmpty(lon) ? "0" : lon);

					}
					// 로그인 정보가 없으면 로그인 화면으로 이동
					else {
						finish();
						mIntent = new Intent(mContext, LoginActivity.class);
						startActivity(mIntent);
					}
				}
			});
		}

		return ab.create();
	}

	/**
	 * First step of the Graph chain: me, then friends, then likes, then one detail request per
	 * like, plus a cover-photo request when the like has a cover. A null user skips the sync and
	 * opens MainActivity.
	 */
	private void reqGetUserFacebookInfo(final Session session) {
		com.facebook.Request.newMeRequest(session, new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, com.facebook.Response response) {
				if (user != null) {
					// facebook information success

					getUserFriendList(session, user);
				} else {
					finish();
					mIntent = new Intent(mContext, MainActivity.class);
					startActivity(mIntent);
				}
			}
		}).executeAsync();
	}

	private void getUserFriendList(final Session session, final GraphUser graphUser) {
		// 사용자 친구리스트 정보 요청

		Bundle params = new Bundle();
		params.putString("fields", "images");
		// Only each friend's id is read from the response data.
		new Request(session, graphUser.getId() + "/friends", null, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(Response response) {
				GraphObject go = response.getGraphObject();
				// A failed request has no graph object; its missing data goes to the catch below.
				JSONObject jso = go == null ? new JSONObject() : go.getInnerJSONObject();

				JSONArray friendArray = null;

				try {
					friendArray = jso.getJSONArray("data");

					int friendCnt = friendArray.length();

					// With no friends, a single object with a blank fb_id is stored instead.
					if (friendCnt == 0) {
						// 친구 목록 데이터 셋팅
						JSONObject data = new JSONObject();
						data.put("fb_id", "");

						friendListArray.put(data);

					} else {
						// 친구 목록 데이터 셋팅
						for (int i = 0; i < friendCnt; i++) {
							String id = friendArray.optJSONObject(i).optString("id");

							JSONObject data = new JSONObject();
							data.put("fb_id", id);

							friendListArray.put(data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Likes are requested whatever happened above, even when a JSONException left the
				// friend list partial.
				getUserLikeInfo(session, graphUser);

			}
		}).executeAsync();
	}

	private void getUserLikeInfo(final Session session, final GraphUser user) {
		// 사용자 좋아요 리스트 정보 요청
		new Request(session, user.getId() + "/likes", null, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(Response response) {

				try {
					GraphObject go = response.getGraphObject();

					// With no graph object, the friend list is uploaded while userLikeArray is
					// still empty.
					if (go == null) {
						// 친구 목록 데이터 전송

						// show loading
						CDialog.showLoading(mContext);
						reqSendFriendList(friendListArray.toString());

					} else {
						// 상세 좋아요 데이터 로드
						JSONObject jso = go.getInnerJSONObject();

						JSONArray likeArray = null;

						likeArray = jso.getJSONArray("data");

						// 좋아요 개수가 0일경우
						if (likeArray.length() == 0) {
							// With no likes, a single all-blank entry is stored. The upload starts
							// here because no detail callbacks will follow.
							JSONObject jsonUserLike = new JSONObject();
							jsonUserLike.put("like_id", "");
							jsonUserLike.put("like_nm", "");
							jsonUserLike.put("like_desc", "");
							jsonUserLike.put("like_cat_nm", "");
							jsonUserLike.put("like_imgurl", "");
							jsonUserLike.put("like_imgwidth", "");
							jsonUserLike.put("like_imgheight", "");
							jsonUserLike.put("like_timgurl", "");
							jsonUserLike.put("like_timgwidth", "");
							jsonUserLike.put("like_timgheight", "");

							userLikeArray.put(jsonUserLike);

							// 친구목록 데이터 전송
							// show loading
							CDialog.showLoading(mContext);
							reqSendFriendList(friendListArray.toString());
						}
						// 좋아요 타겟 개수가 0이 아닐경우
						else {
							// All detail requests run in parallel and may finish in any order.
							// That is why likeDoneCnt, not i, decides which callback starts the
							// upload.
							for (int i = 0; i < likeArray.length(); i++) {
								String id = likeArray.getJSONObject(i).optString("id");
								getUserLikesInfo_detail(session, user, id, i, likeArray.length());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).executeAsync();
	}

	/**
	 * Requests detail for one liked page; num is this page's position and totalNum the size of the
	 * likes list. Only the callback that finishes the totalNum-th like sends the friend list, so with
	 * 3 likes the send happens in the third callback to arrive, whichever like it is for.
	 */
	private void getUserLikesInfo_detail(final Session session, final GraphUser user, final String like_id, final int num, final int totalNum) {
		// 좋아요 상세 정보 요청

		Bundle params = new Bundle();
		params.putString("fields", "id,category,cover,name,description");
		new Request(session, like_id, params, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(Response response) {
				GraphObject go = response.getGraphObject();
				// A like whose detail request failed is left out of the list but still counts.
				JSONObject jsonUser = go == null ? new JSONObject() : go.getInnerJSONObject();
				String description = jsonUser.optString("description", "");
				String category = jsonUser.optString("category", "");
				String id = jsonUser.optString("id", "");
				String name = jsonUser.optString("name", "");

				// With a cover, counting moves to the cover-image callback, so this like is
				// counted there instead of below.
				if (jsonUser.optJSONObject("cover") != null) {
					String cover_id = jsonUser.optJSONObject("cover").optString("cover_id");
					getUserLikesInfo_detail_image(session, user, cover_id, description, num, totalNum, category, id, name);
				} else {
					// 좋아요 데이터 셋팅
					JSONObject jsonUserLike;
					try {
						jsonUserLike = new JSONObject();
						jsonUserLike.put("like_id", id);
						jsonUserLike.put("like_nm", name);
						jsonUserLike.put("like_desc", description);
						jsonUserLike.put("like_cat_nm", category);
						jsonUserLike.put("like_imgurl", "");
						jsonUserLike.put("like_imgwidth", "");
						jsonUserLike.put("like_imgheight", "");
						jsonUserLike.put("like_timgurl", "");
						jsonUserLike.put("like_timgwidth", "");
						jsonUserLike.put("like_timgheight", "");

						if (go != null) {
							userLikeArray.put(jsonUserLike);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 마지막 항목이면 친구리스트 데이터 전송
					if (totalNum == ++likeDoneCnt) {
						CDialog.showLoading(mContext);
						reqSendFriendList(friendListArray.toString());
					}
				}
			}
		}).executeAsync();
	}

	private void getUserLikesInfo_detail_image(final Session session, final GraphUser user, final String cover_id, final String description, final int num, final int totalNum,
			final String categoryName, final String id, final String name) {
		// 좋아요 커버 이미지 정보 요청

		Bundle params = new Bundle();
		params.putString("fields", "from,images");
		new Request(session, cover_id, params, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(Response response) {
				GraphObject go = response.getGraphObject();
				// A failed cover request leaves the like without images.
				JSONObject jsonUser = go == null ? new JSONObject() : go.getInnerJSONObject();

				String source = "";
				String height = "";
				String width = "";
				// mHeight starts at -1 and sHeight at 50000, so the first image becomes both
				// candidates. The loop then keeps the tallest and the shortest. For example,
				// heights 720, 130 and 480 give a full image of height 720 and a thumbnail of
				// height 130. Because the comparisons are strict, a tie keeps the earlier image.
				int mHeight = -1;

				String thumbSource = "";
				String thumbHeight = "";
				String thumbWidth = "";
				int sHeight = 50000;

				JSONArray imgArray = jsonUser.optJSONArray("images");

				// 가장 큰 이미지와 가장 작은(썸네일) 이미지 선택
				for (int i = 0; imgArray != null && i < imgArray.length(); i++) {
					JSONObject jobj = imgArray.optJSONObject(i);

					int ih = Integer.parseInt(jobj.optString("height"));

					if (ih > mHeight) {
						mHeight = ih;

						height = jobj.optString("height");
						width = jobj.optString("width");
						source = jobj.optString("source");
					}

					if (ih < sHeight) {
						sHeight = ih;

						thumbHeight = jobj.optString("height");
						thumbWidth = jobj.optString("width");
						thumbSource = jobj.optString("source");
					}
				}

				JSONObject jsonUserLike;

				try {
					jsonUserLike = new JSONObject();

					jsonUserLike.put("like_id", id);
					jsonUserLike.put("like_nm", name);
					jsonUserLike.put("like_desc", description);
					jsonUserLike.put("like_cat_nm", categoryName);
					jsonUserLike.put("like_imgurl", source);
					jsonUserLike.put("like_imgwidth", width);
					jsonUserLike.put("like_imgheight", height);
					jsonUserLike.put("like_timgurl", thumbSource);
					jsonUserLike.put("like_timgwidth", thumbWidth);
					jsonUserLike.put("like_timgheight", thumbHeight);

					// The entry is added even when the cover request failed, with all six image
					// fields empty.
					userLikeArray.put(jsonUserLike);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The send happens once, when the last like to finish is done, using the same
				// count as the no-cover path.
				if ((totalNum == ++likeDoneCnt)) {
					// 친구리스트 데이터 전송

					// show loading
					CDialog.showLoading(mContext);
					reqSendFriendList(friendListArray.toString());
				}

			}
		}).executeAsync();
	}

	// /친구리스트 데이터 전송
	private void reqSendFriendList(String friendlist) {
		// Uses the userseq and auth_key saved from the MEM_0050 reply. The reply arrives in
		// onTaskComplete as MEM_0080.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();

		Protocol.getInstance().reqMEM_0080(mContext, userseq, auth_key, friendlist);
	}

	// 사용자 좋아요 데이터 전송
	private void reqSendLikeList(String likelist) {
		// Called only after MEM_0080 succeeds. Its reply arrives as MEM_0090, which ends startup.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();

		Protocol.getInstance().reqMEM_0090(mContext, userseq, auth_key, likelist);
	}

	// 강제종료 팝업(다른곳에서 로그인)
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private AlertDialog createForceExit() {

		// Not cancelable; OK finishes the activity and kills the process, so nothing after it
		// runs.
		AlertDialog.Builder ab;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		return ab.create();
	}

	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {

		// optString gives an empty string for missing keys, so the equals calls below never hit
		// null, and an unknown type matches no branch.
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");

		// 동일 계정으로 다른 기기에서 로그인 한경우
		if ("444".equals(strResult)) {
			// show error message
			if (mDialog == null) {
				// Result 444 is tested before protocolType, so it takes over whichever request
				// replied.
				mDialog = createForceExit();
				mDialog.show();
			} else {
				// Unlike setUpdate, the previous dialog is dismissed before being replaced.
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
		} else if (protocolType.equals("SYS_0010")) {
			// A non-200 version reply shows the message and ends startup without opening another
			// screen.
			if ("200".equals(strResult)) {

				JSONObject data;

				data = result.optJSONObject("data");

				String version = data.optString("version");
				String vertype = data.optString("vertype");
				String updateurl = data.optString("updateurl");

				setUpdate(version, vertype, updateurl);

			} else {
				// show error message
				Utils.showErrorMessage(mContext, strMessage);

				finish();

			}
		} else if (protocolType.equals("MEM_0050")) {
			if ("200".equals(strResult)) {
				JSONObject data;

				data = result.optJSONObject("data");

				String userseq = data.optString("userseq");

				String authkey = data.optString("auth_key");
				// The server-issued userseq and auth_key replace the stored ones, so the later
				// friend and like uploads use them.
				PreferenceUtil.instance(mContext).putUserSeq(userseq);
				PreferenceUtil.instance(mContext).putAuthKey(authkey);

				String friendsync = data.optString("friendsync");
				String likesync = data.optString("likesync");

				// recall facebook data
				if ("N".equals(friendsync) || "N".equals(likesync)) {

					// The Facebook sync runs only when either flag is "N" and a Facebook session
					// is active; otherwise the user goes straight to MainActivity.
					if (Session.getActiveSession() != null) {
						Session session = Session.getActiveSession();

						reqGetUserFacebookInfo(session);
					} else {
						finish();
						mIntent = new Intent(mContext, MainActivity.class);
						startActivity(mIntent);
					}
				} else {
					finish();
					mIntent = new Intent(mContext, MainActivity.class);
					startActivity(mIntent);
				}

			} else if ("106".equals(strResult)) {
				// 로그아웃 처리
				if (Session.getActiveSession() != null) {
					// Code 106 logs out of Facebook, clears every preference and opens
					// LoginActivity. Unlike 108 to 110, it leaves MainActivity alone.
					Session session = Session.getActiveSession();
					session.closeAndClearTokenInformation();
				}

				// 로그아웃 시 저장 데이터 삭제
				PreferenceUtil.instance(mContext).allClear();

				// 로그인 화면으로 이동
				finish();

				mIntent = new Intent(mContext, LoginActivity.class);
				startActivity(mIntent);
			} else if ("108".equals(strResult) || "109".equals(strResult) || "110".equals(strResult)) {
				// 로그아웃 처리
				if (Session.getActiveSession() != null) {
					Session session = Session.getActiveSession();
					session.closeAndClearTokenInformation();
				}

				// 로그아웃 시 저장 데이터 삭제
				PreferenceUtil.instance(mContext).allClear();

				// 메인화면 종료
				if (MainActivity.getInstance() != null) {
					// The static MainActivity instance is finished and cleared, so no main screen
					// remains behind the login screen.
					MainActivity.getInstance().finish();
					MainActivity.getInstance().setInstance(null);
				}

				// 로그인 화면으로 이동
				finish();
				mIntent = new Intent(mContext, LoginActivity.class);
				startActivity(mIntent);
			} else {
				// show error message
				Utils.showErrorMessage(mContext, strMessage);

				// 로그아웃 처리
				if (Session.getActiveSession() != null) {
					// Any other login code is handled like 108 to 110, with the server message
					// shown first.
					Session session = Session.getActiveSession();
					session.closeAndClearTokenInformation();
				}

				// 로그아웃 시 저장 데이터 삭제
				PreferenceUtil.instance(mContext).allClear();

				// 메인화면 종료
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().finish();
					MainActivity.getInstance().setInstance(null);
				}

				// 로그인 화면으로 이동
				finish();

				mIntent = new Intent(mContext, LoginActivity.class);
				startActivity(mIntent);
			}
		} else if (protocolType.equals("MEM_0080")) {
			// 데이터 전송 성공
			if ("200".equals(strResult)) {
				// The loading dialog stays up while the like list uploads.
				reqSendLikeList(userLikeArray.toString());
			} else {
				// hide loading
				CDialog.hideLoading();

				// show error message
				Utils.showErrorMessage(mContext, strMessage);

				// 메인화면으로 이동
				finish();
				// A failed friend-list upload skips the like upload and still opens MainActivity.
				mIntent = new Intent(mContext, MainActivity.class);
				startActivity(mIntent);
			}
		} else if (protocolType.equals("MEM_0090")) {
			// 데이터 전송 성공
			if ("200".equals(strResult)) {

				// hide loading
				CDialog.hideLoading();

				// 메인화면으로 이동
				finish();
				// MEM_0090 success and failure both end in MainActivity; only the error message
				// differs.
				mIntent = new Intent(mContext, MainActivity.class);
				startActivity(mIntent);

			} else {
				// hide loading
				CDialog.hideLoading();

				// show error message
				Utils.showErrorMessage(mContext, strMessage);

				// 메인화면으로 이동
				finish();
				mIntent = new Intent(mContext, MainActivity.class);
				startActivity(mIntent);
			}
		}
	}
}
