/*
 * Row model for one select-list entry: a mat_seq id, full and t-prefixed image references, a
 * nickname, two alert fields and a delete-check flag. The constructor fixes every string field.
 * Only isDelCheck has a setter, so the check state can be toggled on an existing row while every
 * other value stays as built.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataSelectList implements Serializable{

	private String mat_seq;
	private String imgurl;
	private String imgwidth;
	private String imgheight;
	private String timgurl;
	private String timgwidth;
	private String timgheight;
	private String nick_nm;

	/**
	 * The alert flag and alert time are kept as raw strings, and nothing here parses or checks
	 * them.
	 */
	private String selalertyn;
	private String selalerttime;
	
	/**
	 * This is the row's only mutable state. Its starting value is whatever the caller passes to
	 * the constructor; there is no default.
	 */
	private boolean isDelCheck;
	
	public DataSelectList(String mat_seq, String imgurl, String imgwidth,
                          String imgheight, String timgurl, String timgwidth,
                          String timgheight, String nick_nm, String selalertyn,
                          String selalerttime, boolean isDelCheck) {
		this.mat_seq = mat_seq;
		this.imgurl = imgurl;
		this.imgwidth = imgwidth;
		this.imgheight = imgheight;
		this.timgurl = timgurl;
		this.timgwidth = timgwidth;
		this.timgheight = timgheight;
		this.nick_nm = nick_nm;
		this.selalertyn = selalertyn;
		this.selalerttime = selalerttime;
		this.isDelCheck = isDelCheck;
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
	public String getSelalertyn() {
		return selalertyn;
	}
	public String getSelalerttime() {
		return selalerttime;
	}


	public boolean isDelCheck() {
		return isDelCheck;
	}
	public void setDelCheck(boolean isDelCheck) {
		this.isDelCheck = isDelCheck;
	}

	
	

}
