/*
 * Holds one item's title, checksum, image file name, URL and decoded Bitmap as plain mutable
 * fields with getters and setters. No method validates or links the fields, so callers keep them
 * consistent.
 */
package com.norvono.im.data;

import android.graphics.Bitmap;

public class SympathyData {
	
	private String sympathyTitle = "";
	/**
	 * Starts as six zero characters rather than empty; the setter accepts any value, including
	 * null.
	 */
	private String sympathyCheckSum = "000000";
	private String sympathyImageFileName  = "";
	private String sympathyUrl = "";
	/**
	 * Stays null until setSympathyBt is called.
	 */
	private Bitmap sympathyBt = null;

	public String getSympathyTitle() {
		return sympathyTitle;
	}

	public void setSympathyTitle(String sympathyTitle) {
		this.sympathyTitle = sympathyTitle;
	}
	
	public String getSympathyCheckSum() {
		return sympathyCheckSum;
	}

	public void setSympathyCheckSum(String sympathyCheckSum) {
		this.sympathyCheckSum = sympathyCheckSum;
	}

	public String getSympathyImageFileName() {
		return sympathyImageFileName;
	}

	public void setSympathyImageFileName(String sympathyImageFileName) {
		this.sympathyImageFileName = sympathyImageFileName;
	}
	
	public String getSympathyUrl() {
		return sympathyUrl;
	}

	public void setSympathyUrl(String sympathyUrl) {
		this.sympathyUrl = sympathyUrl;
	}
	
	public Bitmap getSympathyBt() {
		return sympathyBt;
	}

	public void setSympathyBt(Bitmap sympathyBt) {
		this.sympathyBt = sympathyBt;
	}
}
