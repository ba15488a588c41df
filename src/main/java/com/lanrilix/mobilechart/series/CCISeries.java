/*
 * Produces two lines, a CCI over the high, low and close arrays and a moving-average signal of
 * that CCI, with guide lines at 100, 0 and -100. ImportSettingData copies the period, signal
 * length, average kind and line styles into the inherited config and lists, and builds the two
 * legend entries. CalculateData then fills both line arrays. The first call, or any call where the
 * bar count differs from the stored array length, recomputes every bar and allocates m_buffer and
 * m_signalBuffer. A later call at the same count recomputes only the last bar and passes those
 * buffers back, so it relies on a full pass having run first.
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

public class CCISeries extends Series {

    /**
     * Work buffer for getCCI, sized to the period plus three in the full pass and passed again to
     * each single-bar update.
     */
    protected double[] m_buffer;
    /**
     * One-element holders for the last bar's high, low and close, allocated on the first
     * single-bar update.
     */
    protected double[] m_dataBuffer1;
    protected double[] m_dataBuffer2;
    protected double[] m_dataBuffer3;
    /**
     * Holds the last nSignal+1 CCI values that feed the single-bar average; nulled on init so a
     * changed signal length gets a new size.
     */
    protected double[] m_indDataBuffer;
    protected double[] m_signalBuffer;
    protected double[] m_tempIndBuffer;
    protected double[] m_tempSignalBuffer;
    /**
     * Set once the bar count exceeds period plus signal minus one; until then the signal line
     * holds DBL_MAX instead of averages.
     */
    protected boolean m_bCalcSignal;

    public CCISeries(Context context) {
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
            for(int i=0; i< indexNodeList.size(); i++) {
                ChartIndicatorNode node = indexNodeList.get(i);

                String name = node.GetName();
                double value = node.GetCurrentVal();

                if(name != null) {
                    // Only nTimePeriod and nSignalTime are read, truncated to int; nodes with
                    // other names are skipped.
                    if(name.equals("nTimePeriod")) {
                        m_indicatorConfig.m_nTerm1 = (int)value;
                    }
                    else if(name.equals("nSignalTime")) {
                        m_indicatorConfig.m_nSignal = (int)value;
                    }
                }
            }

            // Combo nodes are read only when the index list exists; each entry overwrites
            // m_maKind, so the last one wins, and a non-numeric selection makes parseInt throw
            // NumberFormatException.
            if(comboNodeList != null){
                for(int i=0; i< comboNodeList.size(); i++) {

                    int index = Integer.parseInt(comboNodeList.get(i).GetSelectedComboValue());
                    m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(index);
                }
            }
        }

        if(lineNodeList != null) {
            // Rebuilds the style list; the legend code below reads entries 0 and 1, so at least
            // two line nodes must be supplied.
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
        lineInfo.lineName = "CCI " + String.valueOf(m_indicatorConfig.m_nTerm1);
        lineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
        lineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(lineInfo);

        SeriesLineInfo signalLineInfo = new SeriesLineInfo();
        signalLineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
        signalLineInfo.lineName = "signal " + String.valueOf(m_indicatorConfig.m_nSignal);
        signalLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
        signalLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(signalLineInfo);

        m_standLineList.clear();
        m_standLineList.add(100); //기준선
        m_standLineList.add(0); //기준선
        m_standLineList.add(-100); //기준선
    }

    @Override
    public void CalculateData(boolean init) {
        if(init) {
            // A null CCI array makes bSizeSame false, so init forces the full pass below.
            m_lineDataList.get(0).m_dataArray = null;
            m_lineDataList.get(1).m_dataArray = null;
            m_indDataBuffer = null;
        }

        int nSize = m_refChartDataManager.GetChartDataSize();

        if(nSize <= 0) {
            return;
        }

        // The CCI needs more bars than its period; a period of zero or less also leaves the lines
        // untouched.
        if(nSize <= m_indicatorConfig.m_nTerm1 || m_indicatorConfig.m_nTerm1 <= 0) {
            return;
        }

        boolean bSizeSame = false;

        if(m_lineDataList.get(0).m_dataArray != null) {
            // Equal length means the bar count has not changed, so only the last bar is
            // recalculated.
            if(nSize == m_lineDataList.get(0).m_dataArray.length) {
                bSizeSame = true;
            }
        }

        if(bSizeSame) {
            if(m_dataBuffer1 == null) {
                m_dataBuffer1 = new double[1];
                m_dataBuffer2 = new double[1];
                m_dataBuffer3 = new double[1];
            }
            if(m_indDataBuffer == null) {
                m_indDataBuffer = new double[m_indicatorConfig.m_nSignal + 1];
            }
            if(m_tempIndBuffer == null) {
                m_tempIndBuffer = new double[1];
                m_tempSignalBuffer = new double[1];
            }

            int nRealStartIndex = nSize - 1;

            m_refChartDataManager.GetChartArray(ChartDataType.HIGH, nRealStartIndex, 1, m_dataBuffer1);
            m_refChartDataManager.GetChartArray(ChartDataType.LOW, nRealStartIndex, 1, m_dataBuffer2);
            m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, nRealStartIndex, 1, m_dataBuffer3);

            // Computes the CCI for index nSize-1 only, with count 1, into m_tempIndBuffer,
            // carrying state in m_buffer from the last full pass.
            DSChartIndicator.getCCI(m_dataBuffer1, m_dataBuffer2, m_dataBuffer3, m_tempIndBuffer, m_buffer, 	
            						m_indicatorConfig.m_nTerm1, nSize, nRealStartIndex, 1);

            m_lineDataList.get(0).m_dataArray[nRealStartIndex] = m_tempIndBuffer[0];

            // Steps back nSignal bars so the window covers nSignal+1 CCI values ending at the last
            // bar; for example nSize 50 and nSignal 9 give start 40 and copy indices 40 to 49.
            nRealStartIndex = nRealStartIndex - m_indicatorConfig.m_nSignal;

            if(m_bCalcSignal){
                if(nRealStartIndex >= 0) {
                    int nBufferIndex = 0;
                    for(int i = nRealStartIndex; i < nSize; ++i) {
                        m_indDataBuffer[nBufferIndex++] = (i < 0) ? DSChartIndicator.DBL_MAX : m_lineDataList.get(0).m_dataArray[i];
                    }

                    DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_indDataBuffer, m_tempSignalBuffer, m_signalBuffer,
                                           m_indicatorConfig.m_nSignal, nSize, nRealStartIndex + m_indicatorConfig.m_nSignal, 1);

                    m_lineDataList.get(1).m_dataArray[nRealStartIndex + m_indicatorConfig.m_nSignal] = m_tempSignalBuffer[0];
                }else{
                    // Too few bars for the window, so the last signal value gets DBL_MAX, the same
                    // value the full pass writes where no signal exists.
                    m_lineDataList.get(1).m_dataArray[nRealStartIndex + m_indicatorConfig.m_nSignal] = DSChartIndicator.DBL_MAX;    
                }
            }else{
                // When the bar count exceeds period plus signal minus one, the whole signal line
                // is averaged from the CCI line and the flag is set so later updates take the
                // single-bar branch; period 14 and signal 9 need at least 23 bars.
                if(nSize > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal - 1){
                    m_bCalcSignal = true;

                    DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, 
                    					   m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, nSize, 0, 0);
                }
            }
        } else {
            // Full pass: new arrays sized to the current bar count replace the old ones, so the
            // next call at the same count takes the single-bar path.
            m_lineDataList.get(0).m_dataArray = new double[nSize];
            m_lineDataList.get(1).m_dataArray = new double[nSize];

			// m_buffer and m_signalBuffer stay allocated after this pass because the single-bar
			// updates hand them back to getCCI and getMA.
			m_buffer = new double[m_indicatorConfig.m_nTerm1 + 3];

            m_signalBuffer = new double[m_indicatorConfig.m_nSignal + 10];

            //API 호출!!!
            DSChartIndicator.getCCI(m_refChartDataManager.GetChartArray(ChartDataType.HIGH),
                                    m_refChartDataManager.GetChartArray(ChartDataType.LOW),
                                    m_refChartDataManager.GetChartArray(ChartDataType.CLOSE),
                                    m_lineDataList.get(0).m_dataArray, m_buffer, m_indicatorConfig.m_nTerm1, nSize, 0, 0);

            // Same threshold as in the single-bar branch; below it every signal value is DBL_MAX
            // and m_bCalcSignal is cleared.
            if(nSize > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal - 1){
                m_bCalcSignal = true;
                DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, 
                					   m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, nSize, 0, 0);
            }else{
                for(int i = 0; i < nSize;i++){
                    m_lineDataList.get(1).m_dataArray[i] = DSChartIndicator.DBL_MAX;    
                }

                m_bCalcSignal = false;
            }
        }
    }
}
