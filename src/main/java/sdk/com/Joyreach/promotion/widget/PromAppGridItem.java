/*
 * Backs one app tile in the promotion grid and keeps its download look in step with
 * PromotionManager. The constructor marks the tile as downloading when the manager already holds a
 * task for its package. createView inflates the tile and picks the mask image and the confirmation
 * label from that flag or from PackageUtil.checkApkState. A single tap passes the current state to
 * PromotionManager.handleAction, and later status codes arrive through handleMessage. createView
 * must run before startDownload, pauseDownload, resetDownload or handleMessage, because they all
 * use the holder it builds.
 */
package sdk.com.Joyreach.promotion.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.imageloader.ImageLoader;

import edu.weltedor.cap.prom.bto.PromAppInfo;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.promotion.storage.PrefsStore;
import sdk.com.Joyreach.promotion.manager.PromGlobalState;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.util.NumberFormats;
import sdk.com.Joyreach.util.PackageUtil;

public final class PromAppGridItem {
    public static interface ProgressListener {
        public void onStatusChanged(int status);
        public void onProgress(float percentage);
    }
    
    private Context context;
    private PromAppInfo appInfo;
    /**
     * String resource id of the confirmation text for the next action, set in createView and
     * changed by the download methods and handleMessage.
     */
    private int labelRes;
    private boolean downloading = false;
    private boolean nameVisible = true;
    private boolean touchEnabled = true;
    
    /**
     * Last state code, from createView or a tap; it is forced to 5 while downloading is true.
     */
    private int state;
    
    private ViewHolder holder;
    
    private GestureDetector gestureDetector;
    private ProgressListener progressListener;
    
    public PromAppGridItem(Context context, PromAppInfo appInfo) {
        this.context = context;
        this.appInfo = appInfo;
        // A tile created while the manager already holds a task for this package starts as
        // downloading, so createView skips the PackageUtil check.
        downloading = PromotionManager.getInstance(this.context).getDownloadTasks()
            .containsKey(appInfo.getPackageName());
        if (downloading) {
            DownloadNotifier.getInstance(this.context);
            DownloadNotifier.registerHandler(appInfo.getPackageName(), 
                    PromotionManager.getInstance(this.context).getHandler());
        }
        this.gestureDetector = new GestureDetector(new TapListener());
    }
    
    public final View createView() {
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.jr_prom_home_app_grid_item, null);
        
        holder = new ViewHolder();
        
        holder.icon = (ImageView) layout.findViewById(R.id.jr_iv_app_icon);
        holder.maskLayout = (LinearLayout) layout.findViewById(R.id.jr_ll_app_icon_mask_bg);
        holder.maskAction = (ImageView) layout.findViewById(R.id.jr_iv_app_icon_mask_action);
        holder.progressText = (TextView) layout.findViewById(R.id.jr_tv_progress);
        holder.nameText = (TextView) layout.findViewById(R.id.jr_tv_app_name);
        
        // nameVisible and touchEnabled are read only here, so hideName and disableTouch take
        // effect only when called before createView.
        if (!this.nameVisible) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(appInfo.getAppName());
        }
        
        // A disabled view does not pass touches to its OnTouchListener, so disableTouch also keeps
        // taps from reaching TapListener.
        holder.icon.setEnabled(this.touchEnabled);
        
        holder.icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        
        PromotionManager.getInstance(context).getImageLoader().a(holder.icon, appInfo.getUrl(), 
                "/sdcard/.sdk.com.joyreach/prom/appIcons", String.valueOf(appInfo.getIconId()), new ImageLoader.a() {
            @Override
            public void a() {
                holder.icon.setBackgroundDrawable(null);
            }
            
            @Override
            public void a(String loadingUrl) {
                // error to load icon
            }
        });
        
        // reset the state of icon
        if (this.downloading) {
            state = 5;
        } else {
            state = PackageUtil.checkApkState(context, appInfo.getPackageName(), appInfo.getVer());
        }
        // Codes 4 and 5 show the mask, with the pause or start image, and the cancel-download
        // label. Code 3 hides the mask with the uninstall label, code 2 with the delete-file
        // label, and any other code with the download label. Codes 4, 3 and 2 also record the app
        // info in PrefsStore.
        if (state == 4) {
            holder.maskLayout.setVisibility(View.VISIBLE);
            holder.maskAction.setImageResource(R.drawable.jr_icon_mask_pause);
            PrefsStore.getInstance(context).recordAppInfo(appInfo);
            labelRes = R.string.jr_yes_or_not_cancel_download;
        } else if (state == 5) {
            holder.maskLayout.setVisibility(View.VISIBLE);
            holder.maskAction.setImageResource(R.drawable.jr_icon_mask_start);
            labelRes = R.string.jr_yes_or_not_cancel_download;
        } else if (state == 3) {
            holder.maskLayout.setVisibility(View.GONE);
            PrefsStore.getInstance(context).recordAppInfo(appInfo);
            labelRes = R.string.jr_yes_or_not_uninst;
        } else if (state == 2) {
            holder.maskLayout.setVisibility(View.GONE);
            PrefsStore.getInstance(context).recordAppInfo(appInfo);
            labelRes = R.string.jr_yes_or_not_delete_app_file;
        } else {
            holder.maskLayout.setVisibility(View.GONE);
            labelRes = R.string.jr_yes_or_not_download;
        }
        
        return layout;
    }
    
    /**
     * clickedIconId is set even when the start fails. A null message means started. Otherwise the
     * message is toasted and the tile is left unchanged.
     */
    public final boolean startDownload() {
        boolean success = true;
        PromGlobalState.clickedIconId = appInfo.getIconId();
        String message = PromotionManager.getInstance(context).startDownload(appInfo.getPackageName(), appInfo.getVer(), 
                appInfo.getAction(), appInfo.getFileVerifyCode());
        // A null result gives the tile the same look as state 5 in createView: visible mask, start
        // image and cancel-download label.
        if (message == null) {
            holder.maskLayout.setVisibility(View.VISIBLE);
            holder.maskAction.setImageResource(R.drawable.jr_icon_mask_start);
            downloading = true;
            labelRes = R.string.jr_yes_or_not_cancel_download;
        } else {
            Toast.makeText(context, message, 1500).show();
            success = false;
        }
        return success;
    }
    
    /**
     * Only the mask image changes and its visibility is left alone, so a paused tile keeps its
     * overlay; resetDownload is the variant that hides it.
     */
    public final void pauseDownload() {
        // pause the downloading
        downloading = false;
        holder.maskAction.setImageResource(R.drawable.jr_icon_mask_pause);
        PromotionManager.getInstance(context).cancelDownload(appInfo.getPackageName());
        labelRes = R.string.jr_yes_or_not_cancel_download;
    }
    
    public final void resetDownload() {
        this.pauseDownload();
        holder.maskLayout.setVisibility(View.GONE);
    }
    
    public final String getPackageName() {
        return appInfo.getPackageName();
    }
    
    /**
     * Each case reacts to one status code. The listener hears every code afterwards, including
     * codes no case matches.
     */
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                holder.maskLayout.setVisibility(View.VISIBLE);
                holder.maskAction.setImageResource(R.drawable.jr_icon_mask_start);
                downloading = true;
                Bundle bundle = (Bundle) msg.obj;
                // msg.obj must be a Bundle here or the cast fails. Its float under
                // download_handler_bundle_progress is formatted with NumberFormats.ONE_DECIMAL,
                // and a percent sign is appended.
                holder.progressText.setText(NumberFormats.ONE_DECIMAL.format(bundle.getFloat(
                        "download_handler_bundle_progress")) + "%");
                if (this.progressListener != null) {
                    this.progressListener.onProgress(bundle.getFloat(
                            "download_handler_bundle_progress"));
                }
                break;
            case 2: 
                // Code 2 pauses first, then replaces the pause image with the error image and
                // toasts the app name followed by the download-fail text.
                this.pauseDownload();
                holder.maskAction.setImageResource(R.drawable.jr_icon_mask_error);
                Toast.makeText(context, appInfo.getAppName() + context.getString(
                        R.string.jr_label_download_fail), 1500).show();
                break;
            case 3:
                holder.maskLayout.setVisibility(View.GONE);
                this.pauseDownload();
                // The label is set after pauseDownload because pauseDownload resets it to
                // cancel-download.
                labelRes = R.string.jr_yes_or_not_delete_app_file;
                break;
            case 4: 
                this.pauseDownload();
                break;
            case 5: 
                this.resetDownload();
                break;
            default: break;
        }
        if (this.progressListener != null) {
            this.progressListener.onStatusChanged(msg.what);
        }
    }
    
    public final void hideName() {
        this.nameVisible = false;
    }
    
    public final void disableTouch() {
        this.touchEnabled = false;
    }
    
    
    
    /** GETTER、SETTER */
    public final boolean isDownloading() {
        return downloading;
    }

    public final int getLabelRes() {
        return labelRes;
    }
    
    public final void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    static final class ViewHolder {
        ImageView icon;
        ImageView maskAction;
        LinearLayout maskLayout;
        TextView progressText;
        TextView nameText;
    }
    
    final class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The state is recomputed on every tap, so changes since createView are reflected;
            // state 1 also records the app info before the manager handles the action.
            if (downloading) {
                state = 5;
            } else {
                state = PackageUtil.checkApkState(context, appInfo.getPackageName(), appInfo.getVer());
            }
            if (state == 1) {
                PrefsStore.getInstance(context).recordAppInfo(appInfo);
            }
            PromotionManager.getInstance(context).handleAction(state, PromAppGridItem.this, appInfo);
            return true;
        }
    }
    
}
