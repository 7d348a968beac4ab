/*
 * Part of the Android host stand-in: shadows (named in robolectric.properties) where Robolectric's own differ
 * from what Android does for this app. Robolectric's shadows of TabActivity, ActivityGroup, TabHost and
 * TabSpec keep tabs in a detached list, so that no tab ever shows its activity: the empty shadows here let
 * the tab classes run Android's own code.
 */
package com.norvono.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowViewGroup;

public class AndroidShadows {
	/** Android's Activity.removeDialog also dismisses the managed dialog (MarketActivity's download dialog); Robolectric's only forgets it. */
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@Implementation
		@Override
		protected void removeDialog(int id) {
			Dialog dialog = getDialogById(id);
			if(dialog != null) dialog.dismiss();
			super.removeDialog(id);
		}
	}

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

	/** Android logs a cancel of no alarm from an app that targets Android 4.4 and goes on; Robolectric throws. */
	@Implements(AlarmManager.class)
	public static class AlarmManagerShadow extends ShadowAlarmManager {
		@Implementation
		@Override
		protected void cancel(PendingIntent operation) {
			if(operation != null) super.cancel(operation);
		}
	}
}
