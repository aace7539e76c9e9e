/*
 * Holds one row of the chat list: the partner's sequence, codes, nickname, image URL, the last
 * message with its time and an unread count. Every value is kept as a String, the count included,
 * so callers must parse it themselves. Only the time and the message text can be replaced, which
 * lets a row show a newer message without building a new one.
 */
package com.cydetra.flus.chat.client;

public class ChatListData {
	private String userSeq;
	private String favorCD;
	private String nickName;
	private String natCD;
	private String imgUrl;
	private String wrtTime;
	private String unReadCnt;
	private String msgText;
	private String lngCD;
	private String listType;
	/**
	 * The ten arguments are all Strings, so a swapped order still compiles; callers must keep this
	 * exact order.
	 */
	public ChatListData(String userSeq, String favorCD, String nickName, String natCD, String imgUrl, String wrtTime, String unReadCnt, String msgText, String lngCD, String listType)
	{
		this.userSeq = userSeq;
		this.favorCD = favorCD;
		this.nickName = nickName;
		this.natCD = natCD;
		this.imgUrl = imgUrl;
		this.wrtTime = wrtTime;
		this.unReadCnt = unReadCnt;
		this.msgText = msgText;
		this.lngCD = lngCD;
		this.listType = listType;
	}
	public String getListType()
	{
		return listType;
	}
	public String getUserSeq() {
		return userSeq;
	}
	public String getFavorCD() {
		return favorCD;
	}
	public String getNickName() {
		return nickName;
	}
	public String getNatCD() {
		return natCD;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getWrtTime() {
		return wrtTime;
	}
	public String getUnReadCnt() {
		return unReadCnt;
	}
	public String getMsgText() {
		return msgText;
	}
	public String getLngCD() {
		return lngCD;
	}
	public void setWrtTime(String time) {
		this.wrtTime = time;
	}
	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}
		
}
