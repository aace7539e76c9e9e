/*
 * Serializable record of one liked item: like_seq, like_id, like_nm and a timg URL, width and
 * height, all strings readable through getters only.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataLikeListDetail implements Serializable {

	private String like_seq;
	private String like_id;
	private String like_nm;
	private String timgurl;
	private String timgwidth;
	private String timgheight;
	
	/**
	 * Leaves every field null, and with no setters they stay null, so each getter on such an
	 * instance returns null.
	 */
	public DataLikeListDetail() {
	}
	
	public DataLikeListDetail(String like_seq, String like_id, String like_nm, String timgurl, String timgwidth,
			String timgheight) {
		this.like_seq = like_seq;
		this.like_id = like_id;
		this.like_nm = like_nm;
		this.timgurl = timgurl;
		this.timgwidth = timgwidth;
		this.timgheight = timgheight;
	}

	public String getLike_seq() {
		return like_seq;
	}

	public String getLike_id() {
		return like_id;
	}

	public String getLike_nm() {
		return like_nm;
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

}
