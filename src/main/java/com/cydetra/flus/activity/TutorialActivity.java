package com.cydetra.flus.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cydetra.flus.R;
import com.cydetra.flus.util.PreferenceUtil;

/**
 * 튜토리얼 화면. Shown by MainActivity until it has been seen once.
 */
public class TutorialActivity extends Activity {

	private Context mContext;

	private Button btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		// Kept as the context for the preference write below.
		mContext = this;

		// Recorded as soon as it is shown, so leaving with back also counts as read.
		PreferenceUtil.instance(mContext).putIsTutorialRead(true);

		btnClose = (Button) findViewById(R.id.btn_tutorial_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only finishes the activity, because the read flag is already stored in
				// onCreate.
				finish();
			}
		});
	}
}
