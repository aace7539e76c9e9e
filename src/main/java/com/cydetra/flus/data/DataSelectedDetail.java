/*
 * Read-only detail record for one selected user: id, nickname, full and t-prefixed images,
 * distance, age, job_nm, nat_nm and usertype, all as strings. Unlike most records in this package,
 * it does not implement Serializable, so Java serialization rejects it as it stands.
 */
package com.cydetra.flus.data;

public class DataSelectedDetail {

    /**
     * This field is declared first but passed last to the constructor. A caller must supply it as
     * the thirteenth argument, after nat_nm.
     */
    private String usertype;
	private String mat_seq;
	private String nick_nm;
	private String imgurl;
	private String imgwidth;
	private String imgheight;
	private String timgurl;
	private String timgwidth;
	private String timgheight;
	/**
	 * Distance and age arrive as strings, so any arithmetic or numeric sorting on them needs
	 * parsing by the caller first.
	 */
	private String distance;
	private String age;
	private String job_nm;
	private String nat_nm;
	
	public DataSelectedDetail(String mat_seq, String nick_nm, String imgurl,
                              String imgwidth, String imgheight, String timgurl,
                              String timgwidth, String timgheight, String distance,
                              String age, String job_nm, String nat_nm, String usertype) {
		this.mat_seq = mat_seq;
		this.nick_nm = nick_nm;
		this.imgurl = imgurl;
		this.imgwidth = imgwidth;
		this.imgheight = imgheight;
		this.timgurl = timgurl;
		this.timgwidth = timgwidth;
		this.timgheight = timgheight;
		this.distance = distance;
		this.age = age;
		this.job_nm = job_nm;
		this.nat_nm = nat_nm;
		this.usertype = usertype;
	}


	public String getMat_seq() {
		return mat_seq;
	}


	public String getNick_nm() {
		return nick_nm;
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


	public String getTimgurl() {
		return timgurl;
	}


	public String getTimgwidth() {
		return timgwidth;
	}


	public String getTimgheight() {
		return timgheight;
	}


	public String getDistance() {
		return distance;
	}


	public String getAge() {
		return age;
	}

	public String getJob_nm() {
		return job_nm;
	}


	public String getNat_nm() {
		return nat_nm;
	}

	public String getUsertype() {
		return usertype;
	}

}
