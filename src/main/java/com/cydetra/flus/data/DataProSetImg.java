/*
 * Holds one image from a profile image set: a sequence id, a full and a t-prefixed image (each
 * with url, width and height) and a main flag. The constructor fixes everything except main_yn.
 * setMain_yn can overwrite that flag, so it can change on an existing entry without rebuilding it.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataProSetImg implements Serializable{

	
	private String imgseq;
	private String prourl;
	private String prowidth;
	private String proheight;
	private String tprourl;
	private String tprowidth;
	private String tproheight;
	private String main_yn;
	
	public DataProSetImg(String imgseq, String prourl, String prowidth,
                         String proheight, String tprourl, String tprowidth,
                         String tproheight, String main_yn) {
		this.imgseq = imgseq;
		this.prourl = prourl;
		this.prowidth = prowidth;
		this.proheight = proheight;
		this.tprourl = tprourl;
		this.tprowidth = tprowidth;
		this.tproheight = tproheight;
		this.main_yn = main_yn;
	}
	
	
	
	public String getImgseq() {
		return imgseq;
	}
	public String getProurl() {
		return prourl;
	}
	public String getProwidth() {
		return prowidth;
	}
	public String getProheight() {
		return proheight;
	}
	public String getTprourl() {
		return tprourl;
	}
	public String getTprowidth() {
		return tprowidth;
	}
	public String getTproheight() {
		return tproheight;
	}
	public String getMain_yn() {
		return main_yn;
	}

	public void setMain_yn(String main_yn) {
		this.main_yn = main_yn;
	}
	
	
	
	
}
