/*
 * Wraps the AD_INFO table from AdDbHelper as a single shared instance, with each row keyed by the
 * PackName column. Every per-field getter calls queryTable for the package and reads one column
 * from the first matching row. If there is no row or the read throws, it returns a default: -1,
 * null, or 0 for the check flag. saveAdInfo chooses between an insert and updateAdInfo depending
 * on whether the package already has a row, so saving the same AppInfo twice does not add a second
 * row. update and delete go straight to the writable database and return the number of affected
 * rows.
 */
package com.syrerex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talnelix.syrerex.model.AppInfo;

import java.util.Arrays;

public class AdInfoDao {

	/**
	 * Built lazily by the first getInstance call and reused from then on.
	 */
	private static AdInfoDao instance;
	/**
	 * Static, but assigned in the constructor, which runs only once because the instance is
	 * cached.
	 */
	private static AdDbHelper dbHelper;

	private AdInfoDao(Context context) {
		dbHelper = AdDbHelper.getInstance(context);
	}

	/**
	 * The Context is used only on the first call; later calls ignore it and return the cached
	 * instance.
	 */
	public static AdInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new AdInfoDao(context);
		}
		return instance;
	}

	/**
	 * Returns forbitNet from the first row for pkgName, or -1 when there is no row or the read
	 * throws, since the exception is swallowed.
	 */
	public int getForbitNet(String pkgName) {
		int forbitNet = -1;

		Cursor cursor = queryTable(pkgName, "AD_INFO");

		if (cursor != null) {
			try {
				// Only the first matching row is read; any further rows for the same package are
				// ignored.
				if (cursor.moveToNext()) {
					forbitNet = cursor.getInt(cursor.getColumnIndex("forbitNet"));
				}
			} catch (Exception e) {
			}
		}

		cursor.close();

		return forbitNet;
	}

	/**
	 * Passes straight through to SQLiteDatabase.update, so a null whereClause updates every row of
	 * the table.
	 */
	public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int updateRows = db.update(tableName, values, whereClause, whereArgs);

		return updateRows;
	}

	/**
	 * As with update, a null whereClause deletes every row; the return value is the number of rows
	 * removed.
	 */
	public int delete(String tableName, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int deleteRows = db.delete(tableName, whereClause, whereArgs);

		return deleteRows;
	}

	/**
	 * 向 AD_INFO 表中添加广告信息，已存在时只更新
	 * 
	 * @param appInfo
	 * @return 新插入行的 row ID，出错时为 -1，未插入时为 0
	 */

	public long saveAdInfo(AppInfo appInfo) {
		// Stays 0 on the update path, because only the insert branch assigns it.
		long rowId = 0;

		Cursor cursor = queryTable(appInfo.packageName, "AD_INFO");

		// For an existing row, updateAdInfo rewrites only Platform, Action, Style, Analyse and
		// platformnum; the forbit* flags and CHECKFLAG keep their stored values.
		if (cursor.getCount() > 0) {
			updateAdInfo(appInfo);
		} else {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("PackName", appInfo.packageName);
			values.put("Platform", appInfo.adsListString);
			values.put("Action", appInfo.action);
			values.put("Style", appInfo.style);
			values.put("Analyse", appInfo.analyse);
			values.put("forbitNet", appInfo.forbitNet);
			values.put("forbitNet2G3G", appInfo.forbitNet2G3G);
			values.put("forbitNetWiFi", appInfo.forbitNetWiFi);
			values.put("forbitBar", appInfo.forbitBar);
			values.put("platformnum", appInfo.platformNum);
			values.put("CHECKFLAG", appInfo.checkFlag);
			
			// The table is queried a second time just before inserting, and the insert runs only
			// if that query still finds no row for the package.
			Cursor cursor2 = queryTable(appInfo.packageName, "AD_INFO");
			if (!cursor2.moveToFirst())
				rowId = db.insert("AD_INFO", null, values);
			cursor2.close();
		}
		// Closed on both branches, after the insert or update has finished.
		cursor.close();

		return rowId;
	}

	/**
	 * 通过不同的 pkgName 查询不同数据库的表
	 * 
	 * @param pkgName
	 * @param tableName
	 *            数据库表的名字
	 * @return 该表的 游标 cursor
	 */

	public Cursor queryTable(String pkgName, String tableName) {
		// Selects all columns of the rows whose PackName equals pkgName, passing it as a bound
		// argument. Returns null if the query throws SQLException; otherwise the caller owns the
		// cursor and must close it.
		Cursor cursor = null;
		try {
			String[] selectionArgs = { pkgName };
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query(tableName, null, "PackName = ?", selectionArgs, null, null, null);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Runs any SQL with '?' placeholders filled from selectionArgs. Returns null on SQLException;
	 * otherwise the caller owns the cursor.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, selectionArgs);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Does nothing if the package has no row, because update touches only matching rows. The
	 * lowercase checkflag names the same column as CHECKFLAG in saveAdInfo, since SQLite column
	 * names are case-insensitive.
	 */
	public void setCheckFlag(String pkgName, int flag) {
		ContentValues values = new ContentValues();
		values.put("checkflag", flag);
		update("AD_INFO", values, "PackName = ?", new String[] { pkgName });
	}

	/**
	 * Same lookup as getForbitNet, but reads forbitNet2G3G; the default is -1.
	 */
	public int getForbitNet2G3G(String pkgName) {
		int forbitNet = -1;

		Cursor cursor = queryTable(pkgName, "AD_INFO");

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					forbitNet = cursor.getInt(cursor.getColumnIndex("forbitNet2G3G"));
				}
			} catch (Exception e) {
			}
		}

		cursor.close();

		return forbitNet;
	}

	/**
	 * Matches rows by PackName; the row count returned by update is discarded.
	 */
	public void updateAdInfo(AppInfo appInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Platform", appInfo.adsListString);
		values.put("Action", appInfo.action);
		values.put("Style", appInfo.style);
		values.put("Analyse", appInfo.analyse);
		values.put("platformnum", appInfo.platformNum);

		update("AD_INFO", values, "PackName = ?", new String[] { appInfo.packageName });
	}

	/**
	 * Same lookup pattern, reading forbitNetWiFi; the default is -1.
	 */
	public int getForbitNetWiFi(String pkgName) {
		int forbitNetWiFi = -1;

		Cursor cursor = queryTable(pkgName, "AD_INFO");

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					forbitNetWiFi = cursor.getInt(cursor.getColumnIndex("forbitNetWiFi"));
				}
			} catch (Exception e) {
			}
		}

		cursor.close();

		return forbitNetWiFi;
	}

	/**
	 * Unlike the other getters, this one logs the cursor's column names whenever a row is found,
	 * and logs the exception message if the read fails.
	 */
	public int getForbitBar(String pkgName) {
		int forbitBar = -1;

		Cursor cursor = queryTable(pkgName, "AD_INFO");

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					Log.i("ascan", "columns : " + Arrays.toString(cursor.getColumnNames()));
					forbitBar = cursor.getInt(cursor.getColumnIndex("forbitBar"));
				}
			} catch (Exception e) {
				Log.e("ascan", "pkg: " + pkgName + "exception:" + e.getMessage());
			}
		}

		cursor.close();

		return forbitBar;
	}

	/**
	 * Returns the platformnum column for the package, or -1 when there is no row or the read
	 * fails.
	 */
	public int getPlatformNum(String pkgName) {
		int platformNum = -1;

		Cursor cursor = queryTable(pkgName, "AD_INFO");

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					platformNum = cursor.getInt(cursor.getColumnIndex("platformnum"));
				}
			} catch (Exception e) {
			}
		}

		cursor.close();

		return platformNum;
	}

	/**
	 * Returns null when there is no row or the read fails; the same holds for getAction, getStyle
	 * and getAnalyse.
	 */
	public String getPlatform(String pkgName) {
		String platform = null;

		Cursor cursor = queryTable(pkgName, "AD_INFO");

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					platform = cursor.getString(cursor.getColumnIndex("Platform"));
				}
			} catch (Exception e) {
			}
		}

		cursor.close();

		return platform;
	}

	public String getAction(String pkgName) {
		String action = null;

		Cursor cursor = queryTable(pkgName, "AD_INFO");

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					action = cursor.getString(cursor.getColumnIndex("Action"));
				}
			} catch (Exception e) {
			}
		}

		cursor.close();

		return action;
	}

	public String getStyle(String pkgName) {
		String style = null;

		Cursor cursor = queryTable(pkgName, "AD_INFO");

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					style = cursor.getString(cursor.getColumnIndex("Style"));
				}
			} catch (Exception e) {
			}
		}

		cursor.close();

		return style;
	}

	public String getAnalyse(String pkgName) {
		String analyse = null;

		Cursor cursor = queryTable(pkgName, "AD_INFO");

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					analyse = cursor.getString(cursor.getColumnIndex("Analyse"));
				}
			} catch (Exception e) {
			}
		}

		cursor.close();

		return analyse;
	}

	/**
	 * Defaults to 0 rather than -1, so a missing row looks the same as a stored flag of 0.
	 */
	public int getCheckFlag(String pkgName) {
		int checkFlag = 0;

		Cursor cursor = queryTable(pkgName, "AD_INFO");

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					checkFlag = cursor.getInt(cursor.getColumnIndex("checkflag"));
				}
			} catch (Exception e) {
			}
		}

		cursor.close();

		return checkFlag;
	}

	/**
	 * 根据 pkgName 删除广告信息表中对应数据
	 * 
	 * @param pkgName
	 *            应用包名
	 */
	public void deleteByPackName(String pkgName) {
		delete("AD_INFO", "PackName = ?", new String[] { pkgName });
	}
}
