/*
 * Computes three Bollinger band lines for the chart data and builds their legend entries.
 * ImportSettingData reads the period, multiplier, average kind, price type and line styles into
 * m_indicatorConfig and m_lineDataList. It must run before CalculateData, which indexes line
 * entries 0 to 2. CalculateData makes a full pass through DSChartIndicator.getBOLLINGERBAND when
 * the line arrays are missing or their length differs from the bar count. Otherwise it recomputes
 * only the last bar from a window of recent prices, reusing the work buffers the full pass left in
 * these fields.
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

/**
 * 볼린저밴드 계산을 위한 시리즈
 */
public class BollingerBandSeries extends Series {

    /**
     * Scratch buffer for getBOLLINGERBAND. It is sized period plus 10 on each full pass and reused
     * as is by the last-bar pass.
     */
    protected double[]  	    m_buffer;
    /**
     * Five-element scratch buffer allocated with the object and passed to both the full and the
     * last-bar pass.
     */
    protected double[]          m_buffer2 = new double[5];
    /**
     * Holds the last period+1 prices for the last-bar pass. A reset sets it to null, so it is
     * allocated again afterwards.
     */
    protected double[]          m_dataBuffer;
    /**
     * The three one-element outputs of the last-bar pass are allocated together at its first run,
     * and a reset does not clear them.
     */
    protected double[]          m_tempIndBuffer1;
    protected double[]          m_tempIndBuffer2;
    protected double[]          m_tempIndBuffer3;

    public BollingerBandSeries(Context context) {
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
                        // The cast truncates, so a value of 20.7 gives a period of 20.
                        m_indicatorConfig.m_nTerm1 = (int)valueVal;
                    } else if (valueName.equals("dMult")) {
                        m_indicatorConfig.m_dTerm2 = valueVal;
                    }
                }
            }

            // Line properties are read only when the parameter list exists. Each call updates the
            // existing m_lineDataList entries in order and appends only missing ones; the legend
            // below reads only entries 0, 1 and 2.
            if(lineNodeList != null) {
                // 선 속성 설정
                for (int i = 0; i < lineNodeList.size(); i++) {
                    ChartIndicatorLinePropertyNode lineNode = lineNodeList.get(i);
                    LineData indicatorLineData = i < m_lineDataList.size() ? m_lineDataList.get(i) : new LineData();
                    indicatorLineData.m_bLineShow = lineNode.GetLineFlag();
                    indicatorLineData.m_nLineColor = lineNode.GetLineColor();
                    indicatorLineData.m_nLineWidth = lineNode.GetLineWidth();
                    if(i >= m_lineDataList.size()) {
                        m_lineDataList.add(indicatorLineData);
                    }
                }
            }

            if(comboNodeList != null) {
                // 가격형태, 이평형태 정보 저장
                for (int i = 0; i < comboNodeList.size(); i++) {
                    ChartIndicatorComboNode comboNode = comboNodeList.get(i);
                    // parseInt throws NumberFormatException if the selected combo value is not an
                    // integer string.
                    int nValue = Integer.parseInt(comboNode.GetSelectedComboValue());
                    // The "Method" label selects the average kind, and a combo with any other
                    // label is treated as the price type.
                    if (comboNode.GetLabel().equals("Method")) {
                        m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(nValue);
                    } else {
                        m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(nValue);
                    }
                }
            }
        }

        // 라인정보 추가
        if(m_lineInfoList == null) {
            m_lineInfoList = new ArrayList<>();
        }

        // The legend is rebuilt on every import and needs at least three entries in
        // m_lineDataList, otherwise get throws.
        m_lineInfoList.clear();

        SeriesLineInfo lineInfo = new SeriesLineInfo();
        lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        // With period 20 and multiplier 2.0 this gives the name "B.B 20,2.0 U" and the value
        // "20,2.0". String.valueOf on a double keeps the ".0" even for a whole multiplier.
        lineInfo.lineName = "B.B " + String.valueOf(m_indicatorConfig.m_nTerm1) + "," + String.valueOf(m_indicatorConfig.m_dTerm2) + " U";
        lineInfo.lineVal  = String.valueOf(m_indicatorConfig.m_nTerm1) + "," + String.valueOf(m_indicatorConfig.m_dTerm2);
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
    }

    /**
     * 데이터 계산 호출.
     * @param dataReset 데이터 리셋플래그
     */
    @Override
    public void CalculateData(boolean dataReset) {

        // A reset drops every line array so that the size check below forces a full pass.
        if(dataReset) {
            for(int i=0; i < m_lineDataList.size(); i++) {
                m_lineDataList.get(i).m_dataArray = null;
            }
            m_dataBuffer       = null;
        }

        int nDataCount = m_refChartDataManager.GetChartDataSize();
        if(nDataCount <= 0) {
            return;
        }

        // Nothing is computed unless there are more bars than the period, so period 20 needs at
        // least 21 bars. With fewer bars the arrays keep whatever they held.
        if(nDataCount > m_indicatorConfig.m_nTerm1 && m_indicatorConfig.m_nTerm1 > 0) {

            // A null array (as after a reset) or a length different from the bar count leads to a
            // full recomputation. An equal length only refreshes the last bar.
            if(m_lineDataList.get(0).m_dataArray == null || nDataCount != m_lineDataList.get(0).m_dataArray.length) {
                // 볼린저 Upper Band / Middle / Bottom Band 를 구함
                m_lineDataList.get(0).m_dataArray = new double[nDataCount];
                m_lineDataList.get(1).m_dataArray = new double[nDataCount];
                m_lineDataList.get(2).m_dataArray = new double[nDataCount];

                // 넉넉하게 버퍼를 할당한다
                m_buffer = new double[m_indicatorConfig.m_nTerm1 + 10];

                double[] data = m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType);

                DSChartIndicator.getBOLLINGERBAND(
                                m_indicatorConfig.m_maKind,
                                data,
                                m_lineDataList.get(0).m_dataArray,
                                m_lineDataList.get(2).m_dataArray,
                                m_lineDataList.get(1).m_dataArray,
                                m_buffer,
                                m_buffer2,
                                m_indicatorConfig.m_nTerm1,
                                m_indicatorConfig.m_dTerm2,
                                nDataCount, 0, 0);

            } else {
                // 마지막 데이터만 다시 계산한다
                int nStartIdx = nDataCount - m_indicatorConfig.m_nTerm1 - 1;

                // The price window is period+1 long and is reallocated only after a reset has set
                // it to null.
                if(m_dataBuffer == null) {
                    m_dataBuffer = new double[m_indicatorConfig.m_nTerm1 + 1];
                }

                if(m_tempIndBuffer1 == null) {
                    m_tempIndBuffer1        = new double[1];
                    m_tempIndBuffer2        = new double[1];
                    m_tempIndBuffer3        = new double[1];
                }

                // Copies the last period+1 prices starting at nStartIdx. With 100 bars and period
                // 20 that is indexes 79 through 99.
                m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, nStartIdx, m_indicatorConfig.m_nTerm1+1, m_dataBuffer);
                DSChartIndicator.getBOLLINGERBAND(
                        m_indicatorConfig.m_maKind,
                        m_dataBuffer,
                        m_tempIndBuffer1,
                        m_tempIndBuffer2,
                        m_tempIndBuffer3,
                        m_buffer,
                        m_buffer2,
                        m_indicatorConfig.m_nTerm1,
                        m_indicatorConfig.m_dTerm2,
                        nDataCount, nDataCount -1, 1);

                // Only index nDataCount-1 changes, and the earlier values from the full pass are
                // kept.
                m_lineDataList.get(0).m_dataArray[nDataCount - 1] = m_tempIndBuffer1[0];
                m_lineDataList.get(2).m_dataArray[nDataCount - 1] = m_tempIndBuffer2[0];
                m_lineDataList.get(1).m_dataArray[nDataCount - 1] = m_tempIndBuffer3[0];
            }
        }
    }
}
