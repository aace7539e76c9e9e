/*
 * Builds and fills the male page of the ranking screen: a grid of photos with nicknames. set
 * stores the context, activity and pager, inflates the page layout, prepares the image options and
 * calls init. init binds the grid adapter to maleArrayList and sends an ALT_0010 request with
 * gender "M". The adapter shares that list object, so entries that onTaskComplete appends appear
 * once it calls notifyDataSetChanged. Tapping a cell opens PhotoListActivity with that entry's
 * mat_seq.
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

public class WhosHotMaleViewPager implements DoneTaskListener {
	private Context mContext;
	private Activity mActivity;
	
	private GridAdapter mGridAdapter;
	/**
	 * A single listener serves all cells. Its fade-in record is static and is shared by every
	 * listener of this class.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private DisplayImageOptions defaultOptions;

	private ViewPager mPager;

	private GridView maleGallery;

	private ArrayList<String> photoList;
	private ArrayList<DataWhosHotImg> maleArrayList;

	private Intent mIntent;

	private AlertDialog mDialog = null;

	/**
	 * Must run first, because mContext, which init, the request, the adapter and the dialog read,
	 * is set only here. The returned view is what the activity adds to its pager.
	 */
	public View set(Context mContext, Activity mActivity, ViewPager mPager, LayoutInflater mInflater, View mView){
		this.mActivity = mActivity;
		this.mContext = mContext;
		this.mPager = mPager;
		
		// Inflated without a parent; the pager attaches the view afterwards.
		View v = mInflater.inflate(R.layout.activity_whoshot_male,null);
		
		// Options are built before any cell is drawn, because getView hands them to the image
		// loader.
		imageOptionInit();

		init(v);

		return v;
	}
	
	private void init(View v) {

		// Lists are created anew on each call, so a new page object starts with an empty grid.
		maleArrayList = new ArrayList<DataWhosHotImg>();
		photoList = new ArrayList<String>();

		maleGallery = (GridView)v.findViewById(R.id.grid_whoshot_list);
		// The adapter keeps a reference to maleArrayList rather than a copy, so rows appended
		// later show up in the grid.
		mGridAdapter = new GridAdapter(mContext, R.layout.item_photo_list_new, maleArrayList);
		maleGallery.setAdapter(mGridAdapter);
		
		// The request goes out only after the adapter is in place.
		reqWhsHotRankFemale();
	}

	private void imageOptionInit() {
		// Images are cached on disk but not in memory. RGB_565 uses two bytes per pixel, half of
		// ARGB_8888, and IN_SAMPLE_INT decodes at a reduced integer sample size.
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

		// "M" asks for the male ranking. The response reaches onTaskComplete below by way of the
		// activity.
		Protocol.getInstance().reqALT_0010(mContext, userseq, auth_key, "M");
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab = null;

		try {
			// On platforms without the themed constructor, the NoSuchMethodError is caught and the
			// plain builder is used.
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
								
								// Closes the activity given to set, after the main activity has
								// been finished and its instance cleared.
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
			
			// Only a null convertView is inflated; recycled cells are reused as they are.
			if(convertView == null ){
				convertView = mInflater.inflate(layout, parent, false);
			}
			
			ImageView imgUser = ViewHolderHelper.get(convertView, R.id.img_photo_list_user);
			// A cell shows the image at timgurl and the nick_nm text. The other parsed fields are
			// stored but not read here.
			ImageLoader.getInstance().displayImage(items.get(position).getTimgurl(), imgUser, defaultOptions, animateFirstListener);
			
			TextView txtUserName = ViewHolderHelper.get(convertView, R.id.txt_photo_nick_name);
			txtUserName.setText(items.get(position).getNick_nm());
			
			// The listener is set again on every bind, so a recycled cell opens the entry
			// currently at its position through the captured final parameter.
			convertView.setOnClickListener(
					new View.OnClickListener() {
							public void onClick(View v) {
								Analytics.clickButton(mActivity, "whoshot", "Press Button", "whoshot_pic_touch");
								mIntent = new Intent(mContext, PhotoListActivity.class);
								// For example, a tap on the first cell sends
								// items.get(0).getMat_seq() as "tgt_mat_seq".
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
		 * Static, so URIs recorded here stay recorded across page objects for as long as the class
		 * stays loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// When a load ends with no bitmap, nothing is animated or recorded, so a later
			// successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				
				if (firstDisplay) {
					// Only the first completion for a URI gets the 500 ms fade. Repeated loads of
					// that URI, in this page or a rebuilt one, appear without animation.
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

		// This check precedes the protocol check, so "444" triggers the dialog for any protocol
		// type. An existing dialog is dismissed and replaced, so at most one is showing.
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
				// Each hotlist object is turned into one DataWhosHotImg. Absent fields become
				// empty strings through optString. Entries are added after any the list already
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
					maleArrayList.add(dData);	

				}
				
				// One notification after the loop makes the grid re-read getCount and redraw with
				// all the new rows.
				mGridAdapter.notifyDataSetChanged();
				
			}
			else{
				// Any result other than "200" shows the message sent by the server.
				Utils.showErrorMessage(mContext, strMessage);
			}
		}
	}
}
