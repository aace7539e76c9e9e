/*
 * Row model for one selected-list entry. It carries the same id, image and nickname fields as
 * DataSelectList, but has viewtype and online_yn in place of the alert and delete-check data.
 * Every field is set only in the constructor and none has a setter, so the row is fixed once
 * built.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataSelectedList implements Serializable{

	private String mat_seq;
	private String imgurl;
	private String imgwidth;
	private String imgheight;
	private String timgurl;
	private String timgwidth;
	private String timgheight;
	private String nick_nm;

	/**
	 * Both values are raw strings passed through unchanged, and their allowed values are not
	 * checked here.
	 */
	private String viewtype;
	private String online_yn;
	
	
	public DataSelectedList(String mat_seq, String imgurl, String imgwidth,
                            String imgheight, String timgurl, String timgwidth,
                            String timgheight, String nick_nm, String viewtype,
                            String online_yn) {
		this.mat_seq = mat_seq;
		this.imgurl = imgurl;
		this.imgwidth = imgwidth;
		this.imgheight = imgheight;
		this.timgurl = timgurl;
		this.timgwidth = timgwidth;
		this.timgheight = timgheight;
		this.nick_nm = nick_nm;
		this.viewtype = viewtype;
		this.online_yn = online_yn;
	}

	public String getMat_seq() {
		return mat_seq;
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

	public String getViewtype() {
		return viewtype;
	}

	public String getOnline_yn() {
		return online_yn;
	}
	
	
}
