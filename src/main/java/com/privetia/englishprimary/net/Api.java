/*
 * Keeps every request path and JSON key as a string constant. LoadDataManager appends each path to
 * Constant.URL_IP and uses the keys both for form fields and for answer members.
 */
package com.privetia.englishprimary.net;

/**
 * 服务器接口的路径和字段名，LoadDataManager 与 stubs/appserver/AppServer 共用。
 * 请求都是 URL 编码的表单 POST，回答都是 JSON，至少带 code（1 成功，0 失败）和 msg。
 */
public class Api {
	/**
	 * Register, login and modifyPwd send the username and password themselves. queryPoint,
	 * spendPoint, payInfo, payInfoWx, addPoint and checkPayFailed get them prepended by postUser.
	 * priceInfo, tongji and version carry no user.
	 */
	public static final String PATH_REGISTER = "/api/register";
	public static final String PATH_LOGIN = "/api/login";
	public static final String PATH_MODIFY_PWD = "/api/modifyPwd";
	public static final String PATH_QUERY_POINT = "/api/queryPoint";
	public static final String PATH_SPEND_POINT = "/api/spendPoint";
	public static final String PATH_PRICE_INFO = "/api/priceInfo";
	public static final String PATH_PAY_INFO = "/api/payInfo";
	public static final String PATH_PAY_INFO_WX = "/api/payInfoWx";
	public static final String PATH_ADD_POINT = "/api/addPoint";
	public static final String PATH_CHECK_PAY_FAILED = "/api/checkPayFailed";
	public static final String PATH_TONGJI = "/api/tongji";
	public static final String PATH_VERSION = "/api/version";
	/** 新版本安装包的下载地址（服务器上的路径） */
	public static final String PATH_APK = "/apk/app.apk";

	/** 请求字段 */
	public static final String KEY_USERNAME = "username";
	/**
	 * LoadDataManager fills this with the MD5 hash, not the typed password.
	 */
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_OLD_PASSWORD = "oldPassword";
	public static final String KEY_NEW_PASSWORD = "newPassword";
	public static final String KEY_POINTS = "points";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_MONEY = "money";
	public static final String KEY_PAGE = "page";
	public static final String KEY_VALUE = "value";

	/** 回答字段（KEY_ORDER_NUMBER 也用于请求） */
	public static final String KEY_CODE = "code";
	public static final String KEY_MSG = "msg";
	/**
	 * Point answers with code 1 must include this field; toPoints treats its absence as a failed
	 * call.
	 */
	public static final String KEY_COUNT_POINTS = "countPoints";
	/**
	 * An array of objects, each holding an integer price and a decimal sale.
	 */
	public static final String KEY_SALE_LIST = "saleList";
	public static final String KEY_PRICE = "price";
	public static final String KEY_SALE = "sale";
	public static final String KEY_INFO = "info";
	public static final String KEY_ORDER_NUMBER = "orderNumber";
	/**
	 * The seven fields from appId to sign are copied one to one into a WeChat PayReq.
	 */
	public static final String KEY_APP_ID = "appId";
	public static final String KEY_PARTNER_ID = "partnerId";
	public static final String KEY_PREPAY_ID = "prepayId";
	public static final String KEY_PACKAGE_VALUE = "packageValue";
	public static final String KEY_NONCE_STR = "nonceStr";
	public static final String KEY_TIME_STAMP = "timeStamp";
	public static final String KEY_SIGN = "sign";
	public static final String KEY_VERSION_CODE = "versionCode";
	public static final String KEY_VERSION_NAME = "versionName";
	public static final String KEY_URL = "url";
	public static final String KEY_CONTENT = "content";

	/** 微信下单时记下的支付渠道（与 WXPayEntryActivity 的 "02" 相同；支付宝为 "01"，由客户端传来） */
	public static final String CHANNEL_WX = "02";
}
