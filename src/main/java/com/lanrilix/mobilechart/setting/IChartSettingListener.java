package com.lanrilix.mobilechart.setting;

import com.lanrilix.mobilechart.common.ChartSettingDlgType;

/**
 * Result of the colour and thickness pickers, reported to the editor that opened them.
 */
public interface IChartSettingListener
{
	void OnChangeData(ChartSettingDlgType dlgType, int rowIndex, int nColorOrThick, String strThick);
}
