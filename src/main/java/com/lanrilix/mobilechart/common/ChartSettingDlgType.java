package com.lanrilix.mobilechart.common;

/**
 * Which picker dialog reports a change to an indicator editor.
 */
public enum ChartSettingDlgType {
	COLOR_DLG, THICK_DLG
}
