/*
 * Shows a web page, given by the popupUrl extra, in a transparent full-screen WebView. Closing the
 * popup writes a record to the "MAIN_FULL_POPUP" preferences: the one-day button stores POPUP_YN
 * "Y", while the back key and the close button store "N". Each record also holds the popupSeq
 * extra and today's date as yyyyMMdd. When the noti_yn extra is "Y", touching the page closes the
 * popup and opens NoticeDetailActivity with the notiseq extra. JavaScript alerts appear as native
 * dialogs, and links that leave the own host are passed to other apps.
 */
package com.cydetra.flus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.cydetra.flus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FullPopupActivity extends Activity {
	private Context mContext;
	private Intent mIntent;
	
	private WebView webViewFullPopup;
	private ChromeClient mWebChromeClient;

	/**
	 * Only the value "Y" turns on touch-to-open-detail; any other value, or null, leaves the page
	 * interactive.
	 */
	private String isNoti;
	private String popupUrl;
	private String popupSeq;
	private String notiseq;
	
	private SharedPreferences pref = null;
	private SharedPreferences.Editor editor = null;
	
    private ImageButton btnOneDay;
    private ImageButton btnClose;
	
	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_popup);
		init();
	}
	
	private void init(){
		mContext = this;
		mIntent = getIntent();
		
		// Each extra is null when the launching intent did not set it; the "Y".equals check below
		// still works in that case.
		isNoti = mIntent.getStringExtra("noti_yn");
		popupUrl = mIntent.getStringExtra("popupUrl");
		popupSeq = mIntent.getStringExtra("popupSeq");
		notiseq = mIntent.getStringExtra("notiseq");
		
		isFirst = true;
		
        btnOneDay = (ImageButton)findViewById(R.id.btn_full_popup_one_day_close);
        btnOneDay.setOnClickListener(mOnClickListener);
        
        btnClose = (ImageButton)findViewById(R.id.btn_full_popup_close);
        btnClose.setOnClickListener(mOnClickListener);
        
        webViewFullPopup = (WebView)findViewById(R.id.webview_full_popup);
        webViewFullPopup.getSettings().setJavaScriptEnabled(true);
		mWebChromeClient = new ChromeClient(mContext);
		webViewFullPopup.setWebChromeClient(mWebChromeClient);
		webViewFullPopup.setHorizontalScrollBarEnabled(false);
		webViewFullPopup.setVerticalScrollBarEnabled(false);
		webViewFullPopup.setBackgroundColor(Color.TRANSPARENT);
		webViewFullPopup.setWebViewClient(new MyWebViewClient());
		webViewFullPopup.loadUrl(popupUrl);
		
		// Only notice popups get the touch listener; other popups keep normal page interaction.
		if("Y".equals(isNoti)){
			webViewFullPopup.setOnTouchListener(mOnTouchListener);
		}
	}
	

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {  
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(v.getId() == R.id.webview_full_popup){
				// Acts on the first finger contact. finish() only schedules the close, so the
				// detail activity below still starts. The launching intent held in mIntent is
				// replaced by the new one.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
			        finish();
					 mIntent = new Intent(mContext, NoticeDetailActivity.class);
					 mIntent.putExtra("notiseq", notiseq);
					 mContext.startActivity(mIntent);
				}
			}
			// Returning false leaves the event unconsumed, so the WebView still receives it.
			return false;
		}  
    };  
	
	@Override
	public void onBackPressed() {
		// The preference write below still runs after super finishes the activity, because
		// finishing does not end this method.
		super.onBackPressed();
		
		pref = getSharedPreferences("MAIN_FULL_POPUP", Activity.MODE_PRIVATE);
		editor = pref.edit();
		// This record differs from the one-day record only in POPUP_YN, which is "N" here and "Y"
		// there.
		editor.putString("POPUP_YN", "N");
		editor.putString("POPUP_SEQ", popupSeq);
		editor.putString("DATE", getTodayDate());
		editor.commit();	
	}
	
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_full_popup_one_day_close:{
        		
        		pref = getSharedPreferences("MAIN_FULL_POPUP", Activity.MODE_PRIVATE);
        		editor = pref.edit();
        		editor.putString("POPUP_YN", "Y");
        		editor.putString("POPUP_SEQ", popupSeq);
        		editor.putString("DATE", getTodayDate());
        		// commit() writes synchronously, so the record is stored before finish() runs.
        		editor.commit();

        		finish();
            	break;
            }
            case R.id.btn_full_popup_close:
            	// Sends the close button through onBackPressed so that both close paths store the
            	// same "N" record.
            	onBackPressed();
                break;
            }
        }
    };
    
    
    /**
     * Formats the current time in the device's default time zone as eight digits, zero-padded
     * year, month and day, so it compares equal only within the same calendar day.
     */
    private String getTodayDate(){
    	long now = System.currentTimeMillis();
    	Date date = new Date(now);
    	SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMdd");
    	return CurDateFormat.format(date);
    }
    
    
	/**
	 * Turns each JavaScript alert into a native dialog that cannot be cancelled. Returning true
	 * tells the WebView the alert is handled, and the page waits until OK calls result.confirm().
	 */
	private final class ChromeClient extends WebChromeClient {

		public Context pCtx;

		public ChromeClient(Context cxt) {
			pCtx = cxt;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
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

	private class MyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {

	    	boolean result = false;
	    	
	    	// Returning false lets the WebView load the URL itself. Returning true means the URL
	    	// was handed to another app, or that no app could open it.
	    	if (isOwnServerUrl(url)) {
				// own server links stay in the WebView
				result = false;
			} else {
				// other links open in an external app
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no installed app opens this link; the popup stays as it is
				}
				result = true;
			}
	        return result;
	    }

	    /**
	     * Compares hosts without regard to case and accepts the exact domain or any subdomain. The
	     * leading dot makes "a.api.service.example" match and "xapi.service.example" fail. A URL
	     * with no host, such as "mailto:x", returns false and is sent to an external app.
	     */
	    private boolean isOwnServerUrl(String url) {
	    	String host = Uri.parse(url).getHost();
	    	if (host == null) {
	    		return false;
	    	}
	    	// Locale.US keeps lowercasing independent of the device language, so letters such as
	    	// the Turkish dotted i do not change the comparison.
	    	host = host.toLowerCase(java.util.Locale.US);
	    	return host.equals("api.service.example") || host.endsWith(".api.service.example");
	    }
	}
	
}
