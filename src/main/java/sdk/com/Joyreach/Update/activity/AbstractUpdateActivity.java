/*
 * Base for the update screens. It loads the raw config file to fix screen orientation and the
 * client activity to launch, keeps the screen on, and marks the screen inactive with dialog 2 or 1
 * when external storage or network is missing, both on create and on resume. The static init
 * settles the channel id before calling the registered callback's onFinished, either at once or
 * after a server request answered through channelHandler. Subclasses supply retry, which the retry
 * button of dialog 5 calls, and use startClientActivity to leave for the client.
 */
package sdk.com.Joyreach.Update.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import edu.weltedor.cap.info.bto.xip.GetChannelResp;

import java.io.InputStream;
import java.util.Properties;

import sdk.com.Joyreach.Update.data.UpdatePrefs;
import sdk.com.Joyreach.Update.data.ResourceDatabase;
import sdk.com.Joyreach.Update.callback.UpdateCallback;
import sdk.com.Joyreach.Update.callback.EventBus;
import sdk.com.Joyreach.Update.callback.UpdateMarker;
import sdk.com.Joyreach.Update.manager.UpdateState;
import sdk.com.Joyreach.Update.manager.UpdateManager;
import sdk.com.Joyreach.context.ContextHolder;
import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.activity.AbstractActivity;
import sdk.com.Joyreach.net.http.NetworkUtils;
import sdk.com.Joyreach.util.DeviceInfo;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.util.constants.AppConstants;

public abstract class AbstractUpdateActivity
extends AbstractActivity {

	protected UpdateMarker updateSettings;
	/**
	 * Starts true and is cleared whenever a storage or network check fails.
	 */
	protected boolean active;
	/**
	 * Static, so it is shared by every instance; init sets it, and it is called once the channel
	 * id is settled.
	 */
	protected static UpdateCallback listener = null;
	protected Properties config;
	/**
	 * Lets a subclass skip only the network check in onResume; onCreate always checks the network.
	 */
	protected boolean checkNetwork;
	protected int updateState;

	protected AbstractUpdateActivity() {
		active = true;
		checkNetwork = true;
	}

	/**
	 * Receives the reply to the requestChannel call made in init. With what 1 and a response, the
	 * server's id is saved for this package and made current; any other message leaves
	 * AppConstants.channelId as the empty string init set. The callback is called whatever the
	 * message.
	 */
	private static Handler channelHandler = new Handler() {
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle bundle = (Bundle)msg.obj;
				GetChannelResp resp = (GetChannelResp) bundle.getSerializable("update_bundle_channel_id");
				if (resp != null) {
					DeviceInfo.saveChannelIdConfig(ContextHolder.getInstance().getContext().getPackageName(), resp.getChannelId());
					AppConstants.channelId = resp.getChannelId();
				}
			}
			if (listener != null)
				listener.onFinished();
		}
	};

	protected void onCreate(Bundle bundle) {
		// -1 marks an orientation not loaded yet; it is read from the config property orientation
		// and then kept in UpdateState for later activities.
		if (UpdateState.orientation == -1) {
			if (config == null) {
				config = new Properties();
				try {
					InputStream in = getResources().openRawResource(AppResources.RawRes.config);
					try {
						config.load(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			UpdateState.orientation = Integer.parseInt(config.getProperty("orientation"));
		}
		// config is loaded at most once per instance: whichever branch runs first loads it, and
		// the other reuses it.
		if (TextUtils.isEmpty(UpdateState.clientActivity)) {
			if (config == null) {
				config = new Properties();
				try {
					InputStream in = getResources().openRawResource(AppResources.RawRes.config);
					try {
						config.load(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			UpdateState.clientActivity = config.getProperty("start_client_activity");
		}
		setRequestedOrientation(UpdateState.orientation);
		super.onCreate(bundle);
		// Keeps the display on while this activity is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Both checks run, so with neither storage nor network both dialog 2 and dialog 1 are
		// shown; neither check stops the rest of onCreate.
		if (!PackageUtil.isExternalStorageMounted()) {
			active = false;
			showDialog(2, null);
		}
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			active = false;
			showDialog(1, null);
		}
		updateSettings = EventBus.getInstance().getUpdateMarker();
	}

	/**
	 * Stores the context in ContextHolder, which channelHandler and the saves below read, seeds
	 * the stored resource version, then settles AppConstants.channelId.
	 */
	public static void init(Context context, UpdateCallback updateListener) {
		ContextHolder.getInstance().setContext(context);
		Properties props = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(AppResources.RawRes.config);
			try {
				props.load(in);
			} finally {
				in.close();
			}
			String storedVersion = ResourceDatabase.getInstance(context).getConfigValue("update_key_resource_version");
			// Seeds the resource version only once, and the larger value wins: preferences 3 with
			// res_init_version 2 stores "3", while the preferences default of 1 with 2 stores "2".
			if (TextUtils.isEmpty(storedVersion)) {
				int version = UpdatePrefs.getResourceVersion(context);
				int initVersion = Integer.parseInt(props.getProperty("res_init_version"));
				if (version > initVersion) {
					ResourceDatabase.getInstance(context).setConfigValue("update_key_resource_version", "" + version);
				} else {
					ResourceDatabase.getInstance(context).setConfigValue("update_key_resource_version", "" + initVersion);
				}
			}
			UpdateState.clientActivity = props.getProperty("start_client_activity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		listener = updateListener;
		// A channel id already set in this process skips every lookup.
		if (!TextUtils.isEmpty(AppConstants.channelId)) {
			if (listener != null)
				listener.onFinished();
		} else {
			String packageName = context.getPackageName();
			String channelIdConfig = DeviceInfo.getChannelIdConfig(packageName);
			String channelId = DeviceInfo.getManifestChannelId(context);
			// With no stored id, the manifest id is saved and used; with equal ids, it is used as
			// it is.
			if (TextUtils.isEmpty(channelIdConfig)) {
				DeviceInfo.saveChannelIdConfig(ContextHolder.getInstance().getContext().getPackageName(), channelId);
				AppConstants.channelId = channelId;
				if (listener != null)
					listener.onFinished();
			} else if (channelIdConfig.equals(channelId)) {
				AppConstants.channelId = channelId;
				if (listener != null)
					listener.onFinished();
			} else {
				// Stored and manifest channel ids differ: ask the server, channelHandler finishes the callback
				AppConstants.channelId = "";
				UpdateManager.getInstance(context).requestChannel(channelHandler, packageName, channelId, channelIdConfig);	
			}
		}
	}

	/**
	 * The target class is named by UpdateState.clientActivity, which onCreate or init fills.
	 */
	protected final void startClientActivity() {
		Intent intent = new Intent();
		try {
			intent.setClass(this, Class.forName(UpdateState.clientActivity));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Activities above an existing instance of the target are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected static void clearState() {
	}

	/**
	 * Caches the manager's update type in updateState for subclasses to read.
	 */
	protected final void loadUpdateState() {
		updateState = UpdateManager.getInstance(this).getUpdateType();
	}

	/**
	 * Repeats the onCreate checks on each return to the screen. AbstractCheckUpdateActivity sets
	 * active before calling this, so passing checks leave it true.
	 */
	protected void onResume() {
		super.onResume();
		if (!PackageUtil.isExternalStorageMounted()) {
			active = false;
			showDialog(2, null);
		}
		if (checkNetwork && !NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			active = false;
			showDialog(1, null);
		}
	}

	protected void onPause() {
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (updateSettings != null) {
				UpdateMarker settings = updateSettings;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected final void exitApp() {
		if (updateSettings != null) {
			UpdateMarker settings = updateSettings;
		}
	}

	/**
	 * Builds the error dialogs 3 to 5. None can be cancelled, so the user must press a button;
	 * other ids, 1 and 2 among them, go to AbstractActivity.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		Dialog dialog;
		switch (id) {
		// Resource failure: the OK button only finishes this activity.
		case 3:
			builder.setTitle(AppResources.StringRes.jr_error_title);
			builder.setMessage(AppResources.StringRes.jr_update_res_fail);
			builder.setPositiveButton(AppResources.StringRes.jr_dialog_ok, new android.content.DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					if (updateSettings != null) {
						UpdateMarker settings = updateSettings;
					}
					finish();
				}
			});
			dialog = builder.create();
			break;
		// Package failure: handled like dialog 3, with its own message.
		case 4:
			builder.setTitle(AppResources.StringRes.jr_error_title);
			builder.setMessage(AppResources.StringRes.jr_update_apk_fail);
			builder.setPositiveButton(AppResources.StringRes.jr_dialog_ok, new android.content.DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					if (updateSettings != null) {
						UpdateMarker settings = updateSettings;
					}
					finish();
				}
			});
			dialog = builder.create();
			break;
		// The message is read from args under com.Joyreach.Update.error, so showDialog(5, ...)
		// needs a bundle with that key. Quit finishes; Retry calls the subclass's retry.
		case 5:
			builder.setTitle(AppResources.StringRes.jr_error_title);
			builder.setMessage(args.getString("com.Joyreach.Update.error"));
			builder.setNegativeButton(AppResources.StringRes.jr_dialog_quit, new android.content.DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					if (updateSettings != null) {
						UpdateMarker settings = updateSettings;
					}
					finish();
				}
			});
			builder.setPositiveButton(AppResources.StringRes.jr_dialog_retry, new android.content.DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					retry();
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * Called by the retry button of dialog 5.
	 */
	public abstract void retry();
}
