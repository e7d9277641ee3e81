package com.privetia.englishprimary;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part (Robolectric on sdk 35) that a device does by itself, so that the app's
 * ActivityGroup tabs run as they do on a device. No app code is replaced.
 */
public class HostShadows {

	/** On sdk 35 LocalActivityManager asks this with a null system context; a device answers false for app activities. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** A child of an ActivityGroup sees its group as parent, as on a device. */
	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * The group's current activity is the one its LocalActivityManager shows, as on a device. Robolectric runs
	 * ChildActivity's getParent() on the group's shadow too (the app asks the group for its parent), so this
	 * extends ChildActivity; shadowOf(group) is therefore a ShadowActivity (cast to Activity), not a ShadowActivityGroup.
	 */
	@Implements(ActivityGroup.class)
	public static class TabGroup extends ChildActivity {
		@Implementation
		protected Activity getCurrentActivity() {
			return ((ActivityGroup) realActivity).getLocalActivityManager().getCurrentActivity();
		}
	}
}
