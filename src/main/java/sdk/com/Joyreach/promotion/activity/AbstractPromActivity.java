/*
 * Base activity for promotion screens. It checks connectivity on every create and resume, and
 * builds the two error dialogs its screens raise, leaving every other dialog id, including 1, to
 * the parent class. Subclasses supply retry, which the error dialog calls; exitApp is sealed as a
 * no-op.
 */
package sdk.com.Joyreach.promotion.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.activity.AbstractActivity;
import sdk.com.Joyreach.net.http.NetworkUtils;

/**
 * Base for promotion screens that need the network. When no network is found on create or resume,
 * it clears networkAvailable and shows dialog 1.
 */
public abstract class AbstractPromActivity extends AbstractActivity {
	protected boolean networkAvailable = true;

	@Override
	protected void onCreate(Bundle bundle) {
		// This runs before super.onCreate. Once networkAvailable is cleared it stays false, since
		// nothing here sets it back to true.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			networkAvailable = false;
			showDialog(1, null);
		}

		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onResume() {
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			networkAvailable = false;
			showDialog(1, null);
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected abstract void retry();

	@Override
	protected final void exitApp() {
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(false);
		Dialog dialog = null;
		switch (id) {
		case 6:
			builder.setTitle(R.string.jr_error_title);
			builder.setMessage(args.getString("com.Joyreach.prom.error"));
			builder.setNegativeButton(R.string.jr_dialog_quit, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setPositiveButton(R.string.jr_dialog_retry, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					retry();
				}
			});
			dialog = builder.create();
			break;
		case 4:
			builder.setTitle(R.string.jr_error_title);
			builder.setMessage(R.string.jr_update_apk_fail);
			builder.setPositiveButton(R.string.jr_dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					finish();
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
}
