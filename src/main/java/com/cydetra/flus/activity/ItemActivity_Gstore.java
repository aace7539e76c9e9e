/*
 * Sells item packs through Samsung in-app purchase and keeps the app's server informed at each
 * stage. A pack button records the pack's index, count, price and product code, then opens a
 * confirmation dialog. Accepting it builds a transaction sequence and sends ITM_0020. Protocol
 * replies arrive in onTaskComplete: a 200 for ITM_0020 starts the store payment, a successful
 * payment sends ITM_0030 with the purchase ID, and a 200 for ITM_0030 requests ITM_0010, whose
 * reply updates the shown and stored item count. Result 444 on any reply replaces the open dialog
 * with a non-cancelable exit prompt.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cydetra.flus.R;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.Analytics;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;
import com.samsung.android.sdk.iap.lib.helper.SamsungIapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetItemListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ItemVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemActivity_Gstore extends Activity implements OnGetItemListener, OnPaymentListener, DoneTaskListener{

	/**
	 * Operation mode passed to SamsungIapHelper.getInstance in onCreate.
	 */
	private static final int IAP_MODE = 0;

    private Context mContext = null;
    private Activity mActivity = null;
    private TextView txtItemNum;
    private Button btnMenu,btnItem10,btnItem33,btnItem60,btnItem130,btnItemFree,btnCoupon;
    /**
     * Filled by onGetItem from the store's item list, and read by index in startPayment, so it
     * stays empty until that asynchronous reply arrives.
     */
    private ArrayList<ItemVo> mProductList = new ArrayList<ItemVo>();
    private ItemVo mSelectedProduct = new ItemVo();
    private SamsungIapHelper mIapHelper = null;
    private Intent mIntent;
    private String goodsId="";
    private String strPayload = "";
    /**
     * Index into mProductList of the pack last chosen: 0 to 3 for the 10, 33, 60 and 130 buttons.
     * It is read only after ITM_0020 succeeds.
     */
    private int itemPisition=0;

    private String nowProductID ="";
    /**
     * Built when the purchase is confirmed and sent with ITM_0020 and again with ITM_0030 or
     * ITM_0040, so the same value links the start, end and failure of one purchase.
     */
    private String nowInAPPSEQ ="";
    private String nowTransLVL ="";
    
    private String itemNum;
    private String itemPrice;
    
    /**
     * Single slot for the dialog on screen. Every show path dismisses the previous dialog first,
     * so at most one recharge or force-exit dialog is visible.
     */
    private AlertDialog mDialog = null;
    
    private View.OnClickListener mOnClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {

				case R.id.btn_item_back:
					ItemActivity_Gstore.this.onBackPressed();
					break;
				// Each pack case sets the fields before building the dialog, because the popup
				// title reads itemNum and itemPrice at build time and the OK handler reads
				// goodsId.
				case R.id.btn_item_130:
					itemPisition = 3;
					itemNum = "130";
					itemPrice = "9.99";
					goodsId = "f0005";
					Analytics.clickButton(mActivity, "item", "Press Button", "item_recharge_touch");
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
					itemPisition = 2;	
					itemNum = "60";
					itemPrice = "4.99";
					goodsId = "f0003";
					Analytics.clickButton(mActivity, "item", "Press Button", "item_recharge_touch");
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
					itemPisition = 1;
					itemNum = "33";
					itemPrice = "2.99";
					goodsId = "f0002";
					Analytics.clickButton(mActivity, "item", "Press Button", "item_recharge_touch");
					if(mDialog == null){
						mDialog = createRechargeItemPopup();
						mDialog.show();					
					}else{
						mDialog.dismiss();
						mDialog = createRechargeItemPopup();
						mDialog.show();			
					}
					break;
				case R.id.btn_item_10:
					itemPisition = 0;		
					itemNum = "10";
					itemPrice = "0.99";
					goodsId = "f0001";
					Analytics.clickButton(mActivity, "item", "Press Button", "item_recharge_touch");
					if(mDialog == null){
						mDialog = createRechargeItemPopup();
						mDialog.show();					
					}else{
						mDialog.dismiss();
						mDialog = createRechargeItemPopup();
						mDialog.show();			
					}
					break;
				// The share and coupon screens use the same request code 222, so onActivityResult
				// refreshes the count after either one returns.
				case R.id.btn_item_free:
					mIntent = new Intent(mContext, ShareActivity.class);
					startActivityForResult(mIntent, 222);
					break;
				case R.id.btn_couponcode:
			        mIntent = new Intent(mContext, CouponCodeActivity.class);
			        startActivityForResult(mIntent, 222);
					break;
				default:
					break;
			}
		}
	};
	
	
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
	    // The item list request goes out before the buttons are wired, and its reply lands later
	    // in onGetItem.
	    mIapHelper = SamsungIapHelper.getInstance(this, IAP_MODE);
	    mIapHelper.getItemList(1, 4, "10", 0, this);
	    init();
    }
    
    private void init() {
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
    	
    	// Shows the locally stored count at once. After a purchase, the ITM_0010 reply replaces it
    	// with the server's count.
    	int itemNum = PreferenceUtil.instance(mContext).itemNum();
    	txtItemNum.setText(Integer.toString(itemNum));
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The refresh ignores resultCode, so the count is reread from preferences even when the
		// child screen was cancelled.
		switch (requestCode) {
		case 222:
			int itemNum = PreferenceUtil.instance(mContext).itemNum();
        	txtItemNum.setText(Integer.toString(itemNum));
			break;
		}
	}

	@SuppressLint("NewApi")
	private AlertDialog createRechargeItemPopup()
	{
		AlertDialog.Builder ab = null;
		// On platforms without the themed two-argument constructor the call throws
		// NoSuchMethodError, and the catch falls back to the default theme.
		try{
			ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		}catch(NoSuchMethodError e){
			ab = new AlertDialog.Builder(mContext);
		}
		ab.setIcon(R.drawable.ic_launcher);
		ab.setTitle(mContext.getString(R.string.item_popup_title, itemNum, itemPrice))
		.setMessage(mContext.getString(R.string.item_popup_context, itemNum))
        .setCancelable(true)
        .setPositiveButton(mContext.getString(R.string.item_popup_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					nowTransLVL = "S";
					nowProductID = goodsId;
					String userseq = PreferenceUtil.instance(mContext).userSeq();
					// The user sequence followed by a 14-digit local timestamp to the second, so
					// two confirmations by one user within the same second produce the same value.
					nowInAPPSEQ = userseq + getNowTime();
					
					// Only the server request happens here. The store payment waits for a 200
					// reply to ITM_0020.
					reqStartInApp(nowInAPPSEQ, goodsId);
					dialog.dismiss();
				}
		})
        .setNegativeButton(mContext.getString(R.string.item_popup_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		return ab.create();
		
	}

	
	private String getNowTime(){
		// The pattern yields a four-digit year followed by two digits each for month, day, hour,
		// minute and second.
		String strDT = DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString();
		return strDT;
	}
    
	private void startPayment(int position){
		// The product list may not have been loaded yet
		mSelectedProduct = position < mProductList.size() ? mProductList.get(position) : null;
		// When the index is past the end of the list, nothing is bought and only a debug line is
		// logged; for example, position 3 with only two items loaded.
		if(mSelectedProduct!=null){
			if(mIapHelper!=null){
				// The helper reports the outcome to onPayment on this activity.
				mIapHelper.startPayment(mSelectedProduct.getItemId(), true, this);
			}
		} else {
			Log.d("", "Selected item is null.");
		}
	}
	
	private void reqStartInApp(String inappseq, String productid){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqITM_0020(mContext, userseq, auth_key, inappseq, productid, "S");
	}
	
	private void reqEndInApp(String inappseq, String receptdata, String ordernum){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqITM_0030(mContext, userseq, auth_key, inappseq, receptdata, ordernum);
	}
	
	private void reqFailInApp(String inappseq){
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqITM_0040(mContext, userseq, auth_key, inappseq);
	}
	
	@Override
    public void onPayment(ErrorVo _errorVO, PurchaseVo _purchaseVO) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int which) {
	       }
	    });

    	// Error code 0 means the payment went through, and any other code reports failure with
    	// ITM_0040. A null error object sends nothing to the server.
    	if(_errorVO!=null){
    		if(_errorVO.getErrorCode() == 0){
    			String purchaseId = _purchaseVO.getPurchaseId();
    			// The store purchase ID is sent as both the receipt data and the order number.
    			reqEndInApp(nowInAPPSEQ, purchaseId, purchaseId);
    			
    			alert.setTitle("FLUS");
                alert.setMessage(_errorVO.getErrorString());
    		} else {
    			reqFailInApp(nowInAPPSEQ);

                alert.setTitle("FLUS");
                alert.setMessage(_errorVO.getErrorString());
    		}
    	}
	}
	
	@Override
    public void onGetItem(ErrorVo _errorVO, ArrayList<ItemVo> _itemList) {
    	if(_errorVO!=null){
    		// Items are appended only on error code 0 with a non-empty list. The list is never
    		// cleared, so a second reply would append after the first.
    		if(_errorVO.getErrorCode() == 0){
    			if(_itemList!=null){
    				if(_itemList.size()>0){
    					mProductList.addAll(_itemList);
    				}
   				}
    		}
    	}
    }
	
    private void reqCurrentItem() {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();
		Protocol.getInstance().reqITM_0010(mContext, userseq, auth_key);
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
    	// optString gives an empty string for missing keys, so the equals checks below never meet
    	// a null.
    	String protocolType = result.optString("protocolType");
    	String strResult = result.optString("result");
    	String strMessage = result.optString("message");
    	
    	// 444 is checked before the protocol type, so it overrides the handling of every reply.
    	if ("444".equals(strResult)) {
    		if(mDialog == null){
				mDialog = createForceExit();
				mDialog.show();
			}else{
				mDialog.dismiss();
				mDialog = createForceExit();
				mDialog.show();
			}
    	} else if (protocolType.equals("ITM_0020")) {
    		if ("200".equals(strResult)) {
    			startPayment(itemPisition);
    		} else {
    			Utils.showErrorMessage(mContext, strMessage);
    		}
    	} else if (protocolType.equals("ITM_0030")) {
    		if ("200".equals(strResult)) {
    			Toast.makeText(mContext, mContext.getString(R.string.item_buy_success_message), Toast.LENGTH_SHORT).show();
        		// Asks the server for the new count rather than incrementing locally; the ITM_0010
        		// branch applies it.
        		reqCurrentItem();
        		SlidingMenuBuilderBase.getInstance().reLoadMenu();
        	} else {
    			Utils.showErrorMessage(mContext, strMessage);
    		}
    	} else if (protocolType.equals("ITM_0010")) {
    		if ("200".equals(strResult)) {
    			JSONObject data = result.optJSONObject("data");
        		// itemcnt must be a decimal integer, because Integer.parseInt throws
        		// NumberFormatException otherwise, including on the empty string optString returns
        		// for a missing key.
        		String itemcnt = data.optString("itemcnt");
        		txtItemNum.setText(itemcnt);
        		PreferenceUtil.instance(mContext).putItemNum(Integer.parseInt(itemcnt));
    		} else {
    			Utils.showErrorMessage(mContext, strMessage);
    		}
    	}
	}
}
