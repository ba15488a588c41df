/*
 * Holds chart-wide view limits and shared price-area sizing values, plus one shared dash effect.
 */
package com.lanrilix.mobilechart.common;

import android.graphics.DashPathEffect;

public class ChartViewInfo {
	public static final int CHART_VIEW_DEFAULT_VISIBLE_ITEM_NUM = 50;
	public static final int CHART_VIEW_MIN_ITEM_NUM = 10;
	public static final int CHART_VIEW_MAX_ITEM_NUM = 500;
	
	public static double CHART_VIEW_PRICE_HEIGHT_MULTI		= 3.0;
	public static int CHART_VIEW_PRICE_HEIGHT_PER 	= 66;
	
	static DashPathEffect m_dashPath = null;
	
	/**
	 * Creates the dash effect on first use, with 3 px on, 2 px off and phase 2, then returns that
	 * same instance on later calls.
	 */
	public static DashPathEffect GetDashEffectObject() {
		if ( m_dashPath == null )
			m_dashPath = new DashPathEffect(new float[]{3, 2}, 2);
		return m_dashPath;
	}
}
