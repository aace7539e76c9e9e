// Stand-in for the Facebook SDK 3.x LoginButton: a click opens the active session with the read permissions, or closes it when open.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.Collections;
import java.util.List;

/** The app's own click listener runs after the button's login or logout. */
public class LoginButton extends Button {
	private List<String> readPermissions = Collections.emptyList();
	private OnClickListener appListener;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.getState().isOpened()) {
					// No log-out confirmation, unlike the SDK's button, which asks first.
					session.closeAndClearTokenInformation();
				} else {
					Session.openActiveSessionForRead(getContext(), readPermissions);
				}
				if (appListener != null) {
					appListener.onClick(v);
				}
			}
		});
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		appListener = listener;
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}
}
