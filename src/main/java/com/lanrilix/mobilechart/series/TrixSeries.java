/*
 * Computes the TRIX line and its signal line from chart prices. ImportSettingData copies the
 * period, signal length, price type and line colours from the settings into m_indicatorConfig and
 * m_lineDataList, then builds the two legend entries and a zero reference line. CalculateData then
 * fills both line arrays with DSChartIndicator.getTRIX and getMA. It does a full pass when the
 * arrays are missing or sized differently, and otherwise recomputes only the last bar.
 * ImportSettingData must run first, because CalculateData indexes line entries 0 and 1. The
 * incremental path reuses m_buffer and m_signalBuffer, which only the full pass allocates.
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

/* TrixSeries 목록 

   TRIX
 
*/

public class TrixSeries extends Series{

    // 계산용 버퍼
    protected double   m_buffer[];
    // 편의를 위한 buffer
    protected double   m_dataBuffer[];
    /**
     * Holds the last m_nSignal+1 TRIX values fed to the signal average on the incremental path. A
     * reset nulls it so that it is reallocated at the current signal length.
     */
    protected double   m_dataBufferInd[];
    /**
     * One-slot outputs for the single-bar TRIX and signal results on the incremental path.
     */
    protected double   m_tempIndBuffer[];
    /**
     * m_signalBuffer keeps the getMA working state between calls; the full pass sizes it to
     * m_nSignal+10.
     */
    protected double   m_signalBuffer[];
    protected double   m_tempSignalBuffer[];

    public TrixSeries(Context ctx) {
        super(ctx);
    }

    // 지표 설정창의 데이터들을 지표 인스턴스에 반영함.
    @Override
    public void ImportSettingData(ChartIndicator indicatorSettingData) {
        // A null setting leaves the previous configuration, lines and legend unchanged.
        if(indicatorSettingData == null)
        {
            return;
        }

        ChartIndicatorNode indexNode;
        ChartIndicatorLinePropertyNode lineProNode;

        // 각종 데이터 정리

        ArrayList<ChartIndicatorNode> indexNodes = indicatorSettingData.GetIndexNodeList();
        ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodes = indicatorSettingData.GetLinePropertyNodeList();
        ArrayList<ChartIndicatorComboNode> comboNodes = indicatorSettingData.GetComboNodeList();


        // 각종 옵션 처리
        if(indexNodes != null)
        {
            String name;
            double currentVal;
            for(int i = 0; i < indexNodes.size(); i++)
            {
                indexNode = indexNodes.get(i);
                name = indexNode.GetName();
                currentVal = indexNode.GetCurrentVal();

                if(name == null){
                    continue;
                }

                // Names are matched exactly and other names are ignored. The cast truncates, so
                // 12.7 becomes a period of 12.
                if(name.equals("nTimePeriod") == true)
                {
                    m_indicatorConfig.m_nTerm1 = (int)currentVal;
                }
                else if(name.equals("nSignalTime") == true)
                {
                    m_indicatorConfig.m_nSignal = (int)currentVal;
                }
            }

            if(comboNodes != null){

                int nPriceBaseType;
                String valStr;
                // Every combo node overwrites the price type, so the last node wins. A non-numeric
                // value throws NumberFormatException from parseInt.
                for(int i = 0; i < comboNodes.size(); i++){
                    ChartIndicatorComboNode node = comboNodes.get(i);
                    valStr = node.GetSelectedComboValue();
                    nPriceBaseType = Integer.parseInt(valStr);
                    m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(nPriceBaseType);
                }
            }
        }

        // 색상 및 선굵기 옵션 설정 처리
        if(linePropertyNodes != null)
        {
            // The line list is rebuilt only when property nodes are supplied; otherwise the
            // earlier entries are kept.
            m_lineDataList.clear();
            for(int i = 0; i < linePropertyNodes.size(); i++)
            {
                lineProNode = linePropertyNodes.get(i);

                LineData lineData = new LineData();
                lineData.m_bLineShow = lineProNode.GetLineFlag();
                lineData.m_nLineColor = lineProNode.GetLineColor();
                lineData.m_nLineWidth = lineProNode.GetLineWidth();

                m_lineDataList.add(lineData);
            }
        }

        // 라인 정보 작성 (0: TRIX, 1: signal)
        m_lineInfoList.clear();
        SeriesLineInfo seriesLineInfo = new SeriesLineInfo();
        // Needs at least two line entries (0 TRIX, 1 signal), or get() throws
        // IndexOutOfBoundsException.
        seriesLineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        seriesLineInfo.lineName = "TRIX " + String.valueOf(m_indicatorConfig.m_nTerm1);
        seriesLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
        seriesLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(seriesLineInfo);

        seriesLineInfo = new SeriesLineInfo();
        seriesLineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
        seriesLineInfo.lineName = "signal " + String.valueOf(m_indicatorConfig.m_nSignal);
        seriesLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
        seriesLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(seriesLineInfo);

        // 기준선 추가
        m_standLineList.clear();
        // Adds 0 as the horizontal reference level for this series.
        m_standLineList.add(0);

    }

    // 데이터를 추가하였을때의 처리
    @Override
    public void CalculateData(boolean bResetData)
    {
        // 현재 상태 (데이터 크기 등) 이 변화한 경우 (재기동한 경우 등) 기존 데이터를 모두 제거하여 처음부터
        // 계산을 새로 구성한다.
        if(bResetData)
        {
            // Nulling both arrays makes the length check below fail, which forces the full
            // recomputation.
            m_lineDataList.get(0).m_dataArray = null;
            m_lineDataList.get(1).m_dataArray = null;

            m_dataBufferInd =null;
        }

        int nChartDataSize = m_refChartDataManager.GetChartDataSize();

        if(nChartDataSize <= 0){
            return;		// 데이터 없음.
        }

        // Needs at least 3*term bars and a positive term; with term 12 that means 36 bars. If this
        // fails, the arrays are left as they were.
        if(nChartDataSize > m_indicatorConfig.m_nTerm1 * 3 - 1 && m_indicatorConfig.m_nTerm1 > 0){

            // 기존 데이터가 이미 계산되어 있음. 마지막 데이터만 추가 계산.
            if(m_lineDataList.get(0).m_dataArray != null &&
                    nChartDataSize == m_lineDataList.get(0).m_dataArray.length)
            {
                // Allocated once and reused. m_dataBufferInd takes its size from the signal length
                // at the moment of allocation.
                if(m_dataBuffer == null)
                    m_dataBuffer = new double[1];
                if(m_dataBufferInd == null)
                    m_dataBufferInd = new double[m_indicatorConfig.m_nSignal+1];
                if(m_tempIndBuffer == null){
                    m_tempIndBuffer = new double[1];
                    m_tempSignalBuffer = new double[1];
                }

                // Only the newest bar (index size-1) is computed, with a count of one.
                int nStartPos = nChartDataSize - 1;
                int nStep = 1;

                // 지표 기준가격 데이터 획득
                m_refChartDataManager.GetChartArray(
                        m_indicatorConfig.m_priceType, nStartPos,
                        nStep, m_dataBuffer);

                // TRIX 지표 계산
                DSChartIndicator.getTRIX(m_dataBuffer, m_tempIndBuffer, m_buffer,
                        m_indicatorConfig.m_nTerm1, nChartDataSize, nStartPos, nStep);

                // Writes only the last slot; earlier TRIX values stay as computed before.
                m_lineDataList.get(0).m_dataArray[nStartPos] = m_tempIndBuffer[0];

                // TRIX 지표 이동평균선 계산용 데이터 획득
                int k = 0;
                // Collects TRIX values from index size-1-nSignal up to size-1, which is nSignal+1
                // values. With size 50 and signal 9, that is indices 40..49. Indices below zero
                // are padded with DBL_MAX.
                for(int i = nStartPos - m_indicatorConfig.m_nSignal;
                    i < nChartDataSize; i++){

                    if(i < 0){
                        m_dataBufferInd[k++] = DSChartIndicator.DBL_MAX;
                    } else {
                        m_dataBufferInd[k++] = m_lineDataList.get(0).m_dataArray[i];
                    }
                }

                // TRIX 이동평균선 계산
                DSChartIndicator.getMA('E', m_dataBufferInd, m_tempSignalBuffer, m_signalBuffer,
                        m_indicatorConfig.m_nSignal, nChartDataSize, nStartPos, nStep);

                // Only the last signal value is replaced.
                m_lineDataList.get(1).m_dataArray[nStartPos] = m_tempSignalBuffer[0];

            } else {	// 최초 데이터의 경우.

                // Full pass: both arrays are sized to the data and the working buffers are freshly
                // allocated before getTRIX runs from start 0 with step 0.
                m_lineDataList.get(0).m_dataArray = new double[nChartDataSize];
                m_lineDataList.get(1).m_dataArray = new double[nChartDataSize];
                m_buffer = new double[9];
                m_signalBuffer = new double[m_indicatorConfig.m_nSignal + 10];

                // TRIX 지표 계산
                DSChartIndicator.getTRIX(
                        m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType),
                        m_lineDataList.get(0).m_dataArray,
                        m_buffer,
                        m_indicatorConfig.m_nTerm1, nChartDataSize, 0, 0);

                // TRIX 이동평균선 계산
                DSChartIndicator.getMA('E', m_lineDataList.get(0).m_dataArray,
                        m_lineDataList.get(1).m_dataArray,
                        m_signalBuffer,
                        m_indicatorConfig.m_nSignal, nChartDataSize, 0, 0);
            }
        }
    }
}
