/*
 * Feeds answer layouts built with StructConverter that stop early, and checks that each reader
 * keeps the values that are present.
 */
package com.lanrilix.infoway.subjectsnormal;

import static org.junit.Assert.assertEquals;

import com.lanrilix.util.C_TYPE;
import com.lanrilix.util.StructConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Answers that declare more data than they carry are read only as far as they go. */
@RunWith(RobolectricTestRunner.class)
public class ShortAnswerTest {

	@Test
	public void aChartAnswerIsReadUpToItsLastValue() {
		StructConverter sc = new StructConverter();
		// Fixed fields come first, then the loop appends only 14 int32 values; the chart reads
		// exactly those, the last being 13.
		sc.appendStringData("", 56);
		sc.appendIntData(7, C_TYPE.INT_16);
		sc.appendIntData(251, C_TYPE.INT_16);
		sc.appendStringData("", 139);
		for (int i = 0; i < 14; i++)
			sc.appendIntData(i, C_TYPE.INT_32);
		MTS_STOCK_CHART chart = new MTS_STOCK_CHART();
		chart.SetResponseData(sc.ConvertCData());
		assertEquals(14, chart.lData.length);
		assertEquals(13, chart.lData[13]);
	}

	@Test
	public void settingsDataIsReadUpToTheEndOfTheAnswer() {
		StructConverter sc = new StructConverter();
		// The answer ends right after the 8 bytes of <chart/>, and usr_data holds just those
		// bytes.
		sc.appendStringData("1", 88);
		sc.appendIntData(5000, C_TYPE.INT_32);
		sc.appendStringData("", 10);
		sc.appendStringData("<chart/>", 8);
		MTS_CLD_CHART_ENVSET_UNT unt = new MTS_CLD_CHART_ENVSET_UNT();
		unt.SetResponseData(sc.ConvertCData());
		assertEquals("<chart/>", unt.usr_data);
	}

	@Test
	public void versionRecordsAreReadOnlyWhereTheyExist() {
		StructConverter sc = new StructConverter();
		// Only one record of 50 and 14 bytes follows the counts, so arrData has one entry with its
		// date string intact.
		sc.appendStringData("", 21);
		sc.appendIntData(3, C_TYPE.INT_16);
		sc.appendStringData("", 100);
		sc.appendIntData(1, C_TYPE.INT_16);
		sc.appendStringData("default", 50);
		sc.appendStringData("20250110093000", 14);
		MTS_CLD_CHART_ENVSET_VNCHK ver = new MTS_CLD_CHART_ENVSET_VNCHK();
		ver.SetResponseData(sc.ConvertCData());
		assertEquals(1, ver.arrData.length);
		assertEquals("20250110093000", ver.arrData[0].altr_dt);
	}
}
