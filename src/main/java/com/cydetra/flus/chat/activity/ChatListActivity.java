package com.cydetra.flus.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Exposes a static instance slot, which nothing shown assigns, and the Activity itself as the
 * context of a network-error popup.
 */
public class ChatListActivity extends Activity {
	private static ChatListActivity instance = null;
	private Activity mActivity = this;

	public static ChatListActivity getInstance() {
		return instance;
	}

	public void showExitPopup() {
		// Closes any open chat room first so the popup is not left stacked over a room whose
		// connection has ended.
		if (ChatRoomActivity.getInstance() != null) {
			ChatRoomActivity.getInstance().finish();
		}

		new AlertDialog.Builder(mActivity).setTitle("Network Error")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

}
