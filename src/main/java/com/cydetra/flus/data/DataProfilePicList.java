/*
 * Mutable holder for one t-prefixed image reference, with url, width and height as strings. Unlike
 * the other picture records here, it has a setter for each field, so an existing entry can be
 * pointed at a new image in place.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataProfilePicList implements Serializable{

	private  String tpicurl;
	private  String tpicwidth;
	private  String tpicheight;
	
	public DataProfilePicList(String tpicurl, String tpicwidth, String tpicheight) {
		this.tpicurl = tpicurl;
		this.tpicwidth = tpicwidth;
		this.tpicheight = tpicheight;
	}

	public String getTpicurl() {
		return tpicurl;
	}

	public void setTpicurl(String tpicurl) {
		this.tpicurl = tpicurl;
	}

	public String getTpicwidth() {
		return tpicwidth;
	}

	public void setTpicwidth(String tpicwidth) {
		this.tpicwidth = tpicwidth;
	}

	public String getTpicheight() {
		return tpicheight;
	}

	public void setTpicheight(String tpicheight) {
		this.tpicheight = tpicheight;
	}

	
}
