/*
 * Listener that a floating button tells about touch and drop events.
 */
package com.yw.hoa.ywsdk;

/** Callback to check the state of Floating Button
 *  It contains 2 methods: onTouch(), onDrop(). */
public interface CallbackFloatingButton{
    public void onTouch();
    public void onDrop();

}
