/*
 * Computes the weighted-close line, (high + low + 2 close) / 4 per bar, from the HIGH, LOW and
 * CLOSE arrays with DSChartIndicator.getWeightedClose. ImportSettingData builds the line from the
 * style nodes and must run before CalculateData, which needs entry 0 of m_lineDataList.
 * CalculateData rebuilds the whole array when the bar count differs from its length and otherwise
 * recomputes only the newest bar.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;

import java.util.ArrayList;

/**
 * Weighted close, (high + low + 2 close) / 4 of each bar, drawn as a single line.
 */
public class WeightedCloseSeries extends Series {

    /**
     * One-element buffers for the last bar's high, low and close and for the computed value,
     * created on the first last-bar update.
     */
    protected double[] m_dataBuffer1;
    protected double[] m_dataBuffer2;
    protected double[] m_dataBuffer3;
    protected double[] m_tempIndBuffer;

    public WeightedCloseSeries(Context context) {
        super(context);
    }

    @Override
    public void ImportSettingData(ChartIndicator chartIndicator) {

        if(chartIndicator == null){
            return;
        }

        // A null style list keeps the lines from an earlier import.
        ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = chartIndicator.GetLinePropertyNodeList(); //차트 스타일 설정

        if(lineNodeList != null) {
            m_lineDataList.clear();
            for(int i=0; i< lineNodeList.size(); i++) {
                ChartIndicatorLinePropertyNode node = lineNodeList.get(i);

                LineData lineData = new LineData();
                lineData.m_bLineShow = node.GetLineFlag();
                lineData.m_nLineColor = node.GetLineColor();
                lineData.m_nLineWidth = node.GetLineWidth();

                m_lineDataList.add(lineData);
            }
        }

        m_lineInfoList.clear();
        SeriesLineInfo lineInfo = new SeriesLineInfo();
        // Needs at least one line property node; an empty line list makes get(0) throw
        // IndexOutOfBoundsException.
        lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        lineInfo.lineName = "Weighted Close";
        lineInfo.lineVal = "";
        lineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(lineInfo);
    }

    @Override
    public void CalculateData(boolean init) {
        if(init) {
            // Dropping the array forces the full-rebuild branch below.
            m_lineDataList.get(0).m_dataArray = null;
        }

        int nSize = m_refChartDataManager.GetChartDataSize();
        if(nSize <= 0) {
            return;
        }

        double[] weighted = m_lineDataList.get(0).m_dataArray;

        // For 300 bars and an array of 300, only index 299 is recomputed, for example after a tick
        // changes the last bar.
        if(weighted != null && nSize == weighted.length) {
            // 마지막 봉만 다시 계산
            if(m_dataBuffer1 == null) {
                m_dataBuffer1 = new double[1];
                m_dataBuffer2 = new double[1];
                m_dataBuffer3 = new double[1];
                m_tempIndBuffer = new double[1];
            }
            m_refChartDataManager.GetChartArray(ChartDataType.HIGH, nSize - 1, 1, m_dataBuffer1);
            m_refChartDataManager.GetChartArray(ChartDataType.LOW, nSize - 1, 1, m_dataBuffer2);
            m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, nSize - 1, 1, m_dataBuffer3);

            // The library takes its inputs in the order close, high, low, which differs from the
            // order they were fetched into the buffers, so the buffer arguments must stay matched
            // to it.
            DSChartIndicator.getWeightedClose(m_tempIndBuffer, m_dataBuffer3, m_dataBuffer1, m_dataBuffer2, 1);
            weighted[nSize - 1] = m_tempIndBuffer[0];
        } else {
            // The full pass allocates a fresh array of nSize values and fills every bar in one
            // call.
            m_lineDataList.get(0).m_dataArray = new double[nSize];

            DSChartIndicator.getWeightedClose(m_lineDataList.get(0).m_dataArray,
                                              m_refChartDataManager.GetChartArray(ChartDataType.CLOSE),
                                              m_refChartDataManager.GetChartArray(ChartDataType.HIGH),
                                              m_refChartDataManager.GetChartArray(ChartDataType.LOW), nSize);
        }
    }
}
