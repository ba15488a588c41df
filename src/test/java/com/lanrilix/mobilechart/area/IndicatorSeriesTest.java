package com.lanrilix.mobilechart.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.lanrilix.common.BaseActivity;
import com.lanrilix.mobilechart.ChartManager;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.data.ChartPriceNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.observer.ObserverManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Indicator series built by SeriesBuilder from indicator settings, computed by ChartArea over a
 * small made price series (libDSChartIndicator does the maths), against figures worked by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class IndicatorSeriesTest {
    /** high, low, close, volume of 8 bars (open = close). */
    static final double[][] BARS = {
            {11, 9, 10, 100}, {12, 10, 11, 200}, {13, 11, 12, 150}, {14, 12, 13, 300},
            {13, 10, 11, 250}, {11, 8, 9, 400}, {10, 7, 8, 350}, {12, 8, 11, 500}};
    /** DSChartIndicator.DBL_MAX, the no-value mark (a literal: reading it here would load the library outside Robolectric's class loader). */
    static final double X = Double.MAX_VALUE;

    private Context m_ctx;
    private ChartDataManager m_data;
    private ChartArea m_area;

    @Before
    public void setUp() {
        m_ctx = RuntimeEnvironment.getApplication();
        // The chart's settings files live in the files folder of the app's root activity.
        ObserverManager.setObserverRoot(Robolectric.buildActivity(BaseActivity.class).setup().get());
        m_data = new ChartManager(new FrameLayout(m_ctx), null).GetChartDataManager();
        for (int i = 0; i < BARS.length; i++)
            m_data.AddChartData(Node(20240102 + i, BARS[i]));
        m_area = new ChartArea(m_ctx, m_data);
    }

    private static ChartPriceNode Node(double date, double[] bar) {
        ChartPriceNode node = new ChartPriceNode();
        node.date = date;
        node.hprice = bar[0];
        node.lprice = bar[1];
        node.cprice = node.oprice = bar[2];
        node.vol = bar[3];
        node.askflag = "0";
        return node;
    }

    static String Edit(String name, double val) { return "<edit name='" + name + "'>" + val + "</edit>"; }
    static String Combo(String name, String label, int sel) { return "<combo name='" + name + "' label='" + label + "' selected_index='" + sel + "'/>"; }
    static String Lines(int n) { return "<line_prop/>".repeat(n); }

    /** The series that SeriesBuilder makes for id and settings, added to area. */
    private static Series Add(ChartArea area, String id, String settings) throws Exception {
        ChartIndicator indicator = new ChartIndicator(id, id);
        indicator.SetIndicatorElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<indicator id='" + id + "'>" + settings + "</indicator>")))
                .getDocumentElement());
        new SeriesBuilder().AddSeriesBySettingData(area, indicator);
        return area.GetSeriesList().get(area.GetSeriesList().size() - 1);
    }

    /** Builds one series and runs the chart's first calculation. */
    private Series Build(String id, String settings) throws Exception {
        Series series = Add(m_area, id, settings);
        m_area.CalculateData(true);
        return series;
    }

    private static void AssertLine(double[] expected, Series series, int line) {
        double[] actual = series.m_lineDataList.get(line).m_dataArray;
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++)
            assertEquals("bar " + i, expected[i], actual[i], expected[i] == X ? 0 : 1e-6);
    }

    @Test
    public void defaultChartIndicatorsMatchHandFigures() throws Exception {
        // MA3 simple and exponential (2/(3+1), seeded with the first simple average).
        Series ma = Build("custom_price_ma", Edit("n1", 3) + Edit("n2", 3)
                + Combo("nMaMethod1", "", 1) + Combo("nMaMethod2", "", 2) + Lines(2));
        AssertLine(new double[]{X, X, 11, 12, 12, 11, 28 / 3.0, 28 / 3.0}, ma, 0);
        AssertLine(new double[]{X, X, 11, 12, 11.5, 10.25, 9.125, 10.0625}, ma, 1);

        // Volume bars and their MA3.
        Series volume = Build("volume", Edit("n1", 3) + Edit("n2", 0) + Edit("n3", 0) + Combo("c", "", 1) + Lines(5));
        AssertLine(new double[]{100, 200, 150, 300, 250, 400, 350, 500}, volume, 0);
        AssertLine(new double[]{X, X, 150, 650 / 3.0, 700 / 3.0, 950 / 3.0, 1000 / 3.0, 1250 / 3.0}, volume, 1);

        // CCI 3: typical prices 12,13,34/3 at bar 4 give (34/3 - 109/9) / (0.015 * 16/27) = -87.5.
        Series cci = Build("cci", Edit("nTimePeriod", 3) + Edit("nSignalTime", 2) + Lines(2));
        double[] cciLine = cci.m_lineDataList.get(0).m_dataArray;
        assertEquals(100, cciLine[2], 1e-9);
        assertEquals(100, cciLine[3], 1e-9);
        assertEquals(-87.5, cciLine[4], 1e-9);
        assertEquals(X, cciLine[1], 0);
        assertEquals(6.25, cci.m_lineDataList.get(1).m_dataArray[4], 1e-9);

        // Slow stochastic 3,2,2: sums of (close - lowest low) over sums of (highest high - lowest low).
        Series stoch = Build("stochslow", Edit("nTimePeriod", 3) + Edit("nSlowK", 2) + Edit("nSlowD", 2) + Lines(2));
        AssertLine(new double[]{X, X, X, 75, 50, 20, 100 / 6.0, 500 / 11.0}, stoch, 0);
        AssertLine(new double[]{X, X, X, X, 62.5, 35, 55 / 3.0, (100 / 6.0 + 500 / 11.0) / 2}, stoch, 1);

        // RSI 3 (Wilder): gains 1,1,1 then losses 2,2 give 100, 50, then 4/9 : 10/9.
        Series rsi = Build("rsi", Edit("nTimePeriod", 3) + Edit("nSignalTime", 2) + Lines(2));
        double[] rsiLine = rsi.m_lineDataList.get(0).m_dataArray;
        assertEquals(100, rsiLine[3], 1e-9);
        assertEquals(50, rsiLine[4], 1e-9);
        assertEquals(400 / 14.0, rsiLine[5], 1e-9);

        // Band width 3 with a 2.5 multiplier: 2 * 2.5 * sd(10,11,12) / 11 * 100, the price combo
        // leaving the average simple.
        Series bw = Build("bandwidth", Edit("nTimePeriod", 3) + Edit("dMult", 2.5) + Edit("nSignalTime", 2)
                + Combo("mamethod1", "Method", 1) + Combo("pricebase1", "Price", 4) + Lines(2));
        assertEquals(5 * Math.sqrt(2 / 3.0) / 11 * 100, bw.m_lineDataList.get(0).m_dataArray[2], 1e-9);
    }

    @Test
    public void newSeriesMatchHandFigures() throws Exception {
        // MACD 2,3 signal 2: EMA2 - EMA3, EMA2 of that, and their difference as the oscillator.
        Series macd = Build("macd", Edit("nShortTerm", 2) + Edit("nLongTerm", 3) + Edit("nSignalTime", 2)
                + Combo("pricebase1", "Price", 4) + Lines(4));
        assertTrue(macd.m_bDrawOscillator);
        AssertLine(new double[]{X, X, 0.5, 0.5, 0, -5 / 12.0, 155 / 18.0 - 9.125, 551 / 54.0 - 10.0625}, macd, 0);
        double[] signal = macd.m_lineDataList.get(1).m_dataArray;
        assertEquals(X, signal[2], 0);
        assertEquals(0.5, signal[3], 1e-9);
        assertEquals(1 / 6.0, signal[4], 1e-9);
        assertEquals(-2 / 9.0, signal[5], 1e-9);
        double[] osc = macd.m_lineDataList.get(2).m_dataArray;
        assertEquals(0, osc[3], 1e-9);
        assertEquals(-1 / 6.0, osc[4], 1e-9);
        assertEquals(-7 / 36.0, osc[5], 1e-9);
        assertNull(macd.m_lineDataList.get(3).m_dataArray);

        // MFI 2: money flows TP x volume; bar 4 has +3900 and -8500/3, bar 7 +15500/3 and -8750/3.
        Series mfi = Build("mfi", Edit("nTimePeriod", 2) + Edit("nSignalTime", 2) + Lines(2));
        AssertLine(new double[]{X, X, 100, 100, 11700 / 202.0, 0, 0, 15500 / 242.5}, mfi, 0);
        assertEquals((100 + 11700 / 202.0) / 2, mfi.m_lineDataList.get(1).m_dataArray[4], 1e-9);

        // OBV and its simple 2 signal.
        Series obv = Build("obv", Edit("nSignalTime", 2) + Combo("mamethod1", "Method", 1) + Lines(2));
        AssertLine(new double[]{0, 200, 350, 650, 400, 0, -350, 150}, obv, 0);
        AssertLine(new double[]{X, 100, 275, 500, 525, 200, -175, -100}, obv, 1);

        Series median = Build("median", Combo("method", "Method", 1) + Lines(1));
        AssertLine(new double[]{10, 11, 12, 13, 11.5, 9.5, 8.5, 10}, median, 0);
        Series weighted = Build("weightedclose", Lines(1));
        AssertLine(new double[]{10, 11, 12, 13, 11.25, 9.25, 8.25, 10.5}, weighted, 0);

        // Parabolic SAR 0.02 / 0.2: long from bar 1, the low of 8 at bar 5 goes under 9.723376,
        // so the SAR flips to the extreme high 14 and falls from there.
        Series sar = Build("parabolic", Edit("dTerm1", 0.02) + Edit("dTerm2", 0.2) + Lines(1));
        AssertLine(new double[]{X, 9, 9, 9.16, 9.4504, 14, 13.88, 13.6048}, sar, 0);
    }

    /** Settings of the series whose last-bar update is checked. */
    static final String[][] UPDATED = {
            {"custom_price_ma", Edit("n1", 3) + Edit("n2", 3) + Combo("nMaMethod1", "", 1) + Combo("nMaMethod2", "", 2) + Lines(2)},
            {"volume", Edit("n1", 3) + Edit("n2", 2) + Edit("n3", 0) + Combo("c", "", 1) + Lines(5)},
            {"cci", Edit("nTimePeriod", 3) + Edit("nSignalTime", 2) + Lines(2)},
            {"stochslow", Edit("nTimePeriod", 3) + Edit("nSlowK", 2) + Edit("nSlowD", 2) + Lines(2)},
            {"rsi", Edit("nTimePeriod", 3) + Edit("nSignalTime", 2) + Combo("m", "Method", 2) + Lines(2)},
            {"atr", Edit("nTimePeriod", 2) + Edit("nSignalTime", 9) + Lines(2)},  // signal not yet computable
            {"dmi", Edit("nDI", 2) + Edit("nADX", 2) + Edit("nADXR", 2) + Lines(4)},
            {"channel", Edit("nTimePeriod", 3) + Lines(2)},
            {"trix", Edit("nTimePeriod", 2) + Edit("nSignalTime", 2) + Lines(2)},
            {"dema", Edit("nTimePeriod", 2) + Lines(1)},
            {"tema", Edit("nTimePeriod", 2) + Lines(1)},
            {"macd", Edit("nShortTerm", 2) + Edit("nLongTerm", 3) + Edit("nSignalTime", 2) + Lines(4)},
            {"mfi", Edit("nTimePeriod", 2) + Edit("nSignalTime", 2) + Lines(2)},
            {"obv", Edit("nSignalTime", 2) + Combo("mamethod1", "Method", 2) + Lines(2)},
            {"median", Lines(1)},
            {"weightedclose", Lines(1)},
            {"parabolic", Edit("dTerm1", 0.02) + Edit("dTerm2", 0.2) + Lines(1)},
    };

    @Test
    public void lastBarUpdateGivesWhatAFullPassGives() throws Exception {
        for (String[] setting : UPDATED)
            Add(m_area, setting[0], setting[1]);
        m_area.CalculateData(true);

        // A new tick on the last bar: higher high and close, more volume. The low of 6.5 turns
        // the SAR of the last bar as well.
        m_data.UpdateChartData(Node(20240109, new double[]{13, 6.5, 12.5, 650}));
        m_area.CalculateData(false);

        ChartArea fresh = new ChartArea(m_ctx, m_data);
        for (String[] setting : UPDATED)
            Add(fresh, setting[0], setting[1]);
        fresh.CalculateData(true);

        for (int s = 0; s < UPDATED.length; s++) {
            Series updated = m_area.GetSeriesList().get(s), full = fresh.GetSeriesList().get(s);
            for (int line = 0; line < full.m_lineDataList.size(); line++) {
                double[] expected = full.m_lineDataList.get(line).m_dataArray;
                if (expected == null) continue;
                AssertLine(expected, updated, line);
            }
        }
    }

    @Test
    public void periodLongerThanTheDataLeavesNoValues() throws Exception {
        // CCI checks the length itself and computes nothing.
        Series cci = Build("cci", Edit("nTimePeriod", 20) + Edit("nSignalTime", 9) + Lines(2));
        assertNull(cci.m_lineDataList.get(0).m_dataArray);

        // Disparity hands the period to the library, which marks every bar as having no value;
        // its second line (period 2) is computed as usual.
        Series disparity = Build("disparity", Edit("nTimePeriod1", 20) + Edit("nTimePeriod2", 2) + Lines(4));
        double[] none = new double[BARS.length];
        java.util.Arrays.fill(none, X);
        AssertLine(none, disparity, 0);
        AssertLine(new double[]{X, 11 / 10.5 * 100, 12 / 11.5 * 100, 13 / 12.5 * 100, 11 / 12.0 * 100, 9 / 10.0 * 100, 8 / 8.5 * 100, 11 / 9.5 * 100}, disparity, 1);
    }

    /** Compare-chart data: one line of values, newest first, on consecutive dates. */
    private void CompareLine(String... values) {
        m_data.InitDataList();
        ArrayList<String> dates = new ArrayList<>();
        for (int i = 0; i < values.length; i++)
            dates.add(String.valueOf(20240110 - i));
        m_data.AddMultiRawData(true, dates, new ArrayList<>(List.of(new ArrayList<>(List.of(values)))));
    }

    @Test
    public void aFlatNegativeCompareLineKeepsTheScaleUpright() throws Exception {
        // A flat -5 gets 7% of its size on either side, as a flat 50 does, not an inverted range.
        Series price = Add(m_area, "price", "");
        CompareLine("-5", "-5", "-5");
        price.CalculateMinMax();
        assertEquals(-4.65, price.getMaxValue(), 1e-9);
        assertEquals(-5.35, price.getMinValue(), 1e-9);
    }

    @Test
    public void aCompareChartDrawsWithTheCloseLabelAgainstThePreviousDay() throws Exception {
        // Compare data fills no close prices, so the close label has nothing to show.
        Add(m_area, "price", "");
        new SeriesBuilder().AddDefaultGriedSeries(m_area, true, true);
        CompareLine("10", "11", "12");
        m_data.m_bShowCurrentDiff = true;
        m_data.GetChartAreaAdapter().InitAdapter(m_area);
        m_area.setTotalBounds(new Bounds(0, 0, 360, 200));
        m_area.SyncSeriesMinMax(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 200, Bitmap.Config.ARGB_8888));
        for (Series series : m_area.GetSeriesList())
            series.draw(canvas);
    }

    @Test
    public void aLiveInvestorUpdateGivesEachInvestorItsOwnValue() {
        // Person, foreign and broker values arrive in that order.
        for (ChartDataType type : new ChartDataType[]{ChartDataType.PERSONBUY, ChartDataType.FOREIGNBUY, ChartDataType.BROKERBUY})
            m_data.GetDataList(type, 1).add(0.0);
        m_data.UpdateInvestData(new double[]{10, 20, 30});
        assertEquals(List.of(10.0), m_data.GetDataList(ChartDataType.PERSONBUY, 0));
        assertEquals(List.of(20.0), m_data.GetDataList(ChartDataType.FOREIGNBUY, 0));
        assertEquals(List.of(30.0), m_data.GetDataList(ChartDataType.BROKERBUY, 0));
    }
}
