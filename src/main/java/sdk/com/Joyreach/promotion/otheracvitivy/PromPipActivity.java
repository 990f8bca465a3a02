/*
 * Promotion dialog for com.pip.android, searched first in its own folder under
 * /sdcard/.sdk.com.joyreach. onCreate and startCheck follow the same pattern as the other
 * promotion subclasses.
 */
package sdk.com.Joyreach.promotion.otheracvitivy;

import android.content.Intent;
import android.os.Bundle;

import sdk.com.Joyreach.R;

public class PromPipActivity extends PromOtherAppAbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        appId = 30005;
        iconRes = R.drawable.jr_app_icon_pip;
        targetPackage = "com.pip.android";
        apkFileName = "com.pip.android.apk";
        apkDir = "/sdcard/.sdk.com.joyreach/com.pip.android/joyreach/apks";
        // startCheck puts this same extra key into launchIntent, so relaunches through that intent
        // skip the check and show the resume prompt.
        if (getIntent() != null
                && getIntent().getBooleanExtra("download_bundle_notify_pause_req", false)) {
            showResumePrompt();
        } else {
            startCheck();
        }
    }

    @Override
    protected final void startCheck() {

        launchIntent = new Intent(this, PromPipActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("download_bundle_notify_pause_req", true);
        super.startCheck();
    }
}
