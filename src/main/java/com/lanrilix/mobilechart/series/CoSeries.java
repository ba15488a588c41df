/*
 * Produces a CO line from the high, low, close and volume arrays using two periods, and a signal
 * line averaged from the CO values with the fixed kind 'E', plus one guide line at 0.
 * ImportSettingData loads the short, long and signal lengths and the line styles and builds two
 * legend entries. CalculateData recomputes every bar when the stored array length differs from the
 * bar count, and otherwise only the last bar, passing back m_buffer and m_signalBuffer from the
 * full pass. Unlike the CCI series, no flag gates the signal line; it is computed on every pass.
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

public class CoSeries extends Series {

    /**
     * Fixed ten-element work buffer from the full pass, passed again to each single-bar getCO
     * call.
     */
    protected double[] m_buffer;
    protected double[] m_dataBuffer1;
    protected double[] m_dataBuffer2;
    protected double[] m_dataBuffer3;
    protected double[] m_dataBuffer4;
    /**
     * Holds the nSignal+1 CO values ending at the last bar for the single-bar average; nulled on
     * init so a new signal length resizes it.
     */
    protected double[] m_indDataBuffer;
    protected double[] m_signalBuffer;
    protected double[] m_tempIndBuffer;
    protected double[] m_tempSignalBuffer;

    public CoSeries(Context context) {
        super(context);
    }

    @Override
    public void ImportSettingData(ChartIndicator chartIndicator) {

        if(chartIndicator == null){
            return;
        }

        ArrayList<ChartIndicatorNode> indexNodeList = chartIndicator.GetIndexNodeList(); //인디케이터 변수설정
        ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = chartIndicator.GetLinePropertyNodeList(); //차트 스타일 설정

        //인디케이터 변수설정 예외 처리
        if(indexNodeList != null) {
            for(int i=0; i< indexNodeList.size(); i++) {
                ChartIndicatorNode node = indexNodeList.get(i);

                String name = node.GetName();
                double value = node.GetCurrentVal();

                if(name != null) {
                    // nShortTerm, nLongTerm and nSignalTime map to m_nTerm1, m_nTerm2 and
                    // m_nSignal, truncated to int.
                    if(name.equals("nShortTerm")) {
                        m_indicatorConfig.m_nTerm1 = (int)value;
                    }
                    else if(name.equals("nLongTerm")) {
                        m_indicatorConfig.m_nTerm2 = (int)value;
                    }
                    else if(name.equals("nSignalTime")) {
                        m_indicatorConfig.m_nSignal = (int)value;
                    }
                }
            }
        }

        if(lineNodeList != null) {
            // The legend code below reads entries 0 and 1, so at least two line nodes are needed.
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
        lineInfo.lineName = "CO " +
                String.valueOf(m_indicatorConfig.m_nTerm1) + "," +
                String.valueOf(m_indicatorConfig.m_nTerm2);
        lineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1) + "," +
                String.valueOf(m_indicatorConfig.m_nTerm2);
        lineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(lineInfo);

        SeriesLineInfo signalLineInfo = new SeriesLineInfo();
        signalLineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
        signalLineInfo.lineName = "signal " + String.valueOf(m_indicatorConfig.m_nSignal);
        signalLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
        signalLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(signalLineInfo);

        m_standLineList.clear();
        m_standLineList.add(0); //기준선
    }

    @Override
    public void CalculateData(boolean init) {
        if(init) {
            // Nulling the CO array forces a full pass, because the single-bar path needs an
            // existing array of matching length.
            m_lineDataList.get(0).m_dataArray = null;
            m_lineDataList.get(1).m_dataArray = null;
            m_indDataBuffer = null;
        }

        int nSize = m_refChartDataManager.GetChartDataSize();

        if(nSize <= 0) {
            return;
        }

        // Both periods must be positive and the bar count must exceed the larger one; for example
        // periods 3 and 10 need at least 11 bars.
        if(nSize <= Math.max(m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_nTerm2) ||
            m_indicatorConfig.m_nTerm1 <= 0 ||
            m_indicatorConfig.m_nTerm2 <= 0) {
            return;
        }

        boolean bSizeSame = false;
        if(m_lineDataList.get(0).m_dataArray != null) {
            if(nSize == m_lineDataList.get(0).m_dataArray.length) {
                bSizeSame = true;
            }
        }

        if(bSizeSame) {

            if(m_dataBuffer1 == null) {
                m_dataBuffer1 = new double[1];
                m_dataBuffer2 = new double[1];
                m_dataBuffer3 = new double[1];
                m_dataBuffer4 = new double[1];
            }
            if(m_indDataBuffer == null) {
                m_indDataBuffer = new double[m_indicatorConfig.m_nSignal+1];
            }

            if(m_tempIndBuffer == null){
                m_tempIndBuffer = new double[1];
                m_tempSignalBuffer = new double[1];
            }

            int nRealStartIndex = nSize - 1;

            m_refChartDataManager.GetChartArray(ChartDataType.HIGH, nRealStartIndex, 1, m_dataBuffer1);
            m_refChartDataManager.GetChartArray(ChartDataType.LOW, nRealStartIndex, 1, m_dataBuffer2);
            m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, nRealStartIndex, 1, m_dataBuffer3);
            m_refChartDataManager.GetChartArray(ChartDataType.VOLUME, nRealStartIndex, 1, m_dataBuffer4);

            // Single-bar CO for index nSize-1, from one value each of high, low, close and volume,
            // with state carried in m_buffer.
            DSChartIndicator.getCO(m_dataBuffer1, m_dataBuffer2, m_dataBuffer3, m_dataBuffer4, m_tempIndBuffer, m_buffer, m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_nTerm2,
                                    nSize, nRealStartIndex, 1);

            m_lineDataList.get(0).m_dataArray[nRealStartIndex] = m_tempIndBuffer[0];

            // Window start for the signal; it is negative when the last index is below nSignal,
            // for example nSize 6 and nSignal 9 give -4.
            nRealStartIndex = nRealStartIndex - m_indicatorConfig.m_nSignal;

            int nBufferIndex = 0;

            // Copies nSignal+1 entries; indices below zero become DBL_MAX, so with start -4 slots
            // 0 to 3 hold DBL_MAX and slots 4 to 9 hold CO values 0 to 5.
            for(int i = nRealStartIndex; i < nSize; ++i) {
                m_indDataBuffer[nBufferIndex++] = (i < 0) ? DSChartIndicator.DBL_MAX : m_lineDataList.get(0).m_dataArray[i];
            }

            // Averages the window for the last bar only into m_tempSignalBuffer[0]; start plus
            // nSignal is back at nSize-1.
            DSChartIndicator.getMA('E', m_indDataBuffer, m_tempSignalBuffer, m_signalBuffer, m_indicatorConfig.m_nSignal, nSize, nRealStartIndex + m_indicatorConfig.m_nSignal, 1);

            m_lineDataList.get(1).m_dataArray[nRealStartIndex + m_indicatorConfig.m_nSignal] = m_tempSignalBuffer[0];

        } else {
            // Full pass: fresh arrays sized to the bar count, so the next call at the same count
            // takes the single-bar path.
            m_lineDataList.get(0).m_dataArray = new double[nSize];
            m_lineDataList.get(1).m_dataArray = new double[nSize];

            //BUFFER

            m_buffer = new double[10];	//임시 연산용 데이터 버퍼
            m_signalBuffer = new double[3]; //임시 연산용 데이터 버퍼

            //API 호출!!!
            DSChartIndicator.getCO(m_refChartDataManager.GetChartArray(ChartDataType.HIGH),
                                    m_refChartDataManager.GetChartArray(ChartDataType.LOW),
                                    m_refChartDataManager.GetChartArray(ChartDataType.CLOSE),
                                    m_refChartDataManager.GetChartArray(ChartDataType.VOLUME),
                                    m_lineDataList.get(0).m_dataArray, m_buffer, m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_nTerm2,
                                    nSize, 0, 0);

            // Signal line over the whole CO array in one call; the three-element m_signalBuffer is
            // kept for later single-bar calls.
            DSChartIndicator.getMA('E', m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer,
                                    m_indicatorConfig.m_nSignal, nSize, 0, 0);
        }
    }
}
