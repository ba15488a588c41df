/*
 * One-method callback interface that hands its implementer an int index.
 */
package com.lanrilix.mobilechart.multi;

public interface ITouchCallBack {
	void OnChartNodeClicked(int index);
}
