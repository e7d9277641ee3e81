/*
 * Checks that a unit missing from the device is downloaded for 20 points and then played. Each
 * test first builds state on both sides: user() registers and logs in "tom" through
 * LoadDataManager calls, with separate point counts on the server and in the preferences, and
 * serverFile() puts random bytes where the server serves that unit. units() opens the term's unit
 * list, and confirm() accepts the spend dialog and returns whatever activity started next.
 */
package com.privetia.englishprimary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.englishprimary.book.UnitVideoActivity;
import com.privetia.englishprimary.book.VideoPlayerActivityTT;
import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.more.LoginActivity;
import com.privetia.englishprimary.net.LoadDataManager;
import com.privetia.englishprimaryjjb.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** A unit that is not on the device is downloaded from the server for its points, then plays. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The password is stored and sent as this MD5 value, both at registration and in the
	 * preferences.
	 */
	private static final String MD5 = CommonUtil.getMD5Pwd("123456");
	@Rule
	public TemporaryFolder serverDir = new TemporaryFolder();
	/**
	 * JUnit makes a new instance for every test, so each test gets its own server and a cleared
	 * root folder.
	 */
	private final App app = new App();
	private final LoadDataManager net = LoadDataManager.getInstance(app.app);
	private ShadowMediaPlayer media;

	@After
	public void tearDown() {
		app.stop();
	}

	/** A logged-in user with these points on the server and on the device. */
	private void user(int serverPoints, int points) {
		// LoadDataManager's direct calls below go to the address in Constant.URL_IP, so it is
		// pointed at this test's server.
		Constant.URL_IP = app.server.url();
		net.getRegisterBean("tom", MD5);
		PrefUtil.saveUsername(app.app, "tom");
		PrefUtil.savePassword(app.app, MD5);
		// Server and device counts are set separately, so a test can make them disagree; the
		// second test relies on that.
		addServerPoints(serverPoints);
		PrefUtil.savePoints(app.app, points);
	}

	private void addServerPoints(int points) {
		// Points are added the way a paid order adds them: an order number from getPayInfoBean
		// with channel "01", then getAddPointBean for that order.
		net.getAddPointBean("01", net.getPayInfoBean("01", 1).getOrderNumber(), 1, points);
	}

	private byte[] serverFile(int unit) throws Exception {
		// Seeding with the unit number gives repeatable bytes that differ between units, so the
		// copy on the device can be compared byte for byte.
		byte[] bytes = new byte[300_000];
		new Random(unit).nextBytes(bytes);
		// Server-side name term2_<unit>; the device keeps the same unit as 2_<unit> (see
		// unitFile).
		File file = new File(serverDir.getRoot(), "a_video_jjb/term2_" + unit + Constant.FILE_HOUZUI);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		app.server.setFileDir(serverDir.getRoot());
		return bytes;
	}

	/** 课程 tab, the 五年级上册 term. */
	private UnitVideoActivity units() {
		app.start();
		// The second bottom-bar button shows the "exam" tab, whose grid lists eight terms; index 2
		// is the term whose units are tested.
		app.home.findViewById(R.id.main_group_bottombar_layout02).performClick();
		GridView grid = app.tab("exam").findViewById(R.id.main_grid_view);
		// The grid creates its cells during layout, so clicking before all 8 exist would hit a
		// missing child.
		App.waitFor(() -> grid.getChildCount() == 8);
		grid.getChildAt(2).performClick();
		return app.open(UnitVideoActivity.class);
	}

	private static String row(UnitVideoActivity u, int k) {
		return (String) ((ListView) u.findViewById(R.id.unit_list_view)).getAdapter().getItem(k);
	}

	private static void tap(UnitVideoActivity u, int k) {
		((ListView) u.findViewById(R.id.unit_list_view)).performItemClick(null, k, 0);
	}

	private static File unitFile(int k) {
		return new File(Constant.STORAGE_PATH_ROOT_PREFIX_BOOK_JJB_VIDEO + "2_" + k + Constant.FILE_HOUZUI);
	}

	/** Confirms the spend and waits for the player or a toast. */
	private Intent confirm() {
		assertEquals("下载本单元需要花费 20 学币，确定下载吗？", App.text(App.dialog(), R.id.dialog_content_tv));
		// Clears the previous toast and queued activities, so the wait below sees only what this
		// confirmation causes.
		ShadowToast.reset();
		shadowOf(app.app).clearNextStartedActivities();
		App.click(App.dialog(), true);
		assertTrue(App.dialog() instanceof ProgressDialog);
		// Either outcome ends the download: the player for success, a toast for failure.
		App.waitFor(() -> shadowOf(app.app).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		assertFalse(App.dialog().isShowing());
		// Null when the download failed and only a toast appeared.
		return shadowOf(app.app).getNextStartedActivity();
	}

	@Test
	public void unitOnServerOnlyIsBoughtDownloadedAndPlayed() throws Exception {
		byte[] bytes = serverFile(5);
		user(50, 50);
		UnitVideoActivity u = units();
		// Row 5 is Unit 6; before the download it shows the file size instead of the downloaded
		// mark.
		assertEquals("Unit 6    P6    9.9M", row(u, 5));
		tap(u, 5);
		Intent intent = confirm();
		assertEquals(VideoPlayerActivityTT.class.getName(), intent.getComponent().getClassName());
		assertEquals(unitFile(5).getPath(), intent.getStringExtra(Constant.EXTRA_WORD_MP4_PATH));
		assertArrayEquals(bytes, Files.readAllBytes(unitFile(5).toPath()));
		// 50 − 20 = 30 on the server and on the device.
		assertEquals(30, net.getQueryPointBean().getCountPoints());
		assertEquals(30, PrefUtil.getPoints(app.app));
		assertEquals("Unit 6    P6    已下载", row(u, 5));

		DataSource file = DataSource.toDataSource(unitFile(5).getPath());
		// ShadowMediaPlayer needs media info for a data source before it can prepare it; 10 000 ms
		// is the length given.
		ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(10_000, 0));
		// The listener captures the shadow of the player the activity creates, so the wait can
		// poll its state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
		Robolectric.buildActivity(VideoPlayerActivityTT.class, intent).setup();
		App.waitFor(() -> media != null && media.getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(file, media.getDataSource());
	}

	@Test
	public void downloadNeedsLoginPointsTheServersFileAndResendsAnUnconfirmedSpend() throws Exception {
		// No user is logged in yet, so the tap goes to LoginActivity flagged as coming from a
		// download.
		UnitVideoActivity u = units();
		tap(u, 0);
		Intent login = shadowOf(app.app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("from_download", false));

		// Server 10, device 19: the device count is under the 20-point price, so the tap opens the
		// points screen showing 20.
		user(10, 19);
		tap(u, 0);
		WXPayEntryActivity pay = app.open(WXPayEntryActivity.class);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.coin_layout02).getVisibility());
		assertEquals("20", ((TextView) pay.findViewById(R.id.coin_tip_value01)).getText().toString());

		// With 50 on the device the spend is offered, but the server has no file yet: a 404 toast,
		// neither the file nor its .tmp remains, and both counts stay unchanged.
		PrefUtil.savePoints(app.app, 50);
		tap(u, 0);
		assertEquals(null, confirm());
		assertEquals("下载失败: 服务器没有该文件: 404", ShadowToast.getTextOfLatestToast());
		assertFalse(unitFile(0).exists());
		assertFalse(new File(unitFile(0).getPath() + ".tmp").exists());
		assertEquals(50, PrefUtil.getPoints(app.app));
		assertEquals(10, net.getQueryPointBean().getCountPoints());

		serverFile(0); // the server has too few points to confirm the spend
		tap(u, 0);
		// The download succeeds and the device drops 50 → 30, while the 20 the server could not
		// take is saved as the failed spend.
		assertEquals(VideoPlayerActivityTT.class.getName(), confirm().getComponent().getClassName());
		assertEquals(30, PrefUtil.getPoints(app.app));
		assertEquals(20, PrefUtil.getPOINT_SPEND_FAILED(app.app));
		// The server now holds 10 + 50 = 60.
		addServerPoints(50);
		app.controller.pause().stop().destroy();
		app.start();
		// On the next launch the saved spend is sent again: the server has 60 − 20 = 40, the
		// device takes 40 and the saved spend returns to 0.
		App.waitFor(() -> PrefUtil.getPOINT_SPEND_FAILED(app.app) == 0 && PrefUtil.getPoints(app.app) == 40);
		assertEquals(40, net.getQueryPointBean().getCountPoints());
	}
}
