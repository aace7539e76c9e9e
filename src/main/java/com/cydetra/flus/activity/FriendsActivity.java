/*
 * Shows the user's friend list from the server and lets the user open a chat, a profile or a
 * Facebook page from each row, or pick rows to delete. Both onCreate (through init) and onResume
 * send the CHA_0035 list request. onTaskComplete switches on the reply's protocolType: CHA_0035
 * rebuilds chatListArray and swaps between the list and empty-state layouts, ALT_0035 re-requests
 * the list after a delete, and CHA_0020 fills Const fields and opens ChatRoomActivity. The click
 * listener, the adapter and onTaskComplete share isEditMode, checkCnt and the header buttons, so
 * every path that leaves edit mode must reset all three together.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydetra.flus.R;
import com.cydetra.flus.chat.activity.ChatRoomActivity;
import com.cydetra.flus.chat.client.ClientMain;
import com.cydetra.flus.data.Const;
import com.cydetra.flus.data.Menu_ChatListData;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DBManager;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;
import com.cydetra.flus.util.ViewHolderHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends Activity implements DoneTaskListener{
	/**
	 * The same list object is handed to ChatListAdapter in init, so onTaskComplete fills it in
	 * place with clear and add; assigning a new list here would leave the adapter drawing the old
	 * one.
	 */
	public  ArrayList<Menu_ChatListData> chatListArray = null;
	private ChatListAdapter cAdapter;
	private ListView listChat;
	private Intent mIntent;
	private Activity mActivity;
	private Context mContext;
	/**
	 * Static reference set in onCreate and cleared in onDestroy, so other classes can reach this
	 * screen through getInstance().
	 */
	public static FriendsActivity instance = null;
	private DisplayImageOptions defaultOptions;
	/**
	 * One slot shared by the delete-confirmation and force-exit dialogs; each caller dismisses
	 * whatever is here before showing a new one, so only one of them is on screen.
	 */
	private AlertDialog mDialog = null;
	private JSONArray jsonDbArray = null;
	/**
	 * When true, rows show their check toggles, row taps no longer start a chat, and the left
	 * header button cancels the selection instead of going back.
	 */
	private boolean isEditMode = false;
	/**
	 * Goes up and down with the row toggles and is reset to zero by setUnCheckList and by each
	 * list reload; while it is zero the edit button stays disabled.
	 */
	private int checkCnt = 0; // 리스트 삭제 선택 카운트
	private Button btnMenu;
	private Button btnEdit;
	private RelativeLayout layNoClick;
	private DBManager db = null;
	private LinearLayout layBackground;
	private LinearLayout layNoListBackground;
	private Button btnGoMatching;
	private ImageView imgNoList;
	private TextView txtNoList;
	
	/**
	 * Returns null before onCreate has run and after onDestroy, so callers have to check the
	 * result.
	 */
	public static FriendsActivity getInstance(){
		return instance;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// mActivity is already set because onCreate always runs before onStart.
		Analytics.sceneOnStart( mActivity);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.sceneOnStop( mActivity);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		mActivity = this;
		Analytics.initTracker( mActivity, "Friends");

		instance = this;
		
		init();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer FriendsActivity may already have stored itself in instance before this one is
		// destroyed; the check keeps that newer reference from being cleared.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the list whenever the screen comes back, for example from a chat or profile
		// screen; on a first launch init and this call both send the request.
		setRefreshList();
	}

	private void init(){
		mContext = this;

		chatListArray = new ArrayList<Menu_ChatListData>();
		
		// The adapter reads chatListArray directly, which is why list changes elsewhere only need
		// notifyDataSetChanged.
		cAdapter = new ChatListAdapter( mContext, R.layout.item_chat_list, chatListArray);
		listChat = (ListView)findViewById(R.id.chatting_chat_list);
		listChat.setAdapter(cAdapter);

		btnMenu = (Button)findViewById(R.id.btn_chat_list_back);
		btnMenu.setOnClickListener(mOnClickListener);
		btnEdit = (Button)findViewById(R.id.btn_chat_edit);
		btnEdit.setOnClickListener(mOnClickListener);
		
		layNoClick = (RelativeLayout)findViewById(R.id.lay_chat_dont_click);
		
		layBackground = (LinearLayout)findViewById(R.id.lay_friend_background);
		layNoListBackground = (LinearLayout)findViewById(R.id.lay_friend_no_list_background); 
		btnGoMatching = (Button)findViewById(R.id.btn_friend_go_matching);
		btnGoMatching.setOnClickListener(mOnClickListener);
		imgNoList = (ImageView)findViewById(R.id.img_friend_no_list);
		txtNoList = (TextView)findViewById(R.id.txt_friend_no_list);
		

		reqChatList();

	}
	
	public void setRefreshList(){
		 reqChatList();
	}
	
	
	private void reqChatList(){

		// Each request reads the user number and auth key from PreferenceUtil at call time rather
		// than caching them.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		
		Protocol.getInstance().reqCHA_0035(mContext, userseq, auth_key);
	}
	
	private void reqDelSelectList(JSONArray delJsonArray){

		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		
		// The selected rows go to the server as the JSON array text built by setDeleteJsonArray.
		Protocol.getInstance().reqALT_0035(mContext, userseq, auth_key, delJsonArray.toString());
		
	}
	
	
	/**
	 * Builds one object per checked row; with rows A (seq "12", checked), B (unchecked) and C (seq
	 * "34", checked) the result is [{"friend_userseq":"12"},{"friend_userseq":"34"}]. It also
	 * shows the loading dialog, which the ALT_0035 branch of onTaskComplete hides again.
	 */
	private JSONArray setDeleteJsonArray(){
		CDialog.showLoading( mContext);
		
		JSONArray delJsonArray = new JSONArray();
	
		
		for(int i=0;i<chatListArray.size();i++){
			if(chatListArray.get(i).isDelCheck()){
				JSONObject jobj = new JSONObject(); 

				try{
				 jobj.put("friend_userseq", (chatListArray.get(i).getUserseq().toString()));
				}catch(JSONException e){
					e.printStackTrace();
				}
				delJsonArray.put(jobj);
			}
		}
		return delJsonArray;
	}
	
	
	/**
	 * Clears every delete flag and the counter but does not redraw; the caller runs
	 * notifyDataSetChanged afterwards.
	 */
	private void setUnCheckList(){
		for(int i=0;i<chatListArray.size();i++){
			Menu_ChatListData item = chatListArray.get(i);
			if(item.isDelCheck()){
				chatListArray.get(i).setDelCheck(false);  
			}
		}
		checkCnt = 0;
	}
	
	
	/**
	 *  채팅 시작 
	 */
	private void reqChatServer(String otherseq){

		// Called from a row tap and from the unread badge; the CHA_0020 branch of onTaskComplete
		// uses the reply to open the chat room.
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
	// APi 0020으로 튼 url- 상대 유저의 프로필 사진,유저번호,서버주소  리턴
		Protocol.getInstance().reqCHA_0020(mContext, userseq, auth_key, otherseq);
	}
	
	

    /**
     * Returns the external storage root when it is mounted and the literal "unmounted" otherwise;
     * the CHA_0020 handler stores the result in Const.device_sdcard_path.
     */
    private String getDeviceSdcardPath(){
    	String state = Environment.getExternalStorageState(); 
    	String sdcardPath = "";

    	if (state.equals(Environment.MEDIA_MOUNTED)){ 
    	    sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	}
    	else{
    		sdcardPath = "unmounted";
    	}
    	return sdcardPath;
    }
    
	
    
    
	/**
	 * The two-argument Builder constructor with a theme is missing on older Android releases, so
	 * the NoSuchMethodError catch falls back to the default-theme builder.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createDeleteFriend(){
		AlertDialog.Builder ab;
		
		try{
			ab = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
		}catch(NoSuchMethodError e){
			ab = new AlertDialog.Builder(mContext);
		}
		
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.popup_friend_list_delete_popup_title));
		ab.setMessage(mContext.getString(R.string.popup_friend_list_delete_popup_context)).setCancelable(true)
		.setPositiveButton(mContext.getString(R.string.popup_friend_list_delete_popup_ok), new DialogInterface.OnClickListener(){
		                    
		     public void onClick(DialogInterface dialog, int which){
		    	 
		    	
		    	 // setDeleteJsonArray runs first, so the loading dialog is already showing when
		    	 // the delete request goes out.
		    	 reqDelSelectList(setDeleteJsonArray());
		     }
		}).
		setNegativeButton(mContext.getString(R.string.popup_friend_list_delete_popup_cancel), new DialogInterface.OnClickListener(){
			     // Cancel only closes the dialog; the rows stay checked and the screen stays in
			     // edit mode.
			     public void onClick(DialogInterface dialog, int which){
			                // 'No'
			                return;
		}
		});
		                                                       
		return ab.create();
	}
	
	
	/**
	 * Not cancelable, so the only way out is OK, which closes MainActivity (and clears its static
	 * instance) and then this screen.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createForceExit(){
		AlertDialog.Builder ab;
		
		try{
			ab = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
		}catch(NoSuchMethodError e){
			ab = new AlertDialog.Builder(mContext);
		}
		
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context)).setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
		                    
		     public void onClick(DialogInterface dialog, int which){
		    	 
		    	 if(MainActivity.getInstance() != null){
		    		MainActivity.getInstance().finish();
		    		MainActivity.getInstance().setInstance(null);
		    	 }
		    	 
		    	 mActivity.finish();
		     }
		});
		                                                       
		return ab.create();
	}
	
	
	private void setAnimation2(){
		 AnimationSet animSet = new AnimationSet(true);
		
		
	}
	
	
	/**
	 * Plays a fade from opaque to transparent over 1000 ms together with a scale over 800 ms on
	 * the empty-list image; the end callback restarts the same set, so it loops for as long as the
	 * view lives.
	 */
	private void setAnimation(){
		AnimationSet animSet2 = new AnimationSet(true);
		Animation aAlpha = new AlphaAnimation(1.0f, 0.0f);
		aAlpha.setFillEnabled(true);
		aAlpha.setDuration(1000);
		animSet2.addAnimation(aAlpha);
		
		// Scales both axes from 0 to 2 times the view's size, pivoting at 0.5 of its own width and
		// height, which is the centre.
		Animation aScale = new ScaleAnimation(0.0f, 2.0f, 0.0f, 2, 
  												Animation.RELATIVE_TO_SELF, (float) 0.5,
  												Animation.RELATIVE_TO_SELF, (float) 0.5);
		aScale.setFillEnabled(true);
		aScale.setDuration(800);
		animSet2.addAnimation(aScale);
		
		
		
        imgNoList.startAnimation(animSet2);
		animSet2.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationEnd(Animation animation) {
                	imgNoList.startAnimation(animSet2);
                }
		});
		
	}
	
	
	
	   /**
	    * One listener shared by the edit, back/menu and go-matching buttons, chosen by view id.
	    */
	   private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		      public void onClick(View v) {
		         switch (v.getId()) {
		         
		         // Outside edit mode the first press only enters it, with the edit button disabled
		         // until a row toggle makes checkCnt non-zero; a press inside edit mode asks to
		         // confirm the delete.
		         case R.id.btn_chat_edit: 
		        	 if(isEditMode){
		        		 // Both branches end by showing a new confirmation; the else branch first
		        		 // dismisses the dialog already held in mDialog.
		        		 if(mDialog == null){
		        			 mDialog = createDeleteFriend();
		        			 mDialog.show();
		        		 }else{
		        			 mDialog.dismiss();
		        			 mDialog = createDeleteFriend();
		        			 mDialog.show();
		        		 }

		        	 }else{
		        		 isEditMode = true;
		        		 btnMenu.setBackgroundResource(R.drawable.btn_back);
		        		 btnEdit.setBackgroundResource(R.drawable.chat_clear_non_ok_bt);
		        		 btnEdit.setAlpha(1.0f);
			        	 btnEdit.setEnabled(false);
		        		 cAdapter.notifyDataSetChanged(); 
		        	 }
		        	 break;
		         // In edit mode this cancels the selection and restores the normal header, and
		         // only outside edit mode does it act as back.
		         case R.id.btn_chat_list_back:
		        	 if(isEditMode){
		        		 setUnCheckList();
		        		 isEditMode = false;
		        		 btnMenu.setBackgroundResource(R.drawable.btn_menu);
		        		 btnEdit.setBackgroundResource(R.drawable.chat_clear_bt);
		        		 btnEdit.setAlpha(1.0f);
			        	 btnEdit.setEnabled(true);
		        		 cAdapter.notifyDataSetChanged(); 
		        	 }else{
		        		 onBackPressed();
		        	 }
		        	break; 
		         case R.id.btn_friend_go_matching:

		        	 // Closes this screen and then asks the sliding menu to close as well.
		        	 FriendsActivity.this.finish();
		        	 SlidingMenuBuilderBase.getInstance().setCloseSlide();
		        	break;
		         }
		      }
		   };

	
	   
	
	/**
	 * Draws rows straight from the shared items list by position and keeps the per-row delete flag
	 * on each Menu_ChatListData, not on the view.
	 */
	class ChatListAdapter extends BaseAdapter {
		int layout;
		Context context;
		LayoutInflater mInflater;
		ArrayList<Menu_ChatListData> items;

		public ChatListAdapter(Context context, int layout, ArrayList<Menu_ChatListData> items) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.items = items;
			this.layout = layout;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Row views are recycled, so every visibility, checked state and listener below is set
			// again for each position; skipping one would leak the previous row's state into this
			// one.
			if (convertView == null) {
				convertView = mInflater.inflate(layout, parent, false);
			}
			
			ImageView imgUser = (ImageView)ViewHolderHelper.get(convertView, R.id.img_chat_list_user);
			final TextView txtUserName = (TextView)ViewHolderHelper.get(convertView, R.id.txt_chat_list_user_name);
			final TextView txtLastMsg = (TextView)ViewHolderHelper.get(convertView, R.id.txt_chat_list_message);
			final LinearLayout btnChat = (LinearLayout)convertView.findViewById(R.id.btn_chat_list_chat);
			final TextView txtChatCnt = (TextView)convertView.findViewById(R.id.txt_chat_list_chat_cnt);
		    final Button btnFacebook = (Button)convertView.findViewById(R.id.btn_friend_list_facebook);
		    
			final String imgUrl = items.get(position).getProurl();
			final String userName = items.get(position).getNick_nm();
			final String userseq = items.get(position).getUserseq(); 
			
			ImageLoader.getInstance().displayImage(imgUrl, imgUser,defaultOptions);
			txtUserName.setText(userName);
			txtLastMsg.setText(items.get(position).getJob_nm());

			// unreadcnt must be a whole number in text form: "5" shows 5 and a visible badge,
			// "150" shows "99+", and "0" hides the badge.
			int cntChat = Integer.parseInt(items.get(position).getUnreadcnt());
			if(cntChat<100){
				txtChatCnt.setText(items.get(position).getUnreadcnt());
			}else{
				txtChatCnt.setText("99+");
			}
			
			if(cntChat == 0){
				btnChat.setVisibility(View.GONE);
			}else{
				btnChat.setVisibility(View.VISIBLE);
			}
			
			// The Facebook button appears only when fbopen_yn is exactly "Y"; any other value,
			// including an empty one, hides it.
			if("Y".equals(items.get(position).getFbopen_yn())){
				btnFacebook.setVisibility(View.VISIBLE);
			}else{
				btnFacebook.setVisibility(View.GONE);
			}
			
			
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Row taps do nothing in edit mode so picking rows for deletion never starts a
					// chat.
					if(isEditMode == false){
						// Google Analytics - 설정
						Analytics.clickButton( mActivity, "chatting", "Press Button", "chat_icon_touch");	

						// layNoClick is shown before the CHA_0020 request so the list can't be
						// tapped again while it is pending; its reply in onTaskComplete hides it
						// again.
						layNoClick.setVisibility(View.VISIBLE);
						reqChatServer(userseq);
					}
				}
			});
			
			
			final ToggleButton tbtnEdit = (ToggleButton)ViewHolderHelper.get(convertView, R.id.tbtn_chat_edit_check);
			
			// The check toggle is visible only in edit mode, and its checked state is restored
			// from the item's delete flag because the view may be recycled.
			if(isEditMode){
				tbtnEdit.setVisibility(View.VISIBLE);
			}else{
				tbtnEdit.setVisibility(View.GONE);
			}
			

			
			if(items.get(position).isDelCheck()){
				tbtnEdit.setChecked(true);
			}else{
				tbtnEdit.setChecked(false);
			}

			tbtnEdit.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// Example: checking two rows gives checkCnt 2, and unchecking one leaves 1
					// with delete still enabled; unchecking the last brings it to 0 and disables
					// the button.
					if(tbtnEdit.isChecked()){
						items.get(position).setDelCheck(true);
						checkCnt++;
					}else{
						items.get(position).setDelCheck(false);
						checkCnt--;
					}
					
					if(checkCnt == 0){
		        		 btnEdit.setBackgroundResource(R.drawable.chat_clear_non_ok_bt);
		        		 btnEdit.setAlpha(1.0f);
			        	 btnEdit.setEnabled(false);
					}else{
		        		 btnMenu.setBackgroundResource(R.drawable.btn_back);
		        		 btnEdit.setBackgroundResource(R.drawable.chat_clear_on_ok_bt);
		        		 btnEdit.setAlpha(1.0f);
			        	 btnEdit.setEnabled(true);	        		 
					}
					
				}
			});
			
			
			final String matUserSeq = items.get(position).getUserseq();
			final String facebookId = items.get(position).getFaceid();
			imgUser.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// A new profile screen is started only when WhoAreYouActivity has no live
					// instance, so repeated taps don't stack copies.
					if(WhoAreYouActivity.getInstance() == null){
						
						mIntent = new Intent( mContext, WhoAreYouActivity.class);
						mIntent.putExtra( "isWhoAreYou", false);
						
						mIntent.putExtra( "tgt_mat_seq", matUserSeq);
						mIntent.putExtra( "reg_gubun", "");
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						
						mContext.startActivity( mIntent);
					}
				}
			});
			
			
			// The unread badge starts a chat without checking isEditMode, unlike the row tap.
			btnChat.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Google Analytics - 설정
				Analytics.clickButton( mActivity, "chatting", "Press Button", "chat_icon_touch");

				layNoClick.setVisibility(View.VISIBLE);
				reqChatServer(userseq);
			}
		});

			
			
			
			
			btnFacebook.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					mIntent = new Intent(Intent.ACTION_VIEW);
					// facebookId is added to the end of the Facebook base address, and the view
					// intent lets any app that handles the link open it.
					Uri uri = Uri.parse("http://www.facebook.com/" + facebookId);
					mIntent.setData(uri);

					mContext.startActivity(mIntent);
					
				}
			});
			
			
			
			return convertView;
		}
	}
	
	

	/**
	 * A result of "444" is handled before protocolType is read and shows the force-exit dialog for
	 * any request; all other results are routed by protocolType.
	 */
	public void onTaskComplete( JSONObject result) throws JSONException {
		
		String protocolType = result.optString( "protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");
		
		if ("444".equals(strResult)) {
			if(mDialog == null){
				mDialog = createForceExit();
				mDialog.show();
			}else{
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
		}
		else{
			// optString returns an empty string instead of null when protocolType is missing, so
			// the equals calls cannot fail on null and such a reply falls to the final else.
			if(protocolType.equals("CHA_0035")){
				
				if ("200".equals(strResult)) {
					JSONObject data = result.optJSONObject("data");
					JSONArray chatlistArray  = data.optJSONArray("chatFriList");
					
					// An empty list swaps in the no-list layout, starts the looping animation and
					// greys out the edit button at 0.3 alpha so it cannot be pressed.
					if(chatlistArray.length()==0){
						layBackground.setVisibility(View.GONE);
						layNoListBackground.setVisibility(View.VISIBLE);
						setAnimation();
						
						
						isEditMode = false;
						btnMenu.setBackgroundResource(R.drawable.btn_menu);
						btnEdit.setBackgroundResource(R.drawable.chat_clear_bt);
						btnEdit.setEnabled(false);
		        		 btnEdit.setAlpha(0.3f);
					}else{
						layBackground.setVisibility(View.VISIBLE);
						layNoListBackground.setVisibility(View.GONE);
						
						isEditMode = false;
						btnMenu.setBackgroundResource(R.drawable.btn_menu);
						btnEdit.setBackgroundResource(R.drawable.chat_clear_bt);
						btnEdit.setAlpha(1.0f);
						btnEdit.setEnabled(true);
						
					}
					
					// Rebuilding always leaves edit mode (both branches above set it false) and
					// creates each item with its delete flag false, so a reload drops any
					// selection; checkCnt is reset to match.
					chatListArray.clear();
					checkCnt = 0;
					for(int i=0; i<chatlistArray.length(); i++ ){
						
							JSONObject jobj = chatlistArray.optJSONObject(i);
							String userseq = jobj.optString("userseq");
							String nick_nm = jobj.optString("nick_nm");
							String faceId = jobj.optString("faceid");
							String job_nm = jobj.optString("job_nm");
							String prourl = jobj.optString("prourl");
							String prowidth = jobj.optString("prowidth");
							String proheight = jobj.optString("proheight");
							String tprourl = jobj.optString("tprourl");
							String tprowidth = jobj.optString("tprowidth");
							String tproheight = jobj.optString("tproheight");
							String unreadcnt = jobj.optString("unreadcnt");
							String fbopen_yn = jobj.optString("fbopen_yn");
							
							Menu_ChatListData cData = new Menu_ChatListData(userseq, nick_nm, faceId, job_nm, prourl, 
																			prowidth, proheight, tprourl, tprowidth, tproheight, unreadcnt,"",fbopen_yn, false);
							chatListArray.add(cData);
					}
					cAdapter.notifyDataSetChanged();
				}
				
			}
			else if(protocolType.equals("ALT_0035")){
				// After a successful delete the list is requested again, and the removed rows
				// disappear once the CHA_0035 reply rebuilds it.
				if ("200".equals(strResult)) {
					CDialog.hideLoading();
					reqChatList();
					
				}else{
					 
					CDialog.hideLoading();
					Utils.showErrorMessage( mContext, strMessage);
				}
			}else if(protocolType.equals("CHA_0020")){
				if ("200".equals(strResult)) {
					// Unlike the optString reads, getJSONObject throws JSONException when "data"
					// or "touserinfo" is missing, and the exception leaves this method through its
					// throws clause.
					JSONObject data = result.getJSONObject("data");
		
					String serverip = data.optString("serverip");
					
					JSONObject touserinfo = data.getJSONObject("touserinfo");
					
					
					String userseq = touserinfo.optString("userseq");
					String nick_nm = touserinfo.optString("nick_nm");
					String tprourl = touserinfo.optString("tprourl");
			
					// The chat server address and the other user's number, nickname and image URL
					// are put in Const static fields before ChatRoomActivity is started.
					Const.CHAT_IP = serverip;
					Const.device_sdcard_path = getDeviceSdcardPath();
					
					
					Const.otherSEQ = userseq;
					Const.otherNickName = nick_nm;
					Const.otherImgUrl = tprourl;
					
					
					if(ChatRoomActivity.getInstance() ==null){
					  mIntent = new Intent(mActivity, ChatRoomActivity.class); // chat_room 새로  
						mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					  startActivity(mIntent);
					  
					}else{
					  // An existing chat room has its ClientMain disposed and its static instance
					  // cleared before the new room is started with CLEAR_TOP and SINGLE_TOP.
					  ClientMain.getInstance().dispose();
					  ChatRoomActivity.instance = null;
						  
					  mIntent = new Intent(mActivity, ChatRoomActivity.class);
					  mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					  startActivity(mIntent);
		
					}
					// Hides the overlay that the row or badge tap showed, so the list can be
					// tapped again.
					layNoClick.setVisibility(View.GONE);
				
					
				}else{
					layNoClick.setVisibility(View.GONE);
					Utils.showErrorMessage( mContext, strMessage);
				}
			}
		
			else{
				// Any other protocolType shows the server message and hides the loading dialog.
				Utils.showErrorMessage( mContext, strMessage);
				CDialog.hideLoading();
			}
		}
	
		
	}
	
}
