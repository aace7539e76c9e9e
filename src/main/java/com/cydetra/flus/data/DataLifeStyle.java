/*
 * Serializable badge entry pairing a badgeCd string with a check flag and two int values,
 * badgeOnImg and badgeOffImg; only the flag can change after construction, through setBadgeCheck.
 */
package com.cydetra.flus.data;

import java.io.Serializable;

public class DataLifeStyle implements Serializable{

	private String badgeCd;
	/**
	 * The false initializer is always overwritten, because the constructor assigns isBadgeCheck
	 * from its argument.
	 */
	private boolean isBadgeCheck = false;
	private int badgeOnImg;
	private int badgeOffImg;
	
	public DataLifeStyle(String badgeCd, boolean isBadgeCheck, int badgeOnImg, int badgeOffImg) {
		this.badgeCd = badgeCd;
		this.isBadgeCheck = isBadgeCheck;
		this.badgeOnImg = badgeOnImg;
		this.badgeOffImg = badgeOffImg;
	}

	public String getBadgeCd() {
		return badgeCd;
	}

	public boolean isBadgeCheck() {
		return isBadgeCheck;
	}

	public int getBadgeOnImg() {
		return badgeOnImg;
	}

	public int getBadgeOffImg() {
		return badgeOffImg;
	}
	
	public void setBadgeCheck(boolean isBadgeCheck) {
		this.isBadgeCheck = isBadgeCheck;
	}
}
