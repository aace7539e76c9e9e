// Stand-in for the Facebook SDK 3.x FacebookDialog: a share dialog that posts the link at once and reports back as an activity result.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FacebookDialog {

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	/** A presented dialog waiting for its activity result. */
	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private String link;

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, link);
		}
	}

	private static final int REQUEST_CODE = 0xFB01;

	private final Activity activity;
	private final String link;

	private FacebookDialog(Activity activity, String link) {
		this.activity = activity;
		this.link = link;
	}

	/** The stand-in's share dialog is always there. */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		// The SDK returns false when the Facebook app can't show it; this stub never does.
		return true;
	}

	/** Shares the link; the activity then gets RESULT_OK for the returned call's request code. */
	public PendingCall present() {
		// Shares nothing; the SDK starts the Facebook app instead.
		Log.i("FacebookDialog", "shared " + link);
		deliverResult(activity, REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("completionGesture", "post"));
		return new PendingCall(REQUEST_CODE);
	}

	/** Hands a result to the activity's onActivityResult on the main looper, as a finished dialog activity would. */
	static void deliverResult(final Activity activity, final int requestCode, final int resultCode,
			final Intent data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, resultCode, data);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
