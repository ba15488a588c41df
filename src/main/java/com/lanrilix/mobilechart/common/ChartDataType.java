/*
 * Enumerates the kinds of data values a chart column can hold.
 */
package com.lanrilix.mobilechart.common;

public enum ChartDataType {
	DATE, TIME, OPEN, HIGH, LOW, CLOSE, VOLUME, HIGHLOW, VALUE, INTREREST, VOLUMEBUY, VOLUMESELL, BASIS, FOREIGNRATE, CREDITRATIO, PERSONBUY, FOREIGNBUY, BROKERBUY
}
