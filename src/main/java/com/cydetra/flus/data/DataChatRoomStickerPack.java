/*
 * Holds one sticker pack as plain strings: packseq, packKnm, an on-image and an off-image each
 * with path, URL, width and height, plus freeyn and orderno. It is not Serializable, and every
 * field has a getter and a setter, so any value can be replaced after construction. The on and off
 * groups mirror each other field for field.
 */
package com.cydetra.flus.data;

public class DataChatRoomStickerPack {
	private String packseq; 
	private String packKnm; 
	/**
	 * The four pimgon fields describe the on-image; the pimgoff fields below repeat the same set
	 * for the off-image.
	 */
	private String pimgonpath; 
	private String pimgonurl; 
	private String pimgon_width; 
	private String pimgon_height;
	
	private String pimgoffpath; 
	private String pimgoffurl; 
	
	private String pimgoff_width; 
	private String pimgoff_height;
	
	/**
	 * freeyn and orderno are unchecked strings; the class neither restricts freeyn nor parses
	 * orderno as a number.
	 */
	private String freeyn;
	private String orderno;
	 
	/**
	 * Parameters follow field order: pack fields, the on-image path, URL, width, height, then the
	 * same four for the off-image, then freeyn and orderno. All twelve are String, so swapping two
	 * of them still compiles but stores each value in the wrong field. _packknm is stored in
	 * packKnm despite the different case.
	 */
	public DataChatRoomStickerPack(String _packseq, String _packknm, String _pimgonpath, String _pimgonurl, String _pimgon_width, 
			String _pimgon_height, String _pimgoffpath, String _pimgoffurl, String _pimgoff_width, String _pimgoff_height,
			String _freeyn, String _orderno)
	{
		packseq = _packseq;
		packKnm = _packknm;
		pimgonpath = _pimgonpath;
		pimgonurl = _pimgonurl;
		pimgon_width = _pimgon_width;
		pimgon_height = _pimgon_height;
		pimgoffpath = _pimgoffpath;
		pimgoffurl = _pimgoffurl;
		pimgoff_width = _pimgoff_width;
		pimgoff_height = _pimgoff_height;
		freeyn = _freeyn;
		orderno = _orderno;
	}

	public String getPackseq() {
		return packseq;
	}

	public void setPackseq(String packseq) {
		this.packseq = packseq;
	}

	public String getPackKnm() {
		return packKnm;
	}

	public void setPackKnm(String packKnm) {
		this.packKnm = packKnm;
	}

	public String getPimgonpath() {
		return pimgonpath;
	}

	public void setPimgonpath(String pimgonpath) {
		this.pimgonpath = pimgonpath;
	}

	public String getPimgonurl() {
		return pimgonurl;
	}

	public void setPimgonurl(String pimgonurl) {
		this.pimgonurl = pimgonurl;
	}

	public String getPimgon_width() {
		return pimgon_width;
	}

	public void setPimgon_width(String pimgon_width) {
		this.pimgon_width = pimgon_width;
	}

	public String getPimgon_height() {
		return pimgon_height;
	}

	public void setPimgon_height(String pimgon_height) {
		this.pimgon_height = pimgon_height;
	}

	public String getPimgoffpath() {
		return pimgoffpath;
	}

	public void setPimgoffpath(String pimgoffpath) {
		this.pimgoffpath = pimgoffpath;
	}

	public String getPimgoffurl() {
		return pimgoffurl;
	}

	public void setPimgoffurl(String pimgoffurl) {
		this.pimgoffurl = pimgoffurl;
	}

	public String getPimgoff_width() {
		return pimgoff_width;
	}

	public void setPimgoff_width(String pimgoff_width) {
		this.pimgoff_width = pimgoff_width;
	}

	public String getPimgoff_height() {
		return pimgoff_height;
	}

	public void setPimgoff_height(String pimgoff_height) {
		this.pimgoff_height = pimgoff_height;
	}

	public String getFreeyn() {
		return freeyn;
	}

	public void setFreeyn(String freeyn) {
		this.freeyn = freeyn;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	
	
	
}
