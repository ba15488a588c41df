/*
 * Computes an RSI line and a moving-average signal line from the chart's price series, and sets up
 * their legend entries and reference levels. ImportSettingData copies the period, signal length,
 * averaging method, price field and line styles from a ChartIndicator into the shared config and
 * line lists. It must run before CalculateData, which reads line entries 0 and 1. CalculateData
 * rebuilds both arrays when they are missing or their length differs from the bar count. Otherwise
 * it recomputes only the last bar, reusing the work buffers that the full pass filled.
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

public class RSISeries extends Series {

    // buffer
    protected double[] m_dataBuffer;
    /**
     * Holds nSignal+1 RSI values ending at the last bar, as input for the one-bar signal update.
     */
    protected double[] m_dataBufferInd;
    /**
     * The same array is passed to the full and the one-bar getRSI calls, so whatever the full pass
     * leaves in it is what the one-bar update sees.
     */
    protected double[] m_buffer;
    /**
     * Sized nSignal+10 on each full pass and shared between the full and one-bar getMA calls in
     * the same way as m_buffer.
     */
    protected double[] m_signalBuffer;
    /**
     * One-element outputs: each one-bar call leaves its single result at index 0, which is then
     * copied into the line array.
     */
    protected double[] m_tempIndBuffer;
    protected double[] m_tempSignalBuffer;

    /**
     * True once the signal line has been computed over the whole series, which decides whether the
     * one-bar path updates it or retries a full average.
     */
    protected boolean m_bCalcSignal;

    public RSISeries(Context context) {
        super(context);
    }

    @Override
    public void ImportSettingData(ChartIndicator indicator) {

        if(indicator == null)
            return;

        ArrayList<ChartIndicatorNode> indexNodeList = indicator.GetIndexNodeList();
        ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodeList = indicator.GetLinePropertyNodeList();
        ArrayList<ChartIndicatorComboNode> comboNodeList = indicator.GetComboNodeList();

        // Combo nodes are read only inside this block, so without index nodes the method and price
        // field keep their earlier values.
        if(indexNodeList != null) {
            for(int i=0; i<indexNodeList.size(); i++) {
                ChartIndicatorNode indexNode = indexNodeList.get(i);
                String name = indexNode.GetName();
                double currentVal = indexNode.GetCurrentVal();
                if(name == null)
                    continue;
                // The int cast truncates, e.g. 14.7 becomes 14; other names are ignored.
                if(name.equals("nTimePeriod"))
                    this.m_indicatorConfig.m_nTerm1 = (int)currentVal;
                else if(name.equals("nSignalTime"))
                    this.m_indicatorConfig.m_nSignal = (int)currentVal;
            }

            if(comboNodeList != null) {
                for(int i=0; i<comboNodeList.size(); i++) {
                    ChartIndicatorComboNode comboNode = comboNodeList.get(i);
                    // parseInt throws NumberFormatException if the selected value is not a whole
                    // number.
                    int currentVal = Integer.parseInt(comboNode.GetSelectedComboValue());
                    // Any label other than Method is taken as the price field.
                    if(comboNode.GetLabel().equals("Method"))
                        this.m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(currentVal);
                    else
                        this.m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(currentVal);
                }
            }
        }

        // The list is rebuilt with one entry per node; with no line nodes the earlier styles are
        // kept.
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
        // Needs at least two line entries, index 0 for RSI and 1 for the signal, or get throws
        // IndexOutOfBoundsException.
        rsiLineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        rsiLineInfo.lineName = "RSI " + String.valueOf(m_indicatorConfig.m_nTerm1);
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
        m_standLineList.add(70);    //과매수
        m_standLineList.add(50);
        m_standLineList.add(30);    //과매도
    }

    @Override
    public void CalculateData(boolean bInit) {

        // Dropping both arrays makes the size check below take the full path.
        if(bInit) {
            m_lineDataList.get(0).m_dataArray = null;
            m_lineDataList.get(1).m_dataArray = null;
        }

        int nChartDataSize = m_refChartDataManager.GetChartDataSize();
        if(nChartDataSize <= 0) {
            return;
        }

        // Needs more than nTerm1+1 bars, e.g. a period of 14 needs at least 16; a non-positive
        // period leaves the arrays as they are.
        if(nChartDataSize <= this.m_indicatorConfig.m_nTerm1+1 || this.m_indicatorConfig.m_nTerm1 <= 0) {
            return;
        }

        // The one-bar path runs only when the arrays already match the bar count, which follows a
        // full pass that allocated m_buffer and m_signalBuffer.
        if(m_lineDataList.get(0).m_dataArray == null || nChartDataSize != m_lineDataList.get(0).m_dataArray.length) {
            m_lineDataList.get(0).m_dataArray = new double[nChartDataSize];
            m_lineDataList.get(1).m_dataArray = new double[nChartDataSize];

            m_buffer = new double[6];
            m_signalBuffer = new double[this.m_indicatorConfig.m_nSignal + 10];

            double[] ref_data = m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType);
            DSChartIndicator.getRSI(m_indicatorConfig.m_maKind,ref_data, m_lineDataList.get(0).m_dataArray, m_buffer, m_indicatorConfig.m_nTerm1, nChartDataSize, 0, 0);

            // The signal needs more than nTerm1+nSignal-1 bars, e.g. 14 and 9 need at least 23.
            if(nChartDataSize > this.m_indicatorConfig.m_nTerm1 + this.m_indicatorConfig.m_nSignal-1) {
                m_bCalcSignal = true;
                DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, nChartDataSize, 0, 0);
            }
            else {
                // Every bar of the signal line is marked DBL_MAX, and the cleared flag lets the
                // one-bar path try the full average later.
                for(int i=0; i<nChartDataSize; i++)
                    m_lineDataList.get(1).m_dataArray[i] = DSChartIndicator.DBL_MAX;
                m_bCalcSignal = false;
            }
        }
        else {

            // The scratch arrays are allocated once and then reused. m_dataBufferInd is sized again
            // whenever m_nSignal changes.
            if(m_dataBuffer == null) {
                m_dataBuffer = new double[2];
            }

            if(m_dataBufferInd == null || m_dataBufferInd.length != m_indicatorConfig.m_nSignal + 1) {
                m_dataBufferInd = new double[m_indicatorConfig.m_nSignal + 1];
            }

            if(m_tempIndBuffer == null) {
                m_tempIndBuffer = new double[1];
                m_tempSignalBuffer = new double[1];
            }

            // Only the last bar is recomputed: the two prices at indices size-2 and size-1 go to
            // getRSI with start lastDataIdx and count 1.
            int lastDataIdx = nChartDataSize - 1;
            int dataCopyStartIdx = nChartDataSize - 2;

            // rsi
            m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, dataCopyStartIdx, 2, m_dataBuffer);
            DSChartIndicator.getRSI(m_indicatorConfig.m_maKind, m_dataBuffer, m_tempIndBuffer, m_buffer, m_indicatorConfig.m_nTerm1, nChartDataSize, lastDataIdx, 1);
            m_lineDataList.get(0).m_dataArray[lastDataIdx] = m_tempIndBuffer[0];

            int dataBufIdx = 0;
            // The window covers nSignal+1 RSI values ending at the last bar, e.g. 100 bars and
            // nSignal 9 copy indices 90 to 99 into the 10 slots of m_dataBufferInd.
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
                    // Too few bars for a full window, so the last signal value is set to DBL_MAX.
                    m_lineDataList.get(1).m_dataArray[lastDataIdx] = DSChartIndicator.DBL_MAX;
                }
            }
            else {

                // The bar count equals the array length here, so this threshold can only be newly
                // met if nTerm1 or nSignal changed since the full pass; the whole signal line is
                // then rebuilt.
                if (nChartDataSize > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal - 1) {
                    m_bCalcSignal = true;
                    DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, nChartDataSize, 0, 0);
                }
            }
        }
    }
}
