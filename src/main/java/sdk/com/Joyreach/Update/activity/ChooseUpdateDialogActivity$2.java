package sdk.com.Joyreach.Update.activity;

import android.content.Intent;
import android.view.View;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.Update.manager.UpdateManager;

final class ChooseUpdateDialogActivity$2 implements View.OnClickListener {
    final ChooseUpdateDialogActivity activity;

    ChooseUpdateDialogActivity$2(ChooseUpdateDialogActivity param1) {
        super();
        activity = param1;
    }

    @Override
    public final void onClick(View paramView) {
        // The branch is chosen by the displayed label. Only the policy 2 label means "later"; any
        // other label cancels the update.
        if (activity.rightButton.getText().toString().trim()
                .equals(activity
                        .getString(AppResources.StringRes.jr_update_dialog_update_later))) {
            // "Later" goes on to the resource check only for download type 1; otherwise the screen
            // just closes.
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
        activity.finish();
    }
}
