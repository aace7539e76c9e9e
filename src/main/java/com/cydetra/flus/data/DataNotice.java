/*
 * Holds one notice row. The constructor takes all six values as strings in declaration order, and
 * each getter returns its field unchanged. Only the read flag can change after construction,
 * through setRead_yn.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataNotice implements Serializable{

	private String notiseq;
	private String notititle;
	private String startdate;
	private String notitype;
	private String captype;
	private String read_yn;

	public DataNotice(String notiseq, String notititle, String startdate,
                      String notitype, String captype, String read_yn) {
		this.notiseq = notiseq;
		this.notititle = notititle;
		this.startdate = startdate;
		this.notitype = notitype;
		this.captype = captype;
		this.read_yn = read_yn;
	}

	public String getNotiseq() {
		return notiseq;
	}

	public String getNotititle() {
		return notititle;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getNotitype() {
		return notitype;
	}

	public String getCaptype() {
		return captype;
	}

	public String getRead_yn() {
		return read_yn;
	}
	
	/**
	 * Replaces the read flag exactly as given. Nothing checks the string's content or whether it
	 * is null.
	 */
	public void setRead_yn(String read_yn) {
		this.read_yn = read_yn;
	}
}
