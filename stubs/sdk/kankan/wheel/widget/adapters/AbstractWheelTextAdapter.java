// Stand-in for android-wheel v2 (kankan.wheel.widget.adapters): the adapter of wheel items
// that show a text.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Each item is inflated from the item layout (a plain TextView when there is none) and shows
 * getItemText(index) in the TextView of the item text id (the item view itself when there is none).
 */
public abstract class AbstractWheelTextAdapter {
	/** No resource: no layout, or the item view itself is the TextView. */
	protected static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResourceId = itemTextResource;
	}

	/** The number of items. */
	public abstract int getItemsCount();

	/** The text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	/** The view of the item at index, filled into cachedView when one is given; null out of range. */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) return null;
		View view = cachedView;
		if (view == null) {
			view = itemResourceId == NO_RESOURCE ? new TextView(context) : inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = itemTextResourceId == NO_RESOURCE ? (TextView) view : (TextView) view.findViewById(itemTextResourceId);
		CharSequence text = getItemText(index);
		// The text is set as it is. android-wheel's adapter also gives its own plain TextView
		// items a default color, size and centering.
		textView.setText(text == null ? "" : text);
		return view;
	}
}
