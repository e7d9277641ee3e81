/*
 * Covers the 课程 tab's eight term cards, the unit lists they open and VideoPlayerActivityTT, with
 * ShadowMediaPlayer standing in for playback and the paused main looper's clock timing subtitles.
 * The helpers chain: classes() starts the app and opens the tab, item() and units() pick a card
 * and open its list, play() creates the unit file, taps it, prepares the media shadow for the
 * intent's path and builds the player, and srt() advances time and reads the subtitle. Subtitle
 * times in a test add up because each srt call advances the same clock.
 */
package com.privetia.englishprimary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.englishprimary.book.UnitVideoActivity;
import com.privetia.englishprimary.book.VideoPlayerActivityTT;
import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.PrefUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** Videos: the 课程 tab, unit videos and the subtitle player. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private final App app = new App();
	/**
	 * Set by the create listener registered in play, so it holds the shadow of the most recently
	 * created MediaPlayer and is null before play runs.
	 */
	private ShadowMediaPlayer media;

	@After
	public void tearDown() {
		app.stop();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Compares images by resource entry name, such as ic_video_class03, taken from the resource id
	 * the drawable was created from.
	 */
	private String res(View iv) {
		return app.app.getResources().getResourceEntryName(
				shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId());
	}

	private GridView classes() {
		app.start();
		app.home.findViewById(R.id.main_group_bottombar_layout02).performClick();
		GridView g = app.tab("exam").findViewById(R.id.main_grid_view);
		// The grid fills asynchronously; waiting for all eight term cards keeps item(g, i) from
		// returning null.
		App.waitFor(() -> g.getChildCount() == 8);
		return g;
	}

	private static View item(GridView g, int i) {
		return g.getChildAt(i);
	}

	private UnitVideoActivity units(View item) {
		item.performClick();
		return app.open(UnitVideoActivity.class);
	}

	/** Taps unit k, whose file is on the device: a playable video or not. */
	private ActivityController<VideoPlayerActivityTT> play(UnitVideoActivity u, int k, boolean playable) throws IOException {
		Bundle b = u.getIntent().getExtras();
		// Path is store dir + term index + "_" + k + FILE_HOUZUI; term 2, unit 5 gives …2_5 plus
		// the suffix, matching the path asserted later, and having the file present lets the tap
		// start the player as asserted next.
		new File(b.getString(Constant.EXTRA_STORE_PATH_DIR) + b.getInt(Constant.EXTRA_TERM_INDEX) + "_" + k + Constant.FILE_HOUZUI).createNewFile();
		((ListView) u.findViewById(R.id.unit_list_view)).performItemClick(null, k, 0);
		// The tap only records the intent; the player is built from it below, after the media
		// shadow is prepared.
		Intent intent = shadowOf(app.app).getNextStartedActivity();
		assertEquals(VideoPlayerActivityTT.class.getName(), intent.getComponent().getClassName());
		DataSource file = DataSource.toDataSource(intent.getStringExtra(Constant.EXTRA_WORD_MP4_PATH));
		// Must be registered before the player is built: a MediaInfo of 10,000 ms with no
		// preparation delay makes the file playable, while the registered IOException makes
		// setDataSource throw.
		if (playable) {
			ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(10_000, 0));
		} else {
			ShadowMediaPlayer.addException(file, new IOException());
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
		ActivityController<VideoPlayerActivityTT> c = Robolectric.buildActivity(VideoPlayerActivityTT.class, intent).setup();
		// Waits for the player's loading dialog to close before checking the media state.
		App.waitFor(() -> !App.dialog().isShowing());
		// When setDataSource throws, the shadow records no data source, so null is expected for
		// the unplayable case.
		assertEquals(playable ? file : null, media.getDataSource());
		return c;
	}

	private String srt(Activity p, long ms) {
		// Runs every main-looper task due within ms; video_srt_tv and tv_srt_miaobian must always
		// show the same text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		String s = text(p.findViewById(R.id.video_srt_tv));
		assertEquals(s, text(p.findViewById(R.id.tv_srt_miaobian)));
		return s;
	}

	private void mode(TextView control, int m) {
		control.performClick();
		ListView lv = shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_night_choose_lv);
		// Before the change, the popup row at the current SRT_SHOW index must show its select
		// mark.
		View row = lv.getAdapter().getView(PrefUtil.get_SRT_SHOW(app.app), null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.popup_night_select01).getVisibility());
		lv.performItemClick(null, m, 0);
		assertFalse(shadowOf(app.app).getLatestPopupWindow().isShowing());
		assertEquals(m, PrefUtil.get_SRT_SHOW(app.app));
		// The labels are two characters each: m=0 中英, 1 英文, 2 中文, 3 隐藏; for m=2, substring(4, 6)
		// gives 中文.
		assertEquals("中英英文中文隐藏".substring(2 * m, 2 * m + 2), text(control));
	}

	@Test
	public void classTabOpensEachTermsUnits() {
		// Unit count of each term card, indexed like the grid.
		int[] counts = { 32, 32, 34, 34, 35, 35, 35, 35 };
		GridView g = classes();
		for (int i = 0; i < 8; i++) {
			View item = item(g, i);
			// i/2 picks the grade and i%2 the half; i=3 gives 四年级下册英语课堂.
			String title = "三四五六".charAt(i / 2) + "年级" + "上下".charAt(i % 2) + "册英语课堂";
			assertEquals(title, text(item.findViewById(R.id.item_unit_video_title)));
			assertEquals("ic_video_class0" + (i + 1), res(item.findViewById(R.id.item_unit_video_pic)));
			UnitVideoActivity u = units(item);
			assertEquals("ic_video_class0" + (i + 1), res(u.findViewById(R.id.unit_top_iv)));
			assertEquals(title, text(u.findViewById(R.id.topbar_text)));
			ListView lv = u.findViewById(R.id.unit_list_view);
			assertEquals(counts[i], lv.getAdapter().getCount());
			// The last row reads "Unit N    PN    x.xM" with a size of one decimal, e.g. "Unit 32
			// P32    " plus a size for term 0.
			assertTrue(((String) lv.getAdapter().getItem(counts[i] - 1)).matches("Unit " + counts[i] + "    P" + counts[i] + "    \\d+\\.\\dM"));
		}
	}

	@Test
	public void longPressDeletesOnlyThatTermsVideos() throws Exception {
		View item = item(classes(), 3);
		File[] files = new File[36];
		for (int k = 0; k < 36; k++) {
			// Card 3 is term 3: k < 34 makes 3_0 to 3_33, k=34 makes 2_0 and k=35 makes 4_0; only
			// the last two may survive.
			files[k] = new File(Constant.STORAGE_PATH_ROOT_PREFIX_BOOK_JJB_VIDEO + (k < 34 ? "3_" + k : k == 34 ? "2_0" : "4_0") + Constant.FILE_HOUZUI);
			assertTrue(files[k].createNewFile());
		}
		// Cleared so the null check below sees only activities started by the long press.
		shadowOf(app.app).clearNextStartedActivities();
		long t = SystemClock.uptimeMillis();
		// DOWN, one second of looper time, then UP is a long press; no activity starts, only a
		// confirmation dialog.
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		item.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app.app).getNextStartedActivity());
		App.click(App.dialog(), true);
		// After confirming, a ProgressDialog is shown until the delete toast appears.
		assertTrue(App.dialog() instanceof ProgressDialog);
		App.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(App.dialog().isShowing());
		for (int k = 0; k < 36; k++) {
			// Uses the file name as the failure message; a file exists exactly when k >= 34.
			assertEquals(files[k].getName(), k >= 34, files[k].exists());
		}
	}

	@Test
	public void classUnitPlaysItsFileWithoutSubtitlesAndReleasesOnLeave() throws IOException {
		ActivityController<VideoPlayerActivityTT> c = play(units(item(classes(), 2)), 5, true);
		Bundle x = c.get().getIntent().getExtras();
		assertEquals(2, x.getInt(Constant.EXTRA_TERM_INDEX));
		assertEquals(5, x.getInt(Constant.EXTRA_UNIT_INDEX));
		// The unit name is the index plus one, and the class player gets termAddValue 5000 where
		// the grammar player gets 6500.
		assertEquals("Unit 6", x.getString(Constant.EXTRA_UNIT_NAME));
		assertEquals(5000, x.getInt("termAddValue"));
		assertEquals(Constant.STORAGE_PATH_ROOT_PREFIX_BOOK_JJB_VIDEO + "2_5" + Constant.FILE_HOUZUI, x.getString(Constant.EXTRA_WORD_MP4_PATH));
		// Raw id 0 goes with the empty subtitle asserted at 2000 ms.
		assertEquals(0, x.getInt(Constant.EXTRA_WORD_RAW_ID));
		assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
		assertEquals(View.INVISIBLE, c.get().findViewById(R.id.topbar_middle_layout).getVisibility());
		assertEquals("", srt(c.get(), 2000));
		c.pause().stop().destroy();
		// Destroying the activity has released the player, moving the shadow to END.
		assertEquals(ShadowMediaPlayer.State.END, media.getState());
		// Runs delayed tasks left after destroy inside the test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void grammarUnitShowsItsCuesInTheChosenMode() throws IOException {
		app.start();
		// Grammar units come from item 2 of the main tab's menu grid, not the 课程 tab.
		UnitVideoActivity u = units(item(app.tab("main").findViewById(R.id.main_grid_view_menu), 2));
		VideoPlayerActivityTT p = play(u, 3, true).get();
		Bundle x = p.getIntent().getExtras();
		// The subtitle resource is offset by the unit index: unit 3 gets
		// unit_video_grammer_srt00_00 + 3.
		assertEquals(R.raw.unit_video_grammer_srt00_00 + 3, x.getInt(Constant.EXTRA_WORD_RAW_ID));
		assertEquals(6500, x.getInt("termAddValue"));
		assertEquals(Constant.STORAGE_PATH_ROOT_PREFIX_GRAMMER_VIDEO + "0_3" + Constant.FILE_HOUZUI, x.getString(Constant.EXTRA_WORD_MP4_PATH));
		TextView control = p.findViewById(R.id.video_control_srt_show_or_hidden);
		assertEquals("中英", text(control));
		// No cue at 500 ms; by 1500 ms the first cue shows English then Chinese on two lines in
		// the default 中英 mode.
		assertEquals("", srt(p, 500));
		assertEquals("Grammar unit 4, part 1.\n语法第4单元 第1部分", srt(p, 1000));
		// Each mode change re-renders the current cue at once: at 1700, 1900 and 2100 ms it shows
		// English only, nothing, then Chinese only.
		mode(control, 1);
		assertEquals("Grammar unit 4, part 1.", srt(p, 200));
		mode(control, 3);
		assertEquals("", srt(p, 200));
		mode(control, 2);
		assertEquals("语法第4单元 第1部分", srt(p, 200));
		// Cumulative times 3500, 5500 and 8500 ms give the second cue, the third cue and then
		// nothing.
		assertEquals("语法第4单元 第2部分", srt(p, 1400));
		assertEquals("语法第4单元 第3部分", srt(p, 2000));
		assertEquals("", srt(p, 3000));

		// SRT_SHOW carries over to the next player, so unit 4 opens in 中文 mode and shows only the
		// Chinese of its first cue.
		p = play(u, 4, true).get();
		assertEquals("中文", text(p.findViewById(R.id.video_control_srt_show_or_hidden)));
		assertEquals("语法第5单元 第1部分", srt(p, 1500));
	}

	@Test
	public void unplayableFileToastsWithoutCrash() throws IOException {
		VideoPlayerActivityTT p = play(units(item(classes(), 0)), 0, false).get();
		// An unplayable file shows this toast, leaves the subtitle empty and keeps the activity
		// open.
		assertEquals("视频文件无法播放，请重新下载", ShadowToast.getTextOfLatestToast());
		assertEquals("", srt(p, 2000));
		assertFalse(p.isFinishing());
	}
}
