/*
 * Serializable, read-only record of one friend: friend_mat_seq, friend_nm, and two image
 * references, timg and img, each with a URL, width and height as strings. All values come from the
 * constructor; there are no setters.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataFriendList implements Serializable {

	private String friend_mat_seq;
	private String friend_nm;
	private String timgurl;
	private String timgwidth;
	private String timgheight;
	private String imgurl;
	private String imgwidth;
	private String imgheight;
	
	/**
	 * Parameter order is timg URL, width, height, then img URL, width, height; as all are strings,
	 * a swapped pair still compiles and lands in the wrong field.
	 */
	public DataFriendList(String friend_mat_seq, String friend_nm, String timgurl, String timgwidth, String timgheight,
			String imgurl, String imgwidth, String imgheight) {
		this.friend_mat_seq = friend_mat_seq;
		this.friend_nm = friend_nm;
		this.timgurl = timgurl;
		this.timgwidth = timgwidth;
		this.timgheight = timgheight;
		this.imgurl = imgurl;
		this.imgwidth = imgwidth;
		this.imgheight = imgheight;
	}
	
	public String getFriend_mat_seq() {
		return friend_mat_seq;
	}

	public String getFriend_nm() {
		return friend_nm;
	}

	public String getTimgurl() {
		return timgurl;
	}

	public String getTimgwidth() {
		return timgwidth;
	}

	public String getTimgheight() {
		return timgheight;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgwidth() {
		return imgwidth;
	}

	public String getImgheight() {
		return imgheight;
	}
}
