package com.lanrilix.common;

import android.view.View;

import java.util.ArrayList;

/** Row view holder: keeps the sub views of a row, in the order they were added. */
public class LanrilixWrapper {
	public View m_row;
	public ArrayList<View> m_subViews = new ArrayList<View>();

	public LanrilixWrapper(View row) {
		m_row = row;
	}
}
