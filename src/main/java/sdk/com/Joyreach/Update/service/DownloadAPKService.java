/*
 * Downloads an update APK for clients that bind to the service. The binder stub records the
 * notification texts and expected MD5, then starts one ApkDownloadThread unless the target file
 * already exists or a download is running. The shared downloading flag is both the busy marker and
 * the cancel signal read in the copy loop. The thread deletes files of lower versions and resumes
 * from the size of the .tmp file with an HTTP range request, making up to five attempts through
 * connect and reconnect. It then renames the finished file to .apk, checks its MD5 and reports the
 * outcome through ReportThread, with progress and results broadcast as command codes.
 */
package sdk.com.Joyreach.Update.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import edu.weltedor.cap.download.bto.FileDownloadResult;
import edu.weltedor.cap.download.bto.FileVerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.Update.manager.UpdateManager;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.net.http.NetworkUtils;
import sdk.com.Joyreach.util.PackageUtil;

public class DownloadAPKService extends Service {

	private ApkDownloadThread downloadThread = null;
	private String apkDir;
	private String apkName;
	/**
	 * Set by startDownload, cleared by the thread when it finishes, by stopDownload and by
	 * onDestroy.
	 */
	private boolean downloading = false;
	private String alertTitle;
	private String notifyTitle;
	private String notifyMsg;
	private String expectedMd5;

	private final DownloadApkServiceCallback.DownloadApkServiceCallbackStub binder = new DownloadApkServiceCallback.DownloadApkServiceCallbackStub() {

		@Override
		public final String getApkPath(int fileVersion)
				throws RemoteException {
			// This path uses getPackageName() while startDownload and the thread use the apkName
			// argument, so a file is found here only when the two are equal; a missing file gives
			// an empty string.
			String fsName = apkDir + File.separator + getPackageName() + "_r"
					+ fileVersion + ".apk";
			return !new File(fsName).exists() ? "" : fsName;
		}

		@Override
		public final boolean isApkDownloaded(int fileVersion)
				throws android.os.RemoteException {
			String fsName = apkDir + File.separator + getPackageName() + "_r"
					+ fileVersion + ".apk";

			return new File(fsName).exists();
		};

		@Override
		public final boolean isDownloading() {
			return downloading;
		}

		@Override
		public final void stopDownload() {
			// Clearing the flag makes the copy loop broadcast command 4 and break before its next
			// write; join then waits until the thread has sent its report and ended.
			if (downloadThread != null && downloadThread.isAlive()) {
				downloading = false;
				try {
					downloadThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public final void startDownload(int userId, int fileVersion, String apkName, String url,
				String alertTitle, String notifyTitle, String notifyMsg, String expectedMd5) {
			// Without mounted external storage, command 3 is broadcast and nothing is recorded or
			// started.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
				intent.putExtra("com.Joyreach.Update.PROGRESSCMD", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				DownloadAPKService.this.getApplicationContext()
						.sendBroadcast(intent);
				return;
			}
			DownloadAPKService.this.apkName = apkName;
			DownloadAPKService.this.alertTitle = alertTitle;
			DownloadAPKService.this.notifyTitle = notifyTitle;
			DownloadAPKService.this.notifyMsg = notifyMsg;
			DownloadAPKService.this.expectedMd5 = expectedMd5;

			String fsApkName = apkDir + "/" + apkName + "_r" + fileVersion
					+ ".apk";
			boolean apkExists = new File(fsApkName).exists();
			// A finished .apk for this version, or any running download, turns the call into a
			// no-op, although the texts and MD5 fields above have already been overwritten.
			if (!apkExists && !downloading) {
				downloading = true;
				downloadThread = new ApkDownloadThread(userId, fileVersion, url);
				downloadThread.start();
			}
		}
	};

	/**
	 * Sends the download log from its own thread so the download thread can finish at once;
	 * autoUpdate is always true.
	 */
	final class ReportThread extends Thread {
		private int userId;
		private boolean autoUpdate;
		private ArrayList<FileDownloadResult> results;

		public ReportThread(int userId,
				ArrayList<FileDownloadResult> results) {
			this.userId = userId;
			this.autoUpdate = true;
			this.results = results;
		}

		@Override
		public final void run() {
			UpdateManager updateManager = UpdateManager
					.getInstance(DownloadAPKService.this);
			updateManager.sendDownloadLog(userId, autoUpdate, results);
		}
	}

	final class ApkDownloadThread extends Thread {
		private String tempPath;
		private String apkPath;
		private int userId;
		private int version;
		/**
		 * Stays 2 unless a failure sets 1 or an MD5 match sets 0; the copy loop also sets 2 on
		 * cancel.
		 */
		private int resultCode = 2;
		private int retryCount = 0;
		/**
		 * Byte offset into the .tmp file: it starts as the file's length, is moved back by
		 * connect, and grows with each chunk written.
		 */
		private int downloadedBytes;
		private int fileSize;
		private String url;
		private float progress;
		private Context appContext = DownloadAPKService.this
				.getApplicationContext();
		private int transferSize;

		public ApkDownloadThread(int userId, int version, String url) {
			this.userId = userId;
			this.url = url;
			this.version = version;

			Log.e("DownloadAPKService", "url:" + this.url);
		}

		@Override
		public final void run() {
			tempPath = apkDir + File.separator + apkName + "_r" + version
					+ ".tmp";
			apkPath = apkDir + File.separator + apkName + "_r" + version
					+ ".apk";
			try {
				// Remove files left over from older versions
				for (int i = 1; i < version; i++) {
					String tmp = apkDir + File.separator + apkName + "_r" + i
							+ ".tmp";
					String apk = apkDir + File.separator + apkName + "_r" + i
							+ ".apk";
					File tmpFile = new File(tmp);
					if (tmpFile.exists()) {
						tmpFile.delete();
					}
					File apkFile = new File(apk);
					if (apkFile.exists()) {
						apkFile.delete();
					}
				}
			} catch (Exception exp) {
				Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
				intent.putExtra("com.Joyreach.Update.PROGRESSCMD", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.sendBroadcast(intent);

				exp.printStackTrace();
				DownloadAPKService.this.downloading = false;
				return;
			}
			try {
				File file = new File(apkDir);
				if (!file.exists()) {
					file.mkdirs();
				}
				File tmpFile = new File(tempPath);
				if (!tmpFile.exists()) {
					tmpFile.createNewFile();
				}
				// Resume from the size of the partial download
				FileInputStream fis = new FileInputStream(tmpFile);
				this.downloadedBytes = fis.available();
				fis.close();
			} catch (Exception exp) {
				Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
				intent.putExtra("com.Joyreach.Update.PROGRESSCMD", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.sendBroadcast(intent);

				exp.printStackTrace();
				DownloadAPKService.this.downloading = false;
			}
			try {
				// connect performs the whole transfer, retries included; its return value is not
				// used.
				connect();
			} catch (Exception e) {
				e.printStackTrace();
				Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
				intent.putExtra("com.Joyreach.Update.PROGRESSCMD", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.sendBroadcast(intent);

				resultCode = 1;
			}

			// The report is built whatever the outcome, so it may hold a zero file size after a
			// failed connection.
			FileVerInfo fv = new FileVerInfo();
			fv.setName(apkName);
			fv.setVer(version);

			FileDownloadResult fileDownloadResult = new FileDownloadResult();
			fileDownloadResult.setFileSize(fileSize);
			fileDownloadResult.setOffset(downloadedBytes);
			fileDownloadResult.setTransportSize(transferSize);
			fileDownloadResult.setResult(resultCode);
			fileDownloadResult.setFileVerInfo(fv);

			ArrayList<FileDownloadResult> downloadResults = new ArrayList<FileDownloadResult>();
			downloadResults.add(fileDownloadResult);
			new ReportThread(userId, downloadResults).start();

			DownloadAPKService.this.downloading = false;
		}

		private void transferTo(HttpURLConnection conn, String tmpPath,
				String curPath) throws IOException {
			RandomAccessFile fs = null;
			InputStream is = null;
			try {
				transferSize = 0;

				// The content length counts only the bytes of this response, so the offset is
				// added to get the full size; for example, with an offset of 872 and a 206 reply
				// of 4128 bytes, fileSize becomes 5000 and writing starts at byte 872.
				fileSize = (int) NetworkUtils.getContentLength(conn);

				if (fileSize <= 0) {
					// A missing or zero length raises IOException, which connect's catch turns
					// into a retry.
					throw new IOException();
				}
				fileSize += downloadedBytes;
				fs = new RandomAccessFile(tmpPath, "rw");
				fs.seek(downloadedBytes);

				is = conn.getInputStream();
				byte[] b = new byte[2048];
				int len = is.read(b, 0, b.length);

				progress = (downloadedBytes * 100.0f) / fileSize;
				// Ends at end of stream or once the offset reaches the expected size.
				while (len > 0 && downloadedBytes < fileSize) {
					if (!downloading) {
						Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
						intent.putExtra(
								"com.Joyreach.Update.PROGRESSCMD", 4);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.sendBroadcast(intent);

						DownloadAPKService.this.downloading = false;
						resultCode = 2;
						break;
					}

					fs.write(b, 0, len);
					downloadedBytes += len;
					transferSize = transferSize + len;
					progress = (downloadedBytes * 100.0f) / fileSize;

					Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
					intent.putExtra("com.Joyreach.Update.PROGRESSKEY",
							"" + progress);
					intent.putExtra("com.Joyreach.Update.PROGRESSCMD", 5);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.sendBroadcast(intent);

					len = is.read(b, 0, b.length);
				}
				conn.disconnect();

				// Only a complete file is renamed; a short stream leaves the .tmp file in place
				// for a later resume and leaves resultCode unchanged.
				if (downloadedBytes == fileSize) {
					File tmpFile = new File(tmpPath);
					File curFile = new File(curPath);
					tmpFile.renameTo(curFile);

					String md5 = "";
					try {
						md5 = PackageUtil.computeMd5(curPath);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					// When MD5 cannot be computed, md5 stays empty, so the comparison fails and
					// the renamed file is deleted.
					if (!md5.equals(expectedMd5)) {
						curFile.delete();
						Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
						intent.putExtra(
								"com.Joyreach.Update.PROGRESSCMD", 3);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						DownloadAPKService.this.getApplicationContext().sendBroadcast(intent);

						resultCode = 1;
					
					} else {
						Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
						intent.putExtra("com.Joyreach.Update.PROGRESSCMD", 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.sendBroadcast(intent);

					resultCode = 0;
					UpdateManager.getInstance(getApplicationContext());
					UpdateManager.showApkInstallNotification(curPath,
							alertTitle, notifyTitle, notifyMsg, AppResources.DrawableRes.jr_icon);

					}
				}
			} finally {
				// Closed also when a read error leads to a reconnect
				try {
					if (fs != null) {
						fs.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception ex) {
				}
			}
		}

		private HttpURLConnection connect() {
			// Each call moves the resume point back 128 bytes so the tail of the partial file is
			// fetched again; a retry moves it back once more, so 1000 becomes 872 and then 744.
			if (downloadedBytes > 128)
				downloadedBytes -= 128;

			HttpURLConnection httpUrl = null;
			try {
				httpUrl = (HttpURLConnection) (new URL(url)).openConnection();
				httpUrl.setReadTimeout(10 * 1000);
				httpUrl.setConnectTimeout(10 * 1000);
				httpUrl.setRequestProperty("User-Agent", "NetFox");
				httpUrl.setRequestProperty("RANGE", "bytes="
						+ downloadedBytes + "-");
				int responseCode = httpUrl.getResponseCode();

				// Status 400 or higher is retried, and any other status resets the retry count.
				if (responseCode >= 400) {
					reconnect();
				} else {
					retryCount = 0;
					// The server ignored the range and sends the whole file: start over
					if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
						downloadedBytes = 0;
					}
					transferTo(httpUrl, tempPath, apkPath);

				}
			} catch (IOException exp) {
				reconnect();
			}
			return httpUrl;
		}

		/**
		 * connect and reconnect call each other, so the count grows across consecutive failures;
		 * the fifth failure broadcasts command 3, sets resultCode 1 and clears the busy flag.
		 */
		private void reconnect() {
			Log.e("DownloadAPKService", "reconnect apk url:" + url);
			retryCount++;
			if (retryCount < 5) {
				connect();
			} else {
				Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
				intent.putExtra("com.Joyreach.Update.PROGRESSCMD", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				DownloadAPKService.this.getApplicationContext()
						.sendBroadcast(intent);
				resultCode = 1;
				DownloadAPKService.this.downloading = false;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DownloadNotifier.getInstance(getApplicationContext());
		// The binder methods build their paths from apkDir, which is set only here.
		this.apkDir = DownloadNotifier.getApkDir(getPackageName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A running copy loop sees the cleared flag at its next chunk and stops.
		downloading = false;
	}
}
