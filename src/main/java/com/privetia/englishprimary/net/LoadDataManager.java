/*
 * Turns each server call into a form POST and maps the JSON answer onto a bean. Public methods
 * pick a path and key/value pairs, and go through postUser when the saved username and password
 * must be added. They then hand the JSON to toResult (code and msg) or toPoints (plus
 * countPoints), and a few read extra fields afterwards. The one shared instance holds only a
 * context used to read prefs. A null return means no usable answer, while a bean whose code is not
 * 1 means the server refused and msg says why.
 */
package com.privetia.englishprimary.net;

import android.content.Context;

import com.privetia.englishprimary.bean.ChangePointBean;
import com.privetia.englishprimary.bean.JsonResultBean;
import com.privetia.englishprimary.bean.PayInfoBean;
import com.privetia.englishprimary.bean.PriceInfoBean;
import com.privetia.englishprimary.bean.QueryPointBean;
import com.privetia.englishprimary.bean.SaleBean;
import com.privetia.englishprimary.bean.VersionBean;
import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.PrefUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 与服务器通信（Constant.URL_IP + Api 中的路径）。每个方法都会阻塞，需在子线程调用；
 * 任何失败（异常、非 200、JSON 不对）都返回 null。
 */
public class LoadDataManager {
	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 8000;

	private static LoadDataManager instance;

	private Context mContext;

	private LoadDataManager() {
	}

	/** 每次调用都换成当前的 application context */
	public static synchronized LoadDataManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new LoadDataManager();
		}
		// The application context outlives any activity, so the shared instance does not keep a
		// closed screen alive. A context that has no application context is kept as given.
		Context app = ctx.getApplicationContext();
		instance.mContext = app != null ? app : ctx;
		return instance;
	}

	public JsonResultBean getRegisterBean(String username, String pwdMd5) {
		return toResult(post(Api.PATH_REGISTER, Api.KEY_USERNAME, username,
				Api.KEY_PASSWORD, pwdMd5), new JsonResultBean());
	}

	/** 登录，成功时带回用户的学币 */
	public QueryPointBean getLoginBean(String username, String pwdMd5) {
		return toPoints(post(Api.PATH_LOGIN, Api.KEY_USERNAME, username,
				Api.KEY_PASSWORD, pwdMd5), new QueryPointBean());
	}

	/** 修改当前登录用户的密码 */
	public JsonResultBean getModifyPwdBean(String oldPwdMd5, String newPwdMd5) {
		return toResult(post(Api.PATH_MODIFY_PWD,
				Api.KEY_USERNAME, PrefUtil.getUsername(mContext),
				Api.KEY_OLD_PASSWORD, oldPwdMd5, Api.KEY_NEW_PASSWORD, newPwdMd5), new JsonResultBean());
	}

	public QueryPointBean getQueryPointBean() {
		return toPoints(postUser(Api.PATH_QUERY_POINT), new QueryPointBean());
	}

	public ChangePointBean getSpendPointBean(int points) {
		// Points travel as decimal text; for example, 30 becomes "30".
		return toPoints(postUser(Api.PATH_SPEND_POINT, Api.KEY_POINTS, points + ""), new ChangePointBean());
	}

	public PriceInfoBean getPriceInfoBean() {
		JSONObject json = post(Api.PATH_PRICE_INFO);
		// toResult does not look at code here, so the sale list is read even when code is 0. A
		// missing list gives an empty one, and one malformed item makes the whole call return
		// null.
		PriceInfoBean bean = toResult(json, new PriceInfoBean());
		if (bean == null) {
			return null;
		}
		try {
			ArrayList<SaleBean> list = new ArrayList<SaleBean>();
			JSONArray array = json.optJSONArray(Api.KEY_SALE_LIST);
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				SaleBean sale = new SaleBean();
				sale.setPrice(item.getInt(Api.KEY_PRICE));
				sale.setSale(item.getDouble(Api.KEY_SALE));
				list.add(sale);
			}
			bean.setSaleList(list);
			return bean;
		} catch (Exception e) {
			return null;
		}
	}

	/** 支付宝下单：info 为加密后的订单串 */
	public PayInfoBean getPayInfoBean(String channel, int money) {
		JSONObject json = postUser(Api.PATH_PAY_INFO, Api.KEY_CHANNEL, channel,
				Api.KEY_MONEY, money + "");
		PayInfoBean bean = toResult(json, new PayInfoBean());
		// A refusal is returned as it is, with only code and msg set.
		if (bean == null || bean.getCode() != 1) {
			return bean;
		}
		try {
			// Both fields are required; a missing one drops the whole answer to null rather than
			// return half an order.
			bean.setInfo(json.getString(Api.KEY_INFO));
			bean.setOrderNumber(json.getString(Api.KEY_ORDER_NUMBER));
			return bean;
		} catch (Exception e) {
			return null;
		}
	}

	/** 微信下单：服务器拒绝时 payReq 为 null，msg 为原因 */
	public PayInfoBean getPayInfoBean_wx(int money) {
		JSONObject json = postUser(Api.PATH_PAY_INFO_WX, Api.KEY_MONEY, money + "");
		PayInfoBean bean = toResult(json, new PayInfoBean());
		if (bean == null || bean.getCode() != 1) {
			return bean;
		}
		try {
			// A missing field among the seven throws and yields null, so a bean returned with code
			// 1 always carries a complete PayReq.
			PayReq req = new PayReq();
			req.appId = json.getString(Api.KEY_APP_ID);
			req.partnerId = json.getString(Api.KEY_PARTNER_ID);
			req.prepayId = json.getString(Api.KEY_PREPAY_ID);
			req.packageValue = json.getString(Api.KEY_PACKAGE_VALUE);
			req.nonceStr = json.getString(Api.KEY_NONCE_STR);
			req.timeStamp = json.getString(Api.KEY_TIME_STAMP);
			req.sign = json.getString(Api.KEY_SIGN);
			bean.setOrderNumber(json.getString(Api.KEY_ORDER_NUMBER));
			bean.setPayReq(req);
			return bean;
		} catch (Exception e) {
			return null;
		}
	}

	/** 支付成功后充值学币，服务器核对订单 */
	public ChangePointBean getAddPointBean(String channel, String orderNumber, int money, int points) {
		return toPoints(postUser(Api.PATH_ADD_POINT, Api.KEY_CHANNEL, channel,
				Api.KEY_ORDER_NUMBER, orderNumber, Api.KEY_MONEY, money + "",
				Api.KEY_POINTS, points + ""), new ChangePointBean());
	}

	/** 上传保存的充值失败订单（已付款未到账的由服务器补上），回答当前学币 */
	public ChangePointBean getCheckPayFailedBean() {
		// All three values come from prefs. A null channel or order number is left out of the body
		// by post, while money always goes as text.
		return toPoints(postUser(Api.PATH_CHECK_PAY_FAILED,
				Api.KEY_CHANNEL, PrefUtil.get_PAY_FAILED_CHANNEL(mContext),
				Api.KEY_ORDER_NUMBER, PrefUtil.get_PAY_FAILED_ORDERNUMBER(mContext),
				Api.KEY_MONEY, PrefUtil.get_PAY_FAILED_MONEY(mContext) + ""), new ChangePointBean());
	}

	/** 统计 */
	public JsonResultBean getTongjiBean(String page, int value) {
		return toResult(post(Api.PATH_TONGJI, Api.KEY_PAGE, page, Api.KEY_VALUE, value + ""),
				new JsonResultBean());
	}

	/** 最新版本 */
	public VersionBean getVersionBean() {
		JSONObject json = post(Api.PATH_VERSION);
		VersionBean bean = toResult(json, new VersionBean());
		if (bean == null || bean.getCode() != 1) {
			return bean;
		}
		try {
			bean.setVersionCode(json.getInt(Api.KEY_VERSION_CODE));
			bean.setVersionName(json.getString(Api.KEY_VERSION_NAME));
			bean.setUrl(json.getString(Api.KEY_URL));
			// content is optional and becomes an empty string when absent; the other three fields
			// are required.
			bean.setContent(json.optString(Api.KEY_CONTENT));
			return bean;
		} catch (Exception e) {
			return null;
		}
	}

	/** 填入 code 和 msg；没有回答或没有 code 时返回 null */
	private <T extends JsonResultBean> T toResult(JSONObject json, T bean) {
		// The has check rules out answers without a code. optInt still gives 0 for a code that is
		// not a number, which then reads as a refusal.
		if (json == null || !json.has(Api.KEY_CODE)) {
			return null;
		}
		bean.setCode(json.optInt(Api.KEY_CODE));
		bean.setMsg(json.optString(Api.KEY_MSG));
		return bean;
	}

	/** 成功时再填入学币 */
	private <T extends QueryPointBean> T toPoints(JSONObject json, T bean) {
		if (toResult(json, bean) == null) {
			return null;
		}
		// countPoints is demanded only on success. For example, code 0 with a msg and no points
		// returns the bean with just those two fields set.
		if (bean.getCode() == 1) {
			if (!json.has(Api.KEY_COUNT_POINTS)) {
				return null;
			}
			bean.setCountPoints(json.optInt(Api.KEY_COUNT_POINTS));
		}
		return bean;
	}

	/** 带上当前登录用户（用户名和 MD5 密码）的请求 */
	private JSONObject postUser(String path, String... params) {
		// The four leading slots hold the user pair. For example, postUser(PATH_SPEND_POINT,
		// "points", "30") posts username, password and points in that order, and post drops a null
		// saved username.
		String[] all = new String[params.length + 4];
		all[0] = Api.KEY_USERNAME;
		all[1] = PrefUtil.getUsername(mContext);
		all[2] = Api.KEY_PASSWORD;
		all[3] = PrefUtil.getPassword(mContext);
		System.arraycopy(params, 0, all, 4, params.length);
		return post(path, all);
	}

	/**
	 * 表单 POST，params 为 键, 值, 键, 值...（值为 null 的不发送）
	 */
	private JSONObject post(String path, String... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// The i + 1 < length test ignores a trailing key that has no value. For ("page", "a
			// b", "value", null) the body is page=a+b, because URLEncoder turns spaces into plus
			// signs.
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (params[i + 1] == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(Constant.URL_IP + path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 gives null without reading the error body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			in.close();
			// The body must be a JSON object; an array or plain text throws and ends as null.
			return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every exit, including the early return on a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
