/*
 * Callback that gets one int saying which choice was picked.
 */
package com.ralvivex.interfaces;

public interface OnAlertEventListener {
	public void clickEvent(int which);
}
