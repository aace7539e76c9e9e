/*
 * Shows a target's friends as a grid of thumbnails. init reads tgt_mat_seq from the launching
 * intent, binds a GridAdapter to friendArrayList and sends a TAR_0060 request through Protocol.
 * onTaskComplete takes the reply, rebuilds friendArrayList and the parallel friendList of
 * full-size image URLs, and sets the title from the nickname. Tapping a cell opens
 * PhotoDetailActivity with the tapped position and friendList. Both lists, the two counters and
 * tgt_mat_seq are saved across recreation, and each thumbnail URL fades in only the first time it
 * is displayed in the process.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cydetra.flus.R;
import com.cydetra.flus.data.DataFriendList;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 친구 리스트화면.
 * 
 */
public class FriendListActivity extends Activity implements DoneTaskListener {
	
	private Context mContext;
	private Activity mActivity;
	private Intent mIntent;
	
	private Button btnBack;
	private TextView txtTitle;
	
	private GridView gridFriend;
	/**
	 * Row data the adapter reads; the same instance is kept for the activity's life and is only
	 * cleared and refilled.
	 */
	private ArrayList<DataFriendList> friendArrayList = null;
	/**
	 * Full-size image URLs, index-aligned with friendArrayList, handed whole to the detail screen.
	 */
	private ArrayList<String> friendList = null;
	private GridAdapter mGridAdapter;
	/**
	 * Starts at 1 and rises by one on each successful list reply.
	 */
	private int pageNum = 1;
	/**
	 * Set from the reply's totalcnt string and carried across recreation.
	 */
	private int totalCnt = 1;
	
	/**
	 * Target whose friends are listed; taken from the launching intent, so it is null when the
	 * extra is absent.
	 */
	private String tgt_mat_seq = null;
	
	private AlertDialog mDialog = null;
	
	/**
	 * 특정이미지가 로드가 완료되면 fadein 시킨다.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Built in imageOptionInit, which onCreate calls before init, so the adapter created in init
	 * never reads it as null.
	 */
	private DisplayImageOptions defaultOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list_whoareyou);
		mActivity = this;
		imageOptionInit();
		init();
	}

	public void init() {
		mContext = this;

		mIntent = getIntent();
		// getStringExtra returns null when the extra is missing, and that null is passed into the
		// request unchanged.
		tgt_mat_seq = mIntent.getStringExtra("tgt_mat_seq");
		
		btnBack = (Button) findViewById(R.id.btn_friend_list_back);
		btnBack.setOnClickListener(mOnClickListener);
		txtTitle = (TextView) findViewById( R.id.txt_friend_list_user_name);
		gridFriend = (GridView) findViewById( R.id.grid_friend_list );
		
		friendArrayList = new ArrayList<DataFriendList>();
		friendList = new ArrayList<String>();
		gridFriend.setOnItemClickListener(mOnItemClickListener);
		
		// The adapter keeps this list instance, so later adds show after notifyDataSetChanged.
		// onRestoreInstanceState fills this same instance.
		mGridAdapter = new GridAdapter( mContext, R.layout.item_like_and_friend_list, friendArrayList );
		gridFriend.setAdapter( mGridAdapter );
		
		// 친구 목록 요청
		reqFriendList(tgt_mat_seq); 
	}
	
	// 회전했을 때 값 누락 방지하기 위해 보호 및 복원
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both lists are ArrayLists, which are Serializable, so they can go into the Bundle as
		// they are.
		if (friendArrayList != null) {
			outState.putSerializable("FriendArrayList", friendArrayList);
		}
		if(friendList != null){
			outState.putSerializable("friendList", friendList);
		}
		outState.putInt("pageNum" , pageNum);
		outState.putInt("totalCnt" , totalCnt);
		// Stored only when non-empty, so after restore an empty or absent value comes back as null
		// from getString.
		if (!TextUtils.isEmpty(tgt_mat_seq)) { outState.putString("tgt_mat_seq", tgt_mat_seq); }
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Into the lists the adapter and the click handler hold; the list requested again in init
			// replaces them when it arrives.
			friendArrayList.addAll((ArrayList<DataFriendList>) savedInstanceState.getSerializable("FriendArrayList"));
			friendList.addAll((ArrayList<String>) savedInstanceState.getSerializable("friendList"));
			mGridAdapter.notifyDataSetChanged();
			// This runs after onCreate, so these values overwrite the field initialisers'
			// defaults.
			pageNum = savedInstanceState.getInt("pageNum");
			totalCnt = savedInstanceState.getInt("totalCnt");
			tgt_mat_seq = savedInstanceState.getString("tgt_mat_seq");
		}
	}
	
	private Button.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_friend_list_back:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	
	private GridView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// gridFriend 클릭시 이미지 상세화면으로 이동
			
			mIntent = new Intent(mContext, PhotoDetailActivity.class);
			// position indexes friendList, which holds full-size image URLs in the same order as
			// friendArrayList because both are added in the same loop.
			mIntent.putExtra("position", position);
			mIntent.putExtra("pictureList", friendList);
			startActivity(mIntent);
		}
	};
	
	private void reqFriendList(String tgt_mat_seq) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		
		// The final argument is passed as an empty string; the reply is handled in onTaskComplete.
		Protocol.getInstance().reqTAR_0060(mContext, userseq, auth_key, tgt_mat_seq, "");
	}
	
	/**
	 * Caches each thumbnail in memory and on disk and decodes it scaled down by an integer factor.
	 * It uses the two-bytes-per-pixel RGB_565 format and shows the same placeholder while loading
	 * and on failure.
	 */
	private void imageOptionInit()
	{
		/**
		 * 디스플레이이미지옵션.
		 */
		defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(R.drawable.flus_img_like_photo_none)
				.showImageOnFail(R.drawable.flus_img_like_photo_none)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab = null;

		try {
			// Same fallback as elsewhere: the themed constructor is tried first, then the plain
			// one if it is missing.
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

		// Checked before protocolType, so a reply of any type with this result shows the
		// force-exit dialog.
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
		} else if (protocolType.equals("TAR_0060")) {
			if( "200".equals(strResult) )
			{
				JSONObject data = result.optJSONObject("data");
				String nick_nm = data.optString("nick_nm");
				totalCnt = Integer.parseInt(data.optString("totalcnt"));
				// The title is the nickname followed directly by the localised suffix string, with
				// no separator added here.
				txtTitle.setText(nick_nm + mContext.getString(R.string.whoareyou_who_friends));
				
				JSONArray friendlist = data.optJSONArray("friendlist");
				// The reply is the whole list, so it replaces the rows shown.
				friendList.clear();
				friendArrayList.clear();
				
				// Each entry adds its full-size URL to friendList and its row to friendArrayList
				// in the same iteration, so index i matches in both. A field missing from an entry
				// becomes an empty string through optString.
				for(int i = 0 ; i < friendlist.length(); i++)
				{
					JSONObject jobj = friendlist.optJSONObject(i);
					
					String friend_mat_seq = jobj.optString("friend_mat_seq");
					String friend_nm = jobj.optString("friend_nm");
					String timgurl = jobj.optString("timgurl");
					String timgwidth = jobj.optString("timgwidth");
					String timgheight = jobj.optString("timgheight");
					String imgurl = jobj.optString("imgurl");
					String imgwidth = jobj.optString("imgwidth");
					String imgheight = jobj.optString("imgheight");
					
					friendList.add(imgurl);
					
					DataFriendList fData = new DataFriendList(friend_mat_seq, friend_nm, timgurl, timgwidth, timgheight, imgurl, imgwidth, imgheight);
					friendArrayList.add(fData);
				}
				
				// A single notify after the loop redraws the grid once for the whole list.
				mGridAdapter.notifyDataSetChanged();
				// For example, pageNum is 1 after creation and 2 after the first successful reply.
				pageNum++;
			}
		} else { 
			Utils.showErrorMessage( mContext, strMessage );
		}
	}

	/**
	 * Keeps the cell's ImageView in the view's tag, so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		public ImageView imgUser;
	}

	/**
	 * getItem and getItemId return fixed values, so the click handler indexes friendList by
	 * position rather than asking the adapter.
	 */
	class GridAdapter extends BaseAdapter {

		Context context;
		ArrayList<DataFriendList> items;
		int layout;
		LayoutInflater mInflater;

		public GridAdapter(Context context, int layout, ArrayList<DataFriendList> items) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			
			if(convertView == null)
			{
				// A new cell is inflated only when the grid offers none to recycle; otherwise the
				// holder is taken from the tag.
				convertView = mInflater.inflate(layout, parent, false);
				
				ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_photo_list_user);
				
				holder = new ViewHolder();
				holder.imgUser = imgUser;
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A position past the end of the list loads nothing, so the cell keeps the image it
			// already shows.
			if (position < items.size()) 
				ImageLoader.getInstance().displayImage(items.get(position).getTimgurl(), holder.imgUser, defaultOptions , animateFirstListener);
			
			return convertView;
		}
	}
	
	/**
	 * 이미지로드가 완료되면 fadein시킨다.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronised, so the fade-in history outlives this activity and is shared by
		 * all listener instances; entries are only ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
		{
			if (loadedImage != null) 
			{
				ImageView imageView = (ImageView) view;
				// contains scans the LinkedList, so the check costs more as more distinct URLs are
				// shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms. A URL already in the list, such as one scrolled back
					// into view, is shown without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
