/*
 * Serializable pair of job_cd and job_nm strings, set only by the constructor since the class has
 * no setters.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataJobList implements Serializable {

	private String job_cd;
	private String job_nm;
	
	public DataJobList(String job_cd, String job_nm) {
		this.job_cd = job_cd;
		this.job_nm = job_nm;
	}
	
	public String getJob_cd() {
		return job_cd;
	}
	
	public String getJob_nm() {
		return job_nm;
	}
}
