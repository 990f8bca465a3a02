/*
 * Shows one adapter item filling the frame, with the neighbouring items placed one
 * width-plus-padding step to either side through translationX, so a drag slides them together.
 * refresh rebuilds up to three children (previous, current, next) when the adapter or position
 * changes. layoutItems places those children from itemOffsets and the shared drag offset. Touches
 * arrive only through onGalleryTouchEvent: scrolls change offset, while flings, showNext and
 * long-enough drags all go through move, which changes currentPosition and tells the listener.
 */
package sdk.com.Joyreach.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * 横向滑动画廊：一次显示适配器的一个视图，左右滑动（或showNext）移动一屏，循环时首尾相接。
 * 触摸事件由宿主通过onGalleryTouchEvent转交。
 */
public class HorizontalFlingGallery extends FrameLayout {
	/** 画廊事件：切换前的位置及方向（isRight为向下一项），单击的位置 */
	public interface OnGalleryEventListener {
		void onItemSwitch(int index, boolean isRight);

		void onItemClick(int index);
	}

	private Adapter adapter;
	private int currentPosition;
	private boolean circular;
	private int paddingWidth;
	/**
	 * Current drag in pixels, negative when dragged left. It is added to every child's translation
	 * and reset to 0 by move.
	 */
	private float offset;
	private OnGalleryEventListener listener;
	/** 已加入的视图相对当前位置的偏移：-1 上一项，0 当前，1 下一项 */
	private final HashMap<View, Integer> itemOffsets = new HashMap<View, Integer>();
	private final GestureDetector detector;

	public HorizontalFlingGallery(Context context) {
		super(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector go on to report this gesture's
				// scroll, fling and tap.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// The scroll distance is previous minus current x, so a leftward drag gives a
				// positive dx and a more negative offset.
				offset -= dx;
				layoutItems();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (Math.abs(vx) > Math.abs(vy)) {
					// A leftward fling (negative vx) moves to the next item; mostly vertical
					// flings are not handled.
					move(vx < 0);
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (listener != null && adapter != null && adapter.getCount() > 0) {
					listener.onItemClick(currentPosition);
				}
				return true;
			}
		});
	}

	public final void setPaddingWidth(int paddingWidth) {
		this.paddingWidth = paddingWidth;
	}

	public final void setIsGalleryCircular(boolean circular) {
		this.circular = circular;
	}

	public final void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public final void setAdapter(Adapter adapter, int startIndex) {
		this.adapter = adapter;
		this.currentPosition = startIndex;
		refresh();
	}

	public final void setOnGalleryEventListener(OnGalleryEventListener listener) {
		this.listener = listener;
	}

	public final int getCurrentPosition() {
		return currentPosition;
	}

	public final void showNext() {
		move(true);
	}

	/** 交给手势识别；抬起时未形成滑动则按拖动距离决定是否翻页 */
	public final boolean onGalleryTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		boolean handled = detector.onTouchEvent(event);
		int action = event.getAction();
		// A fling has already reset offset to 0 in move, so this only settles slow drags. With
		// width 720, an offset of -400 passes the 360 half-width and moves to the next item, while
		// -200 snaps back.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && offset != 0) {
			if (Math.abs(offset) > getWidth() / 2) {
				move(offset < 0);
			} else {
				offset = 0;
				layoutItems();
			}
		}
		return handled;
	}

	/** 相对当前位置偏移delta的位置，越界且不循环时为-1 */
	private int positionAt(int delta) {
		int count = adapter == null ? 0 : adapter.getCount();
		int p = currentPosition + delta;
		if (count == 0) {
			return -1;
		}
		if (circular) {
			// Also wraps negative positions: with 5 items, position -1 becomes ((-1 % 5) + 5) % 5
			// = 4.
			return ((p % count) + count) % count;
		}
		return (p < 0 || p >= count) ? -1 : p;
	}

	private void move(boolean toNext) {
		offset = 0;
		int target = positionAt(toNext ? 1 : -1);
		// At an end of a non-circular gallery, nothing changes except the snap back, since offset
		// is already 0.
		if (target < 0) {
			layoutItems();
			return;
		}
		int from = currentPosition;
		currentPosition = target;
		refresh();
		if (listener != null) {
			listener.onItemSwitch(from, toNext);
		}
	}

	private void refresh() {
		removeAllViews();
		itemOffsets.clear();
		if (positionAt(0) < 0) {
			return;
		}
		for (int delta = -1; delta <= 1; delta++) {
			int p = positionAt(delta);
			// Skips neighbours that fall on the current or previous item, so each position gets
			// only one view. With 2 circular items at position 0, both neighbours are 1, so only
			// the previous one is added.
			if (p < 0 || (delta != 0 && p == currentPosition) || (delta == 1 && p == positionAt(-1))) {
				continue;
			}
			View child = adapter.getView(p, null, this);
			// addView refuses a child that still has a parent, and the adapter may return such a
			// view.
			if (child.getParent() instanceof ViewGroup) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			itemOffsets.put(child, delta);
		}
		layoutItems();
	}

	private void layoutItems() {
		int step = getWidth() + paddingWidth;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Integer delta = itemOffsets.get(child);
			// With width 720, padding 20 and offset -100, the previous item sits at -840, the
			// current at -100 and the next at 640.
			child.setTranslationX((delta == null ? 0 : delta) * step + offset);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Width is 0 before the first layout, so the children are placed again once the real width
		// is known.
		layoutItems();
	}
}
