package com.lanrilix.mobilechart.multi;

/**
 * Life cycle calls passed down from the multi view to its groups, nodes and views.
 */
public interface IChartEvent {
	void OnChartBuild();

	void OnChartRusume();

	void OnChartPause();
}
