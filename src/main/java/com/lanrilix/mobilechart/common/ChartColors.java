/*
 * Holds shared ARGB color constants for the chart's grids, lines, moving averages, up and down
 * bars, axes and volume-at-price bars. CHART_HGRID_COLOR, CHART_VGRID_COLOR and COMMON_MA_COLOR
 * are not final. Reassigning one at runtime changes the value that every later reader sees.
 */
package com.lanrilix.mobilechart.common;

public class ChartColors {
	public static int CHART_HGRID_COLOR = 0xffdddddd;
	public static int CHART_VGRID_COLOR = 0xffdbdbdb;

	public static final int LINE_COLOR = 0xffff00ff;

	public static final int MA5_COLOR = 0xff2db023;
	public static final int MA20_COLOR = 0xffff7e00;
	public static final int MA60_COLOR = 0xffec008c;
	public static final int MA120_COLOR = 0xffff0000;
	
	public static final int UP_COLOR = 0xff0090ff;
	public static final int DOWN_COLOR = 0xffff0000;
	public static final int BOHAB_COLOR = 0xffffffff;
	
	public static final int AXISX_COLOR = 0xdddddddd;
	public static final int AXISX_FONT_COLOR = 0xff4e4e4e;
	
	public static final int AXISY_COLOR = 0xdddddddd;
	public static final int AXISY_FONT_COLOR = 0xff4e4e4e;
	
	public static final int VOL_AT_PRICE_UP_COLOR = 0xffEDD0E1;
	public static final int VOL_AT_PRICE_DOWN_COLOR = 0xffDAE2EF;
	
	public static int COMMON_MA_COLOR = 0xffff0000;
}
