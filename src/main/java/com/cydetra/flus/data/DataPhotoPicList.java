/*
 * Carries one photo entry as two image references, each kept as strings: a full one (picurl,
 * picwidth, picheight) and a t-prefixed one. The constructor sets all six fields once and there
 * are no setters, so an instance never changes after it is built.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataPhotoPicList implements Serializable{

	private  String picurl;
	private  String picwidth;
	private  String picheight;
	private  String tpicurl;
	private  String tpicwidth;
	private  String tpicheight;
	
	public DataPhotoPicList(String picurl, String picwidth, String picheight,
                            String tpicurl, String tpicwidth, String tpicheight) {
		this.picurl = picurl;
		this.picwidth = picwidth;
		this.picheight = picheight;
		this.tpicurl = tpicurl;
		this.tpicwidth = tpicwidth;
		this.tpicheight = tpicheight;
	}
	
	

	public String getPicurl() {
		return picurl;
	}

	public String getPicwidth() {
		return picwidth;
	}

	public String getPicheight() {
		return picheight;
	}

	public String getTpicurl() {
		return tpicurl;
	}

	public String getTpicwidth() {
		return tpicwidth;
	}

	public String getTpicheight() {
		return tpicheight;
	}
	
	
}
