/*
 * Declares the control calls a screen makes on the resource download service, plus a Binder stub
 * that the service extends and that asInterface resolves within the same process.
 */
package sdk.com.Joyreach.Update.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 资源下载服务的接口，界面绑定服务后通过它控制下载（服务与界面在同一进程）
 */
public interface DownloadResServiceCallback extends IInterface {

	boolean isRunning() throws RemoteException;

	/** 本地资源版本是否已是该版本 */
	boolean hasResourceVersion(int resVersion) throws RemoteException;

	/** 开始下载资源，三个列表以"#J#"分隔 */
	void startDownload(int resVersion, String urlList, String dirList, String nameList) throws RemoteException;

	/** 服务端的binder */
	public static abstract class DownloadResServiceCallbackStub extends Binder implements DownloadResServiceCallback {
		private static final String DESCRIPTOR = "sdk.com.Joyreach.Update.service.DownloadResServiceCallback";

		public DownloadResServiceCallbackStub() {
			// attachInterface ties this object to DESCRIPTOR so asInterface can find it.
			attachInterface(this, DESCRIPTOR);
		}

		public static DownloadResServiceCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			// Returns the stub itself when the descriptor matches. Any other binder, including one
			// from a remote process, gives null.
			return localInterface instanceof DownloadResServiceCallback ? (DownloadResServiceCallback) localInterface : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
