/*
 * Drives the main matching screen: it fetches lists of candidate users through Protocol, shows one
 * card at a time from matchingArray at mMatchIndex, and lets the user skip (next), greet (wassup),
 * step back once (undo) or switch among four modes. Requests go out through the req* helpers, and
 * onTaskComplete handles the replies by branching on protocolType: it rebuilds the list, switches
 * mode, starts a countdown or opens another screen. The FACEBOOK_MODE and LOCATION_MODE lists are
 * cached with their cursors, so switching tabs can restore them without a new fetch. The isFirst
 * flag decides whether a list reply replaces the cards and draws the first one. Card moves play
 * animations on throwaway views in layMainAnim, and mAnimationSet, the layMainAnim child count and
 * the disabled next and wassup buttons together keep a second move from starting mid-animation.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cydetra.flus.R;
import com.cydetra.flus.chat.activity.ChatRoomActivity;
import com.cydetra.flus.chat.client.ClientMain;
import com.cydetra.flus.data.Const;
import com.cydetra.flus.data.DataMatching;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.ActivityBase;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderConcrete;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActivityBase implements DoneTaskListener{
	/**
	 * When it is attached to an animation, the end of that animation releases the animation lock
	 * (mAnimationSet) and removes the throwaway views in layMainAnim; the start and repeat
	 * callbacks do nothing.
	 */
	public class PageAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			mAnimationSet = null;
			layMainAnim.removeAllViews();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * Countdown shown in the no-match timer views; it is non-null only while one runs, and
	 * setCounterCancel, setTimer and onDestroy cancel it.
	 */
	private CountDownTimer mCountDownTimer;
	private SharedPreferences pref;
	/**
	 * Live activity returned by getInstance; onCreate sets it and onDestroy and the force-exit
	 * dialog clear it, so callers must allow null.
	 */
	private static MainActivity instance = null;
	private Context mContext;
	private Activity mActivity;
	private Intent mIntent;
	/**
	 * Cards of the mode on screen. Next, wassup and matchmaking drop item 0 whenever mMatchIndex
	 * reaches 2, so only one earlier card is kept before the current one and mMatchIndex is 0 or 1
	 * after each move.
	 */
	private ArrayList<DataMatching> matchingArray;
	private Button btnUndo, btnMenu, btnCamera;
	private ImageView imgMatchUser;
	private Button btnFaceBook, btnLocation, btnUnique, btnStylish,
			btnWhoAreYou;
	private LinearLayout btnNext, btnWassup;
	private DisplayImageOptions defaultOptions;
	private ImageLoader imgLoader;

	private TextView txtTimerContext, txtTimerHour, txtTimerMin, txtTimerSec;
	private LinearLayout layNoMatchTimer;

	private ImageView imgMatchSuccessAnim;
	private RelativeLayout layMainAnim, layMainUserInfo, layNoMatch;

	private LinearLayout layTextFacebook, layTextNoFacebook, layTextNotMemeber;
	private TextView txtName, txtJob, txtCon, txtAge, txtLoc, txtKmAndMiles;
	private TextView txtName_F, txtAge_F, txtJob_F, txtCon_F;
	private TextView txtName_no, txtFriName_no;
	private ImageView imgHello, imgNext;

	private TextView txtNatCd;
	private ImageView imgNatCd;
	private LinearLayout layLocation;

	/**
	 * Mode letter F, L, U or S set by setButtonFlus; it is sent with reqWassup and reqNext and
	 * passed to WhoAreYouActivity as reg_gubun.
	 */
	private String req_gubun;
	private Map<String, String> natCdMap;

	public static MainActivity getInstance() {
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

	/*
	 * Mode
	 */
	private int mode = 0;
	/**
	 * mode is the mode whose cards are on screen; it selects the letter, the no-match background
	 * and which list reply draws cards. re_mode is the mode last chosen, and for UNIQUE_MODE and
	 * STYLISH_MODE it runs ahead of mode until a server reply switches mode. The value of
	 * UNIQUE_MODE, 2, also serves as the request code for LookingForActivity, which
	 * onActivityResult checks.
	 */
	private int FACEBOOK_MODE = 0;
	private int LOCATION_MODE = 1;
	private int UNIQUE_MODE = 2;
	private int STYLISH_MODE = 3;

	/*
	 * Animation Set
	 */
	private AnimationSet mAnimationSet = null;

	/*
	 * 메시지창
	 */
	private AlertDialog mDialog = null;

	/*
	 * FACEBOOK & LOCATION ARRAY
	 */
	private ArrayList<DataMatching> facebookMatchingArray = null;
	/**
	 * Per-tab caches for FACEBOOK_MODE and LOCATION_MODE, filled by setArrayMode from
	 * matchingArray and copied back when that tab is chosen again; the unique and stylish lists
	 * are never cached.
	 */
	private ArrayList<DataMatching> locationMatchingArray = null;

	/*
	 * Matching Number
	 */
	private int mFacebookMatchIndex = 0;
	/**
	 * Cursor into locationMatchingArray, written by setArrayMode at the same moment as the list,
	 * just as mFacebookMatchIndex is for the other cache.
	 */
	private int mLocationMatchIndex = 0;
	/**
	 * Position of the card on screen in matchingArray; it is 0 after a list is replaced and 1 when
	 * an undo step is available.
	 */
	private int mMatchIndex = 0;
	/**
	 * Also tells the tab handlers which cache to write before leaving: a switch away from
	 * FACEBOOK_MODE or LOCATION_MODE first saves that list and its cursor.
	 */
	private int re_mode = 0;

	/*
	 * Looking talk
	 */
	private String style_tgt_per, style_pay_item, style_popup_title, style_cd;

	/**
	 * When true, the next list reply clears matchingArray, resets mMatchIndex to 0 and draws the
	 * first card. When false, a list reply only appends its cards after the ones already held and
	 * draws nothing.
	 */
	private boolean isFirst = false;
	private boolean isChatFirst = false;

	private JSONArray natCdJsonArray = null;

	private PublisherInterstitialAd adInterstitial = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The activity is published as the static instance until onDestroy clears it.
		setInstance(this);

		mContext = this;
		mActivity = this;

		Analytics.initTracker(mActivity, "main");

		// The tutorial opens on top, but the setup below still runs, so the first list request
		// goes out behind it.
		if(!PreferenceUtil.instance(mContext).isTutorialRead()){
			mIntent = new Intent(mContext, TutorialActivity.class);
			startActivity(mIntent);	
		}
		
		btnMenu = (Button) findViewById(R.id.btn_main_menu);
		btnMenu.setOnClickListener(mOnClickListener);

		// Both image setups must come before init and before any list reply, because drawing a
		// card uses imgLoader and defaultOptions.
		imageOptionInit();
		imageLoaderInit();

		// If a loading dialog from another screen is still up, it is hidden and shown again with
		// this activity as its context.
		if (CDialog.m_loadingDialog != null) {
			CDialog.hideLoading();
			CDialog.showLoading(mContext);
		}
		// init builds empty lists and resets the mode to FACEBOOK_MODE even on recreation;
		// onRestoreInstanceState runs after onCreate and then overwrites them.
		init();

		// A recreated screen gets its cards back in onRestoreInstanceState; a fetch would append
		// the same cards to them again.
		if (savedInstanceState == null) {
			reqFacebookMat();
		}

		
		// With a password set, PasswordActivity is started on top with mode 2 and an empty
		// password; CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of
		// stacking another.
		boolean isPassword = PreferenceUtil.instance(mContext).isPassword();
		if (isPassword) {
			Intent intent = new Intent(getApplicationContext(),
					PasswordActivity.class);
			intent.putExtra("mode", 2);
			intent.putExtra("password", "");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a pending onFinish from requesting a new list after the screen is
		// gone.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		reqOffline();
		setInstance(null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// The keys must match onSaveInstanceState exactly, including the casing of
			// "LocationMAtchingArray". A missing key yields null, which replaces the empty list
			// built by init.
			matchingArray = (ArrayList<DataMatching>) savedInstanceState
					.getSerializable("matchingArray");
			facebookMatchingArray = (ArrayList<DataMatching>) savedInstanceState
					.getSerializable("facebookMatchingArray");
			locationMatchingArray = (ArrayList<DataMatching>) savedInstanceState
					.getSerializable("LocationMAtchingArray");

			mMatchIndex = savedInstanceState.getInt("mMatchTemp");
			mFacebookMatchIndex = savedInstanceState
					.getInt("mFacebookMatchTemp");
			mLocationMatchIndex = savedInstanceState.getInt("mLocationMatchTemp");
			// mode comes back before setButtonFlus so the selected tab and req_gubun match the
			// restored cards.
			mode = savedInstanceState.getInt("mode");
			re_mode = savedInstanceState.getInt("re_mode");
			setButtonFlus(mode);

			// These strings are saved only when non-empty, so each comes back null otherwise.
			style_tgt_per = savedInstanceState.getString("style_tgt_per");
			style_pay_item = savedInstanceState.getString("style_pay_item");
			style_popup_title = savedInstanceState.getString("style_popup_title");
			style_cd = savedInstanceState.getString("style_cd");

			isFirst = savedInstanceState.getBoolean("isFirst", false);

			setRestoreUI();
		}
	}

	/**
	 * Redraws the screen from the restored list. With no cards it shows the no-match view, which
	 * in FACEBOOK_MODE and LOCATION_MODE also asks for the wait timer. Otherwise it draws the card
	 * at mMatchIndex with its text and buttons and prefetches the image of the card after it.
	 * isFirst is cleared in both cases, so a list reply that arrives later appends instead of
	 * replacing.
	 */
	private void setRestoreUI() {
		if (matchingArray.size() == 0) {
			setNextAndWassupButton(false);
			imgMatchUser.setImageDrawable(null);
			imgLoader.cancelDisplayTask(imgMatchUser);
			setNoMatchMsg();
			isFirst = false;
		} else {
			setIntroduceText();
			setNextAndWassupButton(true);
			imgMatchUser.setImageDrawable(null);
			layNoMatch.setVisibility(View.INVISIBLE);
			imgLoader.cancelDisplayTask(imgMatchUser);
			imgLoader.getInstance().displayImage(
					matchingArray.get(mMatchIndex).getImgurl(), imgMatchUser,
					defaultOptions, mImageLoadingListener);
			checkUndoButton();
			setUserType_UI();
			isFirst = false;
			// The prefetch runs only when a following card exists: with 3 cards and mMatchIndex 1,
			// the image of card 2 is loaded into the cache with no target view.
			if (mMatchIndex < matchingArray.size() - 1) {
				if (matchingArray.get(mMatchIndex + 1).getImgurl() != null) {
					imgLoader.getInstance().loadImage(
							matchingArray.get(mMatchIndex + 1).getImgurl(), null);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both caches and their cursors are saved along with the visible list, so a recreated
		// screen can switch tabs without refetching.
		super.onSaveInstanceState(outState);
		if (matchingArray != null) {
			outState.putSerializable("matchingArray", matchingArray);
		}
		if (facebookMatchingArray != null) {
			outState.putSerializable("facebookMatchingArray",
					facebookMatchingArray);
		}
		if (locationMatchingArray != null) {
			outState.putSerializable("LocationMAtchingArray",
					locationMatchingArray);
		}

		if (!TextUtils.isEmpty(style_tgt_per)) {
			outState.putString("style_tgt_per", style_tgt_per);
		}

		if (!TextUtils.isEmpty(style_pay_item)) {
			outState.putString("style_pay_item", style_pay_item);
		}

		if (!TextUtils.isEmpty(style_popup_title)) {
			outState.putString("style_popup_title", style_popup_title);
		}

		if (!TextUtils.isEmpty(style_cd)) {
			outState.putString("style_cd", style_cd);
		}

		outState.putInt("mFacebookMatchTemp", mFacebookMatchIndex);
		outState.putInt("mLocationMatchTemp", mLocationMatchIndex);
		outState.putInt("mMatchTemp", mMatchIndex);

		outState.putInt("mode", mode);
		outState.putInt("re_mode", re_mode);

		outState.putBoolean("isFirst", isFirst);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only resets needToLogin to false; nothing else runs on resume.
		if (needToLogin) {
			needToLogin = false;
		}
	}

	// 초기화 메소드
	private void init() {
		// Fresh, empty lists. The caches are non-null from here on, which the tab handlers and
		// setArrayMode rely on.
		matchingArray = new ArrayList<DataMatching>();
		facebookMatchingArray = new ArrayList<DataMatching>();
		locationMatchingArray = new ArrayList<DataMatching>();

		btnUndo = (Button) findViewById(R.id.btn_main_undo);
		btnUndo.setOnClickListener(mOnClickListener);

		btnCamera = (Button) findViewById(R.id.btn_main_camera);
		btnCamera.setOnClickListener(mOnClickListener);

		btnFaceBook = (Button) findViewById(R.id.btn_main_facebook);
		btnFaceBook.setOnClickListener(mOnClickListener);

		btnLocation = (Button) findViewById(R.id.btn_main_location);
		btnLocation.setOnClickListener(mOnClickListener);

		btnUnique = (Button) findViewById(R.id.btn_main_unique);
		btnUnique.setOnClickListener(mOnClickListener);

		btnStylish = (Button) findViewById(R.id.btn_main_stylish);
		btnStylish.setOnClickListener(mOnClickListener);

		imgMatchUser = (ImageView) findViewById(R.id.img_main_matching_user);
		imgMatchUser.setOnClickListener(mOnClickListener);

		btnWhoAreYou = (Button) findViewById(R.id.btn_main_whoareyou);
		btnWhoAreYou.setOnClickListener(mOnClickListener);

		btnNext = (LinearLayout) findViewById(R.id.btn_main_next);
		// These two rows get both listeners: the touch listener animates their icons and forwards
		// the event, so the click listener still fires.
		btnNext.setOnTouchListener(mOnTouchListener);
		btnNext.setOnClickListener(mOnClickListener);

		btnWassup = (LinearLayout) findViewById(R.id.btn_main_wassup);
		btnWassup.setOnTouchListener(mOnTouchListener);
		btnWassup.setOnClickListener(mOnClickListener);

		layNoMatchTimer = (LinearLayout) findViewById(R.id.lay_no_match_timer);
		txtTimerContext = (TextView) findViewById(R.id.txt_no_match_timer_context);
		txtTimerHour = (TextView) findViewById(R.id.txt_no_match_timer_hour);
		txtTimerMin = (TextView) findViewById(R.id.txt_no_match_timer_min);
		txtTimerSec = (TextView) findViewById(R.id.txt_no_match_timer_sec);

		imgMatchSuccessAnim = (ImageView) findViewById(R.id.imgMatchingSuccessAnim);

		layMainAnim = (RelativeLayout) findViewById(R.id.lay_main_anim);
		layLocation = (LinearLayout) findViewById(R.id.lay_main_location);
		layMainUserInfo = (RelativeLayout) findViewById(R.id.lay_main_user_info);
		layNoMatch = (RelativeLayout) findViewById(R.id.lay_no_match);

		layTextFacebook = (LinearLayout) findViewById(R.id.lay_text_facebook);
		txtName_F = (TextView) findViewById(R.id.txt_main_facebook_info_02);
		txtAge_F = (TextView) findViewById(R.id.txt_main_facebook_info_04);
		txtJob_F = (TextView) findViewById(R.id.txt_main_facebook_info_07);
		txtCon_F = (TextView) findViewById(R.id.txt_main_facebook_info_09);

		layTextNotMemeber = (LinearLayout) findViewById(R.id.lay_text_no_member);
		txtName_no = (TextView) findViewById(R.id.txt_main_no_member_info_02);
		txtFriName_no = (TextView) findViewById(R.id.txt_main_no_member_info_04);
		layTextNoFacebook = (LinearLayout) findViewById(R.id.lay_text_not_facebook);

		txtName = (TextView) findViewById(R.id.txt_main_info_02);
		txtJob = (TextView) findViewById(R.id.txt_main_info_04);
		txtCon = (TextView) findViewById(R.id.txt_main_info_07);
		txtAge = (TextView) findViewById(R.id.txt_main_info_09);
		txtLoc = (TextView) findViewById(R.id.txt_main_info_12);
		txtKmAndMiles = (TextView) findViewById(R.id.txt_main_info_13);

		txtNatCd = (TextView) findViewById(R.id.txt_main_info_nat);
		imgNatCd = (ImageView) findViewById(R.id.img_main_info_nat);

		imgHello = (ImageView) findViewById(R.id.img_main_hello);
		imgNext = (ImageView) findViewById(R.id.img_main_next);

		// Start state: next and wassup stay off until a list arrives, FACEBOOK_MODE is selected,
		// and isFirst is set so the first list reply draws its first card.
		setNextAndWassupButton(false);
		btnFaceBook.setSelected(true);
		isFirst = true;

		/*
		 * 모드 설정
		 */

		mode = FACEBOOK_MODE;
		re_mode = FACEBOOK_MODE;

		/*
		 * 버튼 설정
		 */
		setButtonFlus(FACEBOOK_MODE);

		// A pending push is routed by goToPush, and the main popup is requested only when there is
		// none, so init starts just one of the two.
		boolean isPush = PreferenceUtil.instance(mContext).isMovePush();
		if (isPush) {
			String type = PreferenceUtil.instance(mContext).pushType();
			String otherSeq = PreferenceUtil.instance(mContext).pushOtherSeq();
			goToPush(type, otherSeq);
		} else {
			reqMainPopup();
		}
	}// init end

	/*
	 * 현재 모드의 매칭 목록을 처음부터 다시 요청
	 */
	public void setRefresh() {
		// Only FACEBOOK_MODE and LOCATION_MODE refetch; in the other modes nothing happens. Both
		// caches are emptied, so after the refresh neither tab can restore old cards.
		if (mode == FACEBOOK_MODE) {
			isFirst = true;
			mode = FACEBOOK_MODE;
			re_mode = FACEBOOK_MODE;
			facebookMatchingArray.clear();
			locationMatchingArray.clear();

			reqFacebookMat();

		} else if (mode == LOCATION_MODE) {
			isFirst = true;
			mode = LOCATION_MODE;
			re_mode = LOCATION_MODE;
			facebookMatchingArray.clear();
			locationMatchingArray.clear();

			reqLocalMat();
		}
	}

	// 기본 이미지 로더 설정
	private void imageLoaderInit() {
		// Sets up the shared ImageLoader singleton with a weak-reference memory cache. The default
		// options built here are local and differ from the defaultOptions field, which adds
		// power-of-two down-sampling and is passed explicitly on every displayImage call in this
		// class; the prefetches through loadImage pass no options and use these defaults.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				mContext).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		imgLoader = ImageLoader.getInstance();
		imgLoader.init(config);
	}

	// 기본 이미지 옵션 설정
	private void imageOptionInit() {
		// Options for every card image: memory and disk caching, RGB_565 bitmaps at 2 bytes per
		// pixel instead of the 4 of ARGB_8888, and power-of-two down-sampling.
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public Class<?> setSlidingMenu() {
		// Returns the builder class used for this screen's sliding menu.
		return SlidingMenuBuilderConcrete.class;
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// The themed two-argument constructor is missing on older platforms, so the
		// NoSuchMethodError is caught and a plain builder is used instead. Every dialog factory
		// below repeats the same fallback.
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setTitle(mContext.getString(R.string.exit_popup_title));
		ab.setMessage(mContext.getString(R.string.exit_popup_context));
		ab.setPositiveButton(mContext.getString(R.string.exit_popup_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Back finishes the screen only after confirmation; cancel leaves the
						// screen as it is.
						finish();
					}
				});

		ab.setNegativeButton(mContext.getString(R.string.exit_popup_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		ab.create();
		ab.show();
	}

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The view's own touch handling runs first so its pressed state and click listener
			// keep working; this listener only adds the icon animation on top.
			boolean defaultResult = v.onTouchEvent(event);

			if (v.getId() == R.id.btn_main_wassup) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Animation animPop = AnimationUtils.loadAnimation(mContext,
							R.anim.pop_in);
					animPop.setFillEnabled(true);
					// fillAfter keeps the end state of pop_in on the icon until pop_out replaces
					// it on release.
					animPop.setFillAfter(true);
					imgHello.startAnimation(animPop);
					// Returning true on ACTION_DOWN keeps the rest of the gesture coming to this
					// listener, so ACTION_UP can play pop_out.
					return true;

				case MotionEvent.ACTION_UP:
					Animation animPopOut = AnimationUtils.loadAnimation(
							mContext, R.anim.pop_out);
					animPopOut.setFillEnabled(true);
					animPopOut.setFillAfter(true);
					imgHello.startAnimation(animPopOut);
					return true;
				}
			} else if (v.getId() == R.id.btn_main_next) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Animation animPop = AnimationUtils.loadAnimation(mContext,
							R.anim.pop_in);
					animPop.setFillEnabled(true);
					animPop.setFillAfter(true);
					imgNext.startAnimation(animPop);
					return true;

				case MotionEvent.ACTION_UP:
					Animation animPopOut = AnimationUtils.loadAnimation(
							mContext, R.anim.pop_out);
					animPopOut.setFillEnabled(true);
					animPopOut.setFillAfter(true);
					imgNext.startAnimation(animPopOut);
					return true;
				}
			} else {
				// Views other than the two rows report the touch as consumed.
				defaultResult = true;
			}
			return defaultResult;
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All buttons on the screen share this one handler, keyed by view id.
			switch (v.getId()) {
			case R.id.btn_main_menu:
				Analytics.clickButton(mActivity, "main", "Press Button",
						"leftmenu_touch");
				toggleMenuForActivity();
				break;
			case R.id.btn_main_undo:
				// Undo needs at least two cards and no move in progress. The button is visible
				// only at mMatchIndex 1 (see checkUndoButton), so the step is 1 to 0 and the
				// previous card, still at item 0, slides back in.
				if (matchingArray.size() >= 2 && mAnimationSet == null) {
					mMatchIndex--;
					checkUndoButton();
					setUserType_UI();
					setIntroduceText();
					setUndoImageDisplay();
				}
				break;

			case R.id.btn_main_facebook:
				// A tap on the active tab is ignored. Switching away first stops the no-match
				// countdown, so it cannot trigger a refetch for the old mode.
				if (mode != FACEBOOK_MODE) {
					/*
					 * 타이머 종료 시키기
					 */
					setCounterCancel();

					mode = FACEBOOK_MODE;
					Analytics.clickButton(mActivity, "main", "Press Button",
							"f_touch");
					CDialog.showLoading(mContext);
					/*
					 * 마지막으로 클릭했던 type Array 저장 시키기
					 */
					if (re_mode == LOCATION_MODE) {
						// The list being left is written to its cache, with its cursor, before
						// matchingArray is overwritten below.
						setArrayMode(LOCATION_MODE);
					}

					re_mode = FACEBOOK_MODE;

					// A cached list is shown at once without a server call, and the loading dialog
					// shown just above is hidden again.
					if (facebookMatchingArray != null
							&& facebookMatchingArray.size() > 0) {
						setButtonFlus(mode);
						matchingArray.clear();
						matchingArray.addAll(facebookMatchingArray);

						// The cursor is restored together with the list; the two must come from
						// the same cache, or get(mMatchIndex) can go out of bounds.
						mMatchIndex = mFacebookMatchIndex;
						setIntroduceText();
						setNextAndWassupButton(true);
						imgMatchUser.setImageDrawable(null);
						imgLoader.cancelDisplayTask(imgMatchUser);
						imgLoader.getInstance().displayImage(
								matchingArray.get(mMatchIndex).getImgurl(),
								imgMatchUser, defaultOptions,
								mImageLoadingListener);
						checkUndoButton();
						setUserType_UI();
						isFirst = false;

						CDialog.hideLoading();
					} else {
						// With no cache, every card view and the animation state are cleared, then
						// the list is fetched with isFirst set so the reply draws the first card.
						setButtonFlus(mode);
						layMainAnim.removeAllViews();
						btnWhoAreYou.setVisibility(View.INVISIBLE);
						imgMatchUser.setEnabled(false);
						layNoMatch.setVisibility(View.GONE);
						layTextFacebook.setVisibility(View.GONE);
						layMainUserInfo.setVisibility(View.GONE);
						layTextNoFacebook.setVisibility(View.GONE);
						layTextNotMemeber.setVisibility(View.GONE);
						btnNext.setEnabled(false);
						btnWassup.setEnabled(false);
						mAnimationSet = null;
						imgMatchUser.setImageDrawable(null);
						isFirst = true;
						reqFacebookMat();
					}
				}
				break;

			case R.id.btn_main_location:
				// Mirror of the FACEBOOK_MODE tab, using LOCATION_MODE, its cache and its cursor.
				if (mode != LOCATION_MODE) {

					/*
					 * 타이머 종료 시키기
					 */
					setCounterCancel();

					mode = LOCATION_MODE;
					Analytics.clickButton(mActivity, "main", "Press Button",
							"l_touch");
					CDialog.showLoading(mContext);
					if (re_mode == FACEBOOK_MODE) {
						setArrayMode(FACEBOOK_MODE);
					}

					re_mode = LOCATION_MODE;

					if (locationMatchingArray != null
							&& locationMatchingArray.size() > 0) {
						setButtonFlus(mode);
						matchingArray.clear();
						matchingArray.addAll(locationMatchingArray);
						mMatchIndex = mLocationMatchIndex;
						setIntroduceText();
						setNextAndWassupButton(true);
						imgMatchUser.setImageDrawable(null);
						imgLoader.cancelDisplayTask(imgMatchUser);
						imgLoader.getInstance().displayImage(
								matchingArray.get(mMatchIndex).getImgurl(),
								imgMatchUser, defaultOptions,
								mImageLoadingListener);
						checkUndoButton();
						setUserType_UI();
						isFirst = false;

						CDialog.hideLoading();
					} else {
						setButtonFlus(mode);
						layMainAnim.removeAllViews();
						btnWhoAreYou.setVisibility(View.INVISIBLE);
						imgMatchUser.setEnabled(false);
						layNoMatch.setVisibility(View.GONE);
						layTextFacebook.setVisibility(View.GONE);
						layMainUserInfo.setVisibility(View.GONE);
						layTextNoFacebook.setVisibility(View.GONE);
						layTextNotMemeber.setVisibility(View.GONE);
						btnNext.setEnabled(false);
						btnWassup.setEnabled(false);
						mAnimationSet = null;
						imgMatchUser.setImageDrawable(null);
						isFirst = true;
						reqLocalMat();
					}
				}
				break;

			case R.id.btn_main_unique:
				// mode stays unchanged here and only re_mode records the choice. The MAT_0040
				// reply then either opens LookingForActivity or fetches the unique list and
				// switches mode.
				if (mode != UNIQUE_MODE) {
					CDialog.showLoading(mContext);
					Analytics.clickButton(mActivity, "main", "Press Button",
							"u_touch");

					/*
					 * 마지막 모드 저장
					 */
					if (re_mode == FACEBOOK_MODE) {
						setArrayMode(FACEBOOK_MODE);
					} else if (re_mode == LOCATION_MODE) {
						setArrayMode(LOCATION_MODE);
					}

					re_mode = UNIQUE_MODE;

					isFirst = true;
					reqUniqueAndStylish("U");
				}
				break;
			case R.id.btn_main_stylish:
				// Same flow as the unique tab with type S; the MAT_0040 reply either opens the
				// stylish choices or fetches the stylish list.
				if (mode != STYLISH_MODE) {
					CDialog.showLoading(mContext);

					/*
					 * 마지막 모드 저장
					 */
					if (re_mode == FACEBOOK_MODE) {
						setArrayMode(FACEBOOK_MODE);
					} else if (re_mode == LOCATION_MODE) {
						setArrayMode(LOCATION_MODE);
					}

					Analytics.clickButton(mActivity, "main", "Press Button",
							"s_touch");
					re_mode = STYLISH_MODE;
					isFirst = true;

					reqUniqueAndStylish("S");
				}
				break;
			case R.id.img_main_matching_user:
				// Tapping the card opens the profile only when no WhoAreYouActivity is live;
				// setUserType_UI enables the image only for "Y" users.
				if (WhoAreYouActivity.getInstance() == null) {
					Analytics.clickButton(mActivity, "main", "Press Button",
							"whoareyou_touch");
					mIntent = new Intent(mContext, WhoAreYouActivity.class);
					mIntent.putExtra("isWhoAreYou", true);
					mIntent.putExtra(
							"tgt_mat_seq",
							matchingArray.get(mMatchIndex).getMat_seq());
					mIntent.putExtra("reg_gubun", req_gubun);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(mIntent);
					overridePendingTransition(R.anim.slide_in_up,
							R.anim.slide_out_up);
				}

				break;
			case R.id.btn_main_next:
				// Next is refused on an empty list or while a move is animating.
				if (matchingArray.size() != 0 && mAnimationSet == null) {
					Analytics.clickButton(mActivity, "main", "Press Button",
							"next_touch");

					// A user without a profile image of their own gets the profile prompt, and the
					// card stays where it is.
					boolean isUserImg = PreferenceUtil.instance(mContext)
							.isUserProfileImgYn();
					if (!isUserImg) {
						// mDialog holds one dialog at a time, and an open one is dismissed before
						// the new one is shown. Every popup below follows the same pattern.
						if (mDialog == null) {
							mDialog = createNoProfilePopup();
							mDialog.show();
						} else {
							mDialog.dismiss();
							mDialog = createNoProfilePopup();
							mDialog.show();
						}
						return;
					}

					setNextAndWassupButton(false);
					// On the last card with its previous card still kept, item 0 is dropped,
					// leaving one card at index 0, so the final-card branch below handles it.
					if ((matchingArray.size() == 2 && mMatchIndex == 1)) {
						if (mAnimationSet == null) {
							// 사이즈를 줄입니다
							matchingArray.remove(0);
							mMatchIndex = 0;
						}
					}

					// More than the current card remains: either two cards at index 0, or three or
					// more cards.
					if ((matchingArray.size() == 2 && mMatchIndex == 0)
							|| matchingArray.size() > 2) {
						// 페이지 넘어가는 로직입니다.
						if (mAnimationSet == null
								&& layMainAnim.getChildCount() == 0) {
							// The skip for the card being left goes out before mMatchIndex moves
							// on.
							reqNext(matchingArray.get(mMatchIndex).getMat_seq());

							mMatchIndex++;
							layNoMatch.setVisibility(View.INVISIBLE);
							checkUndoButton();
							setUserType_UI();
							setIntroduceText();
							// setNextImageDisplay reads mMatchIndex - 1 for the card being left,
							// so it must run before the trim below.
							setNextImageDisplay();
							// The list is trimmed back to one earlier card. With cards A, B, C at
							// index 1, next moves to 2, then A is removed and the index returns to
							// 1, which is still C.
							if (mMatchIndex == 2) {
								matchingArray.remove(0);
								mMatchIndex--;
							}
						}

					} else if (matchingArray.size() <= 2
							&& mAnimationSet == null) {
						// On the final card the skip is sent, the animation empties the list, and
						// the screen falls through to the no-match view.
						reqNext(matchingArray.get(mMatchIndex).getMat_seq());

						setNextImageDisplay();
						btnWhoAreYou.setVisibility(View.INVISIBLE);
						imgMatchUser.setEnabled(false);
						btnUndo.setVisibility(View.INVISIBLE);
						btnNext.setSelected(false);
						btnWassup.setSelected(false);

						setNoMatchMsg();

						// 더 친구 찾기
						if (mode == UNIQUE_MODE || mode == STYLISH_MODE) {
							// In UNIQUE_MODE and STYLISH_MODE the user is then offered a new
							// search.
							if (mDialog == null) {
								mDialog = createLookMoreFriendsPopup();
								mDialog.show();
							} else {
								mDialog.dismiss();
								mDialog = createLookMoreFriendsPopup();
								mDialog.show();
							}

						}
						CDialog.hideLoading();
					}

					// Writes the changed list and cursor back to the cache of the current tab;
					// this has no effect in UNIQUE_MODE or STYLISH_MODE.
					setArrayMode(mode);
				}
				break;
			case R.id.btn_main_wassup:
				// Wassup keeps the same window rules as next; only the request sent and the
				// animation differ.
				if (matchingArray.size() != 0 && mAnimationSet == null) {
					Analytics.clickButton(mActivity, "main", "Press Button",
							"hello_touch");
					boolean isUserImg = PreferenceUtil.instance(mContext)
							.isUserProfileImgYn();
					if (!isUserImg) {
						if (mDialog == null) {
							mDialog = createNoProfilePopup();
							mDialog.show();
						} else {
							mDialog.dismiss();
							mDialog = createNoProfilePopup();
							mDialog.show();
						}
						return;
					}

					setNextAndWassupButton(false);
					// 카운트 하나가 남아 있을 때
					if ((matchingArray.size() == 2 && mMatchIndex == 1)) {
						// 사이즈를 줄입니다
						matchingArray.remove(0);
						mMatchIndex = 0;
					}

					if ((matchingArray.size() == 2 && mMatchIndex == 0)
							|| matchingArray.size() > 2) {
						if (mAnimationSet == null
								&& layMainAnim.getChildCount() == 0) {

							// MatchingUser 체크
							String userType = matchingArray.get(mMatchIndex)
									.getUsertype();
							String tgt_mat_seq = matchingArray.get(mMatchIndex)
									.getMat_seq();

							// "Y" users receive the greeting and the card moves on. For other
							// users a matchmaking dialog asks first, and the move happens in its
							// buttons.
							if ("Y".equals(userType)) {
								reqWassup(matchingArray.get(mMatchIndex)
										.getMat_seq());
								mMatchIndex++;
								layNoMatch.setVisibility(View.INVISIBLE);
								checkUndoButton();
								setUserType_UI();
								setIntroduceText();
								setHelloImageDisplay();
								if (mMatchIndex == 2) {
									matchingArray.remove(0);
									mMatchIndex--;
								}
							} else {
								if (mDialog == null) {
									mDialog = createMatchmaking(tgt_mat_seq);
									mDialog.show();
								} else {
									mDialog.dismiss();
									mDialog = createMatchmaking(tgt_mat_seq);
									mDialog.show();
								}
							}

						}
					} else if (matchingArray.size() <= 2
							&& mAnimationSet == null) {
						// 더 이상 없다고 메세지를 띄어야 하는 페이지.
						// MatchingUser 체크
						String userType = matchingArray.get(mMatchIndex)
								.getUsertype();
						String tgt_mat_seq = matchingArray.get(mMatchIndex)
								.getMat_seq();

						// On the final card the request also depends on the user type: a "Y" user
						// is greeted, and any other user gets matchmaking with the mode letter
						// without a dialog.
						if ("Y".equals(userType)) {
							reqWassup(tgt_mat_seq);
						} else {
							if (mode == FACEBOOK_MODE) {
								reqMatchMaking("F", tgt_mat_seq);
							} else if (mode == LOCATION_MODE) {
								reqMatchMaking("L", tgt_mat_seq);
							} else if (mode == UNIQUE_MODE) {
								reqMatchMaking("U", tgt_mat_seq);
							} else if (mode == STYLISH_MODE) {
								reqMatchMaking("S", tgt_mat_seq);
							}
						}

						setHelloImageDisplay();
						btnWhoAreYou.setVisibility(View.INVISIBLE);
						imgMatchUser.setEnabled(false);
						btnUndo.setVisibility(View.INVISIBLE);
						btnNext.setSelected(false);
						btnWassup.setSelected(false);

						setNoMatchMsg();

						// 더 친구 찾기
						if (mode == UNIQUE_MODE || mode == STYLISH_MODE) {
							if (mDialog == null) {
								mDialog = createLookMoreFriendsPopup();
								mDialog.show();
							} else {
								mDialog.dismiss();
								mDialog = createLookMoreFriendsPopup();
								mDialog.show();
							}
						}
						CDialog.hideLoading();
					}
					setArrayMode(mode);
				}
				break;

			case R.id.btn_main_camera:
				Analytics.clickButton(mActivity, "main", "Press Button",
						"camera_touch");
				// Opens the photo list for the card on screen. It reads
				// matchingArray.get(mMatchIndex), and setUserType_UI shows the button only for "Y"
				// cards.
				mIntent = new Intent(mContext, PhotoListActivity.class);
				mIntent.putExtra("tgt_mat_seq",
						matchingArray.get(mMatchIndex).getMat_seq());
				startActivity(mIntent);
				break;
			case R.id.btn_main_whoareyou:
				Analytics.clickButton(mActivity, "main", "Press Button",
						"whoareyou_touch");
				// Opens WhoAreYouActivity for the card on screen with the current mode letter;
				// this button is visible only for "Y" cards.
				mIntent = new Intent(mContext, WhoAreYouActivity.class);
				mIntent.putExtra("isWhoAreYou", true);
				mIntent.putExtra("tgt_mat_seq",
						matchingArray.get(mMatchIndex).getMat_seq());
				mIntent.putExtra("reg_gubun", req_gubun);
				mContext.startActivity(mIntent);
				overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_out_up);
				break;
			default:
				break;
			}

		}
	};

	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Shared by the card loads: the loading dialog stays up from the start of a load until
			// the image finishes, fails or is cancelled.
			CDialog.showLoading(mContext);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			CDialog.hideLoading();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			CDialog.hideLoading();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			CDialog.hideLoading();
		}
	};

	private void checkUndoButton() {
		// Undo is shown whenever mMatchIndex is past 0, which after the window trim means 1.
		if (mMatchIndex == 0) {
			btnUndo.setVisibility(View.INVISIBLE);
		} else {
			btnUndo.setVisibility(View.VISIBLE);
		}
	}

	private void setUserType_UI() {
		// Only "Y" users get the who-are-you button, a tappable card and the camera; any other
		// value, including an empty one, hides them.
		String userType = matchingArray.get(mMatchIndex).getUsertype();
		if ("Y".equals(userType)) {
			btnWhoAreYou.setVisibility(View.VISIBLE);
			imgMatchUser.setEnabled(true);
			btnCamera.setVisibility(View.VISIBLE);
		} else {
			btnWhoAreYou.setVisibility(View.INVISIBLE);
			imgMatchUser.setEnabled(false);
			btnCamera.setVisibility(View.GONE);
		}
	}

	/*
	 * 타이머 종료 시키기
	 */
	private void setCounterCancel() {
		// The timer row is hidden only when a countdown was running.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
			layNoMatchTimer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Slides the previous card back in from the lower right with a small rotation; mAnimationSet
	 * stays non-null until the real image view has loaded, failed or been cancelled, which blocks
	 * next, wassup and undo meanwhile.
	 */
	private void setUndoImageDisplay() {
		// The throwaway view copies the size of the laid-out card view; before layout both values
		// are 0.
		final int width = imgMatchUser.getWidth();
		final int height = imgMatchUser.getHeight();

		if (mAnimationSet == null) {

			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layMainAnim.addView(imageView);

			// The restored card loads into the throwaway view while it slides in.
			imgLoader.getInstance().displayImage(
					matchingArray.get(mMatchIndex).getImgurl(), imageView,
					defaultOptions, mImageLoadingListener);

			mAnimationSet = new AnimationSet(true);

			TranslateAnimation translate = new TranslateAnimation(
					Animation.ABSOLUTE, 1000, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 1000, Animation.ABSOLUTE, 0);
			translate.setDuration(300);

			RotateAnimation rotate = new RotateAnimation(15f, 0, width / 2,
					height / 2);
			rotate.setDuration(300);

			mAnimationSet.addAnimation(translate);
			mAnimationSet.addAnimation(rotate);
			mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// The throwaway view is removed only once this load settles, whether it
					// completes, fails or is cancelled.
					imgLoader.getInstance().displayImage(
							matchingArray.get(mMatchIndex).getImgurl(),
							imgMatchUser, defaultOptions,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									layMainAnim.removeAllViews();
									mAnimationSet = null;
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									layMainAnim.removeAllViews();
									mAnimationSet = null;
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									layMainAnim.removeAllViews();
									mAnimationSet = null;
								}
							});

				}
			});
			imageView.startAnimation(mAnimationSet);
		}
	}

	/**
	 * Plays the skip animation on a temporary copy of the card in layMainAnim while imgMatchUser
	 * already shows the next user underneath; expects mMatchIndex to have already been advanced by
	 * the caller.
	 */
	private void setNextImageDisplay() {
		final int width = imgMatchUser.getWidth();
		final int height = imgMatchUser.getHeight();

		if (mAnimationSet == null) {
			// The card view is blanked first; the image of the new current card is requested at
			// the end, after the throwaway copy is in place.
			imgMatchUser.setImageDrawable(null);

			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			// The RelativeLayout rules below need an id on the copy. View.generateViewId exists
			// from API 17, and the local generateViewId covers older versions.
			if(Build.VERSION.SDK_INT < 17){
				iv.setId(generateViewId());
			}else{
				iv.setId(View.generateViewId());
			}				
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// 지금 클릭한 유저 넣기
			if ((matchingArray.size() > 2)) {
				// Which card the copy shows depends on the list shape after the caller moved the
				// index; with three or more cards it is the one just left, at mMatchIndex - 1.
				imgLoader.getInstance().displayImage(
						matchingArray.get(mMatchIndex - 1).getImgurl(), iv,
						defaultOptions, mImageLoadingListener);

			}

			else if (matchingArray.size() == 2 && mMatchIndex == 1) {

				imgLoader.getInstance().displayImage(
						matchingArray.get(0).getImgurl(), iv, defaultOptions,
						mImageLoadingListener);
			}

			else if (matchingArray.size() == 2 && mMatchIndex == 2) {

				imgLoader.getInstance().displayImage(
						matchingArray.get(1).getImgurl(), iv, defaultOptions,
						mImageLoadingListener);
			}

			else if (matchingArray.size() == 1) {
				// A single card is the last one: the copy shows it and the list is emptied, so the
				// code at the end of this method blanks the card view and disables the buttons.
				imgLoader.getInstance().displayImage(
						matchingArray.get(0).getImgurl(), iv, defaultOptions,
						mImageLoadingListener);
				matchingArray.clear();
				mMatchIndex = 0;
			}
			layMainAnim.addView(iv);

			ImageView icon = new ImageView(mContext);
			icon.setImageResource(R.drawable.next_mark);
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The next mark sits at the lower-left corner of the copy, 10 px in from each edge.
			lp.addRule(RelativeLayout.ALIGN_LEFT, iv.getId());
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, iv.getId());
			lp.bottomMargin = 10;
			lp.leftMargin = 10;
			layMainAnim.addView(icon, lp);

			// Phase one: the mark pops in over 400 ms, fading in and scaling up from its centre.
			AnimationSet animSet = new AnimationSet(true);
			animSet.setInterpolator(new OvershootInterpolator());
			animSet.setInterpolator(new BounceInterpolator());

			Animation aAlpha = new AlphaAnimation(0, 1);
			aAlpha.setDuration(400);
			animSet.addAnimation(aAlpha);

			Animation aScale = new ScaleAnimation(0, 1, 0, 1,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			aScale.setDuration(400);
			animSet.addAnimation(aScale);

			icon.startAnimation(animSet);

			animSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Phase two starts only once the mark is in. From here mAnimationSet blocks
					// further moves while the whole layMainAnim layer slides 1000 px left and 1000
					// px down and turns to -15 degrees over 300 ms. During phase one the lock is
					// still null, and the non-empty layMainAnim and the disabled next and wassup
					// buttons keep moves out.
					mAnimationSet = new AnimationSet(false);
					TranslateAnimation a = new TranslateAnimation(
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1000,
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 1000);
					a.setDuration(300);

					RotateAnimation r = new RotateAnimation(0, -15, width / 2,
							height / 2);
					r.setDuration(300);

					mAnimationSet.addAnimation(a);
					mAnimationSet.addAnimation(r);
					layMainAnim.startAnimation(mAnimationSet);

					mAnimationSet
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(
										Animation animation) {

								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// The clean-up is posted to the main thread queue instead of
									// running inside the animation callback. It releases the lock,
									// removes the copy and the mark, and re-enables next and
									// wassup.
									Handler handler = new Handler();
									handler.post(new Runnable() {
										@Override
										public void run() {
											mAnimationSet = null;
											layMainAnim.removeAllViews();
											setNextAndWassupButton(true);
										}
									});

								}
							});
				}
			});

			// The new current card goes into imgMatchUser right away, underneath the moving copy.
			if ((matchingArray.size() > 2)) {
				imgLoader.getInstance().displayImage(
						matchingArray.get(mMatchIndex).getImgurl(), imgMatchUser,
						defaultOptions, mImageLoadingListener);
				
				// The card after the current one is prefetched when it exists.
				if (mMatchIndex < matchingArray.size() - 1) {
					if (matchingArray.get(mMatchIndex + 1).getImgurl() != null) {
						imgLoader.getInstance().loadImage(
								matchingArray.get(mMatchIndex + 1).getImgurl(), null);
					}
				}
			} else if (matchingArray.size() == 2 && mMatchIndex == 1) {

				imgLoader.getInstance().displayImage(
						matchingArray.get(mMatchIndex).getImgurl(), imgMatchUser,
						defaultOptions, mImageLoadingListener);
			} else if (matchingArray.size() == 2 && mMatchIndex == 2) {

				imgLoader.getInstance().displayImage(
						matchingArray.get(0).getImgurl(), imgMatchUser,
						defaultOptions, mImageLoadingListener);
			} else if (matchingArray.size() == 0 && mMatchIndex == 0) {
				// An emptied list leaves a blank card and disabled buttons; the next path then
				// shows the no-match view.
				imgMatchUser.setImageDrawable(null);
				setNextAndWassupButton(false);
			} else {
				imgMatchUser.setImageDrawable(null);
				setNextAndWassupButton(false);
			}

		}
	}
	/**
	 * Counter shared by all instances, used for view ids below API 17; it starts at 1.
	 */
	private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	/**
	 * Compare-and-set loop: a caller that loses a race reads the counter again, so two concurrent
	 * callers never get the same value. It returns the current value and stores the next one; at
	 * 0x00FFFFFF it returns 0x00FFFFFF and stores 1.
	 */
	public int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Greeting counterpart of setNextImageDisplay. It makes the same choice of cards and uses the
	 * same lock and clean-up, but shows a heart mark at the lower right and the layer flies off to
	 * the lower right.
	 */
	private void setHelloImageDisplay() {
		final int width = imgMatchUser.getWidth();
		final int height = imgMatchUser.getHeight();

		if (mAnimationSet == null) {
			imgMatchUser.setImageDrawable(null);
			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			if(Build.VERSION.SDK_INT < 17){
				iv.setId(generateViewId());
			}else{
				iv.setId(View.generateViewId());
			}
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// 지금 클릭한 유저 넣기
			if ((matchingArray.size() > 2)) {
				imgLoader.getInstance().displayImage(
						matchingArray.get(mMatchIndex - 1).getImgurl(), iv,
						defaultOptions, mImageLoadingListener);

			} else if (matchingArray.size() == 2 && mMatchIndex == 1) {

				imgLoader.getInstance().displayImage(
						matchingArray.get(0).getImgurl(), iv, defaultOptions,
						mImageLoadingListener);
			} else if (matchingArray.size() == 2 && mMatchIndex == 2) {

				imgLoader.getInstance().displayImage(
						matchingArray.get(1).getImgurl(), iv, defaultOptions,
						mImageLoadingListener);
			} else if (matchingArray.size() == 1) {
				imgLoader.getInstance().displayImage(
						matchingArray.get(0).getImgurl(), iv, defaultOptions,
						mImageLoadingListener);
				matchingArray.clear();
				mMatchIndex = 0;
			}
			layMainAnim.addView(iv);

			ImageView icon = new ImageView(mContext);
			icon.setImageResource(R.drawable.heart_mark);
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The heart mark is aligned to the lower-right corner of the copy, 10 px in from each
			// edge.
			lp.addRule(RelativeLayout.ALIGN_RIGHT, iv.getId());
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, iv.getId());
			lp.bottomMargin = 10;
			lp.rightMargin = 10;
			layMainAnim.addView(icon, lp);

			AnimationSet animSet = new AnimationSet(true);
			animSet.setInterpolator(new OvershootInterpolator());
			animSet.setInterpolator(new BounceInterpolator());

			Animation aAlpha = new AlphaAnimation(0, 1);
			aAlpha.setDuration(400);
			animSet.addAnimation(aAlpha);

			Animation aScale = new ScaleAnimation(0, 1, 0, 1,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			aScale.setDuration(400);
			animSet.addAnimation(aScale);

			icon.startAnimation(animSet);

			animSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// Unlike the next animation, phase two is itself posted to the queue before it
					// starts.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							mAnimationSet = new AnimationSet(true);
							// Slides layMainAnim 1000 px right and 1000 px down while turning it
							// to +15 degrees over 300 ms; mAnimationSet holds the lock until the
							// posted clean-up.
							TranslateAnimation a = new TranslateAnimation(
									Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
									1000, Animation.ABSOLUTE, 0,
									Animation.ABSOLUTE, 1000);
							a.setDuration(300);

							RotateAnimation r = new RotateAnimation(0, 15,
									width / 2, height / 2);
							r.setDuration(300);

							mAnimationSet.addAnimation(a);
							mAnimationSet.addAnimation(r);
							layMainAnim.startAnimation(mAnimationSet);

							mAnimationSet
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											Handler handler = new Handler();
											handler.post(new Runnable() {
												@Override
												public void run() {
													mAnimationSet = null;
													layMainAnim
															.removeAllViews();
													setNextAndWassupButton(true);
												}
											});
										}
									});
						}
					});

				}
			});

			if ((matchingArray.size() > 2)) {
				imgLoader.getInstance().displayImage(
						matchingArray.get(mMatchIndex).getImgurl(), imgMatchUser,
						defaultOptions, mImageLoadingListener);
				if (mMatchIndex < matchingArray.size() - 1) {
					if (matchingArray.get(mMatchIndex + 1).getImgurl() != null) {
						imgLoader.getInstance().loadImage(
								matchingArray.get(mMatchIndex + 1).getImgurl(), null);
					}
				}
			} else if (matchingArray.size() == 2 && mMatchIndex == 1) {
				imgLoader.getInstance().displayImage(
						matchingArray.get(mMatchIndex).getImgurl(), imgMatchUser,
						defaultOptions, mImageLoadingListener);
			} else if (matchingArray.size() == 2 && mMatchIndex == 2) {

				imgLoader.getInstance().displayImage(
						matchingArray.get(0).getImgurl(), imgMatchUser,
						defaultOptions, mImageLoadingListener);
			} else if (matchingArray.size() == 0 && mMatchIndex == 0) {
				imgMatchUser.setImageDrawable(null);
				setNextAndWassupButton(false);
			} else {
				imgMatchUser.setImageDrawable(null);
				setNextAndWassupButton(false);
			}
		}
	}

	/**
	 * Blanks the card and marks exactly one mode button as selected; an unknown mode leaves none
	 * selected and req_gubun unchanged.
	 */
	private void setButtonFlus(int mode) {
		imgMatchUser.setImageDrawable(null);
		btnFaceBook.setSelected(false);
		btnLocation.setSelected(false);
		btnUnique.setSelected(false);
		btnStylish.setSelected(false);
		if (mode == FACEBOOK_MODE) {
			req_gubun = "F";
			btnFaceBook.setSelected(true);
		} else if (mode == LOCATION_MODE) {
			req_gubun = "L";
			btnLocation.setSelected(true);
		} else if (mode == UNIQUE_MODE) {
			req_gubun = "U";
			btnUnique.setSelected(true);
		} else if (mode == STYLISH_MODE) {
			req_gubun = "S";
			btnStylish.setSelected(true);
		}
	}

	private void setNoMatchMsg() {
		// con picks between two background sets: one for "kor" and a default set for any other
		// value, including an empty one.
		String con = PreferenceUtil.instance(mContext).natCd();

		if (mode == FACEBOOK_MODE) {
			// Only FACEBOOK_MODE and LOCATION_MODE ask the server for a wait time; the MAT_0110
			// reply either refetches at once or starts the countdown.
			CDialog.showLoading(mContext);
			/*
			 * 타이머 설정
			 */
			reqMatTimer("F");
			txtTimerContext.setText(R.string.main_timer_text_f);

			// 이미지변경
			if ("kor".equals(con)) {
				layNoMatch.setBackgroundResource(R.drawable.non_friends1_han);
			} else {
				layNoMatch.setBackgroundResource(R.drawable.non_friends_f);
			}
		} else if (mode == LOCATION_MODE) {
			CDialog.showLoading(mContext);
			/*
			 * 타이머 설정
			 */
			reqMatTimer("L");
			txtTimerContext.setText(R.string.main_timer_text_l);

			// 이미지변경
			if ("kor".equals(con)) {
				layNoMatch.setBackgroundResource(R.drawable.non_friends2_han);
			} else {
				layNoMatch.setBackgroundResource(R.drawable.non_friends_l);
			}
		} else if (mode == UNIQUE_MODE) {
			// 이미지변경
			if ("kor".equals(con)) {
				layNoMatch.setBackgroundResource(R.drawable.non_friends3_han);
			} else {
				layNoMatch.setBackgroundResource(R.drawable.non_friends_u);
			}
		} else if (mode == STYLISH_MODE) {
			// 이미지변경
			if ("kor".equals(con)) {
				layNoMatch.setBackgroundResource(R.drawable.non_friends4_han);
			} else {
				layNoMatch.setBackgroundResource(R.drawable.non_friends_s);
			}
		}

		// Whatever the mode, every card view, button and info panel is hidden or disabled, and the
		// no-match panel is shown.
		setNextAndWassupButton(false);
		btnUndo.setVisibility(View.INVISIBLE);
		btnWhoAreYou.setVisibility(View.INVISIBLE);

		imgMatchUser.setImageDrawable(null);
		imgMatchUser.setEnabled(false);
		layNoMatch.setVisibility(View.VISIBLE);
		layTextFacebook.setVisibility(View.INVISIBLE);
		layMainUserInfo.setVisibility(View.GONE);
		layTextNoFacebook.setVisibility(View.INVISIBLE);
		layTextNotMemeber.setVisibility(View.INVISIBLE);

		btnCamera.setVisibility(View.GONE);
	}

	/**
	 * Copies the visible list and cursor into the cache for that mode. The cache is a separate
	 * list, so later trims of matchingArray do not change it until the next save.
	 */
	private void setArrayMode(int mode) {
		if (mode == FACEBOOK_MODE) {
			facebookMatchingArray.clear();
			facebookMatchingArray.addAll(matchingArray);
			mFacebookMatchIndex = mMatchIndex;

		} else if (mode == LOCATION_MODE) {
			locationMatchingArray.clear();
			locationMatchingArray.addAll(matchingArray);
			mLocationMatchIndex = mMatchIndex;
		}
	}

	private String setMileToKm(String mile) {
		// Converts the distance as if it were in miles, 1 km = 0.62137 miles, rounded to one
		// decimal: "3" miles -> 4.828 -> 4.8. A missing distance stays empty; another non-numeric
		// distance throws NumberFormatException.
		if (TextUtils.isEmpty(mile)) {
			return "";
		}
		double km = Math.round(Double.parseDouble(mile) / 0.62137 * 10) / 10.0;
		return Double.toString(km);
	}

	/**
	 * Reads the whole nat_cd.json asset into a UTF-8 string, sizing the buffer with available()
	 * and reading once; it returns null on IOException.
	 */
	private String loadJSONFromAsset(Context context) {
		String json = null;
		try {
			InputStream is = context.getAssets().open("nat_cd.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * Looks up natCd as a key of the asset JSON and returns a name in one of three languages:
	 * "KOR" when the user's natCd is "kor", "JPN" when the device language is "ja", and "USA"
	 * otherwise. A missing key throws JSONException, which is logged and yields the empty string;
	 * a missing language field also yields "" through optString.
	 */
	private String loadJSONNatName(Context context, String natCd) {
		String json = loadJSONFromAsset(context);
		String natName = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject natNames = jsonObject.getJSONObject(natCd);

			String nat = PreferenceUtil.instance(mContext).natCd();
			if ("kor".equals(nat)) {
				natName = natNames.optString("KOR");
			} else {
				String lang = PreferenceUtil.instance(mContext).deviceLang();
				if ("ja".equals(lang)) {
					natName = natNames.optString("JPN");
				} else {
					natName = natNames.optString("USA");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return natName;
	}

	private void setIntroduceText() {
		// Fills the info panel for the card at mMatchIndex, so callers must point mMatchIndex at a
		// valid card first.
		DataMatching data = matchingArray.get(mMatchIndex);
		if (mode == FACEBOOK_MODE) {
			// In facebook mode only "Y" users have their details filled in; for others the
			// details of the previous card are hidden.
			if ("Y".equals(data.getUsertype())) {

				layLocation.setVisibility(View.GONE);
				txtAge.setText(data.getAge());
				txtCon.setText(data.getNat_nm());
				txtJob.setText(data.getJob_nm());

				txtNatCd.setVisibility(View.VISIBLE);
				txtNatCd.setText(loadJSONNatName(mContext,
						data.getNationality()));

				// The flag drawable is looked up with the lowercased nationality as its resource
				// name; getIdentifier returns 0 when no such drawable exists.
				int res = getResources().getIdentifier(
						data.getNationality().toLowerCase(), "drawable",
						getPackageName());
				imgNatCd.setVisibility(View.VISIBLE);
				imgNatCd.setImageResource(res);

				// The distance arrives as a mile value; with the km preference it goes through
				// setMileToKm, and the unit label follows the same choice.
				if (PreferenceUtil.instance(mContext).isDistanceKm()) {
					txtKmAndMiles.setText("km");
					txtLoc.setText(setMileToKm(data.getDistance()));
				} else {
					txtKmAndMiles.setText("miles");
					txtLoc.setText(data.getDistance());
				}

				txtName.setText(data.getNick_nm());
				layTextNotMemeber.setVisibility(View.GONE);
				layTextNoFacebook.setVisibility(View.GONE);
				layTextFacebook.setVisibility(View.GONE);
				layMainUserInfo.setVisibility(View.VISIBLE);
			} else {
				layMainUserInfo.setVisibility(View.GONE);
			}

		} else {
			txtAge.setText(data.getAge());
			txtCon.setText(data.getNat_nm());
			txtJob.setText(data.getJob_nm());

			txtNatCd.setVisibility(View.GONE);
			imgNatCd.setVisibility(View.GONE);

			String natCd = PreferenceUtil.instance(mContext).natCd();
			// The location row is shown only in LOCATION_MODE and only when the user's natCd is
			// not "kor".
			if (mode == LOCATION_MODE) {
				if ("kor".equals(natCd)) {
					layLocation.setVisibility(View.GONE);
				} else {
					layLocation.setVisibility(View.VISIBLE);
				}
			} else {
				layLocation.setVisibility(View.GONE);
			}

			if (PreferenceUtil.instance(mContext).isDistanceKm()) {
				txtKmAndMiles.setText("km");
				txtLoc.setText(setMileToKm(data.getDistance()));
			} else {
				txtKmAndMiles.setText("miles");
				txtLoc.setText(data.getDistance());
			}

			txtName.setText(data.getNick_nm());
			layTextNotMemeber.setVisibility(View.GONE);
			layTextNoFacebook.setVisibility(View.GONE);
			layTextFacebook.setVisibility(View.GONE);
			layMainUserInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Next and wassup are always enabled or disabled together in this class.
	 */
	private void setNextAndWassupButton(boolean isEnable) {
		if (isEnable) {
			btnNext.setEnabled(true);
			btnWassup.setEnabled(true);
		} else {
			btnNext.setEnabled(false);
			btnWassup.setEnabled(false);
		}
	}

	/*
	 * Server
	 */
	private void reqMatTimer(String timer_mode) {
		// Each request helper reads the user seq and auth key from PreferenceUtil and hands them
		// to Protocol with this context; onTaskComplete has a branch under the same code for the
		// reply.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqMAT_0110(mContext, userseq, auth_key,
				timer_mode);
	}

	private void reqMainPopup() {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqMAT_0100(mContext, userseq, auth_key);
	}

	/**
	 * Asks for the FACEBOOK_MODE list; the MAT_0020 branch reads matlist from the reply.
	 */
	private void reqFacebookMat() {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqMAT_0020(mContext, userseq, auth_key);
	}

	/**
	 * Asks for the LOCATION_MODE list; the MAT_0030 branch reads matlist from the reply.
	 */
	private void reqLocalMat() {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqMAT_0030(mContext, userseq, auth_key);
	}

	/**
	 * type is U or S. Both come back under MAT_0040, whose code decides whether a choice step or a
	 * fetch follows.
	 */
	private void reqUniqueAndStylish(String type) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance()
				.reqMAT_0040(mContext, userseq, auth_key, type);
	}

	/**
	 * Sends the stylish value picked in createStylishFriend; the MAT_0055 branch reacts to the
	 * reply.
	 */
	private void reqUniqueCheck(String tgt_per) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqMAT_0055(mContext, userseq, auth_key, tgt_per);
	}

	/**
	 * Takes the filter codes returned by LookingForActivity, or all empty strings after a MAT_0040
	 * code "1".
	 */
	private void reqUniqueMat(String hair_cd, String body_cd, String job_cd,
			String nat_cd, String badge_cd, String age_cd, String itemseq) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqMAT_0045(mContext, userseq, auth_key,
				hair_cd, body_cd, job_cd, nat_cd, badge_cd, age_cd, itemseq);
	}

	/**
	 * Called with the stored value and the purchased itemseq after ITM_0050, or with two empty
	 * strings after a MAT_0040 code "1".
	 */
	private void reqStylishMat(String tgt_per, String itemseq) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqMAT_0050(mContext, userseq, auth_key,
				tgt_per, itemseq);
	}

	/**
	 * reqWassup and reqNext share reqMAT_0060 and differ only in the last argument, "S" or "D".
	 * Both send req_gubun, so setButtonFlus must already have run for the mode on screen.
	 */
	private void reqWassup(String tgt_mat_seq) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqMAT_0060(mContext, userseq, auth_key,
				req_gubun, tgt_mat_seq, "S");

	}

	private void reqMatchMaking(String req_gubun, String tgt_mat_seq) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqMAT_0070(mContext, userseq, auth_key,
				req_gubun, tgt_mat_seq);
	}

	private void reqNext(String tgt_mat_seq) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqMAT_0060(mContext, userseq, auth_key,
				req_gubun, tgt_mat_seq, "D");
	}

	private void reqOffline() {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
	}

	/**
	 * Buys the item itemcd; on success the ITM_0050 branch switches to STYLISH_MODE and fetches
	 * with style_tgt_per.
	 */
	private void reqPayItem(String itemcd) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqITM_0050(mContext, userseq, auth_key, itemcd);
	}

	/**
	 * Starts the no-match countdown from a number of seconds sent by the server, replacing any
	 * countdown already running. For example, 3725 s is shown as 01:02:05, that is 1 h, 2 min and
	 * 5 s.
	 */
	private void setTimer(String time) {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}

		if (mCountDownTimer == null) {

			// An empty value starts no countdown, and a non-numeric value throws
			// NumberFormatException.
			if (!TextUtils.isEmpty(time)) {
				long second = Long.parseLong(time) * 1000;
				Time timer = new Time();
				timer.set(second);
				timer.normalize(true);
				long set = timer.toMillis(true);

				mCountDownTimer = new CountDownTimer(set, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Whole days are split off and not shown: 90 000 s gives days 1, hours 1,
						// and displays 01:00:00.
						int days = (int) (millisUntilFinished / 1000 / 86400);
						int hours = (int) ((millisUntilFinished / 1000 - 86400
								* days) / 3600);
						int mins = (int) ((millisUntilFinished / 1000 - (86400
								* days + hours * 3600)) / 60);
						int secs = (int) ((millisUntilFinished / 1000) % 60);

						String h = String.format("%02d", hours);
						String m = String.format("%02d", mins);
						String s = String.format("%02d", secs);

						txtTimerHour.setText(h);
						txtTimerMin.setText(m);
						txtTimerSec.setText(s);
					}

					@Override
					public void onFinish() {
						Handler handler = new Handler();
						// After a 100 ms delay the timer is dropped and hidden. In FACEBOOK_MODE
						// or LOCATION_MODE a fresh list is then requested with isFirst set; other
						// modes only hide the timer.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mCountDownTimer.cancel();
								mCountDownTimer = null;
								layNoMatchTimer.setVisibility(View.INVISIBLE);

								if (mode == FACEBOOK_MODE) {
									isFirst = true;
									reqFacebookMat();
								} else if (mode == LOCATION_MODE) {
									isFirst = true;
									reqLocalMat();
								}
							}
						}, 100);
					}
				}.start();
			}
		}
	}

	// 결과시 호출됨
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// UNIQUE_MODE is the request code used to start LookingForActivity, so this branch handles
		// that screen's result.
		if (requestCode == UNIQUE_MODE) {
			if (resultCode == RESULT_OK) {

				// 모드 바꾸기
				setCounterCancel();
				mode = UNIQUE_MODE;
				setButtonFlus(mode);

				// With isMatching set, the filter extras start a unique search; without it the
				// unique tab opens on the no-match view.
				boolean isMatching = data.getBooleanExtra("isMatching", false);
				if (isMatching) {
					isFirst = true;
					/*
					 * matching
					 */
					String hair_cd = data.getStringExtra("hair_cd");
					String body_cd = data.getStringExtra("body_cd");
					String job_cd = data.getStringExtra("job_cd");
					String nat_cd = data.getStringExtra("nat_cd");
					String badge_cd = data.getStringExtra("badge_cd");
					String age_cd = data.getStringExtra("age_cd");
					String itemseq = data.getStringExtra("itemseq");

					CDialog.showLoading(mContext);
					reqUniqueMat(hair_cd, body_cd, job_cd, nat_cd, badge_cd,
							age_cd, itemseq);

				} else {
					setNextAndWassupButton(false);
					imgMatchUser.setImageDrawable(null);
					setNoMatchMsg();
					isFirst = false;
				}
			} else {
				// If the search screen is cancelled, mode stays as it was and only isFirst is
				// cleared.
				isFirst = false;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Asks whether to send matchmaking for a non-"Y" card. Confirm sends it with the mode letter,
	 * and cancel sends a skip through reqNext. Either way the screen then moves on as next does,
	 * or on the last card it shows the no-match view.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createMatchmaking(final String tgt_mat_seq) {
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.main_matchmaking_title));
		ab.setMessage(mContext.getString(R.string.main_matchmaking_context))
				.setCancelable(true)
				.setPositiveButton(
						mContext.getString(R.string.main_matchmaking_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// size - mMatchIndex counts the current card and those after it:
								// with 3 cards at index 1 it is 2, so another card follows and the
								// screen advances.
								if ((matchingArray.size() - mMatchIndex) > 1) {
									if (mAnimationSet == null
											&& layMainAnim.getChildCount() == 0) {
										if (mode == FACEBOOK_MODE) {
											reqMatchMaking("F", tgt_mat_seq);
										} else if (mode == LOCATION_MODE) {
											reqMatchMaking("L", tgt_mat_seq);
										} else if (mode == UNIQUE_MODE) {
											reqMatchMaking("U", tgt_mat_seq);
										} else if (mode == STYLISH_MODE) {
											reqMatchMaking("S", tgt_mat_seq);
										}

										mMatchIndex++;
										layNoMatch.setVisibility(View.INVISIBLE);
										checkUndoButton();
										setUserType_UI();
										setIntroduceText();

										// 애니매이션
										setNextImageDisplay();

										if (mMatchIndex == 2) {
											matchingArray.remove(0);
											mMatchIndex--;
										}
									}

								} else if ((matchingArray.size() - mMatchIndex) == 1) {

									if (mode == FACEBOOK_MODE) {
										reqMatchMaking("F", tgt_mat_seq);
									} else if (mode == LOCATION_MODE) {
										reqMatchMaking("L", tgt_mat_seq);
									} else if (mode == UNIQUE_MODE) {
										reqMatchMaking("U", tgt_mat_seq);
									} else if (mode == STYLISH_MODE) {
										reqMatchMaking("S", tgt_mat_seq);
									}

									setNoMatchMsg();

									btnWhoAreYou.setVisibility(View.INVISIBLE);
									btnUndo.setVisibility(View.INVISIBLE);
									btnNext.setSelected(false);
									btnWassup.setSelected(false);

									// 더 친구 찾기
									if (mode == UNIQUE_MODE
											|| mode == STYLISH_MODE) {
										if (mDialog == null) {
											mDialog = createLookMoreFriendsPopup();
											mDialog.show();
										} else {
											mDialog.dismiss();
											mDialog = createLookMoreFriendsPopup();
											mDialog.show();
										}

									}

								}
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.main_matchmaking_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Same window logic as the confirm button, with a skip sent
								// instead of matchmaking.
								if ((matchingArray.size() - mMatchIndex) > 1) {
									if (mAnimationSet == null
											&& layMainAnim.getChildCount() == 0) {
										reqNext(tgt_mat_seq);

										mMatchIndex++;
										layNoMatch.setVisibility(View.INVISIBLE);
										checkUndoButton();
										setUserType_UI();
										setIntroduceText();

										// 애니매이션
										setNextImageDisplay();

										if (mMatchIndex == 2) {
											matchingArray.remove(0);
											mMatchIndex--;
										}
									}

								} else if ((matchingArray.size() - mMatchIndex) == 1) {

									reqNext(tgt_mat_seq);

									setNoMatchMsg();

									btnWhoAreYou.setVisibility(View.INVISIBLE);
									btnUndo.setVisibility(View.INVISIBLE);
									btnNext.setSelected(false);
									btnWassup.setSelected(false);


								}
							}
						});

		return ab.create();
	}

	/**
	 * Offers to open ItemActivity when the user holds too few items for a purchase.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createInAppNotice(String num) {
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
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
							}
						});
		return ab.create();
	}

	/**
	 * Prompt shown by next and wassup when the user has no profile image; confirm opens
	 * ProfileSettingActivity.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createNoProfilePopup() {
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.popup_no_profile_title));
		ab.setMessage(mContext.getString(R.string.popup_no_profile_context))
				.setCancelable(true)
				.setPositiveButton(mContext.getString(R.string.popup_no_profile_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mIntent = new Intent(mContext, ProfileSettingActivity.class);
								startActivity(mIntent);
							}
						});
		return ab.create();
	}

	/**
	 * Pay prompt for a stylish choice: the message shows itemNum, and confirm compares the user's
	 * item count with it. With 30 items and itemNum "25", style_tgt_per is set to itemPer and the
	 * item itemCd is bought; with 20 items, the recharge notice opens instead.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createStylishPayItemPopup(String title,
			final String itemNum, final String itemCd, final String itemPer) {
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(title);
		ab.setMessage(mContext.getString(R.string.stylish_item_context, itemNum))
				.setCancelable(true)
				.setPositiveButton(
						mContext.getString(R.string.unique_item_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								int itemCnt = PreferenceUtil.instance(mContext)
										.itemNum();
								if (itemCnt >= Integer.parseInt(itemNum)) {
									style_tgt_per = itemPer;
									reqPayItem(itemCd);
								} else {
									mDialog = null;
									if (mDialog == null) {
										mDialog = createInAppNotice(itemNum);
										mDialog.show();
									} else {
										mDialog.dismiss();
										mDialog = createInAppNotice(itemNum);
										mDialog.show();
									}
								}
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.stylish_item_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		return ab.create();
	}

	/**
	 * Lists the three stylish choices. Each choice stores its own style_tgt_per, style_cd and
	 * style_pay_item and sends reqUniqueCheck, and the title of the tapped row becomes
	 * style_popup_title for the pay prompt.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createStylishFriend() {
		final String modifyList[] = {
				mContext.getString(R.string.stylish_item_01),
				mContext.getString(R.string.stylish_item_02),
				mContext.getString(R.string.stylish_item_03) };
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}

		ab.setTitle(mContext.getString(R.string.stylish_item_title));
		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				style_popup_title = modifyList[item];
				if (item == 0) {
					// 비율 5
					style_tgt_per = "5";
					style_cd = "M5";
					style_pay_item = "35";
					reqUniqueCheck(style_tgt_per);
				} else if (item == 1) {
					// 비율 10
					style_tgt_per = "10";
					style_cd = "M1";
					style_pay_item = "25";
					reqUniqueCheck(style_tgt_per);
				} else if (item == 2) {
					// 비율 20
					style_tgt_per = "20";
					style_cd = "M2";
					style_pay_item = "15";
					reqUniqueCheck(style_tgt_per);
				}
			}
		});
		return ab.create();
	}

	/**
	 * Dialog whose confirm reopens the stylish choices through the single-dialog slot.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createStyleNoMatchingPopup() {
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.stylish_no_matching_title));
		ab.setMessage(mContext.getString(R.string.stylish_no_matching_context))
				.setCancelable(true)
				.setPositiveButton(
						mContext.getString(R.string.stylish_no_matching_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (mDialog == null) {
									mDialog = createStylishFriend();
									mDialog.show();
								} else {
									mDialog.dismiss();
									mDialog = createStylishFriend();
									mDialog.show();
								}
							}
						});
		return ab.create();
	}

	/**
	 * Offered after the last card in UNIQUE_MODE or STYLISH_MODE. Confirm starts a new unique
	 * search for a result when no LookingForActivity is live, or reopens the stylish choices.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createLookMoreFriendsPopup() {
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.look_more_friends_title));
		ab.setMessage(mContext.getString(R.string.look_more_friends_context))
				.setCancelable(true)
				.setPositiveButton(
						mContext.getString(R.string.look_more_friends_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (mode == UNIQUE_MODE) {
									if (LookingForActivity.getInstance() == null) {
										mIntent = new Intent(mContext,
												LookingForActivity.class);
										startActivityForResult(mIntent,
												UNIQUE_MODE);
									}
								} else if (mode == STYLISH_MODE) {
									if (mDialog == null) {
										mDialog = createStylishFriend();
										mDialog.show();
									} else {
										mDialog.dismiss();
										mDialog = createStylishFriend();
										mDialog.show();
									}
								}
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.look_more_friends_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// mDialog is this dialog when its callers showed it through the
								// single-dialog slot.
								mDialog.dismiss();
							}
						});
		return ab.create();
	}
	
	/**
	 * Routes a pending push by type and clears the pending flag for each known type, C, F, S, G
	 * and N; any other type leaves the flag set. For C the second argument is the user seq for the
	 * chat request, and for N it is sent as notiseq.
	 */
	public void goToPush(String pushType, String touserSeq){
		if("C".equals(pushType)){
			PreferenceUtil.instance(mContext).putIsMovePush(false);
			reqChatData(touserSeq);
		}else if("F".equals(pushType)){
			PreferenceUtil.instance(mContext).putIsMovePush(false);
			mIntent = new Intent(mContext,SelectedActivity.class);
			mContext.startActivity(mIntent);
		}else if("S".equals(pushType)){
			PreferenceUtil.instance(mContext).putIsMovePush(false);
			mIntent = new Intent(mContext,SelectedActivity.class);
			mContext.startActivity(mIntent);
		}else if("G".equals(pushType)){
			PreferenceUtil.instance(mContext).putIsMovePush(false);
		}else if("N".equals(pushType)){
			PreferenceUtil.instance(mContext).putIsMovePush(false);
			mIntent = new Intent(mContext,NoticeDetailActivity.class);
			mIntent.putExtra("notiseq", touserSeq);
			mContext.startActivity(mIntent);
		}
	}
			
	/**
	 * Returns the external storage path when storage is mounted, and the literal "unmounted"
	 * otherwise.
	 */
	private String getDeviceSdcardPath() {
		String readSdcard = Environment.getExternalStorageState();
		String sdcardPath = "unmounted";
		if (readSdcard.equals(Environment.MEDIA_MOUNTED)) {
			sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return sdcardPath;
	}
	
	/**
	 * Requests chat data for touserseq; the CHA_0020 branch opens the chat room.
	 */
	private void reqChatData(String touserseq) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqCHA_0020(mContext, userseq, auth_key, touserseq);
	}
	
	/**
	 * Local date as yyyyMMdd, compared with the DATE value stored for the main popups.
	 */
	private String getTodayDate(){
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMdd");
		return CurDateFormat.format(date);
	}
	
	/**
	 * Opens the full-screen popup. Its URL extra key is popupUrl, while the small popup's is
	 * popurl.
	 */
	private void goToFullPopup(String popurl, String popseq, String noti_yn, String notiseq){
		mIntent = new Intent(mContext, FullPopupActivity.class);
		mIntent.putExtra("popupUrl", popurl);
		mIntent.putExtra("popupSeq", popseq);
		mIntent.putExtra("noti_yn", noti_yn);
		mIntent.putExtra("notiseq", notiseq);
		startActivity(mIntent);				
	}
	
	private void goToSmallPopup(String popurl, String popseq, String noti_yn, String notiseq){
		mIntent = new Intent(mContext, SmallPopupActivity.class);
		mIntent.putExtra("popurl", popurl);
		mIntent.putExtra("popupSeq", popseq);
		mIntent.putExtra("noti_yn", noti_yn);
		mIntent.putExtra("notiseq", notiseq);
		startActivity(mIntent);
	}
	
	/**
	 * Non-cancellable dialog: OK finishes the static instance, clears it and finishes this
	 * activity.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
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
								if (getInstance() != null) {
									getInstance().finish();
									getInstance().setInstance(null);
								}
								finish();
							}
						});
		return ab.create();
	}

	/**
	 * Handles the server replies for this screen, dispatching on protocolType. A result of "444"
	 * is checked before the type, so any reply can trigger the forced exit.
	 */
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");
		if("444".equals(strResult)){
			if(mDialog == null){
				mDialog = createForceExit();
				mDialog.show();
			} else{
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
			
		} else if (protocolType.equals("MAT_0010")) {
			// Menu replies are forwarded to the sliding menu builder.
			SlidingMenuBuilderBase.getInstance().onTaskComplete(result);
		} else if (protocolType.equals("MAT_0015")) {
			SlidingMenuBuilderBase.getInstance().onTaskComplete(result);
		} else if (protocolType.equals("MAT_0020")) {
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				JSONArray matlist = data.optJSONArray("matlist");
				// With isFirst set the reply replaces the list and resets the cursor; without it
				// the cards are appended after the ones already held.
				if (isFirst) {
					mMatchIndex = 0;
					matchingArray.clear();
				}
				final int matlistCnt = matlist.length();
				for (int i = 0; i < matlistCnt; i++) {
					JSONObject jobj = matlist.optJSONObject(i);
					String mat_seq = jobj.optString("mat_seq");
					String nick_nm = jobj.optString("nick_nm");
					String imgurl = jobj.optString("imgurl");
					String imgwidth = jobj.optString("imgwidth");
					String imgheight = jobj.optString("imgheight");
					String timgurl = jobj.optString("timgurl");
					String timgwidth = jobj.optString("timgwidth");
					String timgheight = jobj.optString("timgheight");
					String gender = jobj.optString("gender");
					String age = jobj.optString("age");
					String nat_nm = jobj.optString("nat_nm");
					String job_nm = jobj.optString("job_nm");
					String disString = jobj.optString("distance");
					String usertype = jobj.optString("usertype");
					String online_yn = jobj.optString("online_yn");
					String nationality = jobj.optString("nationality");
					DataMatching fData = new DataMatching(mat_seq, nick_nm,
							imgurl, imgwidth, imgheight, timgurl, timgwidth,
							timgheight, gender, age, nat_nm, job_nm, disString,
							usertype, nationality);
					matchingArray.add(fData);
				}

				// The list is rebuilt whatever the current mode, but the first card is drawn only
				// while mode is still FACEBOOK_MODE. An empty list shows the no-match view, which
				// also asks for the wait timer.
				if (isFirst) {
					if (mode == FACEBOOK_MODE) {
						// 매칭된 유저가 없습니다.
						if (matlistCnt == 0) {
							setNoMatchMsg();
							setNextAndWassupButton(false);
							imgMatchUser.setImageDrawable(null);
							imgLoader.cancelDisplayTask(imgMatchUser);
							isFirst = false;
						} else {
							setIntroduceText();
							setNextAndWassupButton(true);
							imgMatchUser.setImageDrawable(null);
							layNoMatch.setVisibility(View.INVISIBLE);
							imgLoader.cancelDisplayTask(imgMatchUser);
							imgLoader.getInstance().displayImage(
									matchingArray.get(0).getImgurl(),
									imgMatchUser, defaultOptions,
									mImageLoadingListener);
							checkUndoButton();
							setUserType_UI();
							isFirst = false;
							// mMatchIndex is 0 here, so this prefetches item 1 when there are at
							// least two cards.
							if (mMatchIndex < matchingArray.size() - 1) {
								if (matchingArray.get(mMatchIndex + 1)
										.getImgurl() != null) {
									imgLoader.getInstance().loadImage(
											matchingArray.get(mMatchIndex + 1)
													.getImgurl(), null);
								}

							}
						}
					}
				}

			} else { // 실패시 처리
				CDialog.hideLoading();
				Utils.showErrorMessage(mContext, strMessage);
			}
		} else if (protocolType.equals("MAT_0030")) {
			// Handled the same way as MAT_0020, for LOCATION_MODE and without the prefetch of the
			// second card.
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				JSONArray matlist = data.optJSONArray("matlist");
				if (isFirst) {
					matchingArray.clear();
					mMatchIndex = 0;
				}
				final int matlistCnt = matlist.length();
				for (int i = 0; i < matlist.length(); i++) {
					JSONObject jobj = matlist.optJSONObject(i);
					String mat_seq = jobj.optString("mat_seq");
					String nick_nm = jobj.optString("nick_nm");
					String imgurl = jobj.optString("imgurl");
					String imgwidth = jobj.optString("imgwidth");
					String imgheight = jobj.optString("imgheight");
					String timgurl = jobj.optString("timgurl");
					String timgwidth = jobj.optString("timgwidth");
					String timgheight = jobj.optString("timgheight");
					String gender = jobj.optString("gender");
					String age = jobj.optString("age");
					String nat_nm = jobj.optString("nat_nm");
					String job_nm = jobj.optString("job_nm");
					String disString = jobj.optString("distance");
					String usertype = jobj.optString("usertype");
					String nationality = jobj.optString("nationality");
					DataMatching fData = new DataMatching(mat_seq, nick_nm,
							imgurl, imgwidth, imgheight, timgurl, timgwidth,
							timgheight, gender, age, nat_nm, job_nm, disString,
							usertype, nationality);
					matchingArray.add(fData);
				}

				if (isFirst) {
					if (mode == LOCATION_MODE) {

						if (matlistCnt == 0) {
							setNoMatchMsg();
							setNextAndWassupButton(false);
							imgMatchUser.setImageDrawable(null);
							imgLoader.cancelDisplayTask(imgMatchUser);
							isFirst = false;
						} else {
							setNextAndWassupButton(true);
							imgMatchUser.setImageDrawable(null);
							layNoMatch.setVisibility(View.INVISIBLE);
							imgLoader.cancelDisplayTask(imgMatchUser);
							imgLoader.getInstance().displayImage(
									matchingArray.get(0).getImgurl(),
									imgMatchUser, defaultOptions,
									mImageLoadingListener);
							checkUndoButton();
							setUserType_UI();
							setIntroduceText();
							isFirst = false;
						}
					}
				}

			} else { // 실패시 처리
				CDialog.hideLoading();
				Utils.showErrorMessage(mContext, strMessage);
			}

		} else if (protocolType.equals("MAT_0040")) {
			if ("200".equals(strResult)) {
				CDialog.hideLoading();
				JSONObject data = result.optJSONObject("data");
				String code = data.optString("code");
				// Code "0" starts the choice step: LookingForActivity for a unique search, or the
				// stylish choices for stylish. The branch follows re_mode because mode has not
				// switched yet.
				if ("0".equals(code)) {
					mIntent = new Intent(mContext, LookingForActivity.class);
					if (re_mode == UNIQUE_MODE) {
						if (LookingForActivity.getInstance() == null) {
							mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(mIntent, UNIQUE_MODE);
						} else {
							mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(mIntent, UNIQUE_MODE);
						}
					} else if (re_mode == STYLISH_MODE) {
						if (mDialog == null) {
							mDialog = createStylishFriend();
							mDialog.show();
						} else {
							mDialog.dismiss();
							mDialog = createStylishFriend();
							mDialog.show();
						}
					}

				} else if ("1".equals(code)) {

					// Code "1" switches mode at once and fetches with empty filters, with isFirst
					// set so the reply draws its first card.
					if (re_mode == UNIQUE_MODE) {

						// 모드 바꾸기
						setCounterCancel();
						mode = UNIQUE_MODE;
						setButtonFlus(mode);
						imgMatchUser.setImageDrawable(null);
						isFirst = true;
						reqUniqueMat("", "", "", "", "", "", "");

					} else if (re_mode == STYLISH_MODE) {
						// 모드 바꾸기
						setCounterCancel();
						mode = STYLISH_MODE;
						setButtonFlus(mode);
						imgMatchUser.setImageDrawable(null);
						isFirst = true;
						CDialog.showLoading(mContext);
						reqStylishMat("", "");
					}
				}
			} else { // 실패시 처리
				CDialog.hideLoading();
				Utils.showErrorMessage(mContext, strMessage);
			}

		} else if (protocolType.equals("MAT_0045")) {
			// Unique list, handled like MAT_0020; on an empty list the no-match path also hides
			// who-are-you and undo and hides the loading dialog.
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				JSONArray matlist = data.optJSONArray("matlist");

				if (isFirst) {
					matchingArray.clear();
					mMatchIndex = 0;
				}
				final int matlistCnt = matlist.length();
				for (int i = 0; i < matlist.length(); i++) {
					JSONObject jobj = matlist.optJSONObject(i);
					String mat_seq = jobj.optString("mat_seq");
					String nick_nm = jobj.optString("nick_nm");
					String imgurl = jobj.optString("imgurl");
					String imgwidth = jobj.optString("imgwidth");
					String imgheight = jobj.optString("imgheight");
					String timgurl = jobj.optString("timgurl");
					String timgwidth = jobj.optString("timgwidth");
					String timgheight = jobj.optString("timgheight");
					String gender = jobj.optString("gender");
					String age = jobj.optString("age");
					String nat_nm = jobj.optString("nat_nm");
					String job_nm = jobj.optString("job_nm");
					String disString = jobj.optString("distance");
					String usertype = jobj.optString("usertype");
					String nationality = jobj.optString("nationality");
					DataMatching fData = new DataMatching(mat_seq, nick_nm,
							imgurl, imgwidth, imgheight, timgurl, timgwidth,
							timgheight, gender, age, nat_nm, job_nm, disString,
							usertype, nationality);
					matchingArray.add(fData);
				}

				if (isFirst) {
					if (mode == UNIQUE_MODE) {

						if (matlistCnt == 0) {
							imgMatchUser.setImageDrawable(null);
							imgLoader.cancelDisplayTask(imgMatchUser);
							btnWhoAreYou.setVisibility(View.INVISIBLE);
							btnUndo.setVisibility(View.INVISIBLE);
							setNoMatchMsg();
							setNextAndWassupButton(false);
							isFirst = false;
							CDialog.hideLoading();
						} else {
							setNextAndWassupButton(true);
							layNoMatch.setVisibility(View.INVISIBLE);
							imgMatchUser.setImageDrawable(null);
							imgLoader.cancelDisplayTask(imgMatchUser);
							imgLoader.getInstance().displayImage(
									matchingArray.get(0).getImgurl(),
									imgMatchUser, defaultOptions,
									mImageLoadingListener);
							checkUndoButton();
							setUserType_UI();
							setIntroduceText();
							isFirst = false;
						}
					}
				}

			} else { // 실패시 처리
				CDialog.hideLoading();
				Utils.showErrorMessage(mContext, strMessage);
			}

		} else if (protocolType.equals("MAT_0050")) {
			// Stylish list, handled like the unique list above but drawn only while mode is
			// STYLISH_MODE.
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				JSONArray matlist = data.optJSONArray("matlist");
				if (isFirst) {
					matchingArray.clear();
					mMatchIndex = 0;
				}
				final int matlistCnt = matlist.length();
				for (int i = 0; i < matlist.length(); i++) {
					JSONObject jobj = matlist.optJSONObject(i);
					String mat_seq = jobj.optString("mat_seq");
					String nick_nm = jobj.optString("nick_nm");
					String imgurl = jobj.optString("imgurl");
					String imgwidth = jobj.optString("imgwidth");
					String imgheight = jobj.optString("imgheight");
					String timgurl = jobj.optString("timgurl");
					String timgwidth = jobj.optString("timgwidth");
					String timgheight = jobj.optString("timgheight");
					String gender = jobj.optString("gender");
					String age = jobj.optString("age");
					String nat_nm = jobj.optString("nat_nm");
					String job_nm = jobj.optString("job_nm");
					String disString = jobj.optString("distance");
					String usertype = jobj.optString("usertype");
					String nationality = jobj.optString("nationality");
					DataMatching fData = new DataMatching(mat_seq, nick_nm,
							imgurl, imgwidth, imgheight, timgurl, timgwidth,
							timgheight, gender, age, nat_nm, job_nm, disString,
							usertype, nationality);
					matchingArray.add(fData);
				}
				
				if (isFirst) {
					if (mode == STYLISH_MODE) {
						if (matlistCnt == 0) {
							imgMatchUser.setImageDrawable(null);
							imgLoader.cancelDisplayTask(imgMatchUser);
							btnWhoAreYou.setVisibility(View.INVISIBLE);
							btnUndo.setVisibility(View.INVISIBLE);
							setNoMatchMsg();
							setNextAndWassupButton(false);
							isFirst = false;
							CDialog.hideLoading();
						} else {
							setNextAndWassupButton(true);
							imgMatchUser.setImageDrawable(null);
							layNoMatch.setVisibility(View.INVISIBLE);
							imgLoader.cancelDisplayTask(imgMatchUser);
							imgLoader.getInstance().displayImage(
									matchingArray.get(0).getImgurl(),
									imgMatchUser, defaultOptions,
									mImageLoadingListener);
							checkUndoButton();
							setUserType_UI();
							setIntroduceText();
							isFirst = false;
						}
					}
				}

			} else { // 실패시 처리
				CDialog.hideLoading();
				Utils.showErrorMessage(mContext, strMessage);
			}
		} else if (protocolType.equals("MAT_0055")) {
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				/*
				 * code 2 : STYLISH 모드 전환 code 3 : 아이템 구매 POPUP
				 */
				String code = data.optString("code");
				if ("2".equals(code)) {
					// 모드 바꾸기
					setCounterCancel();
					mode = STYLISH_MODE;
					imgMatchUser.setImageDrawable(null);
					setButtonFlus(mode);
					imgMatchUser.setImageDrawable(null);
					setNoMatchMsg();
					isFirst = false;
				} else if ("3".equals(code)) {
					// The pay prompt uses the style values stored when the choice was tapped, or
					// restored after recreation.
					if (mDialog == null) {
						mDialog = createStylishPayItemPopup(style_popup_title,
								style_pay_item, style_cd, style_tgt_per);
						mDialog.show();
					} else {
						mDialog.dismiss();
						mDialog = createStylishPayItemPopup(style_popup_title,
								style_pay_item, style_cd, style_tgt_per);
						mDialog.show();
					}
				}

			}
		} else if (protocolType.equals("MAT_0060")) {
			// A 200 result needs nothing more. A 201 result opens MatchSuccessActivity with the
			// other user's seq and both picture URLs, and any other result shows the server
			// message.
			if ("200".equals(strResult)) {
			} else if ("201".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				String tgt_userseq = data.optString("tgt_userseq");
				String tgt_tpicurl = data.optString("tgt_tpicurl");
				String tpicurl = data.optString("tpicurl");
				// 매치완성됨
				mIntent = new Intent(mContext, MatchSuccessActivity.class);
				mIntent.putExtra("otherSeq", tgt_userseq);
				mIntent.putExtra("tgt_tpicurl", tgt_tpicurl);
				mIntent.putExtra("tpicurl", tpicurl);
				startActivity(mIntent);
			} else if ("202".equals(strResult)) {
				Utils.showErrorMessage(mContext, strMessage);				
			} else {
				Utils.showErrorMessage(mContext, strMessage);
			}
		} else if (protocolType.equals("ITM_0050")) {
			// A successful purchase switches to STYLISH_MODE, reloads the menu and fetches the
			// stylish list with the stored style_tgt_per and the new itemseq.
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				String itemseq = data.optString("itemseq");
				// 모드 바꾸기
				setCounterCancel();
				mode = STYLISH_MODE;
				imgMatchUser.setImageDrawable(null);
				setButtonFlus(mode);

				isFirst = true;
				SlidingMenuBuilderBase.getInstance().reLoadMenu();
				CDialog.showLoading(mContext);
				reqStylishMat(style_tgt_per, itemseq);
			} else { // 실패시 처리
				Utils.showErrorMessage(mContext, strMessage);
			}

		} else if (protocolType.equals("CHA_0020")) {
			if ("200".equals(strResult)) {
				JSONObject data = result.getJSONObject("data");
				String serverip = data.optString("serverip");
				JSONObject touserinfo = data.getJSONObject("touserinfo");
				String userseq = touserinfo.optString("userseq");
				String nick_nm = touserinfo.optString("nick_nm");
				String tprourl = touserinfo.optString("tprourl");
				
				// The chat server address and the partner's details go into Const statics before
				// ChatRoomActivity starts.
				Const.CHAT_IP = serverip;
				Const.device_sdcard_path = getDeviceSdcardPath() ;
				Const.otherSEQ = userseq;
				Const.otherNickName = nick_nm;
				Const.otherImgUrl = tprourl;
				
				if (ChatRoomActivity.getInstance() == null) {
					mIntent = new Intent(mContext,ChatRoomActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mIntent.putExtra("isFirst", isChatFirst);
					mContext.startActivity(mIntent);
					isChatFirst = false;
				} else {
					// An open chat room is torn down first: ClientMain is disposed, the room is
					// finished and its static instance cleared, and then a new room is started.
					ClientMain.getInstance().dispose();
					ChatRoomActivity.getInstance().finish();
					ChatRoomActivity.instance = null;

					mIntent = new Intent(mContext,ChatRoomActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mIntent.putExtra("isFirst", isChatFirst);
					mContext.startActivity(mIntent);
					isChatFirst = false;
				}
			} else { // 실패시 처리
				Utils.showErrorMessage(mContext, strMessage);
			}
		} else if (protocolType.equals("MAT_0100")) {
			if ("200".equals(strResult)) {
				JSONObject data = result.getJSONObject("data");
				String poptype = data.optString("poptype");
				String popseq = data.optString("popseq");
				String popurl = data.optString("popurl");
				String noti_yn = data.optString("noti_yn");
				String notiseq = data.optString("notiseq");

				// Poptype A opens the full popup and H the small one; each keeps its own
				// preferences file.
				if("A".equals(poptype)){
					pref = mContext.getSharedPreferences("MAIN_FULL_POPUP", Context.MODE_PRIVATE);
					String oneDayClick = pref.getString("POPUP_YN", "N");
					String oneDayDate = pref.getString("DATE", "");		
					String oneDaySeq = pref.getString("POPUP_SEQ", "");		
					// The popup is skipped only when the stored POPUP_SEQ equals popseq, POPUP_YN
					// is "Y" and DATE is today; a new popseq or another day shows it again.
					if(oneDaySeq.equals(popseq)){
						if("Y".equals(oneDayClick)){
							if(!oneDayDate.equals(getTodayDate())){
								goToFullPopup(popurl, popseq, noti_yn, notiseq);
							}
						} else{
							goToFullPopup(popurl, popseq, noti_yn, notiseq);
						}
					} else{
						goToFullPopup(popurl, popseq, noti_yn, notiseq);
					}
				}else if("H".equals(poptype)){
					pref = mContext.getSharedPreferences("MAIN_SMALL_POPUP", Context.MODE_PRIVATE);
					String oneDayClick = pref.getString("POPUP_YN", "N");
					String oneDayDate = pref.getString("DATE", "");		
					String oneDaySeq = pref.getString("POPUP_SEQ", "");		
					if(oneDaySeq.equals(popseq)){
						if("Y".equals(oneDayClick)){
							if(!oneDayDate.equals(getTodayDate())){
								goToSmallPopup(popurl, popseq, noti_yn, notiseq);
							}
						} else{
							goToSmallPopup(popurl, popseq, noti_yn, notiseq);
						}
					} else{
						goToSmallPopup(popurl, popseq, noti_yn, notiseq);
					}
				}
				
			}
		} else if (protocolType.equals("MAT_0110")) {
			if ("200".equals(strResult)) {
				JSONObject data = result.getJSONObject("data");
				String matchtime = data.optString("matchtime");
				// A matchtime of "0" refetches the list at once in FACEBOOK_MODE or LOCATION_MODE;
				// any other value starts the countdown through setTimer.
				if (matchtime.equals("0")) {
					CDialog.hideLoading();
					isFirst = true;
					if (mode == FACEBOOK_MODE) {
						reqFacebookMat();
					} else if (mode == LOCATION_MODE) {
						reqLocalMat();
					}
				} else {
					layNoMatchTimer.setVisibility(View.VISIBLE);
					setTimer(matchtime);
					CDialog.hideLoading();
				}
			}
		}
	}
	

	/**
	 * Static setter for getInstance; null clears it.
	 */
	public void setInstance(MainActivity instance) {
		MainActivity.instance = instance;
	}

}// Activity end
