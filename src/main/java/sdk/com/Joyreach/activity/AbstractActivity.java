/*
 * Base activity that gives the application context to the ContextHolder singleton on every resume.
 * It also builds the non-cancelable alert dialogs that onCreateDialog returns for ids 1, 2, 7 and
 * 8. Subclasses supply exitApp, which the quit buttons of dialogs 1 and 2 run before finishing the
 * activity.
 */
package sdk.com.Joyreach.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import sdk.com.Joyreach.AppResources.StringRes;
import sdk.com.Joyreach.context.ContextHolder;

public abstract class AbstractActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only at creation, so the holder gets the context again
		// each time this activity comes back to the foreground.
		ContextHolder.getInstance().setContext(getApplicationContext());
	}

	/**
	 * Only the network (id 1) and SD-card (id 2) dialogs call this hook before finish(); the APN
	 * and quit-confirm dialogs finish without it.
	 */
	protected abstract void exitApp();

	public final void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Dialog onCreateDialog(final int id, Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// No dialog built here can be closed with the back key; the user has to press one of its
		// buttons.
		builder.setCancelable(false);

		Dialog dialog = null;
		switch (id) {
		case 2: // SD card unavailable
			builder.setTitle(StringRes.jr_error_title);
			builder.setMessage(StringRes.jr_sd_card_unmounted);
			builder.setPositiveButton(StringRes.jr_dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitApp();
							finish();
						}
					});
			dialog = builder.create();
			break;
		case 1: // network disabled
			builder.setTitle(StringRes.jr_error_title);
			builder.setMessage(StringRes.jr_network_disabled);
			builder.setNegativeButton(StringRes.jr_setting_network,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This only launches the system settings screen; unlike the quit
							// button, it neither calls exitApp nor finishes the activity.
							Intent it = new Intent(
									android.provider.Settings.ACTION_SETTINGS);
							startActivity(it);
						}
					});
			builder.setPositiveButton(StringRes.jr_dialog_quit,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitApp();
							finish();
						}
					});

			dialog = builder.create();
			break;
		case 8: // APN switch failed
			builder.setTitle(StringRes.jr_error_title);
			builder.setMessage(StringRes.jr_error_apn_switch);
			builder.setNegativeButton(StringRes.jr_setting_apn,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent it = new Intent("android.settings.APN_SETTINGS");
							startActivity(it);
							// The id passed here must match the case label, 8, that created this
							// dialog.
							dismissDialog(8);
						}
					});
			builder.setPositiveButton(StringRes.jr_dialog_quit,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Unlike ids 1 and 2, quitting from here finishes without calling
							// exitApp.
							finish();
						}
					});

			dialog = builder.create();
			break;
		case 7: // confirm quit
			builder.setTitle(StringRes.jr_error_title);
			builder.setMessage(StringRes.jr_yes_or_not_quit);
			builder.setPositiveButton(StringRes.jr_dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			// With a null listener, Cancel only closes the dialog and the activity keeps running.
			builder.setNegativeButton(StringRes.jr_dialog_cancel, null);

			dialog = builder.create();
			break;
		default:
			// Any id other than 1, 2, 7 and 8 falls through to the framework default.
			dialog = super.onCreateDialog(id, bundle);
			break;
		}

		return dialog;
	}

}
