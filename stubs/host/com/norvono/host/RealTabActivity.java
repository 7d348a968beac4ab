/*
 * Part of the Android host stand-in: Robolectric's own TabActivity shadow hands out a detached TabHost, so
 * that no tab ever shows its activity. This empty shadow (named in robolectric.properties) lets
 * TabActivity run Android's own code.
 */
package com.norvono.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
