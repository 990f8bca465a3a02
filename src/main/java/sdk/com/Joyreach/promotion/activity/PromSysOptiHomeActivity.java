/*
 * Home screen of the system optimisation feature: four tiles each open their own activity, tapping
 * the logo toasts the channel id, and back shows dialog 7 instead of leaving. During creation it
 * either forwards update info carried by the launching intent to ChooseUpdateDialogActivity, or,
 * when none came and no download is tracked under this package name, asks UpdateManager for a
 * module update whose reply arrives in updateHandler. The updateLaunched flag decides between
 * these two paths. onDestroy creates the home-screen shortcut once, records that in PrefsStore,
 * and clears PromGlobalState.pendingApks.
 */
package sdk.com.Joyreach.promotion.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.weltedor.cap.download.bto.xip.GetUpdateModResp;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.Update.activity.ChooseUpdateDialogActivity;
import sdk.com.Joyreach.Update.manager.UpdateManager;
import sdk.com.Joyreach.activity.AbstractActivity;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.exception.NetworkException;
import sdk.com.Joyreach.promotion.manager.PromGlobalState;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.promotion.storage.PrefsStore;
import sdk.com.Joyreach.util.DeviceInfo;
import sdk.com.Joyreach.util.PackageUtil;

/**
 * 系统优化应用启动Activity
 * 
 */
public class PromSysOptiHomeActivity extends AbstractActivity {

	private ImageView logoView;
	private TextView versionText;

	private RelativeLayout oneKeyInstallLayout;
	private RelativeLayout oneKeyUninstallLayout;
	private RelativeLayout releaseRoomLayout;
	private RelativeLayout moreGameLayout;
	/**
	 * Set when the launching intent already carried update info, which suppresses the automatic
	 * update check later in onCreate.
	 */
	private boolean updateLaunched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before any content is set, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jr_prom_sys_opti_home_activity);
		logoView = (ImageView) findViewById(R.id.jr_iv_logo);
		versionText = (TextView) findViewById(R.id.jr_tv_version);
		oneKeyInstallLayout = (RelativeLayout) findViewById(R.id.jr_rl_one_key_install);
		oneKeyUninstallLayout = (RelativeLayout) findViewById(R.id.jr_rl_one_key_uninstall);
		releaseRoomLayout = (RelativeLayout) findViewById(R.id.jr_rl_release_room);
		moreGameLayout = (RelativeLayout) findViewById(R.id.jr_rl_more_game);
		try {
			/* 设置版本显示 */
			versionText.setText("v"
					+ PackageUtil.getVersionName(getApplicationContext()));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version text keeps whatever the layout defines.
			e.printStackTrace();
		}

		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast(DeviceInfo.getChannelId(getApplicationContext()));
			}
		});
		oneKeyInstallLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PromSysOptiHomeActivity.this,
						PromSysOptiOneKeyInstallActivity.class));
			}
		});
		oneKeyUninstallLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PromSysOptiHomeActivity.this,
						PromSysOptiOneKeyUninstallActivity.class));
			}
		});
		releaseRoomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PromSysOptiHomeActivity.this,
						PromSysOptiReleaseRoomActivity.class));
			}
		});
		moreGameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PromSysOptiHomeActivity.this, PromHomeActivity.class);
				intent.putExtra("com.Joyreach.prom.appinfo_position", 7);
				startActivity(intent);
			}
		});

		if (getIntent() != null) {
			GetUpdateModResp updateInfo = (GetUpdateModResp) getIntent()
					.getSerializableExtra("update_bundle_update_apk_info");
			if (updateInfo != null) {
				updateLaunched = true;
				Intent intent = new Intent(PromSysOptiHomeActivity.this,
						ChooseUpdateDialogActivity.class);
				intent.putExtra("update_bundle_update_apk_info", updateInfo);
				// Download type 2 is the same value updateHandler sends, so both paths open the
				// update dialog the same way.
				intent.putExtra("update_bundle_download_type", 2);
				startActivity(intent);
			}
		}

		// 直接进入系统优化时，再自动检查是否需要更新
		// 有下载任务存在时，则不自动检查应用程序更新
		if (!updateLaunched) {
			// The returned instance is discarded; getInstance is called before the static key map
			// is read.
			DownloadNotifier.getInstance(getApplicationContext());
			// An entry keyed by this package name means a download for this app is already
			// tracked, so no update check is started.
			if (!DownloadNotifier.getKeyIds().containsKey(getPackageName())) {
				Transport transport = TransportFactory.createTransport(0);
				transport.setConnection(PromotionManager.getInstance(this)
						.getConnection());
				try {
					// A NetworkException from connect skips the request, so the screen opens
					// without any update prompt.
					transport.connect();
					UpdateManager.getInstance(this).requestModUpdate(transport,
							updateHandler);
				} catch (NetworkException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and shows dialog 7 instead of finishing; exitApp below is
			// overridden with an empty body.
			showDialog(7);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		String hasCreateShortcut = PrefsStore.getInstance(getApplicationContext())
				.getString("prom_key_has_create_shortcut");
		// The flag is written only after the shortcut call, so the shortcut is requested on each
		// destroy until that call completes once; after that, the stored "true" skips it.
		if (!hasCreateShortcut.equals("true")) {
			PackageUtil
					.createShortcut(
							getApplicationContext(),
							null,
							"sdk.com.Joyreach.promotion.activity.PromSysOptiHomeActivity",
							getString(R.string.jr_prom_sys_opti_app_name),
							null, R.drawable.jr_app_icon_sys_optimize);
			PrefsStore.getInstance(getApplicationContext()).putString(
					"prom_key_has_create_shortcut", "true");
		}
		if (PromGlobalState.pendingApks != null) {
			// Clears the process-wide pending list so it does not outlive this screen.
			PromGlobalState.pendingApks = null;
		}
	}

	@Override
	protected final void exitApp() {
	}
	
	private Handler updateHandler=new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			// msg.obj is cast before the switch, so every message sent here must carry a Bundle or
			// null.
			Bundle bundle=(Bundle)msg.obj;
			switch (msg.what) {
			case 1:
				Intent intent=new Intent();
				GetUpdateModResp updateInfo=(GetUpdateModResp)bundle.getSerializable("update_bundle_update_apk_info");
				// Only the first file location's policy is checked: any value other than 3 opens
				// the choice dialog, while 3 shows nothing here.
				if (updateInfo.getFileLocationInfos().get(0).getUpdatePolicy()!=3) {
					intent.setClass(PromSysOptiHomeActivity.this, ChooseUpdateDialogActivity.class);
					intent.putExtra("update_bundle_update_apk_info", updateInfo);
					intent.putExtra("update_bundle_download_type", 2);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	};
}
