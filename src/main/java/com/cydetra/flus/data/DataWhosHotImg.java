/*
 * Read-only record for one image entry, with its mat_seq id, nickname and a full plus a t-prefixed
 * image reference. It does not implement Serializable.
 */
package com.cydetra.flus.data;

public class DataWhosHotImg {
	private String mat_seq;
	private String imgurl;
	/**
	 * The full-size dimensions use camel case, so their getters are getImgWidth and getImgHeight.
	 * The t-prefixed ones stay lower case, as getTimgwidth and getTimgheight.
	 */
	private String imgWidth;
	private String imgHeight;
	private String timgurl;
	private String timgwidth;
	private String timgheight;
	private String nick_nm;

	public DataWhosHotImg(String mat_seq, String imgurl, String imgWidth,
                          String imgHeight, String timgurl, String timgwidth,
                          String timgheight, String nick_nm) {
		this.mat_seq = mat_seq;
		this.imgurl = imgurl;
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		this.timgurl = timgurl;
		this.timgwidth = timgwidth;
		this.timgheight = timgheight;
		this.nick_nm = nick_nm;
	}

	public String getMat_seq() {
		return mat_seq;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgWidth() {
		return imgWidth;
	}

	public String getImgHeight() {
		return imgHeight;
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

	public String getNick_nm() {
		return nick_nm;
	}
	
	

}
