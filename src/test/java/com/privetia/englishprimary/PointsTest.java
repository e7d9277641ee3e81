/*
 * Tests the points screen (WXPayEntryActivity), reached from the 我的 tab. login() registers "tom"
 * on the server replacement and stores the credentials and a device point count, and open() clicks
 * the points row and builds the activity that click started. The tests cover what shows when
 * logged out and in, the price grid loaded from the server, Alipay results driven through PayTask,
 * a failed credit and its recovery, and the WeChat entry and share paths.
 */
package com.privetia.englishprimary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.more.LoginActivity;
import com.privetia.englishprimary.net.LoadDataManager;
import com.privetia.englishprimaryjjb.wxapi.WXEntryActivity;
import com.privetia.englishprimaryjjb.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Points, payment and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	private final App app = new App();
	private WXPayEntryActivity pay;

	@After
	public void tearDown() {
		app.stop();
	}

	private void login(int points) {
		String md5 = CommonUtil.getMD5Pwd("123456");
		// Code 1 is the register result the test expects; the same name can be registered once per
		// server.
		assertEquals(1, LoadDataManager.getInstance(app.app).getRegisterBean("tom", md5).getCode());
		PrefUtil.saveUsername(app.app, "tom");
		PrefUtil.savePassword(app.app, md5);
		PrefUtil.savePoints(app.app, points);
	}

	private View more() {
		app.home.findViewById(R.id.main_group_bottombar_layout04).performClick();
		return app.tab("more").getWindow().getDecorView();
	}

	private void open() {
		more().findViewById(R.id.more_my_points_layout).performClick();
		// Takes the started intent from the queue, so open() can be called again after another
		// click.
		pay = app.open(WXPayEntryActivity.class);
	}

	private void openLoggedIn(int points) {
		app.start();
		login(points);
		open();
		// The six price cells come from the server, so the grid is filled only after its reply.
		App.waitFor(() -> grid().getChildCount() == 6);
	}

	private GridView grid() {
		return (GridView) pay.findViewById(R.id.points_sale_listview);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int icon(View v, int id) {
		ImageView iv = (ImageView) v.findViewById(id);
		// A hidden icon counts as 0, so expected arrays use 0 where no badge shows.
		return iv.getVisibility() == View.VISIBLE ? shadowOf(iv.getDrawable()).getCreatedFromResId() : 0;
	}

	private String coins() {
		return text(pay.getWindow().getDecorView(), R.id.coin_value01);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void commit() {
		pay.findViewById(R.id.pay_commit).performClick();
	}

	@Test
	public void loginDecidesWhatShows() {
		app.start();
		open();
		// Logged out, the screen offers login and hides the payment controls.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.points_to_login).getVisibility());
		assertEquals(View.GONE, pay.findViewById(R.id.points_layout_pay_control).getVisibility());
		pay.findViewById(R.id.points_to_login).performClick();
		app.open(LoginActivity.class);
		login(120);
		open();
		assertEquals(View.GONE, pay.findViewById(R.id.points_to_login).getVisibility());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.points_layout_pay_control).getVisibility());
		assertEquals("120", coins());
	}

	@Test
	public void priceListFromServerSelectsSecondToLast() {
		openLoggedIn(0);
		// Each cell reads amount, bonus and resulting coins; the first two have no bonus text.
		String[] cells = { "1元  50学币", "6元  300学币", "12元 +120 720学币", "30元 +750 2250学币", "50元 +2000 4500学币",
				"100元 +5000 10000学币" };
		int[] hui = { 0, 0, R.drawable.ic_price_hui, R.drawable.ic_price_hui, R.drawable.ic_price_hui02,
				R.drawable.ic_price_hui02 };
		for (int i = 0; i < 6; i++) {
			View cell = grid().getChildAt(i);
			assertEquals(cells[i], text(cell, R.id.item_sale_tv_yuan) + " " + text(cell, R.id.item_sale_tv_add) + " "
					+ text(cell, R.id.item_sale_tv_pointresult));
			assertEquals(hui[i], icon(cell, R.id.item_price_hui_iv));
		}
		assertEquals("50 元", text(pay.getWindow().getDecorView(), R.id.points_sale_tip));
		// The second to last package, index 4, is chosen at first, which is why the tip reads 50
		// 元.
		assertEquals(R.drawable.ic_radio_single_check_select, icon(grid().getChildAt(4), R.id.item_sale_select_iv));
		grid().performItemClick(null, 1, 0);
		assertEquals("6 元", text(pay.getWindow().getDecorView(), R.id.points_sale_tip));
		assertEquals(R.drawable.ic_radio_single_check_select, icon(grid().getChildAt(1), R.id.item_sale_select_iv));
		assertEquals(R.drawable.ic_radio_single_check_normal, icon(grid().getChildAt(4), R.id.item_sale_select_iv));
	}

	@Test
	public void alipayCancelledAddsNothing() {
		openLoggedIn(120);
		commit();
		// Without setNextResultStatus the payment comes back cancelled; the order info carries
		// total_amount=50 from the default package and nothing is credited.
		App.waitFor(() -> "支付取消".equals(toast()));
		assertTrue(PayTask.lastOrderInfo(), PayTask.lastOrderInfo().matches("out_trade_no=\\d+&total_amount=50&subject=学币充值"));
		assertEquals("120", coins());
		assertEquals(120, PrefUtil.getPoints(app.app));
	}

	@Test
	public void alipayPaidCreditsChosenPackage() {
		openLoggedIn(0);
		grid().performItemClick(null, 2, 0);
		// Status 9000 makes the payment succeed, so package 2 credits 720 points.
		PayTask.setNextResultStatus("9000");
		commit();
		App.waitFor(() -> "充值成功".equals(toast()));
		assertEquals(text(grid().getChildAt(2), R.id.item_sale_tv_pointresult), coins() + "学币");
		assertEquals(720, PrefUtil.getPoints(app.app));
	}

	@Test
	public void failedCreditIsSavedAndOffersRefreshOrQq() {
		openLoggedIn(0);
		String md5 = PrefUtil.getPassword(app.app);
		// The password is changed inside this block, after the payment dialog closes, so the
		// credit that follows the payment is sent with a wrong password and fails; the block holds
		// PayTask.class's monitor throughout.
		synchronized (PayTask.class) {
			PayTask.setNextResultStatus("9000");
			commit();
			App.waitFor(() -> !App.dialog().isShowing());
			PrefUtil.savePassword(app.app, "wrong");
		}
		App.waitFor(() -> App.dialog().isShowing() && App.dialog().findViewById(R.id.dialog_content_tv) != null);
		Dialog failed = App.dialog();
		assertEquals(pay.getString(R.string.point_failed), App.text(failed, R.id.dialog_content_tv));
		// The failed order is saved with the number sent to PayTask, the amount 50 and channel
		// "01".
		assertTrue(PayTask.lastOrderInfo().startsWith("out_trade_no=" + PrefUtil.get_PAY_FAILED_ORDERNUMBER(app.app) + "&"));
		assertEquals(50, PrefUtil.get_PAY_FAILED_MONEY(app.app));
		assertEquals("01", PrefUtil.get_PAY_FAILED_CHANNEL(app.app));
		// The negative button opens a QQ chat through an mqqwpa link.
		App.click(failed, false);
		Intent qq = shadowOf(app.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		assertEquals("mqqwpa", qq.getData().getScheme());
		// With the right password restored, the positive button resends the saved credit: package
		// 4 gives 4500.
		PrefUtil.savePassword(app.app, md5);
		App.click(failed, true);
		App.waitFor(() -> "4500".equals(coins()));
		assertEquals(4500, PrefUtil.getPoints(app.app));
	}

	@Test
	public void payNeedsAPackageAndWeChat() {
		app.start();
		login(0);
		// With the server stopped, no prices load: a timeout toast appears, and commit asks the
		// user to choose an amount.
		app.server.stop();
		open();
		App.waitFor(() -> "连接超时".equals(toast()));
		commit();
		assertEquals("请点击选择充值金额", toast());
		pay.findViewById(R.id.points_layout_weixin).performClick();
		assertEquals(R.drawable.ic_radio_single_check_select, icon(pay.getWindow().getDecorView(), R.id.weixin_check));
		commit();
		// No WeChat app is installed under Robolectric, so choosing WeChat ends in this toast.
		assertEquals("请先安装微信", toast());
	}

	@Test
	public void refreshAsksServerAndHelpExplains() {
		// The device claims 999 but the new server account has 0, and refresh takes the server's
		// value.
		openLoggedIn(999);
		assertEquals("999", coins());
		pay.findViewById(R.id.points_question_refresh).performClick();
		App.waitFor(() -> "0".equals(coins()));
		assertEquals(0, PrefUtil.getPoints(app.app));
		pay.findViewById(R.id.points_question_qq).performClick();
		assertEquals(pay.getString(R.string.pay_dialog_tip01) + "\n\n" + pay.getString(R.string.pay_dialog_tip02),
				App.text(App.dialog(), R.id.dialog_content_tv));
	}

	@Test
	public void weChatEntryHandsResponseToSdkAndFinishes() {
		assertFalse(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
		Bundle resp = new Bundle();
		// Builds a WeChat response Bundle the way the SDK reads it and sends it to this app's
		// package, which starts WXEntryActivity; the activity finishes after handing it to the
		// SDK.
		new SendMessageToWX.Resp().toBundle(resp);
		resp.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.app.getPackageName();
		args.bundle = resp;
		assertTrue(MMessageActV2.send(app.app, args));
		assertTrue(app.open(WXEntryActivity.class).isFinishing());
	}

	@Test
	public void shareReachesSdkWhichStopsWithoutWeChat() {
		app.start();
		View more = more();
		more.findViewById(R.id.more_share_weixin).performClick();
		more.findViewById(R.id.more_share_friend).performClick();
		// Each of the two share buttons reaches the SDK, which logs a signature-check failure
		// because no WeChat app is present.
		assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
				.filter(l -> l.msg.equals("sendReq failed for wechat app signature check failed")).count());
	}
}
