/*
 * Lays out one page of promotion tiles. For each app info it creates a PromAppGridItem, builds its
 * view and places it in a horizontal row of four, with margins derived from the screen size and
 * density. The finished item list is then passed to PromotionManager.addListeners.
 */
package sdk.com.Joyreach.promotion.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import edu.weltedor.cap.prom.bto.PromAppInfo;

import sdk.com.Joyreach.promotion.manager.PromotionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * promotion aplication page.
 */
public class PromPageGridLayout extends TableLayout {
	private ArrayList<PromAppGridItem> gridItems;
	private int screenWidth;
	private int screenHeight;
	private float density;
	private DisplayMetrics metrics = new DisplayMetrics();
	private Context context;

	public PromPageGridLayout(final Context context, List<PromAppInfo> appInfos) {
		super(context);
		this.context = context;
		this.gridItems = new ArrayList<PromAppGridItem>();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		this.metrics = displayMetrics;
		this.density = displayMetrics.density;
		this.screenWidth = displayMetrics.widthPixels;
		this.screenHeight = displayMetrics.heightPixels;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// layout for left and top padding
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// set left padding
        int pad = (int) (this.screenWidth - 320 * this.density) / 5;
		// The left margin is the width left after 320 density-scaled pixels, divided by 5. For 720
		// px at density 1.5 that is (720 - 480) / 5 = 48; at 480 px it is 0 and no margin is set.
		if (pad > 0) {
			itemParams.leftMargin = pad;
		}
		// set top padding
		// according to screen's density is greater than 1 or 1 to check the
		// number of row
		int rowNum = 3;
		// rowNum only shapes the top margin; the number of rows actually built depends on the list
		// size alone.
		if (this.density > 1) {
			rowNum = 4;
		}
		// 227 dp and rowNum rows of 68 dp come off the height, and the rest is split into rowNum +
		// 1 gaps. For 800 px at density 1.5 with 4 rows, (int)(800 - 340.5 - 408) = 51, and 51 / 5
		// = 10.
		pad = (int) (this.screenHeight - 227 * this.density - rowNum * 68 * this.density) / (rowNum + 1);
		if (pad > 0) {
			itemParams.topMargin = pad;
		}
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rowParams.gravity = Gravity.CENTER;
		
		LinearLayout rowLayout = null;
		int itemNum = appInfos.size();
		int i = 0;
		for (; i < itemNum; i++) {
			PromAppInfo appInfo = appInfos.get(i);
			PromAppGridItem gridItem = new PromAppGridItem(context, appInfo);
			gridItems.add(gridItem);
			View item = gridItem.createView();
			// A new row starts at every fourth index, so 10 apps give rows of 4, 4 and 2. An empty
			// list builds no rows, and all items share the same itemParams.
			if (i % 4 == 0) {
				rowLayout = new LinearLayout(context);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				this.addView(rowLayout, rowParams);
			}
			rowLayout.addView(item, itemParams);
		}
		// Items are passed on only after their createView has run, so each one already holds its
		// views when the manager gets the list.
		PromotionManager.getInstance(context).addListeners(gridItems);
	}
}
