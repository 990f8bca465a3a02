package sdk.com.Joyreach.statistics.collect.adlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import edu.weltedor.cap.prom.bto.AdLogInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * <p>
 * 素材推广广告日志缓存数据库，日志对象序列化后逐条保存，上报成功后全部删除
 * </p>
 */
public final class AdLogStore {

	private static AdLogStore instance = null;// 单例

	private SQLiteDatabase db = null;

	private AdLogStore(Context context) {
		try {
			db = new DatabaseHelper(context).getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 广告日志缓存静态构造方法
	 */
	public synchronized static AdLogStore getInstance(Context context) {
		if (instance == null) {
			instance = new AdLogStore(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 保存一条广告日志
	 */
	public final synchronized void addLog(AdLogInfo log) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(log);
			out.close();
			ContentValues values = new ContentValues();
			values.put("ad_log", bytes.toByteArray());
			db.insert("ad_log_table", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得所有缓存的广告日志
	 */
	public final synchronized ArrayList<AdLogInfo> getAllAdLogs() {
		ArrayList<AdLogInfo> logs = new ArrayList<AdLogInfo>();
		Cursor c = null;
		try {
			c = db.query("ad_log_table", new String[] { "ad_log" }, null, null, null, null, "ad_log_id");
			while (c.moveToNext()) {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
				logs.add((AdLogInfo) in.readObject());
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return logs;
	}

	/**
	 * 删除所有缓存的广告日志
	 */
	public final synchronized void deleteAllAdLogs() {
		try {
			db.delete("ad_log_table", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 广告日志数据库
	 */
	static final class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "JoyreachSDK_statistics_ad", null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE ad_log_table(ad_log_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_log BLOB)");
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists ad_log_table");
			onCreate(db);
		}
	}
}
