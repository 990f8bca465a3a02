/*
 * Base dialog activity shared by the per-app promotion screens. Subclasses set targetPackage,
 * apkFileName, apkDir, appId and iconRes in onCreate, then call startCheck or showResumePrompt.
 * startCheck looks for the package off the main thread, then on the main thread does one of three
 * things: launches the installed app, opens the installer for an APK found on storage, or asks the
 * server for download details through requestApkInfo. The reply reaches handler, which shows
 * showUpdateDialog or showError. From the update dialog the user can install an existing file, or
 * start a DownloadApkThread registered with PromotionManager under targetPackage.
 */
package sdk.com.Joyreach.promotion.otheracvitivy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import edu.weltedor.cap.prom.bto.xip.GetApkResp;

import java.io.File;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.download.DownloadApkThread;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.exception.NetworkException;
import sdk.com.Joyreach.promotion.manager.PromGlobalState;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.util.FileUtils;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.util.constants.AppConstants;

/**   
 * <br>类描述: 推广其它APK下载的弹框界面基类
 */
public class PromOtherAppAbstractActivity extends Activity {

	/**
	 * Bound in onCreate. The show methods switch these between a spinner-only checking state and a
	 * state with icon, message and two buttons.
	 */
	protected ProgressBar checkingProgress;
	protected ImageView dividerView;
	protected ImageView iconView;
	protected TextView titleView;
	protected TextView messageView;
	protected LinearLayout buttonBar;
	protected Button rightButton;
	protected Button leftButton;

	protected String targetPackage;
	protected String apkFileName;
	/**
	 * startCheck sets this to the APK found on storage. showUpdateDialog then overwrites it with
	 * the versioned path the download writes to.
	 */
	protected String localApkPath;

	protected Transport transport;
	/**
	 * Read from the bundle of handler message 1. showUpdateDialog runs only when it is non-null
	 * and reads its title, version, url and verify code.
	 */
	protected GetApkResp apkResp;
	/**
	 * Created only by the update dialog's right button, and registered with PromotionManager
	 * before it starts.
	 */
	protected DownloadApkThread downloadTask;
	/** 形如PromXXXXXActivity.class的Activity，包含此Activity的Intent。 */
	protected Intent launchIntent;

	/**
	 * Set by subclasses. It is passed to DownloadHandler, and to showProgress when the resume
	 * prompt cancels a download.
	 */
	protected int appId;
	/** 通知栏的提示图标 */
	protected int iconRes;

	// installState取值域。
	private static final int INSTALL_NOT_INSTALLED = 1;
	/**
	 * installState is written on the check thread and read in the runnable posted afterwards to
	 * handler on the main thread.
	 */
	private static final int INSTALL_DOWNLOADED = 2;
	private static final int INSTALL_INSTALLED = 3;
	protected int installState = INSTALL_NOT_INSTALLED;
	/** 小应用本地存储的文件夹 */
	protected String apkDir = "";
	protected boolean needCheck = true;

	// ================================================================
	// Activity life cycle
	// ================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Subclasses call this before assigning their fields, so targetPackage is still null here.
		// showChecking shows the spinner state before any check runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jr_prom_download_dialog_activity);
		checkingProgress = (ProgressBar) findViewById(R.id.jr_pb_checking);
		dividerView = (ImageView) findViewById(R.id.jr_iv_dialog_divider);
		iconView = (ImageView) findViewById(R.id.jr_iv_dialog_icon);
		titleView = (TextView) findViewById(R.id.jr_tv_title);
		messageView = (TextView) findViewById(R.id.jr_tv_msg);
		rightButton = (Button) findViewById(R.id.jr_btn_right);
		leftButton = (Button) findViewById(R.id.jr_btn_left);
		buttonBar = (LinearLayout) findViewById(R.id.jr_btns_bar);
		showChecking();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// This runs on every resume, so these globals are rewritten whenever the dialog comes back
		// to the front.
		PromGlobalState.sessionState = 0;
		PromGlobalState.sessionMode = 3;
	}

	// ================================================================
	// Private messages
	// ================================================================

	private void showChecking() {

		// Checking state: only the spinner and title show. The icon, message and buttons stay
		// hidden until a result or an error arrives.
		checkingProgress.setVisibility(View.VISIBLE);
		dividerView.setVisibility(View.GONE);
		iconView.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
		buttonBar.setVisibility(View.GONE);
		titleView.setText(R.string.jr_checking_optimize_msg);
	}

	/**
	 * Subclasses override this to build launchIntent first, then call it.
	 */
	protected void startCheck() {

		// The package lookup and the recursive storage search run on a new thread. Their result
		// goes back to the UI through handler.post.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// An installed package takes precedence over any APK file on storage.
				if (PackageUtil.findInstalledPackage(getApplicationContext(), targetPackage) != null) {
					installState = INSTALL_INSTALLED;
				} else {
					StringBuffer sb = new StringBuffer();
					// Search order: apkDir first, then the whole /sdcard tree. Example: if
					// com.pip.android.apk is not in its apkDir but lies somewhere under /sdcard,
					// the second search fills sb and the state becomes INSTALL_DOWNLOADED.
					FileUtils.findFile(new File(apkDir), apkFileName, true, sb);
					if (TextUtils.isEmpty(sb.toString())) {
						FileUtils.findFile(new File("/sdcard"), apkFileName, true, sb);
						if (!TextUtils.isEmpty(sb.toString())) {
							installState = INSTALL_DOWNLOADED;
						}
					} else {
						installState = INSTALL_DOWNLOADED;
					}
					localApkPath = sb.toString();
					// This re-check makes installState INSTALL_NOT_INSTALLED whenever no path was
					// found, whatever value the field held before.
					if (TextUtils.isEmpty(localApkPath)) {
						installState = INSTALL_NOT_INSTALLED;
					}
				}

				handler.post(new Runnable() {
					@Override
					public void run() {

						PromGlobalState.clickedIconId = 0;
						switch (installState) {
							case INSTALL_DOWNLOADED:
								// Version 0 is passed here, while the update dialog passes the
								// server version.
								PackageUtil.openApkInstaller(getApplicationContext(), localApkPath, targetPackage, 0);
								finish();
								break;
							case INSTALL_INSTALLED:
								// getInstance runs before the static logLaunch call, and its
								// return value is discarded.
								PromotionManager.getInstance(getApplicationContext());
								PromotionManager.logLaunch(targetPackage, 0);
								Intent intent = getPackageManager().getLaunchIntentForPackage(targetPackage);
								// With no launch entry for the package, this falls back to an
								// Intent whose action is the package name. resolveActivity then
								// decides between starting it and showing a toast.
								if (intent == null) {
									intent = new Intent(targetPackage);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								}
								if (intent.resolveActivity(getPackageManager()) != null) {
									startActivity(intent);
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.jr_error_can_not_find_activity), Toast.LENGTH_SHORT).show();
								}
								finish();
								break;
							case INSTALL_NOT_INSTALLED:
								// Only this branch keeps the activity open, now waiting for the
								// server reply.
								requestApkInfo();
								break;
						}
					}
				});
			}
		}).start();
	}

	/** 请求小应用的下载地址 */
	protected final void requestApkInfo() {

		// Runs on the main thread, both from startCheck's posted runnable and from the error
		// dialog's retry button, so the spinner state is restored first.
		showChecking();
		transport = TransportFactory.createTransport(0);
		transport.setConnection(PromotionManager.getInstance(PromOtherAppAbstractActivity.this).getConnection());
		try {
			transport.connect();
			// handler is passed to requestApk, and its handleMessage expects message 1 with the
			// response bundle or message 2 with an error text.
			PromotionManager.getInstance(getApplicationContext()).requestApk(transport, handler, targetPackage);
		} catch (NetworkException ex) {
			ex.printStackTrace();
			// A connect failure shows the error dialog, whose retry button calls this method
			// again.
			showError(getString(R.string.jr_error_network));
		}
	}

	protected final void showUpdateDialog() {

		// When a download for this package is already registered, the dialog only toasts and
		// closes, so tapping the promotion again does not offer a second download.
		if (PromotionManager.getInstance(getApplicationContext()).getDownloadTasks().containsKey(targetPackage)) {
			Toast.makeText(getApplicationContext(), R.string.jr_optimizing, 2000).show();
			finish();
		} else {
			checkingProgress.setVisibility(View.GONE);
			dividerView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.VISIBLE);
			buttonBar.setVisibility(View.VISIBLE);

			// The server title and content are used only when the title is non-empty. Otherwise
			// built-in strings fill both views.
			if (!TextUtils.isEmpty(apkResp.getTitle())) {
				titleView.setText(apkResp.getTitle());
				messageView.setText(apkResp.getContent());
			} else {
				titleView.setText(R.string.jr_optimize_tip);
				messageView.setText(R.string.jr_optimize_msg);
			}
			DownloadNotifier.getInstance(getApplicationContext());
			// The path includes the version. For com.pip.android at version 7 it ends in
			// /com.pip.android_r7.apk, so a file from another version is not treated as existing.
			// The getInstance call before it has its result discarded.
			localApkPath = DownloadNotifier.getApkDir(targetPackage) + "/" + targetPackage + "_r" + apkResp.getVer() + ".apk";
			// Existence is checked once, when the dialog is built, and the click handler uses this
			// snapshot.
			final boolean apkExists = new File(localApkPath).exists();

			rightButton.setText(R.string.jr_optimize_now);
			leftButton.setText(R.string.jr_update_dialog_update_later);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					PromGlobalState.clickedIconId = 0;
					// An existing file opens the installer and leaves the dialog open. Only the
					// download branch calls finish.
					if (apkExists) {
						PackageUtil.openApkInstaller(PromOtherAppAbstractActivity.this, localApkPath, targetPackage, apkResp.getVer());
					} else {
						// This is checked again at click time, in case a download for the package
						// was registered after the dialog opened.
						if (!PromotionManager.getInstance(getApplicationContext()).getDownloadTasks().containsKey(targetPackage)) {
							Toast.makeText(getApplicationContext(), R.string.jr_optimize_to_background, 2000).show();
							PromotionManager.getInstance(getApplicationContext());
							PromotionManager.logDownloadStart(targetPackage, apkResp.getVer());
							// The subclass's launchIntent, which carries the pause extra, goes to
							// the DownloadHandler together with appId and iconRes.
							downloadTask = new DownloadApkThread(
									getApplicationContext(),
									new DownloadNotifier.DownloadHandler(apkResp.getName(), localApkPath, targetPackage, null, appId, iconRes, -1, apkResp.getVer(), launchIntent),
									targetPackage, AppConstants.userId, apkResp.getVer(), apkResp.getUrl(), apkResp.getFileVerifyCode());
							// The task is registered before start, so the containsKey checks see
							// it as soon as the thread runs.
							PromotionManager.getInstance(getApplicationContext()).putDownloadTask(downloadTask, targetPackage);
							downloadTask.start();
						}
						finish();
					}
				}
			});

			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes without starting anything.
					finish();
				}
			});
		}
	}

	/** 弹框显示错误信息 */
	protected final void showError(String errorMessage) {

		// Used for connect failures in requestApkInfo and for error messages from handler. Retry
		// reruns requestApkInfo, not the storage check.
		checkingProgress.setVisibility(View.GONE);
		dividerView.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		buttonBar.setVisibility(View.VISIBLE);

		titleView.setText(R.string.jr_error_title);
		messageView.setText(errorMessage);
		rightButton.setText(R.string.jr_dialog_retry);
		leftButton.setText(R.string.jr_dialog_quit);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestApkInfo();
			}
		});
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 恢复下载弹框 */
	protected final void showResumePrompt() {

		// Shown when a subclass is launched with the pause extra. Continue only closes the dialog
		// and leaves the download registered, while cancel removes it.
		checkingProgress.setVisibility(View.GONE);
		dividerView.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		buttonBar.setVisibility(View.VISIBLE);

		titleView.setText(R.string.jr_error_title);
		messageView.setText(R.string.jr_is_go_on_optimize);
		rightButton.setText(R.string.jr_go_on_optimize);
		leftButton.setText(R.string.jr_dialog_cancel);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the task for targetPackage, then calls showProgress for appId with empty
				// values before the dialog closes.
				PromotionManager.getInstance(getApplicationContext()).cancelDownload(targetPackage);
				DownloadNotifier.getInstance(getApplicationContext()).showProgress(appId, null, null, 0, 0, -1, null, null, null, false);
				finish();
			}
		});
	}

	// ================================================================
	// Handler
	// ================================================================

	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// msg.obj is cast before the switch, so a message whose obj is not a Bundle throws
			// ClassCastException, whatever its what.
			Bundle data = (Bundle) msg.obj;
			switch (msg.what) {
				case 1:
					// Message 1 carries the GetApkResp under this key. A missing value falls back
					// to the generic network error.
					apkResp = (GetApkResp) data.getSerializable("com.Joyreach.prom.getapkresp");
					if (apkResp != null) {
						showUpdateDialog();
					} else {
						showError(getString(R.string.jr_error_network));
					}
					break;
				case 2:
					// Message 2 carries the error text to display.
					showError(data.getString("com.Joyreach.prom.error"));
					break;
				default:
					break;
			}
		}
	};

}
