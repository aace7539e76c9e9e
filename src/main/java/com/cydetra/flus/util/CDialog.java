/*
 * Shows and hides one process-wide loading spinner: a ProgressBar inside a dialog styled
 * TransDialog. It is held in a static field, so showLoading and hideLoading can be called from
 * different screens and still act on the same dialog.
 */
package com.cydetra.flus.util;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cydetra.flus.R;

/**
 * <pre>
 * 1. 패키지명	: com.cydetra.flus.util.CDialog.java
 * 2. 설명		: 로딩창 다이얼로그
 * </pre>
 */
public class CDialog {
	/**
	 * Stays null while no spinner is shown. hideLoading resets it, which lets the next showLoading
	 * build a new dialog.
	 */
	public static Dialog m_loadingDialog = null;

	public static void showLoading(Context context) {
		// If a spinner is already up, the call does nothing, so repeated calls never stack
		// dialogs.
		if (m_loadingDialog == null && context != null) {
			m_loadingDialog = new Dialog(context, R.style.TransDialog);
			ProgressBar pb = new ProgressBar(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			m_loadingDialog.addContentView(pb, params);
			// The back key cannot dismiss the spinner; only hideLoading can.
			m_loadingDialog.setCancelable(false);
			m_loadingDialog.show();
		}
	}

	public static void showLoading(Context context, boolean isCancelable) {
		if (m_loadingDialog == null && context != null) {
			m_loadingDialog = new Dialog(context, R.style.TransDialog);
			ProgressBar pb = new ProgressBar(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			m_loadingDialog.addContentView(pb, params);
			m_loadingDialog.setCancelable(isCancelable);
		}
		// Unlike the first overload, show() runs outside the guard, so an existing dialog is shown
		// again.
		m_loadingDialog.show();
	}

	public static void hideLoading() {
		try {
			// Any exception, including a null dialog, is swallowed, so calling hide twice is
			// harmless; the field is cleared even if dismiss fails.
			m_loadingDialog.dismiss();
			m_loadingDialog = null;
		} catch (Exception e) {
			m_loadingDialog = null;
		}
	}

	public static Dialog getCDialog() {
		return m_loadingDialog;
	}
}
