/*
 * Shows one credit-ratio line read straight from the chart data manager with no calculation,
 * styled from the configured line nodes and labelled with a fixed legend name.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;

import java.util.ArrayList;

public class CreditRatioSeries extends Series {

    public CreditRatioSeries(Context context) {
        super(context);
    }

    @Override
    public void ImportSettingData(ChartIndicator chartIndicator) {

        ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = chartIndicator.GetLinePropertyNodeList(); //차트 스타일 설정

        // Ends up as the last node built, so the legend takes the last node's color; a null or
        // empty list leaves no legend entry.
        LineData lineData = null;

        if(lineNodeList != null) {
            m_lineDataList.clear();
            for (int i = 0; i < lineNodeList.size(); i++) {
                ChartIndicatorLinePropertyNode node = lineNodeList.get(i);

                lineData = new LineData();
                lineData.m_bLineShow = node.GetLineFlag();
                lineData.m_nLineColor = node.GetLineColor();
                lineData.m_nLineWidth = node.GetLineWidth();

                m_lineDataList.add(lineData);
            }
        }

        m_lineInfoList.clear();

        if(lineData != null){
            SeriesLineInfo lineInfo = new SeriesLineInfo();
            lineInfo.lineColor = lineData.m_nLineColor;
            lineInfo.lineName = "신용잔고율";
            lineInfo.lineVal = "";
            lineInfo.BuildInfoStringRect(m_textPaint);
            m_lineInfoList.add(lineInfo);
        }
    }

    @Override
    public void CalculateData(boolean init) {
        // Takes the array returned for CREDITRATIO as the line data on every call, whatever init
        // is; the style list must already hold at least one entry.
        m_lineDataList.get(0).m_dataArray = m_refChartDataManager.GetChartArray(ChartDataType.CREDITRATIO);
    }
}
