/*
 * Serializable help entry: five strings fixed by the constructor plus a mutable isChecked flag.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataHelpList implements Serializable {

	private String faqseq;
	private String faqgubun;
	private String faqtitle;
	private String faqcont;
	private String orderno;
	/**
	 * isChecked is not a constructor argument and starts false; only setChecked changes it, and
	 * since it is not transient it is serialized with the other fields.
	 */
	private boolean isChecked = false;
	
	public DataHelpList(String faqseq, String faqgubun, String faqtitle, String faqcont, String orderno) {
		this.faqseq = faqseq;
		this.faqgubun = faqgubun;
		this.faqtitle = faqtitle;
		this.faqcont = faqcont;
		this.orderno = orderno;
	}

	public String getFaqseq() {
		return faqseq;
	}

	public String getFaqgubun() {
		return faqgubun;
	}

	public String getFaqtitle() {
		return faqtitle;
	}

	public String getFaqcont() {
		return faqcont;
	}

	public String getOrderno() {
		return orderno;
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
