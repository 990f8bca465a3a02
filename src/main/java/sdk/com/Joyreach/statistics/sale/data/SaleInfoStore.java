package sdk.com.Joyreach.statistics.sale.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * <p>
 * 销售统计信息数据库
 * </p>
 */
public final class SaleInfoStore {

	private static SaleInfoStore instance = null;// 单例

	private SQLiteDatabase db = null;

	private SaleInfoStore(Context context) {
		try {
			db = new DatabaseHelper(context).getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 销售统计数据库静态构造方法
	 */
	public synchronized static SaleInfoStore getInstance(Context context) {
		if (instance == null) {
			instance = new SaleInfoStore(context.getApplicationContext());
		}
		return instance;
	}

	private static ContentValues toContentValues(StatsSaleInfo info) {
		ContentValues values = new ContentValues();
		values.put("sale_active_time", info.getActiveTime());
		values.put("sale_imsi", info.getIMSI());
		return values;
	}

	/**
	 * 获得所有保存的销售统计信息
	 */
	public final ArrayList<StatsSaleInfo> getAll() {
		ArrayList<StatsSaleInfo> infos = new ArrayList<StatsSaleInfo>();
		Cursor c = null;
		try {
			c = db.query("stats_sale_table", new String[] { "sale_active_time", "sale_imsi" }, null, null, null, null, "sale_id");
			while (c.moveToNext()) {
				StatsSaleInfo info = new StatsSaleInfo();
				info.setActiveTime(c.getString(0));
				info.setIMSI(c.getString(1));
				infos.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return infos;
	}

	/**
	 * 保存销售统计信息
	 */
	public final void save(StatsSaleInfo info) {
		try {
			db.insert("stats_sale_table", null, toContentValues(info));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新保存的（第一条）销售统计信息
	 */
	public final void update(StatsSaleInfo info) {
		try {
			db.update("stats_sale_table", toContentValues(info),
					"sale_id=(SELECT MIN(sale_id) FROM stats_sale_table)", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 销售统计数据库
	 */
	static final class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "JoyreachSDK_statistics_sale", null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE stats_sale_table(sale_id INTEGER PRIMARY KEY AUTOINCREMENT, sale_active_time text, sale_imsi text)");
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists stats_sale_table");
			onCreate(db);
		}
	}
}
