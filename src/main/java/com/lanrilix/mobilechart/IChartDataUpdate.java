package com.lanrilix.mobilechart;

/**
 * What ChartManager tells its chart view: data drawn, and presses for the crosshair and board.
 */
public interface IChartDataUpdate {
	void ChartDataCompleted(boolean bPending);

	boolean OnChartDataView(boolean isPress, int index, float x, float y);
}
