package sdk.com.Joyreach.Update.activity;

import android.content.Intent;
import android.view.View;

import edu.weltedor.cap.download.bto.FileLocationInfoExt;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.download.DownloadApkThread;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.util.constants.AppConstants;

final class ChooseUpdateDialogActivity$1 implements View.OnClickListener {
    final ChooseUpdateDialogActivity activity;

    ChooseUpdateDialogActivity$1(ChooseUpdateDialogActivity param1) {
        super();
        activity = param1;
    }

    @Override
    public final void onClick(View paramView) {
        // An APK that is already present is always installed, whatever the download type.
        if (activity.apkExists) {
            PackageUtil.openApkInstaller(activity, activity.apkPath, activity.getPackageName(),
                    ((FileLocationInfoExt) activity.updateInfo.getFileLocationInfos().get(0))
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
            // Every file value comes from the first file location, the same one used in onCreate.
            new DownloadApkThread(activity.getApplicationContext(),
                    new DownloadNotifier.DownloadHandler(activity.getString(AppResources.StringRes.jr_prom_app_name),
                    activity.apkPath, activity.getPackageName(), null,
                    DownloadNotifier.getInstance(activity.getApplicationContext()).nextId(),
                    AppResources.DrawableRes.jr_icon, -1,
                    ((FileLocationInfoExt) activity.updateInfo.getFileLocationInfos().get(0))
                    .getModVer(), null),
                    activity.getPackageName(), AppConstants.userId,
                    ((FileLocationInfoExt) activity.updateInfo.getFileLocationInfos().get(0))
                    .getModVer(),
                    ((FileLocationInfoExt) activity.updateInfo.getFileLocationInfos().get(0))
                    .getFileUrl(),
                    ((FileLocationInfoExt) activity.updateInfo.getFileLocationInfos().get(0))
                    .getFileVerifyCode()).start();
            activity.finish();
        }
    }
}
