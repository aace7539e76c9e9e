/*
 * Row model for one chat-list entry: userseq, nickname, faceid and job_nm, a full and a t-prefixed
 * profile image, an unread count, a message text, fbopen_yn and a delete-check flag. It is fully
 * mutable, with a setter for each field, and implements Serializable. The unread count is a
 * string, so any comparison or sum must parse it first.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class Menu_ChatListData implements Serializable{

	private String userseq;
	private String nick_nm;
	private String faceid;
	private String job_nm;
	private String prourl;
	private String prowidth;
	private String proheight;
	/**
	 * The constructor parameter is named tprourl but is stored in this field. The value is read
	 * back through getTproul and changed through setTproul; there is no getTprourl.
	 */
	private String tproul;
	private String tprowidth;
	private String tproheight;
	private String unreadcnt;
	private String msgtext;
	private String fbopen_yn;
	/**
	 * Per-row check state, seeded from the constructor argument and changed with setDelCheck. Its
	 * getter follows the boolean is-prefix form, isDelCheck.
	 */
	private boolean isDelCheck;
	
	public Menu_ChatListData(String userseq, String nick_nm, String faceid,
                             String job_nm, String prourl, String prowidth,
                             String proheight, String tprourl, String tprowidth,
                             String tproheight, String unreadcnt, String msgtext,
                             String fbopen_yn, boolean isDelCheck) {
		this.userseq = userseq;
		this.nick_nm = nick_nm;
		this.faceid = faceid;
		this.job_nm = job_nm;
		this.prourl = prourl;
		this.prowidth = prowidth;
		this.proheight = proheight;
		this.tproul = tprourl;
		this.tprowidth = tprowidth;
		this.tproheight = tproheight;
		this.unreadcnt = unreadcnt;
		this.msgtext = msgtext;
		this.fbopen_yn = fbopen_yn;
		this.isDelCheck = isDelCheck;
	}
	public String getUserseq() {
		return userseq;
	}
	public void setUserseq(String userseq) {
		this.userseq = userseq;
	}
	public String getNick_nm() {
		return nick_nm;
	}
	public void setNick_nm(String nick_nm) {
		this.nick_nm = nick_nm;
	}
	public String getFaceid() {
		return faceid;
	}
	public void setFaceid(String faceid) {
		this.faceid = faceid;
	}
	public String getJob_nm() {
		return job_nm;
	}
	public void setJob_nm(String job_nm) {
		this.job_nm = job_nm;
	}
	public String getProurl() {
		return prourl;
	}
	public void setProurl(String prourl) {
		this.prourl = prourl;
	}
	public String getProwidth() {
		return prowidth;
	}
	public void setProwidth(String prowidth) {
		this.prowidth = prowidth;
	}
	public String getProheight() {
		return proheight;
	}
	public void setProheight(String proheight) {
		this.proheight = proheight;
	}
	public String getTproul() {
		return tproul;
	}
	public void setTproul(String tproul) {
		this.tproul = tproul;
	}
	public String getTprowidth() {
		return tprowidth;
	}
	public void setTprowidth(String tprowidth) {
		this.tprowidth = tprowidth;
	}
	public String getTproheight() {
		return tproheight;
	}
	public void setTproheight(String tproheight) {
		this.tproheight = tproheight;
	}
	public String getUnreadcnt() {
		return unreadcnt;
	}
	/**
	 * The count is taken as a string with no conversion or range check, so a non-numeric value is
	 * stored as given.
	 */
	public void setUnreadcnt(String unreadcnt) {
		this.unreadcnt = unreadcnt;
	}
	public String getMsgtext() {
		return msgtext;
	}
	public void setMsgtext(String msgtext) {
		this.msgtext = msgtext;
	}
	public String getFbopen_yn() {
		return fbopen_yn;
	}
	public void setFbopen_yn(String fbopen_yn) {
		this.fbopen_yn = fbopen_yn;
	}
	
	public boolean isDelCheck() {
		return isDelCheck;
	}
	public void setDelCheck(boolean isDelCheck) {
		this.isDelCheck = isDelCheck;
	}

}
