package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;

/**
 * 미결제약정 (open interest): drawn as BasisSeries draws its column, from the open interest column.
 */
public class OpenInterestSeries extends BasisSeries {

    public OpenInterestSeries(Context context)
    {
        super(context);
    }

    // 지표설정에 대한 데이터를 초기화 한다.
    public void ImportSettingData(ChartIndicator chartIndicatorInfo)
    {
        super.ImportSettingData(chartIndicatorInfo);
        for (SeriesLineInfo seriesLineInfo : m_lineInfoList) {
            seriesLineInfo.lineName = "미결제약정";
            seriesLineInfo.BuildInfoStringRect(m_textPaint);
        }
    }

    // 초기화 여부에 따라서 Series 데이터를 계산한다.
    public void CalculateData( boolean bInit )
    {
        m_lineDataList.get(0).m_dataArray = m_refChartDataManager.GetChartArray(ChartDataType.INTREREST);
    }
}
