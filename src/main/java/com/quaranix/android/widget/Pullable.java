/*
 * Lets a view report whether a pull down or pull up may begin.
 */
package com.quaranix.android.widget;

/**
 * 可上拉、下拉
 * 
 */
public interface Pullable {
	public boolean canPullDown();

	public boolean canPullUp();
}
