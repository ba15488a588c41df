package com.lanrilix.ccu;

/** Tells which tab item of a CcuTab (given by the tab view's id) was clicked. */
public interface CcuTabListener {
	void onTabClicked(int tabViewId, int itemId);
}
