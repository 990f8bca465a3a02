/*
 * Shows the choice dialog for an apk update and acts on the first location entry of that reply.
 * The entry's update policy sets the right button's label; policy 3 skips the dialog and goes
 * straight to the resource check. The left button installs an apk already stored under the
 * expected name. Otherwise it starts a download, in a download screen or in a background thread
 * depending on the download type extra. The right button either goes back to the resource check or
 * closes every registered update screen, depending on its current label.
 */
package sdk.com.Joyreach.Update.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import edu.weltedor.cap.download.bto.xip.GetUpdateModResp;

import java.io.File;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.Update.callback.ActivityRegistry;
import sdk.com.Joyreach.Update.manager.UpdateManager;
import sdk.com.Joyreach.download.DownloadApkThread;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.util.constants.AppConstants;

/**
 * 选择更新界面
 */
public class ChooseUpdateDialogActivity extends AbstractUpdateActivity {

    /** 标题view */
    private TextView titleView;
    /** 消息view */
    private TextView messageView;
    /** 左边按钮 */
    private Button leftButton;
    /** 右边按钮 */
    Button rightButton;

    /**
     * The module reply from the intent. Every use reads its first location entry, so it must hold
     * at least one.
     */
    GetUpdateModResp updateInfo;
    String apkPath;
    boolean apkExists = false;
    /**
     * 1 opens a download screen and 2 downloads in a background thread with a notification. The
     * default is 1 when the intent has no such extra.
     */
    int downloadType = 1;
    int updateMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.jr_choose_update_activity);

        loadUpdateState();

        titleView = (TextView) findViewById(AppResources.IdRes.jr_tv_title);
        messageView = (TextView) findViewById(AppResources.IdRes.jr_tv_msg);
        leftButton = (Button) findViewById(AppResources.IdRes.jr_btn_left);
        rightButton = (Button) findViewById(AppResources.IdRes.jr_btn_right);

        // Mode 2 selects the dialog-styled check and download screens; any other mode uses the
        // full-screen ones.
        updateMode = UpdateManager.getInstance(getApplicationContext()).getMode();
        updateInfo = (GetUpdateModResp) getIntent().getSerializableExtra(
            "update_bundle_update_apk_info");
        downloadType = getIntent().getIntExtra(
            "update_bundle_download_type",
            1);
        // The path is <apk dir>/<package>_r<version>.apk, so package com.a.b with module version 7
        // gives .../com.a.b_r7.apk. The background download in LeftButtonListener is given this
        // same path.
        apkPath = DownloadNotifier.getInstance(getApplicationContext())
                .getApkDir(getPackageName())
                + "/"
                + getPackageName()
                + "_r"
                + updateInfo.getFileLocationInfos().get(0)
                        .getModVer() + ".apk";
        apkExists = new File(apkPath).exists();

        // 根据更新策略，确定不同的按钮文字
        switch (updateInfo.getFileLocationInfos().get(0).getUpdatePolicy()) {
            // Policy 1 labels the right button as cancel and policy 2 as update later. Any other
            // policy keeps the layout's text, and RightButtonListener acts on whatever label is
            // shown.
            case 1:
                rightButton.setText(AppResources.StringRes.jr_dialog_cancel);
                break;

            case 2:
                rightButton.setText(AppResources.StringRes.jr_update_dialog_update_later);
                break;

            // Forced path: update type 1 is set and the resource check opens at once. The return
            // skips building the dialog and its listeners.
            case 3:
                UpdateManager.getInstance(this).setUpdateType(1);
                Intent intent;
                if (updateMode == 2) {
                    intent = new Intent(this, UpdateCheckUpdateDialogActivity.class);
                    intent.putExtra("update_bundle_update_mode", 1);
                } else {
                    intent = new Intent(this, CheckUpdateActivity.class);
                }
                startActivity(intent);
                finish();
                return;
        }

        titleView.setText(updateInfo.getFileLocationInfos().get(0)
                .getUpdateTitle()); // 提示标题

        // When the apk is already present, the dialog offers to install it instead of showing the
        // server's tip.
        if (apkExists) {
            messageView.setText(AppResources.StringRes.jr_install_update_msg); // 提示信息
            leftButton.setText(AppResources.StringRes.jr_install);
        } else {
            messageView.setText(updateInfo.getFileLocationInfos().get(0)
                    .getUpdateTip()); // 提示信息
            leftButton.setText(AppResources.StringRes.jr_update_dialog_update_now); // 立即下载
        }

        leftButton.setOnClickListener(new LeftButtonListener(this));

        rightButton.setOnClickListener(new RightButtonListener(this));

    }

    /** 取消更新：关闭已打开的更新界面 */
    static void cancelUpdate() {
        // Finishes the activities held by ActivityRegistry, which ends the update flow.
        ActivityRegistry.getInstance().finishAll();
    }

    @Override
    public final void retry() {
        // 此界面不做重试
    }

    /** 左边按钮：安装已下载的apk，或下载更新 */
    static final class LeftButtonListener implements View.OnClickListener {
        /**
         * The static listeners keep a reference to the activity and read its package-visible
         * fields.
         */
        final ChooseUpdateDialogActivity activity;

        LeftButtonListener(ChooseUpdateDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // Installing wins over downloading whenever the file exists, whatever the download
            // type.
            if (activity.apkExists) {
                PackageUtil.openApkInstaller(activity, activity.apkPath, activity.getPackageName(),
                        activity.updateInfo.getFileLocationInfos().get(0)
                                .getModVer());
            } else if (activity.downloadType == 1) {
                Intent intent;
                if (activity.updateMode == 2) {
                    intent = new Intent(activity, UpdateDownloadDialogActivity.class);
                } else {
                    intent = new Intent(activity, DownloadActivity.class);
                }
                intent.putExtra("com.Joyreach.Update.info", activity.updateInfo);
                activity.startActivity(intent);
                activity.finish();
            } else if (activity.downloadType == 2) {
                // Type 2 downloads in a new thread. It uses a fresh notification id from
                // DownloadNotifier and the app icon, and passes the version, URL and verify code
                // from the first location entry. The dialog closes while the thread keeps running.
                // A download type other than 1 or 2 does nothing and leaves the dialog open.
                new DownloadApkThread(activity.getApplicationContext(),
                        new DownloadNotifier.DownloadHandler(activity.getString(AppResources.StringRes.jr_prom_app_name),
                        activity.apkPath, activity.getPackageName(), null,
                        DownloadNotifier.getInstance(activity.getApplicationContext()).nextId(),
                        AppResources.DrawableRes.jr_icon, -1,
                        activity.updateInfo.getFileLocationInfos().get(0)
                        .getModVer(), null),
                        activity.getPackageName(), AppConstants.userId,
                        activity.updateInfo.getFileLocationInfos().get(0)
                        .getModVer(),
                        activity.updateInfo.getFileLocationInfos().get(0)
                        .getFileUrl(),
                        activity.updateInfo.getFileLocationInfos().get(0)
                        .getFileVerifyCode()).start();
                activity.finish();
            }
        }
    }

    /** 右边按钮：稍后更新或取消更新 */
    static final class RightButtonListener implements View.OnClickListener {
        final ChooseUpdateDialogActivity activity;

        RightButtonListener(ChooseUpdateDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // The choice rests on the button's displayed text matching the update later string,
            // which policy 2 sets. Any other label cancels the whole update.
            if (activity.rightButton.getText().toString().trim()
                    .equals(activity
                            .getString(AppResources.StringRes.jr_update_dialog_update_later))) {
                // With a download type other than 1, update later only closes the dialog.
                if (activity.downloadType == 1) {
                    UpdateManager.getInstance(activity).setUpdateType(1);
                    Intent intent;
                    if (activity.updateMode == 2) {
                        intent = new Intent(activity, UpdateCheckUpdateDialogActivity.class);
                        intent.putExtra("update_bundle_update_mode", 1);
                    } else {
                        intent = new Intent(activity, CheckUpdateActivity.class);
                    }
                    activity.startActivity(intent);
                }
            } else {
                ChooseUpdateDialogActivity.cancelUpdate();
            }
            // The dialog closes on every path through this listener.
            activity.finish();
        }
    }
}
