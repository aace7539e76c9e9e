/*
 * Base activity that decides, on each resume, whether the user is returning from outside the app.
 * Overrides of startActivity and startActivityForResult set mFlusActivityOpened when the launch
 * stays inside this app's package or uses request code 999, 28 or 888. onResume reads that flag
 * together with hasStarted. When neither holds, it opens PasswordActivity if a password is set;
 * otherwise a MainActivity gets needToLogin. Subclasses inherit the empty DoneTaskListener
 * callback.
 */
package com.cydetra.flus.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydetra.flus.FlusApplication;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.activity.PasswordActivity;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FlusActivity extends Activity implements DoneTaskListener {


	private Context mContext;
	
	/**
	 * Set after the first resume. The lock check applies only to later resumes.
	 */
	private boolean hasStarted = false;
	/**
	 * True while the last launch went to one of this app's own screens. It suppresses the lock on
	 * the next resume.
	 */
	private boolean mFlusActivityOpened = false;

	/**
	 * Cleared on every resume. It is set only for a MainActivity returning from outside when no
	 * password is configured.
	 */
	public boolean needToLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Any destroyed screen resets the stored push-navigation flag.
		PreferenceUtil.instance(mContext).putIsMovePush(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (SlidingMenuBuilderBase.getInstance().isSlideMenu()) {
		}
	}
	
	private void reqOffline(String online_yn) {
		
		// offline 상태를 전송
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		
		// Nothing is sent when no user sequence is stored, meaning no one is logged in.
		if (!TextUtils.isEmpty(userseq))
			Protocol.getInstance().reqMEM_0055(mContext, userseq, auth_key, online_yn);
	}

	@Override
	public void onTaskComplete(JSONObject jobj) throws JSONException {

	}

	@Override
	protected void onResume() {
		super.onResume();

		needToLogin = false;
		// Example: after returning from the home screen, hasStarted is true and the flag is false,
		// so the lock runs. After returning from an in-app screen the flag is true, and the lock
		// is skipped.
		if (hasStarted && !isFlusActivityOpened()) {
			hasStarted = false;
			mFlusActivityOpened = false;
			boolean isPassword = PreferenceUtil.instance(getApplicationContext()).isPassword();
			if (isPassword) {

				Intent intent = new Intent(getApplicationContext(), PasswordActivity.class);
				intent.putExtra("mode", 2);
				intent.putExtra("password", "");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intent);
			}
			else {
				
				if (this instanceof MainActivity)
					needToLogin = true;
			}
			
		}
		
		// After the lock branch, hasStarted is false again, so this else sets it back to true. In
		// the in-app case the flag is cleared here, ready for the next launch.
		if (hasStarted && getApplication() instanceof FlusApplication) {
			mFlusActivityOpened = false;
		} else {
			hasStarted = true;
		}
	}

	public void setHasStartedTrue() {
		hasStarted = true;
	}
	
	@Override
	public void startActivity(Intent intent)
	{
		// The flag is set before the launch, so it is already correct when this activity pauses
		// and later resumes.
		checkIfFlusActivity(intent);
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int request)
	{
		checkIfEglueActivityForResult(intent, request);
		super.startActivityForResult(intent, request);
	}
	
	private void checkIfFlusActivity(Intent intent)
	{
		ComponentName component = intent.getComponent();
		mFlusActivityOpened = false;
		// Only an explicit component in this app's package counts. Implicit intents, which have no
		// component, are treated as leaving the app.
		if(component != null && component.getPackageName() != null && component.getPackageName().equals(getPackageName()))
		{
			mFlusActivityOpened = true;
		}
	}
	
	private void checkIfEglueActivityForResult(Intent intent, int request)
	{
		// These three request codes mark the launch as in-app whatever its target, so returning
		// from them never triggers the lock.
		if (request == 999) {
			
			mFlusActivityOpened = true;
			
		} else if (request == 28) {
			
			mFlusActivityOpened = true;
			
		} else if (request == 888) {
			
			mFlusActivityOpened = true;
			
		} else {
			
			ComponentName component = intent.getComponent();
			mFlusActivityOpened = false;
			if (component!= null && component.getPackageName() != null && component.getPackageName().equals(getPackageName())) {
				mFlusActivityOpened = true;
			}
		}
	}
	
	public boolean isFlusActivityOpened()
	{
		return mFlusActivityOpened;
	}
}
