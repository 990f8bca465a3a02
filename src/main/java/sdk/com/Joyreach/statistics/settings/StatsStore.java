/*
 * Holds the stats server connection and small time-stamp files in the app's private storage.
 * getInstance stores the newest context in a static field on every call and builds the single
 * instance on the first one; the static helpers then depend on that context. The connection is
 * chosen from a raw properties resource, and readTimeStamp turns the upload-success marker written
 * by the services into a fresh current time.
 */
package sdk.com.Joyreach.statistics.settings;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.http.util.EncodingUtils;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.net.NetConnection;

@SuppressWarnings("deprecation")
public final class StatsStore
{
	private static StatsStore instance = null;
	private NetConnection connection;
	private static Context context = null;
	
	public static StatsStore getInstance(Context c)
	{
		// Each call replaces the stored context, even when the instance already exists.
		context = c;
		if (instance == null)
		{
			instance = new StatsStore();
		}
		
		return instance;
	}
	
	private StatsStore()
	{
		loadConnection();
	}
	
	private void loadConnection()
	{
		Properties prop = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(AppResources.RawRes.conn);
			prop.load(in);
			in.close();
			// A stat_conn_mode of "1" selects the test server on port 8887; any other value, or a
			// missing key, selects the production server on port 8300.
			if ("1".equals(prop.getProperty("stat_conn_mode")))
			{
				connection = new NetConnection("stats-test.example", 8887);
			}
			else
			{
				connection = new NetConnection("stats.example", 8300);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final NetConnection getConnection()
	{
		if (connection == null)
			loadConnection();
		
		return connection;
	}
	
	public static void writeTimeStamp(String name, String text)
	{
		try {
			// MODE_PRIVATE replaces the file, so only the last text written is kept; a null
			// context throws inside the try and nothing is written.
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(text.getBytes());
			out.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public static String getStatsDir()
	{	
		// A fixed external-storage path that does not depend on the context.
		return "/sdcard/.sdk.com.joyreach/stats";
	}
	
	// Returns the stored time stamp; a missing file or the upload-success marker is replaced by the current time.
	public static String readTimeStamp(String name)
	{
		String timeStamp = null;

		try {
			FileInputStream in = context.openFileInput(name);
			// The buffer is sized from available() and filled with a single read.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			timeStamp = EncodingUtils.getString(buffer, "UTF-8");
			
			if (timeStamp.equals("time_stamp_upload_success"))
			{
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				timeStamp = formatter.format(date);
				// Writing the current time back replaces the marker, so later reads return this
				// same time until the next successful upload.
				writeTimeStamp(name, timeStamp);
			}
			
			in.close();
			
		} catch (Exception e1) {
			// A missing file gives the current time, which is saved so the next read returns it.
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timeStamp = formatter.format(date);
			
			writeTimeStamp(name, timeStamp);
			e1.printStackTrace();
		}
		
		return timeStamp;
	}
}
