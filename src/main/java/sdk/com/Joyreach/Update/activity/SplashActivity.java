/*
 * Acts as the entry screen: it loads the raw config properties, seeds the stored resource version
 * on first run, records the client activity name and schedules update checks. If the intent
 * carries an APK update response, it forwards straight to the choose-update dialog. Otherwise each
 * resume posts a 10-second check of storage and network, which opens the update-check screen if
 * active is still set. onPause cancels that check and marks the screen as no longer running, so
 * the next resume sets active again.
 */
package sdk.com.Joyreach.Update.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import edu.weltedor.cap.download.bto.xip.GetUpdateModResp;

import java.io.InputStream;
import java.util.Properties;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.Update.callback.ActivityRegistry;
import sdk.com.Joyreach.Update.data.ResourceDatabase;
import sdk.com.Joyreach.Update.data.UpdatePrefs;
import sdk.com.Joyreach.Update.manager.UpdateManager;
import sdk.com.Joyreach.Update.manager.UpdateState;
import sdk.com.Joyreach.net.http.NetworkUtils;
import sdk.com.Joyreach.util.ApnUtil;
import sdk.com.Joyreach.util.PackageUtil;

public class SplashActivity extends AbstractUpdateActivity {

    Handler handler = new Handler();

    /**
     * Set when the choose-update dialog is launched, so the delayed check does not also open
     * CheckUpdateActivity. onPause resets it.
     */
    private boolean updateDialogShown = false;

    /**
     * True until the first onPause. After that, each onResume sets active again.
     */
    private boolean running = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.jr_splash_activity);
        ActivityRegistry.getInstance().addActivity(this);
        UpdateManager.getInstance(this).setUpdateType(0);
        if (config == null) {
            config = new Properties();
        }
        try {
            InputStream in = getResources().openRawResource(AppResources.RawRes.config);
            try {
                config.load(in);
            } finally {
                in.close();
            }
            // Runs only when no resource version is stored yet, and stores the larger of the prefs
            // version and res_init_version. For example, prefs 7 with init 5 stores "7", and prefs
            // 3 with init 5 stores "5". A missing or non-numeric res_init_version throws and skips
            // the rest of the try, including clientActivity.
            if (TextUtils.isEmpty(ResourceDatabase.getInstance(
              getApplicationContext()).getConfigValue(
                "update_key_resource_version"))) {
                int prefsVersion = UpdatePrefs.getResourceVersion(getApplicationContext());
                int initVersion = Integer.parseInt(config
                        .getProperty("res_init_version"));
                if (prefsVersion > initVersion) {
                    ResourceDatabase.getInstance(getApplicationContext())
                            .setConfigValue(
                                    "update_key_resource_version",
                                    prefsVersion + "");
                } else {
                    ResourceDatabase.getInstance(getApplicationContext())
                    .setConfigValue("update_key_resource_version",
                                    initVersion + "");
                }
            }
            UpdateState.clientActivity = config
                    .getProperty("start_client_activity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        UpdateManager.getInstance(this);
        UpdateManager.scheduleUpdateCheck();
        if (active && getIntent() != null) {
            GetUpdateModResp mod = (GetUpdateModResp) getIntent()
                    .getSerializableExtra("update_bundle_update_apk_info");
            if (mod != null) {
                // Clearing active makes the delayed check do nothing once this screen has
                // forwarded.
                active = false;
                updateDialogShown = true;
                Intent intent = new Intent(SplashActivity.this,
                        ChooseUpdateDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("update_bundle_update_apk_info", mod);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        checkNetwork = false;
        super.onResume();
        if (!running) {
            active = true;
        }
        try {
            // If setting the APN throws, dialog 8 is shown and active is cleared, so the delayed
            // check will not navigate.
            ApnUtil.setPreferredApn(this);
        } catch (Exception e) {
            showDialog(8);
            active = false;
        }
        handler.postDelayed(checkAndNavigate, 10000);
    }

    Runnable checkAndNavigate = new Runnable() {

        @Override
        public void run() {
            try {
                // Both checks always run, and each failure shows its own dialog and clears active.
                // Navigation therefore needs mounted storage, an available network and no
                // choose-update dialog already launched. Exceptions are dropped silently.
                if (!PackageUtil.isExternalStorageMounted()) {
                    active = false;
                    showDialog(2, null);
                }
                if (!NetworkUtils
                        .isNetworkAvailable(getApplicationContext())) {
                    active = false;
                    showDialog(1, null);
                }
                if (active && !updateDialogShown) {
                    Intent intent = new Intent(SplashActivity.this,
                            CheckUpdateActivity.class);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void retry() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending check stops a paused screen from navigating when the 10 seconds
        // elapse.
        handler.removeCallbacks(checkAndNavigate);
        active = false;
        updateDialogShown = false;
        running = false;
    }
}
