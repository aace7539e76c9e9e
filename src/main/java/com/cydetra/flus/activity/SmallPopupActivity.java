/*
 * Small popup that loads a URL from its intent extras into a transparent WebView and records how
 * the user closed it. Closing by button or back key writes "N", the popup seq and today's date to
 * the MAIN_SMALL_POPUP preferences. The one-day button writes "Y" with the same fields. When
 * noti_yn is "Y", a touch on the page opens the notice detail for notiseq instead. Links to other
 * hosts open outside the WebView, and a loading indicator covers each page load.
 */
package com.cydetra.flus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.cydetra.flus.R;
import com.cydetra.flus.util.CDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmallPopupActivity extends Activity{
	
	private Context mContext;
	
	private WebView webviewSmallPopup;
	private ChromeClient mWebChromeClient;
	
	private ImageButton btnClose;
	private ImageButton btnOneDay;
	
	/**
	 * Only the exact value "Y" turns on touch-to-notice. Null or any other value leaves the page
	 * inert to touches.
	 */
	private String isNoti;
	private String popupUrl;
	private String popupSeq;
	private String notiseq;
	private Intent mIntent;
	
	private SharedPreferences pref = null;
	private SharedPreferences.Editor editor = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_small_popup);
		
		init();
	}

	private boolean isFirst = false;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.btn_small_popup_close:
					// Routed through onBackPressed so the close button writes the same "N" record
					// as the back key.
					onBackPressed();
					break;
				case R.id.btn_small_popup_one_day:
					// 팝업 숨김 여부와 오늘 날짜 저장
					pref = getSharedPreferences("MAIN_SMALL_POPUP", Activity.MODE_PRIVATE);
					editor = pref.edit();
					
					editor.putString("POPUP_YN", "Y");
					editor.putString("POPUP_SEQ", popupSeq);
					editor.putString("DATE", getTodayDate());
					
					// commit writes to disk synchronously, so the record is stored before finish.
					editor.commit();
					finish();
					break;
				}
		}
		
	};
	
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch(v.getId()){
				case R.id.webView_small_popup:
					// Reacts only to ACTION_DOWN, so the first touch opens the notice without
					// writing any preference record.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						finish();
						mIntent = new Intent(mContext, NoticeDetailActivity.class);
						mIntent.putExtra("notiseq", notiseq);
						mContext.startActivity(mIntent);
					}
					break;
			}
			
			// Returning false lets the WebView still receive the touch.
			return false;
		}
	};
	
	
	private void init(){
		mContext = this;
		
		mIntent = getIntent();
		// Missing extras come back as null; the "Y".equals test below tolerates a null isNoti.
		isNoti = mIntent.getStringExtra("noti_yn");
		popupUrl = mIntent.getStringExtra("popurl");
		popupSeq = mIntent.getStringExtra("popupSeq");
		notiseq = mIntent.getStringExtra("notiseq");
		
		isFirst = true;
		
		btnClose = (ImageButton)findViewById(R.id.btn_small_popup_close);
		btnClose.setOnClickListener(mOnClickListener);
		
		btnOneDay = (ImageButton)findViewById(R.id.btn_small_popup_one_day);
		btnOneDay.setOnClickListener(mOnClickListener);
		
		webviewSmallPopup = (WebView)findViewById(R.id.webView_small_popup);
		WebSettings webSettings = webviewSmallPopup.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebChromeClient = new ChromeClient(mContext); 
		webviewSmallPopup.setWebChromeClient(mWebChromeClient);
		webviewSmallPopup.setHorizontalScrollBarEnabled(false);
		webviewSmallPopup.setVerticalScrollBarEnabled(false);
		// A transparent background lets the activity layout show around the page.
		webviewSmallPopup.setBackgroundColor(Color.TRANSPARENT);
		webviewSmallPopup.setWebViewClient(new MyWebViewClient());
		webviewSmallPopup.loadUrl(popupUrl);
		
		if("Y".equals(isNoti)){
			webviewSmallPopup.setOnTouchListener(mOnTouchListener);
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity first. The preferences are still written
		// afterwards in this same call.
		super.onBackPressed();
		
		pref = getSharedPreferences("MAIN_SMALL_POPUP", Activity.MODE_PRIVATE);
		editor = pref.edit();
		
		editor.putString("POPUP_YN", "N");
		editor.putString("POPUP_SEQ", popupSeq);
		editor.putString("DATE", getTodayDate());
		
		editor.commit();
	}

	/**
	 * Formats the current time as eight digits (year, month, day) in the default time zone, so the
	 * value changes only at local midnight.
	 */
	private String getTodayDate(){
		long now = System.currentTimeMillis(); 
	    Date date = new Date(now); 
	    SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMdd");

	    return CurDateFormat.format(date);
	}
	
	private final class ChromeClient extends WebChromeClient {  
        public Context pCtx;  
  
        public ChromeClient(Context cxt) {  
            pCtx = cxt;  
        }  
  
        /**
         * Returning true suppresses the WebView's own alert. The dialog cannot be cancelled, so
         * its OK button always calls confirm and unblocks the script.
         */
        @Override  
        public boolean onJsAlert(WebView view, String url, final String message,   
                final JsResult result) {  
            new AlertDialog.Builder(pCtx)  
            .setTitle("")  
            .setMessage(message)  
            .setNeutralButton(android.R.string.ok,  
                new DialogInterface.OnClickListener() {  
                  public void onClick(DialogInterface dialog, int which) {  
                      result.confirm();  
                  }  
            })  
            .setCancelable(false)  
            .show();  
              
            return true;  
        }
    }
	
	private class MyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {

		    // URLs containing the API host keep loading in the WebView. Any other URL goes to an
		    // ACTION_VIEW intent, and returning true stops the WebView from loading it.
		    if (url.contains("api.sample-app.example")) {
		        return false;
		   }
	
		    Intent intent = new Intent(
		    Intent.ACTION_VIEW, Uri.parse(url));
		    startActivity(intent);
		    return true; 
	    }
	
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// Paired with showLoading in onPageStarted, so the indicator spans each page load.
			CDialog.hideLoading();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			CDialog.showLoading(view.getContext());
		}
	}
}
