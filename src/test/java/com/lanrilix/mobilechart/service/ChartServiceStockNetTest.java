/*
 * Checks the stock chart service against rows read from days.csv and push.csv for the same item
 * code. Each test builds a chart whose ChartServiceManager is switched to the stock service and
 * asks for one count-based page. It then waits until the reply is complete and compares the
 * chart's data arrays with the expected rows. The Chart subclass draws nothing and routes
 * real-time requests to its own service, so pushed ticks land in that chart's data manager.
 */
package com.lanrilix.mobilechart.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.lanrilix.common.BaseActivity;
import com.lanrilix.infoway.client.DibRPPBHeader;
import com.lanrilix.infoway.client.NetFixture;
import com.lanrilix.mobilechart.ChartManager;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.setting.ChartSetting;
import com.lanrilix.observer.ObserverManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;

/** Chart data from the data server stand-in, fetched by ChartServiceStock the way ChartManager drives it. */
@RunWith(RobolectricTestRunner.class)
public class ChartServiceStockNetTest {

	/** A chart whose drawing is left out; after each answer it subscribes, as ChartManager does. */
	static class Chart extends ChartManager {
		/**
		 * The service that fills this chart's data manager; tests read its completion and
		 * more-data flags directly.
		 */
		final ChartServiceManager m_service = new ChartServiceManager();

		/**
		 * The data manager is set before anything else so replies have somewhere to go. Item, date
		 * type, cycle 1 and a count-based request follow, and the request goes out only after all
		 * of them are set. False asks for the first page; the paging test later passes true for
		 * the next one.
		 */
		Chart(String code, ChartDateType type) {
			super(new FrameLayout(RuntimeEnvironment.getApplication()), null);
			m_service.SetChartDataManager(GetChartDataManager());
			m_service.ChangeService(ChartServiceManager.ChartServiceSort.STOCK, ChartSetting.GetChartEnvManager(RuntimeEnvironment.getApplication()));
			m_service.SetItemCode(code);
			m_service.SetChartDateType(type);
			m_service.SetCycleRange(1);
			m_service.SetRequestType(ChartBaseService.REQUEST_TYPE.COUNT_BASE, 0);
			m_service.RequestChartData(false);
		}

		/**
		 * Left empty so that no drawing happens in the test.
		 */
		@Override
		public void UpdateChartManager() {
		}

		/**
		 * Sends the subscription to this chart's own service, so pushed ticks update the arrays
		 * that Get reads.
		 */
		@Override
		public void RequestRTSChartData(boolean bCurrentPrice) {
			m_service.RequestRTSChartData(bCurrentPrice);
		}

		double[] Get(ChartDataType type) {
			return GetChartDataManager().GetChartArray(type);
		}

		/**
		 * Arrays run oldest first, as the paging test checks, so this is the newest bar. It throws
		 * if the array is empty.
		 */
		double Last(ChartDataType type) {
			double[] values = Get(type);
			return values[values.length - 1];
		}
	}

	@Before
	public void setUp() throws Exception {
		NetFixture.Start();
		// The chart keeps its settings files under the root activity's folder.
		ObserverManager.setObserverRoot(Robolectric.buildActivity(BaseActivity.class).setup().get());
	}

	@Test
	public void dailyBarsComeNewestFirstAndTheNextPageContinues() throws Exception {
		// The item's daily rows, oldest first, with the date in column 0.
		List<long[]> days = NetFixture.Rows("days.csv", "100010");
		Chart chart = new Chart("100010", ChartDateType.DAY);
		NetFixture.Await(chart.m_service::IsCompleteRp);

		// Each row is put in front, so the list is oldest first only if the rows came newest first.
		double[] dates = chart.Get(ChartDataType.DATE);
		// The first page is the newest 250 rows, so bar i is row size-250+i. With 300 rows, for
		// example, bar 0 is row 50.
		assertEquals(250, dates.length);
		for (int i = 0; i < 250; i++)
			assertEquals(days.get(days.size() - 250 + i)[0], (long) dates[i]);
		// The reply reports rows older than this page.
		assertTrue(chart.m_service.GetHasMoreData());

		// The next page, as ChartManager asks for it when the chart is scrolled to its start.
		chart.m_service.SetHasMoreData(false);
		chart.m_service.SetRequestType(ChartBaseService.REQUEST_TYPE.COUNT_BASE, 0);
		chart.m_service.RequestChartData(true);
		// Completion alone could still be true from the first page, so the wait also needs the
		// length to grow past 250.
		NetFixture.Await(() -> chart.m_service.IsCompleteRp() && chart.Get(ChartDataType.DATE).length > 250);
		dates = chart.Get(ChartDataType.DATE);
		// After the second page the arrays hold every row of the file, in file order.
		assertEquals(days.size(), dates.length);
		for (int i = 0; i < days.size(); i++)
			assertEquals(days.get(i)[0], (long) dates[i]);
		assertFalse(chart.m_service.GetHasMoreData());
	}

	@Test
	public void weeklyBarsAreTheDaysRolledUpByWeek() throws Exception {
		ArrayList<long[]> weeks = new ArrayList<>();
		// -1 never equals a real week key, so the first row always opens a week.
		long lastWeek = -1;
		for (long[] d : NetFixture.Rows("days.csv", "100010")) {
			LocalDate ld = LocalDate.of((int) (d[0] / 10000), (int) (d[0] / 100 % 100), (int) (d[0] % 100));
			// The key is the ISO week-based year times 100 plus the week number. Late-December
			// days that belong to week 1 of the next year therefore join that week, not the old
			// year's last week.
			long week = ld.get(IsoFields.WEEK_BASED_YEAR) * 100L + ld.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
			if (week != lastWeek) {
				// Columns are date, open, high, low, close and volume, the same order as the types
				// array below.
				weeks.add(new long[] { d[0], d[1], d[2], d[3], d[4], d[5] });
				lastWeek = week;
				continue;
			}
			// A day in the same week keeps the first day's open. Date and close take the latest
			// day, high and low widen, and volumes add up.
			long[] w = weeks.get(weeks.size() - 1);
			w[0] = d[0];
			w[2] = Math.max(w[2], d[2]);
			w[3] = Math.min(w[3], d[3]);
			w[4] = d[4];
			w[5] += d[5];
		}

		Chart chart = new Chart("100010", ChartDateType.WEEK);
		NetFixture.Await(chart.m_service::IsCompleteRp);
		// Index t picks both the series type and the matching column of the rolled-up rows.
		ChartDataType[] types = { ChartDataType.DATE, ChartDataType.OPEN, ChartDataType.HIGH, ChartDataType.LOW, ChartDataType.CLOSE, ChartDataType.VOLUME };
		for (int t = 0; t < types.length; t++) {
			double[] values = chart.Get(types[t]);
			assertEquals(weeks.size(), values.length);
			for (int i = 0; i < weeks.size(); i++)
				assertEquals(types[t] + " of week " + i, weeks.get(i)[t], (long) values[i]);
		}
	}

	@Test
	public void aSubscriptionGetsPushedTicksForItsItemOnly() throws Exception {
		Chart a = new Chart("100010", ChartDateType.DAY);
		Chart b = new Chart("100020", ChartDateType.DAY);
		NetFixture.Await(() -> a.m_service.IsCompleteRp() && b.m_service.IsCompleteRp());
		// The last-bar volumes from the page reply, taken before any push has arrived.
		double volA = a.Last(ChartDataType.VOLUME), volB = b.Last(ChartDataType.VOLUME);

		// Pushed volumes are day totals, so a pushed tick raises the last bar's volume.
		NetFixture.Await(() -> a.Last(ChartDataType.VOLUME) > volA && b.Last(ChartDataType.VOLUME) > volB);
		// Each close must be a price listed for its own code in push.csv column 1, so ticks of one
		// item did not go to the other.
		assertTrue(PushPrices("100010").contains((long) a.Last(ChartDataType.CLOSE)));
		assertTrue(PushPrices("100020").contains((long) b.Last(ChartDataType.CLOSE)));
	}

	@Test
	public void anUnknownItemEndsInTheErrorHeader() throws Exception {
		// A plain ChartManager here only supplies the data manager; the service is driven by hand.
		ChartManager chart = new ChartManager(new FrameLayout(RuntimeEnvironment.getApplication()), null);
		// A one-element array lets the anonymous subclass hand the reply header back to the test.
		DibRPPBHeader[] header = { null };
		ChartServiceStock service = new ChartServiceStock(ChartServiceManager.ChartServiceSort.STOCK) {
			// Records the header first, then passes the reply on so the normal handling still
			// marks completion.
			@Override
			public void ReceiveRP(ArrayList recordList, DibRPPBHeader rpHeader) {
				header[0] = rpHeader;
				super.ReceiveRP(recordList, rpHeader);
			}
		};
		ChartDataManager data = chart.GetChartDataManager();
		service.SetChartDataManager(data);
		// This code has no rows on the server. Date type and request type keep their defaults.
		service.SetItemCode("999999");
		service.RequestChartData(false);
		NetFixture.Await(() -> header[0] != null);

		// The error reply carries code ITEM and a message naming the item, still counts as
		// complete, and leaves the data manager empty.
		assertTrue(header[0].isErrMsg);
		assertEquals("ITEM", header[0].errMsgCode);
		assertTrue(header[0].errMsgString.contains("999999"));
		assertTrue(service.IsCompleteRp());
		assertEquals(0, data.GetChartDataSize());
	}

	/**
	 * Column 1 of each push.csv row for the code, in file order.
	 */
	static List<Long> PushPrices(String code) throws Exception {
		ArrayList<Long> prices = new ArrayList<>();
		for (long[] t : NetFixture.Rows("push.csv", code))
			prices.add(t[1]);
		return prices;
	}
}
