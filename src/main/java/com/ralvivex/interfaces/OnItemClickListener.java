/*
 * Row callback that VehicleAdapter calls with the row position after a box changes.
 */
package com.ralvivex.interfaces;

public interface OnItemClickListener {
	public void onItemClick(int position);
}
