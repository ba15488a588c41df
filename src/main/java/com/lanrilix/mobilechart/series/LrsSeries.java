/*
 * Computes a two-line indicator: an LRS line built from the configured price series by
 * DSChartIndicator.getLRS, and a signal line that is a getMA moving average of it, with a standard
 * line at 0. ImportSettingData fills m_indicatorConfig and the line styles before CalculateData
 * runs. CalculateData either recomputes both lines over all bars or, when the bar count still
 * matches, updates only the last slot from short windows. m_bCalcSignal records whether enough
 * bars existed to compute the signal line at all.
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

public class LrsSeries extends Series
{
    /**
     * Scratch space for getLRS, allocated with 10 slots by the full pass.
     */
    protected double[] m_buffer;
    /**
     * Window of the last m_nTerm1 + 1 prices, used for the incremental LRS value.
     */
    protected double[] m_dataBuffer;
    protected double[] m_tempIndBuffer;
    /**
     * Window of the last m_nSignal + 1 LRS values, used for the incremental signal value.
     */
    protected double[] m_dataBufferInd;
    /**
     * Scratch space for getMA, allocated with m_nSignal + 10 slots by the full pass.
     */
    protected double[] m_signalBuffer;
    protected double[] m_tempSignalBuffer;
    /**
     * Set once the bar count exceeds m_nTerm1 + m_nSignal - 1 and a full signal line exists; until
     * then, the incremental branch keeps attempting the full signal computation instead.
     */
    protected boolean m_bCalcSignal;

    public LrsSeries(Context context)
    {
        super( context );
    }

    /**
     * Reads nTimePeriod into m_nTerm1 and nSignalTime into m_nSignal, truncating each to int.
     * Combo nodes are read only when the index node list exists. Each selected value is parsed as
     * an integer, which throws NumberFormatException if it is not numeric. The node labelled
     * Method selects the moving-average kind, and any other node selects the price type. Legend
     * building reads line entries 0 and 1.
     */
    @Override
    public void ImportSettingData( ChartIndicator indexInfo )
    {
        if( indexInfo == null ) return;

        ArrayList< ChartIndicatorNode > indexNodeList = indexInfo.GetIndexNodeList();
        ArrayList< ChartIndicatorLinePropertyNode > lineProNodeList = indexInfo.GetLinePropertyNodeList();
        ArrayList< ChartIndicatorComboNode > comboNodeList = indexInfo.GetComboNodeList();

        if( indexNodeList != null )
        {
            for( int i = 0; i < indexNodeList.size(); i++ )
            {
                ChartIndicatorNode indexNode = indexNodeList.get( i );
                String key = indexNode.GetName();
                double value = indexNode.GetCurrentVal();

                if( key != null )
                {
                    if( key.equals("nTimePeriod") )
                        m_indicatorConfig.m_nTerm1 = (int)value;
                    else if( key.equals("nSignalTime") )
                        m_indicatorConfig.m_nSignal = (int)value;
                }
            }

            if( comboNodeList != null )
            {
                for( int i = 0; i < comboNodeList.size(); i++ )
                {
                    ChartIndicatorComboNode indexNode = comboNodeList.get( i );

                    int nTmpVal = Integer.parseInt( indexNode.GetSelectedComboValue() );

                    if( indexNode.GetLabel().equals("Method") )
                        m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod( nTmpVal );
                    else
                        m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase( nTmpVal );
                }
            }
        }

        if( lineProNodeList != null )
        {
            m_lineDataList.clear();
            for (int i = 0; i < lineProNodeList.size(); i++) {
                ChartIndicatorLinePropertyNode lineNode = lineProNodeList.get(i);

                LineData data = new LineData();
                data.m_bLineShow = lineNode.GetLineFlag();
                data.m_nLineColor = lineNode.GetLineColor();
                data.m_nLineWidth = lineNode.GetLineWidth();

                m_lineDataList.add(data);
            }
        }

        m_lineInfoList.clear();
        SeriesLineInfo tmpLineInfo = new SeriesLineInfo();
        tmpLineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        tmpLineInfo.lineName = "LRS " + String.valueOf(m_indicatorConfig.m_nTerm1);
        tmpLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
        tmpLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add( tmpLineInfo );

        tmpLineInfo = new SeriesLineInfo();
        tmpLineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
        tmpLineInfo.lineName = "signal " + String.valueOf(m_indicatorConfig.m_nSignal);
        tmpLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
        tmpLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add( tmpLineInfo );

        // A single reference line at 0.
        m_standLineList.clear();
        m_standLineList.add( 0 );
    }

    @Override
    public void CalculateData( boolean isFull )
    {
        if( isFull )
        {
            m_lineDataList.get(0).m_dataArray = null;
            m_lineDataList.get(1).m_dataArray = null;
            m_dataBuffer = null;
            m_dataBufferInd = null;
        }

        int nDataSize = m_refChartDataManager.GetChartDataSize();

        if( nDataSize <= 0 ) return;

        // LRS needs more bars than its period, for example at least 15 for m_nTerm1 = 14;
        // otherwise the stored arrays are left unchanged.
        if( m_indicatorConfig.m_nTerm1 <= 0 || nDataSize <= m_indicatorConfig.m_nTerm1 )
            return;

        // Takes the incremental branch when the bar count matches the stored arrays; any other
        // count reallocates in the full branch.
        if( (m_lineDataList.get(0).m_dataArray != null) && (nDataSize == m_lineDataList.get(0).m_dataArray.length ) )
        {
            if( m_dataBuffer == null )
                m_dataBuffer = new double[ m_indicatorConfig.m_nTerm1 + 1 ];

            if( m_dataBufferInd == null )
                m_dataBufferInd = new double[ m_indicatorConfig.m_nSignal + 1 ];

            if( m_tempIndBuffer == null )
            {
                m_tempIndBuffer = new double[1];
                m_tempSignalBuffer = new double[1];
            }

            // Reads a window of m_nTerm1 + 1 prices ending at the last bar: 50 bars and m_nTerm1 =
            // 14 give start 35, indices 35 to 49.
            int nStartIndex = nDataSize - m_indicatorConfig.m_nTerm1 - 1;
            int nReadCount = m_indicatorConfig.m_nTerm1 + 1;

            m_refChartDataManager.GetChartArray( m_indicatorConfig.m_priceType, nStartIndex, nReadCount, m_dataBuffer );

            DSChartIndicator.getLRS(m_dataBuffer, m_tempIndBuffer, m_buffer, m_indicatorConfig.m_nTerm1, nDataSize, nDataSize - 1, 1);
            m_lineDataList.get(0).m_dataArray[nDataSize - 1] = m_tempIndBuffer[0];

            // signal line

            int signalCount = m_indicatorConfig.m_nSignal;
            // With 50 bars and m_nSignal = 9, signalIndex is 40 and the loop copies LRS values 40
            // to 49, ten values, which fill m_dataBufferInd exactly.
            int signalIndex = nDataSize - 1 - signalCount;

            if( m_bCalcSignal )
            {
                if( signalIndex >= 0 )
                {
                    for( int i = 0, signalDataIndex = signalIndex; signalDataIndex < nDataSize; signalDataIndex++, i++ )
                    {
                        m_dataBufferInd[i] = signalDataIndex < 0 ? DSChartIndicator.DBL_MAX : m_lineDataList.get(0).m_dataArray[signalDataIndex];
                    }

                    DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_dataBufferInd, m_tempSignalBuffer, m_signalBuffer, m_indicatorConfig.m_nSignal, nDataSize, nDataSize - 1, 1);
                    m_lineDataList.get(1).m_dataArray[nDataSize - 1] = m_tempSignalBuffer[0];
                }
                else
                    m_lineDataList.get(1).m_dataArray[nDataSize - 1] = DSChartIndicator.DBL_MAX;
            }
            else
            {
                // The signal line is not yet computed here: once the bar count passes m_nTerm1 +
                // m_nSignal - 1, the whole signal line is computed from the stored LRS line, and
                // later updates take the branch above.
                if( nDataSize > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal - 1 )
                {
                    m_bCalcSignal = true;
                    DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, nDataSize, 0, 0);
                }
            }
        }
        else
        {
            // The full branch allocates both lines at the bar count and recomputes them over all
            // bars.
            m_lineDataList.get(0).m_dataArray = new double[nDataSize];
            m_lineDataList.get(1).m_dataArray = new double[nDataSize];

            m_buffer = new double[ 10 ];
            m_signalBuffer = new double[ m_indicatorConfig.m_nSignal + 10 ];

            DSChartIndicator.getLRS( m_refChartDataManager.GetChartArray( m_indicatorConfig.m_priceType ), m_lineDataList.get(0).m_dataArray, m_buffer, m_indicatorConfig.m_nTerm1, nDataSize, 0, 0);

            // The signal needs more than m_nTerm1 + m_nSignal - 1 bars, for example over 22 for
            // periods 14 and 9; otherwise every slot holds DBL_MAX and m_bCalcSignal is cleared.
            if( nDataSize > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal - 1 )
            {
                m_bCalcSignal = true;
                DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, nDataSize, 0, 0);
            }
            else
            {
                for(int i = 0; i < nDataSize; i++)
                    m_lineDataList.get(1).m_dataArray[i] = DSChartIndicator.DBL_MAX;

                m_bCalcSignal = false;
            }
        }
    }
}
