/*
 * Read-only record for one profile like entry: its name plus one image's url, width and height.
 * Each is a string fixed by the constructor and returned unchanged by its getter.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataProfileLikeList implements Serializable{

	private String like_nm; 
	private String imgurl; 
	private String imgwidth; 
	private String imgheight; 

	public DataProfileLikeList(String like_nm, String imgurl,
                               String imgwidth, String imgheight) {

		this.like_nm = like_nm;
		this.imgurl = imgurl;
		this.imgwidth = imgwidth;
		this.imgheight = imgheight;
	}

	public String getLike_nm() {
		return like_nm;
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

}
