// Stand-in for android-wheel v2 (kankan.wheel.widget.WheelView): a vertical wheel of adapter
// items, written on a LinearLayout.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Shows the current item in the middle between lines, with the items around it above and below
 * (blank slots past either end). A vertical drag moves the items with the finger; each time the
 * drag passes half an item the next item becomes current (dragging up goes forward). Changing
 * listeners hear every change of the current item, scrolling listeners the start and the end of
 * each drag that moved the wheel. As in android-wheel, setCurrentItem ignores an index out of
 * range and a new adapter keeps the current index.
 */
public class WheelView extends LinearLayout {
	/** Items shown at once: the current one and two on each side. */
	private static final int VISIBLE_ITEMS = 5;
	/** Item height in dp used before the wheel is laid out. */
	private static final int DEFAULT_ITEM_HEIGHT = 40;

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	// Drag state: the last y seen, and how far (px, down positive) the items are off their places.
	private float lastTouchedY;
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private final Paint centerPaint = new Paint();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		centerPaint.setColor(0xFF999999);
		centerPaint.setStrokeWidth(2);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index the current item and tells the changing listeners; ignored when out of range. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null) return;
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) return;
		if (index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Lays out the item views from currentItem - 2 to currentItem + 2. */
	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) return;
		int count = viewAdapter.getItemsCount();
		if (count == 0) return;
		int first = currentItem - VISIBLE_ITEMS / 2;
		for (int i = first; i < first + VISIBLE_ITEMS; i++) {
			View item;
			if (i >= 0 && i < count) {
				item = viewAdapter.getItem(i, null, this);
			} else {
				// A blank slot as high as an item.
				item = viewAdapter.getItem(0, null, this);
				item.setVisibility(INVISIBLE);
			}
			addView(item);
		}
	}

	private int getItemHeight() {
		View middle = getChildAt(VISIBLE_ITEMS / 2);
		if (middle != null && middle.getHeight() > 0) return middle.getHeight();
		if (getHeight() > 0) return getHeight() / VISIBLE_ITEMS;
		return (int) (DEFAULT_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) return true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchedY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
				int distance = (int) (event.getY() - lastTouchedY);
				if (distance != 0) {
					lastTouchedY += distance;
					if (!isScrollingPerformed) {
						isScrollingPerformed = true;
						for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
							listener.onScrollingStarted(this);
						}
					}
					doScroll(distance);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The items settle on their places around the current one.
				scrollingOffset = 0;
				scrollTo(0, 0);
				if (isScrollingPerformed) {
					isScrollingPerformed = false;
					for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
						listener.onScrollingFinished(this);
					}
				}
				break;
		}
		return true;
	}

	/** Moves the items by delta px; a drag down brings earlier items to the middle. */
	private void doScroll(int delta) {
		int count = viewAdapter.getItemsCount();
		if (count == 0) return;
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		int half = itemHeight / 2;
		int items = (scrollingOffset + (scrollingOffset > 0 ? half : -half)) / itemHeight;
		int pos = Math.max(0, Math.min(count - 1, currentItem - items));
		scrollingOffset -= (currentItem - pos) * itemHeight;
		// At either end the items go no further than half an item.
		scrollingOffset = Math.max(-half, Math.min(half, scrollingOffset));
		if (pos != currentItem) setCurrentItem(pos);
		scrollTo(0, -scrollingOffset);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View middle = getChildAt(VISIBLE_ITEMS / 2);
		if (middle == null) return;
		// The lines stay where the current item rests while the items move under them.
		float top = middle.getTop() + getScrollY();
		float bottom = middle.getBottom() + getScrollY();
		canvas.drawLine(0, top, getWidth(), top, centerPaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, centerPaint);
	}
}
