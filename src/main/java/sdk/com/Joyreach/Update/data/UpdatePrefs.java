/*
 * Static access to the private joyreach preferences: noon and night check-date strings with
 * getters and setters, plus a read-only resource version and a copy flag.
 */
package sdk.com.Joyreach.Update.data;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpdatePrefs {
	
	private static SharedPreferences prefs;
	
	/**
	 * The first context passed fixes the preferences instance for the process; later contexts are
	 * ignored.
	 */
	private static void ensurePrefs(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("joyreach", Context.MODE_PRIVATE);
		}
	}
	
	public static String getNoonCheckDate(Context context) {
		ensurePrefs(context);
		return prefs.getString("update_crc_noon", "");
	}
	
	public static void setNoonCheckDate(Context context, String date) {
		ensurePrefs(context);
		prefs.edit().putString("update_crc_noon", date).commit();
	}
	
	public static String getNightCheckDate(Context context) {
		ensurePrefs(context);
		return prefs.getString("update_crc_night", "");
	}
	
	public static void setNightCheckDate(Context context, String date) {
		ensurePrefs(context);
		prefs.edit().putString("update_crc_night", date).commit();
	}
	
	/**
	 * Defaults to 1 when unset; init compares this value with res_init_version.
	 */
	public static int getResourceVersion(Context context) {
		ensurePrefs(context);
		return prefs.getInt("resource_version", 1);
	}
	
	public static boolean hasCopyRes(Context context) {
		ensurePrefs(context);
		return prefs.getBoolean("has_copy_res", false);
	}
}
