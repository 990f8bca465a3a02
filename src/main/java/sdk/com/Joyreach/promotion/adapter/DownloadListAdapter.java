/*
 * Binds PromAppInfo entries to rows of a download list. Each row hosts a PromAppGridItem
 * registered as a listener with PromotionManager, so download status reaches the row. The action
 * button and its label follow a state code from the grid item or PackageUtil; a click passes that
 * state to PromotionManager.handleAction. A long click confirms an action, and afterwards most
 * actions drop the app from PrefsStore and from the list. widgetsByKey and each holder's gridItem
 * track the registered items, so a rebind replaces them and releaseWidgets can unregister them.
 */
package sdk.com.Joyreach.promotion.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.weltedor.cap.prom.bto.PromAppInfo;

import java.util.ArrayList;
import java.util.HashMap;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.promotion.storage.PrefsStore;
import sdk.com.Joyreach.promotion.widget.PromAppGridItem;
import sdk.com.Joyreach.util.PackageUtil;

public final class DownloadListAdapter extends BaseAdapter {
  private ArrayList<PromAppInfo> apps = new ArrayList<PromAppInfo>();
  private Context context;
  private LayoutInflater inflater;
  /**
   * Holds the registered widget of each package name: the one built at its latest bind.
   */
  private HashMap<String, PromAppGridItem> widgetsByKey;

  public DownloadListAdapter(Context context) {
    this.context = context;
    this.inflater = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

    this.widgetsByKey = new HashMap<String, PromAppGridItem>();
  }

  public final int getCount() {
    return this.apps.size();
  }

  public final Object getItem(int position) {
    return getApp(position);
  }

  private PromAppInfo getApp(int position) {
    return this.apps.get(position);
  }

  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    DownloadViewHolder holder;
    if (convertView == null) {
      holder = new DownloadViewHolder();
      convertView = inflater.inflate(R.layout.jr_prom_download_list_item, null);

      holder.iconContainer = ((LinearLayout)convertView.findViewById(R.id.jr_ll_app_icon));
      holder.name = ((TextView)convertView.findViewById(R.id.jr_tv_app_name));
      holder.downloadNum = ((TextView)convertView.findViewById(R.id.jr_tv_app_download_num));
      holder.size = ((TextView)convertView.findViewById(R.id.jr_tv_app_size));
      holder.action = ((TextView)convertView.findViewById(R.id.jr_tv_action));
      holder.actionButton = ((Button)convertView.findViewById(R.id.jr_btn_action));

      convertView.setTag(holder);
    } else {
      holder = (DownloadViewHolder)convertView.getTag();
    }

    PromAppInfo app = getApp(position);
    // A new grid item is built on every bind. It replaces, as the listener registered with
    // PromotionManager, the item this row showed before and the earlier item of its package.
    final PromAppGridItem gridItem = new PromAppGridItem(this.context, app);
      // The grid item supplies only the icon view; the row's own views show the text and take the
      // clicks.
      gridItem.hideName();
      gridItem.disableTouch();
    // Final alias of this row's holder, so the anonymous listeners below can update its button and
    // label.
    final DownloadViewHolder itemHolder = holder;
    gridItem.setProgressListener(new PromAppGridItem.ProgressListener() {
      public final void onProgress(float progress) {
      }

      public final void onStatusChanged(int state) {
        // Status 2 sets the continue background with the start text, the same as state 1 in the
        // switch below.
        if (state == 2) {
          itemHolder.actionButton.setBackgroundResource(R.drawable.jr_btn_continue);
          itemHolder.action.setText(context.getResources().getString(R.string.jr_start));
        }
      }
    });
    PromotionManager promotionManager = PromotionManager.getInstance(this.context);
    // Unregisters the item this recycled row registered before; on a fresh holder it is still
    // null.
    promotionManager.removeListener(holder.gridItem);
    // put returns the item mapped to this package name before, or null on its first bind, and that
    // earlier item is unregistered here.
    promotionManager.removeListener(this.widgetsByKey.put(gridItem.getPackageName(), gridItem));
    promotionManager.addListener(gridItem);
    holder.gridItem = gridItem;
    // Downloading forces 5; otherwise checkApkState gives the code from package name and version.
    // Below, 1 maps to start, 2 install, 3 launch, 4 continue and 5 pause; any other value leaves
    // a recycled row's old button and label.
    int state = gridItem.isDownloading() ? 5 : PackageUtil.checkApkState(
     context, app.getPackageName(), app.getVer());
    switch ( state ) {
        case 1:
          holder.actionButton.setBackgroundResource(R.drawable.jr_btn_continue);
          holder.action.setText(this.context.getResources().getString(R.string.jr_start));
          break;
        case 2:
          holder.actionButton.setBackgroundResource(R.drawable.jr_btn_install);
          holder.action.setText(this.context.getResources().getString(R.string.jr_install));
          break;
        case 3:
          holder.actionButton.setBackgroundResource(R.drawable.jr_btn_start);
          holder.action.setText(this.context.getResources().getString(R.string.jr_launch));
          break;
        case 5:
          holder.actionButton.setBackgroundResource(R.drawable.jr_btn_pause);
          holder.action.setText(this.context.getResources().getString(R.string.jr_pause));
          break;
        case 4:
          holder.actionButton.setBackgroundResource(R.drawable.jr_btn_continue);
          holder.action.setText(this.context.getResources().getString(R.string.jr_continue));
          break;

    }

    // context must be an Activity, or this cast throws. OK acts on whatever label resource the
    // grid item holds when it is clicked.
    convertView.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        new AlertDialog.Builder((Activity)context).setMessage(gridItem.getLabelRes()).setPositiveButton(
          R.string.jr_dialog_ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (gridItem.getLabelRes() == R.string.jr_yes_or_not_cancel_download) {
              // Message 5 goes to PromotionManager's handler with the package name and version in
              // a Bundle as obj.
              Message message = new Message();
              message.what = 5;
              Bundle data = new Bundle();
              data.putString("download_handler_bundle_package_name", app.getPackageName());
              data.putInt("download_handler_bundle_version", app.getVer());
              message.obj = data;
              PromotionManager promotionManager = PromotionManager.getInstance(context);
              promotionManager.getHandler().sendMessage(message);
            } else if (gridItem.getLabelRes() == R.string.jr_yes_or_not_download) {
              gridItem.startDownload();
            } else if (gridItem.getLabelRes() == R.string.jr_yes_or_not_uninst) {
              PackageUtil.uninstallApp(context,app.getPackageName());
            } else if (gridItem.getLabelRes() == R.string.jr_yes_or_not_delete_app_file) {
              PromotionManager.getInstance(context).deleteApkFiles(app.getPackageName(), app.getVer());
            }

            // Every confirmed label other than download also unregisters the item, removes the app
            // from PrefsStore and from the list, and refreshes; a label matching none of the four
            // takes this path too.
            if (gridItem.getLabelRes() != R.string.jr_yes_or_not_download) {
              PromotionManager promotionManager = PromotionManager.getInstance(context);
              promotionManager.removeListener(gridItem);
              PrefsStore.getInstance(context).removeApp(app);
              apps.remove(app);
              notifyDataSetChanged();
            }
          }
        })
          .setNegativeButton(R.string.jr_cancel, null)
          .show();

        return true;
      }
    });
    holder.actionButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The state is read again at click time, since it may have changed after binding. The
        // button turns to pause for 1 and 4 and to continue for 5 before handleAction runs; 2 and
        // 3 leave it as it is.
        int state = gridItem.isDownloading() ? 5 : PackageUtil.checkApkState(
         context, app.getPackageName(), app.getVer());
        switch( state ) {
            case 1:
            case 4:
                itemHolder.actionButton.setBackgroundResource(R.drawable.jr_btn_pause);
                itemHolder.action.setText(context.getResources().getString(R.string.jr_pause));
                break;
            case 5:
                itemHolder.actionButton.setBackgroundResource(R.drawable.jr_btn_continue);
                itemHolder.action.setText(context.getResources().getString(R.string.jr_continue));
                break;
        }
        PromotionManager.getInstance(context).handleAction(state, gridItem, app);
      }
    });
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    // A recycled row still holds the previous item's view, so the container is emptied first.
    holder.iconContainer.removeAllViews();
    holder.iconContainer.addView(gridItem.createView(), params);

    PromotionManager.getInstance(this.context);
    String downloadNumText = PromotionManager.formatCount(app.getDownloadNum());
    holder.name.setText(app.getAppName());

    // At 100000 downloads or more the text gets the jr_label_over prefix; 99999 gets none.
    if (app.getDownloadNum() >= 100000) {
      downloadNumText = this.context.getText(R.string.jr_label_over) + downloadNumText;
    }
    holder.downloadNum.setText(downloadNumText);

    PromotionManager.getInstance(this.context);
    holder.size.setText(PromotionManager.formatSize(app.getFileSize()));

    // Rows alternate: positions 0, 2, 4 get the deep color, 1, 3, 5 the light one.
    if (position % 2 == 0)
      convertView.setBackgroundResource(R.color.jr_download_list_item_bg_deep);
    else {
      convertView.setBackgroundResource(R.color.jr_download_list_item_bg_light);
    }

    return convertView;
  }

  public final void setApps(ArrayList<PromAppInfo> appsList) {
    // Keeps the caller's list itself, so long-click removals change that list as well.
    this.apps = appsList;
  }

  /**
   * Removes every stored widget as a listener. Binding a package again registers a new widget.
   */
  public final void releaseWidgets() {
    // The map keeps its entries, so a later bind of the same package unregisters the old item
    // again through put's return value.
    for (String key : this.widgetsByKey.keySet()) {
      PromotionManager promotionManager = PromotionManager.getInstance(this.context);
      promotionManager.removeListener(this.widgetsByKey.get(key));
    }
  }

  final class DownloadViewHolder
  {
    LinearLayout iconContainer;
    TextView name;
    TextView downloadNum;
    TextView size;
    TextView action;
    Button actionButton;
    /**
     * The item this row registered at its latest bind; the next bind of the row unregisters it.
     */
    PromAppGridItem gridItem;
  }
}
