/*
 * Part of the Android host stand-in: Robolectric's own shadows of TabActivity, ActivityGroup, TabHost and
 * TabSpec keep tabs in a detached list, so that no tab ever shows its activity. These empty shadows (named
 * in robolectric.properties) let the tab classes run Android's own code.
 */
package com.norvono.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public class RealTabs {
	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
