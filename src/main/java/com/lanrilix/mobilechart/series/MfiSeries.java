/*
 * Computes the money flow index from HIGH, LOW, CLOSE and VOLUME with DSChartIndicator.getMFI,
 * plus a simple ('S') moving-average signal of it with getMA. ImportSettingData maps the
 * nTimePeriod index node to m_nTerm1 and nSignalTime to m_nSignal, builds the two lines from the
 * style nodes and sets guide lines at 80 and 20. The full pass in CalculateData allocates
 * m_buffer1..3 and m_signalBuffer, and the last-bar path passes those same buffers back to the
 * library. A same-size update therefore relies on a full pass having run first.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

/**
 * Money flow index with a simple-average signal. Line 0 holds the MFI values and line 1 the
 * signal.
 */
public class MfiSeries extends Series {

    // getMFI 작업 버퍼 (상승 자금, 하락 자금, 대표가격)
    protected double[] m_buffer1;
    protected double[] m_buffer2;
    protected double[] m_buffer3;
    // 마지막 값 계산용 버퍼
    protected double[] m_dataBuffer1;
    protected double[] m_dataBuffer2;
    protected double[] m_dataBuffer3;
    protected double[] m_dataBuffer4;
    protected double[] m_indDataBuffer;
    protected double[] m_signalBuffer;
    protected double[] m_tempIndBuffer;
    protected double[] m_tempSignalBuffer;

    public MfiSeries(Context context) {
        super(context);
    }

    @Override
    public void ImportSettingData(ChartIndicator chartIndicator) {

        if(chartIndicator == null){
            return;
        }

        ArrayList<ChartIndicatorNode> indexNodeList = chartIndicator.GetIndexNodeList(); //인디케이터 변수설정
        ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = chartIndicator.GetLinePropertyNodeList(); //차트 스타일 설정

        if(indexNodeList != null) {
            for(int i=0; i< indexNodeList.size(); i++) {
                ChartIndicatorNode node = indexNodeList.get(i);

                String name = node.GetName();
                double value = node.GetCurrentVal();

                if(name != null) {
                    if(name.equals("nTimePeriod")) {
                        // The cast truncates a fractional setting, so 14.7 becomes a period of 14.
                        m_indicatorConfig.m_nTerm1 = (int)value;
                    }
                    else if(name.equals("nSignalTime")) {
                        m_indicatorConfig.m_nSignal = (int)value;
                    }
                }
            }
        }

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
        lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        // The legend label and value both carry the MFI period, for example "MFI 14" with value
        // "14".
        lineInfo.lineName = "MFI " + String.valueOf(m_indicatorConfig.m_nTerm1);
        lineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
        lineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(lineInfo);

        SeriesLineInfo signalLineInfo = new SeriesLineInfo();
        // Requires a second line property node for the signal line; with fewer nodes, get(1)
        // throws IndexOutOfBoundsException.
        signalLineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
        signalLineInfo.lineName = "signal " + String.valueOf(m_indicatorConfig.m_nSignal);
        signalLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
        signalLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(signalLineInfo);

        // The guide levels are replaced on every import, so repeated imports never stack duplicate
        // 80/20 lines.
        m_standLineList.clear();
        m_standLineList.add(80); //기준선
        m_standLineList.add(20); //기준선
    }

    @Override
    public void CalculateData(boolean init) {
        if(init) {
            m_lineDataList.get(0).m_dataArray = null;
            m_lineDataList.get(1).m_dataArray = null;
            // Both buffers are sized from the periods (nTerm1+1 and nSignal+1). Dropping them on
            // init makes the next last-bar update reallocate them to the current settings. The
            // one-element temp buffers have a fixed size and are kept.
            m_dataBuffer1 = null;
            m_indDataBuffer = null;
        }

        int nSize = m_refChartDataManager.GetChartDataSize();

        // MFI needs nTerm1 money flows, that is more than nTerm1 bars.
        if(nSize <= m_indicatorConfig.m_nTerm1 || m_indicatorConfig.m_nTerm1 <= 0) {
            // Returns before any allocation, so after an init both line arrays stay null and
            // nothing is drawn until enough bars exist.
            return;
        }

        double[] mfi = m_lineDataList.get(0).m_dataArray;

        // 같은 크기면 마지막 값만 다시 계산
        if(mfi != null && nSize == mfi.length) {
            // The window holds nTerm1+1 bars so that nTerm1 money flows can be formed. For nTerm1
            // = 14 and nSize = 200, nStart is 185 and bars 185..199 (15 bars) are copied.
            int nLen = m_indicatorConfig.m_nTerm1 + 1;
            if(m_dataBuffer1 == null) {
                m_dataBuffer1 = new double[nLen];
                m_dataBuffer2 = new double[nLen];
                m_dataBuffer3 = new double[nLen];
                m_dataBuffer4 = new double[nLen];
            }
            if(m_indDataBuffer == null) {
                m_indDataBuffer = new double[m_indicatorConfig.m_nSignal + 1];
            }
            if(m_tempIndBuffer == null) {
                m_tempIndBuffer = new double[1];
                m_tempSignalBuffer = new double[1];
            }

            int nLast = nSize - 1;
            int nStart = nSize - nLen;
            m_refChartDataManager.GetChartArray(ChartDataType.HIGH, nStart, nLen, m_dataBuffer1);
            m_refChartDataManager.GetChartArray(ChartDataType.LOW, nStart, nLen, m_dataBuffer2);
            m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, nStart, nLen, m_dataBuffer3);
            m_refChartDataManager.GetChartArray(ChartDataType.VOLUME, nStart, nLen, m_dataBuffer4);

            // The library receives the total bar count and the target index nLast with a count of
            // 1, and writes the one result to m_tempIndBuffer[0]. The work buffers m_buffer1..3
            // are the ones the full pass allocated.
            DSChartIndicator.getMFI(m_dataBuffer1, m_dataBuffer2, m_dataBuffer3, m_dataBuffer4, m_tempIndBuffer,
                                    m_buffer1, m_buffer2, m_buffer3, m_indicatorConfig.m_nTerm1, nSize, nLast, 1);
            mfi[nLast] = m_tempIndBuffer[0];

            // The last nSignal+1 MFI values, DBL_MAX before the first bar.
            int k = 0;
            // Copies exactly nSignal+1 values, which fills m_indDataBuffer. For nSignal = 9 and
            // nLast = 199, i runs from 190 to 199. On a short history, negative indexes become
            // DBL_MAX placeholders.
            for(int i = nLast - m_indicatorConfig.m_nSignal; i < nSize; i++) {
                m_indDataBuffer[k++] = (i < 0) ? DSChartIndicator.DBL_MAX : mfi[i];
            }

            DSChartIndicator.getMA('S', m_indDataBuffer, m_tempSignalBuffer, m_signalBuffer,
                                   m_indicatorConfig.m_nSignal, nSize, nLast, 1);
            // The signal array was allocated at the same nSize by the full branch, so index nLast
            // is in range.
            m_lineDataList.get(1).m_dataArray[nLast] = m_tempSignalBuffer[0];
        } else {
            m_lineDataList.get(0).m_dataArray = new double[nSize];
            m_lineDataList.get(1).m_dataArray = new double[nSize];

            // Bar-sized work buffers; the last-bar call uses their first nTerm1+1 slots.
            m_buffer1 = new double[nSize];
            m_buffer2 = new double[nSize];
            m_buffer3 = new double[nSize];
            // The signal work buffer is sized from nSignal, and the last-bar getMA call reuses it.
            m_signalBuffer = new double[m_indicatorConfig.m_nSignal + 10];

            // Full pass over every bar: the last two arguments are 0, where the last-bar call
            // passes nLast and 1.
            DSChartIndicator.getMFI(m_refChartDataManager.GetChartArray(ChartDataType.HIGH),
                                    m_refChartDataManager.GetChartArray(ChartDataType.LOW),
                                    m_refChartDataManager.GetChartArray(ChartDataType.CLOSE),
                                    m_refChartDataManager.GetChartArray(ChartDataType.VOLUME),
                                    m_lineDataList.get(0).m_dataArray, m_buffer1, m_buffer2, m_buffer3,
                                    m_indicatorConfig.m_nTerm1, nSize, 0, 0);

            // The signal is always a simple ('S') average of the whole MFI array and does not
            // depend on any combo setting.
            DSChartIndicator.getMA('S', m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray,
                                   m_signalBuffer, m_indicatorConfig.m_nSignal, nSize, 0, 0);
        }
    }
}
