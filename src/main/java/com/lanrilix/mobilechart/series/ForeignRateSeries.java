package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;

/**
 * Plots the FOREIGNRATE series (외국인 보유율) as CreditRatioSeries plots its column, with no indicator terms.
 */
public class ForeignRateSeries extends CreditRatioSeries {

    public ForeignRateSeries(Context context) {
        super(context);
    }

    @Override
    public void ImportSettingData(ChartIndicator chartIndicator) {
        super.ImportSettingData(chartIndicator);
        for (SeriesLineInfo lineInfo : m_lineInfoList) {
            // Every legend entry gets the same fixed label, and its text rect is rebuilt because
            // the label changed.
            lineInfo.lineName = "외국인보유율";
            lineInfo.BuildInfoStringRect(m_textPaint);
        }
    }

    @Override
    public void CalculateData(boolean init) {
        m_lineDataList.get(0).m_dataArray = m_refChartDataManager.GetChartArray(ChartDataType.FOREIGNRATE);
    }
}
