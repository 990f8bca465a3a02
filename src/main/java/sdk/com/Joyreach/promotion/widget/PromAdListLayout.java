/*
 * Shows one promotion ad as a full-size vertical table: an inflated loading layout followed by an
 * image view. The image view, the ad URL, a directory path and the ad's icon id as text go to the
 * shared PromotionManager's image loader together with a callback, and that callback's no-argument
 * method hides the loading layout so that only the image stays.
 */
package sdk.com.Joyreach.promotion.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.google.android.imageloader.ImageLoader;

import edu.weltedor.cap.prom.bto.PromAppInfo;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.promotion.manager.PromotionManager;

public class PromAdListLayout extends TableLayout {
    
    public PromAdListLayout(final Context context, PromAppInfo adInfo) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.FILL_PARENT));
        // 设置布局容器显示属性
        LinearLayout.LayoutParams fullSizeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.FILL_PARENT);
        final LinearLayout loadingLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.jr_general_loading_layout, null);
        final ImageView adImage = new ImageView(context);
        // FIT_XY stretches the image to fill the view inside the 5-pixel padding, on a white
        // background, without keeping its aspect ratio.
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        adImage.setPadding(5, 5, 5, 5);
        adImage.setBackgroundColor(context.getResources().getColor(R.color.jr_white));
        PromotionManager.getInstance(context).getImageLoader().a(adImage, 
                adInfo.getUrl(), "/sdcard/.sdk.com.joyreach/prom/ads", String.valueOf(adInfo.getIconId()), new ImageLoader.a() {
            @Override
            public void a() {
                loadingLayout.setVisibility(View.GONE);
            }
            
            @Override
            public void a(String loadingUrl) {
            }
        });
        // The loading layout is added first, so it sits above the image in the vertical order
        // until the callback sets it to GONE.
        this.addView(loadingLayout, fullSizeParams);
        this.addView(adImage, fullSizeParams);
    }

}
