/*
 * Fetches one notice by the notiseq extra and shows its title, date and HTML body. init wires the
 * views, asks the slide menu to reload and sends the NOTI_0020 request. onTaskComplete then fills
 * the title line and loads the body into the WebView, whose client hands each link to an outside
 * app. A "444" result shows a dialog whose OK button ends the app.
 */
package com.cydetra.flus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cydetra.flus.R;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.DoneTaskListener;
import com.cydetra.flus.util.PreferenceUtil;
import com.cydetra.flus.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends Activity implements DoneTaskListener {
	private Context mContext;
	private Intent mIntent;

	private Button btnBack;
	private TextView txtTitle;
	private TextView txtDate;
	private TextView txtContext;
	private WebView webView;

	private AlertDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);

		init();
	}

	private void init() {
		mContext = this;
		mIntent = getIntent();

		// The id passed by the list screen; it is forwarded to the request unchanged.
		String notiseq = mIntent.getStringExtra("notiseq");

		btnBack = (Button) findViewById(R.id.btn_notice_detail_back);
		btnBack.setOnClickListener(mOnClickListener);
		
		txtTitle = (TextView) findViewById(R.id.txt_notice_detail_title);
		txtDate = (TextView) findViewById(R.id.txt_notice_detail_date);
		webView = (WebView) findViewById(R.id.webView_notice_detail_context);
		
		// JavaScript is enabled for the notice body, and the transparent background lets the
		// layout show behind it.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new MyWebViewClient());
		
		// Reloads the slide menu on opening, alongside the reload the list screen does when it
		// marks a notice read.
		SlidingMenuBuilderBase.getInstance().reLoadMenu();
		reqNoticeDetailData(notiseq);
	}

	private void reqNoticeDetailData(String notiseq) {
		String userseq = PreferenceUtil.instance(mContext).userSeq();
		String auth_key = PreferenceUtil.instance(mContext).authKey();

		Protocol.getInstance()
				.reqNOTI_0020(mContext, userseq, auth_key, notiseq);
	}
	
	/**
	 * Same millisecond conversion as the list screen, but down to seconds; for example, "0" gives
	 * 1970-01-01 00:00:00 in UTC.
	 */
	private String setUnixTimeStampDate(String time) {
		long unixDate = Long.parseLong(time);
		Date d = new Date(unixDate);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(d);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_notice_detail_back:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	private AlertDialog createForceExit() {
		AlertDialog.Builder ab;
		try {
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
								// On OK, sends the task to the background and then kills this
								// app's process.
								moveTaskToBack(true);
								android.os.Process
										.killProcess(android.os.Process.myPid());

								if (MainActivity.getInstance() != null) {
									MainActivity.getInstance().finish();
									MainActivity.getInstance()
											.setInstance(null);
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

		// A "444" result is handled the same way as on the list screen, with any earlier dialog
		// dismissed first.
		if ("444".equals(strResult)) {
			if (mDialog == null) {
				mDialog = createForceExit();
				mDialog.show();
			} else {
				mDialog.dismiss();

				mDialog = createForceExit();
				mDialog.show();
			}
		} else if (protocolType.equals("NOTI_0020")) {
			if ("200".equals(strResult)) {
				JSONObject data = result.optJSONObject("data");
				data.optString("notiseq");
				String notititle = data.optString("notititle");
				String noticont = data.optString("noticont");
				String startdate = data.optString("startdate");
				data.optString("notitype");
				data.optString("captype");

				// The formatted date is appended to the title line, two spaces after the title.
				startdate = setUnixTimeStampDate(startdate);
				txtTitle.setText(notititle + "  " + startdate);
				// Renders the body as UTF-8 HTML with an empty base URL; taps on its links go to
				// MyWebViewClient.
				webView.loadDataWithBaseURL("", noticont, "text/html", "UTF-8", "");

			} else {
				Utils.showErrorMessage(mContext, strMessage);
				CDialog.hideLoading();
			}
		}
	}
	
    // Opens links from the notice content in an external app
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL itself, so every link opens
            // through an ACTION_VIEW intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
    }
}
