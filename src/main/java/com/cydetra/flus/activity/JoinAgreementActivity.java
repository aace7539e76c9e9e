/*
 * Shows the terms of use and the privacy policy in one WebView, with two selectable buttons to
 * switch between them. Both addresses come from the MEM_0060 reply. A 200 reply loads the terms
 * page, to match the button selected at start. Pages load with caching disabled, follow links in
 * the same view, show a loading indicator while loading, and show JavaScript alerts as native
 * dialogs. Result 444 on any reply shows a non-cancelable exit prompt.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydetra.flus.R;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinAgreementActivity extends Activity implements DoneTaskListener {

	private Context mContext;
    private WebView mWebView;
    private ChromeClient mWebChromeClient;
    private RelativeLayout mBtnTermsOfUse, mBtnPrivacyPolicy;
    private ImageView mImgLineTermsOfUse, mImgLinePrivacyPolicy;
    
    /**
     * Filled from the MEM_0060 reply or restored from saved state, and null until then.
     */
    private String termurl = null;
    private String privacyurl = null;
    
    private AlertDialog mDialog = null;
    private View.OnClickListener mOnClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {

				case R.id.btn_join_agreement_termsofuse:
					// Clicking the button that is already selected does nothing, so the page is
					// not reloaded. Otherwise the selection flips and the matching address loads.
					if(!mBtnTermsOfUse.isSelected()){
						mBtnTermsOfUse.setSelected(true);
						mBtnPrivacyPolicy.setSelected(false);
						mWebView.loadUrl(termurl);
					}
					break;
				case R.id.btn_join_agreement_privacypolicy:
					if(!mBtnPrivacyPolicy.isSelected()){
						mBtnPrivacyPolicy.setSelected(true);
						mBtnTermsOfUse.setSelected(false);
						mWebView.loadUrl(privacyurl);
					}
					break;
				default:
					break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_agreement);
        
        init();
    }
    
    private void init() {
        mContext = this;
        mBtnTermsOfUse = (RelativeLayout) findViewById(R.id.btn_join_agreement_termsofuse);
        mBtnTermsOfUse.setOnClickListener(mOnClickListener);
        mBtnPrivacyPolicy = (RelativeLayout) findViewById(R.id.btn_join_agreement_privacypolicy);
        mBtnPrivacyPolicy.setOnClickListener(mOnClickListener);
        mWebView = (WebView) findViewById(R.id.webView_join_agreement);
        settingWebView(mWebView);
        // Marks terms as selected before the reply arrives, matching the page that onTaskComplete
        // loads first.
        mBtnTermsOfUse.setSelected(true);
        reqURL();
    }
    
	private void reqURL() {
		Protocol.getInstance().reqMEM_0060(mContext);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only non-empty addresses are saved, so saving before the reply arrives stores nothing.
		if(!TextUtils.isEmpty(termurl))
			outState.putString("termurl", termurl);
		if(!TextUtils.isEmpty(privacyurl))
			outState.putString("privacyurl", privacyurl);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if(savedInstanceState != null){
			// getString returns null for keys that were never saved, which puts the fields back to
			// their initial null.
			termurl = savedInstanceState.getString("termurl");
			privacyurl = savedInstanceState.getString("privacyurl");
		}
	}
	
    public void settingWebView(WebView mWebView) {
        mWebChromeClient = new ChromeClient(this.mContext);
        mWebView.setWebChromeClient(mWebChromeClient);

        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Clearing the cache, together with LOAD_NO_CACHE below, makes each load fetch the
        // documents from the network.
        mWebView.clearCache(true);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // With JavaScript on, the page's alert calls reach ChromeClient.onJsAlert.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);

        mWebView.setWebViewClient( new WebViewClientClass());
    }
    
	@SuppressLint("NewApi")
	private AlertDialog createForceExit()
    {
    	AlertDialog.Builder ab = null;
		try{
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		}catch(NoSuchMethodError e){
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.app_name));
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
		.setCancelable(false)
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int which) {
	    		moveTaskToBack(true);
	    		android.os.Process.killProcess(android.os.Process.myPid());
	    		if(MainActivity.getInstance()!=null){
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
    	
    	// 444 overrides every protocol type. Dismissing the previous dialog first keeps a single
    	// dialog on screen.
    	if ("444".equals(strResult)) {
    		if(mDialog == null){
				mDialog = createForceExit();
				mDialog.show();
			}else{
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
    	} else if (protocolType.equals("MEM_0060")) {
    		if ("200".equals(strResult)) {
    			JSONObject data = result.optJSONObject("data");
        		// optString returns an empty string for a missing key, so both fields are non-null
        		// after a 200 reply.
        		termurl = data.optString("termurl");
        		privacyurl = data.optString("privacyurl");
        		mWebView.loadUrl(termurl);
    		} else {
    			Utils.showErrorMessage(mContext, strMessage);
    		}
        }
	}
    
    private final class ChromeClient extends WebChromeClient {
        public ChromeClient(Context cxt) {
            pCtx = cxt;
        }

        /**
         * Shows a JavaScript alert as a native dialog.
         */
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog cannot be cancelled, so the only way out is OK. That button calls
            // result.confirm so the page's script continues. Returning true tells the WebView the
            // alert has been handled.
            new AlertDialog.Builder(pCtx).setTitle("")
            .setMessage(message)
            .setNeutralButton(android.R.string.ok,new AlertDialog.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
               result.confirm();
              }
             })
            .setCancelable(false)
            .show();

           return true;
        }

        /**
         * Context for building the alert dialogs, set by the constructor.
         */
        public Context pCtx;

    }

    private class WebViewClientClass extends WebViewClient {

     /**
      * Keeps navigation inside this WebView.
      */
     @Override
     public boolean shouldOverrideUrlLoading(WebView view, String url) {
      view.loadUrl(url);
      // Returning true cancels the WebView's own handling of the link, since the URL was already
      // loaded into this view on the line above.
      return true;
     }
     
     public void onPageFinished(WebView view, String url) {
    	 super.onPageFinished(view, url);
    	 // Pairs with showLoading in onPageStarted, so each page start shows the indicator and
    	 // each finish hides it.
    	 CDialog.hideLoading();
     };
     
     public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	 super.onPageStarted(view, url, favicon);
    	 CDialog.showLoading(view.getContext());
     };
     
    }
}
