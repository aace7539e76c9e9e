/*
 * Builds the friend-list page view, fills it from server responses and handles the actions on each
 * row. set inflates the layout, prepares the image options, binds an adapter to friendsListArray
 * and sends the first list request (ALT_0020). Responses come in through onTaskComplete, which
 * routes on protocolType. ALT_0020 refills the shared list and refreshes the adapter. ALT_0030
 * (delete) triggers a new fetch. CHA_0020 writes the chat target into static Const fields and
 * opens ChatRoomActivity. A "444" result in any response shows a non-cancelable exit dialog, and
 * mDialog holds whichever dialog is currently shown.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cydetra.flus.R;
import com.cydetra.flus.chat.activity.ChatRoomActivity;
import com.cydetra.flus.chat.client.ClientMain;
import com.cydetra.flus.data.Const;
import com.cydetra.flus.data.Menu_FriendListData;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DBManager;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListViewPager implements DoneTaskListener {
	
	private Intent mIntent;
	private ListView listFriends;
	private FriendListAdapter fAdapter;
	
	private Activity mActivity;
	private Context mContext;
	
	/**
	 * The adapter holds this same list instance, so rows follow it only while it is cleared and
	 * refilled in place and notifyDataSetChanged is called; assigning a new list would leave the
	 * adapter on the old one.
	 */
	public ArrayList<Menu_FriendListData> friendsListArray = null;
	/**
	 * Shared by the delete dialog and the force-exit dialog; each path dismisses the current one
	 * before showing a new one, so only one is visible at a time.
	 */
	private AlertDialog mDialog = null;
	
	private DBManager db = null;

	/**
	 * Must run before anything else here, because it sets mContext and mActivity, which every
	 * request, dialog and intent uses.
	 */
	public android.view.View set(Context context, Activity activity,LayoutInflater inflater,View viewToProcess){
		mActivity = activity;
		mContext = context;
		
		
		View v = inflater.inflate(R.layout.activity_friend_list, null);
		// defaultOptions has to exist before init, since init attaches the adapter whose getView
		// passes these options to the image loader.
		imageOptionInit();
		init(v);
		
		return v;
	}
	
	private void init(View v){
		db = new DBManager(mActivity);
		friendsListArray = new ArrayList<Menu_FriendListData>();
		fAdapter = new FriendListAdapter(mContext,R.layout.item_friend_list,friendsListArray);
		listFriends = (ListView) v.findViewById(R.id.chatting_friend_list);
		listFriends.setAdapter(fAdapter);
		
		// The list starts empty; rows appear only once the ALT_0020 response is handled in
		// onTaskComplete.
		reqFriendList();
	}
	
	private void reqDeleteFriend(String friend_userseq){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		// Sends ALT_0030 with the user's own seq and auth key; on a "200" result onTaskComplete
		// fetches the list again so the removed row disappears.
		Protocol.getInstance().reqALT_0030(mContext, userseq, auth_key, friend_userseq);
	}
	
	public void reqFriendList(){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqALT_0020(mContext, userseq, auth_key);
	}
	
	private DisplayImageOptions defaultOptions;
	private void imageOptionInit(){
		
		// Images are cached on disk but not in memory and decoded as RGB_565 (2 bytes per pixel
		// instead of 4 for ARGB_8888). IN_SAMPLE_INT downsamples by an integer factor, so a 400px
		// image shown in 150px would be decoded at 1/2 size.
		defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createDeleteFriend(String friend_userseq) {
		
		String friendSeq = friend_userseq;
    	
    	AlertDialog.Builder ab;
    	
    	// The themed two-argument Builder exists only from API 11; on older platforms the call
    	// throws NoSuchMethodError and the default-theme builder is used.
    	try {
    		ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        } catch (NoSuchMethodError e) {
        	ab  = new AlertDialog.Builder(mContext);
        }
    	
        ab.setIcon(R.drawable.ic_launcher);
        ab.setTitle(mContext.getString(R.string.popup_friend_list_delete_popup_title));
        ab.setMessage(mContext.getString(R.string.popup_friend_list_delete_popup_context))
        .setCancelable(true)
    	.setPositiveButton(mContext.getString(R.string.popup_friend_list_delete_popup_ok), new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int which) {
    			// The server delete is sent and the locally stored data for this user/friend pair
    			// is removed at once, without waiting for the server result.
    			String userseq = PreferenceUtil.instance(mContext).userSeq();
    			reqDeleteFriend(friendSeq);
    			db.removeOtherAllData(userseq, friendSeq);
			}
		}).setNegativeButton(mContext.getString(R.string.popup_friend_list_delete_popup_cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
        
        return ab.create();
    }
	
	class FriendListAdapter extends BaseAdapter{
		Context context;
		ArrayList<Menu_FriendListData> items;
		int layout;
		LayoutInflater mInflater;
		
		public FriendListAdapter(Context context,int layout,ArrayList<Menu_FriendListData> items){
			this.context = context;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
			this.layout = layout;
		}
		

		@Override
		public int getCount() {
			// Reads the size of the shared list, so the count changes as soon as onTaskComplete
			// clears or adds to it.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows do not use getItem or getItemId; getView reads the list directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Recycled views are reused, but every listener below is set again on each call, so a
			// recycled row always acts for its current position.
			if(convertView == null){
				convertView = mInflater.inflate(layout, parent,false);
			}
			
			ImageView imgUser = (ImageView)convertView.findViewById(R.id.img_frined_list_user);
			TextView txtUserName = (TextView)convertView.findViewById(R.id.txt_frined_list_name);
			Button btnChat = (Button) convertView.findViewById(R.id.btn_friend_list_chat);
			Button btnFacebook = (Button) convertView.findViewById(R.id.btn_friend_list_facebook);
			
			// Copied into final locals so the click listeners keep the values for this row.
			final String otherImgUrl = items.get(position).getTimgurl();
			final String otherNickName = items.get(position).getFriend_nm();
			final String friend_mat_seq = items.get(position).getFriend_mat_seq();
			final String userseq = items.get(position).getFriend_userseq();
			final String fbUri = items.get(position).getFburl();
			
			ImageLoader.getInstance().displayImage(otherImgUrl, imgUser, defaultOptions);
			txtUserName.setText(otherNickName);
			
			imgUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the profile only when no WhoAreYouActivity instance is live, so
					// repeated taps don't start another one.
					if(WhoAreYouActivity.getInstance() == null){
						mIntent = new Intent(mContext, WhoAreYouActivity.class);
						mIntent.putExtra("isWhoAreYou", false);
						mIntent.putExtra("tgt_mat_seq", friend_mat_seq);
						mIntent.putExtra("reg_gubun", "");
						mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						mContext.startActivity(mIntent);
					}
				}
			});
			
			btnChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.clickButton(mActivity, "chatting", "Press Button", "chat_icon_touch");
					// The chat room is not opened here; it opens when the CHA_0020 response
					// reaches onTaskComplete.
					reqChatServer(userseq);
				}
			});
			
			btnFacebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIntent = new Intent(Intent.ACTION_VIEW);
			        // The friend's fburl value is appended to the Facebook base address and opened
			        // in any app that handles ACTION_VIEW.
			        Uri uri = Uri.parse("http://www.facebook.com/"+fbUri);
			        mIntent.setData(uri);
			        mContext.startActivity(mIntent);
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Looks up the friend seq by position when the long press happens, so a refill
					// of the list since binding is taken into account.
					String friend_userseq = friendsListArray.get(position).getFriend_userseq();
					if(mDialog == null){
						mDialog = createDeleteFriend(friend_userseq);
						mDialog.show();
					}else{
						// The earlier dialog is dismissed before it is replaced, so a second long
						// press never stacks two dialogs.
						mDialog.dismiss();
						mDialog = createDeleteFriend(friend_userseq);
						mDialog.show();
					}
					return true;
				}
			});

			return convertView;
		}
		
	}
	
	private void reqChatServer(String otherseq) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		
		Protocol.getInstance().reqCHA_0020(mContext, userseq, auth_key, otherseq);
	}
	
	private String getDeviceSdcardPath() {

		String ext_storage_state = Environment.getExternalStorageState();
		// Returns the literal "unmounted" unless external storage is mounted read-write.
		String sdcard_path = "unmounted";

		if (ext_storage_state.equals(Environment.MEDIA_MOUNTED)) {
			sdcard_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		return sdcard_path;
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
    	AlertDialog.Builder ab;
    	
    	try {
    		ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        } catch (NoSuchMethodError e) {
        	ab  = new AlertDialog.Builder(mContext);
        }
        ab.setIcon(R.drawable.ic_launcher);
        ab.setTitle(mContext.getString(R.string.app_name));
        ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
        .setCancelable(false)
    	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int which) {
				// Finishes MainActivity and clears its static instance, then finishes the host
				// activity; the dialog cannot be cancelled, so OK is the only way out.
				if(MainActivity.getInstance() != null){
					MainActivity.getInstance().finish();
					MainActivity.getInstance().setInstance(null);
				}	
				mActivity.finish();
			}
		});
        
        return ab.create();
    }


	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		// optString returns an empty string for a missing key, so the equals calls below don't
		// throw on absent fields.
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");
		
		// Checked before protocolType, so "444" forces the exit dialog whatever the request was.
		if("444".equals(strResult)){
			if(mDialog == null){
				mDialog = createForceExit();
				mDialog.show();
			}
			else{
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
		}else{
			if(protocolType.equals("ALT_0020")){
				JSONObject data = result.optJSONObject("data");
				if("200".equals(strResult)){
					
					
					JSONArray friendList = data.optJSONArray("friendlist");
					
					// The list is cleared before it is refilled, so repeated responses replace the
					// rows instead of duplicating them; entries keep the server's order.
					if(friendsListArray !=null)
						friendsListArray.clear();
					for(int i =0 ; i < friendList.length(); i++){
						JSONObject jobj = friendList.getJSONObject(i);
						String friend_mat_seq = jobj.optString("friend_mat_seq");
						String friend_nm = jobj.optString("friend_nm");
						String friend_userseq = jobj.optString("friend_userseq");
						String fburl = jobj.optString("fburl");
						String timgurl= jobj.optString("timgurl");
						String timgwidth = jobj.optString("timgwidth");
						String timgheight = jobj.optString("timgheight");
						
						Menu_FriendListData fItem = new
								Menu_FriendListData(friend_mat_seq, friend_nm, friend_userseq, fburl, timgurl, timgwidth, timgheight);
						friendsListArray.add(fItem);
						
					}
					fAdapter.notifyDataSetChanged();
				}else{
					Utils.showErrorMessage(mContext, strMessage);
					// On failure only the error is shown and the loading indicator hidden; the
					// rows from earlier stay as they were.
					CDialog.hideLoading();
				}
			}else if(protocolType.equals("ALT_0030")){
				if("200".equals(strResult)){
					reqFriendList();
				}else{
					Utils.showErrorMessage(mContext, strMessage);
				}
				
			}else if(protocolType.equals("CHA_0020")){
				if("200".equals(strResult)){
					// getJSONObject throws JSONException when data or touserinfo is missing, and
					// the method's throws clause passes that on to its caller.
					JSONObject data = result.getJSONObject("data");
					String serverip = data.optString("serverip");
					
					JSONObject touserinfo = data.getJSONObject("touserinfo");
					
					String userseq = touserinfo.optString("userseq");
					String nick_nm = touserinfo.optString("nick_nm");
					String tprourl = touserinfo.optString("tprourl");
					
					// All chat target values are written to static Const fields before
					// ChatRoomActivity is started.
					Const.CHAT_IP = serverip;
					Const.device_sdcard_path = getDeviceSdcardPath();
					
					Const.otherSEQ = userseq;
					Const.otherNickName = nick_nm;
					Const.otherImgUrl = tprourl;
					
					// With no live chat room, it starts one with request code 0. SINGLE_TOP with
					// CLEAR_TOP reuses an existing instance at the top of the task instead of
					// stacking a new one.
					if(ChatRoomActivity.getInstance() == null){
						mIntent = new Intent(mActivity, ChatRoomActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						mActivity.startActivityForResult(mIntent, 0);
					}else{
						// When a chat room is live, its ClientMain is disposed and the static
						// instance cleared before the room is started again for the new friend.
						ClientMain.getInstance().dispose();
						ChatRoomActivity.instance = null;
						
						mIntent = new Intent(mActivity, ChatRoomActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						mActivity.startActivityForResult(mIntent, 0);
					}
					
				}else{
					Utils.showErrorMessage(mContext, strMessage);
				}
				
			}
			
		}
		
	}

}
