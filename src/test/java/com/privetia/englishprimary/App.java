/*
 * Test fixture that starts an AppServer, points the app at it and launches HomeGroupActivity the
 * way a user does. The constructor runs before each test body: it resets static state of
 * HomeGroupActivity, stores the server's URL in the app's preferences and clears the app's root
 * folder. start() then builds the activity, passes the first-launch dialog and the storage
 * permission, and waits for the splash to end. Static helpers drive the main looper and the app's
 * dialogs, and stop() tears the activity down before the server.
 */
package com.privetia.englishprimary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.PrefUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import appserver.AppServer;

/** Test helper: the server replacement and the app started as a user starts it. */
public class App {
	/**
	 * Field initializers run before the constructor body, so the server is already running when
	 * its url() is saved there.
	 */
	public final AppServer server = AppServer.start(0);
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Stays null until start(); stop() checks for that, so a test that never launches can still
	 * tear down.
	 */
	public ActivityController<HomeGroupActivity> controller;
	public HomeGroupActivity home;

	public App() {
		// Both are static, so they are reset here rather than left as a previous test set them.
		HomeGroupActivity.isHaveNewVersion = false;
		HomeGroupActivity.destoryList = null;
		PrefUtil.save_URL_IP_USE(app, server.url());
		CommonUtil.delete(Constant.ROOT_PATH); // the path is fixed per JVM: no files from an earlier test
	}

	/** Launches HomeGroupActivity; on a first start agrees to the privacy dialog and grants storage. */
	public HomeGroupActivity start() {
		// Read before the launch, because the dialog is only expected when this is true; after
		// agreeing, a later start() in the same test skips it.
		boolean first = PrefUtil.get_IS_SHOW_YINSI_SHENGMING(app);
		// setup() drives create, start and resume, so the activity is on screen when
		// controller.get() returns it.
		controller = Robolectric.buildActivity(HomeGroupActivity.class).setup();
		home = controller.get();
		if (first) {
			click(dialog(), true);
		}
		// Robolectric shows no permission prompt: the grant is recorded in the shadow application
		// and the result callback is called directly with request code 10.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		home.onRequestPermissionsResult(10, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		// The launch counts as done when the splash layout is gone.
		waitFor(() -> home.findViewById(R.id.base_start_layout).getVisibility() == View.GONE);
		return home;
	}

	public Activity tab(String id) {
		// The ids are the tab tags of the group, such as "main", "exam", "happy" and "more".
		return home.getLocalActivityManager().getActivity(id);
	}

	/** Runs the main looper (and the app's worker threads) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) {
		// A 15 s wall-clock limit, since the app's worker threads run in real time.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				// Each pass advances the paused main looper by 100 ms, so delayed posts become
				// due, then sleeps 10 ms of real time so background threads can post their
				// results.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Runs whatever the final check's thread posted, so the test sees the UI after that work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Dialog dialog() {
		// The most recently created dialog, which may already be dismissed; callers check
		// isShowing() where that matters.
		return ShadowDialog.getLatestDialog();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	public static void click(Dialog dialog, boolean positive) {
		// Both buttons are TextViews in the app's dialog layout; idling afterwards runs what the
		// click handler posted.
		dialog.findViewById(positive ? R.id.dialog_positive_tv : R.id.dialog_negative_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the activity the app last started, checking its class. */
	public <T extends Activity> T open(Class<T> cls) {
		// Consumes the intent, so the next call sees the activity started after it.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public void stop() {
		if (controller != null) {
			// The activity is torn down before the server stops, so nothing it still runs reaches
			// a stopped server during teardown.
			controller.pause().stop().destroy();
		}
		server.stop();
	}
}
