package com.cydetra.flus.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up a row's child views once and keeps them in the row's tag for the next bind.
 */
public class ViewHolderHelper {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The row's tag must be unused or hold this SparseArray; a tag of another type makes the
		// cast throw.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			// A missing id caches null, so findViewById runs again on the next call.
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
