/*
 * Opens ads.db at schema version 3 through one shared helper and defines AD_INFO, which holds one
 * row of ad details and forbid flags for each package.
 */
package com.syrerex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 广告数据存储DB类
 */
public class AdDbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes Android call onUpgrade on the next open, and that discards every
	 * stored row.
	 */
	private static final int VERSION = 3;
	private static final String NAME = "ads.db";
	private static AdDbHelper instance;

	private AdDbHelper(Context ctx) {
		super(ctx, NAME, null, VERSION);
	}
	/**
	 * 单例模式设置保存广告信息对象只存在一个
	 * 如需新建对象，即将去掉AdDbHelper的构造函数私有化
	 * @param ctx 上下文
	 * @return AdDbHelper 广告信息存储对象
	 */
	public static synchronized AdDbHelper getInstance(Context ctx) {
		// Only the first caller's Context is kept, and later calls get the same helper whatever
		// Context they pass.
		if (instance == null) {
			instance = new AdDbHelper(ctx);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// PackName is unique, so a second row for the same package breaks the constraint, while
		// SQLite assigns ID.
		db.execSQL("CREATE TABLE IF NOT EXISTS AD_INFO ("
				+ "ID INTEGER primary key autoincrement,"
				+ "PackName TEXT unique, Platform TEXT,"
				+ "Action Text,"
				+ "Style Text,"
				+ "Analyse Text, "
				+ "platformnum INTEGER, "
				+ "forbitNet INTEGER, "
				+ "forbitNet2G3G INTEGER, "
				+ "forbitNetWiFi INTEGER, "
				+ "forbitBar INTEGER, "
				+ "checkflag INTEGER);");
	}
	/**
	 * 打开数据库时不做处理
	 * @param db 数据库对象
	 */
	public void onOpen(SQLiteDatabase db) {
	}
	/**
	 * 更新数据库
	 * 删除原有表，生成新表存储
	 * @param db 数据库对象
	 * @param oldVersion 原有表的版本号
	 * @param newVersion 新表的版本号
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops tables that this helper never creates as well as AD_INFO, then recreates only an
		// empty AD_INFO.
		db.execSQL("DROP TABLE IF EXISTS APP_ADS");
		db.execSQL("DROP TABLE IF EXISTS AD_INFO");
		db.execSQL("DROP TABLE IF EXISTS APP_SETTING");
		db.execSQL("DROP TABLE IF EXISTS BLOCK_LOG");
		db.execSQL("DROP TABLE IF EXISTS BLOCK_RECORD");

		db.execSQL("CREATE TABLE IF NOT EXISTS AD_INFO ("
				+ "ID INTEGER primary key autoincrement,"
				+ "PackName TEXT unique, Platform TEXT,"
				+ "Action Text,"
				+ "Style Text,"
				+ "Analyse Text, "
				+ "platformnum INTEGER, "
				+ "forbitNet INTEGER, "
				+ "forbitNet2G3G INTEGER, "
				+ "forbitNetWiFi INTEGER, "
				+ "forbitBar INTEGER, "
				+ "checkflag INTEGER);");
	}

}
