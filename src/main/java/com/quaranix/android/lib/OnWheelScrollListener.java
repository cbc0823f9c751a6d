package com.quaranix.android.lib;

import com.quaranix.android.widget.WheelView;

/**
 * Notified once at the start and once at the end of each wheel scroll.
 */
public interface OnWheelScrollListener 
{
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
