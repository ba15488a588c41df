/*
 * Reports a toggle button click: whether it is on, and the button's id.
 */
package com.lanrilix.ccu;

public interface CcuToggleButtonListener {
	void onToggleButtonClicked(boolean isOn, int id);
}
