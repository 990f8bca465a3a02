package sdk.com.Joyreach.Update.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sdk.com.Joyreach.Update.model.FileEntry;

/**
 * Process-wide singleton over the "Joyreach" SQLite file. It holds one writable connection for the
 * resource list and the key/value update settings.
 */
public final class ResourceDatabase {
	private SQLiteDatabase database;
	private static ResourceDatabase instance = null;
	private Context context;
	private SQLiteOpenHelper helper;
	
	/**
	 * Synchronized so concurrent first calls build only one instance. Later calls ignore ctx and
	 * return the first instance, unless opening its database failed: then the next call tries again.
	 */
	public synchronized static ResourceDatabase getInstance(Context ctx) {
		if (instance == null || instance.database == null) {
			instance = new ResourceDatabase(ctx);
			try {
				instance.helper = instance.new DatabaseHelper(instance.context, "Joyreach");
				instance.database = instance.helper.getWritableDatabase();
				instance.database.setLocale(Locale.CHINESE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	private ResourceDatabase(Context ctx) {
		database = null;
		context = ctx;
	}
	
	public final void beginTransaction() {
		database.beginTransaction();
	}
	
	/**
	 * Ends the transaction opened by beginTransaction. Marking it successful first makes
	 * endTransaction commit rather than roll back.
	 */
	public final void commitTransaction() {
		try {
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * The full path is stored in res_path and the file name in res_name. The readers below give
	 * FileEntry's name the res_path value, so getName returns the full path; keep both sides in step.
	 */
	public final void insertResource(String path, String name, int version) {
		ContentValues cv = new ContentValues();
		cv.put("res_path", path);
		cv.put("res_name", name);
		cv.put("res_ver", version);
		try {
			database.insert("resource", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final List<FileEntry> getAllResources() {
		List<FileEntry> list = new ArrayList<FileEntry>();
		Cursor c = database.query("resource", new String[] {"res_name", "res_path", "res_ver"}, null, null, null, null, null);
		int count = c.getCount();
		if (count > 0) {
			c.moveToFirst();
			for (; !c.isAfterLast(); c.moveToNext()) {
				FileEntry fe = new FileEntry();
				fe.setPath(c.getString(c.getColumnIndex("res_name")));
				fe.setName(c.getString(c.getColumnIndex("res_path")));
				fe.setVersion(c.getInt(c.getColumnIndex("res_ver")));
				list.add(fe);
			}
		}
		c.close();
		return list;
	}
	
	/**
	 * Looks up by res_path, which holds the full path passed to insertResource. Returns null when no
	 * row matches, and only the first row if several do.
	 */
	public final FileEntry getResource(String path) {
		FileEntry fileEntry = null;
		Cursor c = database.query(true, "resource", new String[] {"res_name", "res_path", "res_ver"}, "res_path=?", new String[] {String.valueOf(path)}, null, null, null, null);
		if (c != null)
			c.moveToFirst();
		if (c.getCount() > 0) {
			c.moveToFirst();
			fileEntry = new FileEntry();
			fileEntry.setPath(c.getString(c.getColumnIndex("res_name")));
			fileEntry.setName(c.getString(c.getColumnIndex("res_path")));
			fileEntry.setVersion(c.getInt(c.getColumnIndex("res_ver")));
		}
		c.close();
		return fileEntry;
	}
	
	/**
	 * Matches and rewrites by the same res_path key. No row is created when none matches.
	 */
	public final void updateResource(String path, String name, int version) {
		ContentValues cv = new ContentValues();
		cv.put("res_path", path);
		cv.put("res_name", name);
		cv.put("res_ver", version);
		database.update("resource", cv, "res_path=?", new String[] {String.valueOf(path)});
	}
	
	/**
	 * Returns "" rather than null when the key has no row.
	 */
	public final String getConfigValue(String key) {
		Cursor c = database.query(true, "update_cfg_table", new String[] {"update_cfg_value"}, "update_cfg_key=?", new String[] {String.valueOf(key)}, null, null, null, null);
		String value = "";
		int count = c.getCount();
		if (count > 0) {
			c.moveToFirst();
			value = c.getString(c.getColumnIndex("update_cfg_value"));
		}
		c.close();
		return value;
	}
	
	/**
	 * Replaces the rows of this key (an empty value included) when the current value is empty,
	 * otherwise updates every row with this key.
	 */
	public final void setConfigValue(String key, String value) {
		if (TextUtils.isEmpty(getConfigValue(key))) {
			database.delete("update_cfg_table", "update_cfg_key=?", new String[] {String.valueOf(key)});
			ContentValues cv = new ContentValues();
			cv.put("update_cfg_key", key);
			cv.put("update_cfg_value", value);
			database.insert("update_cfg_table", null, cv);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("update_cfg_key", key);
			cv.put("update_cfg_value", value);
			database.update("update_cfg_table", cv, "update_cfg_key=?", new String[] {String.valueOf(key)});
		}
	}
	
	public final class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String name) {
			super(context, name, null, 1);
		}

		public final void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS resource (_id INTEGER PRIMARY KEY AUTOINCREMENT, res_name text, res_path text, res_ver INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS update_cfg_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, update_cfg_key text, update_cfg_value text)");
		}
		
		/**
		 * Both CREATE statements use IF NOT EXISTS, so rerunning onCreate keeps existing tables
		 * and their data.
		 */
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}
}
