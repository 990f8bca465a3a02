/*
 * Runs an update check behind a dialog and sends the user on to the next update screen. onCreate
 * reads the requested mode from the launching intent and sets both updateManager's update type and
 * updateState to 0 for a module check or 1 for a resource check. retry then sends the matching
 * request, and the reply comes back on responseHandler. A module reply opens the choose-update
 * screen, or, under policy 3, closes or switches to a resource check. A resource reply gathers
 * local file paths and starts an uncompress task on a new thread, and completeHandler then opens
 * the download dialog with those paths and the response.
 */
package sdk.com.Joyreach.Update.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import edu.weltedor.cap.download.bto.FileLocationInfoExt;
import edu.weltedor.cap.download.bto.FileVerInfo;
import edu.weltedor.cap.download.bto.ResLocationInfo;
import edu.weltedor.cap.download.bto.xip.GetUpdateModResp;
import edu.weltedor.cap.download.bto.xip.GetUpdateResResp;

import java.io.File;
import java.io.IOException;
import java.util.List;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.Update.callback.UpdateMarker;
import sdk.com.Joyreach.Update.manager.UpdateManager;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.net.exception.NetworkException;

public class UpdateCheckUpdateDialogActivity extends AbstractCheckUpdateActivity {

    /**
     * Mode 0 and 2 both start a module check but differ under policy 3: 0 closes the dialog and 2
     * switches to a resource check. Any other value leaves the update type and updateState as they
     * were.
     */
    private int updateMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.jr_checkupdate_dialog_activity);

        updateManager = UpdateManager.getInstance(this);

        Intent it = getIntent();
        if (it != null) {
            // A missing extra gives 2. With a null intent updateMode keeps its field default of 0.
            updateMode = it.getIntExtra("update_bundle_update_mode", 2);
        }
        switch (updateMode) {
            case 0:
            case 2:
                updateManager.setUpdateType(0);
                updateState = 0;
                break;
            case 1:
                updateManager.setUpdateType(1);
                updateState = 1;
                break;
            default:
                break;
        }

        // Message 1 carries the Bundle with the server reply, and message 2 carries the Bundle for
        // dialog 5.
        responseHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                if (!active) {
                    return;
                }
                // msg.obj is cast before the switch, so a message whose obj is not a Bundle or
                // null throws here for any what value.
                Bundle bundle = (Bundle) msg.obj;
                switch (msg.what) {
                    case 1:
                        loadUpdateState();

                        Intent it = new Intent();
                        // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the
                        // task, the activities above it are cleared instead of a second copy being
                        // stacked.
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        switch (updateState) {
                            case 0:
                                // Show choose update dialog, let user choose update mode
                                GetUpdateModResp info = (GetUpdateModResp) bundle
                                        .getSerializable("update_bundle_update_apk_info");
                                // Only the first location is examined, so an empty location list
                                // throws here.
                                FileLocationInfoExt loc = info.getFileLocationInfos()
                                        .get(0);
                                if (loc.getUpdatePolicy() == 3) {
                                    if (updateMode == 0) {
                                        if (updateSettings != null) {
                                            UpdateMarker marker = updateSettings;
                                        }
                                        finish();
                                    } else {
                                        // Check resource updates instead
                                        updateManager.setUpdateType(1);
                                        updateState = 1;
                                        // updateState is now 1, so retry sends requestResUpdate
                                        // and the reply comes back to this handler as message 1
                                        // under case 1.
                                        retry();
                                    }
                                    // Returning here keeps the choose-update screen from opening
                                    // for policy 3.
                                    return;
                                }
                                it.setClass(UpdateCheckUpdateDialogActivity.this,
                                        ChooseUpdateDialogActivity.class);
                                it.putExtra("update_bundle_update_apk_info", info);
                                startActivity(it);
                                finish();
                                break;
                            case 1:
                                // Resource update
                                updateResponse = (GetUpdateResResp) bundle
                                        .getSerializable("update_bundle_update_res_info");
                                // An empty location list means there is nothing to unpack, so the
                                // dialog just closes.
                                if (updateResponse.getFileLocationInfos().size() > 0) {
                                    // Version compare
                                    List<ResLocationInfo> infos = updateResponse.getFileLocationInfos();
                                    for (ResLocationInfo resInfo : infos) {
                                        String comPath = resInfo.getCommonPath();
                                        // The common path is made to start and end with "/". For
                                        // example "res/img" becomes "/res/img/", so a file "a.png"
                                        // maps to resDir + "/res/img/a.png".
                                        if (!comPath.startsWith("/")) {
                                            comPath = "/" + comPath;
                                        }
                                        if (!comPath.endsWith("/")) {
                                            comPath += "/";
                                        }
                                        List<FileVerInfo> list = resInfo.getFileVerInfo();
                                        for (FileVerInfo fileInfo : list) {
                                            long verNum = fileInfo.getVer();
                                            // Only files whose version is at or below the
                                            // manager's init version are gathered.
                                            if (verNum <= UpdateManager.getInstance(
                                                    getApplicationContext()).getInitVersion()) {
                                                String resDir = DownloadNotifier.getInstance(
                                                        getApplicationContext()).getResDir(
                                                        getPackageName());
                                                String resPath = resDir + comPath + fileInfo.getName();
                                                // Names that resolve outside resDir are dropped.
                                                // With resDir "/d/res", common path "/../" and name
                                                // "x", the canonical path is "/d/x", which does not
                                                // start with "/d/res/".
                                                if (isInsideDir(resDir, resPath)) {
                                                    resourceNames.add(resPath);
                                                }
                                            }
                                        }

                                    }

                                    // Uncompress resource files
                                    if (!UpdateManager.getInstance(getApplicationContext())
                                            .isUncompressing()) {
                                        ResourceUncompressTask task = new ResourceUncompressTask(resourceNames);
                                        new Thread(task).start();
                                    }
                                } else {
                                    // No resource files to update
                                    finish();
                                    if (updateSettings != null) {
                                        UpdateMarker marker = updateSettings;
                                    }
                                }
                                break;
                            default:
                        }
                        break;
                    case 2:
                        try {
                            // Any exception from showDialog is caught and dropped, so the handler
                            // keeps running.
                            showDialog(5, (Bundle) msg.obj);
                        } catch (Exception e) {
                        }
                        break;
                    default:
                }
            }
        };

        // Only message 2 is acted on. It passes resourceNames under the uncompress-fail key,
        // together with the resource response, to the download dialog and then closes this one.
        completeHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                if (!active) {
                    return;
                }

                switch (msg.what) {
                    case 2:
                        Intent it = new Intent();
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        it.setClass(UpdateCheckUpdateDialogActivity.this,
                                UpdateDownloadDialogActivity.class);
                        it.putExtra("update_bundle_uncompress_fail_files", resourceNames);
                        it.putExtra("com.Joyreach.Update.info", updateResponse);

                        startActivity(it);
                        finish();
                        break;
                }
            }
        };

        // The two tip strings are used by tipRotator, which is first posted on handler after 10000
        // ms.
        tipIds = new int[] { AppResources.StringRes.jr_tip_checking_1,
                             AppResources.StringRes.jr_tip_checking_2 };
        tipView = (TextView) findViewById(AppResources.IdRes.jr_tv_loading_msg);

        handler.postDelayed(tipRotator, 10000);

        // Start request update information
        if (active) {
            // The first request goes out only while active is true.
            retry();
        }
    }

    @Override
    public final void retry() {
        try {
            // startRequest runs before the request is sent. An updateState other than 0 or 1 sends
            // no request.
            startRequest();
            switch (updateState) {
                case 0:
                    updateManager.requestModUpdate(transport, responseHandler);
                    break;
                case 1:
                    updateManager.requestResUpdate(transport, responseHandler);
                    break;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            // A network failure shows the same dialog 5 that the response handler uses, with the
            // network error text.
            Bundle bundle = new Bundle();
            bundle.putString("com.Joyreach.Update.error", getResources().getString(
                    AppResources.StringRes.jr_error_network));
            showDialog(5, bundle);
        }
    }

    /**
     * getCanonicalPath resolves "." and ".." segments and symbolic links before comparing. An
     * IOException counts as outside, so that path is skipped.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so that a sibling with the same prefix does not match. For
            // base "/d/res", the path "/d/res2/x" fails the check against "/d/res/".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
