/*
 * Shows a four-field PIN screen that works in one of three modes passed in the launching intent's
 * "mode" extra: set (0), re-set (1) and confirm (2, the default). A single TextWatcher on all four
 * fields moves focus forward as characters arrive. Once every field holds text, it joins them into
 * one password and acts on it by mode. Set mode returns the password to the caller as a result,
 * re-set mode compares it with the "password" extra and on a match saves it through
 * PreferenceUtil, and confirm mode checks it against the stored password.
 */
package com.cydetra.flus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetra.flus.R;
import com.cydetra.flus.util.FlusActivity;
import com.cydetra.flus.util.PreferenceUtil;

public class PasswordActivity extends FlusActivity{
	/**
	 * Overwritten in init() from the intent, which falls back to confirm mode when the extra is
	 * absent.
	 */
	private int mode = 0;
	private int MODE_SET_PASSWORD = 0;
	private int MODE_RE_SET_PASSWORD = 1;
	private int MODE_CONFRIM_PASSWORD = 2;

	private Context mContext;
	
	private Intent mIntent;
	
	/**
	 * Password from the earlier set step, read from the "password" extra; only re-set mode
	 * compares against it, and it stays null when the extra is missing.
	 */
	private String firstPassword = null;
	private TextView txtPasswordConfrim;
	
	private EditText editPassword01;
	private EditText editPassword02;
	private EditText editPassword03;
	private EditText editPassword04;
	
	private Button btnMenu;		//Back button
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		init();
	}
	
	private void init(){
		mContext = this;
		mIntent = getIntent();
		mode = mIntent.getIntExtra("mode", MODE_CONFRIM_PASSWORD);
		firstPassword = mIntent.getStringExtra("password");
		
		btnMenu = (Button) findViewById(R.id.btn_password_back);
		btnMenu.setOnClickListener(mOnClickListener);
		
		txtPasswordConfrim = (TextView) findViewById(R.id.txt_password_confirm);
		// The prompt text depends on mode; a value outside 0–2 leaves the layout's own text in
		// place.
		if( mode == MODE_SET_PASSWORD ){
			txtPasswordConfrim.setText(mContext.getString(R.string.password_enter));
		}else if( mode == MODE_RE_SET_PASSWORD ){
			txtPasswordConfrim.setText(mContext.getString(R.string.password_confirmation));
		}else if( mode == MODE_CONFRIM_PASSWORD ){
			txtPasswordConfrim.setText(mContext.getString(R.string.password_confirm_enter));
		}
		
		editPassword01 = (EditText) findViewById(R.id.edit_password_01);
		// Next-focus links chain the fields 01→02→03→04 for keyboard navigation, while the watcher
		// also moves focus itself as text is typed.
		editPassword01.setNextFocusDownId(R.id.edit_password_02);
		editPassword01.addTextChangedListener(mTextWacher);
		
		editPassword02 = (EditText) findViewById(R.id.edit_password_02);
		editPassword02.setNextFocusDownId(R.id.edit_password_03);
		editPassword02.addTextChangedListener(mTextWacher);
		
		editPassword03 = (EditText) findViewById(R.id.edit_password_03);
		editPassword03.setNextFocusDownId(R.id.edit_password_04);
		editPassword03.addTextChangedListener(mTextWacher);
		
		editPassword04 = (EditText) findViewById(R.id.edit_password_04);
		editPassword04.addTextChangedListener(mTextWacher);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
        // The first password is written only when non-empty, so a restore reads null for it in set
        // and confirm modes.
        if( !TextUtils.isEmpty(firstPassword)){
        	outState.putString("firstPassword", firstPassword);
        }
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if( savedInstanceState != null ){
			mode = savedInstanceState.getInt("mode");
			firstPassword = savedInstanceState.getString("firstPassword");
		}
	}
	/**
	 * Uses the last field's window token; all four fields share one window, so this dismisses the
	 * keyboard whichever field opened it.
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(editPassword04.getWindowToken(), 0);
	}
	
	@Override
	public void onBackPressed() {
		// Set and re-set modes leave normally without setting a result. Confirm mode also finishes
		// the MainActivity instance and clears its static reference before closing, so backing out
		// of the check closes both screens.
		if( mode == MODE_SET_PASSWORD ){
			super.onBackPressed();
		}else if( mode == MODE_RE_SET_PASSWORD ){
			super.onBackPressed();
		}else if( mode == MODE_CONFRIM_PASSWORD ){
			if( MainActivity.getInstance() != null ){
				MainActivity.getInstance().finish();
				MainActivity.getInstance().setInstance(null);
			}
			finish();
		}
	}
	
	private TextWatcher mTextWacher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Focus advances only when fields are filled in order: one character in field 01 with
			// 02–04 empty moves focus to 02, and with 01 and 02 at length 1 and the rest empty,
			// focus moves to 03.
			if( editPassword01.length() == 1 && editPassword02.length() == 0 && editPassword03.length() == 0 && editPassword04.length() == 0){
				editPassword02.requestFocus();
			}else if( editPassword02.length() == 1 && editPassword01.length() == 1&& editPassword03.length() == 0 && editPassword04.length() == 0){
				editPassword03.requestFocus();
			}else if( editPassword03.length() == 1 && editPassword02.length() == 1 && editPassword01.length() == 1 && editPassword04.length() == 0){
				editPassword04.requestFocus();
			}
			String edit1 = editPassword01.getText().toString();
			String edit2 = editPassword02.getText().toString();
			String edit3 = editPassword03.getText().toString();
			String edit4 = editPassword04.getText().toString();
			
			// Acts only once all four fields hold text; each setText(null) below re-enters this
			// method, but with a field empty it falls through.
			if( TextUtils.isEmpty(edit1) == false && TextUtils.isEmpty(edit2) == false && TextUtils.isEmpty(edit3) == false && TextUtils.isEmpty(edit4) == false ){
				if( mode == MODE_CONFRIM_PASSWORD ){
					String password = PreferenceUtil.instance(mContext).password();
					// The stored password must equal the four fields joined in order, e.g. fields
					// 1, 2, 3, 4 must match "1234".
					if( password.equals(edit1+edit2+edit3+edit4) ){
						hideKeyboard();
						finish();
					}else{
						// On a mismatch the prompt switches to an error text, all fields are
						// cleared and focus returns to the first field for another try.
						txtPasswordConfrim.setText(mContext.getString(R.string.password_incorrect));
						editPassword01.setText(null);
						editPassword02.setText(null);
						editPassword03.setText(null);
						editPassword04.setText(null);
						editPassword01.requestFocus();
					}
				}else if( mode == MODE_SET_PASSWORD ){
					// Set mode saves nothing itself; the caller receives the password together
					// with isPassword=true in the result intent.
					String password = edit1+edit2+edit3+edit4;
					Intent intent = new Intent();
					intent.putExtra("isPassword", true);
					intent.putExtra("password", password);
					setResult(RESULT_OK, intent);
					hideKeyboard();
					finish();
				}else if( mode == MODE_RE_SET_PASSWORD ){
					String password = edit1+edit2+edit3+edit4;
					// The flag and password are persisted only when this entry equals
					// firstPassword; otherwise the fields reset as in confirm mode, with the
					// re-entry error text.
					if( password.equals(firstPassword) ){
						PreferenceUtil.instance(mContext).putIsPassword(true);
						PreferenceUtil.instance(mContext).putPassword(edit1+edit2+edit3+edit4);
						Intent intent = new Intent();
						intent.putExtra("isPassword", true);
						setResult(RESULT_OK, intent);
						hideKeyboard();
						finish();
					}else{
						txtPasswordConfrim.setText(mContext.getString(R.string.password_re_incorrect));
						editPassword01.setText(null);
						editPassword02.setText(null);
						editPassword03.setText(null);
						editPassword04.setText(null);
						editPassword01.requestFocus();
					}
				}
				
			}
		}
	};
	
	/**
	 * Checks for the IME Done action but takes no step on it, and returns false so the event goes
	 * on to default handling.
	 */
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (v.getId()) {
			case R.id.edit_password_01:
			case R.id.edit_password_02:
			case R.id.edit_password_03:
			case R.id.edit_password_04:
				if( actionId == EditorInfo.IME_ACTION_DONE ){
					String edit1 = editPassword01.getText().toString();
					String edit2 = editPassword02.getText().toString();
					String edit3 = editPassword03.getText().toString();
					String edit4 = editPassword04.getText().toString();
					if( TextUtils.isEmpty(edit1) && TextUtils.isEmpty(edit2) && TextUtils.isEmpty(edit3) && TextUtils.isEmpty(edit4) ){
						
					}
				}
				break;

			default:
				break;
			}
			return false;
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The back button routes through onBackPressed() so it follows the same per-mode rules
			// as the system back key.
			switch (v.getId()) {
			case R.id.btn_password_back:
				onBackPressed();
				break;
				
			default:
				break;
			}
			
		}
	};
}
