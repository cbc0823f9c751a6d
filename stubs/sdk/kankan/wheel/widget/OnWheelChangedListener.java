// Stand-in for android-wheel v2 (kankan.wheel.widget): the listener of current-item changes.
package kankan.wheel.widget;

/**
 * Hears each change of a wheel's current item, whether set in code or by a drag.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
