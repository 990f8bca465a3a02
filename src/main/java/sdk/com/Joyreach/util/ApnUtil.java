package sdk.com.Joyreach.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * 接入点工具：移动网络使用 wap 接入点时切换到同一运营商的 net 接入点
 */
public final class ApnUtil {
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private static final Uri APN_URI = Uri.parse("content://telephony/carriers");

	private ApnUtil() {
	}

	/**
	 * 设置首选接入点，切换失败时抛出异常（调用方提示用户手动设置）
	 */
	public static void setPreferredApn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return;
		}
		String apn = null;
		String numeric = null;
		Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				apn = cursor.getString(cursor.getColumnIndex("apn"));
				numeric = cursor.getString(cursor.getColumnIndex("numeric"));
			}
		} finally {
			cursor.close();
		}
		if (apn == null || !apn.toLowerCase().endsWith("wap")) {
			return;
		}
		// 同一运营商下名称以 net 结尾的接入点
		String netApn = apn.substring(0, apn.length() - 3) + "net";
		cursor = context.getContentResolver().query(APN_URI, new String[] { "_id" }, "apn = ? and numeric = ?",
				new String[] { netApn, numeric }, null);
		if (cursor == null) {
			throw new IllegalStateException("no apn " + netApn);
		}
		try {
			if (!cursor.moveToFirst()) {
				throw new IllegalStateException("no apn " + netApn);
			}
			ContentValues values = new ContentValues();
			values.put("apn_id", cursor.getString(0));
			context.getContentResolver().update(PREFERRED_APN_URI, values, null, null);
		} finally {
			cursor.close();
		}
	}
}
