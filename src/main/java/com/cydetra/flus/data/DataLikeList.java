/*
 * Serializable group holding cat_nm, a cat_yn flag and a list of DataLikeListDetail entries;
 * serialization works because ArrayList and DataLikeListDetail are both Serializable.
 */
package com.cydetra.flus.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DataLikeList implements Serializable {

	private String cat_nm;
	private boolean cat_yn;
	private ArrayList<DataLikeListDetail> detailArraylist;
	
	public DataLikeList(String cat_nm, boolean cat_yn, ArrayList<DataLikeListDetail> detailArraylist) {
		this.cat_nm = cat_nm;
		this.cat_yn = cat_yn;
		this.detailArraylist = detailArraylist;
	}

	public String getCat_nm() {
		return cat_nm;
	}

	public boolean getCat_yn() {
		return cat_yn;
	}

	/**
	 * Returns the stored list itself, the same reference the constructor received, so changes made
	 * by a caller show up in this object.
	 */
	public ArrayList<DataLikeListDetail> getDetailArraylist() {
		return detailArraylist;
	}
}
