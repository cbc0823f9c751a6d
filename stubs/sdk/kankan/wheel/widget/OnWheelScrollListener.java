// Stand-in for android-wheel v2 (kankan.wheel.widget): the listener of a wheel's drags.
package kankan.wheel.widget;

/**
 * Hears when a drag of a wheel starts moving it and when the drag ends.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
