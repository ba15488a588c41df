package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.painter.ChartPainter;
import com.lanrilix.mobilechart.painter.IntersectionLineDrawer;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

public class IlmokSeries extends Series
{
    /**
     * Scratch array passed to every getILMOK call, allocated by the full pass and reused by
     * incremental updates.
     */
    protected double[] m_buffer;

    /**
     * Sliding windows of the last nDataTerm + 1 high, low and close values, reused by each
     * incremental update and dropped on a full recalculation.
     */
    protected double[] m_dataBuffer1;
    protected double[] m_dataBuffer2;
    protected double[] m_dataBuffer3;

    /**
     * Single-slot outputs of the incremental getILMOK call, one per line in m_lineDataList order.
     */
    protected double[] m_tempIndBuffer1;
    protected double[] m_tempIndBuffer2;
    protected double[] m_tempIndBuffer3;
    protected double[] m_tempIndBuffer4;
    protected double[] m_tempIndBuffer5;

    /**
     * Fill and outline colors for the two sides of the cloud, passed to m_interDrawer and
     * ChartPainter.
     */
    protected int m_cloudPlus = 1426063615;
    protected int m_cloudMinus = 1442775040;

    protected IntersectionLineDrawer m_interDrawer = new IntersectionLineDrawer();
    ArrayList< Point > oscUpPointList = new ArrayList<>();
    ArrayList< Point > oscDownPointList = new ArrayList<>();

    public IlmokSeries(Context context)
    {
        super( context );
    }

    /**
     * Copies periods and line styles from indexInfo and rebuilds the five legend entries. Nodes
     * are matched by name, each value is truncated to int, unknown names are ignored, and nTerm5
     * goes into m_nSignal. Legend building reads entries 0 to 4 of m_lineDataList, so the line
     * node list must have supplied at least five entries.
     */
    @Override
    public void ImportSettingData( ChartIndicator indexInfo )
    {
        if( indexInfo == null ) return;

        ArrayList< ChartIndicatorNode > indexNodeList = indexInfo.GetIndexNodeList();
        ArrayList< ChartIndicatorLinePropertyNode > lineNodeList = indexInfo.GetLinePropertyNodeList();

        if( indexNodeList != null )
        {
            for( int i = 0; i < indexNodeList.size(); i++ )
            {
                ChartIndicatorNode indexNode = indexNodeList.get( i );
                String key = indexNode.GetName();
                double value = indexNode.GetCurrentVal();

                if( key != null )
                {
                    if( key.equals("nTerm1") )
                        m_indicatorConfig.m_nTerm1 = (int)value;
                    else if( key.equals("nTerm2") )
                        m_indicatorConfig.m_nTerm2 = (int)value;
                    else if( key.equals("nTerm3") )
                        m_indicatorConfig.m_nTerm3 = (int)value;
                    else if( key.equals("nTerm4") )
                        m_indicatorConfig.m_nTerm4 = (int)value;
                    else if( key.equals("nTerm5") )
                        m_indicatorConfig.m_nSignal = (int)value;
                }
            }
        }

        if( lineNodeList != null )
        {
            // Line styles are replaced only when a line node list is supplied; otherwise the
            // earlier entries stay, along with their computed arrays.
            m_lineDataList.clear();

            for( int i = 0; i < lineNodeList.size(); i++ )
            {
                ChartIndicatorLinePropertyNode lineNode = lineNodeList.get( i );

                LineData data = new LineData();
                data.m_bLineShow = lineNode.GetLineFlag();
                data.m_nLineColor = lineNode.GetLineColor();
                data.m_nLineWidth = lineNode.GetLineWidth();

                m_lineDataList.add( data );
            }
        }

        // Each legend label joins a fixed name with its period, so m_nTerm1 = 9 gives "Conversion
        // 9".
        m_lineInfoList.clear();

        SeriesLineInfo tmpLineInfo = new SeriesLineInfo();
        tmpLineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
        tmpLineInfo.lineName = "Conversion " + String.valueOf(m_indicatorConfig.m_nTerm1);
        tmpLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
        tmpLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add( tmpLineInfo );

        tmpLineInfo = new SeriesLineInfo();
        tmpLineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
        tmpLineInfo.lineName = "Base " + String.valueOf(m_indicatorConfig.m_nTerm2);
        tmpLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm2);
        tmpLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add( tmpLineInfo );

        tmpLineInfo = new SeriesLineInfo();
        tmpLineInfo.lineColor = m_lineDataList.get(2).m_nLineColor;
        tmpLineInfo.lineName = "Leading Span1 " + String.valueOf(m_indicatorConfig.m_nTerm3);
        tmpLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm3);
        tmpLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add( tmpLineInfo );

        tmpLineInfo = new SeriesLineInfo();
        tmpLineInfo.lineColor = m_lineDataList.get(3).m_nLineColor;
        tmpLineInfo.lineName = "Leading Span2 " + String.valueOf(m_indicatorConfig.m_nTerm4);
        tmpLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm4);
        tmpLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add( tmpLineInfo );

        tmpLineInfo = new SeriesLineInfo();
        tmpLineInfo.lineColor = m_lineDataList.get(4).m_nLineColor;
        tmpLineInfo.lineName = "Lagging Span " + String.valueOf(m_indicatorConfig.m_nSignal);
        tmpLineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
        tmpLineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add( tmpLineInfo );
    }

    /**
     * Fills the five line arrays. isFullCalc drops the arrays and windows so that the full branch
     * runs; otherwise only the last slot is recomputed, provided the bar count still matches the
     * stored arrays.
     */
    @Override
    public void CalculateData( boolean isFullCalc )
    {
        if( isFullCalc )
        {
            m_lineDataList.get(0).m_dataArray = null;
            m_lineDataList.get(1).m_dataArray = null;
            m_lineDataList.get(2).m_dataArray = null;
            m_lineDataList.get(3).m_dataArray = null;
            m_lineDataList.get(4).m_dataArray = null;

            m_dataBuffer1 = null;
            m_dataBuffer2 = null;
            m_dataBuffer3 = null;
        }

        int nDataSize = m_refChartDataManager.GetChartDataSize();

        // At least two bars are needed; with one or none, the stored arrays are left as they are.
        if( nDataSize <= 1 ) return;

        // The span lines run m_nTerm3 - 1 slots past the last bar, so with m_nTerm3 = 26 and 100
        // bars they hold 125 values. The lagging line holds nDataSize - m_nSignal + 1 values, 75
        // for m_nSignal = 26, and nothing is computed when that is zero or less.
        int nSpanSize = m_indicatorConfig.m_nTerm3 + nDataSize - 1;
        int nLaggingSize = nDataSize - m_indicatorConfig.m_nSignal + 1;

        if( nLaggingSize <= 0 ) return;

        // nDataTerm is the largest of m_nTerm1, m_nTerm2, m_nTerm4 and m_nSignal, and it sets the
        // window size the incremental branch reads.
        int nDataTerm = Math.max( m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_nTerm2 );
        nDataTerm = Math.max( nDataTerm, m_indicatorConfig.m_nTerm4 );
        nDataTerm = Math.max( nDataTerm, m_indicatorConfig.m_nSignal );

        // The incremental branch runs only when the arrays exist, their length equals the current
        // bar count, and the data is longer than the window. Any change in nDataSize falls to the
        // full branch, which reallocates every array.
        if( (m_lineDataList.get(0).m_dataArray != null) && (nDataSize == m_lineDataList.get(0).m_dataArray.length) && (nDataTerm < nDataSize) )
        {
            if( m_dataBuffer1 == null )
            {
                m_dataBuffer1 = new double[ nDataTerm + 1];
                m_dataBuffer2 = new double[ nDataTerm + 1];
                m_dataBuffer3 = new double[ nDataTerm + 1 ];
            }

            if( m_tempIndBuffer1 == null )
            {
                m_tempIndBuffer1 = new double[ 1 ];
                m_tempIndBuffer2 = new double[ 1 ];
                m_tempIndBuffer3 = new double[ 1 ];
                m_tempIndBuffer4 = new double[ 1 ];
                m_tempIndBuffer5 = new double[ 1 ];
            }

            // Reads the window ending at the last bar: with 100 bars and nDataTerm = 52 it starts
            // at index 47 and reads 53 values, indices 47 to 99.
            int nStartIndex = nDataSize - nDataTerm - 1;
            int nReadCount = nDataTerm + 1;

            m_refChartDataManager.GetChartArray( ChartDataType.HIGH, nStartIndex, nReadCount, m_dataBuffer1 );
            m_refChartDataManager.GetChartArray( ChartDataType.LOW, nStartIndex, nReadCount, m_dataBuffer2 );
            m_refChartDataManager.GetChartArray( ChartDataType.CLOSE, nStartIndex, nReadCount, m_dataBuffer3 );

            DSChartIndicator.getILMOK(
                    m_dataBuffer1,
                    m_dataBuffer2,
                    m_dataBuffer3,
                    m_tempIndBuffer1,
                    m_tempIndBuffer2,
                    m_tempIndBuffer3,
                    m_tempIndBuffer4,
                    m_tempIndBuffer5,
                    m_buffer,
                    m_indicatorConfig.m_nTerm1,
                    m_indicatorConfig.m_nTerm2,
                    m_indicatorConfig.m_nTerm3,
                    m_indicatorConfig.m_nTerm4,
                    m_indicatorConfig.m_nSignal,
                    nDataSize, nDataSize - 1, 1);


            m_lineDataList.get(0).m_dataArray[nDataSize - 1] = m_tempIndBuffer1[0];
            m_lineDataList.get(1).m_dataArray[nDataSize - 1] = m_tempIndBuffer2[0];
            m_lineDataList.get(2).m_dataArray[nSpanSize - 1] = m_tempIndBuffer3[0];
            m_lineDataList.get(3).m_dataArray[nSpanSize - 1] = m_tempIndBuffer4[0];
            m_lineDataList.get(4).m_dataArray[nLaggingSize - 1] = m_tempIndBuffer5[0];

        }
        else
        {
            m_lineDataList.get(0).m_dataArray = new double[ nDataSize ];
            m_lineDataList.get(1).m_dataArray = new double[ nDataSize ];
            m_lineDataList.get(2).m_dataArray = new double[ nSpanSize ];
            m_lineDataList.get(3).m_dataArray = new double[ nSpanSize ];
            if( nLaggingSize > 0)
                m_lineDataList.get(4).m_dataArray = new double[ nLaggingSize ];

            // Scratch space for getILMOK, kept in a field so later incremental calls reuse it.
            m_buffer = new double[ 12 ];

            // The count given to the data manager equals the number of span slots beyond the last
            // bar.
            if(m_indicatorConfig.m_nTerm3 > 0)
                m_refChartDataManager.SetPreviewCount( m_indicatorConfig.m_nTerm3 - 1 );

            double[] highArray = m_refChartDataManager.GetChartArray(ChartDataType.HIGH);
            double[] lowArray = m_refChartDataManager.GetChartArray(ChartDataType.LOW);
            double[] closeArray = m_refChartDataManager.GetChartArray(ChartDataType.CLOSE);

            // The first m_nTerm3 span slots are preset to DBL_MAX, which GetRealDrawPointList
            // skips, so the cloud gets no points there.
            for(int i = 0; i < m_indicatorConfig.m_nTerm3; i++)
            {
                m_lineDataList.get(2).m_dataArray[i] = DSChartIndicator.DBL_MAX;
                m_lineDataList.get(3).m_dataArray[i] = DSChartIndicator.DBL_MAX;
            }

            // The full pass runs over all bars and writes straight into the five line arrays.
            DSChartIndicator.getILMOK(
                    highArray,
                    lowArray,
                    closeArray,
                    m_lineDataList.get(0).m_dataArray,
                    m_lineDataList.get(1).m_dataArray,
                    m_lineDataList.get(2).m_dataArray,
                    m_lineDataList.get(3).m_dataArray,
                    m_lineDataList.get(4).m_dataArray,
                    m_buffer,
                    m_indicatorConfig.m_nTerm1,
                    m_indicatorConfig.m_nTerm2,
                    m_indicatorConfig.m_nTerm3,
                    m_indicatorConfig.m_nTerm4,
                    m_indicatorConfig.m_nSignal,
                    nDataSize, 0, 0);
        }
    }

    @Override
    protected void drawSeries(Canvas canvas, int nStartIndex, int nEndIndex, double dCandleWidth, double dCandleInterval )
    {
        super.drawSeries( canvas, nStartIndex, nEndIndex, dCandleWidth, dCandleInterval );

        GetRealDrawPointList(m_lineDataList.get(2).m_dataArray, m_lineDataList.get(3).m_dataArray, oscUpPointList, oscDownPointList, nStartIndex, nEndIndex, dCandleWidth, dCandleInterval );

        if( (oscUpPointList != null) && (oscUpPointList.size() > 0) )
        {
            // Both lists arrive with equal length and the same x at each index, because
            // GetRealDrawPointList adds to both or to neither.
            m_interDrawer.CalculatePoints(oscUpPointList, oscDownPointList);
            m_interDrawer.DrawPaths( canvas, m_cloudPlus, m_cloudMinus );

            ChartPainter.DrawLinePath( 1, m_cloudPlus, canvas, oscUpPointList );
            ChartPainter.DrawLinePath( 1, m_cloudMinus, canvas, oscDownPointList );
        }
    }

    /**
     * Turns the visible indexes nStartIndex to nEndIndex into paired screen points for two lines,
     * clearing both lists first. The loop stops at lineData1's length, so lineData2 must be at
     * least as long. Any index where either value is DBL_MAX or DBL_MIN is skipped for both lists.
     */
    protected void GetRealDrawPointList(double[] lineData1, double[] lineData2, ArrayList<Point> outPointList1, ArrayList<Point> outPointList2, int nStartIndex, int nEndIndex, double dCandleWidth, double dCandleInterval )
    {
        outPointList1.clear();
        outPointList2.clear();

        if( lineData1 == null ) return;

        int dataSize = lineData1.length;

        for(int i = nStartIndex; i <= nEndIndex && i < dataSize; ++i)
        {
            double dataVal1 = lineData1[i];
            double dataVal2 = lineData2[i];

            if(dataVal1 == DSChartIndicator.DBL_MAX || dataVal1 == DSChartIndicator.DBL_MIN || dataVal2 == DSChartIndicator.DBL_MAX || dataVal2 == DSChartIndicator.DBL_MIN) continue;

            Point tmpPoint = new Point();
            // x is the center of candle i counted from the first visible one: with _posX = 10,
            // width 8, interval 2 and i - nStartIndex = 3, it is 10 + 4 + 30 = 44.
            tmpPoint.x = (int)(_posX + dCandleWidth / 2 + (dCandleWidth + dCandleInterval) * (i-nStartIndex));
            tmpPoint.y = (int)(priceToPosY( dataVal1 ));

            outPointList1.add( tmpPoint );

            Point tmpPoint2 = new Point();
            // Sharing x keeps the second list aligned with the first.
            tmpPoint2.x = tmpPoint.x;
            tmpPoint2.y = (int)(priceToPosY( dataVal2 ));
            outPointList2.add(tmpPoint2);
        }
    }

    /**
     * Builds zero-width vertical segments between two lines at each visible index, using the same
     * x as GetRealDrawPointList. Segments where lineData1 is higher go to outPointList1, and those
     * where lineData2 is higher go to outPointList2; equal values add nothing. The lists are
     * appended to rather than cleared, so the caller must clear them.
     */
    protected void GetVerticalDataDrawPointList(double[] lineData1, double[] lineData2, ArrayList< RectF> outPointList1, ArrayList<RectF> outPointList2, int nStartIndex, int nEndIndex, double dCandleWidth, double dCandleInterval )
    {
        if( lineData1 == null ) return;

        int dataSize = lineData1.length;

        for(int i = nStartIndex; i <= nEndIndex && i < dataSize; ++i)
        {
            double dataVal1 = lineData1[i];
            double dataVal2 = lineData2[i];

            if(dataVal1 == DSChartIndicator.DBL_MAX || dataVal1 == DSChartIndicator.DBL_MIN || dataVal2 == DSChartIndicator.DBL_MAX || dataVal2 == DSChartIndicator.DBL_MIN) continue;

            RectF tempRect = new RectF();
            tempRect.left = (int)(_posX + dCandleWidth / 2 + (dCandleWidth + dCandleInterval) * (i-nStartIndex));
            tempRect.right = tempRect.left;

            if( dataVal1 > dataVal2 )
            {
                tempRect.top = (int)(priceToPosY( dataVal1 ));
                tempRect.bottom = (int)(priceToPosY( dataVal2 ));

                outPointList1.add( tempRect );
            }
            else if( dataVal1 < dataVal2 )
            {
                tempRect.top = (int)(priceToPosY( dataVal2 ));
                tempRect.bottom = (int)(priceToPosY( dataVal1 ));

                outPointList2.add( tempRect );
            }
        }
    }
}
