package com.lanrilix.mobilechart.multi;

import com.lanrilix.chart.Chart;
import com.lanrilix.mobilechart.data.ChartDataManager;

/**
 * Events that climb from a chart view through its node and group to the multi view and its host.
 */
public interface IMultiChartDataUpdate {
	void ChartDataCompleted(int index, ChartDataManager dataManager);

	void OnFocusChanged(int index, String itemCode);

	void OnChangeState(Chart.ChartStatus status);
}
