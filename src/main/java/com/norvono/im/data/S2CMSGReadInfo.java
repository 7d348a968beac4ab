/*
 * Holds the sender, type, id and generation time of a message as plain fields, set and read
 * through getters and setters with no checks.
 */
package com.norvono.im.data;

public class S2CMSGReadInfo {
	
	String 	fr ;	// message sender
	int     mt ; 	// message type 
	String 	mi ; 	// message id    
	String 	sd ; 	// message generation time

	public String getFr() {
		return fr;
	}
	public void setFr(String fr) {
		this.fr = fr;
	}
	public int getMt() {
		return mt;
	}
	public void setMt(int mt) {
		this.mt = mt;
	}
	public String getMi() {
		return mi;
	}
	public void setMi(String mi) {
		this.mi = mi;
	}
	public String getSd() {
		return sd;
	}
	public void setSd(String sd) {
		this.sd = sd;
	}

	
}
