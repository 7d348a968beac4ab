/*
 * Shared constants. These are the intent actions used to start the service and related components,
 * the start-cause codes sent as the "CAUSE" extra and mapped by IMService to a login division, and
 * the pending-intent codes.
 */
package com.norvono.im.service;

public class ServiceConst {
	public static final String SVC_IMSERVICE = "com.norvono.im.IMService";
	
	public static final String	SVC_IMKEEP_ALIVE = "com.norvono.im.IMKeepAliveService";
	public static final String SVC_IMRESTART = "com.norvono.im.RestartIMService";
	public static final String	SVC_C2DM = "com.google.android.c2dm.intent.REGISTER";
	public static final String	SVC_C2DM_BG = "com.norvono.im.IMC2dmBgService";
	
	/**
	 * IMService also uses this as the cause when the intent has no "CAUSE" extra, which gives
	 * login division 0.
	 */
	public static final int START_TYPE_OTHER = 0;
	public static final int START_TYPE_BOOT= 1;
	public static final int START_TYPE_USER_PRESENT = 2;	
	public static final int START_TYPE_USER_RESTART = 3;
	public static final int START_TYPE_UI = 4;
	public static final int START_TYPE_UI_FULL = 5; 
	
	public static final int PI_START_SVC = 0;
	public static final int PI_KEEPALIVE = 1;
	public static final int PI_C2DM = 2;
}
