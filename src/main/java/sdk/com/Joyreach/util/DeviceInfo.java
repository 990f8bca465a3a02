/*
 * Collects handset details into one cached TerminalInfo: build properties, screen size, RAM, IMEI
 * and location area code, IMSI with an operator tag, network type, IPv4 address, CPU name, and app
 * and channel ids from manifest meta-data or a per-package config file on external storage.
 * getTerminalInfo fills the object on its first call and returns the same instance afterwards.
 * When no IMSI can be read, getImsi falls back to getDeviceId. getDeviceId keeps a random UUID in
 * a file under BASE_DIR so that later runs reuse the same id.
 */
package sdk.com.Joyreach.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import edu.weltedor.cap.download.bto.TerminalInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

import sdk.com.Joyreach.net.http.NetworkUtils;

/**
 * 终端信息封装
 * 
 */
public final class DeviceInfo {
	/**
	 * Cached result of getTerminalInfo; once set, it is returned unchanged for any Context.
	 */
	public static TerminalInfo terminalInfo = null;
	/**
	 * getDeviceId joins PHONE_INFO_DIR and UUID_INFO_FILE under BASE_DIR to form the id file path,
	 * BASE_DIR/phoneInfo/uuidInfo.
	 */
	public static String PHONE_INFO_DIR = "phoneInfo";
	public static String UUID_INFO_FILE = "uuidInfo";
	public static String BASE_DIR = "/sdcard/.sdk.com.joyreach";

	/**
	 * 建立TerminalInfo实例并加载终端信息
	 * 
	 * @param context
	 *            Context
	 * @return TerminalInfo
	 */
	public static TerminalInfo getTerminalInfo(Context context) {

		// Each group of fields below has its own try block, so a failing source only resets its
		// own fields to fallback values and the other fields are still filled.
		if (terminalInfo == null) {
			terminalInfo = new TerminalInfo();

			try {
				// 获取手机制造商信息
				terminalInfo.setHsman(Build.PRODUCT);
				// 获取手机型号
				terminalInfo.setHstype(Build.MODEL);
				// 获取手机系统版本号
				terminalInfo.setOsVer("android_" + Build.VERSION.RELEASE);
			} catch (Exception e) {
				terminalInfo.setHsman("");
				terminalInfo.setHstype("");
				terminalInfo.setOsVer("android");

			}
			try {
				// 获取终端屏幕宽高
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				terminalInfo.setScreenWidth((short) metrics.widthPixels);
				terminalInfo.setScreenHeight((short) metrics.heightPixels);
			} catch (Exception e) {
				terminalInfo.setScreenWidth((short) 0);
				terminalInfo.setScreenHeight((short) 0);
			}

			try {
				// Any failure inside getRamSizeMb lands here and stores 0, including a runtime
				// exception that getRamSizeMb does not catch itself.
				terminalInfo.setRamSize((short) getRamSizeMb());
			} catch (Exception ex) {
				terminalInfo.setRamSize((short) 0);
			}
			try {
				// 获取IMEI号和位置区码
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				terminalInfo.setImei(tm.getDeviceId());
				// Only the first neighbouring cell's area code is used. An empty list leaves the
				// lac unset, and a null list throws into the catch, which also clears the IMEI
				// already stored.
				List<NeighboringCellInfo> infoLists = tm.getNeighboringCellInfo();
				if (infoLists.size() > 0) {
					int lac = infoLists.get(0).getLac();
					terminalInfo.setLac((short) lac);
				}
			} catch (Exception e) {
				terminalInfo.setImei("");
				terminalInfo.setLac((short) 0);
			}

			// 防止imsi为null
			String imsi = getImsi(context);
			// An empty IMSI matches none of the prefixes below and so yields tag "0".
			imsi = imsi == null ? "" : imsi;
			terminalInfo.setImsi(imsi);
			// 获取运营商代码
			String operatorTag = "0";
			if (imsi == null) {
				operatorTag = "4";
			} else {
				// The operator tag comes from the IMSI prefix: "46000" or "46002" gives "1",
				// "46001" gives "2" and "46003" gives "3". For example, "460011234567890" starts
				// with "46001" and yields "2".
				if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
					operatorTag = "1";
				} else if (imsi.startsWith("46001")) {
					operatorTag = "2";
				} else if (imsi.startsWith("46003")) {
					operatorTag = "3";
				} else {
					operatorTag = "0";
				}
			}
			terminalInfo.setProvidersName(operatorTag);
			terminalInfo.setSmsCenter("");

			terminalInfo.setNetworkType(NetworkUtils.getNetworkType(context));
			// Null is stored when no non-loopback IPv4 address is found.
			terminalInfo.setIp(getIpAddress());

			terminalInfo.setAppId(getAppId(context));
			terminalInfo.setChannelId(getChannelId(context));

			terminalInfo.setCpuType(getCpuType());
		}

		return terminalInfo;
	}

	/**
	 * Description:获取应用标识
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppId(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Reads the "appid" string from the application's manifest meta-data. Any exception
			// gives "", including one caused by missing meta-data.
			return applicationInfo.metaData.getString("appid");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Description:获取渠道Id
	 * 
	 * @param context
	 * @return
	 */
	public static String getChannelId(Context context) {
		// The per-package config file on external storage takes precedence, and the manifest value
		// is used only when that file gives an empty id.
		String channelId = getChannelIdConfig(context.getPackageName());
		// 如果获取到的CHANNELID不为空，则直接返回该CHANNELID
		if (!TextUtils.isEmpty(channelId)) {
			return channelId;
		}
		channelId = getManifestChannelId(context);

		return channelId;
	}

	/**
	 * 获取手机总内存数(MB)
	 * 
	 * @return
	 */
	private static int getRamSizeMb() {
		String path = "/proc/meminfo";
		int totalMb = 0;
		FileReader fr = null;
		try {
			fr = new FileReader(path);
		} catch (FileNotFoundException e1) {
			return totalMb;
		}
		BufferedReader br = new BufferedReader(fr, 8192);
		try {
			// /proc/meminfo 第一行是总内存信息
			String line = br.readLine();

			// The first line of /proc/meminfo holds the total in kB. For example, "MemTotal:
			// 2048000 kB" splits on whitespace into "MemTotal:", "2048000" and "kB", and 2048000 /
			// 1024 gives 2000 MB.
			String[] array = line.split("\\s+");
			totalMb = Integer.valueOf(array[1]) / 1024;
			br.close();
			return totalMb;
		} catch (IOException e) {

			return totalMb;
		}
	}

	/**
	 * Description:获取ip信息
	 * 
	 * @return
	 */
	private static String getIpAddress() {
		// Walks every network interface and each of its addresses, and returns the first
		// non-loopback address whose text form is IPv4. IPv6 addresses are passed over, and null
		// is returned when nothing matches or enumeration fails.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// 如果不是回环地址
					if (!inetAddress.isLoopbackAddress()) {
						String ipaddress = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipaddress)) {
							return ipaddress;
						}
					}
				}
			}
		} catch (Exception ex) {

		}
		return null;
	}

	/**
	 * Description:获取Cpu型号
	 * 
	 * @return
	 */
	private static String getCpuType() {
		// 读取/proc/cpuinfo的第一行
		String[] cmd = { "/system/bin/cat", "/proc/cpuinfo" };
		// Returns "" if the command cannot run or its output cannot be read. The child process is
		// destroyed in the finally block either way.
		String cpuType = "";
		ProcessBuilder pb = null;
		Process process = null;
		BufferedReader bufferedReader = null;
		InputStreamReader inputStreamReader = null;
		InputStream in = null;
		try {
			// 启动一个新进程执行命令
			pb = new ProcessBuilder(cmd);
			// 设置进程的工作目录
			pb.directory(new File("/system/bin/"));
			// 合并标准错误和标准输出
			pb.redirectErrorStream(true);
			// 启动一个进程
			process = pb.start();
			// 获取子进程的输出流
			in = process.getInputStream();

			// 方便读取子进程终端的输出流
			inputStreamReader = new InputStreamReader(in, "UTF-8");
			bufferedReader = new BufferedReader(inputStreamReader);

			// 读取子进程终端的内容
			String loggerInfo = bufferedReader.readLine();
			// Keeps the text after the first colon of the first output line; for example,
			// "Processor : ARMv7 rev 0" gives "ARMv7 rev 0". A line with no colon gives index -1,
			// so the whole trimmed line is kept.
			int index = loggerInfo.indexOf(":");
			cpuType = loggerInfo.substring(index + 1).trim();

			bufferedReader.close();
			inputStreamReader.close();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// 结束子进程，并关闭它的流
			if (process != null) {
				process.destroy();
			}
		}

		return cpuType;
	}

	public static String getMacAddress(Context context) {
		// Unlike the other getters, nothing is caught here, so failures reach the caller.
		WifiManager wifiMan = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();

		return wifiInfo.getMacAddress();
	}

	/**
	 * 获取渠道从配置文件读取
	 * 
	 * @return
	 */
	public static String getChannelIdConfig(String packageName) {

		// The directory and an empty jrinfo.cfg are created if absent, so the load below normally
		// finds a file. A failed creation only prints, and the load then reports its own error.
		File file = new File("/sdcard/.sdk.com.joyreach/" + packageName);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(file, "jrinfo.cfg");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Properties properties = new Properties();
		try {
			InputStream inputStream = new FileInputStream(file);
			properties.load(inputStream);
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A missing "channelid" key, or a load that failed, leaves the property null, and null is
		// returned as "".
		String channelId = properties.getProperty("channelid");
		if (channelId == null) {
			channelId = "";
		}
		return channelId;
	}

	/**
	 * 保存渠道号到配置文件
	 * 
	 * @param packageName
	 * @param channelId
	 */
	public static void saveChannelIdConfig(String packageName,
			String channelId) {

		File file = new File("/sdcard/.sdk.com.joyreach/" + packageName);
		if (!file.exists()) {
			file.mkdirs();
		}
		File property = new File(file, "jrinfo.cfg");
		if (!property.exists()) {
			try {
				property.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The existing file is loaded first, so other keys in it survive when the whole file is
		// rewritten below with the new channelid.
		Properties properties = new Properties();
		try {
			InputStream inputStream = new FileInputStream(property);
			properties.load(inputStream);
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		properties.setProperty("channelid", channelId);
		try {
			OutputStream outputStream = new FileOutputStream(property);
			// The second argument is written as a comment header line at the top of the file,
			// ahead of the properties.
			properties.save(outputStream, "channelid" + "="
					+ channelId);
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取从清单文件读取渠道号
	 * 
	 * @param context
	 * @return
	 */
	public static String getManifestChannelId(Context context) {
		// From AndroidManifest
		String channelId = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Bundle.getString returns null when meta-data exists but lacks "channel_id", so this
			// method can return null as well as "". An exception, such as one caused by absent
			// meta-data, keeps "".
			channelId = applicationInfo.metaData
					.getString("channel_id");
		} catch (Exception ex) {

		}
		return channelId;
	}

	/**
	 * 
	 * 获取终端IMSI号,获取不到时尝试getSubscriberIdGemini，仍获取不到时使用本地保存的标识
	 * 
	 * @param context
	 * @return
	 */
	private static String getImsi(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Lookup order: the standard subscriber id first, then a dual-SIM
		// getSubscriberIdGemini(int) found by reflection and tried with slot 1 and then slot 0,
		// and finally the locally saved device id. Reflection failures only print, so the chain
		// moves on.
		String imsi = tm.getSubscriberId();
		if (imsi == null) {
			Class<?> clazz = tm.getClass();
			try {
				Method method = clazz.getMethod("getSubscriberIdGemini",
						int.class);
				if (method != null) {
					try {
						imsi = (String) method.invoke(tm, 1);
						if (imsi == null) {
							imsi = (String) method.invoke(tm, 0);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		if (imsi == null) {
			// getDeviceId always returns a non-null string, so getImsi never returns null.
			imsi = getDeviceId();
		}

		return imsi;
	}

	/**
	 * 获取保存在BASE_DIR/phoneInfo/uuidInfo中的设备标识,不存在时生成随机UUID并保存
	 * 
	 * @return
	 */
	private static String getDeviceId() {
		String deviceId = null;
		String dir = BASE_DIR + "/" + PHONE_INFO_DIR;
		String uuidInfo = dir + "/" + UUID_INFO_FILE;
		File file = new File(uuidInfo);
		// An existing id file is read only while external storage is mounted. Its whole content
		// becomes the id, even if it is empty.
		if (PackageUtil.isExternalStorageMounted() && file.exists()) {
			try {
				deviceId = FileUtils.readFileToString(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (deviceId == null) {
			// With no stored id, a fresh random UUID is generated and written so that later runs
			// read the same value. If the directory cannot be made, or createNewFile returns
			// false, the new UUID is returned unsaved and a different one is generated next time.
			deviceId = UUID.randomUUID().toString();
			File dirFile = new File(dir);
			File uuidFile = new File(uuidInfo);
			if (dirFile.exists() || dirFile.mkdirs()) {
				if (!uuidFile.exists()) {
					try {
						if (!uuidFile.createNewFile()) {
							return deviceId;
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				try {

					// The false flag overwrites rather than appends, so the file holds exactly one
					// id.
					FileWriter writer = new FileWriter(uuidFile, false);
					BufferedWriter bfwriter = new BufferedWriter(writer);
					bfwriter.write(deviceId);
					bfwriter.flush();
					bfwriter.close();
					writer.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return deviceId;
	}
}
