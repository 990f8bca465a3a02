/*
 * Runs the startup update check. It shows a looping loading animation with rotating tips and makes
 * sure bundled resources are uncompressed. It then asks UpdateManager for a module (apk) update,
 * then for a resource update. Replies arrive on responseHandler, which either hands an apk update
 * to the choice screen, switches to the resource check, starts uncompressing the listed files, or
 * opens the client. Messages on completeHandler either send the resource request again or move on
 * to the download screen. updateState is read by loadUpdateState and changed here; it picks which
 * request retry sends and how a reply is read.
 */
package sdk.com.Joyreach.Update.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import edu.weltedor.cap.download.bto.FileVerInfo;
import edu.weltedor.cap.download.bto.ResLocationInfo;
import edu.weltedor.cap.download.bto.xip.GetUpdateModResp;
import edu.weltedor.cap.download.bto.xip.GetUpdateResResp;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.Update.data.ResourceDatabase;
import sdk.com.Joyreach.Update.data.UpdatePrefs;
import sdk.com.Joyreach.Update.callback.UpdateCallback;
import sdk.com.Joyreach.Update.manager.UpdateManager;
import sdk.com.Joyreach.net.exception.NetworkException;
import sdk.com.Joyreach.notify.DownloadNotifier;

/**
 * 资源和模块更新检查的界面
 */
public class CheckUpdateActivity extends AbstractCheckUpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.jr_checkupdate_activity);

        loadUpdateState();

        // Message 1 sends the resource update request again. Message 2 hands the collected file
        // paths and the last resource reply to DownloadActivity, then closes this screen. A
        // NetworkException becomes dialog 5 with the network error text; if showing the dialog
        // fails, that is ignored.
        completeHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                if (!active) return;  // 界面不再活动时不处理消息
                    switch (msg.what) {
                        case 1:
                            try {
                                startRequest();

                                UpdateManager.getInstance(CheckUpdateActivity.this)
                                .requestResUpdate(transport, responseHandler);
                            } catch (NetworkException e) {
                                e.printStackTrace();
                                Bundle bundle = new Bundle();
                                bundle.putString("com.Joyreach.Update.error", getResources().getString(AppResources.StringRes.jr_error_network));
                                try {
                                    showDialog(5, bundle);
                                } catch (Exception e1) {
                                }
                            }

                            break;

                        case 2:
                            Intent intent = new Intent();
                            // If a DownloadActivity is already in the task, the activities above
                            // it are closed instead of a new one being stacked on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(CheckUpdateActivity.this,
                                DownloadActivity.class);
                            // resourceNames holds the full paths collected by the response handler
                            // for the state 1 response.
                            intent.putExtra(
                                "update_bundle_uncompress_fail_files",
                                resourceNames);
                            intent.putExtra("com.Joyreach.Update.info",
                                updateResponse);
                            startActivity(intent);

                            finish();
                            break;

                    }
                }
            };

        // Message 1 carries a Bundle holding the reply, and the key read from it depends on
        // updateState. loadUpdateState runs first so that a state saved elsewhere is seen. Message
        // 2 carries the Bundle for the error dialog.
        responseHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                if (!active) return; // 界面不再活动时不处理消息
                Bundle bundle = (Bundle) msg.obj;
                switch (msg.what) {
                    case 1:
                        loadUpdateState();
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        switch (updateState) {
                            case 0:
                                // Module reply. Policy 3 on the first location entry skips the
                                // choice screen, switches to the resource check (type 1, state 1)
                                // and sends that request at once through retry. Any other policy
                                // opens ChooseUpdateDialogActivity with the reply. get(0) needs at
                                // least one location entry.
                                GetUpdateModResp info = (GetUpdateModResp) bundle
                                .getSerializable("update_bundle_update_apk_info");

                                if (info.getFileLocationInfos().get(0)
                                    .getUpdatePolicy() == 3) {
                                    UpdateManager.getInstance(
                                        CheckUpdateActivity.this).setUpdateType(1);
                                    updateState = 1;
                                    startLoadingAnimation();
                                    retry();
                                } else {
                                    intent.setClass(CheckUpdateActivity.this,
                                        ChooseUpdateDialogActivity.class);
                                    intent.putExtra("update_bundle_update_apk_info",
                                        info);
                                    startActivity(intent);
                                    finish();
                                }
                                break;

                            case 1:
                                // The reply is kept in updateResponse so that message 2 on
                                // completeHandler can pass it on to DownloadActivity.
                                updateResponse = (GetUpdateResResp) bundle
                                .getSerializable("update_bundle_update_res_info");

                                if (updateResponse.getFileLocationInfos().size() > 0) {
                                    for (ResLocationInfo resInfo : updateResponse
                                        .getFileLocationInfos()) {
                                        // The common path is made to start and end with a slash.
                                        // For example, "img" becomes "/img/", and a file a.png
                                        // under it becomes <resource dir>/img/a.png.
                                        String commonPath = resInfo.getCommonPath();
                                        if (!commonPath.startsWith("/")) {
                                            commonPath = "/" + commonPath;
                                        }
                                        if (!commonPath.endsWith("/")) {
                                            commonPath = commonPath + "/";
                                        }
                                        for (FileVerInfo fileInfo : resInfo.getFileVerInfo()) {
                                            // Only files whose version is at or below the
                                            // manager's initial version are listed. With an
                                            // initial version of 3, a file at version 3 is added
                                            // and one at version 4 is not. Paths are appended to
                                            // resourceNames; nothing here clears that list.
                                            if (fileInfo.getVer() <= UpdateManager.getInstance(
                                                    getApplicationContext()).getInitVersion()) {
                                                resourceNames.add(DownloadNotifier.getInstance(
                                                    getApplicationContext()).getResDir(
                                                    getPackageName())
                                                    + commonPath + fileInfo.getName());
                                            }
                                        }
                                    }

                                    // The uncompress thread is not started while uncompressing is in
                                    // progress, so two of them never run at once.
                                    if (!UpdateManager.getInstance(
                                        getApplicationContext())
                                        .isUncompressing()) {
                                        new Thread(new ResourceUncompressTask(
                                            resourceNames)).start();
                                    }
                                } else {
                                    // An empty location list means there are no resources to
                                    // update, so the client starts directly.
                                    startClientActivity();
                                    finish();
                                }

                                break;
                        }
                        break;

                    // The Bundle in msg.obj goes unchanged to dialog 5; a failure to show it is
                    // ignored.
                    case 2:
                        try {
                            showDialog(5, (Bundle) msg.obj);
                        } catch (Exception e) {

                        }

                        break;

                }
            }
        };

        // Five tip strings; index 0 is the one startLoadingAnimation shows first.
        tipIds = new int[5];
        tipIds[0] = AppResources.StringRes.jr_loading_bottom_text_2;
        tipIds[1] =  AppResources.StringRes.jr_loading_bottom_text_3;
        tipIds[2] =  AppResources.StringRes.jr_loading_bottom_text_4;
        tipIds[3] =  AppResources.StringRes.jr_loading_bottom_text_5;
        tipIds[4] =  AppResources.StringRes.jr_loading_bottom_text_6;

        // 初始化所有的控件
        loadingView = (ImageView) this
                .findViewById(AppResources.IdRes.jr_iv_loading);
        tipView = (TextView) this
                .findViewById(AppResources.IdRes.jr_tv_loading_msg);
        // The views must be bound before this call, because startLoadingAnimation uses both.
        startLoadingAnimation();

        // The first check is not started here directly. It begins when onFinished calls retry.
        AbstractUpdateActivity.init(getApplicationContext(), new UpdateCallback(){
            @Override
            public void onFinished() {
                retry();
            }
        });
    }

    /** 启动检查更新的动画 */
    private void startLoadingAnimation() {
        loadingView.setBackgroundResource(AppResources.AnimRes.jr_anim_loading);
        tipView.setText(tipIds[0]);
        // tipRotator first runs ten seconds after the animation starts, and each call to this
        // method posts it again.
        handler.postDelayed(tipRotator, 10000);

        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        if (loadingAnimation != null) {
            // The restart is posted 500 ms later. stop() comes first because start() on a running
            // AnimationDrawable does nothing, and this method runs again from the policy 3 branch.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadingAnimation.stop();
                    loadingAnimation.start();
                }
            }, 500);
        }
    }

    /**
     * 资源操作重试
     */
    @Override
    public final void retry() {
        // Until resources are marked as copied, in either the prefs or the database flag "true",
        // no request is sent and only the uncompress runs.
        if (!UpdatePrefs.hasCopyRes(getApplicationContext())
                && !ResourceDatabase.getInstance(getApplicationContext())
                        .getConfigValue("update_key_has_copy_res").equals("true")) {
            if (!UpdateManager.getInstance(getApplicationContext())
                    .isUncompressing()) {
                // A null list is passed here, unlike the collected paths passed after a resource
                // reply.
                new Thread(new ResourceUncompressTask(null)).start();
            }
        } else {
            try {
                startRequest();

                // State 0 asks for a module update and state 1 for a resource update. The reply
                // comes back as responseHandler message 1 and is read under the same state. Any
                // other value sends nothing.
                switch (updateState) {
                    case 0:
                        UpdateManager.getInstance(CheckUpdateActivity.this)
                        .requestModUpdate(transport, responseHandler);
                        break;
                    case 1:
                        UpdateManager.getInstance(CheckUpdateActivity.this)
                        .requestResUpdate(transport, responseHandler);
                        break;
                }
            } catch (NetworkException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("com.Joyreach.Update.error", getResources().getString(AppResources.StringRes.jr_error_network));
                showDialog(5, bundle);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
