/*
 * Request-header view whose getters and setters hold no state of their own: each reads or writes a
 * same-named field on the object returned by Const.getInstance(). Whenever getInstance returns one
 * shared object, two Data_Header instances see the same values, and a setter call changes what
 * every reader of that object sees. The values cover app, OS and device data, phone number, natCd,
 * gmt, encYn, encNm and cmd.
 */
package com.cydetra.flus.data;

public class Data_Header {

	/**
	 * There is nothing to initialise, since all values live on the object from
	 * Const.getInstance().
	 */
	public Data_Header() {
	}

	public String getAppVer() {
		return Const.getInstance().appVer;
	}

	public void setAppVer(String appVer) {
		Const.getInstance().appVer = appVer;
	}

	public String getAppNm() {
		return Const.getInstance().appNm;
	}

	public void setAppNm(String appNm) {
		Const.getInstance().appNm =appNm;
	}

	public String getOsVer() {
		return Const.getInstance().osVer;
	}

	public void setOsVer(String osVer) {
		Const.getInstance().osVer = osVer;
	}

	public String getOsType() {
		return Const.getInstance().osType;
	}

	public void setOsType(String osType) {
		Const.getInstance().osType = osType;
	}

	public String getDevId() {
		return Const.getInstance().devId;
	}

	public void setDevId(String devId) {
		Const.getInstance().devId = devId;
	}

	public String getDevNm() {
		return Const.getInstance().devNm;
	}

	public void setDevNm(String devNm) {
		Const.getInstance().devNm = devNm;
	}

	public String getDevLang() {
		return Const.getInstance().devLang;
	}

	public void setDevLang(String devLang) {
		Const.getInstance().devLang = devLang;
	}

	public String getPhoneNo() {
		return Const.getInstance().phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		Const.getInstance().phoneNo = phoneNo;
	}


	public String getNatCd() {
		return Const.getInstance().natCd;
	}

	public void setNatCd(String natCd) {
		Const.getInstance().natCd = natCd;
	}

	public String getGmt() {
		return Const.getInstance().gmt;
	}

	public void setGmt(String gmt) {
		Const.getInstance().gmt = gmt;
	}


	public String getEncYn() {
		return Const.getInstance().encYn;
	}

	public void setEncYn(String encYn) {
		Const.getInstance().encYn = encYn;
	}

	public String getEncNm() {
		return Const.getInstance().encNm;
	}

	public void setEncNm(String encNm) {
		Const.getInstance().encNm = encNm;
	}

	public String getCmd() {
		return Const.getInstance().cmd;
	}

	/**
	 * No copy is kept here; the value is written straight onto the Const object. It must therefore
	 * be set before any code reads cmd from that object.
	 */
	public void setCmd(String cmd) {
		Const.getInstance().cmd = cmd;
	}
}
