package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

/**
 * BandWidth
 */
public class BandWidthSeries extends com.lanrilix.mobilechart.area.Series  {


    /**
     * Working buffers for getBANDWIDTH, nTerm1 + 10 and 5 long, recreated on every full pass and
     * reused by incremental updates.
     */
    protected double[] m_buffer1;
    protected double[] m_buffer2;

    /**
     * Working buffer for getMA, nSignal + 10 long, recreated on every full pass.
     */
    protected double[] m_signalBuffer;
    /**
     * Set once the bar count reaches the signal threshold; it decides whether an update recomputes
     * the last signal value or tries a full signal pass.
     */
    protected boolean m_bCalcSignal;

    /**
     * Last nTerm1 + 1 prices of the chosen price type, used by the incremental bandwidth update.
     */
    protected double[] m_dataBuffer;
    /**
     * Last nSignal + 1 bandwidth values, used by the incremental signal update.
     */
    protected double[] m_dataBufferInd;
    protected double[] m_tempIndBuffer;
    protected double[] m_tempSignalBuffer;

    public BandWidthSeries(Context context)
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
                    // Unrecognised names are ignored; period and signal length are truncated to
                    // int, and the multiplier is kept as a double.
                    if( strName.equals("nTimePeriod") )
                    {
                        m_indicatorConfig.m_nTerm1 = (int)dVal;
                    }
                    else if( strName.equals("dMult") )
                    {
                        m_indicatorConfig.m_dTerm2 = dVal;
                    }
                    else if( strName.equals("nSignalTime") )
                    {
                        m_indicatorConfig.m_nSignal = (int)dVal;
                    }
                }
            }

            // This sits inside the index-list check, so combos are ignored when the index list is
            // null. The "Method" combo sets m_maKind and any other label the price type.
            if( comboInfoList != null )
            {
                for(int i = 0; i < comboInfoList.size(); i++)
                {
                    // parseInt throws NumberFormatException on a non-numeric selection, and with
                    // several combos of the same label the last one wins.
                    String str = comboInfoList.get(i).GetSelectedComboValue();
                    int comboVal = Integer.parseInt(str);
                    if( comboInfoList.get(i).GetLabel().equals("Method") )
                        m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(comboVal);
                    else
                        m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(comboVal);
                }
            }

        }

        if( lineInfoList != null )
        {
            // Rebuilt in settings order, so index 0 is the bandwidth line and index 1 the signal
            // line.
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

        // get(0) and get(1) below require at least two line entries.
        m_lineInfoList.clear();

        SeriesLineInfo seriesLineInfo = new SeriesLineInfo();
        seriesLineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        // With period 20 and multiplier 2.0 the name becomes "BandWidth 20,2.0".
        seriesLineInfo.lineName = "BandWidth "+String.valueOf(m_indicatorConfig.m_nTerm1)+","+String.valueOf(m_indicatorConfig.m_dTerm2);
        seriesLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1)+","+String.valueOf(m_indicatorConfig.m_dTerm2);
        seriesLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(seriesLineInfo);

        seriesLineInfo = new SeriesLineInfo();
        seriesLineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
        seriesLineInfo.lineName = "signal "+String.valueOf(m_indicatorConfig.m_nSignal);
        seriesLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
        seriesLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(seriesLineInfo);

        // After this call m_standLineList holds exactly one value, 0.
        m_standLineList.clear();
        m_standLineList.add(0);
    }

    // 초기화 여부에 따라서 Series 데이터를 계산한다.
    public void CalculateData( boolean bInit)
    {
        // Only the line arrays are cleared. m_dataBuffer and m_dataBufferInd are reallocated when
        // their periods change.
        if( bInit )
        {
            m_lineDataList.get(0).m_dataArray = null;
            m_lineDataList.get(1).m_dataArray = null;
        }

        int dataSize = m_refChartDataManager.GetChartDataSize();
        if( dataSize <= 0 )
            return;

        // Requires a positive period and more bars than the period; otherwise the lines keep what
        // they held, or stay null after an init.
        if( dataSize > m_indicatorConfig.m_nTerm1 && m_indicatorConfig.m_nTerm1 > 0 )
        {
            // An unchanged bar count means only the newest bar is recomputed; a different count,
            // such as after a new bar, takes the full branch.
            if( m_lineDataList.get(0).m_dataArray != null && dataSize == m_lineDataList.get(0).m_dataArray.length )
            {

                // These buffers are resized whenever the period or signal length no longer
                // matches, so a settings change between passes can't leave a window of the wrong
                // length.
                if( m_dataBuffer == null || m_dataBuffer.length != m_indicatorConfig.m_nTerm1 + 1 )
                {
                    m_dataBuffer = new double[m_indicatorConfig.m_nTerm1 + 1];
                }
                if( m_dataBufferInd == null || m_dataBufferInd.length != m_indicatorConfig.m_nSignal + 1 )
                {
                    m_dataBufferInd = new double[m_indicatorConfig.m_nSignal + 1];
                }
                if( m_tempIndBuffer == null )
                {
                    m_tempIndBuffer = new double[1];
                    m_tempSignalBuffer = new double[1];
                }

                // The guard above makes dataSize > nTerm1, so nStart is at least 0; with 100 bars
                // and period 20 the 21 prices at indices 79 through 99 are fetched.
                int nStart = dataSize-m_indicatorConfig.m_nTerm1 -1;

                int nArrayStart = 0;
                int nLen = m_indicatorConfig.m_nTerm1 + 1;
                m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, nStart, nLen, m_dataBuffer);

                int nIndex = dataSize-1;
                DSChartIndicator.getBANDWIDTH(m_indicatorConfig.m_maKind, m_dataBuffer, m_tempIndBuffer, m_buffer1, m_buffer2, m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_dTerm2, dataSize, dataSize-1, 1);
                m_lineDataList.get(0).m_dataArray[nIndex] = m_tempIndBuffer[0];

                // Window start for the signal: with 100 bars and signal 9 it is 90, which covers
                // the last 10 bandwidth values.
                nStart = dataSize-1-m_indicatorConfig.m_nSignal;

                if( m_bCalcSignal )
                {

                    if( nStart >= 0 )
                    {
                        nArrayStart = 0;

                        for(int i = nStart; i < dataSize; i++, nArrayStart++)
                            m_dataBufferInd[nArrayStart] = (i < 0) ? DSChartIndicator.DBL_MAX : m_lineDataList.get(0).m_dataArray[i];

                        DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_dataBufferInd, m_tempSignalBuffer, m_signalBuffer, m_indicatorConfig.m_nSignal, dataSize, nIndex, 1);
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
                    // Same threshold as the full branch: with period 20 and signal 9 the signal
                    // starts at 29 bars, and the first time that is reached the average runs over
                    // the whole bandwidth line.
                    if (dataSize > m_indicatorConfig.m_nTerm1 +
                            (m_indicatorConfig.m_nSignal -1))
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


                // Working buffers are recreated on each full pass, sized from the current period
                // and signal length.
                m_buffer1 = new double[m_indicatorConfig.m_nTerm1 + 10];
                m_buffer2 = new double[5];
                m_signalBuffer = new double[m_indicatorConfig.m_nSignal+ 10];

                double[] chartDataArray = m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType);
                DSChartIndicator.getBANDWIDTH(m_indicatorConfig.m_maKind, chartDataArray, m_lineDataList.get(0).m_dataArray, m_buffer1, m_buffer2,m_indicatorConfig.m_nTerm1,m_indicatorConfig.m_dTerm2,dataSize, 0 , 0);

                if (dataSize > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal - 1 )
                {
                    m_bCalcSignal = true;
                    DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, dataSize, 0, 0);
                }
                else
                {
                    // DBL_MAX marks every signal slot as empty, and the flag is cleared so a later
                    // incremental pass can start the signal.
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
