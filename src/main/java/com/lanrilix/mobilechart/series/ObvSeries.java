/*
 * Computes on-balance volume from CLOSE and VOLUME with DSChartIndicator.getOBV, plus a
 * moving-average signal whose kind comes from the combo setting. ImportSettingData reads only the
 * nSignalTime period and requires two line property nodes, one for OBV and one for the signal.
 * CalculateData runs a full pass when the bar count changes. Otherwise it recomputes the last bar
 * from the two newest closes and volumes and the last nSignal+1 OBV values, reusing the work
 * buffers that the full pass allocated.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

/**
 * OBV Series: line 0 is the on-balance volume, line 1 its moving-average signal.
 */
public class ObvSeries extends com.lanrilix.mobilechart.area.Series {

    /**
     * Work buffers for getOBV and getMA; the full pass creates them and last-bar updates reuse
     * them.
     */
    protected double[] m_buffer;
    protected double[] m_signalBuffer;

    /**
     * Buffers for the last-bar update: the two newest closes and volumes, the trailing OBV window
     * and the one-element results.
     */
    protected double[] m_dataBufferClose;
    protected double[] m_dataBufferVolume;
    protected double[] m_dataBufferInd;
    protected double[] m_tempIndBuffer;
    protected double[] m_tempSignalBuffer;

    public ObvSeries(Context context)
    {
        super(context);
    }

    // 지표설정에 대한 데이터를 초기화 한다.
    public void ImportSettingData(ChartIndicator chartIndicatorInfo)
    {
        if( chartIndicatorInfo == null )
            return;

        ArrayList<ChartIndicatorNode> indexValList = chartIndicatorInfo.GetIndexNodeList();
        ArrayList<ChartIndicatorLinePropertyNode> lineInfoList = chartIndicatorInfo.GetLinePropertyNodeList();
        ArrayList<ChartIndicatorComboNode> comboInfoList = chartIndicatorInfo.GetComboNodeList();

        if( indexValList != null )
        {
            for(int i = 0; i < indexValList.size(); i++)
            {
                String strName = indexValList.get(i).GetName();
                // Only the signal period is read; any other index node is ignored.
                if( strName != null && strName.equals("nSignalTime") )
                {
                    m_indicatorConfig.m_nSignal = (int)indexValList.get(i).GetCurrentVal();
                }
            }
        }

        if( lineInfoList != null )
        {
            m_lineDataList.clear();
            for(int i = 0; i < lineInfoList.size(); i++)
            {
                ChartIndicatorLinePropertyNode chartLineInfo = lineInfoList.get(i);
                LineData lineData = new LineData();
                lineData.m_bLineShow = chartLineInfo.GetLineFlag();
                lineData.m_nLineColor = chartLineInfo.GetLineColor();
                lineData.m_nLineWidth = chartLineInfo.GetLineWidth();
                m_lineDataList.add(lineData);
            }
        }

        // The only combo is the signal's average kind.
        if( comboInfoList != null )
        {
            for(int i = 0; i < comboInfoList.size(); i++)
            {
                // Each combo overwrites m_maKind, so with several combos the last one wins;
                // parseInt throws on a non-numeric value.
                int comboVal = Integer.parseInt(comboInfoList.get(i).GetSelectedComboValue());
                m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(comboVal);
            }
        }

        m_lineInfoList.clear();

        SeriesLineInfo seriesLineInfo = new SeriesLineInfo();
        seriesLineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        seriesLineInfo.lineName = "OBV";
        seriesLineInfo.lineVal = "";
        seriesLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(seriesLineInfo);

        seriesLineInfo = new SeriesLineInfo();
        // Requires a second line property node; with fewer nodes, get(1) throws
        // IndexOutOfBoundsException.
        seriesLineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
        seriesLineInfo.lineName = "signal "+String.valueOf(m_indicatorConfig.m_nSignal);
        seriesLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
        seriesLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(seriesLineInfo);
    }

    // 초기화 여부에 따라서 Series 데이터를 계산한다.
    public void CalculateData( boolean bInit )
    {
        if( bInit )
        {
            m_lineDataList.get(0).m_dataArray = null;
            m_lineDataList.get(1).m_dataArray = null;
            // The OBV window is sized from nSignal, so it is dropped to be reallocated at the
            // current period. The close and volume buffers always hold two values and are kept.
            m_dataBufferInd = null;
        }

        int dataSize = m_refChartDataManager.GetChartDataSize();
        // The last-bar update compares the last two closes.
        if( dataSize < 2 )
            return;

        double[] obv = m_lineDataList.get(0).m_dataArray;

        // For example, 400 bars and an OBV array of 400 update only index 399; any other length
        // triggers a full pass.
        if( obv != null && dataSize == obv.length )
        {
            if( m_dataBufferClose == null )
            {
                m_dataBufferClose = new double[2];
                m_dataBufferVolume = new double[2];
            }
            if( m_dataBufferInd == null )
                m_dataBufferInd = new double[m_indicatorConfig.m_nSignal + 1];
            if( m_tempIndBuffer == null )
            {
                m_tempIndBuffer = new double[1];
                m_tempSignalBuffer = new double[1];
            }

            int nIndex = dataSize - 1;
            // Copies bars dataSize-2 and dataSize-1, the previous and current close, which decide
            // the sign of the newest volume step.
            m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, dataSize - 2, 2, m_dataBufferClose);
            m_refChartDataManager.GetChartArray(ChartDataType.VOLUME, dataSize - 2, 2, m_dataBufferVolume);

            // m_buffer is the two-slot buffer from the last full pass, and the result lands in
            // m_tempIndBuffer[0].
            DSChartIndicator.getOBV(m_dataBufferClose, m_dataBufferVolume, m_tempIndBuffer, m_buffer, dataSize, nIndex, 1);
            obv[nIndex] = m_tempIndBuffer[0];

            // The last nSignal+1 OBV values, DBL_MAX before the first bar.
            int k = 0;
            // Fills nSignal+1 slots. For nSignal = 9 and nIndex = 399, it copies OBV 390..399;
            // indexes before bar 0 become DBL_MAX.
            for(int i = nIndex - m_indicatorConfig.m_nSignal; i < dataSize; i++)
                m_dataBufferInd[k++] = (i < 0) ? DSChartIndicator.DBL_MAX : obv[i];

            // The signal uses m_maKind from the combo setting, and m_signalBuffer is the one the
            // full pass allocated.
            DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_dataBufferInd, m_tempSignalBuffer, m_signalBuffer, m_indicatorConfig.m_nSignal, dataSize, nIndex, 1);
            m_lineDataList.get(1).m_dataArray[nIndex] = m_tempSignalBuffer[0];
        }
        else
        {
            m_lineDataList.get(0).m_dataArray = new double[dataSize];
            m_lineDataList.get(1).m_dataArray = new double[dataSize];
            m_buffer = new double[2];
            // The signal work buffer is sized from nSignal, and the last-bar update reuses it.
            m_signalBuffer = new double[m_indicatorConfig.m_nSignal + 10];

            DSChartIndicator.getOBV(m_refChartDataManager.GetChartArray(ChartDataType.CLOSE), m_refChartDataManager.GetChartArray(ChartDataType.VOLUME), m_lineDataList.get(0).m_dataArray, m_buffer, dataSize, 0, 0);

            // The signal is averaged over the whole OBV array just computed, so it must follow the
            // getOBV call.
            DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, dataSize, 0, 0);
        }
    }
}
