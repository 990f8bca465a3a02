/*
 * Keeps app usage session records in one local SQLite table whose primary key is the start time
 * text. getInstance opens the database once through the inner helper, which creates the table on
 * first open and drops and recreates it on a version upgrade. The public methods turn AppStats
 * objects into rows and back with a fixed set of eight columns, and reach the table only through
 * private insert, delete, query and update wrappers on the shared handle. Those wrappers catch
 * every exception and return 0 or null instead, so a failed open or query shows up as "nothing
 * found" rather than an error.
 */
package sdk.com.Joyreach.statistics.app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import edu.weltedor.cap.statistics.app.bto.AppStats;

import java.util.ArrayList;
import java.util.Locale;

/**
 * <p>
 * 
 * 应用使用统计上报数据数据库
 * </p>
 * 
 */
public final class StatsDatabase {

	/**
	 * Created once; contexts passed to later getInstance calls are ignored.
	 */
	private static StatsDatabase instance = null;// 单例

	private Context context = null;// 上下文

	private SQLiteDatabase db = null;
	private SQLiteOpenHelper dbh = null;

	private StatsDatabase(Context context) {
		this.context = context;
	}

	/**
	 * 应用统计数据库静态构造方法
	 * 
	 * @param context
	 *            上下文
	 * @return 应用统计数据库
	 */
	public synchronized static StatsDatabase getInstance(Context context) {
		if (instance == null) {
			// The instance is stored before the open attempt, so if opening throws, db stays null
			// and is never reopened; every wrapper then catches the resulting exception and
			// returns its default.
			instance = new StatsDatabase(context);

			try {
				// 打开应用统计数据库
				instance.dbh = instance.new DatabaseHelper(instance.context,
						"JoyreachSDK_statistics_app");
				instance.db = instance.dbh.getWritableDatabase();
				instance.db.setLocale(Locale.CHINESE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return instance;
	}

	/**
	 * 插入统计数据
	 * 
	 * @return 插入行的ID
	 */
	private long insertRow(ContentValues values) {
		// 0 is returned only when an exception is caught; SQLite's own failures, such as a
		// duplicate start time against the primary key, come back from insert as -1.
		long result = 0;
		try {
			result = this.db.insert("stats_app_table", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 删除数据
	 * 
	 * @return 删除的行数
	 */
	private int deleteRows(String where, String[] whereArgs) {
		int result = 0;
		try {
			// A null where clause would delete every row; the callers here always pass the
			// start-time clause.
			result = this.db.delete("stats_app_table", where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 查询数据
	 * 
	 * @return 查询结果对象
	 */
	private Cursor queryRows(String where, String[] whereArgs) {
		Cursor result = null;
		try {
			// All eight columns are always selected, so the column lookups in toAppStats always
			// find them; no ordering is given, so row order is whatever SQLite returns.
			result = this.db.query("stats_app_table",

			new String[] {
					"app_stats_start_time",
					"app_stats_appid",
					"app_stats_packagename",
					"app_stats_ver",
					"app_stats_end_time",
					"app_stats_run_time",
					"app_stats_closestatus",
					"app_stats_log"}, where, whereArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 更新统计数据
	 * 
	 * @return 更新的行数
	 */
	private int updateRows(ContentValues values, String where, String[] whereArgs) {
		int result = 0;
		try {
			result = this.db.update("stats_app_table", values, where,
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 把应用统计数据对象转换成contentvalues
	 * 
	 * @param appStats
	 *            应用统计数据对象
	 * @return contentvalues对象
	 */
	private static ContentValues toContentValues(AppStats appStats) {

		ContentValues values = new ContentValues();
		values.put("app_stats_start_time", appStats.getStartTime());
		values.put("app_stats_appid", appStats.getAppid());
		values.put("app_stats_packagename", appStats.getPackagename());
		values.put("app_stats_ver", appStats.getVer());
		values.put("app_stats_end_time", appStats.getEndTime());
		// Run time is narrowed to int before storing, so only values up to 2147483647 are kept
		// unchanged.
		values.put("app_stats_run_time",
				(int) appStats.getRunTime());
		values.put("app_stats_closestatus",
				appStats.getCloseStatus());
		values.put("app_stats_log", appStats.getLog());
		return values;

	}

	/**
	 * 把应用统计数据光标转化成对象
	 * 
	 * @param c
	 *            应用统计数据光标对象
	 * @return 应用统计数据对象
	 */
	private static AppStats toAppStats(Cursor c) {
		AppStats appStats = new AppStats();
		appStats.setStartTime(c.getString(c
				.getColumnIndex("app_stats_start_time")));
		// Only the appid lookup throws when the column is absent; the others would pass -1 to the
		// getter.
		appStats.setAppid(c.getString(c
				.getColumnIndexOrThrow("app_stats_appid")));
		appStats
				.setPackagename(c.getString(c
						.getColumnIndex("app_stats_packagename")));
		appStats.setVer(c.getString(c
				.getColumnIndex("app_stats_ver")));
		appStats.setEndTime(c.getString(c
				.getColumnIndex("app_stats_end_time")));
		appStats.setRunTime(c.getInt(c
				.getColumnIndex("app_stats_run_time")));
		appStats
				.setCloseStatus(c.getInt(c
						.getColumnIndex("app_stats_closestatus")));
		appStats.setLog(c.getString(c
				.getColumnIndex("app_stats_log")));
		return appStats;
	}

	/**
	 * 保存统计数据到数据库中
	 */
	public void saveStats(AppStats appStats) {
		// The row id is discarded, so callers cannot tell whether the insert succeeded.
		insertRow(StatsDatabase.toContentValues(appStats));
	}

	/**
	 * 更新统计数据操作
	 * 
	 * @return 更新是否成功
	 */
	public boolean updateStats(AppStats appStats) {
		boolean isUpdate = false;
		String where = "app_stats_start_time=?";
		// Start time is the primary key, so at most one row is rewritten, including its own
		// unchanged start time; the result is false when no row has that start time.
		int result = updateRows(StatsDatabase.toContentValues(appStats), where,
				new String[] { String.valueOf(appStats.getStartTime()) });

		if (result > 0) {
			isUpdate = true;
		}
		return isUpdate;
	}

	/**
	 * 从数据表中删除已上报的统计数据
	 * 
	 * @param appStatsList
	 *            应用统计对象集合
	 * @return 是否全部删除成功
	 */
	public boolean deleteStats(ArrayList<AppStats> appStatsList) {
		boolean isDeleted = false;
		// Deletes one row per record in list order and stops at the first record that removes
		// nothing; rows already deleted stay deleted, and an empty list returns false.
		for (int i = 0; i < appStatsList.size(); i++) {
			String where = "app_stats_start_time=?";
			int result = deleteRows(where,
					new String[] { String.valueOf(appStatsList.get(i).getStartTime()) });

			if (result > 0) {
				isDeleted = true;
			} else {
				isDeleted = false;
			}

			if (!isDeleted) {
				break;
			}
		}
		return isDeleted;
	}

	/**
	 * 查找本地缓存统计数据
	 * 
	 * @return 本地缓存统计数据对象
	 */
	public AppStats findStats(AppStats appStats) {
		AppStats appStatsFind = null;
		String where = "app_stats_start_time=?";
		Cursor c = queryRows(where,
				new String[] { String.valueOf(appStats.getStartTime()) });

		// The primary key allows at most one matching row, so only the first row is read.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();

			appStatsFind = StatsDatabase.toAppStats(c);
		}

		if (c != null) {
			c.close();
		}

		return appStatsFind;
	}

	/**
	 * 查询所有的缓存统计数据
	 * 
	 * @return 查询缓存统计数据光标
	 */
	private Cursor queryAllRows() {
		Cursor cursor = null;
		try {
			cursor = queryRows(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 获得所有缓存统计数据
	 * 
	 * @return 缓存统计数据对象集合
	 */
	public ArrayList<AppStats> getAllStats() {
		ArrayList<AppStats> appStatsList = new ArrayList<AppStats>();

		Cursor c = queryAllRows();

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();

			// Walks the cursor from first to after-last, converting each row; an empty or failed
			// query yields an empty list.
			while (!c.isAfterLast()) {
				appStatsList.add(StatsDatabase.toAppStats(c));
				c.moveToNext();
			}
		}
		if (c != null) {
			c.close();
		}

		return appStatsList;
	}

	/**
	 * 查询所有的未关闭的统计数据
	 * 
	 * @return 查询的未关闭的统计数据光标
	 */
	private Cursor queryUnclosedRows() {
		Cursor cursor = null;
		try {
			// Status 0 marks a session still open; closed records are written with 2 elsewhere.
			String where = "app_stats_closestatus='0'";
			cursor = queryRows(where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 获得所有未关闭的统计数据
	 * 
	 * @return 缓存统计数据对象集合
	 */
	public ArrayList<AppStats> getUnclosedStats() {
		ArrayList<AppStats> appStatsList = new ArrayList<AppStats>();

		Cursor c = queryUnclosedRows();

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();

			while (!c.isAfterLast()) {
				appStatsList.add(StatsDatabase.toAppStats(c));
				c.moveToNext();
			}
		}

		if (c != null) {
			c.close();
		}

		return appStatsList;
	}

	/**
	 * 应用使用统计数据内容管理实现类
	 */
	public final class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String dbname) {
			// Version 1 is passed to SQLiteOpenHelper; raising it triggers onUpgrade on existing
			// installs.
			super(context, dbname, null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			try {
				// 创建存储统计数据的表
				db.execSQL("CREATE TABLE stats_app_table(app_stats_start_time text PRIMARY KEY, app_stats_appid text, app_stats_packagename text, app_stats_ver text, app_stats_end_time text, app_stats_run_time INTEGER, app_stats_closestatus INTEGER, app_stats_log text) ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 删除是上次数据库版本的所有数据和表
		 */
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				// Upgrading discards every cached record, uploaded or not, before the table is
				// recreated.
				db.execSQL("drop table if exists stats_app_table");

				onCreate(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
