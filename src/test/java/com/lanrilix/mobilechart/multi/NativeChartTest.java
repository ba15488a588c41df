/*
 * Robolectric tests that build a chart through a Lua script inside a BaseActivity and check what
 * it loads, draws and reports. setUp resets process-wide chart state, lays out an empty frame,
 * starts a fresh Lua state whose package.path points at src/main/dxf, and publishes the frame's
 * DXLayout to the script as the global root. MakeChart, MakeDailyChart or MakePushedChart must run
 * before any helper that reads m_view. They pull the MultiChartView out of the script's
 * chart.object and wait through NetFixture.Await until the data has loaded. The tests then click
 * buttons, dispatch synthetic MotionEvents or run script calls. They compare the resulting
 * columns, series and settings with NetFixture rows or with the events table that the script's
 * callback fills.
 */
package com.lanrilix.mobilechart.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanrilix.common.BaseActivity;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.control.DXLayout;
import com.lanrilix.dxplatform.customcontrol.DXNativeControl;
import com.lanrilix.dxplatform.customcontrol.NativeChart;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.engine.LuaChunk;
import com.lanrilix.infoway.client.NetFixture;
import com.lanrilix.mobilechart.ChartManager;
import com.lanrilix.mobilechart.area.ChartArea;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.common.ChartViewInfo;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.series.CCISeries;
import com.lanrilix.mobilechart.setting.ChartSetting;
import com.lanrilix.mobilechart.setting.ChartSettingMainActivity;
import com.lanrilix.mobilechart.series.CandleSeries;
import com.lanrilix.mobilechart.series.MACDSeries;
import com.lanrilix.mobilechart.series.PriceMASeries;
import com.lanrilix.mobilechart.series.StochasticSlowSeries;
import com.lanrilix.mobilechart.series.VolumeSeries;
import com.lanrilix.observer.ObserverManager;
import com.seldabex.most.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * A NativeChart made by a script (rscreen.rootMandiri.dxChart, as the main screen makes it) and
 * fed by the data server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NativeChartTest {
	/**
	 * Passed to the script as the item code, used to pick this item's rows from NetFixture.Rows,
	 * and expected back in Param2 and in the settings intent's itemCode extra.
	 */
	static final String CODE = "100010";

	/**
	 * Created anew in each setUp, so globals such as chart and events last for one test only and
	 * are shared by every Lua call within it.
	 */
	private LuaState L;
	private FrameLayout m_frame;
	/**
	 * Assigned only by MakeChart or MakePushedChart; Data, Manager, Column and Button dereference
	 * it and throw NullPointerException if no chart was made first.
	 */
	private MultiChartView m_view;

	@Before
	public void setUp() throws Exception {
		NetFixture.Start();
		// The four remembered charts are shared by every NativeChart of the process.
		ChartNodeStatus.favNodeStatusBackUp = null;
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// The activity becomes the observer root, which the settings tests read back to find
		// started intents and the settings environment.
		ObserverManager.setObserverRoot(activity);
		m_frame = new FrameLayout(activity);
		activity.setContentView(m_frame);
		// The settings are shared by the process too; each test starts at 50 bars.
		ChartSetting.GetChartEnvManager(activity).SetVisibleCount(false, 50);
		DXLayout root = new DXLayout();
		// This root is pushed into Lua below, and scripts pass it as the parent of the chart they
		// create.
		root.SetRootView(m_frame);

		L = DXLuaEngine.GetInstance().GetNewState();
		L.getGlobal("package");
		// Lua's require swaps the dots in a module name for directory separators and substitutes
		// it for ?, so rscreen.rootMandiri.dxChart loads
		// src/main/dxf/rscreen/rootMandiri/dxChart.lua.
		L.pushString(new File("src/main/dxf").getAbsolutePath() + "/?.lua");
		// The stack holds the package table and then the string, so -2 addresses the table; pop(1)
		// then drops the table and leaves the stack empty.
		L.setField(-2, "path");
		L.pop(1);
		L.pushJavaObject(root);
		L.setGlobal("root");
	}

	private String Lua(String chunk) {
		return LuaChunk.Run(L, chunk);
	}

	/** The chart made by the script, laid out, with the data of every chart in it. */
	private void MakeChart(String chunk) throws Exception {
		// The chunk is spliced in after the sixth argument of dxChart.new, so callers must supply
		// the remaining arguments, the closing parenthesis and any statements that follow; events
		// starts empty here, so it holds only this chart's callbacks.
		Lua("local dxChart = require('rscreen.rootMandiri.dxChart') events = {} "
				+ "chart = dxChart.new(root, 0, 0, 360, 640, " + chunk);
		// Pushes chart and then chart.object; the wrapped DXNativeControl yields the NativeChart,
		// and pop(2) removes both values.
		L.getGlobal("chart");
		L.getField(-1, "object");
		NativeChart chart = (NativeChart) ((DXNativeControl) L.toJavaObject(-1)).GetObject();
		L.pop(2);
		m_view = (MultiChartView) chart.getChildAt(0);
		// The node count is known only once the group exists, so the loop below waits on each node
		// in turn; a two-by-two view returns only after all four nodes have rows and a finished
		// update.
		NetFixture.Await(() -> m_view.m_chartGroup.GetNodeSize() > 0);
		for (int i = 0; i < m_view.m_chartGroup.GetNodeSize(); i++) {
			ChartNode node = m_view.m_chartGroup.GetChartNode(i);
			NetFixture.Await(() -> Data(node).GetChartDataSize() > 0 && Data(node).m_dataUpdateFinished);
		}
	}

	private void MakeDailyChart() throws Exception {
		// The daily period is not passed here; the first test checks that show leaves Param5 at
		// "D".
		MakeChart("false, function(e) events[#events + 1] = e end) chart.show('" + CODE + "', 'Alpha Industries', 'Stock')");
	}

	private static ChartDataManager Data(ChartNode node) {
		return node.GetChartViewDataManager();
	}

	private ChartDataManager Data() {
		return Data(m_view.m_chartGroup.GetChartNode(0));
	}

	private ChartManager Manager() {
		return Data().GetChartManager();
	}

	private double[] Column(ChartDataType type) {
		return Data().GetChartArray(type);
	}

	/**
	 * Depth-first and pre-order, including the starting view itself; matches are appended to
	 * found, which is returned so callers can index it directly.
	 */
	private static <T extends View> List<T> Find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				Find(((ViewGroup) view).getChildAt(i), type, found);
		return found;
	}

	/** The overlay button of the first chart that shows the icon drawable. */
	private View Button(int icon) {
		// Takes the first LinearLayout, in depth-first order, that has one child whose background
		// the Robolectric shadow records as created from the icon resource; throws if there is
		// none.
		for (LinearLayout button : Find(m_view.m_chartGroup.GetChartNode(0), LinearLayout.class, new ArrayList<>()))
			if (button.getChildCount() == 1 && button.getChildAt(0).getBackground() != null
					&& shadowOf(button.getChildAt(0).getBackground()).getCreatedFromResId() == icon)
				return button;
		throw new AssertionError("no button " + icon);
	}

	/**
	 * Uses isInstance, so subclasses of type also count.
	 */
	private static boolean Has(ChartArea area, Class<? extends Series> type) {
		for (Series series : area.GetSeriesList())
			if (type.isInstance(series))
				return true;
		return false;
	}

	private void Draw() {
		// Bitmap.createBitmap rejects a zero width or height, so this needs the frame to be laid
		// out already.
		Bitmap bitmap = Bitmap.createBitmap(m_frame.getWidth(), m_frame.getHeight(), Bitmap.Config.ARGB_8888);
		m_frame.draw(new Canvas(bitmap));
	}

	@Test
	public void scriptChartShowsDailyCandlesWithMovingAveragesAndTheDefaultSubIndicators() throws Exception {
		MakeDailyChart();
		assertEquals("D", Lua("return chart.info(0).Param5"));
		assertEquals(CODE, Lua("return chart.info(0).Param2"));
		List<long[]> days = NetFixture.Rows("days.csv", CODE);
		double[] dates = Column(ChartDataType.DATE);
		assertEquals(250, dates.length);
		// The newest loaded bar must carry the date in the first column of the last days.csv row
		// for this item.
		assertEquals(days.get(days.size() - 1)[0], (long) dates[dates.length - 1]);

		ArrayList<ChartArea> areas = Manager().GetChartAreaList();
		assertEquals(5, areas.size());
		assertTrue(Has(areas.get(0), CandleSeries.class));
		assertTrue(Has(areas.get(0), PriceMASeries.class));
		assertTrue(Has(areas.get(1), VolumeSeries.class));
		assertTrue(Has(areas.get(2), CCISeries.class));
		assertTrue(Has(areas.get(3), MACDSeries.class));
		assertTrue(Has(areas.get(4), StochasticSlowSeries.class));
		Draw();

		// MA5 of the newest bar, from the settings assets' first moving average.
		double[] close = Column(ChartDataType.CLOSE);
		int last = close.length - 1;
		double ma5 = (close[last] + close[last - 1] + close[last - 2] + close[last - 3] + close[last - 4]) / 5;
		for (Series series : areas.get(0).GetSeriesList())
			if (series instanceof PriceMASeries)
				assertEquals(ma5, series.GetDataFromIndex(last, 0), 1e-6);
	}

	@Test
	public void periodButtonsRequestWeekMonthMinuteAndTick() throws Exception {
		MakeDailyChart();
		m_view.m_btnCycleWeek.performClick();
		// Param5 is part of the condition so the wait does not succeed on the daily data still
		// loaded from before the click.
		NetFixture.Await(() -> Data().m_dataUpdateFinished && Data().GetChartDataSize() > 0 && "W".equals(Lua("return chart.info(0).Param5")));
		double[] dates = Column(ChartDataType.DATE);
		for (int i = 1; i < dates.length; i++)
			assertTrue(Day(dates[i]).toEpochDay() - Day(dates[i - 1]).toEpochDay() >= 5);

		m_view.m_btnCycleMon.performClick();
		NetFixture.Await(() -> Data().m_dataUpdateFinished && "M".equals(Lua("return chart.info(0).Param5")));
		dates = Column(ChartDataType.DATE);
		for (int i = 1; i < dates.length; i++)
			assertNotEquals(Day(dates[i]).withDayOfMonth(1), Day(dates[i - 1]).withDayOfMonth(1));

		m_view.m_btnCycleMin.performClick();
		NetFixture.Await(() -> Data().m_dataUpdateFinished && "m".equals(Lua("return chart.info(0).Param5")));
		double[] times = Column(ChartDataType.TIME);
		assertTrue(times.length > 1);
		for (int i = 1; i < times.length; i++)
			assertTrue(Column(ChartDataType.DATE)[i] > Column(ChartDataType.DATE)[i - 1] || times[i] > times[i - 1]);

		m_view.m_btnCycleTick.performClick();
		NetFixture.Await(() -> Data().m_dataUpdateFinished && "t".equals(Lua("return chart.info(0).Param5")));
		assertTrue(Column(ChartDataType.TIME).length > 1);
	}

	@Test
	public void draggingTheDividerResizesThePriceArea() throws Exception {
		MakeDailyChart();
		View scroll = Manager().GetChartView();
		int height = Manager().GetPriceSeriesHeight();
		double multi = ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_MULTI;
		long now = SystemClock.uptimeMillis();
		// The divider icon sits just above the price area's bottom edge.
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, height - 5, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, height + 35, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, height + 35, 0));
		// The finger moved 40 pixels, from height - 5 to height + 35, so with a height of 300 the
		// area must now be 340.
		assertEquals(height + 40, Manager().GetPriceSeriesHeight());
		// The multiplier is static, so the drag changes it for every chart in the process.
		assertNotEquals(multi, ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_MULTI, 1e-9);
		double first = ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_MULTI;

		// A second drag is stored over the first and read back from the settings file.
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_DOWN, 100, height + 35, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_MOVE, 100, height - 5, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, height - 5, 0));
		// Reloading the settings file must keep the second drag's value rather than the first
		// one's, which shows the second drag was written to that file.
		ChartSetting.GetChartEnvManager(ObserverManager.getObserverRoot()).ReadCommonFile();
		assertNotEquals(first, ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_MULTI, 1e-9);
	}

	@Test
	public void aPinchWithTheFirstFingerStillZoomsIn() throws Exception {
		MakeDailyChart();
		View scroll = Manager().GetChartView();
		int count = Manager().GetZoomNodeCount();
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The action carries pointer index 1 in its index bits, so this reports the second finger
		// going down with both fingers 50 pixels apart.
		scroll.dispatchTouchEvent(Pinch(now, now + 50, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150));
		// Only the second finger moves.
		scroll.dispatchTouchEvent(Pinch(now, now + 100, MotionEvent.ACTION_MOVE, 102, 300));
		// The fingers spread from 50 to 198 pixels apart, which must lower the number of visible
		// bars.
		assertTrue(Manager().GetZoomNodeCount() < count);
	}

	private static MotionEvent Pinch(long down, long at, int action, float x0, float x1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = 100;
		}
		// Two finger pointers with ids 0 and 1 at y = 100, meta and button state 0, precision 1,
		// and device, edge flags, source and flags all 0.
		return MotionEvent.obtain(down, at, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void theSettingsButtonOpensTheSettingsScreenAndTellsTheScript() throws Exception {
		MakeDailyChart();
		m_view.m_btnSetting.performClick();
		// Robolectric records the intents an activity starts; this takes the one started from the
		// observer root.
		Intent intent = shadowOf(ObserverManager.getObserverRoot()).getNextStartedActivity();
		assertEquals(ChartSettingMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(CODE, intent.getStringExtra("itemCode"));
		// The newest entry in events is the one the settings click made the script's callback
		// record.
		assertEquals("2061", Lua("return events[#events].id"));
	}

	private static LocalDate Day(double yyyymmdd) {
		int d = (int) yyyymmdd;
		// Splits the date's digits: 20250109 gives year 2025, month 1, day 9; the int cast drops
		// any fraction.
		return LocalDate.of(d / 10000, d / 100 % 100, d % 100);
	}

	@Test
	public void zoomButtonsChangeTheVisibleCountWithinTenToFiveHundred() throws Exception {
		MakeDailyChart();
		int count = Manager().GetZoomNodeCount();
		Button(R.drawable.icon_zoomin).performClick();
		// Each zoom-in click shows ten fewer bars, for example 50 to 40.
		assertEquals(count - 10, Manager().GetZoomNodeCount());
		for (int i = 0; i < 60; i++)
			Button(R.drawable.icon_zoomin).performClick();
		// Sixty clicks of ten cover more than the 490-bar range, so the count must come to rest at
		// the lower clamp.
		assertTrue(Manager().GetZoomNodeCount() >= 10 && Manager().GetZoomNodeCount() < 20);
		for (int i = 0; i < 60; i++)
			Button(R.drawable.icon_zoomout).performClick();
		// Sixty zoom-out clicks likewise reach the upper clamp of 500.
		assertTrue(Manager().GetZoomNodeCount() <= 500 && Manager().GetZoomNodeCount() > 490);
	}

	@Test
	public void scrollingToTheLeftEdgeRequestsOlderData() throws Exception {
		MakeDailyChart();
		double oldest = Column(ChartDataType.DATE)[0];
		Manager().GetChartView().scrollTo(0, 0);
		// computeScroll is called directly instead of waiting for the view system to call it after
		// the scroll.
		Manager().GetChartView().computeScroll();
		NetFixture.Await(() -> Data().GetChartDataSize() > 250);
		// More than 250 rows and an earlier first date show the older bars were added in front.
		assertTrue(Column(ChartDataType.DATE)[0] < oldest);
	}

	@Test
	public void aPushedTickChangesTheLastBar() throws Exception {
		MakeDailyChart();
		double volume = Column(ChartDataType.VOLUME)[249];
		// Waits until the newest bar's volume exceeds the value it had at load.
		NetFixture.Await(() -> Column(ChartDataType.VOLUME)[Data().GetChartDataSize() - 1] > volume);
		// The count stays at 250, so the push changed the existing last bar rather than appending
		// one.
		assertEquals(250, Data().GetChartDataSize());
		double close = Column(ChartDataType.CLOSE)[249];
		boolean pushed = false;
		for (long[] row : NetFixture.Rows("push.csv", CODE))
			pushed |= row[1] == close;
		assertTrue(pushed);
	}

	@Test
	public void aLongPressShowsTheCrosshairAndTheBoardWithThatBarsValues() throws Exception {
		MakeDailyChart();
		Draw();
		View scroll = Manager().GetChartView();
		float x = scroll.getWidth() / 2f, y = scroll.getHeight() / 4f;
		long now = SystemClock.uptimeMillis();
		// A down with no up; the wait below passes once the crosshair line and the board become
		// visible while the finger is held.
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		LineView line = Find(m_view, LineView.class, new ArrayList<>()).get(0);
		ChartDataView board = Find(m_view, ChartDataView.class, new ArrayList<>()).get(0);
		NetFixture.Await(() -> line.getVisibility() == View.VISIBLE && board.getVisibility() == View.VISIBLE);

		int index = Manager().GetChartAreaAdapter().GetXPosIndex(x);
		assertEquals(index, board.m_posX);
		// One pixel is added to each side so the bitmap stays valid if the board measures zero;
		// the board's current-node fields are asserted only after this draw.
		board.draw(new Canvas(Bitmap.createBitmap(board.getWidth() + 1, board.getHeight() + 1, Bitmap.Config.ARGB_8888)));
		assertEquals(Column(ChartDataType.CLOSE)[index], board.m_curNode.cprice, 1e-6);
		assertEquals(Column(ChartDataType.HIGH)[index], board.m_curNode.hprice, 1e-6);
		assertNotNull(board.m_refPriceMASeries);

		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x, y, 0));
		// Lifting the finger must hide the board again.
		assertEquals(View.INVISIBLE, board.getVisibility());
	}

	@Test
	public void aTwoByTwoViewShowsFourCharts() throws Exception {
		// true is passed instead of false, and ipairs counts from 1, so i - 1 gives node indices 0
		// to 3.
		MakeChart("true, function(e) events[#events + 1] = e end) for i, period in ipairs({'D', 'W', 'M', 'm'}) do "
				+ "chart.showAt(i - 1, '" + CODE + "', 'Alpha Industries', 'Stock', period, 1) end");
		assertEquals(4, m_view.m_chartGroup.GetNodeSize());
		String[] periods = { "D", "W", "M", "m" };
		for (int i = 0; i < 4; i++) {
			assertEquals(periods[i], Lua("return chart.info(" + i + ").Param5"));
			assertEquals(CODE, Data(m_view.m_chartGroup.GetChartNode(i)).m_itemCode);
		}
		// Each chart got its own period's bars.
		double[] weeks = Data(m_view.m_chartGroup.GetChartNode(1)).GetChartArray(ChartDataType.DATE);
		assertTrue(Day(weeks[weeks.length - 1]).toEpochDay() - Day(weeks[weeks.length - 2]).toEpochDay() >= 5);
		// The monthly chart must have fewer bars than the weekly chart.
		assertTrue(Data(m_view.m_chartGroup.GetChartNode(2)).GetChartDataSize() < Data(m_view.m_chartGroup.GetChartNode(1)).GetChartDataSize());
		assertTrue(Data(m_view.m_chartGroup.GetChartNode(3)).GetChartArray(ChartDataType.TIME)[0] > 0);
		Draw();

		// Touching a chart focuses it, and the script hears of it.
		long now = SystemClock.uptimeMillis();
		// Calls the node's intercept hook directly with a down at the node's own coordinates,
		// bypassing dispatch through the parent views.
		m_view.m_chartGroup.GetChartNode(2).onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The script must see event 2031 with the touched node index 2 and the item code.
		assertEquals("2031 2 " + CODE, Lua("local e = events[#events] return e.id .. ' ' .. e.Param1 .. ' ' .. e.Param2"));
	}

	/** A line chart made straight through dxFrame.getRawData, fed by the script instead of the server. */
	private void MakePushedChart(String pushes) throws Exception {
		// Builds the control without the dxChart module; call invokes method m on it with params
		// p, and pushes runs before chart is assigned, with the same shape MakeChart reads.
		Lua("local c = dxFrame.getRawData(nil, 11, { pid = root, x = 0, y = 0, width = 360, height = 320 }) "
				+ "local function call(m, p) return dxFrame.getRawData(nil, 12, { object = c, method = m, param = p }) end "
				+ "call(1011, { Param1 = 'Single', Param2 = 'Portrait', Param3 = 'guest', Param4 = 'LineChart', Param5 = '2' }) "
				+ pushes + " chart = { object = c }");
		L.getGlobal("chart");
		L.getField(-1, "object");
		m_view = (MultiChartView) ((NativeChart) ((DXNativeControl) L.toJavaObject(-1)).GetObject()).getChildAt(0);
		L.pop(2);
		// A single node, so one combined wait is enough.
		NetFixture.Await(() -> m_view.m_chartGroup.GetNodeSize() > 0 && Data().GetChartDataSize() > 0 && Data().m_dataUpdateFinished);
	}

	@Test
	public void aScriptPushedListShowsAsALineChart() throws Exception {
		// Lists come newest first.
		MakePushedChart("call(1081, { Param1 = { '20250109', '20250108', '20250107' }, Param2 = {}, "
				+ "Param3 = { '101', '102.25', '103.5' }, Param4 = 'ADD', Param5 = 'HEAD', Param6 = '100' })");
		// The three dates are stored in reverse order, so 20250107 becomes row 0 and 20250109
		// becomes row 2.
		assertEquals(20250107, (long) Column(ChartDataType.DATE)[0]);
		assertEquals(20250109, (long) Column(ChartDataType.DATE)[2]);
		// The prices are reversed along with the dates: '103.5' pairs with 20250107 in row 0 and
		// '101' with 20250109 in row 2.
		assertEquals(103.5, Column(ChartDataType.CLOSE)[0], 1e-9);
		assertEquals(101, Column(ChartDataType.CLOSE)[2], 1e-9);
		assertEquals(2, Data().m_nDecimal);
		Draw();
	}

	@Test
	public void scriptPushedSeriesShowAsACompareChart() throws Exception {
		MakePushedChart("call(1201, { Param1 = { '20250108', '20250107' }, Param2 = {}, "
				+ "Param3 = { Param1 = { '10', '11' }, Param2 = { '20', '22' } } })");
		// Param3 holds two value lists, giving two lines.
		assertEquals(2, Data().m_multiLineData.size());
		// Each list is reversed like the dates: '10', '11' becomes 11, 10 and '20', '22' becomes
		// 22, 20, so index 0 of the first line is 11 and index 1 of the second line is 20.
		assertEquals(11, Data().m_multiLineData.get(0).get(0), 1e-9);
		assertEquals(20, Data().m_multiLineData.get(1).get(1), 1e-9);
		Draw();
	}
}
