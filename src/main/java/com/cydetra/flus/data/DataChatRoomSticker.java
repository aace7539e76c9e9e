/*
 * Holds one sticker's fields as plain strings: its stkseq, the packseq also carried by
 * DataChatRoomStickerPack, an image path and URL, image width and height, and an orderno. It is
 * not Serializable, and every field has a setter, so instances stay mutable after construction.
 */
package com.cydetra.flus.data;

public class DataChatRoomSticker {
	
	private String stkseq; 
	private String packseq; 
	private String simgpath; 
	private String simgurl; 
	/**
	 * Width and height are strings, so callers must parse them before numeric use; the class does
	 * no conversion.
	 */
	private String simg_width; 
	private String simg_height;
	private String orderno; 

	 
	/**
	 * Assigns each argument to the matching field without checks, so null or empty values are
	 * stored as given.
	 */
	public DataChatRoomSticker(String _stkseq, String _packseq, String _simgpath, String _simgurl, String _simg_width, 
			String _simg_height, String _orderno)
	{
		stkseq = _stkseq;
		packseq = _packseq;
		simgpath = _simgpath;
		simgurl = _simgurl;
		simg_width = _simg_width;
		simg_height = _simg_height;
		orderno = _orderno;
	}


	public String getStkseq() {
		return stkseq;
	}


	public void setStkseq(String stkseq) {
		this.stkseq = stkseq;
	}


	public String getPackseq() {
		return packseq;
	}


	public void setPackseq(String packseq) {
		this.packseq = packseq;
	}


	public String getSimgpath() {
		return simgpath;
	}


	public void setSimgpath(String simgpath) {
		this.simgpath = simgpath;
	}


	public String getSimgurl() {
		return simgurl;
	}


	public void setSimgurl(String simgurl) {
		this.simgurl = simgurl;
	}


	public String getSimg_width() {
		return simg_width;
	}


	public void setSimg_width(String simg_width) {
		this.simg_width = simg_width;
	}


	public String getSimg_height() {
		return simg_height;
	}


	public void setSimg_height(String simg_height) {
		this.simg_height = simg_height;
	}


	public String getOrderno() {
		return orderno;
	}


	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

}
