/*
 * Holds the scroll and zoom state of one chart area, namely the count of items visible at once and
 * the index of the rightmost visible item, and converts between item indexes and pixel positions.
 * Width and position math multiplies item counts by the area's step, (item width + gap) * scaleX.
 * For that reason, InitAdapter and SetChartDataMgr must be called before those methods.
 * ResetIndexWithScrollPos turns a scroll offset into a new end index, while GetEndBaseScrollPosX
 * turns the end index back into a scroll offset.
 */
package com.lanrilix.mobilechart.area;

import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.data.ChartDataManager;

public class ChartAreaAdapter
{
    //IsInitialized Flag
    public boolean IsInitialized = false;

    //Device Width & Height Initialization
    protected int m_deviceWidth, m_deviceHeight;

    //Attached Area Reference
    ChartArea m_refArea = null;

    //Attached Data Manager
    ChartDataManager m_refChartDataMgr;

    //한 화면에 표시되는 Data Item Count
    int m_visibleDataRange = 50;

    //View의 Data 영역 가로 Width
    protected int m_dataviewWidth;

    //Setting Data's Date Type
    ChartDateType m_chartDateType = ChartDateType.DAY;

    //Current Date Cycle
    int m_currentDateCycle = 1;

    //End DataIndex
    int m_EndDataIndex = 0;

    //Date Guide Drawing Type
    int m_dateGuideType = 0;

    //Date Guide Drawing Range
    int m_dateGuideRange = 0;

    public void SetDeviceSize(int deviceWidth, int deviceHeight)
    {
        m_deviceWidth = deviceWidth;
        m_deviceHeight = deviceHeight;
        // The cached data width is reset to 1 until GetDataViewWidth can read it from the area's
        // data bounds.
        m_dataviewWidth = 1;
    }

    public int GetDeviceWidth()
    {
        return m_deviceWidth;
    }

    public void InitAdapter(ChartArea area)
    {
        IsInitialized = true;
        m_refArea = area;
    }

    //ChartArea에 포함된 DataManager 설정
    public void SetChartDataMgr(ChartDataManager dataMgr)
    {
        m_refChartDataMgr = dataMgr;
    }

    public double GetTotalDataWidth()
    {
        // Counts real items plus preview slots; 200 + 10 items at scale 1 and step 7 give 1470 px.
        double totalWidth = m_refArea.GetScaleX() * (m_refChartDataMgr.GetChartDataSize() + m_refChartDataMgr.GetPreviewCount()) * (m_refArea.getItemWidth() + m_refArea.getItemGap());

        return totalWidth;
    }

    public double GetTotalWidth()
    {
        // Adds the value axis width of 44 times density, then never returns less than the device
        // width, so a short series still fills the screen.
        double totalWidth = m_refArea.GetScaleX() * (m_refChartDataMgr.GetChartDataSize() + m_refChartDataMgr.GetPreviewCount()) * (m_refArea.getItemWidth() + m_refArea.getItemGap()) + 44 * ChartExportAdapter.GetDeviceDensity();

        //전체 길이가 화면 크기보다 작을 경우
        if (totalWidth < m_deviceWidth)
            totalWidth = m_deviceWidth;

        return totalWidth;
    }

    public double GetWidthWithIndex(int index)
    {
        double width = m_refArea.GetScaleX() * index * (m_refArea.getItemWidth() + m_refArea.getItemGap());

        return width;
    }

    public void SetVisibleDataRange(int range)
    {
        m_visibleDataRange = range;
    }

    public int GetVisibleDataRange()
    {
        return m_visibleDataRange;
    }

    public void SetEndDataIndex(int index)
    {
        // Zero and negative indexes are ignored and the previous end index is kept.
        if (index > 0)
            m_EndDataIndex = index;
    }

    public int GetEndDataIndex()
    {
        return m_EndDataIndex;
    }

    public int GetEndBaseScrollPosX()
    {
        double scrollPos = 0;

        int endDataIndex = m_EndDataIndex;

        // An end index within the first screen is clamped to the visible range. Otherwise, for
        // example, end 120, scale 1, step 7 and data width 350 give 840 - 350 = 490.
        if (endDataIndex <= m_visibleDataRange)
            endDataIndex = m_visibleDataRange;

        scrollPos = endDataIndex * m_refArea.GetScaleX() * (m_refArea.getItemWidth() + m_refArea.getItemGap()) - m_refArea.GetDataAreaBounds().getWidth();

        return (int) scrollPos;
    }

    public void ResetIndexWithScrollPos(int scrollPos)
    {
        if (m_refArea == null || m_refArea.GetDataAreaBounds() == null)
            return;

        // The right edge of the visible data area decides the new end index.
        int lastScrollPos = scrollPos + m_refArea.GetDataAreaBounds().getWidth();

        m_EndDataIndex = m_refArea.GetPositionBaseDataIndex(lastScrollPos);

        // Clamped to the last real or preview slot; 200 items and 10 previews cap it at 209.
        if (m_EndDataIndex >= m_refChartDataMgr.GetChartDataSize() + m_refChartDataMgr.GetPreviewCount())
            m_EndDataIndex = m_refChartDataMgr.GetChartDataSize() + m_refChartDataMgr.GetPreviewCount() - 1;
    }

    public boolean IsZoomInValid(int destCount)
    {
        int destVisibleDataRange = GetVisibleDataRange() - destCount;

        // Zooming in must leave at least 10 visible items and zooming out at most 500; 50 visible
        // with destCount 45 leaves 5, so it is refused.
        return destVisibleDataRange >= 10;
    }

    public boolean IsZoomOutValid(int destCount)
    {
        int destVisibleDataRange = GetVisibleDataRange() + destCount;

        return destVisibleDataRange <= 500;
    }

    public void SetChartDateType(ChartDateType dateType)
    {
        m_chartDateType = dateType;
    }

    public ChartDateType GetChartDateType()
    {
        return m_chartDateType;
    }

    public void SetChartDateType(int cycle)
    {
        // This int overload stores the cycle returned by GetChartDateCycle, not the date type.
        m_currentDateCycle = cycle;
    }

    public int GetChartDateCycle()
    {
        return m_currentDateCycle;
    }

    public void MoveDataIndex(int val)
    {
        // No clamping is done here, unlike in ResetIndexWithScrollPos.
        m_EndDataIndex += val;
    }

    public int GetXPosIndex(double xPos)
    {
        int calcValue = m_refArea.GetPositionBaseDataIndex((int) xPos);

        // Adds the first visible index to the on-screen index: end 120 with 50 visible gives start
        // 71, and x 70 at step 7 maps to 10, so the result is 81.
        int startIndex = (m_EndDataIndex - m_visibleDataRange) + 1;

        //startIndex가 0 미만일 경우 보정
        if (startIndex < 0)
            startIndex = 0;

        calcValue += startIndex;

        return calcValue;
    }


    public int GetDataViewWidth()
    {
        // Returns the cached width, which is 1 after SetDeviceSize, while the area or its bounds
        // are not yet set.
        if (m_refArea == null || m_refArea.GetDataAreaBounds() == null)
            return m_dataviewWidth;

        m_dataviewWidth = m_refArea.GetDataAreaBounds().getWidth();

        return m_dataviewWidth;
    }
}
