/*
 * Part of the Android host stand-in: with RealTabActivity, lets ActivityGroup run Android's own code
 * (Robolectric's shadow answers getCurrentActivity() with null).
 */
package com.norvono.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
