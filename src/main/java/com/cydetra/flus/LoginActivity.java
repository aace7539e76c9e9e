/*
 * Signs the user in with Facebook, then either opens the main screen or gathers profile data for
 * the join screen. Setup closes any leftover session, makes a new one active, and when the session
 * opens it fetches the user's own record, stores the Facebook id and token, and sends a login
 * request whose result comes back through onTaskComplete. A success stores the returned user
 * sequence and key and opens MainActivity. Result 106 starts a chain of asynchronous Graph
 * requests (albums, profile photos, friends, likes, then each like's details and cover) that fills
 * three JSON arrays kept in fields and ends in goJoinActivity. When the stored region is "kor", a
 * custom button and an agreement checkbox must be used before login starts.
 */
package com.cydetra.flus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.cydetra.flus.activity.JoinActivity;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.activity.UserAgreeAndPrivacyActivity;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing DoneTaskListener lets onTaskComplete receive server replies, including the MEM_0050
 * reply that reqLogin asks for.
 */
public class LoginActivity extends Activity implements DoneTaskListener {
	private TextView mTxtAgree;
	private TextView mTxtPrivacy;
	private CheckBox mChBtnAgreement;
	private TextView mTxtLoginBottom;
	private RelativeLayout layoutLogin;
	private LinearLayout mLayLoginAgree;
	private LoginButton mBtnFacebookLogin;
	private Button btFacebook_kor;

	private Intent mIntent;
	private Context mContext;
	private AlertDialog mDialog;
	private UiLifecycleHelper mUiHelper;
	public Activity mActivity;

	/**
	 * myProfileImgListArray, userLikeArray and friendListArray are shared by the request callbacks
	 * of the join chain; each callback appends to them, and goJoinActivity sends them on as JSON
	 * strings.
	 */
	private JSONArray myProfileImgListArray = null;
	private JSONArray userLikeArray = null;
	/**
	 * likeDoneCnt counts like-detail chains that have finished, whether they succeeded or not; the
	 * join screen opens when it reaches the number of likes.
	 */
	private int likeDoneCnt = 0;
	private JSONArray friendListArray = null;

	/**
	 * The profile fields below are set in the me-request callback before reqLogin runs, so they
	 * already hold values when goJoinActivity passes them on.
	 */
	private String fb_id = null;
	private String email = null;
	private String first_nm = null;
	private String last_nm = null;
	private String userImg = null;
	private GraphUser graphUser = null;
	int width, height;

	private Session mSession = null;
	/**
	 * These are read permissions; init hands them to the LoginButton, and requestPermissions uses
	 * them as well.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList(
			"user_likes", "user_photos",
			"user_birthday",
			"user_friends", "email");

	private String birth_day = null;

	@Override
	protected void onStart() {
		super.onStart();
		// mActivity is set in onCreate, which runs before onStart, so the tracker receives this
		// activity here.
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

		// initTracker and the onStart and onStop hooks all take mActivity, so it has to be set
		// first.
		mActivity = this;
		Analytics.initTracker(mActivity, "join_fblogin");

		mContext = this;
		// The helper sends session status changes to statusCallback; each lifecycle method below
		// forwards to it so the session follows the activity.
		mUiHelper = new UiLifecycleHelper(this, statusCallback);
		mUiHelper.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// init looks up views, so it must run after setContentView.
		init();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void init() {

		// The arrays start empty on every init, so goJoinActivity has non-null arrays to serialize
		// even when a stage adds nothing.
		myProfileImgListArray = new JSONArray();
		userLikeArray = new JSONArray();
		friendListArray = new JSONArray();

		layoutLogin = (RelativeLayout)findViewById(R.id.lay_facebook_button);
		layoutLogin.setOnClickListener(mOnClickListener);
		// The layout starts disabled; its click handler turns it and the LoginButton on or off
		// according to the agreement checkbox.
		layoutLogin.setEnabled(false);

		mLayLoginAgree = (LinearLayout)findViewById(R.id.lay_login_agreement);

		mChBtnAgreement = (CheckBox)findViewById(R.id.chb_login_user_agree);
		mChBtnAgreement.setOnClickListener(mOnClickListener);

		mTxtLoginBottom = (TextView)findViewById(R.id.txt_login_bottom);

		mTxtAgree = (TextView)findViewById(R.id.txt_login_agreement);
		mTxtAgree.setOnClickListener(mOnClickListener);
		mTxtPrivacy = (TextView)findViewById(R.id.txt_login_privacy);
		mTxtPrivacy.setOnClickListener(mOnClickListener);

		mBtnFacebookLogin = (LoginButton)findViewById(R.id.authButton);
		btFacebook_kor = (Button)findViewById(R.id.btn_facebook_kor);
		btFacebook_kor.setOnClickListener(mOnClickListener);
		mBtnFacebookLogin.setOnClickListener(mOnClickListener);
		mBtnFacebookLogin.setReadPermissions(PERMISSIONS);

		// Any session still active is closed and its token cleared, so each login starts with a
		// new session and a new token.
		if (Session.getActiveSession() != null) {
			Session session = Session.getActiveSession();
			session.closeAndClearTokenInformation();
		}
		mSession = new Session(this);
		// Making the new session active lets the LoginButton and Session.getActiveSession work on
		// this same session.
		Session.setActiveSession(mSession);

		// Runs the state handler once for the new session's current state; the me-request is sent
		// only if that state is already opened.
		onSessionStateChange(mSession, mSession.getState(), null);

		String natCd = PreferenceUtil.instance(mContext).natCd();

		// Only "kor" shows the custom button and the agreement layout; any other value, null
		// included, shows the stock LoginButton and the bottom text.
		if ("kor".equals(natCd)) {
			btFacebook_kor.setVisibility(View.VISIBLE);
			mBtnFacebookLogin.setVisibility(View.GONE);
			mTxtLoginBottom.setVisibility(View.GONE);
			mLayLoginAgree.setVisibility(View.VISIBLE);
		} else {
			btFacebook_kor.setVisibility(View.GONE);
			mBtnFacebookLogin.setVisibility(View.VISIBLE);
			mTxtLoginBottom.setVisibility(View.VISIBLE);
			mLayLoginAgree.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		// Passing the bundle to the helper lets the Facebook session state outlive the activity
		// being recreated.
		mUiHelper.onSaveInstanceState(savedState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void reqLogin(String userseq, String auth_key, String fb_id, String access_token,
			String push_key, String latitude, String longitude) {
		// The loading dialog stays up until onTaskComplete handles the MEM_0050 reply.
		CDialog.showLoading(mContext);
		Protocol.getInstance().reqMEM_0050(mContext, userseq, auth_key, fb_id, access_token, push_key,
				latitude, longitude);
	}

	public void requestPermissions() {
		// Without an active session nothing is requested.
		Session s = Session.getActiveSession();
		if (s != null) {
			s.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSIONS));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mUiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mUiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUiHelper.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing results to the helper lets the session complete the login that the Facebook
		// login screen returns.
		mUiHelper.onActivityResult(requestCode, resultCode, data);
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Only an opened session sends the me-request; closed and all other states do nothing
		// here.
		if (state.isOpened()) {
			Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								graphUser = user;
								// userseq and authkey come from an earlier successful login,
								// stored in onTaskComplete; they go to the server with the
								// Facebook id.
								String userseq = PreferenceUtil.instance(getApplicationContext()).userSeq();
								String authkey = PreferenceUtil.instance(getApplicationContext()).authKey();

								fb_id = user.getId();
								// The profile picture address is built from the user id and asks
								// for a 200 by 200 image.
								userImg = "http://graph.facebook.com/" + user.getId() + "/picture?width=200&height=200";

								// A null or empty email property becomes "", so the join screen
								// gets a string rather than null; name and birthday below follow
								// the same rule.
								if (!"".equals(graphUser.getProperty("email"))
									&& graphUser.getProperty("email") != null) {
									email = graphUser.getProperty("email").toString();
								} else {
									email = "";
								}

								// The token is stored with the Facebook id before the server
								// request, so later screens can read both from preferences.
								String access_token = session.getAccessToken().toString();
								PreferenceUtil.instance(mContext).putFacebookId(fb_id);
								PreferenceUtil.instance(mContext).putFacebookAccessToken(access_token);

								if (!"".equals(user.getFirstName()) && user.getFirstName() != null) {
									first_nm = user.getFirstName();
								} else {
									first_nm = "";
								}

								if (!"".equals(user.getLastName()) && user.getLastName() != null) {
									last_nm = user.getLastName();
								} else {
									last_nm = "";
								}

								if (!"".equals(user.getBirthday()) && user.getBirthday() != null) {
									birth_day = user.getBirthday();
								} else {
									birth_day = "";
								}

								String push_key = PreferenceUtil.instance(getApplicationContext()).regId();
								String lat = PreferenceUtil.instance(mContext).locationLat();
								String lon = PreferenceUtil.instance(mContext).locationLong();
								// An empty stored latitude or longitude is sent as "0"; for
								// example an empty lat with lon "127.0" sends "0" and "127.0".
								reqLogin(userseq, authkey, fb_id, access_token, push_key,
									TextUtils.isEmpty(lat) ? "0" : lat, TextUtils.isEmpty(lon) ? "0" : lon);
							}
						}
					}).executeAsync();
		} else if (state.isClosed()) {
		}
	}

	// ======================================================================
	// start user picture staffs
	// ======================================================================
	private void userProfileAlbums() {
		// graphUser is set in the me-request callback, which runs before the server reply that
		// leads here, so its id is available.
		Request albumRequest = new Request(
				mSession, (graphUser.getId() + "/albums"), null,
				HttpMethod.GET,
				new Request.Callback() {
					public void onCompleted(Response response) {
						if (graphUser != null) {
							try {
								GraphObject graphObject = response.getGraphObject();
								JSONArray albumArray = null;
								if (graphObject != null && (graphObject.getInnerJSONObject() != null
									|| !graphObject.getInnerJSONObject().toString().equals("{}")
									|| graphObject.getInnerJSONObject().length() != 0)) {
									JSONObject jsonAlbums = graphObject.getInnerJSONObject();
									albumArray = jsonAlbums.getJSONArray("data");
									String albumId = null;
									// The first album whose type equals "profile", ignoring case,
									// is chosen; any later profile albums are ignored.
									for (int i = 0; i < albumArray.length(); i++) {
										JSONObject jsonArrayItem = albumArray.getJSONObject(i);
										if (jsonArrayItem.getString("type").equalsIgnoreCase("profile")) {
											albumId = jsonArrayItem.getString("id");
											break;
										}
									}

									// After the photos request, that request's callback loads the
									// friend list, so this return keeps the friend list from being
									// requested twice.
									if (!TextUtils.isEmpty(albumId)) {
										getUserProfilePhotos(albumId);
										return;
									}
								}
								// This runs only when no profile album with photos was found; like
								// the photo path, it reaches the likes through the friend list.
								getUserFriendList();
							} catch (JSONException e) {
								e.printStackTrace();
								// albums without the expected data still go on to the friends
								getUserFriendList();
							}
						}
					}
				});
		albumRequest.executeAsync();
	}

	private void getUserProfilePhotos(String albumId) {
		Bundle params = new Bundle();
		String parameter = "images";
		// Only the images field of each photo is requested, since that is all the loop below
		// reads.
		params.putString("fields", parameter);
		Request albumRequest = new Request(mSession, (albumId + "/photos"),
				params, HttpMethod.GET, new Request.Callback() {
					public void onCompleted(Response response) {
						try {
							GraphObject graphObject = response.getGraphObject();
							JSONArray profileArray = null;
							if (graphObject != null && (graphObject.getInnerJSONObject() != null
								|| !graphObject.getInnerJSONObject().toString().equals("{}")
								|| graphObject.getInnerJSONObject().length() != 0)) {
								JSONObject jsonUser = graphObject.getInnerJSONObject();
								profileArray = jsonUser.getJSONArray("data");
								// Each photo becomes one record holding its largest and smallest
								// image; the photo at index 0 is marked as the main one.
								for (int i = 0; i < profileArray.length(); i++) {
									JSONObject photoAlbum = profileArray.optJSONObject(i);
									if (photoAlbum != null) {
										String maxSource = "";
										String maxHeight = "";
										String maxWidth = "";
										String thumSource = "";
										String minHeight = "";
										String minWidth = "";
										// The start values -1 and 50000 make the first image set
										// both the largest and the smallest; heights 720, 130 and
										// 480 give original 720 and thumbnail 130.
										int mHeight = -1;
										int sHeight = 50000;
										JSONArray images = photoAlbum.optJSONArray("images");
										for (int j = 0; j < images.length(); j++) {
											JSONObject jobj = images.optJSONObject(j);
											if (jobj != null) {
												int height = Integer.parseInt(jobj.optString("height"));
												if (height > mHeight) {
													mHeight = height;
													maxHeight = jobj.optString("height");
													maxWidth = jobj.optString("width");
													maxSource = jobj.optString("source");
												}
												if (height < sHeight) {
													sHeight = height;
													minHeight = jobj.optString("height");
													minWidth = jobj.optString("width");
													thumSource = jobj.optString("source");
												}
											}
											// The record is written once, at the last image index,
											// after every image has been compared; a photo with an
											// empty images array adds no record.
											if (j == images.length() - 1) {
												JSONObject data = new JSONObject();
												data.put("prourl", maxSource);   //original
												data.put("proheight", maxHeight);
												data.put("prowidth", maxWidth);

												data.put("tprourl", thumSource); //thumb nail;
												data.put("tprowidth", minWidth);
												data.put("tproheight", minHeight);
												// main_yn is Y only for index 0 of the photo data;
												// every other photo gets N.
												if (i == 0) {
													data.put("main_yn", "Y");
												} else {
													data.put("main_yn", "N");
												}
												myProfileImgListArray.put(data);
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The friend list is requested whether or not the photos parsed, so the
						// chain still reaches the join screen.
						getUserFriendList();
					}
				});
		albumRequest.executeAsync();
	}

	private void getUserLikeInfo(final Session session, GraphUser user) {
		Request likeRequest = new Request(
				session, (user.getId() + "/likes"), null, HttpMethod.GET,
				new Request.Callback() {
					public void onCompleted(Response response) {
						try {
							GraphObject graphObject = response.getGraphObject();
							// Without a graph object the likes are skipped and the join screen
							// opens with the photos and friends collected so far.
							if (graphObject == null) {
								goJoinActivity();
								return;
							}
							JSONArray likeArray = null;
							if (graphObject.getInnerJSONObject() != null
									|| !graphObject.getInnerJSONObject().toString().equals("{}")
									|| graphObject.getInnerJSONObject().length() != 0) {

								JSONObject jsonUser = graphObject.getInnerJSONObject();
								likeArray = jsonUser.getJSONArray("data");
								// With no likes, one placeholder made of empty strings is added,
								// so the join screen never gets an empty likes array from this
								// branch.
								if (likeArray.length() == 0) {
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
									goJoinActivity();
									return;
								} else {
									// One detail request is started per like, each given the total
									// count; they run in parallel and each one finishes the count
									// on its own.
									for (int i = 0; i < likeArray.length(); i++) {
										String id = likeArray.getJSONObject(i).optString("id");
										getUserLikesInfo_detail(session, graphUser, id, i,
											likeArray.length());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		likeRequest.executeAsync();
	}

	private void getUserLikesInfo_detail(Session session,
			GraphUser user, String like_id, int num,
			int totalNum) {
		Bundle params = new Bundle();
		// Only these fields are requested; cover supplies the cover_id used for the image request.
		String parameter = "id,category,cover,name,description";
		params.putString("fields", parameter);
		Request likeRequest = new Request(
				session, like_id, params, HttpMethod.GET,
				new Request.Callback() {
					public void onCompleted(Response response) {
						GraphObject graphObject = response.getGraphObject();
						if (graphObject != null && (graphObject.getInnerJSONObject() != null
								|| !graphObject.getInnerJSONObject().toString()
								.equals("{}")
								|| graphObject.getInnerJSONObject().length() != 0)) {
							JSONObject jsonUser = graphObject
									.getInnerJSONObject();
							String description = jsonUser.optString(
									"description", "");
							String category = jsonUser.optString("category", "");
							String id = jsonUser.optString("id", "");
							String name = jsonUser.optString("name", "");

							// A like with a cover is recorded and counted in the image callback;
							// without a cover it is recorded here with empty image fields and
							// counted below.
							if (jsonUser.optJSONObject("cover") != null) {
								String cover_id = jsonUser.optJSONObject(
										"cover").optString("cover_id");
								getUserLikesInfo_detail_image(session,
										graphUser, cover_id, description, num,
										totalNum, category, id, name);
							} else {
								try {
									JSONObject jsonUserLike = new JSONObject();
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
									userLikeArray.put(jsonUserLike);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// the last finished like moves on to the join screen
								if (totalNum == ++likeDoneCnt) {
									goJoinActivity();
								}
							}
						} else if (totalNum == ++likeDoneCnt) {
							// a like whose detail request failed is left out but still counts
							goJoinActivity();
						}
					}
				});
		likeRequest.executeAsync();
	}

	private void getUserLikesInfo_detail_image(Session session,
			GraphUser user, String cover_id, final String description,
			int num, int totalNum, final String categoryName,
			final String id, final String name) {
		Bundle params = new Bundle();
		String parameter = "from,images";
		params.putString("fields", parameter);
		Request pictureRequest = new Request(
				session, cover_id, params, HttpMethod.GET,
				new Request.Callback() {
					public void onCompleted(Response response) {
						GraphObject graphObject = response.getGraphObject();
						// A failed cover request leaves the like without images.
						if (graphObject == null || graphObject.getInnerJSONObject() != null
								|| !graphObject.getInnerJSONObject().toString()
								.equals("{}")
								|| graphObject.getInnerJSONObject().length() != 0) {
							// A missing graph object is replaced by an empty JSONObject, so the
							// like is still recorded, with empty image fields.
							JSONObject jsonUser = graphObject == null ? new JSONObject() : graphObject
									.getInnerJSONObject();
							String maxSource = "";
							String maxHeight = "";
							String maxWidth = "";
							String thumSource = "";
							String minHeight = "";
							String minWidth = "";
							int mHeight = -1;
							int sHeight = 50000;
							JSONArray images = jsonUser.optJSONArray("images");
							// When there is no images array the loop is skipped and every image
							// field stays "".
							for (int j = 0; images != null && j < images.length(); j++) {
								JSONObject jobj = images.optJSONObject(j);
								// As with profile photos, the tallest image is the full picture
								// and the shortest the thumbnail; heights 960, 320 and 130 give
								// like_imgurl from 960 and like_timgurl from 130.
								int height = Integer.parseInt(jobj.optString("height"));
								if (height > mHeight) {
									mHeight = height;
									maxHeight = jobj.optString("height");
									maxWidth = jobj.optString("width");
									maxSource = jobj.optString("source");
								}
								if (height < sHeight) {
									sHeight = height;
									minHeight = jobj.optString("height");
									minWidth = jobj.optString("width");
									thumSource = jobj.optString("source");
								}
							}
							try {
								JSONObject jsonUserLike = new JSONObject();
								jsonUserLike.put("like_id", id);
								jsonUserLike.put("like_nm", name);
								jsonUserLike.put("like_desc", description);
								jsonUserLike.put("like_cat_nm", categoryName);
								jsonUserLike.put("like_imgurl", maxSource);
								jsonUserLike.put("like_imgwidth", maxWidth);
								jsonUserLike.put("like_imgheight", maxHeight);
								jsonUserLike.put("like_timgurl", thumSource);
								jsonUserLike.put("like_timgwidth", minWidth);
								jsonUserLike.put("like_timgheight", minHeight);
								userLikeArray.put(jsonUserLike);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Like requests finish in any order, so the join screen opens once as
						// many of them have finished as the likes list returned. For example, 3
						// likes open it after the third one finishes, whichever request that is.
						if (totalNum == ++likeDoneCnt) {
							goJoinActivity();
						}
					}
				});
		pictureRequest.executeAsync();
	}

	private void getUserFriendList() {
		Bundle params = new Bundle();
		String parameter = "images";
		params.putString("fields", parameter);
		// The friends of graphUser are requested; only each entry's id is kept.
		Request friendRequest = new Request(mSession, (graphUser.getId() + "/friends"),
				null, HttpMethod.GET,
				new Request.Callback() {
					public void onCompleted(Response response) {
						GraphObject graphObject = response.getGraphObject();
						// A failed request has no graph object; its missing data goes to the catch
						// below.
						JSONObject jsonUser = graphObject == null ? new JSONObject() : graphObject.getInnerJSONObject();
						try {
							JSONArray friendArray = jsonUser.getJSONArray("data");

							int friendCnt = friendArray.length();
							// With no friends, one entry with an empty fb_id is added, so the join
							// screen gets at least one friend element.
							if (friendCnt == 0) {
								JSONObject data = new JSONObject();
								data.put("fb_id", "");
								friendListArray.put(data);
							} else {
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
						// Likes are requested after the friend list whether or not parsing
						// succeeded; the likes stage is the one that opens the join screen.
						getUserLikeInfo(mSession, graphUser);
					}
				});
		friendRequest.executeAsync();
	}

	// ======================================================================
	// End user picture staffs
	// ======================================================================

	private void goMainActivity() {
		// Finishing first takes the login screen off the back stack, so back from the main screen
		// does not return here.
		finish();
		mIntent = new Intent(mContext, MainActivity.class);
		startActivity(mIntent);
	}

	private void goJoinActivity() {
		finish();
		mIntent = new Intent(mContext, JoinActivity.class);
		// Profile values go as plain strings and the three collected arrays as JSON text, since
		// the intent carries strings.
		mIntent.putExtra("fb_id", fb_id);
		mIntent.putExtra("email", email);
		mIntent.putExtra("first_nm", first_nm);
		mIntent.putExtra("last_nm", last_nm);
		mIntent.putExtra("birth_day", birth_day);
		mIntent.putExtra("userImg", userImg);
		mIntent.putExtra("userJsonArray", myProfileImgListArray.toString());
		mIntent.putExtra("friendJsonArray", friendListArray.toString());
		mIntent.putExtra("userLikeJsonArray", userLikeArray.toString());
		startActivity(mIntent);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Tapping the layout only turns it and the LoginButton on or off to match the
				// checkbox; it does not start a login.
				case R.id.lay_facebook_button: {
					if (mChBtnAgreement.isChecked()) {
						layoutLogin.setEnabled(true);
						mBtnFacebookLogin.setEnabled(true);
					} else {
						layoutLogin.setEnabled(false);
						mBtnFacebookLogin.setEnabled(false);
						Toast toast = Toast.makeText(mContext,
							"이용약관에 동의해주세요.", Toast.LENGTH_LONG);
						toast.show();
					}
					break;
				}

				// The Korean button starts login by sending a click to the hidden LoginButton, and
				// only when the agreement box is checked.
				case R.id.btn_facebook_kor: {
					if (mChBtnAgreement.isChecked()) {
						mBtnFacebookLogin.performClick();
					} else {
						Toast toast = Toast.makeText(mContext,
							"이용약관에 동의해주세요.", Toast.LENGTH_LONG);
						toast.show();
					}
					break;
				}

				case R.id.txt_login_agreement: {
					mIntent = new Intent(mContext, UserAgreeAndPrivacyActivity.class);
					// mode 0 is sent from the agreement text, and mode 1 from the privacy text
					// below.
					mIntent.putExtra("mode", 0);
					startActivity(mIntent);
					break;
				}

				case R.id.txt_login_privacy : {
					mIntent = new Intent(mContext, UserAgreeAndPrivacyActivity.class);
					mIntent.putExtra("mode", 1);
					startActivity(mIntent);
					break;
				}
			}
		}
	};

	/**
	 * Every status change, including the opening that follows a finished login, goes to
	 * onSessionStateChange, which sends the me-request.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab;
		try {
			// Where the two-argument Builder constructor is missing, NoSuchMethodError is caught
			// and the plain builder is used instead.
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		// The dialog cannot be cancelled; OK finishes the activity and then ends the whole
		// process.
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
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
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");

		if ("444".equals(strResult)) {// 서비스 점검
			// Any dialog already shown is dismissed and replaced, so only one exit dialog is
			// visible at a time.
			if (mDialog == null) {
				mDialog = createForceExit();
				mDialog.show();
			} else {
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
		} else {// normal
			PreferenceUtil.instance(mContext).natCd();

			// optString returns "" for a missing protocolType, so such a result falls to the error
			// message in the outer else.
			if (protocolType.equals("MEM_0050")) {
				if ("200".equals(strResult)) {
					JSONObject data = result.optJSONObject("data");

					// optString gives "" for missing keys, so an absent userseq or auth_key is
					// stored as an empty string.
					String userseq = data.optString("userseq");
					String auth_key = data.optString("auth_key");

					PreferenceUtil.instance(mContext).putUserSeq(userseq);
					PreferenceUtil.instance(mContext).putAuthKey(auth_key);

					goMainActivity();
					CDialog.hideLoading();
				} else if ("106".equals(strResult)) {// 회원가입 아직 안한 회원.....회원가입페이지로 이동
					CDialog.hideLoading();
					// The loading dialog is hidden before the join chain starts, and the chain
					// runs with no dialog showing.
					userProfileAlbums();
				} else if ("108".equals(strResult) || "109".equals(strResult)
					|| "110".equals(strResult)) {// 정상 회원 아닌 경우
					// These results close the Facebook session, clear all preferences, finish
					// MainActivity if it exists and go back to IntroActivity.
					if (Session.getActiveSession() != null) {
						Session session = Session.getActiveSession();
						session.closeAndClearTokenInformation();
					}

					PreferenceUtil.instance(mContext).allClear();

					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().finish();
						MainActivity.getInstance().setInstance(null);
					}
					finish();

					mIntent = new Intent(mContext, IntroActivity.class);
					startActivity(mIntent);
				} else {
					// Any other MEM_0050 result shows the server's message and keeps the user on
					// the login screen.
					Utils.showErrorMessage(mContext, strMessage);
					CDialog.hideLoading();
				}
			} else {
				Utils.showErrorMessage(mContext, strMessage);
				CDialog.hideLoading();
			}
		}
	}
}
