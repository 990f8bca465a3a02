/*
 * Drives an update download screen in one of two modes picked by updateState: 0 downloads a single
 * APK, 1 downloads a batch of resource files. onCreate unpacks the serialized update response from
 * the intent into either the APK fields or three "#J#"-joined lists of URLs, paths and names. It
 * then restarts and binds the service for that mode. retry runs 500 ms after each resume and
 * either finishes (opening the installer or the client screen) or asks the bound service to start
 * downloading. Progress and completion arrive as broadcasts handled by ProgressReceiver, which
 * updates the text and bar, records how many resource files are done and ends the activity when
 * finished.
 */
package sdk.com.Joyreach.Update.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.cap.download.bto.FileVerInfo;
import edu.weltedor.cap.download.bto.ResLocationInfo;
import edu.weltedor.cap.download.bto.xip.GetUpdateModResp;
import edu.weltedor.cap.download.bto.xip.GetUpdateResResp;

import java.util.ArrayList;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.Update.manager.UpdateManager;
import sdk.com.Joyreach.Update.service.DownloadAPKService;
import sdk.com.Joyreach.Update.service.DownloadApkServiceCallback;
import sdk.com.Joyreach.Update.service.DownloadResService;
import sdk.com.Joyreach.Update.service.DownloadResServiceCallback;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.util.NumberFormats;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.util.constants.AppConstants;

public class DownloadActivity extends AbstractUpdateActivity {

    /**
     * Typed proxy for the APK service. It is set in onServiceConnected only in mode 0 and cleared
     * on disconnect, so it stays null until binding completes.
     */
    DownloadApkServiceCallback apkService = null;

    private DownloadResServiceCallback resService = null;

    /**
     * Count of resource files the service has reported done, parsed from the "done/total" progress
     * string. onResume uses it to drop those entries from the lists before a retry.
     */
    private int completedCount;

    // 资源参数-----------------------------------------
    private StringBuffer downloadUrls = new StringBuffer(); // 存储资源下载的url

    /**
     * The three buffers are appended together, so entry i in each refers to the same file. For
     * example, the URL "root/img/a.png#J#" goes with the path "/img/#J#" and the name "a.png#J#".
     */
    private StringBuffer downloadPaths = new StringBuffer(); // 存储资源下载到本地的地址

    private StringBuffer downloadNames = new StringBuffer(); // 存储资源在路径下的名称

    private TextView progressText; // 显示下载进度

    private ProgressBar progressBar;

    private ProgressReceiver progressReceiver;

    /**
     * Its concrete class, module response or resource response, decides which fields onCreate
     * reads and whether the activity continues.
     */
    private AbstractXipResponse updateInfo;

    // 描述text
    private int[] loadingTexts;

    /**
     * Main-thread handler that only schedules textRotator.
     */
    private Handler handler = new Handler();

    private TextView loadingMessage;

    /**
     * Starts at 0 because onCreate shows loadingTexts[0] itself before the first rotation.
     */
    private int textIndex = 0;

    Button updateButton;

    /**
     * Number of resource files selected for download. It is only used as the denominator of the
     * initial "0/N" text.
     */
    private int fileTotal = 0;// 文件的数量

    // apk参数-----------------------------------------
    int modVer;
    /**
     * Copied from the first file location of a module response and passed unchanged to every
     * startDownload call.
     */
    String fileUrl;
    String rollMessage;
    String notifyTitle;
    String notifyMessage;
    String verifyCode;
    /**
     * Resource version from the resource response, sent to both hasResourceVersion and
     * startDownload.
     */
    private int resVer;

    /**
     * Full paths (resource dir + common path + name) of files that failed to unpack earlier. Any
     * listed file is downloaded again even if its version is not newer.
     */
    private ArrayList<String> skipFiles = new ArrayList<String>();

    /**
     * Shows the next loading text every 8 seconds and stops rescheduling after the last one. With
     * three texts, index 1 appears at 8 s and index 2 at 16 s; at 24 s textIndex becomes 3 and
     * nothing more is posted.
     */
    Runnable textRotator = new Runnable() {

        @Override
        public void run() {
            textIndex++;
            if (textIndex < loadingTexts.length) {
                loadingMessage.setText(loadingTexts[textIndex]);
                handler.postDelayed(textRotator, 8000L);
            }
        }

    };

    /**
     * Turns the binder into the typed interface for the current mode. In mode 0 the button label
     * follows whether a download is already running, so reopening the screen shows Pause during an
     * active download. In mode 1 hasResourceVersion is called only while the service is idle, and
     * its result is discarded.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                switch (updateState) {
                case 0:
                    apkService = DownloadApkServiceCallback.DownloadApkServiceCallbackStub
                            .asInterface(service);
                    if (apkService.isDownloading()) {
                        updateButton.setText(AppResources.StringRes.jr_pause);
                    } else {
                        updateButton.setText(AppResources.StringRes.jr_start);
                    }
                    break;
                case 1:
                    resService = DownloadResServiceCallback.DownloadResServiceCallbackStub
                            .asInterface(service);
                    if (!resService.isRunning()) {
                        resService.hasResourceVersion(resVer);
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both proxies makes retry and onResume skip their remote calls until the
            // service reconnects.
            apkService = null;
            resService = null;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before the update info is read, because the branches below and the service
        // chosen later depend on updateState.
        readUpdateType();
        updateInfo = (AbstractXipResponse) getIntent().getSerializableExtra("com.Joyreach.Update.info");
        boolean success = false;
        if (updateInfo != null) {
            if (updateInfo instanceof GetUpdateModResp) {
                GetUpdateModResp mod = (GetUpdateModResp) updateInfo;
                // Only the first file location is used. A null or empty list leaves success false,
                // and the activity finishes.
                if (mod.getFileLocationInfos() != null
                        && mod.getFileLocationInfos().size() > 0) {
                    modVer = mod.getFileLocationInfos().get(0).getModVer();
                    fileUrl = mod.getFileLocationInfos().get(0).getFileUrl();
                    verifyCode = mod.getFileLocationInfos().get(0)
                            .getFileVerifyCode();
                    rollMessage = mod.getRollMsg();
                    notifyTitle = mod.getNotifyTitle();
                    notifyMessage = mod.getNotifyMsg();
                    success = true;
                }
            } else if (updateInfo instanceof GetUpdateResResp) {
                GetUpdateResResp res = (GetUpdateResResp) updateInfo;
                // With no file locations there is nothing to download, so the client screen opens
                // at once. success stays false, so this activity also finishes.
                if (res.getFileLocationInfos().size() > 0) {
                    resVer = res.getResVer();
                    String rootUrl = res.getRootUrl();
                    if (rootUrl.trim().endsWith("/")) {
                        rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
                    }

                    // 解压失败的文件（完整路径：资源目录 + 公共路径 + 文件名）
                    skipFiles = getIntent()
                            .getStringArrayListExtra("update_bundle_uncompress_fail_files");
                    // The extra is absent on a normal update, so an empty list lets the contains()
                    // check below run.
                    if (skipFiles == null) skipFiles = new ArrayList<String>();
                    String resDir = DownloadNotifier.getInstance(getApplicationContext())
                            .getResDir(getPackageName());
                    for (ResLocationInfo info : res.getFileLocationInfos()) {
                        String path = info.getCommonPath();
                        // Normalises the common path to start and end with "/". For example, "img"
                        // becomes "/img/", which joins cleanly to rootUrl, resDir and the file
                        // name.
                        if (!path.startsWith("/")) {
                            path = "/" + path;
                        }
                        if (!path.endsWith("/")) {
                            path += "/";
                        }
                        for (FileVerInfo fileInfo : info.getFileVerInfo()) {
                            // Files whose version is not above getInitVersion are skipped unless
                            // skipFiles lists their full path.
                            int initVersion = UpdateManager.getInstance(
                                    getApplicationContext())
                                    .getInitVersion();
                            // 新版本的文件或解压失败的文件需要下载
                            if (fileInfo.getVer() > initVersion || skipFiles.contains(resDir + path + fileInfo.getName()))
                            {
                                // Each selected file appends to all three buffers at once, keeping
                                // them aligned by index.
                                fileTotal++;
                                downloadUrls.append(rootUrl + path
                                        + fileInfo.getName() + "#J#");
                                downloadNames.append(fileInfo.getName()
                                        + "#J#");
                                downloadPaths.append(path + "#J#");
                            }
                        }
                    }
                    success = true;
                } else {
                    onResourceUpdateFinished();
                }
            }
        }
        // On failure no layout is set, no receiver is registered and no service is started.
        if (!success) {
            finish();
        } else {
            setContentView(AppResources.LayoutRes.jr_download_activity);

            progressText = (TextView) findViewById(AppResources.IdRes.jr_tv_progress);
            progressBar = (ProgressBar) findViewById(AppResources.IdRes.jr_pb_update);
            loadingMessage = (TextView) findViewById(AppResources.IdRes.jr_tv_loading_msg);
            updateButton = (Button) findViewById(AppResources.IdRes.jr_btn_update);
            // Toggles the APK download by the button's current label: the Pause label stops the
            // service download, and any other label starts it with the stored APK fields. Only
            // mode 0 uses this, since mode 1 hides the button.
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // 服务调用成功后才改按钮文字，服务未连接时按钮保持原状
                        if (updateButton.getText()
                                .equals(getString(AppResources.StringRes.jr_pause))) {
                            apkService.stopDownload();
                            updateButton.setText(AppResources.StringRes.jr_start);
                        } else {
                            apkService
                                    .startDownload(
                                            AppConstants.userId,
                                            modVer,
                                            UpdateManager.getInstance(
                                                    getApplicationContext())
                                                    .getPackageName(), fileUrl,
                                            rollMessage, notifyTitle,
                                            notifyMessage, verifyCode);
                            updateButton.setText(AppResources.StringRes.jr_pause);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Receives the service's progress broadcasts until onDestroy unregisters it.
            progressReceiver = new ProgressReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.Joyreach.Update.PROGRESS");
            // 运行时注册的接收器须声明是否导出（targetSdkVersion 34在Android 14起不声明即抛出异常，标志自API 33起有）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(progressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(progressReceiver, filter);
            }

            loadingTexts = new int[] {
                    AppResources.StringRes.jr_downloading_bottom_text_1, AppResources.StringRes.jr_downloading_bottom_text_2,
                    AppResources.StringRes.jr_downloading_bottom_text_3
                    };

            // 设置软件更新状态主文本
            loadingMessage.setText(loadingTexts[0]);
            // First rotation fires after 8 s.
            handler.postDelayed(textRotator, 8000L);
            Intent bindIntent = new Intent();
            // Mode 0 shows a percentage and the Start button and binds the APK service. Mode 1
            // shows "0/total", hides the button and binds the resource service.
            switch (updateState) {
            case 0:
                progressText.setText("0.00%");
                updateButton.setText(AppResources.StringRes.jr_start);
                updateButton.setVisibility(View.VISIBLE);
                bindIntent.setClass(this, DownloadAPKService.class);

                break;
            case 1:
                progressText.setText("0/" + fileTotal);
                updateButton.setVisibility(View.GONE);
                bindIntent.setClass(this, DownloadResService.class);
                break;
            }
            // Any earlier binding of this connection is dropped, and the service is stopped and
            // started again before binding. unbindService throws when nothing is bound, and that
            // is ignored. startService keeps the service running independently of this binding.
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
            }
            stopService(bindIntent);
            startService(bindIntent);
            bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // When the resource service is idle after reporting some progress, the lists are
            // trimmed to the files not yet done. For example, 5 files with completedCount 2 keeps
            // entries 2 to 4 and shows "0/3". Resetting completedCount stops a later resume from
            // trimming again.
            if (resService != null && !resService.isRunning()
                    && completedCount != 0) {
                String[] urls = downloadUrls.toString().split("#J#");
                String[] paths = downloadPaths.toString().split("#J#");
                String[] names = downloadNames.toString().split("#J#");
                downloadUrls = new StringBuffer();
                downloadPaths = new StringBuffer();
                downloadNames = new StringBuffer();
                progressText.setText("0/" + (urls.length - completedCount));
                progressBar.setProgress(0);
                for (int i = completedCount; i < urls.length; i++) {
                    downloadUrls.append(urls[i] + "#J#");
                    downloadPaths.append(paths[i] + "#J#");
                    downloadNames.append(names[i] + "#J#");
                }
                completedCount = 0;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Runs on every resume, including the first. If the service is not connected within
        // retry's 500 ms delay, that pass does nothing.
        retry();
    }

    @Override
    public void retry() {
        // In mode 0, if the APK for modVer is already downloaded, the installer opens only when
        // the installed version code is lower; then state is cleared, the activity finishes and
        // the service stops. Otherwise the download starts and the button shows Pause. In mode 1,
        // when hasResourceVersion returns true and updateInfo is null, the client opens. Otherwise
        // startDownload receives the three joined lists.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    switch (updateState) {
                    case 0:
                        if (apkService != null) {
                            if (apkService.isApkDownloaded(modVer)) {
                                if (PackageUtil
                                        .getVersionCode(getApplicationContext()) < modVer) {
                                    PackageUtil
                                            .openApkInstaller(
                                                    getApplicationContext(),
                                                    apkService.getApkPath(modVer),
                                                    UpdateManager
                                                            .getInstance(
                                                                    getApplicationContext())
                                                            .getPackageName(),
                                                    modVer);
                                }
                                clearState();
                                finish();
                                Intent bindIntent = new Intent(DownloadActivity.this,
                                        DownloadAPKService.class);
                                stopService(bindIntent);
                                return;
                            } else {
                                updateButton.setText(AppResources.StringRes.jr_pause);
                                apkService
                                        .startDownload(
                                                AppConstants.userId,
                                                modVer,
                                                UpdateManager.getInstance(
                                                        getApplicationContext())
                                                        .getPackageName(),
                                                fileUrl, rollMessage,
                                                notifyTitle, notifyMessage,
                                                verifyCode);
                            }
                        }
                        break;
                    case 1:
                        if (resService != null) {
                            boolean upToDate = resService.hasResourceVersion(resVer);
                            if (upToDate && updateInfo == null) {
                                clearState();
                                onResourceUpdateFinished();
                                finish();

                                Intent bindIntent = new Intent(
                                        DownloadActivity.this,
                                        DownloadResService.class);
                                stopService(bindIntent);

                            } else {
                                resService.startDownload(resVer,
                                        downloadUrls.toString(),
                                        downloadPaths.toString(),
                                        downloadNames.toString());
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /** 读取更新类型：0 下载apk，1 下载资源 */
    private void readUpdateType() {
        loadUpdateState();
    }

    /** 资源更新完成，进入客户端界面 */
    private void onResourceUpdateFinished() {
        startClientActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of closing, so the screen and its
        // binding stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Either call throws if the matching bind or register never happened, as when onCreate
        // finished early. Those failures are ignored.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(progressReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private final class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 1 ends the download and closes the screen. 3 shows dialog 4 (APK) or 3 (resources),
            // only while this activity is on top, and clears state either way. 5 carries progress.
            // A missing extra gives -1, which is ignored.
            int cmd = intent.getIntExtra("com.Joyreach.Update.PROGRESSCMD", -1);
            if (cmd == 1) {

                Intent bindIntent = new Intent();
                switch (updateState) {
                case 0:
                    bindIntent.setClass(DownloadActivity.this,
                            DownloadAPKService.class);
                    try {
                        // Opens the installer with the path the service reports for modVer. The
                        // service itself is stopped after finish().
                        PackageUtil
                                .openApkInstaller(
                                        getApplicationContext(),
                                        apkService.getApkPath(modVer),
                                        UpdateManager.getInstance(
                                                getApplicationContext())
                                                .getPackageName(), modVer);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    clearState();
                    break;
                case 1:
                    bindIntent.setClass(DownloadActivity.this,
                            DownloadResService.class);
                    clearState();
                    
                    onResourceUpdateFinished();
                    break;
                }
                finish();
                stopService(bindIntent);
                Log.e("DownloadActivity", "DOUWLOAD FINISH");
            } else if (cmd == 3) {
                if (PackageUtil.isTopActivity(getApplicationContext(),
                        DownloadActivity.this.getClass().getName())) {
                    switch (updateState) {
                    case 0:
                        showDialog(4, null);
                        break;
                    case 1:
                        showDialog(3, null);
                        break;
                    }
                }
                clearState();
            } else if (cmd == 5) {
                String progress = intent
                        .getStringExtra("com.Joyreach.Update.PROGRESSKEY");
                switch (updateState) {
                case 0:
                    // APK progress arrives as a percent string. For example, "42.7" sets the bar
                    // to 42 after the int cast, and the text is that value formatted by
                    // TWO_DECIMALS with "%" appended.
                    float apkProgress = Float.parseFloat(progress);
                    progressText.setText(NumberFormats.TWO_DECIMALS.format(apkProgress)
                            + "%");
                    progressBar.setProgress((int) apkProgress);
                    break;
                case 1:
                    // Resource progress arrives as "done/total". For example, "3/8" stores 3 in
                    // completedCount and sets the bar to 3*100/8 = 37 by integer division.
                    String[] values = progress.split("/");
                    completedCount = Integer.parseInt(values[0]);
                    int resTotal = Integer.parseInt(values[1]);
                    progressText.setText(progress);
                    progressBar.setProgress(completedCount * 100 / resTotal);
                    break;
                }
            }

        }

    }
}
