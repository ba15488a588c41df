/*
 * Computes a Sigma line from a chosen price field and a moving-average signal line over it, with
 * one reference level at 0. ImportSettingData loads period, signal length, averaging method, price
 * field and line styles into the shared config and line lists, then builds the two legend entries.
 * CalculateData runs getSIGMA and getMA over the whole series when the result arrays are missing
 * or their size differs from the bar count. Otherwise it recomputes only the last bar from a short
 * copied window. The small buffers that the full pass fills are reused by those one-bar calls.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

public class SigmaSeries extends Series {

    // buffer
    protected double[] m_dataBuffer;
    /**
     * Holds nSignal+1 Sigma values ending at the last bar, as input for the one-bar signal update.
     */
    protected double[] m_dataBufferInd;
    /**
     * The same two-element array is passed to the full and the one-bar getSIGMA calls, carrying
     * what the full pass left in it.
     */
    protected double[] m_buffer;
    /**
     * Sized nSignal+10 on each full pass and shared by both getMA calls.
     */
    protected double[] m_signalBuffer;
    protected double[] m_tempIndBuffer;
    protected double[] m_tempSignalBuffer;

    /**
     * Whether the signal line has been computed over the whole series; while false the one-bar
     * path attempts a full average instead.
     */
    protected boolean m_bCalcSignal;

    public SigmaSeries(Context context) {
        super(context);
    }

    @Override
    public void ImportSettingData(ChartIndicator indicator) {

        if(indicator == null)
            return;

        ArrayList<ChartIndicatorNode> indexNodeList = indicator.GetIndexNodeList();
        ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodeList = indicator.GetLinePropertyNodeList();
        ArrayList<ChartIndicatorComboNode> comboNodeList = indicator.GetComboNodeList();

        // Combo nodes are read only inside this block, so with no index nodes the method and price
        // field stay unchanged.
        if(indexNodeList != null) {
            for(int i=0; i<indexNodeList.size(); i++) {
                ChartIndicatorNode indexNode = indexNodeList.get(i);
                String name = indexNode.GetName();
                double currentVal = indexNode.GetCurrentVal();
                if(name == null)
                    continue;
                // Values are truncated by the int cast, and unknown names are skipped.
                if(name.equals("nTimePeriod"))
                    this.m_indicatorConfig.m_nTerm1 = (int)currentVal;
                else if(name.equals("nSignalTime"))
                    this.m_indicatorConfig.m_nSignal = (int)currentVal;
            }

            if(comboNodeList != null) {
                for(int i=0; i<comboNodeList.size(); i++) {
                    ChartIndicatorComboNode comboNode = comboNodeList.get(i);
                    // parseInt throws NumberFormatException on a non-numeric selection.
                    int currentVal = Integer.parseInt(comboNode.GetSelectedComboValue());
                    // Method sets the averaging kind; every other label sets the price field.
                    if(comboNode.GetLabel().equals("Method"))
                        this.m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(currentVal);
                    else
                        this.m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(currentVal);
                }
            }
        }

        // The line list is rebuilt one entry per node only when nodes are given.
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
        // Requires two line entries (0 for Sigma, 1 for the signal), else get throws
        // IndexOutOfBoundsException.
        rsiLineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        rsiLineInfo.lineName = "Sigma " + String.valueOf(m_indicatorConfig.m_nTerm1);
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

        // Also nulls the scratch arrays so their sizes follow the current nTerm1 and nSignal.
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

        // Needs more than nTerm1 bars, e.g. a period of 10 needs at least 11; a non-positive
        // period skips the calculation.
        if(m_indicatorConfig.m_nTerm1 <= 0 || nChartDataSize <= m_indicatorConfig.m_nTerm1)
            return;

        if(m_lineDataList.get(0).m_dataArray == null || nChartDataSize != m_lineDataList.get(0).m_dataArray.length) {
            m_lineDataList.get(0).m_dataArray = new double[nChartDataSize];
            m_lineDataList.get(1).m_dataArray = new double[nChartDataSize];

            m_buffer = new double[2];
            m_signalBuffer = new double[m_indicatorConfig.m_nSignal + 10];

            double[] ref_data = m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType);
            DSChartIndicator.getSIGMA(ref_data, m_lineDataList.get(0).m_dataArray, m_buffer, m_indicatorConfig.m_nTerm1, nChartDataSize, 0, 0);

            // The signal needs more than nTerm1+nSignal-1 bars, e.g. 10 and 5 need at least 15.
            if(nChartDataSize > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal-1) {
                m_bCalcSignal = true;
                DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, nChartDataSize, 0, 0);
            }
            else {
                // Every signal bar becomes DBL_MAX, and the cleared flag lets the one-bar path try
                // again.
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
            // The window is the last nTerm1+1 prices, e.g. 50 bars and a period of 10 copy indices
            // 39 to 49; the earlier size check keeps the start at 0 or above.
            int dataCopyStartIdx = nChartDataSize - m_indicatorConfig.m_nTerm1 - 1;

            int copyLen = m_indicatorConfig.m_nTerm1+1;

            // Sigma
            m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, dataCopyStartIdx, copyLen, m_dataBuffer);
            // Start lastDataIdx with count 1 computes just the last bar into m_tempIndBuffer[0].
            DSChartIndicator.getSIGMA(m_dataBuffer, m_tempIndBuffer, m_buffer, m_indicatorConfig.m_nTerm1, nChartDataSize, lastDataIdx, 1);
            m_lineDataList.get(0).m_dataArray[lastDataIdx] = m_tempIndBuffer[0];


            int dataBufIdx = 0;
            // nSignal+1 Sigma values ending at the last bar feed the one-bar average, e.g. 50 bars
            // and nSignal 5 use indices 44 to 49.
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
                    // Not enough earlier values for the window, so the last signal value is
                    // DBL_MAX.
                    m_lineDataList.get(1).m_dataArray[lastDataIdx] = DSChartIndicator.DBL_MAX;
                }
            }
            else {

                // With the bar count equal to the array length, this is reached only if nTerm1 or
                // nSignal changed after the full pass; the signal line is then averaged over the
                // whole series.
                if (nChartDataSize > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal - 1) {
                    m_bCalcSignal = true;
                    DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, nChartDataSize, 0, 0);
                }
            }
        }
    }
}
