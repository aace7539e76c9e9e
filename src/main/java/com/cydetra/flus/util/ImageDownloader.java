package com.cydetra.flus.util;

import android.app.Activity;

/**
 * Holds the screen it downloads images for; ChatRoomActivity only creates it and asks for no
 * download.
 */
public class ImageDownloader {

	private Activity mActivity;

	/**
	 * The activity is held for as long as this object lives.
	 */
	public ImageDownloader(Activity activity) {
		this.mActivity = activity;
	}
}
