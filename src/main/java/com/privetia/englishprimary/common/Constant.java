/*
 * Shared values for the app: server base addresses, storage directories, the unit file suffix,
 * handler message codes, per-unit point costs, and the intent extra keys passed between list and
 * player screens. The fields that are not final are mutable globals. The directory paths stay null
 * until they are set at runtime, so any code that reads them must run after that.
 */
package com.privetia.englishprimary.common;

import android.os.Environment;

public class Constant {
	/** 服务器地址，默认是 CommonUtil.changeUriIp 轮换的第一个 */
	public static String URL_IP = "http://203.0.113.1:8080";
	public static String URL_IP_OTHER = "http://203.0.113.1:8080";

	/** 外部存储上的隐藏根目录 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/.privetia_en_primary_jjb";
	public static String WORDS_DIR_PATH = ROOT_PATH;
	/** 以下目录由 CommonUtil.initDirAndPath 设置 */
	public static String DB_DIR_PATH;
	public static String STORAGE_PATH_ROOT_PREFIX_X_RJB;
	public static String STORAGE_PATH_ROOT_PREFIX_X_WYS;
	public static String STORAGE_PATH_ROOT_PREFIX_X_NJB;
	public static String STORAGE_PATH_ROOT_PREFIX_X_YIQI_RJB;
	public static String STORAGE_PATH_ROOT_PREFIX_X_YIQI_WYS;
	public static String STORAGE_PATH_ROOT_PREFIX_X_JTB;
	public static String STORAGE_PATH_ROOT_PREFIX_X_JJB;
	public static String STORAGE_PATH_ROOT_PREFIX_X_HJB;
	public static String STORAGE_PATH_ROOT_PREFIX_X_EXAM_WORD;
	public static String STORAGE_PATH_ROOT_PREFIX_X_LISTEN;
	public static String STORAGE_PATH_ROOT_PREFIX_X_SPEAK;
	public static String STORAGE_PATH_ROOT_PREFIX_X_EXAM_WORD_ZIMU;
	public static String STORAGE_PATH_ROOT_PREFIX_BOOK_JJB_VIDEO;
	public static String STORAGE_PATH_ROOT_PREFIX_GRAMMER_VIDEO;

	/** 下载的单元文件后缀 */
	public static final String FILE_HOUZUI = ".dat";

	/** PlayVideo 的 handler 消息 */
	public static final int MSG_MEDIA_START = 0;
	/**
	 * The two codes only need to differ. MSG_MEDIA_START re-posts itself every 200 ms until
	 * MSG_MEDIA_STOP removes it.
	 */
	public static final int MSG_MEDIA_STOP = 100;

	/** 每个单元花费的学币 */
	public static final int SPEND_SINGLE_POINTS_BOOK = 10;
	public static final int SPEND_SINGLE_POINTS_VIDEO_GRAMMER = 20;
	public static final int SPEND_SINGLE_POINTS_VIDEO_JJB = 20;

	/**
	 * Sender and receiver must use the same constant; a key that does not match reads back as null
	 * or 0.
	 */
	public static final String EXTRA_TERM_INDEX = "extra_term_index";
	public static final String EXTRA_TERM_NAME = "extra_term_name";
	public static final String EXTRA_UNIT_INDEX = "extra_unit_index";
	public static final String EXTRA_UNIT_NAME = "extra_unit_name";
	public static final String EXTRA_UNIT_NAME_ARRAY = "extra_unit_name_array";
	public static final String EXTRA_TERM_COUNT_ARRAY = "extra_term_count_array";
	public static final String EXTRA_FILE_SIZE_ARRAY = "extra_file_size_array";
	public static final String EXTRA_BOOK_PAGE_ARRAY = "extra_book_page_array";
	public static final String EXTRA_URL_PATH_TERM = "extra_url_path_term";
	public static final String EXTRA_STORE_PATH_DIR = "extra_store_path_dir";
	public static final String EXTRA_TONGJI_STR = "extra_tongji_str";
	/**
	 * Holds a drawable resource id and is read with getInt.
	 */
	public static final String EXTRA_WORD_VIDEO_TOP_IMG_RESID = "extra_word_video_top_img_resid";
	/**
	 * First raw resource id of a term's unit texts; unit k uses this id plus k, and 0 means the
	 * term has none.
	 */
	public static final String EXTRA_WORD_TXT_FIRST_RAW_ID = "extra_word_txt_first_raw_id";
	public static final String EXTRA_WORD_RAW_ID = "extra_word_raw_id";
	public static final String EXTRA_WORD_MP4_PATH = "extra_word_mp4_path";
	public static final String EXTRA_POINTS_TIP = "extra_points_tip";
	public static final String EXTRA_POINTS_TIP_VALUE = "extra_points_tip_value";
}
