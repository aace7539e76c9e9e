/*
 * Serializable pair of nat_cd and nat_nm strings, set only by the constructor since the class has
 * no setters.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataContryCodeList implements Serializable {

	private String nat_cd;
	private String nat_nm;
	
	public DataContryCodeList(String nat_cd, String nat_nm) {
		this.nat_cd = nat_cd;
		this.nat_nm = nat_nm;
	}
	
	public String getNat_cd() {
		return nat_cd;
	}
	
	public String getNat_nm() {
		return nat_nm;
	}
}
