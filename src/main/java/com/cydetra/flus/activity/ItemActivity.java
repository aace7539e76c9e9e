/*
 * Sells in-app item packs and keeps the on-screen item count in step with a server. A pack button
 * stores the pack's count, price and SKU, then shows a confirm dialog. Confirming sends the start
 * request. A 200 reply to it creates a random payload and launches the billing purchase flow. The
 * verified purchase is then consumed, and its receipt is sent to the server. A 200 reply to that
 * refreshes the count. The purchase, consume and server callbacks share the transaction fields, so
 * each step reads values set by the one before.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.cydetra.flus.R;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.inapp.IabHelper;
import com.cydetra.flus.inapp.IabResult;
import com.cydetra.flus.inapp.Inventory;
import com.cydetra.flus.inapp.Purchase;
import com.cydetra.flus.inapp.Security;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.FlusActivity;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every server reply through onTaskComplete, as the DoneTaskListener it implements.
 */
public class ItemActivity extends FlusActivity implements DoneTaskListener {
	
	private Context mContext;
	private Activity mActivity;
	/**
	 * Shared by the recharge popup and the force-exit popup; any open dialog is dismissed before
	 * being replaced, so at most one of them is on screen.
	 */
	private AlertDialog mDialog = null;
	
	private Button btnMenu;
	private TextView txtItemNum;
	private Button btnItem10;
	private Button btnItem33;
	private Button btnItem60;
	private Button btnItem130;
	private Button btnItemFree;
	private Button btnCoupon;
	private Intent mIntent;
	
	/**
	 * Pack size and price of the last tapped pack button, used only to fill the recharge popup's
	 * title and message.
	 */
	private String itemNum;
	private String itemPrice;
	
	private String stampAllCnt = "0";
	
	private String nowProductID = "";
	
	/**
	 * Transaction key built when a purchase is confirmed, and passed to the start, end and fail
	 * requests so the server can match them.
	 */
	private String nowInAPPSEQ = "";
	
	/**
	 * Step marker of the current transaction: "S" when started, "F" after a failed or unverified
	 * purchase, "E" once the receipt is sent.
	 */
	private String nowTransLVL = "";
	/**
	 * SKU of the chosen pack; the purchase callback consumes a purchase only when its SKU equals
	 * this value.
	 */
	private String goodsId = "";
	
	/**
	 * Random payload issued for the current purchase; the purchase and consume callbacks accept
	 * only purchases carrying exactly this string.
	 */
	private String strPayload = "";

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Saves the transaction fields because the purchase flow runs in another activity. If this
	 * activity is recreated meanwhile, strPayload would otherwise be empty and
	 * verifyDeveloperPayload would reject the returning purchase.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!TextUtils.isEmpty(stampAllCnt))
			outState.putString("stampAllCnt", stampAllCnt);
		if (!TextUtils.isEmpty(nowProductID))
			outState.putString("nowProductID", nowProductID);
		if (!TextUtils.isEmpty(nowInAPPSEQ))
			outState.putString("nowInAPPSEQ", nowInAPPSEQ);
		if (!TextUtils.isEmpty(nowTransLVL))
			outState.putString("nowTransLVL", nowTransLVL);
		if (!TextUtils.isEmpty(goodsId))
			outState.putString("goodsId", goodsId);
		if (!TextUtils.isEmpty(strPayload))
			outState.putString("strPayload", strPayload);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// empty values are not saved, so fall back to the initial defaults
			stampAllCnt = savedInstanceState.getString("stampAllCnt", "0");
			nowProductID = savedInstanceState.getString("nowProductID", "");
			nowInAPPSEQ = savedInstanceState.getString("nowInAPPSEQ", "");
			nowTransLVL = savedInstanceState.getString("nowTransLVL", "");
			goodsId = savedInstanceState.getString("goodsId", "");
			strPayload = savedInstanceState.getString("strPayload", "");
		}
	}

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
		setContentView(R.layout.activity_item);
		mActivity = this;
		Analytics.initTracker(mActivity, "item");
		
		init();
		
		// The helper must be created before any click can reach it, because onActivityResult and
		// the ITM_0020 reply both call into mHelper.
		mHelper = new IabHelper(this, mBase64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
		        // On setup failure no inventory query runs, and later purchase calls on the helper
		        // have nothing set up to use.
		        if (!result.isSuccess()) {
		            complain(mContext.getString(R.string.item_not_success));
		            return;
		        } else {
		        	mHelper.queryInventoryAsync(mGotInventoryListener);
		        }

			}
		});
	}
	
	private IabHelper mHelper;

	// Listener that's called when we finish querying the items we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    // Consumes every owned in-app SKU found at startup. Each consumption goes to
	    // mConsumeFinishedListener, which reports to the server only if the purchase's payload
	    // equals the current strPayload.
	    public void onQueryInventoryFinished(IabResult result,
	            Inventory inventory) {
	        if (result.isFailure()) {
				complain(mContext.getString(R.string.item_no_item));
	        } else {
	        	List<String> listOwnedSku = inventory.getAllOwnedSkus("inapp");
	        	for (String inappSku : listOwnedSku) {
	        		Purchase purchase = inventory.getPurchase(inappSku);
	        		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        	}
	        }
	    }
	};
	
	void complain(String message) {
	    alert(message);
	}
	
	void alert(String message) {
	    AlertDialog.Builder bld = new AlertDialog.Builder(this);
	    bld.setMessage(message);
	    bld.setNeutralButton("OK", null);
	    bld.create().show();
	}
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    // Runs after the helper has handled the RC_REQUEST result. A failed or unverified purchase
	    // is reported as failed under nowInAPPSEQ. A purchase whose SKU differs from goodsId is
	    // neither consumed nor reported.
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        if (result.isFailure()) {
				complain(mContext.getString(R.string.item_buy_cancel));
				nowTransLVL = "F";
				reqFailInApp(nowInAPPSEQ);
	            return;
	        }
	        if (!verifyDeveloperPayload(purchase)) {
				complain(mContext.getString(R.string.item_buy_not_verifiy));
				nowTransLVL = "F";
				reqFailInApp(nowInAPPSEQ);
	            return;
	        }
	        
	        if(purchase.getSku().equals(goodsId)){
	        	// consume the purchased item
	        	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	        
	    }
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    // Sends the receipt only when consumption succeeded, the payload matches strPayload and
	    // the signature verifies against the public key; the receipt JSON and signature fill
	    // reqEndInApp's last two arguments. A mismatch in either check ends the flow without a
	    // message.
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	    	if (result.isSuccess()) {
                if (purchase != null) {
                	String origianlJson = purchase.getOriginalJson();
            		String signature = purchase.getSignature();
            		String payload = purchase.getDeveloperPayload();
            		
            		if(strPayload.equals(payload) && Security.verifyPurchase(mBase64EncodedPublicKey, origianlJson, signature)){
            			nowTransLVL = "E";
            			reqEndInApp(nowInAPPSEQ, origianlJson, signature);
            		}
                }
            } else {
    			complain(mContext.getString(R.string.item_buy_error));
            }
	    }
	};
	
	/**
	 * Returns false for a null purchase or when no payload was issued in this session, so a
	 * purchase cannot pass by matching an empty payload.
	 */
	boolean verifyDeveloperPayload(Purchase p) {

			if(p == null){
				return false;
			}else if(TextUtils.isEmpty(strPayload)){
				return false;
			}
			
	    return strPayload.equals(p.getDeveloperPayload());
	}
	
	/*
	 * app view 관련 함수
	 */
	private void init() {
		// Sets mContext here, so init must run before any listener or dialog that reads it.
		mContext = this;

		btnMenu = (Button) findViewById(R.id.btn_item_back);
		btnMenu.setOnClickListener(mOnClickListener);
		txtItemNum = (TextView) findViewById(R.id.txt_item_num);

		btnItem10 = (Button) findViewById(R.id.btn_item_10);
		btnItem10.setOnClickListener(mOnClickListener);
		btnItem33 = (Button) findViewById(R.id.btn_item_33);
		btnItem33.setOnClickListener(mOnClickListener);
		btnItem60 = (Button) findViewById(R.id.btn_item_60);
		btnItem60.setOnClickListener(mOnClickListener);
		btnItem130 = (Button) findViewById(R.id.btn_item_130);
		btnItem130.setOnClickListener(mOnClickListener);
		btnItemFree = (Button) findViewById(R.id.btn_item_free);
		btnItemFree.setOnClickListener(mOnClickListener);
		btnCoupon = (Button) findViewById(R.id.btn_couponcode);
		btnCoupon.setOnClickListener(mOnClickListener);
		
		// Shows the locally cached count at once; the server value replaces it only after an
		// ITM_0010 reply.
		int itemNum = PreferenceUtil.instance(mContext).itemNum();
		txtItemNum.setText(Integer.toString(itemNum));
	}
	
	private void itemBtnInit(){
	}

	private void setItemButton(int eventType) {
	}
	
	/**
	 * Asks the server for the current item count; the reply is handled in the ITM_0010 branch of
	 * onTaskComplete.
	 */
	private void reqCurrentItem(){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqITM_0010(mContext, userseq, auth_key);
	}
	
	/**
	 * Its reply, in the ITM_0020 branch, is what starts the billing purchase flow. The trailing
	 * empty string is passed as is.
	 */
	private void reqStartInApp(String inappseq, String productid){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqITM_0020(mContext, userseq, auth_key, inappseq, productid, "");
	}
	
	private void reqEndInApp(String inappseq, String receptdata, String ordernum){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqITM_0030(mContext, userseq, auth_key, inappseq, receptdata, ordernum);
	}
	
	/**
	 * Reports a failed or unverified purchase under the same key used for the start request.
	 */
	private void reqFailInApp(String inappseq){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqITM_0040(mContext, userseq, auth_key, inappseq);
	}

	/*
	 * listener 관련 함수
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each of the four pack buttons sets the same three fields with its own values, then
			// rebuilds the popup so the dialog shows the newest pack; for example, btn_item_33
			// yields a title built from "33" and "2.99" and SKU "f0002".
			switch (v.getId()) {
			case R.id.btn_item_back:
				onBackPressed();
				break;
			case R.id.btn_item_10:
				itemNum = "10";
				itemPrice = "0.99";
				goodsId = "f0001";
				Analytics.clickButton(mActivity, "item",  "Press Button", "item_recharge_touch");
				if(mDialog == null){
					mDialog = createRechargeItemPopup();
					mDialog.show();
				}else{
					mDialog.dismiss();
					mDialog = createRechargeItemPopup();
					mDialog.show();
				}
				break;
			case R.id.btn_item_33:
				itemNum = "33";
				itemPrice = "2.99";
				goodsId = "f0002";
				Analytics.clickButton(mActivity, "item",  "Press Button", "item_recharge_touch");
				if(mDialog == null){
					mDialog = createRechargeItemPopup();
					mDialog.show();
				}else{
					mDialog.dismiss();
					mDialog = createRechargeItemPopup();
					mDialog.show();
				}
				break;
			case R.id.btn_item_60:
				itemNum = "60";
				itemPrice = "4.99";
				goodsId = "f0003";
				Analytics.clickButton(mActivity, "item",  "Press Button", "item_recharge_touch");
				if(mDialog == null){
					mDialog = createRechargeItemPopup();
					mDialog.show();
				}else{
					mDialog.dismiss();
					mDialog = createRechargeItemPopup();
					mDialog.show();
				}
				break;
			case R.id.btn_item_130:
				itemNum = "130";
				itemPrice = "9.99";
				goodsId = "f0005";
				Analytics.clickButton(mActivity, "item",  "Press Button", "item_recharge_touch");
				if(mDialog == null){
					mDialog = createRechargeItemPopup();
					mDialog.show();
				}else{
					mDialog.dismiss();
					mDialog = createRechargeItemPopup();
					mDialog.show();
				}
				break;
			// The share and coupon screens both use request code 222, and onActivityResult reloads
			// the cached count when either returns.
			case R.id.btn_item_free:
				mIntent = new Intent(mContext, ShareActivity.class);
				startActivityForResult(mIntent, 222);
				break;
				
			case R.id.btn_couponcode:
				mIntent= new Intent(mContext , CouponCodeActivity.class);
				startActivityForResult(mIntent, 222);
				break;
			}
		}
	};
    
    /**
     * Draws strings of a fixed length from the 36 symbols, using SecureRandom; it is used to make
     * purchase payloads.
     */
    public class RandomString {
    	private final Random random = new SecureRandom();
 
    	private final char[] buf;
 
    	/**
    	 * Rejects lengths below 1, so nextString never returns an empty string.
    	 */
    	public RandomString(int length) {
    		if (length < 1) {
    			throw new IllegalArgumentException("length < 1: " + length);
    		}
    		buf = new char[length];
    	}
 
    	/**
    	 * Reuses one buffer and overwrites every slot on each call; new String copies it, so
    	 * earlier results stay unchanged.
    	 */
    	public String nextString() {
    		for (int idx = 0; idx < buf.length; ++idx) {
    			buf[idx] = symbols[random.nextInt(symbols.length)];
    		}
    		return new String(buf);
    	}

    }
    
    private static final char[] symbols = new char[36];
	static {
		// Fills slots 0 to 9 with the digits and 10 to 35 with lowercase letters; for example,
		// slot 12 holds 'a' + 12 - 10 = 'c'.
		for (int idx = 0; idx < 10; ++idx) {
			symbols[idx] = (char) ('0' + idx);
		}

		for (int idx = 10; idx < 36; ++idx) {
			symbols[idx] = (char) ('a' + idx - 10);
		}
	}
    
    /**
     * Matched by the helper in handleActivityResult to recognise the purchase flow's result.
     */
    static final int RC_REQUEST = 10001; // request code for the purchase flow
    private static IInAppBillingService mService;
    private static final String mBase64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    
	@SuppressLint("NewApi")
	private AlertDialog createRechargeItemPopup() {
		
		AlertDialog.Builder ab;
		// On platform versions without the themed Builder constructor, the call throws
		// NoSuchMethodError, and the plain constructor is used instead.
		try {
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.item_popup_title, itemNum, itemPrice));
		ab.setMessage(mContext.getString(R.string.item_popup_context, itemNum))
			.setCancelable(true)
			.setPositiveButton(mContext.getString(R.string.item_popup_ok),	new DialogInterface.OnClickListener() {
						// Records the transaction before the request is sent, so the purchase and
						// consume callbacks later find goodsId, nowInAPPSEQ and the "S" step
						// already set.
						public void onClick(DialogInterface dialog, int id) {
							nowTransLVL = "S";
							nowProductID = goodsId;
							String userseq = PreferenceUtil.instance(mContext).userSeq();
							// The key is the user sequence followed by a 14-digit timestamp; a
							// user sequence of "123" gives a 17-character key.
							nowInAPPSEQ = userseq+getNowTime();
							reqStartInApp(nowInAPPSEQ, goodsId);
							dialog.dismiss();
						}
					})
			.setNegativeButton(mContext.getString(R.string.item_popup_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		return ab.create();
	}
	
	/**
	 * Formats the current time as four digits of year and two each of month, day, hour (kk, 1 to
	 * 24), minute and second.
	 */
	private String getNowTime(){
		String strDT = DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString();
		return strDT;
	}
    
    /**
     * The helper gets the result first, and the superclass sees it only if the helper declined.
     * The 222 check runs either way, reloading the count the share or coupon screen may have
     * changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {    
            super.onActivityResult(requestCode, resultCode, data);
        }
    	
    	if(requestCode == 222){
    		int itemNum = PreferenceUtil.instance(mContext).itemNum();
    		txtItemNum.setText(Integer.toString(itemNum));
    	}
    }
    
	/**
	 * Not cancelable, so OK is the only way out; it sends the task to the back and kills this
	 * process.
	 */
	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		
		AlertDialog.Builder ab;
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
							moveTaskToBack(true);
							android.os.Process.killProcess(android.os.Process.myPid());

							if(MainActivity.getInstance() != null){
								MainActivity.getInstance().finish();
								MainActivity.getInstance().setInstance(null);
							}
						}
					});
		return ab.create();
	}
	
	/**
	 * Every branch reads "protocolType", "result" and "message" with optString, so absent keys
	 * come back as empty strings rather than throwing.
	 */
	@Override
    public void onTaskComplete(JSONObject result) throws JSONException {
		String protocolType = result.optString("protocolType");
		String strResult = result.optString("result");
		String strMessage = result.optString("message");
		
		// A "444" result is checked before the protocol type and shows the force-exit dialog for
		// any request.
		if("444".equals(strResult)){
			if(mDialog == null){
				mDialog = createForceExit();
				mDialog.show();
			}else{
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
		}else{
			if(protocolType.equals("ITM_0020")){
				if("200".equals(strResult)){
					// A fresh 36-character payload is made for each started purchase, and it is
					// stored before the flow launches so the returning callbacks can compare
					// against it.
					RandomString randomString = new RandomString(36);
					String payload = randomString.nextString();
					strPayload = payload;
			    	mHelper.launchPurchaseFlow(mActivity, goodsId, RC_REQUEST, mPurchaseFinishedListener, payload);
				}else{
					Utils.showErrorMessage(mContext, strMessage);
				}
			}else if(protocolType.equals("ITM_0030")){
				// A confirmed receipt triggers both a count request and a reload of the sliding
				// menu.
				if("200".equals(strResult)){
					Toast.makeText(mContext, mContext.getString(R.string.item_buy_success_message), Toast.LENGTH_SHORT).show();
					reqCurrentItem();
					SlidingMenuBuilderBase.getInstance().reLoadMenu();
				}else{
					Utils.showErrorMessage(mContext, strMessage);
				}
			}else if(protocolType.equals("ITM_0010")){
				if("200".equals(strResult)){
					JSONObject object = result.optJSONObject("data");
					String itemcnt = object.optString("itemcnt");
					txtItemNum.setText(itemcnt);
					// The count is cached as an integer, so an itemcnt that is not integer text
					// makes parseInt throw NumberFormatException.
					PreferenceUtil.instance(mContext).putItemNum(Integer.parseInt(itemcnt));
				}else{
					Utils.showErrorMessage(mContext, strMessage);
				}
			}
		}
	}
}
