/*
 * Serializable value object for one alert entry, filled with five strings by its constructor;
 * read_yn is the only field that can change afterwards, through setRead_yn.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataAlertList implements Serializable {

	private String alertseq;
	private String alerttype;
	private String alerttitle;
	private String alertdate;
	private String read_yn;
	
	public DataAlertList(String alertseq, String alerttype, String alerttitle, String alertdate, String read_yn) {
		this.alertseq = alertseq;
		this.alerttype = alerttype;
		this.alerttitle = alerttitle;
		this.alertdate = alertdate;
		this.read_yn = read_yn;
	}

	public String getAlertseq() {
		return alertseq;
	}

	public String getAlerttype() {
		return alerttype;
	}

	public String getAlerttitle() {
		return alerttitle;
	}
	
	public String getAlertdate() {
		return alertdate;
	}
	
	public String getRead_yn() {
		return read_yn;
	}
	
	/**
	 * Replaces the read flag in place; the class does not check the value given.
	 */
	public void setRead_yn(String read_yn) {
		this.read_yn = read_yn;
	}
}
