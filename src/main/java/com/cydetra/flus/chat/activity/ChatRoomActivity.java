/*
 * Runs a one-to-one chat screen: it loads the stored conversation with the partner in
 * Const.otherSEQ from DBManager into dataArray, connects ClientMain, and lets the user send text,
 * stickers and photos. Each outgoing message goes through ClientMain.sendSNI with a GMT timestamp,
 * and is then appended through addMessage, which inserts day bars via addChatData and writes to
 * the database. DataAdapter draws every row of dataArray into one of five included layouts. JSON
 * replies to Protocol requests arrive in onTaskComplete, which builds the sticker pack bar and
 * sticker pager and turns an image list reply into a photo message. Photo picking runs through
 * ProfilepicController, onActivityResult, cropping and upload, with file locations kept in public
 * fields that survive recreation; much state is shared through static Const fields, so onCreate
 * runs checkPush, init and getConstData before openRoom.
 */
package com.cydetra.flus.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cydetra.flus.R;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.chat.client.ChatData;
import com.cydetra.flus.chat.client.ChatRoomPhotoDialog;
import com.cydetra.flus.chat.client.ClientMain;
import com.cydetra.flus.data.Const;
import com.cydetra.flus.data.DataChatRoomSticker;
import com.cydetra.flus.data.DataChatRoomStickerPack;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.rate.AppRate;
import com.cydetra.flus.rate.OnClickButtonListener;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DBManager;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.ImageDownloader;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.ProfilepicController;
import com.cydetra.flus.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DoneTaskListener, whose onTaskComplete receives the JSON replies handled below, and
 * OnDismissListener, which photoButtonClick registers on the photo source dialog so the chosen
 * source comes back to onDismiss.
 */
public class ChatRoomActivity extends Activity implements DoneTaskListener,DialogInterface.OnDismissListener{

	private Activity	mActivity;
	private Context		mContext;

	private ImageButton	btnBack;

	private ToggleButton	btnEmo;
	
	private ToggleButton	btnChatTools;
	private LinearLayout	layChatTools;
	
	private Button			btnGallery;
	private Button			btnCamera;
	
	private ListView 		listView;

	private Button			btnReport;
	private ImageButton	btnSend;

	private EditText		editMessage;

	/**
	 * Rows in display order: messages plus the TIMEBAR rows that addChatData inserts. DataAdapter
	 * holds this same list object, so any change here shows only after notifyDataSetChanged, which
	 * ListView expects on the UI thread.
	 */
	private ArrayList<ChatData> dataArray;
	
	/**
	 * The single tracked dialog; every opener in this class dismisses the previous one before
	 * creating and showing a new one, so report, delete and force-exit dialogs replace rather than
	 * pile up.
	 */
	private AlertDialog 	mDialog;

	private ProfilepicController mProfilepicController;
	
	/**
	 * Set in onCreate to the live activity and read through getInstance; it is static, so it
	 * outlives this object until another instance overwrites it.
	 */
	public static ChatRoomActivity  instance = null;
	
	private DBManager db = null;
	
	private ProgressDialog mLoadingDialog;
	
	private DisplayImageOptions defaultOptions;
	
	ImageDownloader mDown;
	
	/**
	 * The yyyyMMdd day of the last TIMEBAR row added; it starts empty, so the first row added
	 * through addChatData always gets a day bar in front of it.
	 */
	private String lastBarDay ="";
	
	/**
	 * Holds the partner's avatar; getView copies its current drawable into each partner row, so
	 * rows drawn before the image finishes loading show whatever the view held at that moment.
	 */
	private ImageView otherImage = null;
	
	/**
	 * Camera and crop targets: the Uri pair is passed to the camera and crop intents, while the
	 * path pair is checked on disk and handed to the upload. They are saved in onSaveInstanceState
	 * because the activity can be recreated while the camera or the cropper is in front.
	 */
	public Uri Myinfo_OriginalFileUri = null;
	public Uri Myinfo_SaveFileUri = null;
	
	public String Myinfo_OriginalFilePath = null;
	public String Myinfo_SaveFilePath = null;
	
	private Intent mIntent;
	/**
	 * Read from the "isFirst" intent extra; setFirstMessageSend sends the greeting only while it
	 * is true and then clears it, so the greeting goes out at most once per activity instance.
	 */
	private boolean isFirst = false;
	
	/**
	 * Sticker counts taken from the latest replies: cntStkPack is the number of packs from
	 * CHA_0040, while cntTotalStk and cntStkPage are the sticker total and the page count, at
	 * eight per page, from CHA_0050.
	 */
	private int cntStkPage = 0;
	private int cntStkPack = 0;
	private int cntTotalStk = 0;
	
	private ArrayList<DataChatRoomSticker> stkArrayList;
	private ArrayList<DataChatRoomStickerPack> stkPackArrayList;
	/**
	 * The eight slot views of the page most recently built by instantiateItem; it is replaced on
	 * every call, so it only ever describes one page.
	 */
	private ImageView[] imgStk;
	
	private LinearLayout	mStickerPack;
	private LinearLayout	mPageMark;
	
	private PagerAdapter	mStickerPagerAdapter;
	private ViewPager		mPager;

	private ImageView[] stickPackArray;
	
	private String selStkimgUrl = null;
	
	/**
	 * Becomes true once the first pack has been auto-selected on opening the sticker panel, so
	 * later openings keep whatever pack the user chose.
	 */
	private boolean isFirstEmoticonButton = false;
	
	private Handler handler = new Handler();
	
	/**
	 * Returns the activity registered in onCreate, or null before any instance has been created.
	 */
	public static ChatRoomActivity getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_room);

		mActivity = this;
		mContext = this;

		instance = this;
		mIntent = getIntent();
		// Defaults to false when the launching intent carries no such extra, so no greeting is
		// sent.
		isFirst = mIntent.getBooleanExtra("isFirst", false);
		// checkPush reads Const.gcm_msg before init, and getConstData runs before openRoom so the
		// storage path and the partner are restored first.
		checkPush();
		init();

		getConstData(savedInstanceState);
	
		openRoom();
	}

	/**
	 * Creates helpers and wires the views. imageOptionInit runs first so defaultOptions exists
	 * before any row is drawn, and stickerInit requests the pack list at once so the reply can
	 * arrive before the sticker panel is first opened.
	 */
	private void init(){
		imageOptionInit();
		
		db = new DBManager(this);
		dataArray = new ArrayList<ChatData>();
		
		mDown = new ImageDownloader(mActivity);
		
		mProfilepicController = new ProfilepicController(this);

		btnBack = (ImageButton)findViewById(R.id.btn_chat_room_back);					btnBack.setOnClickListener(mOnClickListener);

		editMessage = (EditText)findViewById(R.id.edit_chat_room_send_message); editMessage.setOnClickListener(mOnClickListener);
		
		btnReport = (Button)findViewById(R.id.btn_chat_room_report); 					btnReport.setOnClickListener(mOnClickListener);
		btnSend = (ImageButton)findViewById(R.id.btn_chat_room_send); 					btnSend.setOnClickListener(mOnClickListener);
		
		btnChatTools=(ToggleButton)findViewById(R.id.btn_chat_room_tools);			btnChatTools.setOnClickListener(mOnClickListener);
		layChatTools=(LinearLayout)findViewById(R.id.lay_chat_room_tools);
		
		btnGallery=(Button)findViewById(R.id.btn_chat_room_gallery);					btnGallery.setOnClickListener(mOnClickListener);
		btnCamera=(Button)findViewById(R.id.btn_chat_room_camera);						btnCamera.setOnClickListener(mOnClickListener);
		// The photo button opens ChatRoomPhotoDialog through photoButtonClick instead of going
		// through mOnClickListener.
		findViewById(R.id.chat_room_btn_photo).setOnClickListener(photoButtonClick);
		
		setRate();
		stickerInit();
		
		// This replaces the mOnClickListener set on editMessage a few lines above, so a tap on the
		// text box closes the sticker panel if it is open and then shows the keyboard.
		editMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnEmo.isChecked()) {
					layEmoticon.setVisibility(View.GONE);
					btnEmo.setChecked(false);
					openKeyboard(mActivity, editMessage);
				} else {
					openKeyboard(mActivity, editMessage);
				}
			}
		});
	}
	
	/**
	 * Sets up the sticker panel: the pack bar, page dots, pager and toggle button. It ends with
	 * reqStickerPack, whose reply reaches onTaskComplete as CHA_0040 and builds the pack icons.
	 */
	private void stickerInit() {
		stkPackArrayList = new ArrayList<DataChatRoomStickerPack>();
		stkArrayList     = new ArrayList<DataChatRoomSticker>();

		mStickerPack			= (LinearLayout)findViewById(R.id.lay_board_sticker_pack);
		mPageMark				= (LinearLayout)findViewById(R.id.emoticon_page_mark);
		mPager					= (ViewPager)findViewById(R.id.emoticonPager);
		// Moves the highlighted dot from mPrevPosition to the newly selected page. It relies on
		// initPageMark having created one dot per page before the pager adapter is set.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mPageMark.getChildAt(mPrevPosition).setBackgroundResource(R.drawable.flus_chat_emo_dot_off);
				mPageMark.getChildAt(position).setBackgroundResource(R.drawable.flus_chat_emo_dot_on);
				mPrevPosition = position;
			}
			@Override
			public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		btnEmo					= (ToggleButton)findViewById(R.id.btn_chat_room_emo); btnEmo.setOnClickListener(mOnClickListener);
		layEmoticon				= (LinearLayout)findViewById(R.id.lay_board_write_emoticon);

		reqStickerPack();
	}

	/**
	 * Rebuilds the page dots: it removes the old ones and adds cntStkPage new ones, with only the
	 * first turned on, then resets mPrevPosition so the page listener starts from page 0.
	 */
	private void initPageMark() {
		if (mPageMark != null || mPageMark.getChildCount() > 0) {
			mPageMark.removeViews(0, mPageMark.getChildCount());
		}

		for (int i = 0; i < cntStkPage; i++) {
			ImageView iv = new ImageView(getApplicationContext());
			iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(iv.getLayoutParams());
			// These margins are raw pixels, not dp, so the dot spacing changes with screen
			// density.
			margin.setMargins(5, 16, 0, 16);
			iv.setLayoutParams(new LinearLayout.LayoutParams(margin));

			if(i == 0) {
				iv.setBackgroundResource(R.drawable.flus_chat_emo_dot_on);
			} else {
				iv.setBackgroundResource(R.drawable.flus_chat_emo_dot_off);
			}

			mPageMark.addView(iv);
		}
		mPrevPosition = 0;
	}
	
	/**
	 * Adds one 60x45 dp icon per pack to the pack bar, each showing its off image. A tap on an
	 * icon that is not already selected hands it to setStickerPackButton, which switches images
	 * and loads that pack's stickers.
	 */
	private void initStickerPack() {
		stickPackArray = new ImageView[cntStkPack];

		for (int i = 0; i < cntStkPack; i++) {
			// applyDimension converts dp to pixels for this screen; for example, at a density of
			// 2.0 the icon is 120 by 90 pixels.
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());

			final ImageView ivStkPack = new ImageView(getApplicationContext());
			stickPackArray[i] = ivStkPack;
			ivStkPack.setLayoutParams(new LinearLayout.LayoutParams(width, height));

			DataChatRoomStickerPack packItem = stkPackArrayList.get(i);
			ImageLoader.getInstance().displayImage(packItem.getPimgoffurl(), ivStkPack);

			ivStkPack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ivStkPack.isSelected()) {
						setStickerPackButton(ivStkPack);
					}
				}
			});

			mStickerPack.addView(ivStkPack);
		}
	}
	
	/**
	 * Takes the user's sequence from preferences, prepares the partner avatar and title, fills the
	 * list from the database, and only then connects. listView is therefore in place before the
	 * connection starts, since addMessage, checkReadData and the send paths all use it.
	 */
	private void openRoom(){
		Const.user_seq = PreferenceUtil.instance(mActivity).userSeq();
		// An empty partner image URL falls back to the bundled no-image drawable, so otherImage is
		// non-null after this method.
		if(!Const.otherImgUrl.equals("")){
			ImageView img = new ImageView(instance);
			ImageLoader.getInstance().displayImage(Const.otherImgUrl, img);
			otherImage=img;
		}else{
			ImageView img = new ImageView(instance);
			img.setImageResource(R.drawable.flus_img_noimg_s);
			otherImage=img;
		}
		setOtherInfo();
		setListView();
		// Connects with the user's and the partner's sequence numbers; the partner comes from
		// checkPush, getConstData or values set before this activity started.
		ClientMain.getInstance().connectServer(Const.user_seq, Const.otherSEQ);
	}
	
	/**
	 * Sends the greeting string once when the activity was opened with isFirst. It follows the
	 * same success and failure paths as the send button.
	 */
	public void setFirstMessageSend(){
		if(isFirst){
			String message = mActivity.getString(R.string.chat_first_msg);
			
			// trim drops leading and trailing whitespace, so a string of only spaces yields zero
			// bytes and sends nothing.
			if(message.trim().getBytes().length > 0){
				String strDT = getNowTime();
				boolean result = ClientMain.getInstance().sendSNI("T",message,strDT,"","","","","");
				String deviceDate =  getDeviceTime();
				// On success the row is stored through addMessage; on failure it is only added to
				// the list, with isSend false so that getView shows the resend label, and it is
				// not written to the database.
				if(result){
					ChatData chatData = new ChatData("T",1,Const.user_seq,Const.otherSEQ,deviceDate,strDT,Const.otherNickName,false,true,message,"","","","",0,0,true);
					addMessage(chatData, true);
				}else{
					ChatData chatData = new ChatData("T",1,Const.user_seq,Const.otherSEQ,deviceDate,strDT,Const.otherNickName,false,true,message,"","","","",0,0,false);
					dataArray.add(chatData);
					DataAdapter dAdapter = (DataAdapter)listView.getAdapter();
					dAdapter.notifyDataSetChanged();
					listView.setSelection(dataArray.size()-1);
				}
			}
			
			isFirst=false;
		}
	}
	
	/**
	 * With the sticker panel open, back only closes it. Otherwise the keyboard is hidden, and when
	 * AppRate reports that its rate dialog is due, that dialog is shown instead of leaving; its
	 * button listener in setRate finishes the activity afterwards.
	 */
	public void onBackPressed(){
		if (btnEmo.isChecked()) {
			layEmoticon.setVisibility(View.GONE);
			btnEmo.setChecked(false);
		} else {
			InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editMessage.getWindowToken(), 0);
			if(AppRate.isShowRateDialogPopup()){
				AppRate.showRateDialogIfMeetsConditions(mActivity);
			}else super.onBackPressed();
		}

	}
	
	/**
	 * Configures AppRate with the thresholds set below and registers this activity with monitor().
	 * Whichever button is pressed in the rate dialog, the listener finishes the activity, which
	 * completes the back action held off in onBackPressed.
	 */
	private void setRate(){
		AppRate.with(mActivity)
        .setInstallDays(0)
        .setLaunchTimes(1)
        .setRemindInterval(2)
        .setShowLaterButton(true)
        .setDebug(false)
        .setOnClickButtonListener(new OnClickButtonListener() {
                @Override
                public void onClickButton(int which) {
                    finish();
                }
        })
        .setTitle(R.string.rate_dialog_title)
        .setTextLater(R.string.rate_dialog_cancel)
        .setTextRateNow(R.string.rate_dialog_ok).monitor();
	}
	
		/**
		 * Asks the input method to show the keyboard for editText; a null editText does nothing.
		 */
		public static void openKeyboard(Activity activity, EditText editText) {
			if (editText != null) {
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		}

		/**
		 * Hides the keyboard tied to editText's window; a null editText does nothing.
		 */
		public static void closeKeyboard(Activity activity, EditText editText) {
			if (editText != null) {
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
		
		/**
		 * Marks imgView as the selected pack with its on image and requests the first page of its
		 * stickers, marking every other pack unselected with its off image. The match uses equals
		 * on the views, so it picks the same ImageView object that was created in initStickerPack.
		 */
		private void setStickerPackButton(ImageView imgView) {
			for (int i = 0; i < cntStkPack; i++) {
				DataChatRoomStickerPack packItem = stkPackArrayList.get(i);

				if (stickPackArray[i].equals(imgView)) {
					stickPackArray[i].setSelected(true);
					ImageLoader.getInstance().displayImage(packItem.getPimgonurl(), stickPackArray[i]);

					// Page "0" is requested; the CHA_0050 reply replaces the sticker list and
					// rebuilds the pager.
					reqSticker(packItem.getPackseq(), "0");
				} else {
					stickPackArray[i].setSelected(false);
					ImageLoader.getInstance().displayImage(packItem.getPimgoffurl(), stickPackArray[i]);
				}
			}
		}
	
	  /**
	   * Returns the external storage root when it is mounted, and otherwise the literal
	   * "unmounted", so the folder paths built from it then become relative paths beginning with
	   * that word.
	   */
	  private String getDeviceSdcardPath() {
		  String state = Environment.getExternalStorageState();

		  return state.equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "unmounted";
		}
	  
	  /**
	   * Restores the storage path, the partner and the chat server from the saved state. Const
	   * values are static, so after the process is restarted they can be empty and these saved
	   * copies are the only source.
	   */
	  public void getConstData(Bundle savedInstanceState){
		  if(Const.device_sdcard_path == null || Const.device_sdcard_path.equals("")){
			  Const.device_sdcard_path = savedInstanceState.getString("device_sdcard_path");
		  }
		  // The partner and server are restored here, before openRoom connects and loads the history.
		  if(savedInstanceState != null){
			  Const.otherSEQ = savedInstanceState.getString("otherSeq");
			  Const.CHAT_IP = savedInstanceState.getString("serverip");
		  }
	  }

	  /**
	   * Sends a report about the current partner, with the reason code chosen in
	   * createReportPopup, together with the user's sequence and auth key.
	   */
	  private void reqReport(String rtreason) {	
			String userseq = PreferenceUtil.instance(mActivity).userSeq();
			String auth_key = PreferenceUtil.instance(mActivity).authKey();
			
			Protocol.getInstance().reqMAT_0090(mActivity, userseq, auth_key, Const.otherSEQ, "C", rtreason);
		}
	  
	  /**
	   * Requests the sticker pack list; the reply is handled under CHA_0040 in onTaskComplete.
	   */
	  private void reqStickerPack() {
			String userseq = PreferenceUtil.instance(mActivity).userSeq();
			String auth_key = PreferenceUtil.instance(mActivity).authKey();
			
			Protocol.getInstance().reqCHA_0040(mActivity, userseq, auth_key);
		}
	  
	  /**
	   * Requests one page of stickers for a pack; the reply is handled under CHA_0050 in
	   * onTaskComplete.
	   */
	  private void reqSticker(String packseq,String page_no){
		    String userseq = PreferenceUtil.instance(mActivity).userSeq();
			String auth_key = PreferenceUtil.instance(mActivity).authKey();
			
			Protocol.getInstance().reqCHA_0050(mActivity, userseq, auth_key, packseq, page_no);
	  }
	  
	  @SuppressLint("NewApi")
	private AlertDialog createReportAndDetete() {
			AlertDialog.Builder ab;
			
			final String[]  modifyList = {
				    mActivity.getString(R.string.chat_delete_and_report_01),
				    mActivity.getString(R.string.chat_delete_and_report_02)
				};

			// The two-argument Builder constructor does not exist on the oldest platforms;
			// NoSuchMethodError there falls back to the default theme.
			try {
				ab = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);	
			} catch(NoSuchMethodError err) {
				ab = new AlertDialog.Builder(mActivity);
			}
			
			ab.setTitle(mActivity.getString(R.string.report_title));
			ab.setItems(modifyList,
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int item) {
							if(item == 0){
								if (mDialog == null) {
									mDialog = createDeleteChat();
									mDialog.show();
									} else {
									mDialog.dismiss();
									mDialog = createDeleteChat();
									mDialog.show();
								}
							}else{
								if (mDialog == null) {
									mDialog = createReportPopup();
									mDialog.show();
									} else {
									mDialog.dismiss();
									mDialog = createReportPopup();
									mDialog.show();
								}
							}
						}
					});	
			
			return ab.create();
		}
	  
	  @SuppressLint("NewApi")
	private AlertDialog createReportPopup() {
			AlertDialog.Builder ab;
			
			final String[] modifyList = {
					mActivity.getString(R.string.report_list_01),
					mActivity.getString(R.string.report_list_02),
					mActivity.getString(R.string.report_list_03),
					mActivity.getString(R.string.report_list_04),
					mActivity.getString(R.string.report_list_05),
					mActivity.getString(R.string.report_list_06)
			};
			try {
				ab = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);	
			} catch(NoSuchMethodError err) {
				ab = new AlertDialog.Builder(mActivity);
			}
			
			ab.setTitle(mActivity.getString(R.string.report_title));														
			ab.setItems(modifyList,
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int item) {
							if(item == 5){
								reqReport("9");
							}else{
								reqReport(Integer.toString(item));
							}							
						}
					});	
			
			return ab.create();
		}
	  
	  @SuppressLint("NewApi")
	private AlertDialog createDeleteChat() {
		  	AlertDialog.Builder ab;
			try {
				ab = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);	
			} catch(NoSuchMethodError err) {
				ab = new AlertDialog.Builder(mActivity);
			}
	        ab.setIcon(R.drawable.ic_launcher);
	        ab.setTitle(mActivity.getString(R.string.chat_delete_title));
	        ab.setMessage(mActivity.getString(R.string.chat_delete_context))
	               .setCancelable(true)
	               .setPositiveButton(mActivity.getString(R.string.chat_delete_ok), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                   	db.removeOtherAllData(Const.user_seq, Const.otherSEQ);
	                   	finish();
	                   }
	               })
	               .setNegativeButton(mActivity.getString(R.string.chat_delete_cancel), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                   }
	               });
	        
	        return ab.create();
		}
	  
	  
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(db == null){
			db = new DBManager(this);
		}
		if(dataArray == null){
			dataArray=new ArrayList<ChatData>();
		}
		if(mProfilepicController == null){
			mProfilepicController = new ProfilepicController(this);
		}
		if(editMessage == null){
			editMessage = (EditText)findViewById(R.id.edit_chat_room_send_message); editMessage.setOnClickListener(mOnClickListener);
		}
		
		// The photo button listener is set again here unconditionally, which is harmless since it
		// replaces the same listener.
		findViewById(R.id.chat_room_btn_photo).setOnClickListener(photoButtonClick);
		
		if(savedInstanceState != null){
			Const.otherSEQ = savedInstanceState.getString("otherSeq");
			Const.CHAT_IP = savedInstanceState.getString("serverip");
		}
		// openRoom runs again only when the list was never set up, which avoids a second connect.
		if(listView == null){
			openRoom();
		}
		
		if(Myinfo_OriginalFileUri == null || Myinfo_OriginalFileUri.equals("")){
			String imsiUriStr = savedInstanceState.getString("Myinfo_OriginalFileUri");
			if(imsiUriStr != null && !imsiUriStr.equals("")){
				Myinfo_OriginalFileUri = Uri.parse(imsiUriStr);
			}
		}
		if(Myinfo_SaveFileUri == null || Myinfo_SaveFileUri.equals("")){
			String imsiUriStr = savedInstanceState.getString("Myinfo_SaveFileUri");
			if(imsiUriStr != null && !imsiUriStr.equals("")){
				Myinfo_SaveFileUri = Uri.parse(imsiUriStr);
			}
		}
		if(Myinfo_OriginalFilePath == null || Myinfo_OriginalFilePath.equals("")){
			Myinfo_OriginalFilePath = savedInstanceState.getString("Myinfo_OriginalFilePath");
		}
		if(Myinfo_SaveFilePath == null || Myinfo_SaveFilePath.equals("")){
			Myinfo_SaveFilePath = savedInstanceState.getString("Myinfo_SaveFilePath");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("otherSeq", Const.otherSEQ);
		outState.putString("serverip", Const.CHAT_IP);
		if(Myinfo_OriginalFileUri != null){
			outState.putString("Myinfo_OriginalFileUri", Myinfo_OriginalFileUri.toString());
		}
		if(Myinfo_SaveFileUri != null){
			outState.putString("Myinfo_SaveFileUri", Myinfo_SaveFileUri.toString());
		}
		if(Myinfo_OriginalFilePath != null){
			outState.putString("Myinfo_OriginalFilePath", Myinfo_OriginalFilePath);
		}
		if(Myinfo_SaveFilePath != null){
			outState.putString("Myinfo_SaveFilePath", Myinfo_SaveFilePath);
		}
		outState.putString("Myinfo_OriginalFilePath", Myinfo_OriginalFilePath);
		outState.putString("Myinfo_SaveFilePath", Myinfo_SaveFilePath);
	}
	
	/**
	 * Set in onPause only when it also paused ClientMain, so onResume resumes ClientMain only
	 * after a matching pause.
	 */
	private boolean isPause = false;
	
	@Override 
	protected void onResume() {

		if(isPause){
			isPause = false;
			ClientMain.getInstance().onResume();
		}
		showOtherActivity=false;
		super.onResume();
	}
	
private void setOtherInfo(){
	TextView nickName = (TextView)findViewById(R.id.chat_room_text_title_nickname);
	nickName.setText(Const.otherNickName);
}

		/**
		 * This builds the send timestamp in GMT as yyyyMMddHHmmss followed by three zero-padded
		 * millisecond digits, 17 characters in all. "HH" is the 0-23 hour field, so midnight
		 * appears as 00. The same value is passed to sendSNI and stored as the message date, and
		 * receipt and read matching compare against it.
		 */
		private String getNowTime(){
			Date currentTime = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
			
			TimeZone oritime = TimeZone.getTimeZone ("GMT+00:00");
			sdf.setTimeZone(oritime);
			String strDT = sdf.format (currentTime);
			
			int milliscond = (new GregorianCalendar().get(Calendar.MILLISECOND));
			String sMilliscond = ""+milliscond;
			if(milliscond<10)sMilliscond="00"+milliscond;
			else if(milliscond<100)sMilliscond="0"+milliscond;
			
			return strDT+sMilliscond;
		}
		
		/**
		 * Builds a local-time timestamp with the same layout as getNowTime, yyyyMMdd plus hours,
		 * minutes, seconds and three milliseconds digits. It is stored as the row's device date,
		 * which getView uses for the shown time and the day bar, while the GMT value from
		 * getNowTime stays the matching key.
		 */
		private String getDeviceTime(){
		    String strDT = DateFormat.format("yyyyMMddkkmmss",System.currentTimeMillis()).toString();
			int milliscond = (new GregorianCalendar().get(Calendar.MILLISECOND));
			String sMilliscond = ""+milliscond;
			if(milliscond<10)sMilliscond="00"+milliscond;
			else if(milliscond<100)sMilliscond="0"+milliscond;
			
			return strDT+sMilliscond;
		}
		
		/**
		 * Hides the keyboard; this is called when a list row is tapped.
		 */
		private void hideKeyboard() {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editMessage.getWindowToken(), 0);
		}

		/**
		 * Loads the stored history into dataArray before the adapter is attached, then scrolls to
		 * the last row. TRANSCRIPT_MODE_ALWAYS_SCROLL keeps the list pinned to the bottom as rows
		 * are added.
		 */
		private void setListView(){
			addData();
			
			DataAdapter dAdapter = new DataAdapter(this, R.layout.chat_room_item, dataArray);
			listView = (ListView)findViewById(R.id.chat_room_list_chat_log);
			listView.setAdapter(dAdapter);
			listView.setOnItemClickListener(mOnItemClickListener);
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			listView.setSelection(dataArray.size()-1);
			listView.setClickable(false);
		}
		
		/**
		 * Sends a sticker as an "E" message whose text is the sticker's image URL, which getView
		 * later loads as the picture. A failed send is only listed with isSend false and not
		 * stored.
		 */
		public void sendEmo(String message){
			String strDT = getNowTime();
			
			boolean result = ClientMain.getInstance().sendSNI("E",""+message,strDT,"","","","","");
			String deviceDate =  getDeviceTime();
			if(result){
				ChatData chatData = new ChatData("E",1,Const.user_seq,Const.otherSEQ,deviceDate,strDT,Const.otherNickName,false,true,message,"","","","",0,0,true);
				addMessage(chatData, true);
			}else{
				ChatData chatData = new ChatData("E",1,Const.user_seq,Const.otherSEQ,deviceDate,strDT,Const.otherNickName,false,true,message,"","","","",0,0,false);
				dataArray.add(chatData);
				DataAdapter dAdapter = (DataAdapter)listView.getAdapter();
				dAdapter.notifyDataSetChanged();
				listView.setSelection(dataArray.size()-1);
			}
		}
		
		/**
		 * Returns false when a row among the newest eleven has this timestamp as its date, which
		 * lets a caller skip an already listed message. The loop runs while k is 0 through 10, so
		 * at most eleven rows are checked, and it stops before index 0.
		 */
		public boolean checkKeyData(String wrttime){
			int i  = dataArray.size()-1;
			
			int k = 0;
			
			boolean isUnique = true;
			while(i>0 && k<=10){
				k++;
				ChatData aData = dataArray.get(i);
				String date = aData.getDate();
				
				if(wrttime.equals(date)){
					isUnique = false;
					break;
				}
				
				
				i--;
			}

			return isUnique;
		}
		
		/**
		 * Finds the newest row whose date equals wrttime, marks it read, redraws the list and
		 * saves the read flag; the search runs from the end down to index 1, and nothing changes
		 * when no row matches.
		 */
		public void checkReadData(String wrttime){
			int i  = dataArray.size()-1;
			
			while(i>0){
				ChatData aData = dataArray.get(i);
				String date = aData.getDate();
				
				if(date.equals(wrttime)){
					aData.setRead(true);
					DataAdapter dAdapter = (DataAdapter)listView.getAdapter();
					dAdapter.notifyDataSetChanged();
					db.updateRead(aData);
					break;
				}
				i--;
			}
		}
		
		/**
		 * Adds every stored message for the user and the partner through addChatData, so day bars
		 * are rebuilt in the same pass; nothing is loaded when db is null.
		 */
		private void addData() {
			
			if (db != null){
				ArrayList<ChatData> arrData = db.selectAll(Const.user_seq, Const.otherSEQ);
				for (int i = 0; i < arrData.size(); i++) {
					addChatData(arrData.get(i));
				}
			}

		}
		
		/**
		 * Switches off auto-scroll so the list stays where the user is reading, then stores the
		 * translated text on the row at translateNum, redraws it and saves it.
		 */
		private void drawTransMessage(String tnsText){
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			DataAdapter dAdapter = (DataAdapter)listView.getAdapter();
			ChatData aData = dAdapter.getItem(translateNum);
			aData.setTransMessage(tnsText);
			dAdapter.notifyDataSetChanged();
			aData.setTranslation(true);
			
			if(db != null){
				db.updateTransMessage(aData);
			}
		}
		
		/**
		 * A TIMEBAR row is inserted whenever the first eight characters (yyyyMMdd) differ from the
		 * last day seen. Rows must therefore be added in time order, or duplicate day bars appear.
		 * lastBarDay holds the last day and is never reset here.
		 */
		private void addChatData(ChatData chatData){
			// Example: a date whose first eight characters differ from lastBarDay produces a
			// TIMEBAR row carrying that day, followed by the message; a second message on the same
			// day adds only itself.
			String rTime = chatData.getDate();

			String day = rTime.substring(0,8);
			
			if(!lastBarDay.equals(day)){
				lastBarDay=day;
				ChatData TimeData = new ChatData("TIMEBAR",11,Const.user_seq,"",day,day,Const.otherNickName,true,true,"","","","","",0,0,true);
				dataArray.add(TimeData);
			}
			dataArray.add(chatData);
		}

		//db에 저장하는 함수면서 리스트뷰에도 반영
		public void addMessage(final ChatData chatData, final boolean insertDB){
			
			runOnUiThread(new Runnable() {
				public void run() {
					addChatData(chatData);

					if (insertDB) {
						if (db != null){
							db.insertData(chatData);
						}else{
							db = new DBManager(mActivity);
							db.insertData(chatData);
						}
					}
					
					DataAdapter dAdapter = (DataAdapter)listView.getAdapter();
					dAdapter.notifyDataSetChanged();
				}
			});

			// This scroll request runs on the calling thread right away, before the posted
			// Runnable has added the row.
			listView.setSelection(dataArray.size()-1);
		}
		
		/**
		 * Converts dp to pixels for this screen; for example, 100 dp at a density of 2.0 gives 200
		 * pixels.
		 */
		public int dp2px(float DP){
			
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,DP,getResources().getDisplayMetrics());
		}
		
		/**
		 * Draws each row of dataArray by hiding all five included layouts in the recycled row view
		 * and showing the one that matches the row's type and sender.
		 */
		private class DataAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
			private ArrayList<ChatData> items;
			private int layout;

			public DataAdapter(Context context, int layout, ArrayList<ChatData> items) {
				mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.items = items;
				this.layout = layout;
			}

			public int getCount() {
				return items.size();
			}

			public ChatData getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return 0;
			}
			
			/**
			 * Turns characters 8 to 11 of a timestamp into hour:minute with the hour left
			 * unpadded; for example, characters "0905" there give "9:05". On a parse failure it
			 * falls back to hour 1 and minute "00".
			 */
			private String getTime(String sTime){
				String timeStr = "";
				
				String min = "00";
				int hour = 1;
				try{
					min = sTime.substring(10, 12);
					hour = Integer.parseInt(sTime.substring(8,10));
				}catch(Exception e){

				}
	
				timeStr=hour+":"+min;
				
				return timeStr;
			}
			
			/**
			 * Formats the first eight characters as year.month.day with two-digit month and day.
			 * Any parse failure replaces year and month with the fixed fallbacks in the catch, and
			 * day keeps 3 unless it parsed.
			 */
			private String getBarTime(String sTime){
				int year;
				int month;
				int day= 3;
				try{
					year = Integer.parseInt(sTime.substring(0,4));
					month = Integer.parseInt(sTime.substring(4,6));
					day = Integer.parseInt(sTime.substring(6,8));

				}catch(Exception e){
					year=2013;
					month=10;
				}
				String sMonth;
				String sDay;
				
				if(month<10)sMonth = "0"+month;
				else sMonth = ""+month;
				
				if(day<10)sDay = "0"+day;
				else sDay = ""+day;
				
				return year+"."+sMonth+"."+sDay;
			}
			

			/**
			 * Recycled row views keep the visibility and listeners of earlier rows, so every
			 * branch below sets what it shows; the five layouts are hidden first for that reason.
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) 
					convertView = mInflater.inflate(layout, parent, false);

				LinearLayout layout_other_img = (LinearLayout)convertView.findViewById(R.id.include_room_other_image);
				LinearLayout layout_other_text = (LinearLayout)convertView.findViewById(R.id.include_room_other_text);
				LinearLayout layout_me_img = (LinearLayout)convertView.findViewById(R.id.include_room_me_image);
				LinearLayout layout_me_text = (LinearLayout)convertView.findViewById(R.id.include_room_me_text);
				LinearLayout layout_timebar = (LinearLayout)convertView.findViewById(R.id.include_room_timebar);
				
				layout_other_text.setVisibility(View.GONE);
				layout_other_img.setVisibility(View.GONE);
				layout_me_text.setVisibility(View.GONE);
				layout_me_img.setVisibility(View.GONE);
				layout_timebar.setVisibility(View.GONE);

				final String type = getItem(position).getType();
				final int user = getItem(position).getUser();
				final String message =  getItem(position).getMessage();
				final String transMessage =  getItem(position).getTransMessage();
				// The shown time comes from the device date, the local timestamp, not from the GMT
				// date used for matching.
				final String date =  getItem(position).getDeviceDate();
				final String fileimgUrlTM =  getItem(position).getFileImgUrl_tm();
				final String fileImgUrl =  getItem(position).getFileImgUrl();
				final int OImgWidth = getItem(position).getOImgWidth();
				final int OImgHeight = getItem(position).getOImgHeight();
				final int fileImgWidth = getItem(position).getOImgWidth();
				final int fileImgHeight = getItem(position).getOImgHeight();
				
				final boolean isRead = getItem(position).isRead();
				final boolean isSend = getItem(position).isSend();
				
				final boolean isTranslate = getItem(position).isTranslation();
				
				// TIMEBAR rows carry their yyyyMMdd day in the device date, which getBarTime turns
				// into the bar text.
				if(type.equals("TIMEBAR")){
					TextView txtTimebarTime = (TextView)layout_timebar.findViewById(R.id.chat_room_timebar_time);
					txtTimebarTime.setText(getBarTime(date));
					layout_timebar.setVisibility(View.VISIBLE);
					
				}else{
					LinearLayout nowLayout = null;
					
					// User 1 is the local user, as every send path in this class builds its rows
					// with 1; user 2 is the partner. "P" photos and "E" stickers share the image
					// layout of each side.
					if (user == 1) {
						if(type.equals("T")){
							nowLayout = layout_me_text;
						}else if(type.equals("P")){
							nowLayout = layout_me_img;
						}else if(type.equals("E")){
							nowLayout = layout_me_img;
						}
					} else if (user == 2) {
						if(type.equals("T")){
							nowLayout = layout_other_text;
						}else if(type.equals("P")){
							nowLayout = layout_other_img;
						}else if(type.equals("E")){
							nowLayout = layout_other_img;
						}
					}
					
					TextView txtTime = (TextView)nowLayout.findViewById(R.id.chat_room_text_time);				txtTime.setText(getTime(date));
					
					// For own messages the read label shows until the row is marked read, and the
					// send state decides between the time and the resend label.
					if(user==1){
						TextView txtRead = (TextView)nowLayout.findViewById(R.id.chat_room_text_read);					
						if(isRead){
							txtRead.setVisibility(TextView.GONE);
							txtRead.setText("");
						}else{
							txtRead.setVisibility(TextView.VISIBLE);
							txtRead.setText(mActivity.getString(R.string.chat_list_unread));
						}
						
						TextView txtSend = (TextView)nowLayout.findViewById(R.id.chat_room_text_resend);
						if(isSend){
							txtSend.setVisibility(TextView.GONE);
							txtSend.setText("");
							txtTime.setVisibility(TextView.VISIBLE);
						}else{	
							txtSend.setVisibility(TextView.VISIBLE);
							txtSend.setText(mActivity.getString(R.string.chat_list_resend));
							txtRead.setVisibility(TextView.GONE);
							txtTime.setVisibility(TextView.GONE);
							txtSend.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Removes the failed row at this position, then resends the
									// same type and text with a fresh timestamp. The new row,
									// whether the send succeeded or failed, goes through
									// addMessage with a database insert, so it is appended at the
									// end of the list.
									dataArray.remove(position);
									final String strDT = getNowTime();
									boolean result;
									if(type.equals("E")){
										result = ClientMain.getInstance().sendSNI("E",""+message,strDT,"","","","","");
									}else{
										result = ClientMain.getInstance().sendSNI("T",message,strDT,"","","","","");
									}
									final String deviceDate =  getDeviceTime();
									if(result){
										runOnUiThread(new Runnable() {
											public void run() {
												if(type.equals("E")){
													ChatData chatData = new ChatData("E",1,Const.user_seq,Const.otherSEQ,deviceDate,strDT,Const.otherNickName,false,true,message,"","","","",0,0,true);
													addMessage(chatData, true);
												}else{
													ChatData chatData = new ChatData("T",1,Const.user_seq,Const.otherSEQ,deviceDate,strDT,Const.otherNickName,false,true,message,"","","","",0,0,true);
													addMessage(chatData, true);
												}
												
											}
										});
									}else{
										if(type.equals("E")){
											ChatData chatData = new ChatData("E",1,Const.user_seq,Const.otherSEQ,deviceDate,strDT,Const.otherNickName,false,true,message,"","","","",0,0,false);
											addMessage(chatData, true);
										}else{
											ChatData chatData = new ChatData("T",1,Const.user_seq,Const.otherSEQ,deviceDate,strDT,Const.otherNickName,false,true,message,"","","","",0,0,false);
											addMessage(chatData, true);
										}
										
									}
								}
							});
						}
					}else if(user==2){
						// Partner rows show the avatar prepared in openRoom.
						ImageView img = (ImageView)nowLayout.findViewById(R.id.chat_room_img_otherImg);
						
						if (otherImage != null) {
							img.setImageDrawable(otherImage.getDrawable());
						}
					}
					
					if(type.equals("T")){
						TextView txtMessage = (TextView)nowLayout.findViewById(R.id.chat_room_message);					txtMessage.setText(message);
						
						// A long press offers to copy the message text to the clipboard through
						// showPopup.
						txtMessage.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								showPopup(mActivity.getString(R.string.chat_copy),message);
								return false;
							}
						});
						if(user==2){
							ImageView imgMessageTransBtn = (ImageView)nowLayout.findViewById(R.id.chat_room_img_translate_btn);		
							TextView txtMessageTrans = (TextView)nowLayout.findViewById(R.id.chat_room_text_translation);					
							LinearLayout transBar = (LinearLayout)nowLayout.findViewById(R.id.chat_room_layout_trans_bar);	
							// Partner text rows show the stored translation, which can also be
							// copied with a long press, when there is one; the translate button
							// stays hidden in both branches.
							if(!transMessage.equals("")){
								txtMessageTrans.setText(transMessage);
								transBar.setVisibility(LinearLayout.VISIBLE);
								txtMessageTrans.setVisibility(TextView.VISIBLE);
								imgMessageTransBtn.setVisibility(LinearLayout.GONE);
								txtMessageTrans.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										showPopup(mActivity.getString(R.string.chat_copy),transMessage);
										return false;
									}
								});
							}else{
								transBar.setVisibility(LinearLayout.GONE);
								txtMessageTrans.setVisibility(TextView.GONE);
								imgMessageTransBtn.setVisibility(LinearLayout.GONE);
							}
						}
						
					}else if(type.equals("P")){
						// Photo rows are drawn only when both dimensions are non-zero, and the
						// image view is sized to keep the picture's aspect ratio with the longer
						// side at 100 dp.
						if(fileImgWidth != 0 && fileImgHeight != 0){
							final ImageView imgView = (ImageView)nowLayout.findViewById(R.id.chat_room_img); 
							imgView.setImageDrawable(null);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
									android.view.ViewGroup.LayoutParams.FILL_PARENT); 
							// Example: 400 by 300 at a density of 2.0 gives a width of 200 pixels
							// and a height of 200*300/400 = 150 pixels; a tall 300 by 400 gives a
							// height of 200 and a width of 150.
							if(fileImgWidth>fileImgHeight){
								params.width=dp2px((float)100);
								params.height=params.width*fileImgHeight/fileImgWidth;
							}else{
								params.height=dp2px((float)100);
								params.width=params.height*fileImgWidth/fileImgHeight;
							}
							imgView.setLayoutParams(params);
							
							final ProgressBar progress = (ProgressBar)nowLayout.findViewById(R.id.chat_room_progress);
							
							// An empty full image URL marks the upload placeholder from
							// upLoadChatImage, so a spinner is shown instead of the picture until
							// the upload reply replaces the row.
							if(fileImgUrl.equals("")){
								progress.setVisibility(View.VISIBLE);
								imgView.setVisibility(View.INVISIBLE);
							}else{
								ImageLoader.getInstance().displayImage(fileimgUrlTM, imgView, defaultOptions, 
										new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String arg0, View arg1) {
										progress.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
										progress.setVisibility(View.INVISIBLE);
									}

									@Override
									public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
										progress.setVisibility(View.INVISIBLE);
									}

									@Override
									public void onLoadingCancelled(String arg0, View arg1) {
										progress.setVisibility(View.INVISIBLE);
									}
								});
								
								progress.setVisibility(View.GONE);
								imgView.setVisibility(View.VISIBLE);
							}
							
							// A tap opens the full image in ChatRoomImgViewActivity with its URL
							// and original size.
							imgView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ChatRoomActivity.this, ChatRoomImgViewActivity.class);
									intent.putExtra("img_url", fileImgUrl);
									intent.putExtra("img_width", OImgWidth);
									intent.putExtra("img_height", OImgHeight);
									startActivity(intent);
								}
							});
							
						}
					}else if(type.equals("E")){

						// Sticker rows drop the bubble background and show the image at a fixed
						// 100 by 100 dp; the empty click listener replaces a photo viewer listener
						// left on a recycled view.
						final ImageView imgView = (ImageView)nowLayout.findViewById(R.id.chat_room_img); 
						
						RelativeLayout myImageLayout = (RelativeLayout) nowLayout.findViewById(R.id.layout_my_image_layout);
						if(myImageLayout != null){
							myImageLayout.setBackgroundResource(0); 
						}
						
						RelativeLayout otherImageLayout = (RelativeLayout) nowLayout.findViewById(R.id.layout_other_image_layout);
						if(otherImageLayout != null){
							otherImageLayout.setBackgroundResource(0); 
						}
						
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.FILL_PARENT); 
						params.width=dp2px((float)100);
						params.height=dp2px((float)100);
						imgView.setLayoutParams(params);
						imgView.setVisibility(View.VISIBLE);
						
						final ProgressBar progress = (ProgressBar)nowLayout.findViewById(R.id.chat_room_progress);
						progress.setVisibility(View.GONE);
						imgView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
							}
						});
						
						
						// For "E" rows the message text is the sticker image URL.
						ImageLoader.getInstance().displayImage(message, imgView, defaultOptions, 
								new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								progress.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								progress.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								progress.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								progress.setVisibility(View.INVISIBLE);
							}
						});
						
						progress.setVisibility(View.GONE);
						imgView.setVisibility(View.VISIBLE);

					}
					nowLayout.setVisibility(View.VISIBLE);
				}
	
				
				return convertView;
			}
		}
		
		/**
		 * Display options for chat images: memory and disk caching, downsampling by whole powers
		 * of two, and RGB_565, which uses two bytes per pixel instead of four.
		 */
		private void imageOptionInit(){
			defaultOptions= new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnLoading(null)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}	

		@Override
		protected void onPause() {
			if(!showOtherActivity){
				isPause = true;
				ClientMain.getInstance().onPause();
			}
			super.onPause();
		}

		@Override
		protected void onDestroy() {
			
			ClientMain.getInstance().dispose();
			
			if(db != null){
				db.dispose();
				db = null;
			}
			if(mProfilepicController != null){
				mProfilepicController = null;
			}
			super.onDestroy();
		}

		/**
		 * Handles the buttons wired in init and stickerInit, dispatched by view id.
		 */
		private OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View btn) {
				switch (btn.getId()) {
				case R.id.btn_chat_room_report:
					if (mDialog == null) {
						mDialog = createReportAndDetete();
						mDialog.show();
					} else {
						mDialog.dismiss();
						mDialog = createReportAndDetete();
						mDialog.show();
					}
					break;
					
				case R.id.btn_chat_room_back:
					onBackPressed();
					break;
					
				case R.id.btn_chat_room_send:
					// A message with no non-whitespace characters is not sent, but the text box is
					// still cleared below.
					String message = editMessage.getText().toString();
					
					if(message.trim().getBytes().length > 0){
						String strDT = getNowTime();
						boolean result = ClientMain.getInstance().sendSNI("T",message,strDT,"","","","","");
						String deviceDate =  getDeviceTime();
						if(result){
							ChatData chatData = new ChatData("T",1,Const.user_seq,Const.otherSEQ,deviceDate,strDT,Const.otherNickName,false,true,message,"","","","",0,0,true);
							addMessage(chatData, true);
						}else{
							ChatData chatData = new ChatData("T",1,Const.user_seq,Const.otherSEQ,deviceDate,strDT,Const.otherNickName,false,true,message,"","","","",0,0,false);
							dataArray.add(chatData);
							DataAdapter dAdapter = (DataAdapter)listView.getAdapter();
							dAdapter.notifyDataSetChanged();
							listView.setSelection(dataArray.size()-1);
						}
					}
					
					editMessage.setText("");
					break;
					
				case R.id.edit_chat_room_send_message:
					if (listView != null) {
						listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
					break;
					
				case R.id.btn_chat_room_emo:
					closeKeyboard(mActivity, editMessage);
					// The keyboard is closed first so the sticker panel takes its place.
					if (btnEmo.isChecked()) {
						
						// The first time the sticker panel opens with packs listed, the first
						// pack is selected, which requests its stickers. Before the CHA_0040
						// reply, or when it lists no packs, this waits for a later opening.
						if (!isFirstEmoticonButton && stickPackArray != null && stickPackArray.length > 0) {
							isFirstEmoticonButton = true;
							setStickerPackButton(stickPackArray[0]);
						}
						
						layEmoticon.setVisibility(View.VISIBLE);
						// Posted so the scroll runs after the panel's layout change has shrunk the
						// list.
						listView.post(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(dataArray.size()-1);
							}
						});
					} else {
						layEmoticon.setVisibility(View.GONE);
					}
					break;
					
				// Shows or hides the tools row to match the toggle state.
				case R.id.btn_chat_room_tools:
					if(btnChatTools.isChecked()){
						layChatTools.setVisibility(View.VISIBLE);
					}else{
						layChatTools.setVisibility(View.GONE);
					}
					break;
					
				case R.id.btn_chat_room_gallery:
					// mkdir creates only the last folder level, so it fails quietly when the
					// parent path does not exist.
					File fileFolder = new File(getDeviceSdcardPath()+"/"+Const.app_folder2);

					if(!fileFolder.exists()){
						fileFolder.mkdir();
					}
					mProfilepicController.doTakeAlbumAction(null);
					break;
					
				case R.id.btn_chat_room_camera:		
					fileFolder = new File(getDeviceSdcardPath()+"/"+Const.app_folder2);
					
					if(!fileFolder.exists()){
						fileFolder.mkdir();
					}
					
					// Creates both files before launching the camera; onActivityResult, or the
					// saved state after recreation, reads these fields back.
					Myinfo_OriginalFileUri = mProfilepicController.createOriginalFile();
					Myinfo_OriginalFilePath = Myinfo_OriginalFileUri.getPath();
					
					Myinfo_SaveFileUri = mProfilepicController.createSaveCropFile();
					Myinfo_SaveFilePath = Myinfo_SaveFileUri.getPath();
					
					mProfilepicController.doTakePhotoAction(null, Myinfo_OriginalFileUri);
					break;
				}
			}
		};
		
		/**
		 * The tag is the DataChatRoomSticker stored on the slot by instantiateItem; its image URL
		 * is sent as an "E" message.
		 */
		private void setViewSticker(View v) {
			DataChatRoomSticker stkItem =  (DataChatRoomSticker) v.getTag();
			sendEmo(stkItem.getSimgurl());
		}

		OnClickListener myButtonClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
			
			}
		};
		
		/**
		 * Tapping any chat row only hides the keyboard.
		 */
		AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg) {
				hideKeyboard();
			}
		};
		
		private int translateNum = 0;
	
		/**
		 * Shows the shared loading dialog while an image loads and hides it on failure, completion
		 * or cancel.
		 */
		private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				CDialog.showLoading(mActivity);
			}
	
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				CDialog.hideLoading();
			}
	
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				CDialog.hideLoading();
			}
	
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				CDialog.hideLoading();
			}
		};
		//프로필 사진변경 팝업 resume빼고 내려가는거 방지하기 위한것
		private boolean showOtherActivity=false;
		
		/**
		 * Marks that another screen is about to take over, so onPause keeps the chat connection
		 * running, then shows the photo source dialog with this activity as its dismiss listener.
		 */
		View.OnClickListener photoButtonClick =new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					showOtherActivity=true;
					
					ChatRoomPhotoDialog dialog = new ChatRoomPhotoDialog(mActivity);
					dialog.setOnDismissListener((android.content.DialogInterface.OnDismissListener)mActivity);
					dialog.show();
			}
		};

		@Override
		public void onTaskComplete(JSONObject result) throws JSONException {
			String protocolType = result.optString("protocolType");
			String strResult = result.optString("result");
			String strMessage = result.optString("message");

			if("444".equals(strResult)){
				if(mDialog == null){
					mDialog = createForceExit();
					mDialog.show();
				}
				else {
					mDialog.dismiss();
					mDialog = createForceExit();
					mDialog.show();
				}
			}else if("200".equals(strResult)){

				if (protocolType.equals("CHA_0010")) {							//imgupload
					JSONObject data = result.optJSONObject("data");
					// Integer.parseInt throws NumberFormatException when imgcnt is missing or not
					// a number, and the method declares only JSONException.
					int imgctn = Integer.parseInt(data.optString("imgcnt"));

					JSONArray imgArray = data.optJSONArray("imglist");
					
					if(imgctn != 0){
						JSONObject imgjobj =imgArray.getJSONObject(0);
						String imgUrl =  imgjobj.optString("imgurl");
						String imgSeq =  imgjobj.optString("imgseq");
						String oImgWidth =  imgjobj.optString("imgwidth");
						String oImgHeight =  imgjobj.optString("imgheight");
						
						String timgurl =  imgjobj.optString("timgurl");
						String tImgWidth =  imgjobj.optString("timgwidth");
						String tImgHeight =  imgjobj.optString("timgheight");
						
						// The sizes stay 0 when they do not parse, and getView then skips drawing
						// the picture for that row.
						int iWidth = 0;
						int iHeight = 0;
						
						try{
							iWidth = Integer.parseInt(oImgWidth);
							iHeight = Integer.parseInt(oImgHeight);
						}catch(Exception e){
							
						}
						
						String strDT = getNowTime();
						// The image is sent first, and only after that are the placeholders
						// removed and, on success, the real row added.
						boolean sent = ClientMain.getInstance().sendSNI("P",imgUrl,strDT,imgSeq,oImgWidth,oImgHeight,tImgWidth,tImgHeight);
						String deviceDate =  getDeviceTime();

						// Removes every upload placeholder, meaning each "P" row without an image
						// URL. The index steps back after each removal so the row that slides into
						// position i is also checked; for example, two adjacent placeholders at 4
						// and 5 are both removed.
						for(int i=0; i<dataArray.size(); i++){
							ChatData cd = dataArray.get(i);
							String cdType = cd.getType();
							String cimgUrl = cd.getFileImgUrl();
							if(cdType.equals("P") && cimgUrl.equals("")){
								dataArray.remove(i);
								i=i-1;
							}
						}
						
						// When the send fails, the placeholders are gone and no row is added for
						// this image.
						if(sent){
							ChatData chatData = new ChatData("P",1,Const.user_seq,Const.otherSEQ,deviceDate,strDT,Const.otherNickName,false,true,"","",imgUrl,timgurl,imgSeq,iWidth,iHeight,true);
							addMessage(chatData, true);
						}
					}
					// Hides the loading dialog shown by the upload paths, whether or not a picture
					// came back.
					CDialog.hideLoading();
				}else if (protocolType.equals("CHA_0040")) {
					// stkArrayList is created in stickerInit before the request is sent, so this
					// only skips replies that arrive before that setup.
					if(stkArrayList!=null){
						 
						JSONObject data = result.optJSONObject("data");
						
						JSONArray array = data.getJSONArray("packlist");
	
						// The packs are appended to stkPackArrayList and cntStkPack is set to this
						// reply's count; initStickerPack then builds icons for the first
						// cntStkPack packs.
						cntStkPack = array.length();
						
						for(int i=0; i<cntStkPack; i++){
							JSONObject jsonObj = array.getJSONObject(i);
							String _packseq	= jsonObj.getString("packseq");
							String _packknm	= jsonObj.getString("pack_nm");
							String _pimgonurl	= jsonObj.getString("pimgon_url");
							String _pimgon_width = jsonObj.getString("pimgon_width");
							String _pimgon_height = jsonObj.getString("pimgon_height");
							String _pimgoffurl	= jsonObj.getString("pimgoff_url");
							String _pimgoff_width = jsonObj.getString("pimgoff_width");
							String _pimgoff_height = jsonObj.getString("pimgoff_height");
							String _freeyn	= jsonObj.getString("free_yn");
							String _orderno	= jsonObj.getString("order_no");
							
							DataChatRoomStickerPack stkPackItem = new DataChatRoomStickerPack(_packseq,_packknm,"",_pimgonurl,_pimgon_width,_pimgon_height,"",_pimgoffurl,_pimgoff_width,_pimgoff_height,_freeyn,_orderno);
							
							stkPackArrayList.add(stkPackItem);
						}
						
						initStickerPack();
					}
				}else if (protocolType.equals("CHA_0050")) {
					// Replaces the sticker list with the selected pack's stickers and rebuilds the
					// page dots and the pager from them.
					if(stkArrayList!=null){
						stkArrayList.clear();
						
						cntStkPage = 0;
						cntTotalStk = 0;
						
						JSONObject data = result.optJSONObject("data");
	
						cntTotalStk = Integer.parseInt(data.getString("totalcnt"));
						
						// Rounds up to whole pages of eight; for example, 17 stickers give 17/8 =
						// 2 plus 1 = 3 pages, and 16 give exactly 2.
						if(cntTotalStk%8 == 0){
							cntStkPage = cntTotalStk/8;
						}else{
							cntStkPage = cntTotalStk/8+1;
						}
						
						JSONArray array = data.getJSONArray("stklist");
						
						// The loop runs to the reported total, so stklist has to hold at least
						// totalcnt entries or getJSONObject throws JSONException.
						for(int i=0; i<cntTotalStk; i++){
							JSONObject jsonObj = array.getJSONObject(i);
							String _stkseq 		= jsonObj.getString("stkseq");
							String _packseq		= jsonObj.getString("packseq");
							String _simgurl		= jsonObj.getString("simg_url");
							String _simg_width	= jsonObj.getString("simg_width");
							String _simg_height	= jsonObj.getString("simg_height");
							String _orderno		= jsonObj.getString("order_no");
							
							
							DataChatRoomSticker stkItem = new DataChatRoomSticker(_stkseq,_packseq,"",_simgurl,_simg_width,_simg_height,_orderno);
							stkArrayList.add(stkItem);
						}
						
						// The dots are rebuilt before the new adapter is set, because the page
						// listener indexes the dots by page position.
						initPageMark();
						mStickerPagerAdapter = new emoticonPagerAdapter(getApplicationContext());
						mPager.setAdapter(mStickerPagerAdapter);
						
						// Keeping every page alive avoids rebuilding pages while swiping; with
						// zero pages the previous limit is kept.
						if (cntStkPage != 0) {
							mPager.setOffscreenPageLimit(cntStkPage);
						}
					}
				}
					
			}else{
				CDialog.hideLoading();
				Utils.showErrorMessage(mActivity, strMessage);
			}
		}

		  /**
		   * All eight slot ids send the sticker tagged on the tapped view.
		   */
		  private View.OnClickListener mStkClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.img_board_write_stick01 : 
						case R.id.img_board_write_stick02 : 
						case R.id.img_board_write_stick03 : 
						case R.id.img_board_write_stick04 : 
						case R.id.img_board_write_stick05 : 
						case R.id.img_board_write_stick06 : 
						case R.id.img_board_write_stick07 : 
						case R.id.img_board_write_stick08 : 

								setViewSticker(v);
							break;
					}
				}
			};
		
		/**
		 * Pages of up to eight stickers over stkArrayList, with getCount taken from cntStkPage.
		 */
		private class emoticonPagerAdapter extends PagerAdapter {
			private Context mContext;
			private LayoutInflater mInflater;

			public emoticonPagerAdapter(Context con) {
				mContext = con;
				mInflater = LayoutInflater.from(con);
			}

			@Override
			public int getCount() {
				return cntStkPage;
			}

			@Override
			public Object instantiateItem(View pager, int position) {
				// Each filled slot is sized 90 by 80 dp; slots left empty keep the sizes from the
				// item layout.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

				View v = mInflater.inflate(R.layout.item_board_emoticon, null);

				imgStk = new ImageView[8];
				imgStk[0] = (ImageView)v.findViewById(R.id.img_board_write_stick01); 
				imgStk[1] = (ImageView)v.findViewById(R.id.img_board_write_stick02); 
				imgStk[2] = (ImageView)v.findViewById(R.id.img_board_write_stick03); 
				imgStk[3] = (ImageView)v.findViewById(R.id.img_board_write_stick04); 
				imgStk[4] = (ImageView)v.findViewById(R.id.img_board_write_stick05); 
				imgStk[5] = (ImageView)v.findViewById(R.id.img_board_write_stick06); 
				imgStk[6] = (ImageView)v.findViewById(R.id.img_board_write_stick07); 
				imgStk[7] = (ImageView)v.findViewById(R.id.img_board_write_stick08);
				
				// Every page before the last has all eight slots filled from indices position*8 to
				// position*8+7; for example, page 1 uses stickers 8 to 15.
				if(position < cntStkPage-1) {

					for(int i=0; i<8; i++) {
						DataChatRoomSticker stkItem = stkArrayList.get((position*8)+i);
						
						imgStk[i].setTag(stkItem);
						
						// A sticker with no image URL gets an empty, disabled slot with no click
						// listener.
						if (TextUtils.isEmpty(stkItem.getSimgurl())) {
							imgStk[i].setImageDrawable(null);
							imgStk[i].setEnabled(false);
						} else {
							imgStk[i].setLayoutParams(new LinearLayout.LayoutParams(width,height)); 
							ImageLoader.getInstance().displayImage(stkItem.getSimgurl(), imgStk[i]);
							imgStk[i].setOnClickListener(mStkClickListener);
						}
					}	
				} else {
					// With eight or fewer stickers there is a single page, at position 0, holding
					// all of them.
					if(cntTotalStk<=8){
						for(int i=0; i<cntTotalStk; i++) {
							DataChatRoomSticker stkItem = stkArrayList.get((position*8)+i);
							imgStk[i].setTag(stkItem);
						
							if (TextUtils.isEmpty(stkItem.getSimgurl())) {
								imgStk[i].setImageDrawable(null);
								imgStk[i].setEnabled(false);
							} else {
								imgStk[i].setLayoutParams(new LinearLayout.LayoutParams(width,height)); 
								ImageLoader.getInstance().displayImage(stkItem.getSimgurl(), imgStk[i]);
								imgStk[i].setOnClickListener(mStkClickListener);
							}
						}	
					}else{
						// On a last page after full ones, only the slots of the stickers left get
						// stickers. For example, 17 stickers puts one sticker, index 16, on page 2,
						// and slots 1 to 7 keep their layout defaults; 16 fill all eight of page 1.
						for(int i=0; i<cntTotalStk-position*8; i++) {
							DataChatRoomSticker stkItem = stkArrayList.get((position*8)+i);
							imgStk[i].setTag(stkItem);
						
							if (TextUtils.isEmpty(stkItem.getSimgurl())) {
								imgStk[i].setImageDrawable(null);
								imgStk[i].setEnabled(false);
							} else {
								imgStk[i].setLayoutParams(new LinearLayout.LayoutParams(width,height)); 
								ImageLoader.getInstance().displayImage(stkItem.getSimgurl(), imgStk[i]);
								imgStk[i].setOnClickListener(mStkClickListener);
							}
						}
					}
				}	

				((ViewPager) pager).addView(v, 0);
				return v;
			}

			@Override
			public void destroyItem(View pager, int position, Object view) {
				((ViewPager) pager).removeView((View)view);
			}

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				// instantiateItem returns the page view itself, so identity is the test.
				return view == obj;
			}

			// life cycle for viewpager
			@Override
			public void finishUpdate(View arg0) {}
			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {}
			@Override
			public Parcelable saveState() { return null; }
			@Override
			public void startUpdate(View arg0) {}
		}
		/**
		 * The page whose dot is currently on; initPageMark resets it to 0.
		 */
		private int mPrevPosition;
		private LinearLayout layEmoticon;
		
		/**
		 * Used when a crop or album result arrives before listView exists. It shows a loading
		 * dialog, checks once a second with no upper limit until listView is set, and then checks
		 * the size and uploads as onActivityResult does.
		 */
		public class myTaskListviewRefresh extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
					
				mLoadingDialog = ProgressDialog.show(mActivity, null,"Loading...", true, false);
			}
			@Override
			protected Void doInBackground(Void... params) {
				while(listView == null){
					try {
						Thread.sleep(1000);
						if(listView != null) break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
					
				mLoadingDialog.dismiss();
					
				// File.length counts bytes, so files over 20,000,000 bytes are refused with a
				// message and not uploaded.
				File mFile = new File(Myinfo_SaveFilePath);
				if(mFile.length() > 20000000L){
					Toast toast = Toast.makeText(mActivity,mActivity.getString(R.string.chat_file_size), Toast.LENGTH_LONG);
					toast.show();
				}else{
					CDialog.showLoading(mActivity);
					upLoadChatImage();
				}
			}
		}
		
		/**
		 * Used when the camera returns before the original file exists. After the wait it starts
		 * the square crop, or stops silently when the file never appeared.
		 */
		public class myTaskTransform extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
					
				mLoadingDialog = ProgressDialog.show(mActivity, null,"Loading...", true, false);
			}
			@Override
			protected Void doInBackground(Void... params) {
				File mFile = new File(Myinfo_OriginalFilePath);
				// This waits, checking once a second for up to ten seconds, until the camera has
				// written the original file; the crop starts only if it has.
				int wait = 0;
				while(!mFile.exists() && wait++ < 10){
					try {
						Thread.sleep(1000);
						if(mFile.exists()) break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
					
				mLoadingDialog.dismiss();
				if(!new File(Myinfo_OriginalFilePath).exists()) return;
					
				// Requests a square crop, aspectX 1 to aspectY 1, written to Myinfo_SaveFileUri,
				// and the result comes back as CROP_FROM_IMG.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Myinfo_OriginalFileUri, "image/*");
				intent.putExtra("output", Myinfo_SaveFileUri);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("noFaceDetection", true);
				startActivityForResult(intent, CROP_FROM_IMG);
			}
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			ChatRoomPhotoDialog photoDialog = (ChatRoomPhotoDialog)dialog;
			int id = photoDialog.getId();
			ImageView targetImgview = photoDialog.getTargetImgview();
			
			if(id == R.id.chat_room_photo_dialog_btnProfileFromCamera){
				Myinfo_OriginalFileUri = mProfilepicController.createOriginalFile();
				Myinfo_OriginalFilePath = Myinfo_OriginalFileUri.getPath();
				Myinfo_SaveFileUri = mProfilepicController.createSaveCropFile();
				Myinfo_SaveFilePath = Myinfo_SaveFileUri.getPath();
				mProfilepicController.doTakePhotoAction(targetImgview, Myinfo_OriginalFileUri);		//다음절차는 onActivityResult에서
			}else if(id == R.id.chat_room_photo_dialog_btnProfileFromAlbum){
				mProfilepicController.doTakeAlbumAction(targetImgview);
			}
		}
		
		  /**
		   * Request codes matched in onActivityResult.
		   */
		  private final int PICK_FROM_CAMERA = 28;
		  private final int PICK_FROM_ALBUM = 999;
		  private final int CROP_FROM_IMG = 19;
		  
		/**
		 * Starts cls in a new task, clearing any instances above it, with the extra type "chat".
		 */
		private void startActivityNew(Class<?> cls) {
			 Intent mIntent = new Intent();
			 mIntent.setClass(mActivity, cls);
			 mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 mIntent.putExtra("type", "chat");
			 mActivity.startActivity(mIntent);
	  }
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(resultCode != RESULT_OK){
				return;
			}
			
			switch(requestCode){
				case CROP_FROM_IMG:
				{
						String fileName = Myinfo_SaveFilePath;
						
						String user_seq = ClientMain.getInstance().getMyId();
						String other_seq = ClientMain.getInstance().getOtherId();
						
						// When the list is not ready yet, the wait task takes over the upload;
						// otherwise the upload starts at once.
						if(listView == null) {
							myTaskListviewRefresh aTask = new myTaskListviewRefresh();
							aTask.execute();
							break;
						} else {
							CDialog.showLoading(mActivity);
							upLoadChatImage();
						}
				}
				break;

				case PICK_FROM_CAMERA:
				{
					// A new crop file is created here, so the saved path points at this crop
					// output rather than at any earlier one.
					Myinfo_SaveFileUri = mProfilepicController.createSaveCropFile();
					Myinfo_SaveFilePath = Myinfo_SaveFileUri.getPath();
					
					File mFile = new File(Myinfo_OriginalFilePath);
					// When the photo is already on disk the crop starts directly; this crop,
					// unlike the one in myTaskTransform, sets no aspect ratio.
					if(mFile.exists()){
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(Myinfo_OriginalFileUri, "image/*");
						intent.putExtra("output", Myinfo_SaveFileUri);
						intent.putExtra("noFaceDetection", true);
						startActivityForResult(intent, CROP_FROM_IMG);
					}else{
						myTaskTransform aTask = new myTaskTransform();
						aTask.execute();
					}
				}
				break;
				
				case PICK_FROM_ALBUM:
				{
					// The album's content Uri is resolved to a file path through MediaStore, and
					// that file is uploaded as it is, without cropping.
					Uri selectImageuri = data.getData();
					String selectedPath = selectImageuri.getPath();
					
					String originalFilePath = getRealContentPathFromUri(selectImageuri);
					
					Myinfo_SaveFilePath = originalFilePath;
					
					String user_seq = ClientMain.getInstance().getMyId();
					String other_seq = ClientMain.getInstance().getOtherId();
					
					File mFile = new File(Myinfo_SaveFilePath);
					
					if(listView == null) {
						myTaskListviewRefresh aTask = new myTaskListviewRefresh();
						aTask.execute();
						break;
					} else if(mFile.length() > 20000000L) {
						Toast toast = Toast.makeText(mActivity,mActivity.getString(R.string.chat_file_size), Toast.LENGTH_LONG);
						toast.show();
					}else{
						CDialog.showLoading(mActivity);
						upLoadChatImage();
					}
				}
				break;
			}
		}
		
		/**
		 * Adds a placeholder "P" row with no image URL, which getView shows as a spinner, and
		 * uploads the file at Myinfo_SaveFilePath. The placeholder is not stored in the database
		 * and is removed when the upload reply arrives in onTaskComplete.
		 */
		private void upLoadChatImage(){
			String strDT = getNowTime();
			String deviceDate =  getDeviceTime();
			// The non-zero sizes 20 and 28 make getView size the placeholder: height 28 exceeds
			// width 20, so the height is 100 dp and the width is 100 dp*20/28, about 71 dp.
			ChatData chatData = new ChatData("P",1,Const.user_seq,Const.otherSEQ,deviceDate,strDT,Const.otherNickName,false,true,"","","","","",20,28,true);
			
			dataArray.add(chatData);
			DataAdapter dAdapter = (DataAdapter)listView.getAdapter();
			dAdapter.notifyDataSetChanged();
			listView.setSelection(dataArray.size()-1);
			
			String fileName = Myinfo_SaveFilePath;
			
			String user_seq = Const.user_seq;
			String auth_key = PreferenceUtil.instance(mActivity).authKey();
			
			Protocol.getInstance().reqDEF_UPIMG_CHAT(instance, user_seq, auth_key, fileName);
		}
		
		/**
		 * Returns the file path of the first row for uri ordered by date_modified newest first, or
		 * of the newest image in external storage when uri is null; it returns null when nothing
		 * matches.
		 */
		private String getImageFilePath(Uri uri) {
			String path = null;
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor mCursor = getContentResolver().query(uri == null ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : uri, projection, null, null, "date_modified desc");

			if (mCursor != null && mCursor.getCount() >= 1) {
				int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				mCursor.moveToFirst();
				path = mCursor.getString(column_index);

				return path;
			} else {
				return null;
			}
		}
		
		/**
		 * Reads the MediaStore DATA column for uri and closes the cursor in every case, including
		 * when the query or the read throws.
		 */
		private String getRealContentPathFromUri(Uri uri) {
			Cursor cursor = null;

			try {
				String proj[] = { MediaStore.Images.Media.DATA };

				cursor = mActivity.getContentResolver().query(uri, proj, null, null, null);

				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				cursor.moveToFirst();

				return cursor.getString(column_index);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		@SuppressLint("NewApi")
		private void showPopup(String message,final String tMessage){
			AlertDialog.Builder ab;
			try {
				ab = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);	
			} catch(NoSuchMethodError err) {
				ab = new AlertDialog.Builder(mActivity);
			}
			ab.setIcon(R.drawable.ic_launcher)
			.setTitle(mActivity.getString(R.string.app_name))
			.setMessage(message)
			.setPositiveButton(mActivity.getString(R.string.chat_copy_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			
			.setNegativeButton(mActivity.getString(R.string.chat_copy_okay), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ClipboardManager mClipboardManager=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					mClipboardManager.setText(tMessage);
					
					Toast.makeText(getBaseContext(), "확인", Toast.LENGTH_SHORT).show();
				}
			});
			
			ab.show();
		}
		
		/**
		 * Takes the partner from a pending push message: the text before the first "^" is read,
		 * and when it starts with "C" the rest is the partner's sequence. For example, "C123^..."
		 * sets otherSEQ to "123". Malformed text, such as an empty first token, throws inside the
		 * try and is ignored.
		 */
		private void checkPush() {
			if (!Const.gcm_msg.equals("")) {
				try {

					String msg = Const.gcm_msg;
			
					String first = "";

					StringTokenizer st = new StringTokenizer(msg,"^");
					if(st.hasMoreTokens()){
						first = st.nextToken();
					}

					String pushType = first.substring(0, 1);


					if (pushType.equals("C")) {
						String otherSEQ = first.substring(1);

						Const.otherSEQ = otherSEQ;
					}
				} catch (Exception e) {
					

				}
			}
		}
		
		@SuppressLint("NewApi")
		private AlertDialog createForceExit() {
			AlertDialog.Builder ab;
			
			try {
				ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);	
			} catch(NoSuchMethodError err) {
				ab = new AlertDialog.Builder(mContext);
			}

	        ab.setIcon(R.drawable.ic_launcher);
	        ab.setTitle(mContext.getString(R.string.app_name));
	        ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
	               .setCancelable(false)
	               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                   	moveTaskToBack(true); 
	                   	android.os.Process.killProcess(android.os.Process.myPid() );  
	                   	if(MainActivity.getInstance() != null) {
	                   		MainActivity.getInstance().finish();
	                   		MainActivity.getInstance().setInstance(null);
	                   	}
	                   }
	               });

	         return ab.create();
		}
}
