/*
 * Typed getters and setters over one private SharedPreferences file opened from the application
 * context, so every caller sees the same values. Each save uses commit, which writes to disk
 * before returning, so a value saved on a worker thread, as in UnitVideoActivity's download, is
 * there on the next read. Missing keys fall back to per-key defaults: null for strings, 0 for
 * counts, true for the first-time and show flags, false for night mode, 1.0 for play speed, and
 * the current Constant.URL_IP for the server address.
 */
package com.privetia.englishprimary.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在一个 SharedPreferences 文件中
 */
public class PrefUtil {
	/**
	 * The file name; values saved under an earlier name would no longer be read.
	 */
	private static final String PREF_NAME = "englishprimary_pref";

	/**
	 * The key strings are the stored identifiers; renaming one orphans whatever was saved under
	 * it.
	 */
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String POINTS = "points";
	private static final String POINT_SPEND_FAILED = "point_spend_failed";
	private static final String UUID = "uuid";
	private static final String UNIQUE_STR = "unique_str";
	private static final String ROOT_PATH = "root_path";
	private static final String URL_IP_USE = "url_ip_use";
	private static final String BOOK_VERSION = "book_version";
	private static final String DOWNLOAD_COUNT_BOOK_EXAM = "download_count_book_exam";
	private static final String DOWNLOAD_COUNT_BOOK_RJB = "download_count_book_rjb";
	private static final String IS_FIRST_START_APP = "is_first_start_app";
	private static final String IS_FIRST_USE = "is_first_use";
	private static final String IS_NIGHT = "is_night";
	private static final String IS_SHOW_NEW_KETANGBANG = "is_show_new_ketangbang";
	private static final String IS_SHOW_NEW_VERSION_TIP_IV = "is_show_new_version_tip_iv";
	private static final String IS_SHOW_YINSI_SHENGMING = "is_show_yinsi_shengming";
	private static final String IS_CLICK_FEEDBACK_DIALOG = "is_click_feedback_dialog";
	private static final String PLAY_SPEED_LISTEN = "play_speed_listen";
	private static final String SRT_SHOW = "srt_show";
	private static final String PAY_FAILED_MONEY = "pay_failed_money";
	private static final String PAY_FAILED_ORDERNUMBER = "pay_failed_ordernumber";
	private static final String PAY_FAILED_CHANNEL = "pay_failed_channel";

	/**
	 * getInstance only creates this holder and touches the preferences; every accessor is static
	 * and works without it.
	 */
	private static PrefUtil instance;

	private PrefUtil() {
	}

	public static PrefUtil getInstance(Context ctx) {
		if (instance == null) {
			instance = new PrefUtil();
		}
		pref(ctx);
		return instance;
	}

	private static SharedPreferences pref(Context ctx) {
		// The application context keeps no activity referenced, and for the same name the same
		// SharedPreferences object comes back each time.
		return ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(Context ctx, String key, String def) {
		return pref(ctx).getString(key, def);
	}

	private static void saveString(Context ctx, String key, String value) {
		// commit writes synchronously on the calling thread and returns whether the write
		// succeeded.
		pref(ctx).edit().putString(key, value).commit();
	}

	private static int getInt(Context ctx, String key, int def) {
		return pref(ctx).getInt(key, def);
	}

	private static void saveInt(Context ctx, String key, int value) {
		pref(ctx).edit().putInt(key, value).commit();
	}

	private static boolean getBoolean(Context ctx, String key, boolean def) {
		return pref(ctx).getBoolean(key, def);
	}

	private static void saveBoolean(Context ctx, String key, boolean value) {
		pref(ctx).edit().putBoolean(key, value).commit();
	}

	public static String getUsername(Context ctx) {
		// Null means no one is logged in; UnitVideoActivity sends the user to the login screen in
		// that case.
		return getString(ctx, USERNAME, null);
	}

	public static void saveUsername(Context ctx, String value) {
		saveString(ctx, USERNAME, value);
	}

	public static String getPassword(Context ctx) {
		return getString(ctx, PASSWORD, null);
	}

	public static void savePassword(Context ctx, String value) {
		saveString(ctx, PASSWORD, value);
	}

	public static int getPoints(Context ctx) {
		// Local copy of the points balance, 0 before anything is saved. The download code lowers
		// it itself when the server spend fails.
		return getInt(ctx, POINTS, 0);
	}

	public static void savePoints(Context ctx, int value) {
		saveInt(ctx, POINTS, value);
	}

	public static int getPOINT_SPEND_FAILED(Context ctx) {
		// Points already taken off locally but not yet charged on the server; each failed spend
		// adds its amount here.
		return getInt(ctx, POINT_SPEND_FAILED, 0);
	}

	public static void savePOINT_SPEND_FAILED(Context ctx, int value) {
		saveInt(ctx, POINT_SPEND_FAILED, value);
	}

	public static String getUUID(Context ctx) {
		return getString(ctx, UUID, null);
	}

	public static void saveUUID(Context ctx, String value) {
		saveString(ctx, UUID, value);
	}

	public static String get_UNIQUE_STR(Context ctx) {
		return getString(ctx, UNIQUE_STR, null);
	}

	public static void save_UNIQUE_STR(Context ctx, String value) {
		saveString(ctx, UNIQUE_STR, value);
	}

	public static String get_ROOT_PATH(Context ctx) {
		return getString(ctx, ROOT_PATH, null);
	}

	public static void save_ROOT_PATH(Context ctx, String value) {
		saveString(ctx, ROOT_PATH, value);
	}

	public static String get_URL_IP_USE(Context ctx) {
		// The default follows Constant.URL_IP as it stands at call time, since that field is
		// mutable.
		return getString(ctx, URL_IP_USE, Constant.URL_IP);
	}

	public static void save_URL_IP_USE(Context ctx, String value) {
		saveString(ctx, URL_IP_USE, value);
	}

	public static int get_BOOK_VERSION(Context ctx) {
		return getInt(ctx, BOOK_VERSION, 6);
	}

	public static void save_BOOK_VERSION(Context ctx, int value) {
		saveInt(ctx, BOOK_VERSION, value);
	}

	public static int get_DOWNLOAD_COUNT_BOOK_EXAM(Context ctx) {
		return getInt(ctx, DOWNLOAD_COUNT_BOOK_EXAM, 0);
	}

	public static int get_DOWNLOAD_COUNT_BOOK_RJB(Context ctx) {
		return getInt(ctx, DOWNLOAD_COUNT_BOOK_RJB, 0);
	}

	public static boolean get_IS_FIRST_START_APP(Context ctx) {
		return getBoolean(ctx, IS_FIRST_START_APP, true);
	}

	public static void save_IS_FIRST_START_APP(Context ctx, boolean value) {
		saveBoolean(ctx, IS_FIRST_START_APP, value);
	}

	public static boolean get_IS_FIRST_USE(Context ctx) {
		return getBoolean(ctx, IS_FIRST_USE, true);
	}

	public static void save_IS_FIRST_USE(Context ctx, boolean value) {
		saveBoolean(ctx, IS_FIRST_USE, value);
	}

	public static boolean get_IS_NIGHT(Context ctx) {
		// BaseActivity.showOrHidderNightIv reads this to show or hide the night overlay view.
		return getBoolean(ctx, IS_NIGHT, false);
	}

	public static void save_IS_NIGHT(Context ctx, boolean value) {
		saveBoolean(ctx, IS_NIGHT, value);
	}

	public static boolean get_IS_SHOW_NEW_KETANGBANG(Context ctx) {
		return getBoolean(ctx, IS_SHOW_NEW_KETANGBANG, true);
	}

	public static void save_IS_SHOW_NEW_KETANGBANG(Context ctx, boolean value) {
		saveBoolean(ctx, IS_SHOW_NEW_KETANGBANG, value);
	}

	public static boolean get_IS_SHOW_NEW_VERSION_TIP_IV(Context ctx) {
		return getBoolean(ctx, IS_SHOW_NEW_VERSION_TIP_IV, true);
	}

	public static void save_IS_SHOW_NEW_VERSION_TIP_IV(Context ctx, boolean value) {
		saveBoolean(ctx, IS_SHOW_NEW_VERSION_TIP_IV, value);
	}

	public static boolean get_IS_SHOW_YINSI_SHENGMING(Context ctx) {
		return getBoolean(ctx, IS_SHOW_YINSI_SHENGMING, true);
	}

	public static void save_IS_SHOW_YINSI_SHENGMING(Context ctx, boolean value) {
		saveBoolean(ctx, IS_SHOW_YINSI_SHENGMING, value);
	}

	public static void save_IS_CLICK_FEEDBACK_DIALOG(Context ctx, boolean value) {
		saveBoolean(ctx, IS_CLICK_FEEDBACK_DIALOG, value);
	}

	public static float get_PLAY_SPEED_LISTEN(Context ctx) {
		// Read with getFloat; a value stored under this key with another type would throw
		// ClassCastException.
		return pref(ctx).getFloat(PLAY_SPEED_LISTEN, 1.0f);
	}

	public static int get_SRT_SHOW(Context ctx) {
		return getInt(ctx, SRT_SHOW, 0);
	}

	public static void save_SRT_SHOW(Context ctx, int value) {
		saveInt(ctx, SRT_SHOW, value);
	}

	public static int get_PAY_FAILED_MONEY(Context ctx) {
		// Money defaults to 0, and the order number and channel default to null when nothing is
		// stored.
		return getInt(ctx, PAY_FAILED_MONEY, 0);
	}

	public static void save_PAY_FAILED_MONEY(Context ctx, int value) {
		saveInt(ctx, PAY_FAILED_MONEY, value);
	}

	public static String get_PAY_FAILED_ORDERNUMBER(Context ctx) {
		return getString(ctx, PAY_FAILED_ORDERNUMBER, null);
	}

	public static void save_PAY_FAILED_ORDERNUMBER(Context ctx, String value) {
		saveString(ctx, PAY_FAILED_ORDERNUMBER, value);
	}

	public static String get_PAY_FAILED_CHANNEL(Context ctx) {
		return getString(ctx, PAY_FAILED_CHANNEL, null);
	}

	public static void save_PAY_FAILED_CHANNEL(Context ctx, String value) {
		saveString(ctx, PAY_FAILED_CHANNEL, value);
	}
}
