/*
 * Holds the app's C2D_MESSAGE permission name as a constant nested under Manifest.permission.
 */
package com.norvono.im.ui;

public final class Manifest 
{
	public static final class permission 
	{
		public static final String C2D_MESSAGE
		="com.norvono.im.ui.permission.C2D_MESSAGE";
		}
	}
