/*
 * Adds a left-side sliding menu to an activity's window, binds its profile area and menu entries
 * to open other screens, and fills the menu from server results. createSlidingMenu must run first:
 * it stores the activity and publishes this object through a static field, attaches and styles the
 * menu, sets image options, then binds views and sends two requests. onTaskComplete sorts results
 * by protocolType: menu info updates the profile image, nickname, item count and badge counts and
 * saves some values in preferences, while the alert result may show a popup. A "444" result from
 * any protocol finishes the main activity and this one.
 */
package com.cydetra.flus.slidemenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cydetra.flus.R;
import com.cydetra.flus.activity.AlertActivity;
import com.cydetra.flus.activity.FriendsActivity;
import com.cydetra.flus.activity.HelpActivity;
import com.cydetra.flus.activity.ItemActivity;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.activity.NoticeActivity;
import com.cydetra.flus.activity.ProfileSettingActivity;
import com.cydetra.flus.activity.SelectActivity;
import com.cydetra.flus.activity.SelectedActivity;
import com.cydetra.flus.activity.SettingActivity;
import com.cydetra.flus.activity.ShareActivity;
import com.cydetra.flus.activity.WhosHotActivity;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SlidingMenuBuilderBase implements DoneTaskListener{
	
	/**
	 * Set by each createSlidingMenu call, so it holds the most recently built menu and stays null
	 * until one is built.
	 */
	public static SlidingMenuBuilderBase instance = null;
	
	public static SlidingMenuBuilderBase getInstance() {
        return instance;
    }
	
	/**
	 * The host activity; every view lookup, intent, preference read and request goes through it,
	 * so it must be set before init runs.
	 */
	protected Activity mActivity;
	protected SlidingMenu menu = null;
	private Intent mIntent;
	private AlertDialog mDialog;
	
	// 메뉴 사용자 정보
	private ImageView imgUser;
	private TextView txtUserName;
	private Button btnProfileSetting;
	
	// 메뉴 아이템
	private ImageView imgWing;
	private TextView txtItemNum;
	private RelativeLayout btnMatching;
	private RelativeLayout btnChatting;
	private RelativeLayout btnSelected;
	private RelativeLayout btnSelect;
	private LinearLayout btnWhosHot;
	private RelativeLayout btnNotice;
	private RelativeLayout btnAlert;
	private RelativeLayout btnItem;
	private RelativeLayout btnHelp;
	private RelativeLayout btnShare;
	private RelativeLayout btnSetting;
	
	private TextView txtSelectedCnt;
	private TextView txtAlertCnt;
	private TextView txtNoticeCnt;
	
	// 이미지 표시 옵션
	private DisplayImageOptions defaultOptions;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * The order matters: init finds the menu's views through the activity, so it runs after
	 * attachToActivity has put the menu layout into the window, and imageOptionInit runs before
	 * init's requests so defaultOptions is ready when the menu-info reply arrives.
	 */
	public void createSlidingMenu(Activity activity){
		
		mActivity = activity;
		instance = this;
		
		// 슬라이딩 메뉴 셋팅
		menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// At 0.35 the content fades to 35% of the full fade as the menu opens.
		menu.setFadeDegree(0.35f);
		menu.setMenu(R.layout.activity_menu);
		
		menu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			@Override
			public void onOpened() {
			}
		});
		
		imageOptionInit();
		
		// 슬라이딩 메뉴 초기화 함수
		init();
	}
	
	/**
	 * Each view is found by id and given the shared mOnClickListener; a missing id returns null
	 * and the setOnClickListener call then throws.
	 */
	private void init(){
		// 메뉴 사용자 정보
		imgUser = (ImageView) mActivity.findViewById(R.id.img_menu_user_profile);
		imgUser.setOnClickListener(mOnClickListener);
		txtUserName = (TextView) mActivity.findViewById(R.id.txt_menu_user_name);
		
		btnProfileSetting = (Button) mActivity.findViewById(R.id.btn_menu_s_setting);
		btnProfileSetting.setOnClickListener(mOnClickListener);
		
		// 메뉴 아이템
		imgWing = (ImageView) mActivity.findViewById(R.id.img_menu_wing);
		imgWing.setOnClickListener(mOnClickListener);
		
		txtItemNum = (TextView) mActivity.findViewById(R.id.txt_menu_item_num);
		
		btnMatching = (RelativeLayout) mActivity.findViewById(R.id.btn_menu_matching);
		btnMatching.setOnClickListener(mOnClickListener);
		
		btnChatting = (RelativeLayout) mActivity.findViewById(R.id.btn_menu_chatting);
		btnChatting.setOnClickListener(mOnClickListener);
		
		btnSelected = (RelativeLayout) mActivity.findViewById(R.id.btn_menu_selected);
		btnSelected.setOnClickListener(mOnClickListener);
		
		btnSelect = (RelativeLayout) mActivity.findViewById(R.id.btn_menu_select);
		btnSelect.setOnClickListener(mOnClickListener);
		
		btnWhosHot = (LinearLayout) mActivity.findViewById(R.id.btn_menu_whos_hot);
		btnWhosHot.setOnClickListener(mOnClickListener);
		
		btnNotice = (RelativeLayout) mActivity.findViewById(R.id.btn_menu_notice);
		btnNotice.setOnClickListener(mOnClickListener);
		
		btnAlert = (RelativeLayout) mActivity.findViewById(R.id.btn_menu_alert);
		btnAlert.setOnClickListener(mOnClickListener);
		
		btnItem = (RelativeLayout) mActivity.findViewById(R.id.btn_menu_item);
		btnItem.setOnClickListener(mOnClickListener);
		
		btnHelp = (RelativeLayout) mActivity.findViewById(R.id.btn_menu_help);
		btnHelp.setOnClickListener(mOnClickListener);
		
		btnShare = (RelativeLayout) mActivity.findViewById(R.id.btn_menu_share);
		btnShare.setOnClickListener(mOnClickListener);
		
		btnSetting = (RelativeLayout) mActivity.findViewById(R.id.btn_menu_setting);
		btnSetting.setOnClickListener(mOnClickListener);
		
		txtSelectedCnt = (TextView) mActivity.findViewById(R.id.txt_menu_selected_cnt);
		txtAlertCnt = (TextView) mActivity.findViewById(R.id.txt_menu_alert_cnt);
		txtNoticeCnt = (TextView) mActivity.findViewById(R.id.txt_menu_notic_cnt);
		
		// The menu-info request fills the user and badge views, and the alert request may open the
		// friend popup.
		reqMenuInfo();
		reqAlertPopup();
	}
	
	/**
	 * Images are cached on disk only; RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888,
	 * and IN_SAMPLE_INT shrinks the decode by a whole-number factor.
	 */
	private void imageOptionInit(){
		defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	// Fades in an image only the first time its URI is displayed
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so URIs seen by any listener count as displayed; entries are only added, and
		 * contains scans the whole list.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap gets no animation and is not recorded, so a later successful load of
			// that URI still fades in.
			if(loadedImage != null){
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
			
		}
	}
	
	/**
	 * Picks an action from the clicked view's id: the profile image and profile button open the
	 * same screen, the wing image and the item entry both open ItemActivity under the same
	 * analytics label, and the matching entry only toggles the menu.
	 */
	public View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_menu_s_setting:
			case R.id.img_menu_user_profile:
				Analytics.clickButton(mActivity, "main", "Press Button", "myprofile_touch");
				mIntent = new Intent(mActivity,ProfileSettingActivity.class);
				// The nickname is read from the label, so before the menu-info reply arrives it
				// holds whatever the layout shows.
				mIntent.putExtra("nickName", txtUserName.getText().toString());
				mActivity.startActivity(mIntent);
				break;
				
				
			case R.id.img_menu_wing:
				Analytics.clickButton(mActivity, "main", "Press Button", "item_touch");
				mIntent = new Intent(mActivity,ItemActivity.class);
			    mActivity.startActivity(mIntent);
			    break;
			    
			case R.id.btn_menu_matching:
				Analytics.clickButton(mActivity, "main", "Press Button", "matching_touch");
				menu.toggle();
				break;

			case R.id.btn_menu_chatting:
				Analytics.clickButton(mActivity, "main", "Press Button", "chatting_touch");
				mIntent = new Intent(mActivity,FriendsActivity.class);
			    mActivity.startActivity(mIntent);
			    break;
			    
			case R.id.btn_menu_selected:
				Analytics.clickButton(mActivity, "main", "Press Button", "selected_touch");				
				mIntent = new Intent(mActivity,SelectedActivity.class);
			    mActivity.startActivity(mIntent);
			    break;
			    
			case R.id.btn_menu_select:
				Analytics.clickButton(mActivity, "main", "Press Button", "select_touch");
				mIntent = new Intent(mActivity,SelectActivity.class);
				mActivity.startActivity(mIntent);
				break;
			case R.id.btn_menu_whos_hot:
				Analytics.clickButton(mActivity, "main", "Press Button", "whoshot_touch");
				mIntent = new Intent(mActivity,WhosHotActivity.class);
				mActivity.startActivity(mIntent);
				break;
				
			case R.id.btn_menu_notice:
				Analytics.clickButton(mActivity, "main", "Press Button", "notice_touch");
				mIntent = new Intent(mActivity,NoticeActivity.class);
				mActivity.startActivity(mIntent);
				break;
				
			case R.id.btn_menu_alert:
				Analytics.clickButton(mActivity, "main", "Press Button", "alert_touch");
				mIntent = new Intent(mActivity,AlertActivity.class);
			    mActivity.startActivity(mIntent);
			    break;
			    
			case R.id.btn_menu_item:
				Analytics.clickButton(mActivity, "main", "Press Button", "item_touch");
				mIntent = new Intent(mActivity,ItemActivity.class);
			    mActivity.startActivity(mIntent);
			    break;
			    
			case R.id.btn_menu_help:
				Analytics.clickButton(mActivity, "main", "Press Button", "help_touch");
				mIntent = new Intent(mActivity,HelpActivity.class);
			    mActivity.startActivity(mIntent);
			    break;
			    
			case R.id.btn_menu_share:
				Analytics.clickButton(mActivity, "main", "Press Button", "share_touch");
				mIntent = new Intent(mActivity,ShareActivity.class);
			    mActivity.startActivity(mIntent);
			    break;
			    
			case R.id.btn_menu_setting:
				Analytics.clickButton(mActivity, "main", "Press Button", "setting_touch");
				mIntent = new Intent(mActivity,SettingActivity.class);
			    mActivity.startActivity(mIntent);
			    break;

			default:
				break;
			}
		}
	};
	
	/**
	 * toggle flips the state, so calling this while the menu is closed opens it.
	 */
	public void setCloseSlide(){
		menu.toggle();
	}
	
	public SlidingMenu getSlidingMenu(){
		return menu;
	}
	
	/**
	 * Full-screen touch lets a swipe anywhere on the content drag the menu out; the disable method
	 * below sets NONE so no swipe opens it.
	 */
	public void setSlidingMenuEnable(){
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
	public void setSlidingMenuDisable(){
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}
	
	/**
	 * Swipes that start on this view no longer drag the menu.
	 */
	public void setViewTouchDisable(View view){
		menu.addIgnoredView(view);
	}
	
	public boolean isSlideMenu(){
		return menu.isMenuShowing();
	}
	
	/**
	 * Credentials are read from preferences on every call, so a changed key is picked up by the
	 * next request.
	 */
	private void reqMenuInfo(){
		String userseq = PreferenceUtil.instance(mActivity).userSeq();
		String auth_key = PreferenceUtil.instance(mActivity).authKey();
		
		Protocol.getInstance().reqMAT_0010(mActivity,userseq,auth_key);
	}
	
	private void reqAlertPopup(){
		String userseq = PreferenceUtil.instance(mActivity).userSeq();
		String auth_key = PreferenceUtil.instance(mActivity).authKey();
		
		Protocol.getInstance().reqMAT_0015(mActivity,userseq,auth_key);
	}
	
	/**
	 * Only the menu info is requested again; the alert popup request is sent only from init.
	 */
	public void reLoadMenu(){
		reqMenuInfo();
	}
	
	private void reqReadAlert(String alertseq){
		String userseq = PreferenceUtil.instance(mActivity).userSeq();
		String auth_key = PreferenceUtil.instance(mActivity).authKey();
		Protocol.getInstance().reqALT_0045(mActivity, userseq, auth_key, alertseq);
	}
	
	/**
	 * The themed Builder constructor exists only from API 11, so older platforms throw
	 * NoSuchMethodError and fall back to the plain one.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createShallWeFriendPopup(final String alertseq){
		AlertDialog.Builder ab;
		try{
			ab = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
		} catch(NoSuchMethodError e){
			ab = new AlertDialog.Builder(mActivity);
		}
		
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mActivity.getString(R.string.select_shall_we_title));
		
		ab.setMessage(mActivity.getString(R.string.select_shall_we_context))
		.setCancelable(true)
		.setPositiveButton(mActivity.getString(R.string.select_shall_we_ok),
			new DialogInterface.OnClickListener() {
			    // Only the positive button marks the alert read; cancelling the dialog sends no
			    // read request.
			    public void onClick(DialogInterface dialog, int id) {
			    	reqReadAlert(alertseq);
			    	mIntent = new Intent(mActivity,SelectedActivity.class);
					mActivity.startActivity(mIntent);
			    }
			});
		return ab.create();
	}
	

	/**
	 * The "444" check comes before the protocol checks, so that result ends the screens whatever
	 * request produced it; optString gives "" for a missing field, so an absent protocolType
	 * matches no branch.
	 */
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");
		if ("444".equals(strResult)) {
			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().finish();
				MainActivity.getInstance().setInstance(null);
			}
			mActivity.finish();
		} else if(protocolType.equals("MAT_0010")){ // 메뉴정보
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				String mat_seq		= data.optString("mat_seq");
				String nick_nm		= data.optString("nick_nm");
				String prourl		= data.optString("prourl");
				String prowidth		= data.optString("prowidth");
				String proheight	= data.optString("proheight");
				String tprourl		= data.optString("tprourl");
				String tprowidth	= data.optString("tprowidth");
				String tproheight	= data.optString("tproheight");
				String itemcnt		= data.optString("itemcnt");
				String selectedcnt	= data.optString("selectedcnt");
				String noticecnt	= data.optString("noticecnt");
				String alertcnt		= data.optString("alertcnt");
				String lookfor		= data.optString("lookfor");
				String gender		= data.optString("gender");
				PreferenceUtil.instance(mActivity).putLookingForGender(lookfor);
				PreferenceUtil.instance(mActivity).putMyGender(gender);
				// itemcnt must be an integer string; an empty value makes parseInt throw
				// NumberFormatException before any view is updated.
				PreferenceUtil.instance(mActivity).putItemNum(Integer.parseInt(itemcnt));
				
				// The profile-image flag is true only for a non-empty URL, e.g. "" stores false.
				if(TextUtils.isEmpty(prourl)){
					PreferenceUtil.instance(mActivity).putUserPofileImgYn(false);
				}else{
					PreferenceUtil.instance(mActivity).putUserPofileImgYn(true);
				}
				
				// The loader's result is passed to animateFirstListener, which fades the image in
				// only the first time this URL is shown.
				ImageLoader.getInstance().displayImage(prourl, imgUser,defaultOptions, animateFirstListener);
				
				txtUserName.setText(nick_nm);
				txtItemNum.setText(itemcnt);
				
				// Badges compare the raw string with "0": "3" shows a badge reading 3, "0" hides
				// it, and INVISIBLE keeps its space in the layout.
				if(!"0".equals(selectedcnt)){
					txtSelectedCnt.setText(selectedcnt);
					txtSelectedCnt.setVisibility(View.VISIBLE);
				}else{
					txtSelectedCnt.setVisibility(View.INVISIBLE);
				}
				
				if(!"0".equals(noticecnt)){
					txtNoticeCnt.setText(noticecnt);
					txtNoticeCnt.setVisibility(View.VISIBLE);
				}else{
					txtNoticeCnt.setVisibility(View.INVISIBLE);
				}
				
				if(!"0".equals(alertcnt)){
					txtAlertCnt.setText(alertcnt);
					txtAlertCnt.setVisibility(View.VISIBLE);
				}else{
					txtAlertCnt.setVisibility(View.INVISIBLE);
				}
			} else {
				Utils.showErrorMessage(mActivity, strMessage);
			}
		} else if(protocolType.equals("MAT_0015")){ // Alert
			// Unlike the menu-info branch, a non-200 result here is ignored without an error
			// message.
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				String popyn = data.optString("popyn");
				String alertseq = data.optString("alertseq");
				// Only an exact "Y" shows the popup; each one replaces the dialog stored in
				// mDialog.
				if("Y".equals(popyn)){
					mDialog = createShallWeFriendPopup(alertseq);
					mDialog.show();
				}
			}
		}
		
	}
}
