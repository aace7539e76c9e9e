/*
 * Shows either the terms of use or the privacy policy in a WebView, chosen by the "mode" extra (0
 * terms, 1 privacy). init sets the title, configures the WebView, then sends the MEM_0060 request.
 * onTaskComplete takes a JSON result: a "444" result from any protocol shows a non-cancelable
 * dialog whose OK ends the process. A "200" MEM_0060 result loads the URL for the current mode;
 * other results show the server message.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cydetra.flus.R;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreeAndPrivacyActivity extends Activity implements DoneTaskListener{
	private Context mContext;
	private Button mBtnBack;
	/**
	 * Any value other than 0 or 1 leaves the title unset and loads no page.
	 */
	private int mode = 0;
	private WebView mWebView;
	private TextView mTxtTitle;
	private ChromeClient mWebChromeClient;
	private Intent mIntent;
	private AlertDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agree_privacy);
		mContext = this;
		init();
	}
	private void init(){
		mIntent = getIntent();
		mode = mIntent.getIntExtra("mode", 0);
		mBtnBack = (Button)findViewById(R.id.btn_txt_agree_and_privacy_back);
		mBtnBack.setOnClickListener(mOnClickListener);
		
		mTxtTitle = (TextView)findViewById(R.id.txt_agree_and_privacy_title);
		mWebView = (WebView)findViewById(R.id.webView_user_agree_privacy);
		settingWebView(mWebView);
		if(mode == 0){
			mTxtTitle.setText(R.string.korea_login_agree);
		}else if(mode == 1){
			mTxtTitle.setText(R.string.korea_login_privacy);
		}
		// Sent after settingWebView so the view is configured before any URL arrives.
		reqURL();
	}
	private void reqURL(){
		Protocol.getInstance().reqMEM_0060(mContext);
	}
	public void settingWebView(WebView mWebView) {
		mWebChromeClient = new ChromeClient(mContext);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Clearing the cache together with LOAD_NO_CACHE makes each visit fetch the page fresh.
		mWebView.clearCache(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSavePassword(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
	}
	private final class ChromeClient extends WebChromeClient {
		public Context pCtx;

		public ChromeClient(Context cxt) {
			pCtx = cxt;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Turns a page's JavaScript alert() into a native dialog; returning true marks the
			// alert handled, and the page's script waits until result.confirm() runs, which here
			// only the OK button triggers.
			new AlertDialog.Builder(pCtx)
					.setTitle("")
					.setMessage(message)
					.setNeutralButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setCancelable(false).show();
			return true;
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_txt_agree_and_privacy_back:
				onBackPressed();
				break;
			}
		}
	};
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab;
		try {
			// Uses the themed constructor; on platforms lacking it, the NoSuchMethodError falls
			// back to the plain builder.
			ab = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// finish alone would leave the process running; killProcess ends
								// the whole app.
								finish();
								android.os.Process
										.killProcess(android.os.Process
												.myPid());
							}
						});
		return ab.create();
	}
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");
		
		// Checked before protocolType, so it applies to every response; an existing dialog is
		// dismissed first so only one stays on screen.
		if ("444".equals(strResult)) {
			if (mDialog == null) {
				mDialog = createForceExit();
				mDialog.show();
			} else {
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
		} else if (protocolType.equals("MEM_0060")) {
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				// mode chooses the key read from "data": "termurl" for 0, "privacyurl" for 1.
				if(mode == 0){
					String termurl = data.optString("termurl");
					mWebView.loadUrl(termurl);
				}else if(mode == 1){
					String privacyurl = data.optString("privacyurl");
					mWebView.loadUrl(privacyurl);
				}
			} else {	
				Utils.showErrorMessage(mContext,strMessage);
			}
		}
	}
}
