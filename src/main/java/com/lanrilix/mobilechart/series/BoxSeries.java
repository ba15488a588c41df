/*
 * Computes the three lines of a box indicator for the chart data and builds their legend entries.
 * ImportSettingData stores two periods, a calculation method, an average kind and a price type in
 * m_indicatorConfig, and replaces the line styles. CalculateData then fills line entries 0 to 2.
 * Method 1 uses DSChartIndicator.getBOXNEW, whose last-bar pass also takes the previous
 * middle-line values as input, and any other method uses getBOXOLD. Only method 1 keeps its arrays
 * between calls and can refresh just the last bar. Every other method clears the arrays on each
 * call and recomputes in full.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

/**
 * Box 계산을 위한 시리즈
 */
public class BoxSeries extends Series {

    /**
     * Scratch buffer for both box routines. It is sized first period plus 10 on each full pass and
     * reused by the last-bar pass.
     */
    protected double[]  	    m_buffer;
    /**
     * Price window for the last-bar pass, reallocated whenever its required length changes.
     */
    protected double[]          m_dataBuffer;
    /**
     * One-element upper output of the last-bar pass.
     */
    protected double[]          m_tempIndBuffer1;
    /**
     * Middle-line window for the last-bar pass. It is filled with the existing middle values
     * before the call, and the result is read from its last slot.
     */
    protected double[]          m_tempIndBuffer2;
    /**
     * One-element lower output of the last-bar pass.
     */
    protected double[]          m_tempIndBuffer3;

    public BoxSeries(Context context) {
        super(context);
    }

    /**
     * 보조지표 설정정보 저장
     * @param indicator 계산에 사용될 설정정보 클래스
     */
    @Override
    public void ImportSettingData(ChartIndicator indicator) {

        if(indicator == null) {
            return;
        }

        ArrayList<ChartIndicatorNode> paramNodeList = indicator.GetIndexNodeList();
        ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = indicator.GetLinePropertyNodeList();
        ArrayList<ChartIndicatorComboNode> comboNodeList = indicator.GetComboNodeList();

        if(paramNodeList != null) {
            // 계산 기간 설정
            for (int i = 0; i < paramNodeList.size(); i++) {
                ChartIndicatorNode valueNode = paramNodeList.get(i);
                String valueName = valueNode.GetName();
                double valueVal  = valueNode.GetCurrentVal();
                if(valueName != null ){
                    if (valueName.equals("nTimePeriod")) {
                        // The casts truncate, so 20.7 becomes 20.
                        m_indicatorConfig.m_nTerm1 = (int)valueVal;
                    } else if (valueName.equals("nTimePeriod2")) {
                        m_indicatorConfig.m_nTerm2 = (int)valueVal;
                    }
                }
            }


            if(comboNodeList != null) {
                // 계산방식, 가격형태, 이평형태 정보 저장
                for (int i = 0; i < comboNodeList.size(); i++) {
                    ChartIndicatorComboNode comboNode = comboNodeList.get(i);
                    // parseInt throws NumberFormatException for a selected value that is not an
                    // integer string.
                    int nValue = Integer.parseInt(comboNode.GetSelectedComboValue());

                    // This label stores the raw selected value as the method kind, and 1 selects
                    // the getBOXNEW path in CalculateData. "Method" picks the average kind, and
                    // any other label sets the price type.
                    if (comboNode.GetLabel().equals("Standard Deviation Periods")) {
                        m_indicatorConfig.m_methodKind = nValue;
                    } else if (comboNode.GetLabel().equals("Method")) {
                        m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(nValue);
                    } else {
                        m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(nValue);
                    }
                }
            }
        }

        // Line styles are read even when the parameter list is absent. Each import replaces the
        // whole list with new entries built from the nodes.
        if(lineNodeList != null) {
            m_lineDataList.clear();
            // 선 속성 설정
            for (int i = 0; i < lineNodeList.size(); i++) {
                ChartIndicatorLinePropertyNode lineNode = lineNodeList.get(i);
                Series.LineData indicatorLineData = new Series.LineData();
                indicatorLineData.m_bLineShow = lineNode.GetLineFlag();
                indicatorLineData.m_nLineColor = lineNode.GetLineColor();
                indicatorLineData.m_nLineWidth = lineNode.GetLineWidth();
                m_lineDataList.add(indicatorLineData);
            }
        }

        // 라인정보 추가
        if(m_lineInfoList == null) {
            m_lineInfoList = new ArrayList<>();
        }

        // The legend needs at least three line entries, otherwise get throws.
        m_lineInfoList.clear();

        SeriesLineInfo lineInfo = new SeriesLineInfo();
        lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        // With period 20 the name is "Box 20 U" and the value is "20".
        lineInfo.lineName = "Box " + String.valueOf(m_indicatorConfig.m_nTerm1) + " U";
        lineInfo.lineVal  = String.valueOf(m_indicatorConfig.m_nTerm1);
        lineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(lineInfo);

        lineInfo = new SeriesLineInfo();
        lineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
        lineInfo.lineName = "M";
        lineInfo.lineVal  = "";
        lineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(lineInfo);

        lineInfo = new SeriesLineInfo();
        lineInfo.lineColor = m_lineDataList.get(2).m_nLineColor;
        lineInfo.lineName = "L";
        lineInfo.lineVal  = "";
        lineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(lineInfo);

        // Logs the method kind and both periods after each import.
        LogLanrilix.d("box차트 계산방식 = " + m_indicatorConfig.m_methodKind + ", 기간[" + m_indicatorConfig.m_nTerm1 + "], 기간2[" + m_indicatorConfig.m_nTerm2 + "]");
    }

    /**
     * 데이터 계산 호출.
     * @param dataReset 데이터 리셋플래그
     */
    @Override
    public void CalculateData(boolean dataReset) {

        // For any method other than 1 the arrays are cleared on every call, so the full pass below
        // always runs.
        if(dataReset || m_indicatorConfig.m_methodKind != 1) {
            for(int i=0; i < m_lineDataList.size(); i++) {
                m_lineDataList.get(i).m_dataArray = null;
            }
            m_dataBuffer       = null;
        }


        int nDataCount = m_refChartDataManager.GetChartDataSize();
        if(nDataCount <= 0) {
            return;
        }

        // 계산에 필요한 일자.
        int nCalculatePeroid = m_indicatorConfig.m_nTerm1;
        // The price window is the second period for method 1 and the first period otherwise, plus
        // one. Method 0 with period 20 needs 21 prices, and method 1 with second period 5 needs 6.
        if(m_indicatorConfig.m_methodKind == 1) {
            nCalculatePeroid = m_indicatorConfig.m_nTerm2;
        }

        ++nCalculatePeroid;

        // Both the first period and the window must be shorter than the bar count, so method 0
        // with period 20 needs at least 22 bars.
        if(m_indicatorConfig.m_nTerm1 > 0 && (nDataCount > m_indicatorConfig.m_nTerm1) &&  (nDataCount > nCalculatePeroid)) {

            if(m_lineDataList.get(0).m_dataArray == null || nDataCount != m_lineDataList.get(0).m_dataArray.length) {

                m_lineDataList.get(0).m_dataArray = new double[nDataCount];
                m_lineDataList.get(1).m_dataArray = new double[nDataCount];
                m_lineDataList.get(2).m_dataArray = new double[nDataCount];

                // 넉넉하게 버퍼를 할당한다
                m_buffer = new double[m_indicatorConfig.m_nTerm1 + 10];

                double[] data = m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType);

                // Method 1 prefills all three lines with DBL_MAX, so any index getBOXNEW does not
                // write keeps that value instead of 0.
                if(m_indicatorConfig.m_methodKind == 1) {
                    for(int i = 0; i < nDataCount; i++) {
                        m_lineDataList.get(0).m_dataArray[i] = DSChartIndicator.DBL_MAX;
                        m_lineDataList.get(1).m_dataArray[i] = DSChartIndicator.DBL_MAX;
                        m_lineDataList.get(2).m_dataArray[i] = DSChartIndicator.DBL_MAX;
                    }

                    DSChartIndicator.getBOXNEW(
                            m_indicatorConfig.m_maKind,
                            data,
                            m_lineDataList.get(0).m_dataArray,
                            m_lineDataList.get(1).m_dataArray,
                            m_lineDataList.get(2).m_dataArray,
                            m_buffer,
                            m_indicatorConfig.m_nTerm1,
                            m_indicatorConfig.m_nTerm2,
                            nDataCount, 0, 0);
                } else {
                    DSChartIndicator.getBOXOLD(
                            m_indicatorConfig.m_maKind,
                            data,
                            m_lineDataList.get(0).m_dataArray,
                            m_lineDataList.get(1).m_dataArray,
                            m_lineDataList.get(2).m_dataArray,
                            m_buffer,
                            m_indicatorConfig.m_nTerm1,
                            nDataCount, 0, 0);
                }
            } else {

                // The window ends at the last bar. With 100 bars and a window of 6 it starts at
                // index 94 and covers 94 through 99.
                int nStartIdx = nDataCount - nCalculatePeroid;
                // Method 1 sends a middle-line window as long as the price window, which is second
                // period plus one. Other methods use a single slot.
                int nOutCount = 1;
                if(m_indicatorConfig.m_methodKind == 1) {
                    nOutCount = m_indicatorConfig.m_nTerm2 + 1;
                }

                // Reallocates when the window length changes, for example after the second period
                // is edited.
                if(m_dataBuffer == null || m_dataBuffer.length != nCalculatePeroid) {
                    m_dataBuffer = new double[nCalculatePeroid];
                }

                // The temporary buffers are allocated once, and buffer2 is allocated again whenever
                // nOutCount changes.
                if(m_tempIndBuffer1 == null || m_tempIndBuffer2.length != nOutCount) {
                    m_tempIndBuffer1        = new double[1];
                    m_tempIndBuffer2        = new double[nOutCount];
                    m_tempIndBuffer3        = new double[1];
                }

                // Fills m_dataBuffer with the window of the selected price type.
                m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, nStartIdx, nCalculatePeroid, m_dataBuffer);

                if(m_indicatorConfig.m_methodKind == 1) {

                    // 기존 중간값을 입력으로 넘긴다
                    for(int i = 0; i < nOutCount; i++) {
                        // Index i of this copy lines up with index i of m_dataBuffer, since both
                        // start at nStartIdx and have the same length.
                        m_tempIndBuffer2[i] = m_lineDataList.get(1).m_dataArray[nStartIdx + i];
                    }

                    DSChartIndicator.getBOXNEW(
                            m_indicatorConfig.m_maKind,
                            m_dataBuffer,
                            m_tempIndBuffer1,
                            m_tempIndBuffer2,
                            m_tempIndBuffer3,
                            m_buffer,
                            m_indicatorConfig.m_nTerm1,
                            m_indicatorConfig.m_nTerm2,
                            nDataCount, nDataCount -1, 1);

                    // Only the last bar is written. Upper and lower come from their one-element
                    // outputs, and middle comes from the last slot of the middle window.
                    m_lineDataList.get(0).m_dataArray[nDataCount - 1] = m_tempIndBuffer1[0];
                    m_lineDataList.get(1).m_dataArray[nDataCount - 1] = m_tempIndBuffer2[m_tempIndBuffer2.length - 1];
                    m_lineDataList.get(2).m_dataArray[nDataCount - 1] = m_tempIndBuffer3[0];
                } else {
                    DSChartIndicator.getBOXOLD(
                            m_indicatorConfig.m_maKind,
                            m_dataBuffer,
                            m_lineDataList.get(0).m_dataArray,
                            m_lineDataList.get(1).m_dataArray,
                            m_lineDataList.get(2).m_dataArray,
                            m_buffer,
                            m_indicatorConfig.m_nTerm1,
                            nDataCount, 0, 0);
                }
            }
        }
    }
}
