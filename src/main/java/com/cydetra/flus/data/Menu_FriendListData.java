/*
 * Mutable row for one friend-list entry: friend_mat_seq, friend_nm, friend_userseq, fburl, and a
 * t-prefixed image with width and height. The constructor sets all seven fields in declaration
 * order, and each can be replaced through its own setter.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class Menu_FriendListData implements Serializable{

	/**
	 * The two ids, friend_mat_seq and friend_userseq, are independent fields. Updating one through
	 * its setter leaves the other unchanged.
	 */
	private String friend_mat_seq;
	private String friend_nm;
	private String friend_userseq;
	/**
	 * Stored as a plain string, with no check of its form.
	 */
	private String fburl;
	private String timgurl;
	private String timgwidth;
	private String timgheight;
	
	public Menu_FriendListData(String friend_mat_seq, String friend_nm,
                               String friend_userseq, String fburl, String timgurl,
                               String timgwidth, String timgheight) {
		this.friend_mat_seq = friend_mat_seq;
		this.friend_nm = friend_nm;
		this.friend_userseq = friend_userseq;
		this.fburl = fburl;
		this.timgurl = timgurl;
		this.timgwidth = timgwidth;
		this.timgheight = timgheight;
	}
	public String getFriend_mat_seq() {
		return friend_mat_seq;
	}
	public void setFriend_mat_seq(String friend_mat_seq) {
		this.friend_mat_seq = friend_mat_seq;
	}
	public String getFriend_nm() {
		return friend_nm;
	}
	public void setFriend_nm(String friend_nm) {
		this.friend_nm = friend_nm;
	}
	public String getFriend_userseq() {
		return friend_userseq;
	}
	public void setFriend_userseq(String friend_userseq) {
		this.friend_userseq = friend_userseq;
	}
	public String getFburl() {
		return fburl;
	}
	public void setFburl(String fburl) {
		this.fburl = fburl;
	}
	public String getTimgurl() {
		return timgurl;
	}
	public void setTimgurl(String timgurl) {
		this.timgurl = timgurl;
	}
	public String getTimgwidth() {
		return timgwidth;
	}
	public void setTimgwidth(String timgwidth) {
		this.timgwidth = timgwidth;
	}
	public String getTimgheight() {
		return timgheight;
	}
	public void setTimgheight(String timgheight) {
		this.timgheight = timgheight;
	}
	
	
	
}
