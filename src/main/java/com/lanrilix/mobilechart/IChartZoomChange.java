/*
 * Callback interface with a single method that receives an int count.
 */
package com.lanrilix.mobilechart;

public interface IChartZoomChange {
	void ZoomChanged(int visibleCount);
}
