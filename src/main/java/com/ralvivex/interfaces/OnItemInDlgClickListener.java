/*
 * Same signature as OnItemClickListener, but a separate type, so one cannot stand in for the
 * other.
 */
package com.ralvivex.interfaces;

public interface OnItemInDlgClickListener {
	public void onItemClick(int position);
}
