/*
 * Tests the 我的 tab, opened with the fourth bottom-bar button, and the 小升初 tab, opened with the
 * third. They cover the night-mode toggle, update checks against the server replacement, the
 * feedback and 课堂帮帮 dialogs, and the about, help and market links. Each test launches the app
 * through App and reads results from views, dialogs, toasts and started intents.
 */
package com.privetia.englishprimary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.more.AboutUsActivity;
import com.privetia.englishprimary.more.UseTipActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The 我的 tab and the 小升初 tab. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	private final App app = new App();

	@After
	public void tearDown() {
		app.stop();
	}

	private Activity more() {
		app.home.findViewById(R.id.main_group_bottombar_layout04).performClick();
		// The tab's activity comes from the group's LocalActivityManager under the tag "more".
		return app.tab("more");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitToast(String text) {
		App.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Consumes the intent, so a later call sees the next one.
	 */
	private Intent started() {
		return shadowOf(app.app).getNextStartedActivity();
	}

	@Test
	public void nightModeRowTogglesGroupOverlay() {
		app.start();
		Activity more = more();
		assertEquals(View.INVISIBLE, more.findViewById(R.id.more_checkupdate_newtip).getVisibility());
		View night = app.home.findViewById(R.id.base_iv_night);
		// Two clicks: the first turns night on, the second back off, and each state is checked in
		// the preference, the label, the icon and the home overlay.
		for (boolean on : new boolean[] { true, false }) {
			more.findViewById(R.id.more_style_layout).performClick();
			assertEquals(on, PrefUtil.get_IS_NIGHT(app.app));
			assertEquals(on ? "白天模式" : "夜间模式", text(more, R.id.more_style_tv));
			assertEquals(on ? R.drawable.ic_sun : R.drawable.ic_night,
					shadowOf(((ImageView) more.findViewById(R.id.more_style_icon)).getDrawable()).getCreatedFromResId());
			// The overlay on the group is checked through waitFor, because its change may reach
			// the group only after the looper runs.
			App.waitFor(() -> night.getVisibility() == (on ? View.VISIBLE : View.GONE));
		}
	}

	@Test
	public void checkUpdateAsksServer() {
		// With no newer version set on the server, the check ends in a toast and the progress
		// dialog is dismissed.
		app.start();
		Activity more = more();
		more.findViewById(R.id.more_checkupdate).performClick();
		Dialog progress = App.dialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		waitToast("已是最新版本");
		assertTrue(!progress.isShowing());
		// Version code 17 named "1.7": the next check shows a dialog offering it, and agreeing
		// opens the server's /apk/app.apk in a viewer.
		app.server.setLatestVersion(17, "1.7");
		more.findViewById(R.id.more_checkupdate).performClick();
		// Waits until a newer dialog replaces the earlier progress dialog.
		App.waitFor(() -> App.dialog() != progress);
		assertEquals("发现新版本 1.7", App.text(App.dialog(), R.id.dialog_title_tv));
		App.click(App.dialog(), true);
		Intent download = started();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(app.server.url() + "/apk/app.apk", download.getDataString());
		// With the server stopped, the same check ends in the connection-timeout toast.
		app.server.stop();
		more.findViewById(R.id.more_checkupdate).performClick();
		waitToast("连接超时");
	}

	@Test
	public void startFindsNewVersionAndMarksIt() {
		// Set before the launch, so the check made during start() finds it and marks the 我的 tab.
		app.server.setLatestVersion(17, "1.7");
		app.start();
		App.waitFor(() -> HomeGroupActivity.isHaveNewVersion);
		assertEquals("发现新版本 1.7", App.text(App.dialog(), R.id.dialog_title_tv));
		assertEquals(View.VISIBLE, more().findViewById(R.id.more_checkupdate_newtip).getVisibility());
	}

	@Test
	public void feedbackAndKetangbangShowDialogs() {
		app.start();
		// Hidden on the first launch; the restart below makes it visible.
		assertEquals(View.GONE, more().findViewById(R.id.more_ketangbang).getVisibility());
		app.controller.pause().stop().destroy();
		app.start();
		Activity more = more();
		more.findViewById(R.id.more_feedback).performClick();
		assertEquals(more.getString(R.string.advice_dialog_tip01) + "\n\n" + more.getString(R.string.advice_dialog_tip02),
				App.text(App.dialog(), R.id.dialog_content_tv));
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_ketangbang).getVisibility());
		more.findViewById(R.id.more_ketangbang).performClick();
		assertEquals("课堂帮帮", App.text(App.dialog(), R.id.dialog_title_tv));
		assertEquals(more.getString(R.string.dialog_ketangbang_content), App.text(App.dialog(), R.id.dialog_content_tv));
	}

	@Test
	public void aboutHelpAndCommentOpenTheirPages() {
		app.start();
		Activity more = more();
		more.findViewById(R.id.more_aboutus).performClick();
		// The about page shows the app name and version 1.6.
		assertEquals(more.getString(R.string.app_name) + "\n\n版本：1.6",
				text(app.open(AboutUsActivity.class), R.id.page_content_tv));
		more.findViewById(R.id.more_usetip).performClick();
		assertEquals(more.getString(R.string.use_tip_content), text(app.open(UseTipActivity.class), R.id.page_content_tv));
		more.findViewById(R.id.more_comment).performClick();
		Intent market = started();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.privetia.englishprimaryjjb", market.getDataString());
		// Robolectric now throws ActivityNotFoundException for intents that match no activity, so
		// the second market link fails and the app shows its toast.
		shadowOf(app.app).checkActivities(true);
		more.findViewById(R.id.more_comment).performClick();
		assertEquals("无法启动应用市场 !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void examPracticeTabListsSectionsAndFollowsNight() {
		app.start();
		// The third bottom-bar button shows the "happy" tab.
		app.home.findViewById(R.id.main_group_bottombar_layout03).performClick();
		Activity exam = app.tab("happy");
		ListView list = (ListView) exam.findViewById(R.id.unit_list_view);
		String[] sections = exam.getResources().getStringArray(R.array.examPracticeArray);
		assertEquals(sections.length, list.getAdapter().getCount());
		for (int i = 0; i < sections.length; i++) {
			assertEquals(sections[i], list.getAdapter().getItem(i));
		}
		View night = exam.findViewById(R.id.base_iv_night);
		assertEquals(View.GONE, night.getVisibility());
		PrefUtil.save_IS_NIGHT(app.app, true);
		// The tab reads the night preference again on resume, so pausing and resuming the group
		// shows the overlay.
		app.controller.pause().resume();
		assertEquals(View.VISIBLE, night.getVisibility());
	}
}
