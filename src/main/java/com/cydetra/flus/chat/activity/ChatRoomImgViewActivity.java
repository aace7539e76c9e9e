/*
 * Shows one chat image full screen, with the view sized to fit the display while keeping the
 * image's aspect ratio. The image URL and original size come from intent extras, and the loading
 * itself is handed to the shared ImageLoader. The screen size is cached in Const's static fields,
 * and the fitting arithmetic divides by those values, so getDeviceWH must run before it. The
 * progress bar is shown when loading starts and hidden again on completion, failure or
 * cancellation.
 */
package com.cydetra.flus.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cydetra.flus.R;
import com.cydetra.flus.data.Const;

public class ChatRoomImgViewActivity extends Activity{
	private DisplayImageOptions defaultOptions;
	private ProgressBar loadingBar;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_room_img_view);
		// The options must be built before displayImage below, which reads defaultOptions.
		imageOptionInit();
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("img_url");
		
		// Missing extras fall back to 100, which gives a square fit.
		int fileImgWidth = intent.getIntExtra("img_width", 100);
		int fileImgHeight = intent.getIntExtra("img_height", 100);

		// Fills Const.device_width and device_height, which the percentages below use as divisors.
		getDeviceWH();
		
		final ImageView imgView = (ImageView)findViewById(R.id.chat_room_img_full);		
		// Both the width and the height are overwritten in either branch below, so these starting
		// values never reach the view.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);		

		// Each side is compared as a percentage of the screen, and the side that overflows more is
		// pinned. For a 1080x720 image on a 720x1280 screen, width is 150 and height is 56, so
		// width becomes 720 and height 720*720/1080 = 480.
		int percentImgWidth = fileImgWidth * 100 / Const.device_width;
		int percentImgHeight = fileImgHeight * 100 / Const.device_height;
		if(percentImgWidth > percentImgHeight){
			params.width = Const.device_width;
		    // Multiplying before dividing keeps integer precision, because the ratio is computed
		    // in int.
		    params.height = params.width * fileImgHeight/fileImgWidth;
		}else{
			params.height = Const.device_height;
			params.width = params.height * fileImgWidth/fileImgHeight;
		}
		imgView.setLayoutParams(params);
		
		loadingBar = (ProgressBar)findViewById(R.id.chat_room_img_full_progress);
		// All three terminal callbacks hide the bar, so it never stays visible after a load has
		// ended.
		ImageLoader.getInstance().displayImage(url, imgView, defaultOptions, new ImageLoadingListener(){
			@Override
			public void onLoadingCancelled(String imageUri, View view) {				
				loadingBar.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {				
				loadingBar.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {				
				loadingBar.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingStarted(String imageUri, View view) {				
				loadingBar.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Images are cached both in memory and on disk, and decoded with IN_SAMPLE_INT subsampling
	 * into RGB_565, which uses two bytes per pixel and has no alpha.
	 */
	private void imageOptionInit() {
		defaultOptions = new DisplayImageOptions.Builder()
		            .cacheInMemory(true)
		            .cacheOnDisc(true)
		            .cacheOnDisk(true)
		            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		            .bitmapConfig(Bitmap.Config.RGB_565)
		            .build();
	}
	
	/**
	 * Scales by the display density and truncates the result, so 10dp at density 1.5 gives 15px.
	 */
	public int dp2px(float DP){
	      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, getResources().getDisplayMetrics());
	}
	
	private void getDeviceWH() {
		// Measures the screen only while the width is still 0, so the first measured size is
		// reused by every later call in the process.
		if(Const.device_width == 0){
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			Const.device_width = displayMetrics.widthPixels;
			Const.device_height = displayMetrics.heightPixels;
		}
	}
}
