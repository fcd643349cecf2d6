/*
 * Callback with no arguments, called when a map change finishes.
 */
package com.ralvivex.interfaces;

public interface OnMapChangeFinishListner {
	public void onFinish();
}
