/*
 * Turns an indicator setting into a concrete Series and attaches it to a ChartArea. BuildSeries
 * picks the Series subclass by exact match on the setting's itemID and tags it with that ID; the
 * AddSeriesBySettingData overloads then run InitSeries, ImportSettingData and AddSeries in that
 * order. The series either goes at the end of the area's list or at a given position.
 * AddDefaultGriedSeries builds the grid and label series directly, without BuildSeries, and then
 * asks the area for its guide area. An itemID with no match yields null, and nothing is added to
 * the area.
 */
package com.lanrilix.mobilechart.area;

import android.content.Context;

import com.lanrilix.mobilechart.series.AtrSeries;
import com.lanrilix.mobilechart.series.BandWidthSeries;
import com.lanrilix.mobilechart.series.BasisSeries;
import com.lanrilix.mobilechart.series.BollingerBandSeries;
import com.lanrilix.mobilechart.series.BoxSeries;
import com.lanrilix.mobilechart.series.BrokerBuySeries;
import com.lanrilix.mobilechart.series.CCISeries;
import com.lanrilix.mobilechart.series.CandleSeries;
import com.lanrilix.mobilechart.series.CoSeries;
import com.lanrilix.mobilechart.series.CreditRatioSeries;
import com.lanrilix.mobilechart.series.DEMASeries;
import com.lanrilix.mobilechart.series.DisparitySeries;
import com.lanrilix.mobilechart.series.DmiSeries;
import com.lanrilix.mobilechart.series.EnvelopeSeries;
import com.lanrilix.mobilechart.series.ForeignBuySeries;
import com.lanrilix.mobilechart.series.ForeignRateSeries;
import com.lanrilix.mobilechart.series.GridLabelSeries;
import com.lanrilix.mobilechart.series.IlmokSeries;
import com.lanrilix.mobilechart.series.LrsSeries;
import com.lanrilix.mobilechart.series.MACDSeries;
import com.lanrilix.mobilechart.series.MedianPriceSeries;
import com.lanrilix.mobilechart.series.MfiSeries;
import com.lanrilix.mobilechart.series.NetSeries;
import com.lanrilix.mobilechart.series.ObvSeries;
import com.lanrilix.mobilechart.series.OpenInterestSeries;
import com.lanrilix.mobilechart.series.PSARSeries;
import com.lanrilix.mobilechart.series.PersonBuySeries;
import com.lanrilix.mobilechart.series.PriceChannelSeries;
import com.lanrilix.mobilechart.series.PriceMASeries;
import com.lanrilix.mobilechart.series.ProcSeries;
import com.lanrilix.mobilechart.series.RSISeries;
import com.lanrilix.mobilechart.series.RsquaredSeries;
import com.lanrilix.mobilechart.series.SigmaSeries;
import com.lanrilix.mobilechart.series.SimriSeries;
import com.lanrilix.mobilechart.series.SonarSeries;
import com.lanrilix.mobilechart.series.StochasticFastSeries;
import com.lanrilix.mobilechart.series.StochasticSlowSeries;
import com.lanrilix.mobilechart.series.TEMASeries;
import com.lanrilix.mobilechart.series.TotalBuySeries;
import com.lanrilix.mobilechart.series.TrendAndLabelSeries;
import com.lanrilix.mobilechart.series.TrixSeries;
import com.lanrilix.mobilechart.series.ValueSeries;
import com.lanrilix.mobilechart.series.VoSeries;
import com.lanrilix.mobilechart.series.VolumAtPriceSeries;
import com.lanrilix.mobilechart.series.VolumePowerSeries;
import com.lanrilix.mobilechart.series.VolumeSeries;
import com.lanrilix.mobilechart.series.WeightedCloseSeries;
import com.lanrilix.mobilechart.series.ZigzagSeries;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;

/**
 * 하나의 단위 차트 객체가 되며 ChartArea에 구성되는 개별 차트의 기본 클래스(Series)를 실제 생성하는 클래스.
 */
public class SeriesBuilder {

    /**
     * 데이터를 이용해서 Series 를 생성하고 chartArea 에 추가함.
     * @param chartArea      차트영역.
     * @param indicator      차트 설정 입력값.
     */
    public void AddSeriesBySettingData(ChartArea chartArea, ChartIndicator indicator)
    {
        // BuildSeries returns null when itemID matches none of its cases, so this check makes an
        // unknown indicator a silent no-op rather than adding anything to the area.
        Series series = BuildSeries(indicator, chartArea.getContext());
        if (series != null) {

            // InitSeries stores the parent area, takes the area's data manager and, from it, the
            // ChartAreaAdapter. Running it before ImportSettingData means the series already holds
            // those references when its settings are imported.
            series.InitSeries(chartArea);

            series.ImportSettingData(indicator);

            // This overload appends the series after any already in the area.
            chartArea.AddSeries(series);
        }
    }

    /**
     * 데이터를 이용해서 Series 를 생성하고 chartArea 에 추가함.
     * @param chartArea    차트영역.
     * @param indicator    차트 설정 입력값.
     * @param pos          추가할 위치.
     */
    public void AddSeriesBySettingData(ChartArea chartArea, ChartIndicator indicator, int pos) {
        // Same build, init and import sequence as the overload above; only the insertion point
        // differs.
        Series series = BuildSeries(indicator, chartArea.getContext());
        if (series != null) {

            series.InitSeries(chartArea);

            series.ImportSettingData(indicator);

            // Inserts at pos instead of appending; valid values of pos are set by
            // ChartArea.AddSeries(int, Series), not checked here.
            chartArea.AddSeries(pos, series);
        }
    }

    /**
     * Builds the default background pieces for an area: a GridLabelSeries at the front of the
     * series list, then a TrendAndLabelSeries at the end, then the guide area. showDateLabel is
     * passed to both series, and showYClosePrice goes only to the trend series.
     */
    public void AddDefaultGriedSeries(ChartArea chartArea, boolean showDateLabel, boolean showYClosePrice)
    {
        // Created directly, not through BuildSeries, so no indicator ID is set and
        // ImportSettingData is never called for the grid series.
        Series series = new GridLabelSeries(chartArea.getContext());

        series.InitSeries(chartArea);

        GridLabelSeries gridSeries = (GridLabelSeries) series;
        // The horizontal grid is always switched on here; only the date label follows the caller's
        // flag.
        gridSeries.EnableHorizontalGrid(true);
        gridSeries.EnableDateLabel(showDateLabel);

        // Index 0 puts the grid ahead of every series already in the area, whatever order they
        // were added in.
        chartArea.AddSeries(0, series);

        // 디폴트로 y값 라벨은 표시로 설정
        AddTrendAndLabelSeries(chartArea, showDateLabel, showYClosePrice);

        // Called only after both label series have been added to the area.
        chartArea.AddGuideArea();
    }

    /**
     * Appends a TrendAndLabelSeries with the value label always on; the date label and the Y close
     * price follow the two flags. AddDefaultGriedSeries also calls it.
     */
    public void AddTrendAndLabelSeries(ChartArea chartArea, boolean showDateLabel, boolean showYClosePrice)
    {
        // Like the grid series, this is created directly, so it gets no indicator ID and no
        // imported settings.
        Series series = new TrendAndLabelSeries(chartArea.getContext());
        series.InitSeries(chartArea);

        TrendAndLabelSeries trendSeries = (TrendAndLabelSeries) series;
        trendSeries.EnableValueLabel(true);
        trendSeries.EnableDateLabel(showDateLabel);
        trendSeries.EnableYClosePrice(showYClosePrice);

        chartArea.AddSeries(series);
    }


    /**
     * 설정된 차트 설정 입력값을 이용해서 Series 를 생성함.
     *
     * @param indicator  차트 설정 입력값.
     * @param context    Context 객체
     * @return          생성된 Series 객체.
     */
    protected Series BuildSeries(ChartIndicator indicator, Context context) {
        Series series = null;
        // itemID must not be null: the first equals call on it would throw NullPointerException.
        String indicatorID = indicator.itemID;

        // Each branch compares the whole ID exactly and case-sensitively, and the first match
        // wins. For example "psychol" yields SimriSeries, "tradingcost" yields ValueSeries, and
        // "Price" with a capital letter matches nothing and falls through to null.
        if (indicatorID.equals("price")) {
            series = new CandleSeries(context); // 봉차트

        } else if (indicatorID.equals("volume")) {
            series = new VolumeSeries(context); // 거래량
        } else if (indicatorID.equals("custom_price_ma")) {
            series = new PriceMASeries(context); // 이동평균
        } else if (indicatorID.equals("custom_vol_at_price")) {
            series = new VolumAtPriceSeries(context); // 가격대 차트
        } else if (indicatorID.equals("cci")) {
            series = new CCISeries(context);
        } else if (indicatorID.equals("macd")) {
            series = new MACDSeries(context);
        } else if (indicatorID.equals("stochslow")) {
            series = new StochasticSlowSeries(context);
        } else if (indicatorID.equals("rsi")) {
            series = new RSISeries(context);
        } else if (indicatorID.equals("bollinger")) {
            series = new BollingerBandSeries(context);
        } else if (indicatorID.equals("channel")) {
            series = new PriceChannelSeries(context);
        } else if (indicatorID.equals("envelope")) {
            series = new EnvelopeSeries(context);
        } else if (indicatorID.equals("parabolic")) {
            series = new PSARSeries(context);
        } else if (indicatorID.equals("ilmok")) {
            series = new IlmokSeries(context);
        } else if (indicatorID.equals("atr")) {
            series = new AtrSeries(context);
        } else if (indicatorID.equals("co")) {
            series = new CoSeries(context);
        } else if (indicatorID.equals("disparity")) {
            series = new DisparitySeries(context);
        } else if (indicatorID.equals("dmi")) {
            series = new DmiSeries(context);
        } else if (indicatorID.equals("lrs")) {
            series = new LrsSeries(context);
        } else if (indicatorID.equals("mfi")) {
            series = new MfiSeries(context);
        } else if (indicatorID.equals("obv")) {
            series = new ObvSeries(context);
        } else if (indicatorID.equals("proc")) {
            series = new ProcSeries(context);
        } else if (indicatorID.equals("sonar")) {
            series = new SonarSeries(context);
        } else if (indicatorID.equals("psychol")) {
            series = new SimriSeries(context);
        } else if (indicatorID.equals("trix")) {
            series = new TrixSeries(context);
        } else if (indicatorID.equals("vo")) {
            series = new VoSeries(context);
        } else if (indicatorID.equals("stochfast")) {
            series = new StochasticFastSeries(context);
        } else if (indicatorID.equals("sigma")) {
            series = new SigmaSeries(context);
        } else if (indicatorID.equals("rsquared")) {
            series = new RsquaredSeries(context);
        } else if (indicatorID.equals("box")) {
            series = new BoxSeries(context);
        } else if (indicatorID.equals("net")) {
            series = new NetSeries(context);
        } else if (indicatorID.equals("dema")) {
            series = new DEMASeries(context);
        } else if (indicatorID.equals("tema")) {
            series = new TEMASeries(context);
        } else if (indicatorID.equals("median")) {
            series = new MedianPriceSeries(context);
        } else if (indicatorID.equals("weightedclose")) {
            series = new WeightedCloseSeries(context);
        } else if (indicatorID.equals("zigzag")) {
            series = new ZigzagSeries(context);
        } else if (indicatorID.equals("tradingcost")) {
            series = new ValueSeries(context);
        } else if (indicatorID.equals("volumepower")) {
            series = new VolumePowerSeries(context);
        } else if (indicatorID.equals("openinterest")) {
            series = new OpenInterestSeries(context);
        } else if (indicatorID.equals("basis")) {
            series = new BasisSeries(context);
        } else if (indicatorID.equals("brokertotbuy")) {
            series = new BrokerBuySeries(context);
        }
        else if (indicatorID.equals("personbuy")) {
            series = new PersonBuySeries(context);
        }
        else if (indicatorID.equals("foreigntotbuy")) {
            series = new ForeignBuySeries(context);
        }
        else if (indicatorID.equals("totalbuy")) {
            series = new TotalBuySeries(context);
        }
        else if (indicatorID.equals("foreignrate")) {
            series = new ForeignRateSeries(context);
        }
        else if (indicatorID.equals("creditratio")) {
            series = new CreditRatioSeries(context);
        }
        else if (indicatorID.equals("bandwidth")) {
            series = new BandWidthSeries(context);
        }
        // The ID is stored only when a series was created, so each returned series carries the
        // exact itemID that selected it.
        if (series != null) {
            series.SetIndID(indicatorID);

        }

        // The result is null for any unmatched ID, and both AddSeriesBySettingData overloads test
        // for that before using it.
        return series;
    }
}
