/*
 * Robolectric tests that drive the real account screens against a test server. Each test prepares
 * server and prefs state with user, starts the home screen, opens a screen from the more tab, and
 * types values with submit. It then checks the toast or dialog text, followed by the saved prefs,
 * the user file and the server's own answers through the shared LoadDataManager. tearDown stops
 * the app after every test.
 */
package com.privetia.englishprimary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.more.LoginActivity;
import com.privetia.englishprimary.more.ModifyPwdActivity;
import com.privetia.englishprimary.more.RegisterActivity;
import com.privetia.englishprimary.net.LoadDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Accounts: register, login, logout, delete, password and the start-up points sync. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String NAME = "13800001111";
	private static final String PWD = "123456";
	/**
	 * Registering with PWD must leave exactly this hash in prefs, so it also serves as the
	 * password for direct server calls.
	 */
	private static final String MD5 = "e10adc3949ba59abbe56e057f20f883e";
	/**
	 * Two edit fields followed by the commit view; submit fills the first ones and clicks the
	 * entry right after the last value.
	 */
	private static final int[] REG = { R.id.register_edit_username, R.id.register_edit_password, R.id.register_tv_commit };
	private static final int[] LOGIN = { R.id.login_edit_username, R.id.login_edit_password, R.id.login_tv_commit };
	private final App app = new App();
	/**
	 * Made at construction with the test app's context; it is the same singleton the screens use.
	 */
	private final LoadDataManager net = LoadDataManager.getInstance(app.app);

	@After
	public void tearDown() {
		app.stop();
	}

	private void user(String name, int points, boolean loggedIn) {
		// Must come before any request, so that both the test's own calls and the app reach the
		// test server.
		Constant.URL_IP = app.server.url();
		net.getRegisterBean(name, MD5);
		PrefUtil.saveUsername(app.app, name);
		PrefUtil.savePassword(app.app, MD5);
		if (points > 0) {
			// Gets an order number for money 1 on channel 01, then credits the wanted points for
			// it; for example, points 100 later shows as 100 after login.
			net.getAddPointBean("01", net.getPayInfoBean("01", 1).getOrderNumber(), 1, points);
		}
		if (!loggedIn) {
			// Only the username is cleared, so the account stays on the server while the app
			// starts logged out.
			PrefUtil.saveUsername(app.app, null);
		}
	}

	private Activity more() {
		app.home.findViewById(R.id.main_group_bottombar_layout04).performClick();
		return app.tab("more");
	}

	private Activity open(int id, Class<? extends Activity> cls) {
		more().findViewById(id).performClick();
		return app.open(cls);
	}

	/**
	 * Returns the latest toast when the screen finishes, otherwise the dialog content. For
	 * example, submit(reg, REG, "", PWD) clicks register_tv_commit and yields the empty-name
	 * warning.
	 */
	private String submit(Activity a, int[] ids, String... values) {
		for (int i = 0; i < values.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
		a.findViewById(ids[values.length]).performClick();
		App.waitFor(() -> a.isFinishing() || App.dialog().findViewById(R.id.dialog_content_tv) != null);
		return a.isFinishing() ? ShadowToast.getTextOfLatestToast() : App.text(App.dialog(), R.id.dialog_content_tv);
	}

	private void assertMore(String name, String points) {
		app.controller.pause().resume();
		Activity more = app.tab("more");
		assertEquals(name, ((TextView) more.findViewById(R.id.more_tv_username)).getText().toString());
		assertEquals(points, ((TextView) more.findViewById(R.id.more_point_value_tv)).getText().toString());
		assertEquals(View.GONE, more.findViewById(R.id.more_not_login_layout).getVisibility());
	}

	private void assertLoggedOut(Activity more) {
		assertNull(PrefUtil.getUsername(app.app));
		assertEquals(0, PrefUtil.getPoints(app.app));
		// A logged-out user file holds an empty name.
		assertEquals("", CommonUtil.loadUserInfoFromFile()[0]);
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_not_login_layout).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.more_logined_layout).getVisibility());
	}

	@Test
	public void registerChecksInputAndTakenNameThenSavesUser() {
		user("13800009999", 0, false);
		app.start();
		Activity reg = open(R.id.more_tv_register, RegisterActivity.class);
		// Each row is a name, a password and the expected message; the last name was already
		// registered on the server by user().
		String[][] bad = { { "", PWD, "用户名未填写！" }, { "12345", PWD, "用户名至少6位！" }, { NAME, "", "密码未填写！" },
				{ NAME, "12345", "密码至少6位！" }, { "13800009999", PWD, "用户名已存在!" } };
		for (String[] c : bad) {
			assertEquals("【注册失败】： " + c[2], submit(reg, REG, c[0], c[1]));
		}
		assertEquals("注册成功", submit(reg, REG, NAME, PWD));
		assertEquals(NAME, PrefUtil.getUsername(app.app));
		assertEquals(MD5, PrefUtil.getPassword(app.app));
		assertArrayEquals(new String[] { NAME, MD5 }, CommonUtil.loadUserInfoFromFile());
		assertEquals(1, net.getLoginBean(NAME, MD5).getCode());
		assertMore(NAME, "0");
	}

	@Test
	public void registerWithoutServerAnswerShowsTimeout() {
		app.start();
		// The server stops after start-up, so the register request gets no answer.
		app.server.stop();
		assertEquals("【注册失败】： 连接超时", submit(open(R.id.more_tv_register, RegisterActivity.class), REG, NAME, PWD));
		assertNull(PrefUtil.getUsername(app.app));
	}

	@Test
	public void loginTakesServerPointsAndLogoutClearsThem() {
		user(NAME, 100, false);
		app.start();
		Activity login = open(R.id.more_tv_login, LoginActivity.class);
		// The server's msg arrives with an exclamation mark added by the screen's handler.
		assertEquals("【登录失败】： 用户名或密码错误!", submit(login, LOGIN, NAME, "654321"));
		assertEquals("登录成功", submit(login, LOGIN, NAME, PWD));
		assertArrayEquals(new String[] { NAME, MD5 }, CommonUtil.loadUserInfoFromFile());
		assertMore(NAME, "100");
		Activity more = app.tab("more");
		more.findViewById(R.id.more_btn_exit).performClick();
		App.click(App.dialog(), true);
		assertLoggedOut(more);
	}

	@Test
	public void deletedAccountIsRecordedAndRefused() {
		user(NAME, 0, true);
		app.start();
		Activity more = more();
		more.findViewById(R.id.more_destory_zhanghao_tv).performClick();
		App.click(App.dialog(), true);
		// The deleted name must reach both the file and the in-memory list that LoginActivity
		// checks.
		assertEquals(Arrays.asList(NAME), CommonUtil.loadDestoryFromFile());
		assertEquals(Arrays.asList(NAME), HomeGroupActivity.destoryList);
		assertLoggedOut(more);
		assertEquals("【注册失败】： 已注销用户不支持重新注册。请使用其他用户名进行注册。",
				submit(open(R.id.more_tv_register, RegisterActivity.class), REG, NAME, PWD));
		assertEquals("【登录失败】： 该用户已注销，无法登录。", submit(open(R.id.more_tv_login, LoginActivity.class), LOGIN, NAME, PWD));
	}

	@Test
	public void changePasswordNeedsTheOldOne() {
		user(NAME, 0, true);
		app.start();
		Activity modify = open(R.id.more_modifypwd_layout, ModifyPwdActivity.class);
		int[] ids = { R.id.modify_edit_old_pwd, R.id.modify_edit_new_pwd, R.id.modify_tv_commit };
		assertEquals("【修改失败】： 原密码错误!", submit(modify, ids, "654321", "abcdef"));
		assertEquals("修改成功", submit(modify, ids, PWD, "abcdef"));
		String md5 = CommonUtil.getMD5Pwd("abcdef");
		assertEquals(md5, PrefUtil.getPassword(app.app));
		assertEquals(1, net.getLoginBean(NAME, md5).getCode());
		// The old hash must now be refused with code 0.
		assertEquals(0, net.getLoginBean(NAME, MD5).getCode());
	}

	/**
	 * Destroys any running home screen, then seeds a pending failed spend and local points before
	 * starting again.
	 */
	private void startWith(int failed, int points) {
		if (app.controller != null) {
			app.controller.pause().stop().destroy();
		}
		PrefUtil.savePOINT_SPEND_FAILED(app.app, failed);
		PrefUtil.savePoints(app.app, points);
		app.start();
	}

	@Test
	public void startUpResendsFailedSpendThenTakesServerPoints() {
		// With 100 on the server and a pending spend of 30, start-up must end at 70 locally and
		// clear the pending value.
		user(NAME, 100, true);
		startWith(30, 0);
		App.waitFor(() -> PrefUtil.getPoints(app.app) == 70);
		assertEquals(0, PrefUtil.getPOINT_SPEND_FAILED(app.app));
		// A pending 500 with local points of 70 is expected to clear the pending value and keep
		// 70.
		startWith(500, 70);
		App.waitFor(() -> PrefUtil.getPOINT_SPEND_FAILED(app.app) == 0);
		assertEquals(70, PrefUtil.getPoints(app.app));
		// With local points of 69, the server's 70 is expected to replace them while the pending
		// 500 stays.
		startWith(500, 69);
		App.waitFor(() -> PrefUtil.getPoints(app.app) == 70);
		assertEquals(500, PrefUtil.getPOINT_SPEND_FAILED(app.app));
	}
}
