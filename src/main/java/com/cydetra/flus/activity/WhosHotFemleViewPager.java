/*
 * Builds and fills one page of the ranking screen: a grid of photos with nicknames for the female
 * list. set stores the context, activity and pager it is given, inflates the page layout and
 * prepares the image options. It then calls init, which binds the grid adapter to femaleArrayList
 * and sends an ALT_0010 request with gender "F". The adapter holds that same list object, so when
 * onTaskComplete appends parsed entries and calls notifyDataSetChanged, the grid draws them.
 * Tapping a cell opens PhotoListActivity for that entry's mat_seq.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.cydetra.flus.data.DataWhosHotImg;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;
import com.cydetra.flus.util.ViewHolderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhosHotFemleViewPager implements DoneTaskListener {
	private Context mContext;
	private Activity mActivity;
	
	private GridAdapter mGridAdapter;
	/**
	 * One listener instance serves every cell. Its record of URIs that have already faded in is
	 * static, so all listeners of this class share it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private DisplayImageOptions defaultOptions;
	
	private ViewPager mPager;
	private GridView femaleGallery; 
	
	private ArrayList<String> photoList;
	private ArrayList<DataWhosHotImg> femaleArrayList;
	
	private Intent mIntent;
	private AlertDialog mDialog = null;
	
	/**
	 * Must be called before anything else, because it sets mContext, which init, the request, the
	 * adapter and the dialog all read. The returned view is what the activity adds to its pager.
	 */
	public View set(Context mContext, Activity mActivity, ViewPager mPager, LayoutInflater mInflater, View mView){
		this.mContext = mContext;
		this.mActivity = mActivity;
		this.mPager = mPager;
		
		// The view is inflated with no parent; the pager attaches it afterwards.
		View v = mInflater.inflate(R.layout.activity_whoshot_female,null);
		
		// The options must exist before the grid draws any cell, because getView passes them to
		// the image loader.
		imageOptionInit();

		init(v);

		return v;
	}
	
	private void init(View v) {

		// Fresh lists are made on each call, so every new page object starts with an empty grid.
		femaleArrayList = new ArrayList<DataWhosHotImg>();
		photoList = new ArrayList<String>();

		femaleGallery = (GridView)v.findViewById(R.id.grid_whoshot_list);
		// The adapter keeps a reference to femaleArrayList, not a copy, and that is how rows
		// appended later reach the grid.
		mGridAdapter = new GridAdapter(mContext, R.layout.item_photo_list_new, femaleArrayList);
		femaleGallery.setAdapter(mGridAdapter);
		
		// The request is sent last, once the adapter is ready to show rows.
		reqWhsHotRankFemale();
	}

	private void imageOptionInit() {
		// Images are cached on disk only, not in memory. RGB_565 uses two bytes per pixel instead
		// of four, and IN_SAMPLE_INT decodes at a reduced integer sample size to save memory.
		defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	private void reqWhsHotRankFemale(){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();

		// "F" asks for the female ranking. The response comes back through the activity to
		// onTaskComplete below.
		Protocol.getInstance().reqALT_0010(mContext, userseq, auth_key, "F");
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab = null;

		try {
			// If the themed constructor is missing on the platform, the NoSuchMethodError is
			// caught and the plain builder is used.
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
							public void onClick(DialogInterface dialog, int id) {
								
								if(MainActivity.getInstance() !=null){
									MainActivity.getInstance().finish();
									MainActivity.getInstance().setInstance(null);
								}
								
								// Closes the hosting activity that was passed to set, after the
								// main activity has been finished and cleared.
								mActivity.finish();
								
							}
						});

		return ab.create();
	}
	
	class GridAdapter extends BaseAdapter{
		
		Context context;
		LayoutInflater mInflater;
		ArrayList<DataWhosHotImg> items;
		int layout;
		
		public GridAdapter(Context context, int layout, ArrayList<DataWhosHotImg> items) {
			this.context = context; 
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Recycled cells are reused, and only a null convertView is inflated from the item
			// layout.
			if(convertView == null ){
				convertView = mInflater.inflate(layout, parent, false);
			}
			
			ImageView imgUser = ViewHolderHelper.get(convertView, R.id.img_photo_list_user);
			// Each cell loads the image at timgurl and shows nick_nm. The other stored fields are
			// not read here.
			ImageLoader.getInstance().displayImage(items.get(position).getTimgurl(), imgUser, defaultOptions, animateFirstListener);
			
			TextView txtUserName = ViewHolderHelper.get(convertView, R.id.txt_photo_nick_name);
			txtUserName.setText(items.get(position).getNick_nm());
			
			// The click listener is replaced on every bind, so a recycled cell opens the entry now
			// at its position, which is captured through the final parameter.
			convertView.setOnClickListener(
					new View.OnClickListener() {
							public void onClick(View v) {
								Analytics.clickButton(mActivity, "whoshot", "Press Button", "whoshot_pic_touch");
								mIntent = new Intent(mContext, PhotoListActivity.class);
								// For example, tapping the third cell passes
								// items.get(2).getMat_seq() as "tgt_mat_seq".
								mIntent.putExtra("tgt_mat_seq", items.get(position).getMat_seq());
								mContext.startActivity(mIntent);
							}
						}
					);
			
			return convertView;
		}
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static, so it outlives each page object, and a URI recorded once stays
		 * recorded for later pages too.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A load that ends without a bitmap is neither animated nor recorded, so a later
			// successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				
				if (firstDisplay) {
					// The first completion for a URI fades in over 500 ms. Later completions for
					// the same URI, even in a newly built page, appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");	

		// The "444" check runs before the protocol check. Any open dialog is dismissed and
		// replaced, so at most one is showing.
		if("444".equals(strResult)){
			if(mDialog == null){
				mDialog= createForceExit();
				mDialog.show();
			}else{
				mDialog.dismiss();
				mDialog= createForceExit();
				mDialog.show();
			}
		}

		else if( protocolType.equals("ALT_0010") ){
			
			if("200".equals(strResult)){
				
				JSONObject data = result.optJSONObject("data");
				
				JSONArray hotlist = data.optJSONArray("hotlist");
				// Each hotlist object becomes one DataWhosHotImg. A missing field becomes an empty
				// string through optString. Entries are appended after whatever the list already
				// holds.
				for(int i = 0; i < hotlist.length(); i++){
					JSONObject jobj = hotlist.optJSONObject(i);

					String mat_seq = jobj.optString("mat_seq");
					String imgurl = jobj.optString("imgurl");
					String imgWidth = jobj.optString("imgwidth");
					String imgHeight = jobj.optString("imgheight");
					String timgurl = jobj.optString("timgurl");
					String timgwidth = jobj.optString("timgwidth");
					String timgheight = jobj.optString("timgheight");
					String nick_nm = jobj.optString("nick_nm");
					
					DataWhosHotImg dData = new DataWhosHotImg(mat_seq, imgurl, imgWidth, imgHeight, timgurl, timgwidth, timgheight, nick_nm);
					femaleArrayList.add(dData);	

				}
				
				// After the loop, the grid re-reads getCount and redraws once for all new rows.
				mGridAdapter.notifyDataSetChanged();
			}
			else{
				// Any result other than "200" shows the server's message.
				Utils.showErrorMessage(mContext, strMessage);
			}
		}
	}
}
