/*
 * Computes an ATR line and a moving-average signal line of it from the chart's high, low and close
 * data. ImportSettingData must run first: it sets the period, signal length and average kind in
 * m_indicatorConfig and rebuilds the two line entries that CalculateData fills. CalculateData
 * either recomputes both lines over all bars, or, when the bar count matches the existing arrays,
 * recomputes only the newest bar. The newest-bar update uses small reusable buffers and the
 * working buffers m_buffer and m_signalBuffer set up by the last full pass.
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
 * ATR Series
 */
public class AtrSeries extends com.lanrilix.mobilechart.area.Series  {

    /**
     * Working buffer passed to every getMA call, nSignal + 10 long, allocated together with
     * m_buffer in the full pass.
     */
    protected double[] m_signalBuffer;
    /**
     * Set once there are enough bars for the signal line; it decides whether an update recomputes
     * the last signal value or tries a full signal pass.
     */
    protected boolean m_bCalcSignal;

    /**
     * Holds the last nSignal + 1 ATR values fed to the incremental signal average; it is nulled on
     * init so it is rebuilt at the current signal length.
     */
    protected double[] m_dataBufferInd;
    protected double[] m_tempIndBuffer;
    protected double[] m_tempSignalBuffer;

    /**
     * Two-element windows holding the previous and newest bar, refilled on each incremental
     * update.
     */
    protected double[] m_dataBufferHigh;
    protected double[] m_dataBufferLow;
    protected double[] m_dataBufferClose;

    /**
     * Five-element working buffer shared by both getATR calls; the incremental call relies on a
     * full pass having created it.
     */
    protected double[] m_buffer;

    public AtrSeries(Context context)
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
                ChartIndicatorNode chartIndicatorIndexInfo = indexValList.get(i);
                String strName = chartIndicatorIndexInfo.GetName();
                double dVal = chartIndicatorIndexInfo.GetCurrentVal();
                if( strName != null )
                {
                    // Only these two names are read; any other index node is ignored, and the
                    // values are truncated to int.
                    if( strName.equals("nTimePeriod") )
                    {
                        m_indicatorConfig.m_nTerm1 = (int)dVal;
                    }
                    else if( strName.equals("nSignalTime") )
                    {
                        m_indicatorConfig.m_nSignal = (int)dVal;
                    }
                }
            }
        }

        if( lineInfoList != null )
        {
            // The line list is replaced in settings order, so index 0 is the ATR line and index 1
            // the signal line that CalculateData writes.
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

        if( comboInfoList != null )
        {
            // Every combo writes m_maKind, so with several combos the last selection wins;
            // parseInt throws NumberFormatException on a non-numeric selection.
            for(int i = 0; i < comboInfoList.size(); i++)
            {
                String str = comboInfoList.get(i).GetSelectedComboValue();
                int comboVal = Integer.parseInt(str);
                m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(comboVal);
            }
        }

        // Legend entries are rebuilt on each import; get(0) and get(1) need at least two line
        // entries, or an IndexOutOfBoundsException is thrown.
        m_lineInfoList.clear();

        SeriesLineInfo seriesLineInfo = new SeriesLineInfo();
        seriesLineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        seriesLineInfo.lineName = "ATR "+String.valueOf(m_indicatorConfig.m_nTerm1);
        seriesLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
        seriesLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(seriesLineInfo);

        seriesLineInfo = new SeriesLineInfo();
        seriesLineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
        seriesLineInfo.lineName = "signal "+String.valueOf(m_indicatorConfig.m_nSignal);
        seriesLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
        seriesLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(seriesLineInfo);
    }

    // 초기화 여부에 따라서 Series 데이터를 계산한다.
    public void CalculateData( boolean bInit )
    {
        // Nulling the line arrays forces the full-recalculation branch below, and nulling
        // m_dataBufferInd lets it be reallocated for a new signal length.
        if( true == bInit )
        {
            for(int i = 0; i < m_lineDataList.size(); i++)
            {
                m_lineDataList.get(i).m_dataArray = null;
            }
            m_dataBufferInd = null;
        }


        int dataSize = m_refChartDataManager.GetChartDataSize();
        if( dataSize <= 0 )
            return;

        // Nothing is computed unless there are more bars than the period: with period 14 the first
        // pass runs at 15 bars, and a period of 0 or less leaves the lines untouched.
        if( dataSize > m_indicatorConfig.m_nTerm1 && m_indicatorConfig.m_nTerm1 > 0 )
        {
            // An equal length means the bar count is unchanged since the last pass, so only the
            // newest bar is redone; any change in size, such as an appended bar, takes the full
            // branch.
            if( m_lineDataList.get(0).m_dataArray != null && dataSize == m_lineDataList.get(0).m_dataArray.length )
            {
                if (m_dataBufferHigh == null)
                {
                    m_dataBufferHigh = new double[2];
                    m_dataBufferLow = new double[2];
                    m_dataBufferClose = new double[2];
                }
                if( m_dataBufferInd == null )
                {
                    m_dataBufferInd = new double[m_indicatorConfig.m_nSignal+ 1];
                }

                if( m_tempIndBuffer == null )
                {
                    m_tempIndBuffer = new double[1];
                    m_tempSignalBuffer = new double[1];
                }

                // The newest bar's ATR is computed from just the last two bars, fetched into the
                // two-element windows starting at dataSize - 2.
                int nStart = dataSize-2;

                m_refChartDataManager.GetChartArray(ChartDataType.HIGH, nStart, 2, m_dataBufferHigh);
                m_refChartDataManager.GetChartArray(ChartDataType.LOW, nStart, 2, m_dataBufferLow);
                m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, nStart, 2, m_dataBufferClose);

                DSChartIndicator.getATR(m_dataBufferHigh, m_dataBufferLow, m_dataBufferClose, m_tempIndBuffer, m_buffer, m_indicatorConfig.m_nTerm1, dataSize, dataSize-1, 1);
                m_lineDataList.get(0).m_dataArray[dataSize-1] = m_tempIndBuffer[0];
                if( m_bCalcSignal )
                {
                    int nIndex = dataSize-1;

                    // Window of nSignal + 1 ATR values ending at the newest bar; with 100 bars and
                    // signal 9 it copies indices 90 through 99.
                    nStart = dataSize-1-m_indicatorConfig.m_nSignal;
                    if( nStart >= 0 )
                    {
                        int nArrayStart = 0;
                        for(int i = nStart; i < dataSize; i++, nArrayStart++)
                            m_dataBufferInd[nArrayStart] = (i < 0) ? DSChartIndicator.DBL_MAX : m_lineDataList.get(0).m_dataArray[i];

                        DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_dataBufferInd, m_tempSignalBuffer, m_signalBuffer, m_indicatorConfig.m_nSignal, dataSize, dataSize-1, 1);
                        m_lineDataList.get(1).m_dataArray[nIndex] = m_tempSignalBuffer[0];
                    }
                    else
                    {
                        // 시그널은 아직 Calculation 할 수 없다.
                        m_lineDataList.get(1).m_dataArray[nIndex] = DSChartIndicator.DBL_MAX;
                    }
                }
                else
                {
                    // The signal first becomes possible when dataSize > nTerm1 + nSignal - 1; with
                    // period 14 and signal 9 that is 23 bars, and then one full average runs over
                    // the whole ATR line.
                    if (dataSize > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal -1 )
                    {
                        m_bCalcSignal = true;
                        DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, dataSize, 0, 0);
                    }
                }


            }
            else
            {
                m_lineDataList.get(0).m_dataArray = new double[dataSize];
                m_lineDataList.get(1).m_dataArray = new double[dataSize];

                // Allocated only on the first full pass and reused by every later one.
                if( m_buffer == null )
                {
                    m_buffer = new double[5];
                    m_signalBuffer = new double[m_indicatorConfig.m_nSignal+ 10];
                }

                DSChartIndicator.getATR(m_refChartDataManager.GetChartArray(ChartDataType.HIGH), m_refChartDataManager.GetChartArray(ChartDataType.LOW), m_refChartDataManager.GetChartArray(ChartDataType.CLOSE), m_lineDataList.get(0).m_dataArray, m_buffer, m_indicatorConfig.m_nTerm1, dataSize, 0, 0);

                if (dataSize > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal -1 )
                {
                    m_bCalcSignal = true;
                    DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, dataSize, 0, 0);
                }
                else
                {
                    // With too few bars every signal slot gets DBL_MAX, which this code uses to
                    // mark a slot with no value, and the flag is cleared so later updates retry
                    // the full signal pass.
                    for(int i = 0; i < dataSize; i++)
                    {
                        m_lineDataList.get(1).m_dataArray[i] = DSChartIndicator.DBL_MAX;
                    }
                    m_bCalcSignal = false;
                }

            }
        }
    }

}
