/*
 * Holds one chat message, text or photo, for the chat room. The user field is 1 for the local
 * user; ClientMain builds received messages with 2. The constructor normalises two flags: messages
 * not sent by user 1 always count as sent, and only text from user 2 can start untranslated. After
 * construction only the date, message texts and the read, send and translation flags can change.
 */
package com.cydetra.flus.chat.client;

public class ChatData {
	private String type;
	/**
	 * The default is always replaced by the constructor argument.
	 */
	private int user = 1;
	private String mySEQ;
	private String otherSEQ;
	private String deviceDate;
	private String date;
	private String nickName;
	private boolean isRead;
	private boolean isSend;
	private String message;
	private String transMessage;
	private String fileImgUrl;
	private String fileImgUrl_tm;
	private String imgSeq;
	/**
	 * Original image size; ClientMain.receive passes 0 when the incoming width or height does not
	 * parse as an int.
	 */
	private int oImgWidth;
	private int oImgHeight;
	private boolean translation;
	/**
	 * type must be non-null, since it is compared with equals below.
	 */
	public ChatData(String type, int user, String mySEQ, String otherSEQ, String deviceDate, String date, String nickName, boolean read, boolean translation,
			String message, String transMessage, String fileImgUrl, String fileImgUrl_tm, String imgSeq, int oImgWidth, int oImgHeight, boolean isSend) {
		this.type = type;
		this.user = user;
		this.mySEQ = mySEQ;
		this.otherSEQ = otherSEQ;
		this.deviceDate = deviceDate;
		this.date = date;
		this.nickName = nickName;
		this.isRead = read;
		this.message = message;
		this.transMessage = transMessage;
		this.fileImgUrl = fileImgUrl;
		this.fileImgUrl_tm = fileImgUrl_tm;
		this.imgSeq = imgSeq;
		this.oImgWidth = oImgWidth;
		this.oImgHeight = oImgHeight;
		this.translation = translation;
		// Any user value other than 1 ignores the isSend argument.
		if(user == 1){
			this.isSend = isSend; // 송신(보냄) 성공 여부 나의 메세지 상태
		}else{
			this.isSend = true;
		}
		// only text received from the other user keeps the given translation state
		if(!type.equals("T") || user != 2){
			// ClientMain.receive passes type "T", user 2 and translation false, which stays false;
			// the same call with type "P" ends up true.
			this.translation = true;
		}
	}	
	public String getMySEQ() {
		return mySEQ;
	}
	public String getOtherSEQ()	{
		return otherSEQ;
	}
	public String getDeviceDate() {
		return deviceDate;
	}
	public String getType() {
		return type;
	}
	public int getUser() {
		return user;
	}
	public String getDate() {
		return date;
	}
	public String getNickName() {
		return nickName;
	}
	public boolean isRead() {
		return isRead;
	}
	public boolean isSend() {
		return isSend;
	}
	public String getMessage() {
		return message;
	}
	public String getTransMessage() {
		return transMessage;
	}
	public String getFileImgUrl() {
		return fileImgUrl;
	}
	public String getFileImgUrl_tm() {
		return fileImgUrl_tm;
	}
	public String getImgSeq() {
		return imgSeq;
	}
	public int getOImgWidth() {
		return oImgWidth;
	}
	public int getOImgHeight() {
		return oImgHeight;
	}
	public boolean isTranslation() {
		return translation;
	}
	/**
	 * These setters cover the only fields that may change after construction, for example when the
	 * read or send state is updated later.
	 */
	public void setDate(String date) {
		this.date = date;
	}
	public void setMessage(String msg) {
		this.message = msg;
	}
	public void setTransMessage(String transMsg) {
		this.transMessage = transMsg;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}
	public void setTranslation(boolean translation) {
		this.translation = translation;
	}
}
