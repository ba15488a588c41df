/*
 * Turns the MACD settings into terms, a price base, line styles and legend entries, then computes
 * the three data lines from the chart's price column. ImportSettingData has to run before
 * CalculateData, which reads the terms and indexes m_lineDataList entries 0 to 2. CalculateData
 * takes one of two paths. A full pass allocates fresh arrays and work buffers and fills every bar.
 * A last-bar pass rewrites only the final index when the arrays already match the bar count. The
 * last-bar pass reuses m_buffer and m_signalBuffer as the full pass left them, so it relies on a
 * full pass having run first.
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

/* MACDSeries 목록

   MACD, signal, oscillator

*/

/**
 * Line 0 is the MACD line (short minus long exponential average), line 1 its exponential signal
 * and line 2 the oscillator (MACD minus signal), drawn as bars by Series. Line 3 only carries the
 * colour of the bars below zero and has no data.
 */
public class MACDSeries extends Series {

    // 계산용 버퍼
    protected double   m_buffer[];
    /**
     * The full pass allocates this with nSignal+10 entries and m_buffer with 4, and both are
     * handed to DSChartIndicator again in the last-bar pass.
     */
    protected double   m_signalBuffer[];
    // 마지막 값 계산용 버퍼
    protected double   m_dataBuffer[];
    /**
     * Holds the window of the last nSignal+1 MACD values for the signal average; a reset sets it
     * to null so it is reallocated at the current signal term.
     */
    protected double   m_dataBufferInd[];
    /**
     * These three are one-element results of the last-bar pass and are allocated once, together.
     */
    protected double   m_tempIndBuffer[];
    protected double   m_tempSignalBuffer[];
    protected double   m_tempOscBuffer[];

    public MACDSeries(Context ctx) {
        super(ctx);

        m_bDrawOscillator = true;
    }

    // 지표 설정창의 데이터들을 지표 인스턴스에 반영함.
    @Override
    public void ImportSettingData(ChartIndicator indicatorSettingData) {
        // With no settings, every term, line and legend entry stays as it was.
        if(indicatorSettingData == null)
        {
            return;
        }

        ArrayList<ChartIndicatorNode> indexNodes = indicatorSettingData.GetIndexNodeList();
        ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodes = indicatorSettingData.GetLinePropertyNodeList();
        ArrayList<ChartIndicatorComboNode> comboNodes = indicatorSettingData.GetComboNodeList();

        if(indexNodes != null)
        {
            for(int i = 0; i < indexNodes.size(); i++)
            {
                String name = indexNodes.get(i).GetName();
                double currentVal = indexNodes.get(i).GetCurrentVal();

                if(name == null){
                    continue;
                }

                // Only these three names are read; any other index node is ignored.
                if(name.equals("nShortTerm"))
                {
                    m_indicatorConfig.m_nTerm1 = (int)currentVal;
                }
                else if(name.equals("nLongTerm"))
                {
                    m_indicatorConfig.m_nTerm2 = (int)currentVal;
                }
                else if(name.equals("nSignalTime"))
                {
                    m_indicatorConfig.m_nSignal = (int)currentVal;
                }
            }

            // 가격 형태
            if(comboNodes != null){
                // Each combo overwrites the price base, so the last combo wins; parseInt throws on
                // a non-numeric value, and combos are read only when index nodes exist.
                for(int i = 0; i < comboNodes.size(); i++){
                    int nPriceBaseType = Integer.parseInt(comboNodes.get(i).GetSelectedComboValue());
                    m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(nPriceBaseType);
                }
            }
        }

        // 색상 및 선굵기 (0: MACD, 1: signal, 2: oscillator, 3: oscillator below zero)
        if(linePropertyNodes != null)
        {
            // Drops the old line entries along with their computed data arrays and builds one
            // entry per property node, in the order MACD, signal, oscillator, below-zero colour.
            m_lineDataList.clear();
            for(int i = 0; i < linePropertyNodes.size(); i++)
            {
                ChartIndicatorLinePropertyNode lineProNode = linePropertyNodes.get(i);

                LineData lineData = new LineData();
                lineData.m_bLineShow = lineProNode.GetLineFlag();
                lineData.m_nLineColor = lineProNode.GetLineColor();
                lineData.m_nLineWidth = lineProNode.GetLineWidth();

                m_lineDataList.add(lineData);
            }
        }

        // The legend has three entries; the fourth line has none, and fewer than three line
        // entries make the get calls throw. For example, terms 12 and 26 give the name "MACD
        // 12,26" and the value "12,26".
        m_lineInfoList.clear();
        SeriesLineInfo seriesLineInfo = new SeriesLineInfo();
        seriesLineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        seriesLineInfo.lineName = "MACD " + m_indicatorConfig.m_nTerm1 + "," + m_indicatorConfig.m_nTerm2;
        seriesLineInfo.lineVal = m_indicatorConfig.m_nTerm1 + "," + m_indicatorConfig.m_nTerm2;
        seriesLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(seriesLineInfo);

        seriesLineInfo = new SeriesLineInfo();
        seriesLineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
        seriesLineInfo.lineName = "signal " + m_indicatorConfig.m_nSignal;
        seriesLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
        seriesLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(seriesLineInfo);

        seriesLineInfo = new SeriesLineInfo();
        seriesLineInfo.lineColor = m_lineDataList.get(2).m_nLineColor;
        seriesLineInfo.lineName = "Osc";
        seriesLineInfo.lineVal = "";
        seriesLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(seriesLineInfo);

        // 기준선 추가
        m_standLineList.clear();
        // A single stand line at value 0, the level the oscillator bars rise from or fall below.
        m_standLineList.add(0);
    }

    // 데이터를 추가하였을때의 처리
    @Override
    public void CalculateData(boolean bResetData)
    {
        if(bResetData)
        {
            // Clearing the three computed arrays forces the full pass below, because macd is then
            // null.
            for(int i = 0; i < 3; i++)
                m_lineDataList.get(i).m_dataArray = null;

            m_dataBufferInd = null;
        }

        int nChartDataSize = m_refChartDataManager.GetChartDataSize();
        // For example, terms 12 and 26 give nMax 26, so at least 27 bars are needed; with 26 or
        // fewer bars the method returns and the arrays keep their earlier contents.
        int nMax = Math.max(m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_nTerm2);

        // Both averages need more bars than the longer term.
        if(nChartDataSize <= nMax || m_indicatorConfig.m_nTerm1 <= 0 || m_indicatorConfig.m_nTerm2 <= 0){
            return;
        }

        double[] macd = m_lineDataList.get(0).m_dataArray;

        // 기존 데이터가 이미 계산되어 있음. 마지막 데이터만 추가 계산.
        if(macd != null && nChartDataSize == macd.length)
        {
            // This pass runs only when the bar count equals the array length, so the last bar's
            // price changed but no bar was added; an added bar changes the size and takes the full
            // pass instead.
            if(m_dataBuffer == null)
                m_dataBuffer = new double[1];
            if(m_dataBufferInd == null)
                m_dataBufferInd = new double[m_indicatorConfig.m_nSignal + 1];
            if(m_tempIndBuffer == null){
                m_tempIndBuffer = new double[1];
                m_tempSignalBuffer = new double[1];
                m_tempOscBuffer = new double[1];
            }

            int nStartPos = nChartDataSize - 1;

            // Copies only the last bar's price into the one-slot buffer.
            m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, nStartPos, 1, m_dataBuffer);

            // Start nStartPos and count 1 make this compute only the last bar, from that one price
            // and the state in m_buffer.
            DSChartIndicator.getMACD(m_dataBuffer, m_tempIndBuffer, m_buffer,
                    m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_nTerm2, nChartDataSize, nStartPos, 1);
            macd[nStartPos] = m_tempIndBuffer[0];

            // The last nSignal+1 MACD values, DBL_MAX before the first bar.
            int k = 0;
            // For example, nSignal 9 and 30 bars give nStartPos 29, so i runs from 20 to 29 and
            // fills exactly the 10 slots. With terms 3 and 5, 6 bars and nSignal 9, i starts at -4
            // and the first four slots get DBL_MAX.
            for(int i = nStartPos - m_indicatorConfig.m_nSignal; i < nChartDataSize; i++){
                m_dataBufferInd[k++] = (i < 0) ? DSChartIndicator.DBL_MAX : macd[i];
            }

            DSChartIndicator.getMA('E', m_dataBufferInd, m_tempSignalBuffer, m_signalBuffer,
                    m_indicatorConfig.m_nSignal, nChartDataSize, nStartPos, 1);
            m_lineDataList.get(1).m_dataArray[nStartPos] = m_tempSignalBuffer[0];

            // The oscillator for the last bar comes from the two single values just computed.
            DSChartIndicator.getOSCILLATOR(m_tempIndBuffer, m_tempSignalBuffer, m_tempOscBuffer, 0, 1);
            m_lineDataList.get(2).m_dataArray[nStartPos] = m_tempOscBuffer[0];
        }
        else
        {
            // The full pass replaces all three arrays with new ones sized to the bar count, so no
            // value from an earlier calculation survives.
            for(int i = 0; i < 3; i++)
                m_lineDataList.get(i).m_dataArray = new double[nChartDataSize];
            m_buffer = new double[4];
            m_signalBuffer = new double[m_indicatorConfig.m_nSignal + 10];

            DSChartIndicator.getMACD(m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType),
                    m_lineDataList.get(0).m_dataArray, m_buffer,
                    m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_nTerm2, nChartDataSize, 0, 0);

            // The steps must run in this order: the signal averages the finished MACD line, and
            // the oscillator below needs both lines.
            DSChartIndicator.getMA('E', m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray,
                    m_signalBuffer, m_indicatorConfig.m_nSignal, nChartDataSize, 0, 0);

            DSChartIndicator.getOSCILLATOR(m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray,
                    m_lineDataList.get(2).m_dataArray, 0, nChartDataSize);
        }
    }
}
