/*
 * Computes a DEMA line over one chosen price array, with the period and price type taken from the
 * indicator settings. ImportSettingData fills the config and style list and builds one legend
 * entry. CalculateData then recomputes all bars when the stored array length differs from the bar
 * count, and otherwise only the last bar, passing back the m_buffer state left by the full pass.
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

public class DEMASeries extends Series {

    /**
     * Six-element work buffer created in the full pass and handed back to getDEMA on each
     * single-bar update.
     */
    protected double[] m_buffer;
    /**
     * Receives the last bar's price in a single-bar update; nulled on init and allocated again on
     * the next update.
     */
    protected double[] m_dataBuffer;
    protected double[] m_tempIndBuffer;
    protected double[] m_dataBufferInd;

    public DEMASeries(Context context) {
        super(context);
    }

    @Override
    public void ImportSettingData(ChartIndicator chartIndicator) {

        if(chartIndicator == null){
            return;
        }

        ArrayList<ChartIndicatorNode> indexNodeList = chartIndicator.GetIndexNodeList(); //인디케이터 변수설정
        ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = chartIndicator.GetLinePropertyNodeList(); //차트 스타일 설정
        ArrayList<ChartIndicatorComboNode> comboNodeList = chartIndicator.GetComboNodeList(); //콤보 설정

        //인디케이터 변수설정 예외 처리
        if(indexNodeList != null) {
            for (int i = 0; i < indexNodeList.size(); i++) {
                ChartIndicatorNode node = indexNodeList.get(i);

                String name = node.GetName();
                double value = node.GetCurrentVal();

                if(name != null){
                    // Only nTimePeriod is read, truncated to int.
                    if(name.equals("nTimePeriod")) {
                        m_indicatorConfig.m_nTerm1 = (int)value;
                    }
                }
            }

            // Read only when the index list exists; each combo overwrites m_priceType so the last
            // one wins, and a non-numeric value throws NumberFormatException.
            if(comboNodeList != null){
                for(int i=0; i<comboNodeList.size(); i++){

                    int index = Integer.parseInt(comboNodeList.get(i).GetSelectedComboValue());
                    m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(index);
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
        // Needs at least one line node in the style list.
        lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        lineInfo.lineName = "DEMA " + String.valueOf(m_indicatorConfig.m_nTerm1);
        lineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
        lineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(lineInfo);
    }

    @Override
    public void CalculateData(boolean init) {
        if(init) {
            // Nulling the line array makes bSizeSame false, forcing the full pass below.
            m_lineDataList.get(0).m_dataArray = null;
            m_dataBuffer = null;
        }

        int nSize = m_refChartDataManager.GetChartDataSize();

        if(nSize <= 0) {
            return;
        }

        // Needs at least twice the period in bars, so period 20 needs 40 bars; a period of zero or
        // less skips calculation.
        if(nSize <= m_indicatorConfig.m_nTerm1 * 2 - 1 || m_indicatorConfig.m_nTerm1 <= 0) {
            return;
        }

        boolean bSizeSame = false;

        if(m_lineDataList.get(0).m_dataArray != null) {
            if(nSize == m_lineDataList.get(0).m_dataArray.length) {
                bSizeSame = true;
            }
        }

        if(bSizeSame) {
            //Vector Mode
            if(m_dataBuffer == null) {
                m_dataBuffer = new double[m_indicatorConfig.m_nTerm1 + 1];
            }
            if(m_tempIndBuffer == null) {
                m_tempIndBuffer = new double[1];
            }

            int nRealStartIndex = nSize - 1;

            // Reads one value of the configured price type at the last index into m_dataBuffer.
            m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, nRealStartIndex, 1, m_dataBuffer);

            // Recomputes index nSize-1 only, with count 1, using the state left in m_buffer.
            DSChartIndicator.getDEMA(m_dataBuffer, m_tempIndBuffer, m_buffer, m_indicatorConfig.m_nTerm1, nSize, nRealStartIndex, 1);

            m_lineDataList.get(0).m_dataArray[nRealStartIndex] = m_tempIndBuffer[0];

        } else {
            //Inital Mode
            m_lineDataList.get(0).m_dataArray = new double[nSize];

            // Full pass: this buffer is kept for later single-bar calls, and getDEMA fills the new
            // line array from the whole price array with start 0 and count 0.
            m_buffer = new double[6];	//임시 연산용 데이터 버퍼

            //API 호출!!!
            DSChartIndicator.getDEMA(m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType), m_lineDataList.get(0).m_dataArray,
                                     m_buffer, m_indicatorConfig.m_nTerm1, nSize, 0, 0);
        }
    }
}
