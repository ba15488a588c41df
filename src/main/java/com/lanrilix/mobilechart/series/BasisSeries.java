package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;

import java.util.ArrayList;

/**
 * BASIS
 */
public class BasisSeries extends com.lanrilix.mobilechart.area.Series {

    public BasisSeries(Context context)
    {
        super(context);
    }

    // 지표설정에 대한 데이터를 초기화 한다.
    public void ImportSettingData(ChartIndicator chartIndicatorInfo)
    {
        ArrayList<ChartIndicatorLinePropertyNode> lineInfoList = chartIndicatorInfo.GetLinePropertyNodeList();
        // Holds the last line entry created, whose color the legend uses; it stays null when there
        // are no line properties, and then no legend entry is added.
        LineData lineData = null;

        if( lineInfoList != null )
        {
            m_lineDataList.clear();
            for(int i = 0; i < lineInfoList.size(); i++)
            {
                ChartIndicatorLinePropertyNode chartLineInfo = lineInfoList.get(i);
                lineData = new LineData();
                lineData.m_bLineShow = chartLineInfo.GetLineFlag();
                lineData.m_nLineColor = chartLineInfo.GetLineColor();
                lineData.m_nLineWidth = chartLineInfo.GetLineWidth();

                m_lineDataList.add(lineData);
            }
        }

        m_lineInfoList.clear();

        if( lineData != null )
        {
            SeriesLineInfo seriesLineInfo = new SeriesLineInfo();
            seriesLineInfo.lineColor = lineData.m_nLineColor;
            seriesLineInfo.lineName = "BASIS";
            seriesLineInfo.lineVal = "";
            seriesLineInfo.BuildInfoStringRect(m_textPaint);
            m_lineInfoList.add(seriesLineInfo);
        }
    }

    // 초기화 여부에 따라서 Series 데이터를 계산한다.
    public void CalculateData( boolean bInit )
    {
        m_lineDataList.get(0).m_dataArray = m_refChartDataManager.GetChartArray(ChartDataType.BASIS);
    }
}
