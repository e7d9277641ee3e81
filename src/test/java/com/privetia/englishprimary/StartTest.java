/*
 * Drives the home screen under Robolectric and checks what a user sees on first and later starts.
 * Some tests build HomeGroupActivity directly to reach the privacy dialog; the rest launch through
 * the App helper and then inspect the latest dialog, requested permissions, embedded tabs, colours
 * and preferences. A new App is made for each test and stopped after it, so a preference saved
 * before start() shapes only that test's launch.
 */
package com.privetia.englishprimary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.more.MoreInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** First start, the tabs, exit and the night broadcast. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final App app = new App();

	@After
	public void tearDown() {
		// Runs after every test, including those that built their own HomeGroupActivity instead of
		// calling start().
		app.stop();
	}

	@Test
	public void firstStartAsksPrivacyThenPermissionThenShowsReadingTab() {
		HomeGroupActivity home = Robolectric.buildActivity(HomeGroupActivity.class).setup().get();
		assertEquals("隐私声明", App.text(App.dialog(), R.id.dialog_title_tv));
		// The storage permission must not be requested while the privacy dialog is unanswered; it
		// is asked only after accepting.
		assertNull(shadowOf((Activity) home).getLastRequestedPermission());
		App.click(App.dialog(), true);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf((Activity) home).getLastRequestedPermission().requestedPermissions[0]);
		home.finish();

		app.start(); // the second start: no privacy dialog again
		assertFalse(App.dialog().isShowing());
		// The accepted first start has stored the root path and created the record folder and all
		// three databases.
		assertEquals(Constant.ROOT_PATH, PrefUtil.get_ROOT_PATH(app.app));
		assertTrue(new File(Constant.WORDS_DIR_PATH + "/record").isDirectory());
		for (String db : new String[] { "newword.db", "practice.db", "downloaded.db" }) {
			assertTrue(db, new File(Constant.DB_DIR_PATH, db).exists());
		}
		// The selected tab is embedded: its window's decor view is the first child of lay_contant,
		// not a separate screen.
		LinearLayout container = (LinearLayout) app.home.findViewById(R.id.lay_contant);
		assertEquals(app.tab("main").getWindow().getDecorView(), container.getChildAt(0));
		assertTrue(app.tab("main") instanceof GroupMainActivity);
		// The top bar is hidden on the reading tab, while the other tabs below show their title in
		// it.
		assertEquals(View.GONE, app.home.findViewById(R.id.topbar_layout).getVisibility());
		assertFalse(app.home.isFinishing());
	}

	@Test
	public void refusingPrivacyFinishes() {
		HomeGroupActivity home = Robolectric.buildActivity(HomeGroupActivity.class).setup().get();
		App.click(App.dialog(), false);
		assertTrue(home.isFinishing());
		assertNull(shadowOf((Activity) home).getLastRequestedPermission());
	}

	@Test
	public void bottomTabsLoadTheirScreens() {
		app.start();
		// Parallel arrays indexed by i give the layout to click, the expected title, tab id,
		// activity class and label; the order ends back on tab 01, so every click changes the
		// selection.
		int[] layouts = { R.id.main_group_bottombar_layout02, R.id.main_group_bottombar_layout03,
				R.id.main_group_bottombar_layout04, R.id.main_group_bottombar_layout01 };
		String[] titles = { "课程", "小升初", "我的", "点读" };
		String[] ids = { "exam", "happy", "more", "main" };
		Class<?>[] classes = { GroupVideoClassActivity.class, GroupExamPracticeActivity.class,
				MoreInfoActivity.class, GroupMainActivity.class };
		int[] tvs = { R.id.main_group_bottombar_tv02, R.id.main_group_bottombar_tv03,
				R.id.main_group_bottombar_tv04, R.id.main_group_bottombar_tv01 };
		int select = app.home.getResources().getColor(R.color.bottom_bar_text_color_select);
		int normal = app.home.getResources().getColor(R.color.bottom_bar_text_color_normal);
		// Starts at tv01 because a fresh start selects the reading tab; for i=0 the test clicks
		// layout02, then expects tv02 in the select colour and tv01 back to normal.
		int previous = R.id.main_group_bottombar_tv01;
		for (int i = 0; i < 4; i++) {
			app.home.findViewById(layouts[i]).performClick();
			assertEquals(titles[i], ((TextView) app.home.findViewById(R.id.topbar_text)).getText().toString());
			assertTrue(classes[i].isInstance(app.tab(ids[i])));
			assertEquals(select, ((TextView) app.home.findViewById(tvs[i])).getCurrentTextColor());
			assertEquals(normal, ((TextView) app.home.findViewById(previous)).getCurrentTextColor());
			previous = tvs[i];
		}
		// With default preferences the video tab is shown.
		assertEquals(View.VISIBLE, app.home.findViewById(R.id.main_group_bottombar_video_layout).getVisibility());
	}

	@Test
	public void videoTabShowsOnlyForEditionSix() {
		// Saved before start(), so the bottom bar built at launch already sees edition 2 and hides
		// the video tab.
		PrefUtil.save_BOOK_VERSION(app.app, 2);
		app.start();
		assertEquals(View.GONE, app.home.findViewById(R.id.main_group_bottombar_video_layout).getVisibility());
	}

	@Test
	public void backKeyAsksThenExits() {
		app.start();
		// A single back press only opens the confirmation dialog; the activity finishes only after
		// it is accepted.
		app.home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出应用吗？", App.text(App.dialog(), R.id.dialog_content_tv));
		assertFalse(app.home.isFinishing());
		App.click(App.dialog(), true);
		assertTrue(app.home.isFinishing());
	}

	@Test
	public void nightBroadcastTogglesOverlay() {
		app.start();
		View night = app.home.findViewById(R.id.base_iv_night);
		assertEquals(View.GONE, night.getVisibility());
		// The overlay follows the IS_NIGHT preference when "setnight" arrives, so the preference
		// is saved before each broadcast, and waitFor allows for asynchronous delivery.
		PrefUtil.save_IS_NIGHT(app.app, true);
		app.home.sendBroadcast(new Intent("setnight"));
		App.waitFor(() -> night.getVisibility() == View.VISIBLE);
		PrefUtil.save_IS_NIGHT(app.app, false);
		app.home.sendBroadcast(new Intent("setnight"));
		App.waitFor(() -> night.getVisibility() == View.GONE);
	}
}
