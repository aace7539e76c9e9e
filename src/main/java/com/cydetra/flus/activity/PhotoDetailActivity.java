/*
 * Full-screen photo viewer that pages through a list of image paths from the launching intent,
 * starting at a given position. A pager adapter creates one ImageView per page, loads it
 * asynchronously through Universal Image Loader with the options built in imageOptionInit(), and
 * recycles its bitmap when the page is destroyed. A counter text shows the current page as
 * "n/total". Lifecycle hooks report screen start and stop to Analytics, and the static instance
 * exposes the pager to other code while this activity lives.
 */
package com.cydetra.flus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cydetra.flus.R;
import com.cydetra.flus.previewhelper.EnableDisableViewPager;
import com.cydetra.flus.util.Analytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PhotoDetailActivity extends Activity{
	/**
	 * Static reference so other screens can reach the pager; it is set in init() and cleared in
	 * onDestroy().
	 */
	public static PhotoDetailActivity instance = null;
	public static PhotoDetailActivity getInstance(){
		return instance;
	}
	
	private Context mContext;
	private Activity mActivity;
	private Intent mIntent;
	
	private Button btnClose;
	private TextView txtPhotoNum;
	public EnableDisableViewPager mPager;
	private int mPosition = 0;
	
	private DisplayImageOptions defaultOptions;
	
	private ArrayList<String> pictureList = null;
	
	private Display dis;
    /**
     * Screen size captured in init(); static so the static loadBackgroundBitmap() can scale
     * against it, and zero until an instance has run init().
     */
    private static int displayWidth, displayHeight;
	
	@Override
	protected void onStart() {
		super.onStart(); 
		// Start and stop reports are paired with the tracker set up in onCreate() under the
		// "photo_detail" name.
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
		setContentView(R.layout.activity_photo_detail);
		
		mActivity = this;
		Analytics.initTracker(mActivity, "photo_detail");
		imageOptionInit();
		
		init();
	}
	
	private void init() {
		instance = this;
		mContext = this;
		mIntent = getIntent();
		// getExtras() must be non-null and "pictureList" present, since getCount() and the page
		// counter call size() on the list.
		pictureList = mIntent.getExtras().getStringArrayList("pictureList");
		mPosition = this.getIntent().getExtras().getInt("position", 0);
		
		btnClose = (Button) findViewById(R.id.btn_photo_list_detail_close);
		btnClose.setOnClickListener(mOnClickListener);
		
		dis=((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
		displayWidth=dis.getWidth(); 
		displayHeight=dis.getHeight();
		
		txtPhotoNum = (TextView) findViewById(R.id.txt_photo_list_detail_num);
		mPager = (EnableDisableViewPager) findViewById(R.id.pager_photo_detail);
		mPager.setAdapter(new PagerAdapterClass(getApplicationContext()));
		// Set after the adapter so the index can fall within getCount(). The off-screen limit of 3
		// keeps up to three pages on each side alive, so destroyItem() recycles only pages further
		// away.
		mPager.setCurrentItem(mPosition);
		mPager.setOffscreenPageLimit(3);
		
		// Position is zero-based, so index 0 in a list of 5 shows "1/5".
		txtPhotoNum.setText( Integer.valueOf(mPosition+1 ) +"/"+ Integer.valueOf(pictureList.size() ) );  
		
	    mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	    	public void onPageScrollStateChanged(int state) {
	    		// The counter is refreshed on scroll-state changes, such as when a swipe settles,
	    		// rather than in onPageSelected().
	    		txtPhotoNum.setText( Integer.valueOf(mPager.getCurrentItem()+1 ) +"/"+ Integer.valueOf(pictureList.size() ) );
	    	}

	    	public void onPageScrolled(int arg0, float arg1, int arg2) {
	    	}

	    	public void onPageSelected(int position) {
	    	}
	    });
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mPosition", mPosition);
		if( pictureList != null ){
			outState.putSerializable("pictureList", pictureList);
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if( savedInstanceState != null ){
			mPosition = savedInstanceState.getInt("mPosition");
			// Runs after onCreate(), so these values replace the ones init() read from the intent.
			pictureList = (ArrayList<String>) savedInstanceState.getSerializable("pictureList");
		}
	}
	
	private void imageOptionInit() {
		// RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_INT decodes at a reduced
		// whole-number sample size to save memory; results are cached in memory and on disk.
		defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	private class PagerAdapterClass extends PagerAdapter {
		private LayoutInflater mInflater;
		public PagerAdapterClass(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return pictureList.size();
		}
		
		@Override
		public Object instantiateItem(View view, int position) {
			ImageView mImageView = null;
	
			// Scans the list for the matching index, so only one view is created; a position
			// outside the list returns null.
			for( int i = 0; i < pictureList.size(); i++ ){
				if( position == i ){
					String pathName = pictureList.get(i).toString();
					mImageView = new ImageView(mActivity);

					// Loading is asynchronous; the view is added to the pager at index 0 at once
					// and filled in when the image is ready.
					ImageLoader.getInstance().displayImage(pathName, mImageView, defaultOptions);
					
					((ViewPager) view).addView(mImageView, 0);
				}
			}
			return mImageView;
		}
	
		@Override
		public void destroyItem(View pager, int position, Object view) {
			try {
				// Recycles the page's bitmap before removal to free its memory; a
				// NullPointerException from a page without a drawable is logged, and removal still
				// runs.
				recycleBitmap((ImageView) view);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			((ViewPager) pager).removeView((View) view);
		}
		
		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			// instantiateItem() returns the ImageView itself as the page key, so identity
			// comparison matches a page to its view.
			return pager == obj;
		}
	
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	
		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}
	
		@Override
		public void startUpdate(View container) {
		}
	
		@Override
		public void finishUpdate(View container) {
		}
	}
	
	public static Bitmap loadBackgroundBitmap(Context context, String imgFilePath) {
		Bitmap bitmap = null;

		try {
			File mFile = new File(imgFilePath);

			if (mFile.exists() == true) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// The first decode pass only reads the image bounds into outWidth and outHeight
				// without allocating pixels.
				options.inJustDecodeBounds = true;
				
				BitmapFactory.decodeFile(imgFilePath, options);
				float sampleSize;
				// Integer division gives the downscale ratio on each axis, and the larger ratio
				// selects inSampleSize from 8, 6, 4, 2 or 1. For example, a 4000×3000 image on a
				// 1080×1920 display gives sampleW 3 and sampleH 1, so sampleSize 3 and
				// inSampleSize 2. While the display size is still zero, the division throws
				// ArithmeticException, which the catch below logs, and null is returned.
				int sampleW = options.outWidth / displayWidth; 
				int sampleH = options.outHeight / displayHeight;
				
				sampleSize = sampleW > sampleH ? sampleW : sampleH;
				
				if (sampleSize >= 8.0f)
					options.inSampleSize = 8;
				else if (sampleSize >= 6.0f)
					options.inSampleSize = 6;
				else if (sampleSize >= 4.0f)
					options.inSampleSize = 4;
				else if (sampleSize >= 2.0f)
					options.inSampleSize = 2;
				else
					options.inSampleSize = 1;
				
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(imgFilePath, options);
			} else {
				// The missing-file exception is caught below, so the method logs it and returns
				// null rather than propagating it.
				throw new FileNotFoundException("background-image file not found : " + imgFilePath);
			}
		} catch (OutOfMemoryError e) {
			Log.e("OutOfMemoryError", "e = " + e);
		} catch (Exception e) {
			Log.e("Exception", "e = " + e);
		}

		return bitmap;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_photo_list_detail_close:
				onBackPressed();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		// Clears the shared ImageLoader's disk and memory caches on every resume, so pages reload
		// from their source paths each time the screen returns.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
			super.onDestroy();
			// The static reference is cleared only if it still points here, so a newer instance
			// that set it in its own init() is left in place.
			if (instance == this) {
				instance = null;
			}
	}
	
	private static void recycleBitmap(ImageView iv) {
		Drawable d = iv.getDrawable();
		// Only BitmapDrawables have their bitmap recycled; detaching the callback then drops the
		// drawable's link to the view.
		if(d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable)d).getBitmap();
			b.recycle();
		}
		d.setCallback(null);
	}

}
