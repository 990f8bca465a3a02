/*
 * Shows a download progress screen for an update and drives one of two remote services, chosen by
 * updateState: 0 downloads an APK through DownloadAPKService, 1 downloads resource files through
 * DownloadResService. onCreate reads the serialized update response from the intent, builds the
 * download parameters, registers a receiver for progress broadcasts, then restarts and binds the
 * chosen service. onResume calls retry, which after a short delay asks the bound interface to
 * start the download or ends the flow if the work is already done. Progress broadcasts then update
 * the bar and text, close the screen on completion, or show an error dialog.
 */
package sdk.com.Joyreach.Update.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import sdk.com.Joyreach.Update.callback.UpdateMarker;
import sdk.com.Joyreach.Update.manager.UpdateManager;
import sdk.com.Joyreach.Update.service.DownloadAPKService;
import sdk.com.Joyreach.Update.service.DownloadApkServiceCallback;
import sdk.com.Joyreach.Update.service.DownloadResService;
import sdk.com.Joyreach.Update.service.DownloadResServiceCallback;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.util.constants.AppConstants;
import sdk.com.Joyreach.util.NumberFormats;
import sdk.com.Joyreach.util.PackageUtil;

public class UpdateDownloadDialogActivity extends AbstractUpdateActivity {

  private ProgressBar progressBar;
  private ProgressReceiver progressReceiver;
  private TextView progressText, loadingMsg;
  private Button cancelButton;
  private DownloadApkServiceCallback apkService = null;
  private DownloadResServiceCallback resService = null;
  /**
   * Filled from the first file location of a module response in loadUpdateInfo and passed
   * unchanged to the APK service.
   */
  private int modVer;
  private String fileUrl, rollMsg, notifyTitle, notifyMsg, verifyCode;


  /**
   * Resource version from a resource response, used both to start the download and to check
   * whether it is already reached.
   */
  private int resVer;
  /**
   * Finished-file count parsed from the latest resource progress broadcast; onResume uses it to
   * drop finished entries from the queue.
   */
  private int completedCount;
  /**
   * Three parallel lists joined by "#J#", with every entry followed by the separator, so entry i
   * in each buffer describes the same file; for two files fileNames reads "a#J#b#J#".
   */
  private StringBuffer downloadUrls = new StringBuffer(), commonPaths = new StringBuffer(), fileNames = new StringBuffer();
  private Handler handler = new Handler();
  /**
   * String resources shown in turn under the bar by textRotator.
   */
  private int[] downloadTextIds;
  private int textIndex = 0;
  /**
   * Number of resource files queued by loadUpdateInfo, shown as "0/total" before the first
   * progress broadcast.
   */
  private int totalCount = 0;

  /**
   * Null when the intent carries no update info; loadUpdateInfo then returns false and onCreate
   * finishes.
   */
  private AbstractXipResponse updateResponse;
  private ArrayList<String> failedFiles = new ArrayList<String>();

  /**
   * Each run moves to the next text and reposts itself 8 s later until the last one is shown: with
   * three texts they change at 8 s and 16 s and then the posting stops.
   */
  Runnable textRotator = new Runnable() {
    @Override
    public final void run() {
      textIndex++;
      if (textIndex < downloadTextIds.length) {
        loadingMsg.setText(downloadTextIds[textIndex]);
        handler.postDelayed(textRotator, 8000);
      }
    }
  };

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Runs before anything below reads updateState.
    loadUpdateState();

    updateResponse =  (AbstractXipResponse)this.getIntent().getSerializableExtra("com.Joyreach.Update.info");

    // Must be set before loadUpdateInfo, which checks each file's full path against this list.
    failedFiles = getIntent().getStringArrayListExtra("update_bundle_uncompress_fail_files");
    if (failedFiles == null) failedFiles = new ArrayList<String>();

    if (!loadUpdateInfo()) {
      finish();
      if(updateSettings != null) {
        UpdateMarker marker = updateSettings;
      }
      return;
    }

    setContentView(AppResources.LayoutRes.jr_update_download_dialog_activity);

    //初始化进度、取消按钮
    progressText = (TextView) findViewById(AppResources.IdRes.jr_tv_progress);
    progressBar = (ProgressBar) findViewById(AppResources.IdRes.jr_pb_update);
    loadingMsg = (TextView) findViewById(AppResources.IdRes.jr_tv_loading_msg);
    cancelButton = (Button) findViewById(AppResources.IdRes.jr_btn_cancel);
    // Opens the confirmation built for id 1 in onCreateDialog rather than cancelling at once.
    cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

      @Override
      public final void onClick(View v) {
        showDialog(1);
      }
    });

    //注册Receiver
    progressReceiver = new ProgressReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.Joyreach.Update.PROGRESS");
    // On API 33 and above a receiver registered at runtime has to state whether other apps may
    // send to it; RECEIVER_NOT_EXPORTED keeps these progress broadcasts to this app's own senders.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      this.registerReceiver(progressReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      this.registerReceiver(progressReceiver, intentFilter);
    }

    downloadTextIds = new int[] {
        AppResources.StringRes.jr_downloading_bottom_text_1,
        AppResources.StringRes.jr_downloading_bottom_text_2,
        AppResources.StringRes.jr_downloading_bottom_text_3};
    loadingMsg.setText(downloadTextIds[0]);
    handler.postDelayed(textRotator, 8000);

    Intent updateService = new Intent();
    // Only states 0 and 1 set a service class and initial progress text.
    switch (updateState) {
    case 0:
      progressText.setText("0.00%");
      updateService.setClass(this, DownloadAPKService.class);
      break;
    case 1:
      progressText.setText("0" + "/" + totalCount);
      updateService.setClass(this, DownloadResService.class);
    }

    // Unbinding a connection that was never bound throws, hence the catch; stopping before
    // starting drops any earlier run, and the bind delivers the remote interface to
    // serviceConnection.
    try {
      unbindService(serviceConnection);
    } catch (Exception e) {
      //NOPMD
    }
    stopService(updateService);
    startService(updateService);
    bindService(updateService, serviceConnection, Context.BIND_AUTO_CREATE);

  }

  @Override
  protected void onResume() {
    super.onResume();

    // isRunning is a remote call, which is why RemoteException is caught around this block.
    try {
      //当资源下载失败、整个任务被取消，恢复界面时，需要重新计算任务列表，从断点开始继续之前的下载
      if (resService != null && !resService.isRunning() && completedCount != 0) {
        // The first completedCount entries are finished files, so only the rest are kept. Example:
        // 5 queued and completedCount 2 leaves entries 2 to 4, shown as "0/3". completedCount then
        // starts again from 0, as the service counts the trimmed list.
        String[] downloadUrlArray = downloadUrls.toString().split("#J#");
        String[] commonPathArray = commonPaths.toString().split("#J#");
        String[] fileNameArray = fileNames.toString().split("#J#");

        downloadUrls = new StringBuffer();
        commonPaths = new StringBuffer();
        fileNames = new StringBuffer();

        progressText.setText("0/" + (downloadUrlArray.length - completedCount));
        progressBar.setProgress(0);

        for (int i = completedCount; i < downloadUrlArray.length; i++) {
          downloadUrls.append(downloadUrlArray[i] + "#J#");
          commonPaths.append(commonPathArray[i] + "#J#");
          fileNames.append(fileNameArray[i] + "#J#");
        }
        completedCount = 0;
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    //  通知service下载或安装
    retry();
  }

  @Override
  public final void retry() {

    // The 500 ms delay gives the binding started in onCreate time to connect; if it still has not,
    // apkService or resService is null and nothing is started on this pass.
    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        try {
          switch (updateState) {
          case 0:
            if (apkService != null) {
              // When the APK for modVer is already downloaded, the installer is opened only if the
              // installed version code is below modVer. The activity and the service are then
              // closed instead of starting a new download.
              if (apkService.isApkDownloaded(modVer)) {
                if (PackageUtil.getVersionCode(getApplicationContext()) < modVer) {
                  PackageUtil.openApkInstaller(getApplicationContext(), apkService.getApkPath(modVer), UpdateManager.getInstance(getApplicationContext()).getPackageName(), modVer);
                }
                clearState();
                UpdateDownloadDialogActivity.this.finish();

                Intent intent = new Intent(UpdateDownloadDialogActivity.this, DownloadAPKService.class);
                stopService(intent);
                if(updateSettings != null) {
                  UpdateMarker marker = updateSettings;
                }
                return;
              }
              // All values here come from the update response read in loadUpdateInfo, apart from
              // the user id and package name.
              apkService.startDownload(AppConstants.userId, modVer, UpdateManager.getInstance(getApplicationContext()).getPackageName(), fileUrl, rollMsg, notifyTitle, notifyMsg, verifyCode);
            }
            break;
          case 1:
            if (resService != null) {
              // A reached resource version counts as done only when no update response came with
              // the intent. Otherwise the collected file list is handed to the service again.
              if (resService.hasResourceVersion(resVer) && updateResponse == null) {
                clearState();

                UpdateDownloadDialogActivity.this.finish();
                Intent intent = new Intent(UpdateDownloadDialogActivity.this, DownloadResService.class);
                stopService(intent);
                if(updateSettings != null) {
                  UpdateMarker marker = updateSettings;
                }
                return;
              }
              // Passes the three joined lists, possibly trimmed by onResume, as whole strings; the
              // service splits them itself.
              resService.startDownload(resVer, downloadUrls.toString(), commonPaths.toString(), fileNames.toString());
            }
            break;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }, 500);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back sends the whole task to the background instead of finishing, so the download keeps
    // running behind the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      moveTaskToBack(true);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private ServiceConnection serviceConnection = new ServiceConnection() {


    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      try {
        switch (updateState) {
        case 0:
          // Turns the raw binder into the callback interface; which field is set depends on
          // updateState, and the other stays null.
          apkService = DownloadApkServiceCallback.DownloadApkServiceCallbackStub.asInterface(service);
          break;
        case 1:
          resService = DownloadResServiceCallback.DownloadResServiceCallbackStub.asInterface(service);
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
    public final void onServiceDisconnected(ComponentName name) {
      // Both are cleared so retry and the cancel dialog see the service as gone.
      apkService = null;
      resService = null;
    }
  };

  @Override
  protected void onDestroy() {
    // Either call can throw when onCreate returned early, before binding and registering, for
    // example when loadUpdateInfo failed; the catches let onDestroy still reach super.
    try {
      unbindService(serviceConnection);
    } catch (Exception e) {
      // NOPMD
    }
    try {
      unregisterReceiver(progressReceiver);
    } catch (Exception e) {
      //NOPMD
    }
    super.onDestroy();
  }

  // Reads the update response; for resources, collects "#J#"-separated urls, paths and names of the files to download
  private boolean loadUpdateInfo() {

    // Stays false when there is no response, the response is of another type, or it lists no file
    // locations; for resources it turns true even if every file is skipped and totalCount stays 0.
    boolean hasInit = false;
    if (updateResponse != null) {
      if (updateResponse instanceof GetUpdateModResp) {
        GetUpdateModResp resp = (GetUpdateModResp) updateResponse;
        if (resp.getFileLocationInfos() != null && resp.getFileLocationInfos().size() > 0) {
          modVer = resp.getFileLocationInfos().get(0).getModVer();
          fileUrl = resp.getFileLocationInfos().get(0).getFileUrl();
          verifyCode = resp.getFileLocationInfos().get(0).getFileVerifyCode();
          rollMsg = resp.getRollMsg();
          notifyTitle = resp.getNotifyTitle();
          notifyMsg = resp.getNotifyMsg();
          hasInit = true;
        }
      } else if (updateResponse instanceof GetUpdateResResp) {
        GetUpdateResResp resp = (GetUpdateResResp) updateResponse;
        if (resp.getFileLocationInfos().size() > 0) {
          resVer = resp.getResVer();
          String rootUrl = resp.getRootUrl();
          // The root loses one trailing slash and comPath is made to start and end with one, so
          // root "base/", path "img" and name "a.png" give "base/img/a.png".
          if (rootUrl.trim().endsWith("/")) {
            rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
          }
          // Resource directory for this package, used only to rebuild the full local path that
          // failedFiles is matched against.
          String resDir = DownloadNotifier.getInstance(getApplicationContext()).getResDir(getPackageName());
          for (ResLocationInfo locationInfo : resp.getFileLocationInfos()) {
            String comPath = locationInfo.getCommonPath();
            if (!comPath.startsWith("/")) {
              comPath = "/" + comPath;
            }
            if (!comPath.endsWith("/")) {
              comPath += "/";
            }
            for (FileVerInfo verInfo : locationInfo.getFileVerInfo()) {
              // Files at or below the init version are skipped, unless they failed to uncompress
              // earlier (listed by full path: resDir + comPath + name). Those are queued
              // again whatever their version.
              if (verInfo.getVer() <= UpdateManager.getInstance(getApplicationContext()).getInitVersion() && !failedFiles.contains(resDir + comPath + verInfo.getName())) {
                continue;
              }
              // Only files that pass the check above are counted and appended, in the same order
              // in all three buffers.
              totalCount++;
              downloadUrls.append(rootUrl + comPath + verInfo.getName() + "#J#");
              fileNames.append(verInfo.getName() + "#J#");
              commonPaths.append(comPath + "#J#");
            }
          }
          hasInit = true;
        } else {
          if(updateSettings != null) {
            UpdateMarker marker = updateSettings;
          }
        }
      }
    }
    return hasInit;
  }

  @Override
  protected Dialog onCreateDialog(int id, Bundle args) {
    // Not cancelable, so the user must pick one of the two buttons.
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    Dialog dialog;
    // Only id 1, the cancel confirmation, is built here; ids 3 and 4 shown by the progress
    // receiver go to the superclass.
    switch (id) {
    case 1:
      builder.setTitle(AppResources.StringRes.jr_error_title);
      builder.setMessage(AppResources.StringRes.jr_tip_cancel_download);
      builder.setPositiveButton(AppResources.StringRes.jr_dialog_ok, new DialogInterface.OnClickListener() {

        @Override
        public final void onClick(DialogInterface dialog, int which) {
          if(updateSettings != null) {
            UpdateMarker marker = updateSettings;
          }
          // The screen finishes first; for resources, stopping the service is what ends the
          // download, while the APK download is stopped through the remote interface.
          UpdateDownloadDialogActivity.this.finish();
          try {
            // 资源服务没有stopDownload：停止服务（界面关闭、解绑后）即结束资源下载
            if (updateState == 1) {
              stopService(new Intent(UpdateDownloadDialogActivity.this, DownloadResService.class));
            } else {
              apkService.stopDownload();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

      });
      builder.setNegativeButton(AppResources.StringRes.jr_dialog_cancel, new DialogInterface.OnClickListener() {

        @Override
        public final void onClick(DialogInterface dialog, int which) {
          // Dismissing only hides the confirmation; the download is left running.
          UpdateDownloadDialogActivity.this.dismissDialog(1);
        }
      });
      dialog = builder.create();
      break;
    default:
      dialog = super.onCreateDialog(id, args);
    }

    return dialog;
  }

  /**
   * Handles the "com.Joyreach.Update.PROGRESS" broadcasts: command 1 means finished, 3 means
   * failed, 5 carries progress; any other value, including the default -1, is ignored.
   */
  private final class ProgressReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      int cmd = intent.getIntExtra("com.Joyreach.Update.PROGRESSCMD", -1);
      if (cmd == 1) {
        Intent updateService = new Intent();
        switch (updateState) {
        case 0:
          updateService.setClass(UpdateDownloadDialogActivity.this, DownloadAPKService.class);
          try {
            // The downloaded APK path for modVer is handed to the installer before the state is
            // cleared and the service stopped.
            PackageUtil.openApkInstaller(getApplicationContext(), apkService.getApkPath(modVer), UpdateManager.getInstance(getApplicationContext()).getPackageName(), modVer);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
          clearState();
          if(updateSettings != null) {
            UpdateMarker marker = updateSettings;
          }
          break;
        case 1:
          updateService.setClass(UpdateDownloadDialogActivity.this, DownloadResService.class);
          clearState();
          if(updateSettings != null) {
            UpdateMarker marker = updateSettings;
          }
          break;
        }
        UpdateDownloadDialogActivity.this.finish();
        stopService(updateService);
        Log.e("UpdateDownloadDialogActivity", "DOUWLOAD FINISH");

      } else if (cmd == 3) {
        // The error dialog is shown only while this activity is on top, but the state is cleared
        // either way.
        if (PackageUtil.isTopActivity(getApplicationContext(), UpdateDownloadDialogActivity.this.getClass().getName())) {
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
        String progress = intent.getStringExtra("com.Joyreach.Update.PROGRESSKEY");
        switch (updateState) {
        case 0:
          // APK progress arrives as a percentage in text; "42.567" sets the bar to 42, as the cast
          // drops the fraction.
          float apkProgress = Float.parseFloat(progress);
          progressText.setText(NumberFormats.TWO_DECIMALS.format(apkProgress) + "%");
          progressBar.setProgress((int) apkProgress);
          break;
        case 1:
          // Resource progress arrives as "done/total": "3/8" stores completedCount 3, shows "3/8"
          // and sets the bar to 3 * 100 / 8 = 37 with integer division.
          String[] value = progress.split("/");
          completedCount = Integer.parseInt(value[0]);
          int total = Integer.parseInt(value[1]);
          progressText.setText(progress);
          progressBar.setProgress(completedCount * 100 / total);
          break;
        }
      }
    }
  }


}
