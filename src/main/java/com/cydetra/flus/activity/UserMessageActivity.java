/*
 * Edits a short text and returns it to the activity that started this one for a result; init wires
 * the OK button and, in mode 1, prefills the field before the user can type.
 */
package com.cydetra.flus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydetra.flus.R;

/**
 * 자기소개 입력화면. Mode 0 starts empty, mode 1 starts from the "msg" extra; OK returns the text
 * as "msg" with RESULT_OK, and back returns nothing.
 */
public class UserMessageActivity extends Activity {

	private Intent mIntent;

	private EditText editUserMessage;
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message);
		init();
	}

	private void init() {
		mIntent = getIntent();

		editUserMessage = (EditText) findViewById(R.id.edit_user_message);
		btnOk = (Button) findViewById(R.id.btn_user_message_ok);
		btnOk.setOnClickListener(mOnClickListener);

		// A missing "mode" extra reads as 0, so the field starts empty unless the caller asks for
		// mode 1.
		if (mIntent.getIntExtra("mode", 0) == 1) {
			editUserMessage.setText(mIntent.getStringExtra("msg"));
		}
	}

	/**
	 * Built as a field initializer, so it already exists when init registers it during onCreate.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_user_message_ok:
				Intent data = new Intent();
				data.putExtra("msg", editUserMessage.getText().toString());
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
