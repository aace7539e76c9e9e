/*
 * Read-only record for one profile friend entry: a name plus an image url, width and height. All
 * four are strings set once by the constructor, and there is no setter.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataProfileFriendList implements Serializable{

	private String friend_nm; 
	private String imgurl; 
	private String imgwidth; 
	private String imgheight; 

	public DataProfileFriendList(String friend_nm, String imgurl,
                                 String imgwidth, String imgheight) {

		this.friend_nm = friend_nm;
		this.imgurl = imgurl;
		this.imgwidth = imgwidth;
		this.imgheight = imgheight;
	}

	public String getFriend_nm() {
		return friend_nm;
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
