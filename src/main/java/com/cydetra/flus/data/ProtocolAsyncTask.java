/*
 * Sends one HTTP request off the UI thread and hands the reply's body object, tagged with the
 * protocol type, to a completion listener. setParam must run before execute, because it fixes the
 * URL (server address followed by protocol type), the parameter string and whether file names
 * select the multi request. When the device is offline, a popup is posted to the UI thread and a
 * network-error body is returned instead.
 */
package com.cydetra.flus.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.cydetra.flus.net.HttpRequestManager;
import com.cydetra.flus.util.ConnectInternet;
import com.cydetra.flus.util.DoneTaskListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolAsyncTask extends AsyncTask<String, Void, JSONObject> {

	private Context mContext = null;
	private String mParam = null;
	private String mProtocolType = null;
	private String mServerUrl = null;
	private DoneTaskListener mDoneTaskListener = null;
	
	private boolean isMulti = false;
	private String mFilenames = null;
	
	/**
	 * The context itself must implement DoneTaskListener, or the cast throws ClassCastException.
	 */
	public ProtocolAsyncTask(Context context) {
		this.mContext = context;
		this.mDoneTaskListener = (DoneTaskListener)context;
	}
	
	/**
	 * The fragment must implement DoneTaskListener, while the hosting activity serves as the
	 * context.
	 */
	public ProtocolAsyncTask(Fragment fragment) {
		this.mContext = fragment.getActivity();
		this.mDoneTaskListener = (DoneTaskListener)fragment;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		return httpRequestSender(params);
	}
	
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				// A null result never reaches the listener; a reply without a body reaches it as
				// the network-error body.
				JSONObject body = result.has("body") ? result.getJSONObject("body") : getFailJson().getJSONObject("body");
				// Adding protocolType lets one listener serving several tasks tell which request
				// answered.
				body.put("protocolType", mProtocolType);
				mDoneTaskListener.onTaskComplete(body);
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setParam(String protocolType, String serverUrl, String param, String filenames) {
 		this.mServerUrl = serverUrl;
		this.mProtocolType = protocolType;
		this.mParam = param;
		this.mFilenames = filenames;
		
		// Any non-null filenames, even an empty string, selects the multi request.
		if (mFilenames != null) {
			this.isMulti = true;
		} else {
			this.isMulti = false;
		}
	}

	private JSONObject httpRequestSender(String... params) {
		String url = mServerUrl + this.mProtocolType;
		
		JSONObject response = null;
		
		if (ConnectInternet.isConnect(this.mContext)) {
			if (isMulti) {
				response = HttpRequestManager.getInstance().getHttpResultMulti(url, this.mParam, mFilenames);	
			}
			else {
				response = HttpRequestManager.getInstance().getHttpResult(url, this.mParam);
			}
			
			// A null response from a connected request falls through to the same fail body as the
			// offline case.
			if (response != null) {
				return response;
			}
			
		} else {
			
			new Thread(new Runnable() {
	            public void run() {
	            	// runOnUiThread needs mContext to be an Activity, so a plain Context here ends
	            	// in ClassCastException.
	            	if (mContext != null) {
	            		((Activity) mContext).runOnUiThread(new Runnable() {

	            			public void run() {
	            				showConnectConfirmPopup();
	            			}
	            		});
	            	}
	            }
			}).start();	
		}

		return getFailJson();
	}

	private JSONObject getFailJson() {
		JSONObject result = new JSONObject();
				
		try {
			JSONObject body = new JSONObject();
			body.put("result", "FAIL");
			body.put("message", "NETWORK ERROR");
			body.put("protocolType", this.mProtocolType);

			result.put("body", body);
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A null result makes onPostExecute skip the listener entirely.
			result = null;
		}
		return result;
	}

	private void showConnectConfirmPopup() {
		new AlertDialog.Builder(this.mContext)
		.setTitle("NETWORK ERROR")
		.setMessage("NETWORK ERROR")				
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();	
			}
		}).show();	
	
	}
}
