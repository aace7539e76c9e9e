/*
 * Serializable, mutable record for one match result: fifteen string fields holding mat_seq and
 * nick_nm, img and timg references with URL, width and height, and gender, age, nat_nm, job_nm,
 * distance, usertype and nationality. The constructor fills every field, and each field has a
 * getter and a setter, so any value can be replaced after construction without checks.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataMatching implements Serializable {

	private String mat_seq;
	private String nick_nm;
	private String imgurl;
	private String imgwidth;
	private String imgheight;
	private String timgurl;
	private String timgwidth;
	private String timgheight;
	private String gender;
	/**
	 * age and distance are strings, not numbers, and the class does no parsing; sorting them as
	 * strings puts "10" before "9", so callers must parse first to compare by value.
	 */
	private String age;
	/**
	 * nat_nm and nationality are separate fields set from separate arguments; neither is derived
	 * from the other.
	 */
	private String nat_nm;
	private String job_nm;
	private String distance;
	private String usertype;
	private String nationality;
	
	/**
	 * Parameters follow the field declaration order from mat_seq to nationality. All fifteen are
	 * String, so the compiler cannot catch two arguments passed in each other's place.
	 */
	public DataMatching(String mat_seq, String nick_nm, String imgurl, String imgwidth, String imgheight, String timgurl,
			String timgwidth, String timgheight, String gender, String age, String nat_nm, String job_nm,
			String distance, String usertype, String nationality) {
		this.mat_seq = mat_seq;
		this.nick_nm = nick_nm;
		this.imgurl = imgurl;
		this.imgwidth = imgwidth;
		this.imgheight = imgheight;
		this.timgurl = timgurl;
		this.timgwidth = timgwidth;
		this.timgheight = timgheight;
		this.gender = gender;
		this.age = age;
		this.nat_nm = nat_nm;
		this.job_nm = job_nm;
		this.distance = distance;
		this.usertype = usertype;
		this.nationality = nationality;
	}
	
	public String getMat_seq() {
		return mat_seq;
	}
	
	/**
	 * Each setter stores its argument as given, null included, and changes nothing else in the
	 * record.
	 */
	public void setMat_seq(String mat_seq) {
		this.mat_seq = mat_seq;
	}
	
	public String getNick_nm() {
		return nick_nm;
	}
	
	public void setNick_nm(String nick_nm) {
		this.nick_nm = nick_nm;
	}
	
	public String getImgurl() {
		return imgurl;
	}
	
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	
	public String getImgwidth() {
		return imgwidth;
	}
	
	public void setImgwidth(String imgwidth) {
		this.imgwidth = imgwidth;
	}
	
	public String getImgheight() {
		return imgheight;
	}
	
	public void setImgheight(String imgheight) {
		this.imgheight = imgheight;
	}
	
	public String getTimgurl() {
		return timgurl;
	}
	
	public void setTimgurl(String timgurl) {
		this.timgurl = timgurl;
	}
	
	public String getTimgwidth() {
		return timgwidth;
	}
	
	public void setTimgwidth(String timgwidth) {
		this.timgwidth = timgwidth;
	}
	
	public String getTimgheight() {
		return timgheight;
	}
	
	public void setTimgheight(String timgheight) {
		this.timgheight = timgheight;
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getAge() {
		return age;
	}
	
	public void setAge(String age) {
		this.age = age;
	}
	
	public String getNat_nm() {
		return nat_nm;
	}
	
	public void setNat_nm(String nat_nm) {
		this.nat_nm = nat_nm;
	}
	
	public String getJob_nm() {
		return job_nm;
	}
	
	public void setJob_nm(String job_nm) {
		this.job_nm = job_nm;
	}
	
	public String getDistance() {
		return distance;
	}
	
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	public String getUsertype() {
		return usertype;
	}
	
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	
	public String getNationality() {
		return nationality;
	}
	
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}
}
