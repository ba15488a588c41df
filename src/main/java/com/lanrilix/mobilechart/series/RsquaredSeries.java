/*
 * Computes an R-Squared line from closing prices and a moving-average signal line over it, with a
 * single reference level at 0. ImportSettingData loads the period, signal length, averaging method
 * and line styles into the shared config and line lists, and builds the two legend entries.
 * CalculateData either rebuilds both arrays through getRSQUARED and getMA, or, when their length
 * already matches the bar count, recomputes only the last bar. The one-bar path reuses m_buffer
 * and m_signalBuffer from the full pass. The price-field setting is not read here, since both
 * paths use ChartDataType.CLOSE.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

public class RsquaredSeries extends Series {

    // buffer
    protected double[] m_dataBuffer;
    /**
     * Holds nSignal+1 R-Squared values ending at the last bar for the one-bar signal update.
     */
    protected double[] m_dataBufferInd;
    /**
     * The same array goes to the full and the one-bar getRSQUARED calls, so the one-bar call sees
     * what the full pass left in it.
     */
    protected double[] m_buffer;
    /**
     * Sized nSignal+10 on each full pass and shared between the full and one-bar getMA calls.
     */
    protected double[] m_signalBuffer;
    protected double[] m_tempIndBuffer;
    protected double[] m_tempSignalBuffer;

    /**
     * Records whether the signal line has been averaged over the whole series.
     */
    protected boolean m_bCalcSignal;

    public RsquaredSeries(Context context) {
        super(context);
    }

    @Override
    public void ImportSettingData(ChartIndicator indicator) {

        if(indicator == null)
            return;

        ArrayList<ChartIndicatorNode> indexNodeList = indicator.GetIndexNodeList();
        ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodeList = indicator.GetLinePropertyNodeList();
        ArrayList<ChartIndicatorComboNode> comboNodeList = indicator.GetComboNodeList();

        // Combo nodes are handled only inside this block, so without index nodes the averaging
        // method is left unchanged.
        if(indexNodeList != null) {
            for(int i=0; i<indexNodeList.size(); i++) {
                ChartIndicatorNode indexNode = indexNodeList.get(i);
                String name = indexNode.GetName();
                double currentVal = indexNode.GetCurrentVal();
                if(name == null)
                    continue;
                // The int cast truncates fractional settings, e.g. 20.9 becomes 20.
                if(name.equals("nTimePeriod"))
                    this.m_indicatorConfig.m_nTerm1 = (int)currentVal;
                else if(name.equals("nSignalTime"))
                    this.m_indicatorConfig.m_nSignal = (int)currentVal;
            }

            if(comboNodeList != null) {
                for(int i=0; i<comboNodeList.size(); i++) {
                    ChartIndicatorComboNode comboNode = comboNodeList.get(i);
                    // A non-numeric selection makes parseInt throw NumberFormatException.
                    int currentVal = Integer.parseInt(comboNode.GetSelectedComboValue());
                    // Only the Method combo is used; any other label is ignored.
                    if(comboNode.GetLabel().equals("Method"))
                        this.m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(currentVal);
                }
            }
        }

        // With no line nodes the earlier list is kept; otherwise it is replaced with one entry per
        // node.
        if(linePropertyNodeList != null) {
            m_lineDataList.clear();
            for(int i=0; i<linePropertyNodeList.size(); i++) {
                ChartIndicatorLinePropertyNode linePropertyNode = linePropertyNodeList.get(i);
                LineData lineData = new LineData();
                lineData.m_bLineShow = linePropertyNode.GetLineFlag();
                lineData.m_nLineColor = linePropertyNode.GetLineColor();
                lineData.m_nLineWidth = linePropertyNode.GetLineWidth();
                m_lineDataList.add(lineData);
            }
        }

        m_lineInfoList.clear();

        SeriesLineInfo rsiLineInfo = new SeriesLineInfo();
        // Entries 0 and 1 must exist, or get throws IndexOutOfBoundsException.
        rsiLineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        rsiLineInfo.lineName = "R-Squared " + String.valueOf(m_indicatorConfig.m_nTerm1);
        rsiLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
        rsiLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(rsiLineInfo);
        SeriesLineInfo signalLineInfo = new SeriesLineInfo();
        signalLineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
        signalLineInfo.lineName = "signal " + String.valueOf(m_indicatorConfig.m_nSignal);
        signalLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
        signalLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(signalLineInfo);

        m_standLineList.clear();
        m_standLineList.add(0);
    }

    @Override
    public void CalculateData(boolean bInit) {

        // Besides forcing a full pass, this clears both scratch arrays so the one-bar path sizes
        // them from the current nTerm1 and nSignal.
        if(bInit) {
            m_lineDataList.get(0).m_dataArray = null;
            m_lineDataList.get(1).m_dataArray = null;
            m_dataBuffer = null;
            m_dataBufferInd = null;
        }

        int nChartDataSize = m_refChartDataManager.GetChartDataSize();
        if(nChartDataSize <= 0) {
            return;
        }

        // Needs more than nTerm1 bars, e.g. a period of 20 needs at least 21; a non-positive
        // period skips the calculation.
        if(m_indicatorConfig.m_nTerm1 <= 0 || nChartDataSize <= m_indicatorConfig.m_nTerm1)
            return;

        if(m_lineDataList.get(0).m_dataArray == null || nChartDataSize != m_lineDataList.get(0).m_dataArray.length) {
            m_lineDataList.get(0).m_dataArray = new double[nChartDataSize];
            m_lineDataList.get(1).m_dataArray = new double[nChartDataSize];

            m_buffer = new double[10];
            m_signalBuffer = new double[m_indicatorConfig.m_nSignal + 10];

            double[] ref_data = m_refChartDataManager.GetChartArray(ChartDataType.CLOSE);
            DSChartIndicator.getRSQUARED(ref_data, m_lineDataList.get(0).m_dataArray, m_buffer, m_indicatorConfig.m_nTerm1, nChartDataSize, 0, 0);

            // For the signal the bar count must exceed nTerm1+nSignal-1, e.g. 20 and 9 need at
            // least 29.
            if(nChartDataSize > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal-1) {
                m_bCalcSignal = true;
                DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, nChartDataSize, 0, 0);
            }
            else {
                // Every signal bar is set to DBL_MAX, and the cleared flag lets a later one-bar
                // call retry the average.
                for(int i=0; i<nChartDataSize; i++)
                    m_lineDataList.get(1).m_dataArray[i] = DSChartIndicator.DBL_MAX;
                m_bCalcSignal = false;
            }
        }
        else {

            if(m_dataBuffer == null) {
                m_dataBuffer = new double[m_indicatorConfig.m_nTerm1 + 1];
            }

            if(m_dataBufferInd == null) {
                m_dataBufferInd = new double[m_indicatorConfig.m_nSignal + 1];
            }

            if(m_tempIndBuffer == null) {
                m_tempIndBuffer = new double[1];
                m_tempSignalBuffer = new double[1];
            }

            int lastDataIdx = nChartDataSize - 1;
            // The last nTerm1+1 closes are copied, e.g. 100 bars and a period of 20 copy indices
            // 79 to 99; the earlier size check keeps the start at 0 or above.
            int dataCopyStartIdx = nChartDataSize - m_indicatorConfig.m_nTerm1 - 1;

            int copyLen = m_indicatorConfig.m_nTerm1+1;

            // Rsquared
            m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, dataCopyStartIdx, copyLen, m_dataBuffer);
            // Start lastDataIdx and count 1 ask for the last bar only, whose value arrives in
            // m_tempIndBuffer[0].
            DSChartIndicator.getRSQUARED(m_dataBuffer, m_tempIndBuffer, m_buffer, m_indicatorConfig.m_nTerm1, nChartDataSize, lastDataIdx, 1);
            m_lineDataList.get(0).m_dataArray[lastDataIdx] = m_tempIndBuffer[0];


            int dataBufIdx = 0;
            // The window holds nSignal+1 values ending at the last bar, e.g. 100 bars and nSignal
            // 9 give indices 90 to 99.
            dataCopyStartIdx = lastDataIdx - m_indicatorConfig.m_nSignal;

            if(m_bCalcSignal) {

                if(dataCopyStartIdx >= 0) {
                    for(int i=dataCopyStartIdx; i<nChartDataSize; i++) {
                        m_dataBufferInd[dataBufIdx++] = dataCopyStartIdx < 0 ? DSChartIndicator.DBL_MAX : m_lineDataList.get(0).m_dataArray[dataCopyStartIdx];
                        dataCopyStartIdx++;
                    }

                    DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_dataBufferInd, m_tempSignalBuffer, m_signalBuffer, m_indicatorConfig.m_nSignal, nChartDataSize, lastDataIdx, 1);
                    m_lineDataList.get(1).m_dataArray[lastDataIdx] = m_tempSignalBuffer[0];
                }
                else {
                    // Too few bars for a full window, so the last signal value is DBL_MAX.
                    m_lineDataList.get(1).m_dataArray[lastDataIdx] = DSChartIndicator.DBL_MAX;
                }
            }
            else {

                // The arrays already match the bar count, so this can only become true after
                // nTerm1 or nSignal changed; the full signal line is then recomputed.
                if (nChartDataSize > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal - 1) {
                    m_bCalcSignal = true;
                    DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, nChartDataSize, 0, 0);
                }
            }
        }
    }
}
