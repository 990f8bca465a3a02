/*
 * Downloads one APK version over HTTP into a temp file, resuming from the temp file's existing
 * length. When complete, it renames the file to the .apk path and compares its MD5 with the
 * expected value. Progress and outcome go to the Handler as Messages whose obj is a Bundle holding
 * the package name: what 1 for progress, 2 for failure, 3 for success, 4 for an early stop, and a
 * closing 6 that run always sends with the sizes and result code. connect and reconnect call each
 * other for retries, and cancel clears the volatile running flag that the copy loop and retry
 * check read.
 */
package sdk.com.Joyreach.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.net.http.NetworkUtils;
import sdk.com.Joyreach.util.PackageUtil;

public final class DownloadApkThread extends Thread {

	private Context context;
	private String packageName = null;
	private String md5 = null;
	private String url = null;

	private String tempPath = null;
	private String apkPath = null;
	private String dir = null;
	private Handler handler = null;
	/**
	 * Percent of the whole file, 0 to 100, counting the bytes already present before this run.
	 */
	private float progress = 0.0f;

	/**
	 * The response's content length plus the resume offset.
	 */
	private int totalSize;
	/**
	 * Starts as the temp file's length and grows as each chunk is written; it doubles as the next
	 * write and range position.
	 */
	private int offset;
	/**
	 * Bytes written in this run only, excluding the part that was resumed.
	 */
	private int downloadSize;
	private int retryCount = 0;

	// 1: not finished, 2: failed, 3: succeeded
	private int result = 1;

	/**
	 * Volatile because cancel runs on another thread while run reads the flag in the copy loop and
	 * before each retry.
	 */
	private volatile boolean running = true;
	private int userId;
	private int version;

	public DownloadApkThread(Context context, Handler handler,
			String packageName, int userId, int version, String url, String md5) {
		this.context = context;
		this.handler = handler;
		this.packageName = packageName;
		this.md5 = md5;
		this.userId = userId;
		this.url = url;
		this.version = version;

		Log.e("DownloadApkThread", "mURL=" + this.url);
		DownloadNotifier.getInstance(this.context);
		this.dir = DownloadNotifier.getApkDir(packageName);
		// For example, package "com.a" at version 3 gives com.a_r3.tmp and com.a_r3.apk, so files
		// for different versions never share a path.
		this.tempPath = dir + File.separator + this.packageName + "_r"
				+ this.version + ".tmp";
		this.apkPath = dir + File.separator + this.packageName + "_r"
				+ this.version + ".apk";
	}

	public final void run() {
		// remove files left by older versions
		try {
			// For version 3 this removes the _r1 and _r2 files. Any error here is only logged, and
			// the download still goes ahead.
			for (int i = 1; i < version; i++) {
				String pathTmp = dir + File.separator + packageName + "_r" + i
						+ ".tmp";
				String pathApk = dir + File.separator + packageName + "_r" + i
						+ ".apk";

				File f = new File(pathTmp);
				if (f.exists()) {
					f.delete();
				}

				File fApk = new File(pathApk);
				if (fApk.exists()) {
					fApk.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			FileInputStream in = null;
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}

			f = new File(tempPath);
			if (!f.exists()) {
				f.createNewFile();
			}
			in = new FileInputStream(f);
			// The byte count the temp file reports becomes the resume offset; for a newly created
			// file it is 0.
			offset = in.available();
			in.close();
		} catch (Exception e) {
			{
				Message msg = new Message();
				msg.what = 2; // download failed
				Bundle bundle = new Bundle();
				bundle.putString("download_handler_bundle_package_name",
						packageName);
				msg.obj = bundle;
				handler.sendMessage(msg);
			}

			e.printStackTrace();
			running = false;
			// Setting this skips the connect step below, but the closing what 6 message is still
			// sent.
			result = 2;
		}

		// the download directory or temp file could not be made: no connection
		if (result != 2) {
			try {
				// connect handles its own IOExceptions by calling reconnect, so this catch only
				// sees other exceptions.
				connect();
			} catch (Exception e) {
				e.printStackTrace();
				{
					Message msg = new Message();
					msg.what = 2; // download failed
					Bundle bundle = new Bundle();
					bundle.putString("download_handler_bundle_package_name",
							packageName);
					msg.obj = bundle;
					handler.sendMessage(msg);
				}

				result = 2;
			}
		}

		{
			Message msg = new Message();
			msg.what = 6; // download finished
			Bundle bundle = new Bundle();
			bundle.putString("download_handler_bundle_package_name", packageName);
			bundle.putInt("download_handler_bundle_version", version);
			bundle.putInt("download_handler_bundle_total_size", totalSize);
			bundle.putInt("download_handler_bundle_offset", offset);
			bundle.putInt("download_handler_bundle_download_size", downloadSize);
			bundle.putInt("download_handler_bundle_download_result", result);
			bundle.putInt("download_handler_bundle_user_id", userId);
			msg.obj = bundle;
			handler.sendMessage(msg);
		}
		running = false;
	}

	private void downloadFile(HttpURLConnection conn, String path,
			String savePath) throws IOException {
		downloadSize = 0;
		totalSize = (int) NetworkUtils.getContentLength(conn);
		// A zero or negative length is treated as a failed attempt: the IOException reaches
		// connect's catch, which calls reconnect.
		if (totalSize <= 0) {
			// the caller reconnects on IOException
			throw new IOException();
		}
		// For example, 1000 bytes already on disk plus a content length of 3000 gives totalSize
		// 4000 and a starting progress of 25.
		totalSize += offset;
		RandomAccessFile raf = new RandomAccessFile(path, "rw");
		try {
			raf.seek(offset);
			InputStream in = conn.getInputStream();
			byte[] buff = new byte[2 * 1024];
			int realSize = in.read(buff, 0, buff.length);
			progress = (offset * 100.0f) / totalSize;
			// The loop ends on cancel, at end of stream, or when offset reaches totalSize. A
			// cancel leaves the temp file in place for a later resume.
			while (running && realSize > 0 && offset < totalSize) {
				raf.write(buff, 0, realSize);
				offset += realSize;
				downloadSize += realSize;
				progress = (offset * 100.0f) / totalSize;

				Message msg = new Message();
				msg.what = 1; // progress update
				Bundle bundle = new Bundle();
				bundle.putString("download_handler_bundle_package_name",
						packageName);
				bundle.putFloat("download_handler_bundle_progress", progress);
				msg.obj = bundle;
				handler.sendMessage(msg);

				realSize = in.read(buff, 0, buff.length);
			}
			conn.disconnect();
			// Only a complete file is renamed and checked. A short file, such as after a cancel,
			// reports what 4 and leaves result at 1.
			if (offset == totalSize) {
				File tempFile = new File(path);
				File apkFile = new File(savePath);
				tempFile.renameTo(apkFile);
				String fileMd5 = "";
				try {
					fileMd5 = PackageUtil.computeMd5(savePath);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}

				// If the digest does not match, the renamed .apk is deleted and failure is
				// reported instead of success.
				if (!fileMd5.equals(md5)) {
					apkFile.delete();
					result = 2;
					Message msg = new Message();
					msg.what = 2; // download failed
					Bundle bundle = new Bundle();
					bundle.putString("download_handler_bundle_package_name",
							packageName);
					msg.obj = bundle;
					handler.sendMessage(msg);
				} else {
					{
						Message msg = new Message();
						msg.what = 3; // download succeeded
						Bundle bundle = new Bundle();
						bundle.putString("download_handler_bundle_package_name", packageName);
						bundle.putInt("download_handler_bundle_version", version);
						msg.obj = bundle;
						handler.sendMessage(msg);
						result = 3;
					}
				}
			} else {
				Message msg = new Message();
				msg.what = 4; // stopped before completion
				Bundle bundle = new Bundle();
				bundle.putString("download_handler_bundle_package_name", packageName);
				msg.obj = bundle;
				handler.sendMessage(msg);
			}
		} finally {
			try {
				raf.close();
			} catch (Exception e) {
			}
		}
	}

	private void connect() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(10 * 1000);
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestProperty("User-Agent", "NetFox");
			// Asks for the bytes from offset onward so that a partial temp file can be continued.
			conn.setRequestProperty("RANGE", "bytes=" + offset + "-");
			int responseCode = conn.getResponseCode();
			// Any 4xx or 5xx status counts as a failed attempt.
			if (responseCode >= 400) {
				reconnect();
			} else {
				// A usable response resets the count, so a read failure after this gets fresh
				// retries.
				retryCount = 0;
				// the server ignored the range and sends the whole file: start over
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// Writing then restarts at byte 0 of the temp file, and totalSize becomes the
					// content length alone.
					offset = 0;
				}
				downloadFile(conn, tempPath, apkPath);
			}
		} catch (IOException e) {
			reconnect();
		}
	}

	private void reconnect() {
		Log.e("DownloadApkThread", "reconnect apk url:" + url);
		retryCount++;
		// Because retryCount starts at 0, the first call plus two retries make at most three tries
		// in a row. A cancel stops further retries.
		if (retryCount < 3 && running) {
			connect();
		} else {
			{
				Message msg = new Message();
				msg.what = 2; // download failed
				Bundle bundle = new Bundle();
				bundle.putString("download_handler_bundle_package_name",
						packageName);
				msg.obj = bundle;
				handler.sendMessage(msg);
			}

			result = 2;
			running = false;
		}
	}

	/**
	 * This only clears the flag; the thread notices it after its current read or connection
	 * attempt returns.
	 */
	public final void cancel() {
		running = false;
	}

	public final boolean isRunning() {
		return running;
	}
}
