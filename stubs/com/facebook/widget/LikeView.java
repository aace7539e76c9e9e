// Stand-in for the Facebook SDK 3.x LikeView: a like button whose like dialog completes at once and reports back as an activity result.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * A click toggles the like of the object: the hosting activity's onActivityResult gets RESULT_OK
 * with the new state, and handleOnActivityResult records it; the label shows "Like" or "Liked".
 */
public class LikeView extends FrameLayout {

	public enum Style {
		BUTTON
	}

	public enum AuxiliaryViewPosition {
		INLINE
	}

	public enum HorizontalAlignment {
		CENTER
	}

	private static final int REQUEST_CODE = 0xFB02;
	private static final String EXTRA_OBJECT_ID = "object_id";
	private static final String EXTRA_LIKED = "object_is_liked";
	/** Objects the like dialog last reported as liked. */
	private static final Set<String> likedObjects = new HashSet<String>();

	private final TextView label;
	private Style style = Style.BUTTON;
	private AuxiliaryViewPosition auxiliaryViewPosition = AuxiliaryViewPosition.INLINE;
	private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
	private String objectId;

	public LikeView(Context context) {
		this(context, null);
	}

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		label = new TextView(context);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLike();
			}
		});
		refresh();
	}

	/**
	 * Style, position and alignment are kept but never change the look, unlike the SDK's view.
	 */
	public void setLikeViewStyle(Style style) {
		this.style = style;
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
		this.auxiliaryViewPosition = position;
	}

	public void setHorizontalAlignment(HorizontalAlignment alignment) {
		this.horizontalAlignment = alignment;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
		refresh();
	}

	/** True when the result belongs to a like dialog; a RESULT_OK records the reported state. */
	public static boolean handleOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (data.getBooleanExtra(EXTRA_LIKED, false)) {
				likedObjects.add(data.getStringExtra(EXTRA_OBJECT_ID));
			} else {
				likedObjects.remove(data.getStringExtra(EXTRA_OBJECT_ID));
			}
		}
		return true;
	}

	private void toggleLike() {
		if (objectId == null || !(getContext() instanceof Activity)) {
			return;
		}
		Intent data = new Intent().putExtra(EXTRA_OBJECT_ID, objectId)
				.putExtra(EXTRA_LIKED, !likedObjects.contains(objectId));
		// Posts no like; the SDK shows a like dialog.
		FacebookDialog.deliverResult((Activity) getContext(), REQUEST_CODE, Activity.RESULT_OK, data);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	private void refresh() {
		label.setText(objectId != null && likedObjects.contains(objectId) ? "Liked" : "Like");
	}
}
