/*
 * Declares the download-control calls a screen makes on the APK download service, plus a Binder
 * stub that the service extends. asInterface only resolves a stub in the caller's own process,
 * because no proxy for another process is provided.
 */
package sdk.com.Joyreach.Update.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * APK下载服务的接口，界面绑定服务后通过它控制下载（服务与界面在同一进程）
 */
public interface DownloadApkServiceCallback extends IInterface {

	/** 已下载的apk路径，不存在时为空串 */
	String getApkPath(int fileVersion) throws RemoteException;

	/** 该版本的apk是否已下载完成 */
	boolean isApkDownloaded(int fileVersion) throws RemoteException;

	boolean isDownloading() throws RemoteException;

	/** 停止下载 */
	void stopDownload() throws RemoteException;

	/** 开始下载apk */
	void startDownload(int userId, int fileVersion, String apkName, String url, String alertTitle,
			String notifyTitle, String notifyMsg, String expectedMd5) throws RemoteException;

	/** 服务端的binder */
	public static abstract class DownloadApkServiceCallbackStub extends Binder implements DownloadApkServiceCallback {
		private static final String DESCRIPTOR = "sdk.com.Joyreach.Update.service.DownloadApkServiceCallback";

		public DownloadApkServiceCallbackStub() {
			// Registers this object under DESCRIPTOR, which lets queryLocalInterface in
			// asInterface find it.
			attachInterface(this, DESCRIPTOR);
		}

		public static DownloadApkServiceCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			// A binder from another process has no local interface, so the result there is null.
			return localInterface instanceof DownloadApkServiceCallback ? (DownloadApkServiceCallback) localInterface : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
