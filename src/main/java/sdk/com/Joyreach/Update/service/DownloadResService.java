/*
 * Downloads a batch of resource files for one resource version. startDownload splits three
 * "#J#"-joined lists and drops entries whose path leaves the resource directory. It then checks
 * ResourceDatabase to choose which entries to fetch, recording new ones, and starts a
 * ResDownloadThread if none is running. The thread deletes the target files, downloads each in
 * turn with up to three attempts, and raises each entry's stored version. It stores the resource
 * version as config only when every file succeeded. The running flag marks a batch in progress and
 * stops it between files.
 */
package sdk.com.Joyreach.Update.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import sdk.com.Joyreach.Update.model.FileEntry;
import sdk.com.Joyreach.Update.data.ResourceDatabase;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.util.FileUtils;

public class DownloadResService extends Service {

	private ResDownloadThread downloadThread = null;
	private String resDir;
	private int resVersion;

	private Context appContext;
	private boolean running = false;

	private final DownloadResServiceCallback.DownloadResServiceCallbackStub binder = new DownloadResServiceCallback.DownloadResServiceCallbackStub() {
		@Override
		public final boolean isRunning()
				throws android.os.RemoteException {
			return running;
		}

		@Override
		public final boolean hasResourceVersion(int resVersion) throws RemoteException {
			// The stored config value is parsed as an int and must match the requested version
			// exactly.
			int localVersion=Integer.parseInt(ResourceDatabase.getInstance(appContext)
						.getConfigValue("update_key_resource_version"));
			return localVersion==resVersion;
		}

		@Override
		public final void startDownload(int resVersion, String urlList,
				String dirList, String nameList) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
				intent.putExtra("com.Joyreach.Update.PROGRESSCMD", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				DownloadResService.this.getApplicationContext()
						.sendBroadcast(intent);
				return;
			}

			// Fields are set before the thread starts, because the thread reads resVersion when
			// updating entries.
			DownloadResService.this.resVersion = resVersion;
			DownloadNotifier.getInstance(DownloadResService.this.getApplicationContext());
			DownloadResService.this.resDir = DownloadNotifier.getResDir(DownloadResService.this.getPackageName());
			
			File fs = new File(resDir);
			if (!fs.exists()) {
				fs.mkdirs();
			}

			List<String> urlArray = new ArrayList<String>();
			List<String> localDirArray = new ArrayList<String>();
			List<String> nameArray = new ArrayList<String>();

			// The three lists arrive as "#J#"-separated strings
			String[] curUrlArray = urlList.split("#J#");
			String[] curDirArray = dirList.split("#J#");
			String[] curNameArray = nameList.split("#J#");
			
			for (int i = 0; i < curUrlArray.length; i++) {
				// The path is joined with no separator added, so each directory must carry its own
				// separators; for example, with resDir /sd/res/ and directory "../x/", the
				// canonical path /sd/x/... is rejected.
				if (!isInsideResDir(resDir + curDirArray[i] + curNameArray[i])) {
					continue;
				}
				FileEntry entry = ResourceDatabase
						.getInstance(appContext)
						.getResource(resDir+ curDirArray[i]
								+ curNameArray[i]);
						
				// A new entry is inserted at resVersion and queued even if its URL is empty; an
				// existing entry at or below resVersion is queued only with a non-empty URL; a
				// newer stored entry is skipped.
				if (entry == null) {
					urlArray.add(curUrlArray[i]);
					localDirArray.add(resDir + curDirArray[i]);	
					nameArray.add(curNameArray[i]);
					ResourceDatabase
							.getInstance(appContext)
							.insertResource((resDir + curDirArray[i] + curNameArray[i]),
									curNameArray[i], resVersion);
				} else if (entry.getVersion() <= resVersion) {
					if (!TextUtils.isEmpty(curUrlArray[i])) {
						urlArray.add(curUrlArray[i]);
						localDirArray.add(resDir + curDirArray[i]);	
						nameArray.add(curNameArray[i]);
					}
				}
			}
			Log.e("DownloadResService", "urlArray.length:"+curUrlArray.length);
													  
			// When a batch is already running, the lists just built are discarded, but the
			// database inserts above remain.
			if (!running) {
				running = true;
				downloadThread = new ResDownloadThread(urlArray, localDirArray, nameArray);
				downloadThread.start();
			}
		}
	};

	final class ResDownloadThread extends Thread {
		private int retryCount = 0;
		private int completeRes = 0;
		private List<String> urlArray;
		private List<String> localDirArray;
		private List<String> nameArray;
		
		/**
		 * Written by downloadFile so the loop knows whether the last file was fetched.
		 */
		private boolean lastSuccess = false;

		public ResDownloadThread(List<String> urlArray,
				List<String> localDirArray, List<String> nameArray) {
			this.urlArray = urlArray;
			this.localDirArray = localDirArray;
			this.nameArray = nameArray;
		}

		@Override
		public final void run() {
			try {
				File tempFile;
				// Every target file is deleted before any download starts; failures while deleting
				// are ignored.
				for (int k = 0; k < localDirArray.size(); k++) {
					File fs = new File(localDirArray.get(k));
					if (!fs.exists()) {
						fs.mkdirs();
					}

					tempFile = new File(fs, nameArray.get(k));
					if (tempFile.isFile()) {
						if (tempFile.exists()) {
							tempFile.delete();
						}
					}
				}
			} catch (Exception exp) {

			}

			for (int i = 0; i < localDirArray.size(); i++) {
				// Stops before the next file once onDestroy or exhausted retries clear running.
				if (!running) {
					break;
				}
				String curUrl = urlArray.get(i);
				String localPath = localDirArray.get(i) + nameArray.get(i);

				downloadFile(curUrl, localPath);

				if (lastSuccess) {
					completeRes++;
					FileEntry entry = ResourceDatabase.getInstance(
							appContext).getResource(
							localPath);
					if (entry != null) {
						// Entries inserted by startDownload already carry resVersion and are left
						// as they are.
						if (entry.getVersion() < resVersion) {
							ResourceDatabase
									.getInstance(appContext)
									.updateResource(
											localPath,
											nameArray.get(i), resVersion);	
						}
					}

					Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
					intent.putExtra("com.Joyreach.Update.PROGRESSKEY",
							completeRes + "/" + localDirArray.size());
					intent.putExtra("com.Joyreach.Update.PROGRESSCMD", 5);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.sendBroadcast(intent);
				}
			}

			// An empty batch also matches (0 == 0), so the version is stored with nothing
			// downloaded.
			if (completeRes == localDirArray.size()) {
				ResourceDatabase
						.getInstance(getApplicationContext())
						.setConfigValue(
								"update_key_resource_version",
								resVersion+"");
				Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
				intent.putExtra("com.Joyreach.Update.PROGRESSCMD", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.sendBroadcast(intent);
				
			} else {
				Intent intent = new Intent("com.Joyreach.Update.PROGRESS");
				intent.putExtra("com.Joyreach.Update.PROGRESSCMD", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.sendBroadcast(intent);
			}

			running = false;
		}

		private void downloadFile(String url, String localPath) {
			lastSuccess = false;
			HttpURLConnection httpUrl;
			int responseCode;
			String requestString = "application/x-www-form-urlencoded";
			// setDefaultRequestProperty is static, so this header becomes the default for
			// HttpURLConnections created later in the process.
			HttpURLConnection.setDefaultRequestProperty("Content-Type",
					requestString);
			try {
				httpUrl = (HttpURLConnection) (new URL(url)).openConnection();
				httpUrl.setReadTimeout(10 * 1000);
				httpUrl.setConnectTimeout(10 * 1000);

				responseCode = httpUrl.getResponseCode();

				if (responseCode != HttpURLConnection.HTTP_OK) {
					retryDownload(url, localPath);
				} else {
					retryCount = 0;
					InputStream is = httpUrl.getInputStream();
					OutputStream os = new FileOutputStream(new File(localPath));
					FileUtils.copyStream(is, os);
					lastSuccess = true;
					httpUrl.disconnect();
				}

			} catch (IOException exp) {
				retryDownload(url, localPath);
				exp.printStackTrace();
			}
		}

		/**
		 * retryCount is reset only by a 200 reply, so failures count across files until then; the
		 * third consecutive failure clears running, ending the batch after this file, and deletes
		 * the partial file.
		 */
		private void retryDownload(String url, String localPath) {
			Log.e("DownloadResService", "url:" + url);
			retryCount++;
			if (retryCount < 3) {
				downloadFile(url, localPath);
			} else {
				running = false;
				File temp = new File(localPath);
				if (temp.exists()) {
					temp.delete();
				}
		    }
		}

	}

	private boolean isInsideResDir(String path) {
		try {
			String base = new File(resDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Adding the trailing separator keeps a sibling such as /sd/res2 from matching base
			// /sd/res; any IOException rejects the path.
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.appContext = getApplicationContext();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thread is not waited for: it stops before the next file once running is false
		running = false;
		if (downloadThread != null) {
			downloadThread = null;
		}
	}

}
