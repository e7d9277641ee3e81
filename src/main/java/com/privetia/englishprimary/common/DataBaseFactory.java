/*
 * Each public method creates one SQLite file holding one table under DB_DIR_PATH, opening and
 * closing it straight away. Tables are created only when absent, so repeated calls at start-up
 * keep existing rows.
 */
package com.privetia.englishprimary.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 在 Constant.DB_DIR_PATH 下打开或创建本地数据库
 */
public class DataBaseFactory {

	/** 生词本 */
	public static void initNewword(Context ctx) {
		init("newword.db", "CREATE TABLE IF NOT EXISTS newword (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " word TEXT, meaning TEXT, add_time INTEGER)");
	}

	/** 练习记录 */
	public static void initPractice(Context ctx) {
		init("practice.db", "CREATE TABLE IF NOT EXISTS practice (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " term_add_value INTEGER, unit_index INTEGER, score INTEGER, practice_time INTEGER)");
	}

	/** 已下载的单元 */
	public static void initDownloaded(Context ctx) {
		init("downloaded.db", "CREATE TABLE IF NOT EXISTS downloaded (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " file_path TEXT UNIQUE, term_add_value INTEGER, unit_index INTEGER)");
	}

	private static void init(String name, String createSql) {
		// mkdirs creates any missing parent folders and does nothing if they exist. DB_DIR_PATH
		// must be set before this runs.
		new File(Constant.DB_DIR_PATH).mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Constant.DB_DIR_PATH + "/" + name, null);
		try {
			db.execSQL(createSql);
		} finally {
			db.close();
		}
	}
}
