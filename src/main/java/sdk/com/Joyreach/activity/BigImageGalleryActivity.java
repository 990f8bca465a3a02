/*
 * Shows the image URLs passed in the launching intent in a full-screen HorizontalFlingGallery,
 * with a row of page dots along the bottom. onCreate reads the URLs and the starting index, then
 * fills the gallery through an adapter that creates and loads each ImageView the first time it is
 * requested, and adds one dot per image. Touch events on the activity go to the gallery. Each time
 * the finger lifts, the dot for the gallery's current position is highlighted. With a null or
 * empty URL list, neither the gallery nor the dots are added to the layout.
 */
package sdk.com.Joyreach.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import sdk.com.Joyreach.AppResources.DrawableRes;
import sdk.com.Joyreach.AppResources.IdRes;
import sdk.com.Joyreach.AppResources.LayoutRes;
import sdk.com.Joyreach.util.ImageLoaderHolder;
import sdk.com.Joyreach.widget.HorizontalFlingGallery;

public class BigImageGalleryActivity extends AbstractActivity {

	/**
	 * One view per URL, filled lazily by the adapter; a null slot means that position has not been
	 * requested yet.
	 */
	ImageView[] imageViews;
	private HorizontalFlingGallery gallery;

	private LinearLayout indicatorLayout;
	private ImageView[] pageIndicators;
	private RelativeLayout imageContainer;
	private int currentIndex;

	/**
	 * There is nothing to release, so the quit buttons of the base dialogs only finish this
	 * activity.
	 */
	@Override
	protected final void exitApp() {
		// do nothing
	}

	ArrayList<String> imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutRes.jr_big_image_gallery_activity);

		imageUrls = getIntent().getStringArrayListExtra("bundle_big_image_urls");
		// The index defaults to 0 when the extra is absent. A value outside 0..size-1 leaves every
		// dot unselected.
		currentIndex = getIntent().getIntExtra("bundle_big_image_index", 0);

		imageContainer = (RelativeLayout) findViewById(IdRes.jr_rl_big_images);
		gallery = new HorizontalFlingGallery(getApplicationContext());

		// Skipping this block leaves pageIndicators null, which is why onTouchEvent checks it.
		if (imageUrls != null && imageUrls.size() > 0) {
			int len = imageUrls.size();
			imageViews = new ImageView[len];
			gallery.setPaddingWidth(5);
			// Circular mode is turned on only for three or more images; with one or two images it
			// stays off.
			gallery.setIsGalleryCircular(len >= 3);
			// The adapter is backed by the imageViews array, so its count equals the URL count
			// even while every slot is still null.
			gallery.setAdapter(new ArrayAdapter<ImageView>(
					getApplicationContext(),
					android.R.layout.simple_list_item_1, imageViews) {
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					ImageView imageView = imageViews[position];
					// Each position is created and loaded only once. Later calls return the cached
					// view and ignore convertView.
					if (imageView == null) {
						imageView = new ImageView(getApplicationContext());

						imageView.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageViews[position] = imageView;
						String url = imageUrls.get(position);
						ImageLoaderHolder.getImageLoader().loadImage(imageView, url, null);
					}
					return imageView;
				}
			}, currentIndex);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			imageContainer.addView(gallery, lp);

			indicatorLayout = new LinearLayout(getApplicationContext());
			indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
			indicatorLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The right margin spaces the dots apart, and it also trails after the last dot.
			params.rightMargin = 10;

			pageIndicators = new ImageView[len];
			for (int i = 0; i < len; i++) {
				ImageView indicator = new ImageView(this);
				indicator.setScaleType(ImageView.ScaleType.FIT_XY);
				if (i == currentIndex) {
					indicator.setBackgroundResource(DrawableRes.jr_icon_page_select);
				} else {
					indicator.setBackgroundResource(DrawableRes.jr_icon_page_unselect);
				}

				pageIndicators[i] = indicator;
				indicatorLayout.addView(indicator, params);
			}

			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp2.bottomMargin = 10;
			imageContainer.addView(indicatorLayout, lp2);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The gallery's own result is returned unchanged; the indicator refresh below adds a side
		// effect only.
		boolean res = gallery.onGalleryTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// The position is read again only on finger lift, so the dots stay still during a drag
			// and change once the gesture ends.
			currentIndex = gallery.getCurrentPosition();
			if (pageIndicators != null) {
				ImageView indicator = null;
				for (int i = 0; i < pageIndicators.length; i++) {
					indicator = pageIndicators[i];
					if (i == currentIndex) {
						indicator.setBackgroundResource(DrawableRes.jr_icon_page_select);
					} else {
						indicator.setBackgroundResource(DrawableRes.jr_icon_page_unselect);
					}
				}
			}
		}

		return res;
	}

}
