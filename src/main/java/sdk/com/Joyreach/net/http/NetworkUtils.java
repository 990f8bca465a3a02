/*
 * Static helpers that read Android connectivity state and one HTTP response header.
 * isNetworkAvailable and getNetworkType each take the active network from ConnectivityManager and
 * fall back to false or 0 when the service or the active network is missing. getContentLength
 * scans a URLConnection's header keys.
 */
package sdk.com.Joyreach.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.URLConnection;

public final class NetworkUtils {
	/**
	 * Returns true only when context is non-null and the active network reports connected; a null
	 * context, a missing service or no active network all give false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cManager == null) {
				return false;
			}
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info == null)
				return false;
			if (info.isConnected()) {
				return true;
			}
		}
		return false;
	}
	
   /**
    * 0：无网络或无法识别；1、2：按移动网络制式分组；3：WiFi；4：移动网络制式未知
    */
   public static int getNetworkType(Context context)
    {
        // Unlike isNetworkAvailable, this needs a non-null context, since it is used without a
        // check.
        ConnectivityManager conn_mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn_mgr == null)
        {
            return 0;
        }
        NetworkInfo networkInfo = conn_mgr.getActiveNetworkInfo();
        if (networkInfo == null)
        {
            return 0;
        }
        int nettype = 0;

        // Only mobile and WiFi get a nonzero code; any other active network type stays 0.
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
        {
            TelephonyManager tel_mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tel_mgr.getNetworkType())
            {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    nettype = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    nettype = 1;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    nettype = 2;
                    break;
                // Mobile subtypes not listed above leave nettype at 0, not 4, so 0 covers both no
                // network and an unlisted mobile subtype.
                default:
                    //没有合适的类型
                    break;
            }
        }
        else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            nettype = 3;
        }


        return nettype;
    }

    /**
    * 读取文件大小
    *
    * @param conn
    * @return Content-Length 的值，没有则为 0
    */
    public static long getContentLength(URLConnection conn)
    {
        long length = 0;
        if(conn != null)
        {
            // Starts at index 1, so key 0 is never read; the scan stops at the first null key,
            // which ends the header list, and then length stays 0.
            for (int i = 1; ; i++)
            {
                String key = conn.getHeaderFieldKey(i);
                if (key == null) break;
                if(key.equalsIgnoreCase("Content-Length"))
                {
                    String value = conn.getHeaderField(key);
                    // parseInt limits the value to int range and throws NumberFormatException on a
                    // non-numeric header, which reaches the caller; "2048" gives 2048.
                    length = Integer.parseInt(value);
                    break;
                }
            }
        }
        return length;
    }
}
