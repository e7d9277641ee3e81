// A small in-memory stand-in for the app's own server (127.0.0.1 only), used by the tests and by the README start.
package appserver;

import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.ThreeDes;
import com.privetia.englishprimary.net.Api;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 用户（MD5 密码）、学币、价格表、订单、支付信息、最新版本和统计，全部在内存中。
 * 路径和字段名见 Api；请求为表单 POST，回答为 JSON。GET 回答 setFileDir 目录下的文件。
 */
public class AppServer {
	private static final int[] PRICES = { 1, 6, 12, 30, 50, 100 };
	private static final double[] SALES = { 1.0, 1.0, 1.2, 1.5, 1.8, 2.0 };
	/** 需要用户名和密码的请求 */
	private static final List<String> USER_PATHS = Arrays.asList(Api.PATH_QUERY_POINT,
			Api.PATH_SPEND_POINT, Api.PATH_PAY_INFO, Api.PATH_PAY_INFO_WX, Api.PATH_ADD_POINT,
			Api.PATH_CHECK_PAY_FAILED);

	private HttpServer mServer;
	private final Map<String, String> mPasswords = new HashMap<String, String>();
	private final Map<String, Integer> mPoints = new HashMap<String, Integer>();
	private final Map<String, Order> mOrders = new HashMap<String, Order>();
	private final Map<String, Integer> mTongji = new HashMap<String, Integer>();
	private int mOrderSeq;
	private int mVersionCode = 16;
	private String mVersionName = "1.6";
	private File mFileDir;

	/** 服务器发出的订单 */
	private static class Order {
		String username, channel;
		int money;
		boolean credited;
	}

	/** port 为 0 时用一个空闲端口 */
	public static AppServer start(int port) {
		try {
			AppServer app = new AppServer();
			app.mServer = HttpServer.create(
					new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			app.mServer.createContext("/", app::handle);
			app.mServer.start();
			return app;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public synchronized void setLatestVersion(int versionCode, String versionName) {
		mVersionCode = versionCode;
		mVersionName = versionName;
	}

	public synchronized int tongjiCount(String page) {
		Integer count = mTongji.get(page);
		return count == null ? 0 : count;
	}

	/** GET 请求从这个目录取文件 */
	public void setFileDir(File dir) {
		mFileDir = dir;
	}

	public static void main(String[] args) {
		AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 1) {
			server.setFileDir(new File(args[1]));
		}
		System.out.println(server.url());
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = null;
		String type = "application/octet-stream";
		if (exchange.getRequestMethod().equals("GET")) { // 单元文件：mFileDir 下的同一路径
			File file = new File(mFileDir, exchange.getRequestURI().getPath());
			body = mFileDir != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} else {
			String text;
			try {
				JSONObject answer = answer(exchange.getRequestURI().getPath(), params(exchange));
				text = answer == null ? null : answer.toString();
			} catch (Exception e) {
				text = "{\"code\":0,\"msg\":\"参数错误\"}"; // 数字格式不对等
			}
			body = text == null ? null : text.getBytes("UTF-8");
			type = "application/json; charset=utf-8";
		}
		int status = body == null ? 404 : 200;
		if (body == null) {
			body = "not found".getBytes("UTF-8");
			type = "text/plain; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bytes.write(buf, 0, len);
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
						URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** 未知路径返回 null */
	private synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
		String username = p.get(Api.KEY_USERNAME);
		String password = p.get(Api.KEY_PASSWORD);
		String money = p.get(Api.KEY_MONEY);
		boolean authed = auth(username, password);
		if (!authed && USER_PATHS.contains(path)) {
			return result(0, "用户验证失败");
		}
		int have = authed ? mPoints.get(username) : 0;
		Order order = mOrders.get(p.get(Api.KEY_ORDER_NUMBER));
		switch (path) {
		case Api.PATH_REGISTER:
			if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
				return result(0, "参数错误");
			}
			if (mPasswords.containsKey(username)) {
				return result(0, "用户名已存在");
			}
			mPasswords.put(username, password);
			mPoints.put(username, 0);
			return result(1, "注册成功");
		case Api.PATH_LOGIN:
			return authed ? points(username, "登录成功") : result(0, "用户名或密码错误");
		case Api.PATH_MODIFY_PWD:
			if (!auth(username, p.get(Api.KEY_OLD_PASSWORD))) {
				return result(0, mPasswords.containsKey(username) ? "原密码错误" : "用户验证失败");
			}
			if (p.get(Api.KEY_NEW_PASSWORD) == null) {
				return result(0, "参数错误");
			}
			mPasswords.put(username, p.get(Api.KEY_NEW_PASSWORD));
			return result(1, "修改成功");
		case Api.PATH_PRICE_INFO:
			JSONArray list = new JSONArray();
			for (int i = 0; i < PRICES.length; i++) {
				list.put(new JSONObject().put(Api.KEY_PRICE, PRICES[i]).put(Api.KEY_SALE, SALES[i]));
			}
			return result(1, "成功").put(Api.KEY_SALE_LIST, list);
		case Api.PATH_TONGJI:
			mTongji.put(p.get(Api.KEY_PAGE), tongjiCount(p.get(Api.KEY_PAGE)) + 1);
			return result(1, "成功");
		case Api.PATH_VERSION:
			return result(1, "成功").put(Api.KEY_VERSION_CODE, mVersionCode)
					.put(Api.KEY_VERSION_NAME, mVersionName).put(Api.KEY_URL, url() + Api.PATH_APK)
					.put(Api.KEY_CONTENT, "修复已知问题，提升使用体验。");
		case Api.PATH_QUERY_POINT:
			return points(username, "成功");
		case Api.PATH_SPEND_POINT:
			int spend = Integer.parseInt(p.get(Api.KEY_POINTS));
			if (spend < 0) {
				return result(0, "参数错误");
			}
			if (spend > have) {
				return result(0, "学币不足");
			}
			mPoints.put(username, have - spend);
			return points(username, "兑换成功");
		case Api.PATH_PAY_INFO:
		case Api.PATH_PAY_INFO_WX:
			if (Integer.parseInt(money) <= 0) {
				return result(0, "金额无效");
			}
			boolean wx = path.equals(Api.PATH_PAY_INFO_WX);
			Order newOrder = new Order();
			newOrder.username = username;
			newOrder.money = Integer.parseInt(money);
			newOrder.channel = wx ? Api.CHANNEL_WX : p.get(Api.KEY_CHANNEL);
			String number = System.currentTimeMillis() + String.format(Locale.ROOT, "%05d", ++mOrderSeq);
			mOrders.put(number, newOrder);
			JSONObject json = result(1, "成功").put(Api.KEY_ORDER_NUMBER, number);
			return wx ? wxPayReq(json, number) : json.put(Api.KEY_INFO, alipayInfo(number, newOrder.money));
		case Api.PATH_ADD_POINT:
			int add = Integer.parseInt(p.get(Api.KEY_POINTS));
			if (!creditable(order, username, Integer.parseInt(money)) || add < 0) {
				return result(0, "订单无效");
			}
			order.credited = true;
			mPoints.put(username, have + add);
			return points(username, "充值成功");
		case Api.PATH_CHECK_PAY_FAILED:
			// 这里发出的订单都算已付款：未到账的按价格表补上；没有订单时只回答学币
			if (money != null && creditable(order, username, Integer.parseInt(money))) {
				order.credited = true;
				mPoints.put(username, have + pointsFor(order.money));
			}
			return points(username, "成功");
		default:
			return null;
		}
	}

	private boolean auth(String username, String password) {
		return username != null && password != null && password.equals(mPasswords.get(username));
	}

	private static boolean creditable(Order order, String username, int money) {
		return order != null && !order.credited && order.username.equals(username) && order.money == money;
	}

	/** 与客户端 shouldAddPoints 相同：不超过金额的最高一档的倍数 × 金额 × 50 */
	private static int pointsFor(int money) {
		double sale = SALES[0];
		for (int i = 0; i < PRICES.length; i++) {
			if (money >= PRICES[i]) {
				sale = SALES[i];
			}
		}
		return (int) Math.round(sale * money * 50);
	}

	private static String alipayInfo(String orderNumber, int money) throws Exception {
		String text = "out_trade_no=" + orderNumber + "&total_amount=" + money + "&subject=学币充值";
		byte[] data = ThreeDes.encryptMode(CommonUtil.mainkey, text.getBytes("UTF-8"));
		return String.format("%0" + (data.length * 2) + "X", new BigInteger(1, data)); // 大写十六进制
	}

	private static JSONObject wxPayReq(JSONObject json, String orderNumber) throws Exception {
		String[] keys = { Api.KEY_APP_ID, Api.KEY_PARTNER_ID, Api.KEY_PREPAY_ID,
				Api.KEY_PACKAGE_VALUE, Api.KEY_NONCE_STR, Api.KEY_TIME_STAMP };
		String[] values = { "YOUR_WX_APPID", "YOUR_WX_PARTNERID", "wx" + orderNumber, "Sign=WXPay",
				UUID.randomUUID().toString().replace("-", ""), System.currentTimeMillis() / 1000 + "" };
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			json.put(keys[i], values[i]);
			joined.append(i == 0 ? "" : "&").append(keys[i]).append('=').append(values[i]);
		}
		return json.put(Api.KEY_SIGN, CommonUtil.getMD5Pwd(joined.toString()));
	}

	private JSONObject points(String username, String msg) throws Exception {
		return result(1, msg).put(Api.KEY_COUNT_POINTS, mPoints.get(username));
	}

	private static JSONObject result(int code, String msg) throws Exception {
		return new JSONObject().put(Api.KEY_CODE, code).put(Api.KEY_MSG, msg);
	}
}
