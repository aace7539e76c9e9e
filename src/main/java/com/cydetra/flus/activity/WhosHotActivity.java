/*
 * Shows two ranking grids, one per gender, in a pager with swiping turned off, so only the two
 * header buttons switch pages. The pager adapter builds a WhosHotFemleViewPager for page 0 and a
 * WhosHotMaleViewPager for page 1. Each page inflates its own grid and sends its own ALT_0010
 * request. Responses that reach onTaskComplete here are first checked for the force-exit code,
 * then handed to the page object whose gender matches the response data, which is why both page
 * objects are kept in fields.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cydetra.flus.R;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.CustomViewPager;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.FlusActivity;
import com.cydetra.flus.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WhosHotActivity extends FlusActivity implements DoneTaskListener {
	private Context mContext;
	private AlertDialog mDialog = null;

	private Activity mActivity;
	
    private Button btnMenu;
    private RelativeLayout btnFemale, btnMale;
	
	private CustomViewPager mPager;
	private WhosHotFemleViewPager femaleListPager; 
	private WhosHotMaleViewPager maleListPager; 
	
    protected void onStart() {
        super.onStart();
        // mActivity is assigned in onCreate, which runs before onStart, so it is already set when
        // the scene start is reported.
        Analytics.sceneOnStart(mActivity);
    }

    protected void onStop() {
        super.onStop();
        Analytics.sceneOnStop(mActivity);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whoshot);
		
		mActivity = this;
		// The tracker gets the scene name "whoshot", the same scene name the click events in this
		// activity and its pages pass.
		Analytics.initTracker(mActivity, "whoshot");
		
		// init looks views up by id, so it must run after setContentView has inflated the layout.
		init();
	}

	private void init() {
		mContext = this;
		
		btnMenu = (Button)findViewById(R.id.btn_whos_hot_back);
		btnMenu.setOnClickListener(mOnClickListener);
		
		btnFemale = (RelativeLayout)findViewById(R.id.btn_whos_hot_female_list);
		btnMale = (RelativeLayout)findViewById(R.id.btn_whos_hot_male_list);
		btnFemale.setOnClickListener(mOnClickListener);
		btnMale.setOnClickListener(mOnClickListener);
		
		mPager = (CustomViewPager)findViewById(R.id.pager_whos_hot);
		// With paging off, a swipe cannot change the page while leaving the button highlight on
		// the other gender.
		mPager.setPagingEnabled(false);
        mPager.setAdapter(new PagerAdapterClass(mContext));
        
        // The screen opens on the female page with the female button marked selected.
        setCurrentInflateItem(0);
	}
	
	/**
	 * Keeps the highlighted button and the visible page in step: 0 selects the female button and
	 * page 0, and 1 selects the male button and page 1. Any other value changes nothing.
	 */
	private void setCurrentInflateItem(int type){
    	if(type == 0){
    		btnFemale.setSelected(true);
    		btnMale.setSelected(false);
    		mPager.setCurrentItem(0);
    	}else if (type == 1){
    		btnFemale.setSelected(false);
    		btnMale.setSelected(true);
    		mPager.setCurrentItem(1);
    		
    	}
    }
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_whos_hot_back:
				onBackPressed();
				break;
				
			case R.id.btn_whos_hot_female_list:
				Analytics.clickButton(mActivity, "whoshot", "Press Button", "female_touch");
				setCurrentInflateItem(0);
				break;
			
			case R.id.btn_whos_hot_male_list:
				Analytics.clickButton(mActivity, "whoshot", "Press Button", "male_touch");
				setCurrentInflateItem(1);
				break;
			}
		}
	};
	
	/**
	 * Supplies exactly two pages. Each instantiateItem call creates a new page object, replaces
	 * the one stored in the field, and that new object sends its own request.
	 */
	private class PagerAdapterClass extends PagerAdapter{
		private LayoutInflater mInflater;
		public PagerAdapterClass(Context c){
			super();
			mInflater = LayoutInflater.from(c);
		}
		@Override
		public int getCount() {
			return 2;
		}
		@Override
		public Object instantiateItem(View pager, int position) {
			View v = null;
			if(position == 0 ){
				femaleListPager = new WhosHotFemleViewPager();
				v = femaleListPager.set(mContext, mActivity, mPager, mInflater, pager);
			}else if(position == 1){
				maleListPager = new WhosHotMaleViewPager();
				v = maleListPager.set(mContext, mActivity, mPager, mInflater, pager);
			}
			((ViewPager)pager).addView(v, 0);
			return v;
		}
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager)pager).removeView((View)view);
		}
		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}
		@Override public void restoreState(Parcelable arg0, ClassLoader arg1) {}
		@Override public Parcelable saveState() { return null; }
		@Override public void startUpdate(View arg0) {}
		@Override public void finishUpdate(View arg0) {}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as stale whenever the adapter reports a data change,
			// so the pager destroys and recreates its pages.
			return POSITION_NONE;
		}
    }
	
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab = null;

		// The constructor that takes a theme is missing on older platforms. There it throws
		// NoSuchMethodError, and the plain builder is used instead.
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
							public void onClick(DialogInterface dialog, int id) {

								// OK finishes the registered main activity, if there is one, and
								// clears its stored instance before closing this screen.
								if(MainActivity.getInstance() !=null){
									MainActivity.getInstance().finish();
									MainActivity.getInstance().setInstance(null);
								}
								
								WhosHotActivity.this.finish();
								
							}
						});

		return ab.create();
	}
	
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		// optString returns an empty string for a missing key, so the comparisons below see ""
		// rather than null.
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");	

		// The "444" check comes before the protocol check, so it applies to any response. An open
		// dialog is dismissed before a new one is made, so only one is on screen at a time.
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
				
				// Gender "F" goes to the female page and "M" to the male page. A response with any
				// other gender is dropped.
				String gender = result.optJSONObject("data").optString("gender");
				if("F".equals(gender)){
					femaleListPager.onTaskComplete(result);
				}else if("M".equals(gender)){
					maleListPager.onTaskComplete(result);
				}
			}
			else{
				// Any ALT_0010 result other than "200" shows the server's message instead.
				Utils.showErrorMessage(mContext, strMessage);
			}
		}
	}
}
