/*
 * Runs a help screen with two tabs: a list of FAQ entries whose bodies expand and collapse, and a
 * WebView that holds the agreement page. init wires the views and shares one list with the
 * adapter. It then sends two requests through Protocol, MEM_0060 for the agreement URL and
 * HLP_0010 for the FAQ list. Replies arrive in onTaskComplete, which loads the URL into the
 * WebView or rebuilds the shared list in place and notifies the adapter. Any reply with result
 * "444" shows a dialog that closes MainActivity's stored instance and this screen. Analytics scene
 * tracking follows onStart and onStop.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cydetra.flus.R;
import com.cydetra.flus.data.DataHelpList;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;
import com.cydetra.flus.util.ViewHolderHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends Activity implements DoneTaskListener {

    /**
     * Set in onCreate before the tracker is initialised; onStart and onStop run after onCreate, so
     * they see it set.
     */
    private Activity mActivity;
	private Context mContext;
	
	/**
	 * The adapter holds this same object, so it must be changed in place with clear and add and
	 * never reassigned, or the adapter would keep drawing the old list.
	 */
	private ArrayList<DataHelpList> helpListArray = null;
	private HelpListAdapter hAdapter;
	private ListView listHelp;
	
    private Button btnBack;
    private RelativeLayout btnUserGuide;
    private RelativeLayout btnAgreement;

    private WebView mWebView;
    private ChromeClient mWebChromeClient;
    /**
     * Tracks the force-exit dialog so that a repeated "444" reply replaces it instead of stacking
     * a second one.
     */
    private AlertDialog mDialog = null;
    
    @Override
    protected void onStart() {
        super.onStart();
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
        mActivity = this;
        Analytics.initTracker(mActivity, "help");
        setContentView(R.layout.activity_help);
        init();
    }
	
	private void init() {
		mContext = this;
		
		btnBack = (Button)findViewById(R.id.btn_help_back);
		btnBack.setOnClickListener(mOnClickListener);
		
		btnUserGuide = (RelativeLayout)findViewById(R.id.btn_help_user_guide);
		btnUserGuide.setOnClickListener(mOnClickListener);
		
		btnAgreement = (RelativeLayout)findViewById(R.id.btn_help_agreement);
		btnAgreement.setOnClickListener(mOnClickListener);
		
		// The guide tab starts selected. In the code shown, only the agreement tab's click handler
		// makes the WebView visible.
		btnUserGuide.setSelected(true);
		
		mWebView = (WebView)findViewById(R.id.webview_help);
		settingWebView(mWebView);
		
		listHelp = (ListView)findViewById(R.id.listview_help);
		helpListArray = new ArrayList<DataHelpList>();
		
		hAdapter = new HelpListAdapter(mContext, R.layout.item_help_list, helpListArray);
		listHelp.setAdapter(hAdapter);
		
		// The two requests are independent; onTaskComplete tells their replies apart by
		// protocolType.
		reqURL();
		reqHelp();
		
	}
	
	//////////////////////방향 전환 시 상태 유지//////////////////////////
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(helpListArray != null){
            // The elements of the list must be Serializable for the bundle to store them across a
            // rotation.
            outState.putSerializable("helpListArray", helpListArray);
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        if(savedInstanceState != null){
            // Restored into the list the adapter holds from init; the fresh HLP_0010 reply replaces
            // these entries when it arrives.
            helpListArray.addAll((ArrayList<DataHelpList>) savedInstanceState.getSerializable("helpListArray"));
            hAdapter.notifyDataSetChanged();
        }
    }
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    private void reqURL() {
    	Protocol.getInstance().reqMEM_0060(mContext);
    }
    
    /**
     * The user sequence and auth key come from stored preferences; the reply comes back to
     * onTaskComplete as HLP_0010.
     */
    private void reqHelp(){
    	String userseq = PreferenceUtil.instance(mContext).userSeq();
    	String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqHLP_0010(mContext, userseq, auth_key);
    }

    /**
     * Sets up the agreement WebView. ChromeClient shows alerts natively, and horizontal scrolling
     * is hidden. The cache is cleared and no-cache mode is set, so the page is fetched from the
     * network on each load. JavaScript, database and DOM storage are enabled for the page.
     */
    public void settingWebView(WebView mWebView) {
		mWebChromeClient = new ChromeClient(mContext);
		mWebView.setWebChromeClient(mWebChromeClient);

		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.clearCache(true);
        
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
 
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);	//캐시 사용 안 함
        webSettings.setDatabaseEnabled(true);					//db사용
        webSettings.setAppCacheEnabled(true);					//캐쉬사용
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true); //로컬스토리지 사용
	}

	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
        AlertDialog.Builder ab;
        try{
            ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        }catch( NoSuchMethodError e ){
            ab = new AlertDialog.Builder(mContext);
        }

        ab.setIcon(R.drawable.ic_launcher) ;
        ab.setTitle(mContext.getString(R.string.app_name));
		ab.setMessage(mContext.getString(R.string.force_exit_popup_context))
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//종료처리
				if(MainActivity.getInstance() != null){
					MainActivity.getInstance().finish();
					MainActivity.getInstance().setInstance(null);
				}

				finish();
				
			}
		});
        return ab.create();
	}
	
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_help_back:
	           	onBackPressed();
                break;
                
            case R.id.btn_help_user_guide:
            	// The tabs change only their selected states and the WebView's visibility; the
            	// code shown never hides the FAQ list.
            	Analytics.clickButton(mActivity, "help", "Press Button", "userguide_touch");
            	btnUserGuide.setSelected(true);
            	btnAgreement.setSelected(false);
            	mWebView.setVisibility(View.GONE);
            	break;
            	
            case R.id.btn_help_agreement:
            	Analytics.clickButton(mActivity, "help", "Press Button", "agreement_touch");
            	btnUserGuide.setSelected(false);
            	btnAgreement.setSelected(true);
            	mWebView.setVisibility(View.VISIBLE);
                break;
            }
        }
    };
    

    @Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		// optString returns "" for a missing key, so a reply without protocolType matches none of
		// the branches below and is ignored unless its result is "444".
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");
		
		// 비정상 로그인
		if("444".equals(strResult)){
			// A dialog that is already showing is dismissed before a new one is built, so only one
			// stays on screen.
			if(mDialog == null){
				mDialog = createForceExit();
				mDialog.show();
			}else{
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}

		}else if(protocolType.equals("MEM_0060")){
			if("200".equals(strResult)){
				JSONObject jsonObj = result.optJSONObject("data");
				// The agreement URL taken from data is loaded directly; a missing key makes
				// optString yield "".
				String agreeurl = jsonObj.optString("agreeurl");
				mWebView.loadUrl(agreeurl);
			}else{
				Utils.showErrorMessage(mContext, strMessage);
			}
		}else if(protocolType.equals("HLP_0010")){
			if("200".equals(result.optString("result"))){
                JSONObject jsonObj = result.optJSONObject("data");
				JSONArray jsonAarray = jsonObj.optJSONArray("faqlist");
                // The reply is the whole FAQ, so it replaces the entries shown.
                helpListArray.clear();
                // Each faqlist element becomes one DataHelpList. Missing keys become "" through
                // optString, and orderno stays text rather than a number.
                for(int i=0;i<jsonAarray.length();i++) {
                    JSONObject jobj = jsonAarray.optJSONObject(i);
                    String faqseq = jobj.optString("faqseq"); 
                    String faqgubun = jobj.optString("faqgubun"); 
                    String faqtitle = jobj.optString("faqtitle");
                    String faqcont = jobj.optString("faqcont");
                    String orderno = jobj.optString("orderno");
                    
                    DataHelpList hData = new DataHelpList(faqseq, faqgubun, faqtitle, faqcont, orderno);
                    // Entries are appended in server order.
                    helpListArray.add(hData);
                }
                
                // Notifying once, after the whole rebuild, redraws the list a single time.
                hAdapter.notifyDataSetChanged();
	            
			}else{
				Utils.showErrorMessage(mContext, strMessage);
			}
		}
    }
	
	/**
	 * Draws each FAQ as a title with a collapsible body. Expansion state is kept in the item's
	 * checked flag rather than in the row view, because rows are recycled for other positions.
	 */
	class HelpListAdapter extends BaseAdapter{
		Context context;
		LayoutInflater mInflater;
		ArrayList<DataHelpList> items;

		int layout;
		
		public HelpListAdapter(Context context, int layout, ArrayList<DataHelpList> items) {
			this.context = context;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			final View v;
			
			// Inflates a row only when no recycled row is offered; otherwise it reuses that row's
			// child views.
			if(convertView == null){
				v = mInflater.inflate(layout, parent, false);
			}else{
				v = convertView;
			}
			
			TextView txtTitle = ViewHolderHelper.get(v, R.id.txt_user_guide_title);
			TextView txtContext = ViewHolderHelper.get(v, R.id.txt_user_guide_context);
			final ToggleButton btnArrow = ViewHolderHelper.get(v, R.id.btn_user_guide_toggle);
			final LinearLayout layContext = ViewHolderHelper.get(v, R.id.lay_user_guide_context);
			
			txtTitle.setText(items.get(position).getFaqtitle());
			txtContext.setText(items.get(position).getFaqcont());
			
			LinearLayout layHelp = ViewHolderHelper.get(v, R.id.lay_help);
			// Listeners are attached again on every bind and capture this position, so a recycled
			// row acts on its current item. The ToggleButton has already flipped itself when
			// onClick runs, so isChecked gives the new state. That state is copied to the item,
			// and the body is shown only when it is checked.
			btnArrow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Analytics.clickButton(mActivity, "help", "Press Button", "userguide_view_touch");
					if(btnArrow.isChecked()){
						items.get(position).setChecked(true);
						
						if(items.get(position).isChecked()){
							layContext.setVisibility(View.VISIBLE);
						}else{
							layContext.setVisibility(View.GONE);
						}
					}else{
						items.get(position).setChecked(false);
						
						if(items.get(position).isChecked()){
							layContext.setVisibility(View.VISIBLE);
						}else{
							layContext.setVisibility(View.GONE);
						}
					}
				}
			});
			
			// A tap on the row does not flip the toggle by itself, so the item's flag is flipped
			// and copied to the toggle by hand. For example, a collapsed item goes false to true,
			// the toggle becomes checked and the body becomes visible.
			layHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.clickButton(mActivity, "help", "Press Button", "userguide_view_touch");
					if(items.get(position).isChecked()){
						items.get(position).setChecked(false);
						btnArrow.setChecked(false);
						
						if(items.get(position).isChecked()){
							layContext.setVisibility(View.VISIBLE);
						}else{
							layContext.setVisibility(View.GONE);
						}
						
					}else{
						items.get(position).setChecked(true);
						btnArrow.setChecked(true);
						
						if(items.get(position).isChecked()){
							layContext.setVisibility(View.VISIBLE);
						}else{
							layContext.setVisibility(View.GONE);
						}
					}
				}
			});
			
			// Sets the toggle and body from the item's flag on each bind, so a recycled row does
			// not keep the previous item's expanded look.
			if(items.get(position).isChecked()){
				btnArrow.setChecked(true);
				layContext.setVisibility(View.VISIBLE);
			}else{
				btnArrow.setChecked(false);
				layContext.setVisibility(View.GONE);
			}
			
			return v;
		}
	}
	
	/**
	 * Shows each JavaScript alert in a dialog that cannot be cancelled; the page waits until OK
	 * confirms the result.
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
	
	/**
	 * Keeps every clicked link inside the same WebView and shows the CDialog loading indicator
	 * from page start until the page finishes.
	 */
	private class WebViewClientClass extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			CDialog.hideLoading();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			CDialog.showLoading(mContext);
		}
	
	}
	
}
