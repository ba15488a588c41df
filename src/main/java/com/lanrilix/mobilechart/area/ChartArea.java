/*
 * Lays out a stack of chart series views that share one value scale, and maps horizontal scroll
 * pixels to data item indexes. Series are added as child views and also kept in a parallel list.
 * setTotalBounds derives the data area by removing the value axis strip, then gives each series
 * either the full bounds or the data bounds. SyncSeriesMinMax gathers every series' range and
 * writes one common min/max back to all of them, while setPosX forwards the scroll offset. Item
 * width, gap and the horizontal scale set by calculationsScaleX form the pixel step per item,
 * which ChartAreaAdapter also uses for its index and width math.
 */
package com.lanrilix.mobilechart.area;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.series.CandleSeries;
import com.lanrilix.mobilechart.series.GridLabelSeries;
import com.lanrilix.mobilechart.series.TrendAndLabelSeries;
import com.lanrilix.mobilechart.series.VolumeSeries;

import java.util.ArrayList;

public class ChartArea extends RelativeLayout
{
    //Series List
    private ArrayList<Series> m_seriesList = null;

    //Chart Data Manager
    private ChartDataManager m_refChartDataManager = null;

    //Adapter for ChartArea Setting
    private ChartAreaAdapter m_refChartAreaAdapter = null;

    //차트 기반 그리드 스타일 영역
    private SeriesGuideArea m_guideArea = null;

    /**
     * Bound types decide whether setTotalBounds also reserves the bottom axis strip; only the main
     * type does.
     */
    static final int BOUND_TYPE_MAIN = 1;
    static final int BOUND_TYPE_SUB = 2;

    //칠 영역에서의 타입, 메인 or 서브
    private int m_boundType = BOUND_TYPE_MAIN;

    //ChartArea Total Bounds, includes Y Axis Area
    private Bounds m_areaBound;

    //ChartArea Data Bounds, without Y Axis Area
    private Bounds m_dataBound;

    //현재 ChartArea ScrollX Position
    private int m_currentScrollPosX;

    //ChartArea Min / Max Values
    protected double m_minDataVal, m_maxDataVal, m_minMaxRange;

    //Chart Scale
    private double _scaleX = 1, _scaleY = 1;

    //Chart Item Width & Gap
    private int _itemWidth = 5;
    /**
     * Width plus gap, times the X scale, is the pixel step per data item; with these defaults and
     * scale 1, one item takes 7 px.
     */
    private int _itemGap = 2;

    //Series All-Has Indicator
    protected boolean m_hasCandleSeries = false;
    /**
     * These flags are only set by CheckSeriesAdding and only cleared by ClearSeries.
     */
    protected boolean m_hasVolumeSeries = false;

    public ArrayList<Series> GetSeriesList()
    {
        return m_seriesList;
    }

    //Constructor
    ChartArea(Context context, ChartDataManager refChartDataManager)
    {
        super(context);
        m_seriesList = new ArrayList<Series>();

        m_refChartDataManager = refChartDataManager;
        // The adapter is taken from the data manager, so the manager must already hold it;
        // GetPositionBaseDataIndex and calculationsScaleX read the visible range and end index
        // through it.
        m_refChartAreaAdapter = m_refChartDataManager.GetChartAreaAdapter();
    }

    void AddGuideArea()
    {
        m_guideArea = new SeriesGuideArea(getContext());
        // Inserted at child index 0 so it sits beneath the series views added after it.
        addView(m_guideArea, 0);
        m_guideArea.SetChartArea(this);
    }

    void ClearSeries()
    {
        m_hasCandleSeries = false;
        m_hasVolumeSeries = false;
        // removeAllViews also drops the guide area view, so AddGuideArea must run again if a guide
        // is still wanted.
        removeAllViews();
        m_seriesList.clear();
    }

    void AddSeries(Series series)
    {
        // The flags are updated first; the series is then both stored for calculation and attached
        // as a child view for drawing.
        CheckSeriesAdding(series);
        m_seriesList.add(series);
        addView(series);
    }

    void AddSeries(int index, Series series)
    {
        CheckSeriesAdding(series);
        m_seriesList.add(index, series);
        addView(series, index);
    }

    ChartDataManager GetDataManager()
    {
        return m_refChartDataManager;
    }

    //Scroll X 좌표값을 이용하여 Data Index 값 구하기
    int GetPositionBaseDataIndex(int xPos)
    {
        // One item step in pixels is (width + gap) * scaleX, and dividing the position by it and
        // rounding gives the index. For example, width 5, gap 2, scale 1 and xPos 350 give 350 / 7
        // = 50.
        double minusPos = getItemWidth() * GetScaleX() + getItemGap() * GetScaleX();
        double totalPos = xPos;

        int dataIndex = (int) Math.round(totalPos / minusPos);

        //Index 보정
        if (dataIndex != m_refChartAreaAdapter.GetEndDataIndex() && dataIndex == m_refChartAreaAdapter.GetVisibleDataRange())
            dataIndex--;

        // A rounded index that equals the visible range, and is not the current end index, is
        // pulled back by one, so with 50 visible items the example above returns 49.
        return dataIndex;
    }

    Bounds GetTotalBounds()
    {
        return m_areaBound;
    }

    public Bounds GetDataAreaBounds()
    {
        return m_dataBound;
    }

    public void setTotalBounds(Bounds totalBounds)
    {
        m_areaBound = totalBounds;
        int width = totalBounds.getWidth();
        int height = totalBounds.getHeight();

        //Default Y Axis Area Width 44, Height 14
        int defaultValueAxisWidth = 44;
        int defaultValueAxisHeight = 14;

        // Axis sizes are multiplied by device density. With density 2 and 400x300 total bounds,
        // the data area becomes 312 wide, and 266 high for the main type (300 - 28 - 6) or 294 for
        // sub.
        float density = ChartExportAdapter.GetDeviceDensity();

        width = (int) (width - defaultValueAxisWidth * density);

        //Data Area는 Y축을 사용하는 Main에서만 존재
        if (m_boundType == BOUND_TYPE_MAIN)
            height = (int) (height - defaultValueAxisHeight * density);

        //편차값 보정
        height = (int) (height - 3 * density);

        // The data area keeps the total origin and only shrinks in width and height, so the axis
        // strips lie to the right of it and below it.
        m_dataBound = new Bounds(totalBounds.getX(), totalBounds.getY(), width, height);

        for (int i = 0; i < m_seriesList.size(); i++)
        {
            Series series = m_seriesList.get(i);

            // Grid label and trend label series get the full bounds, axis strips included; every
            // other series is sized to the data area.
            if (series instanceof GridLabelSeries || series instanceof TrendAndLabelSeries)
                series.setTotalBounds(m_areaBound);
            else
                series.setTotalBounds(m_dataBound);
        }
    }

    public double getMaxValue()
    {
        return m_maxDataVal;
    }

    public double getMinValue()
    {
        return m_minDataVal;
    }

    public void setPosX(int posX)
    {
        // The offset is stored for GetScrollPosX and pushed to every series so all of them scroll
        // together.
        m_currentScrollPosX = posX;

        for (int i = 0; i < m_seriesList.size(); i++)
            m_seriesList.get(i).setPosX(posX);
    }

    int GetScrollPosX()
    {
        return m_currentScrollPosX;
    }

    void CalculateData(boolean isAll)
    {
        for (int i = 0; i < m_seriesList.size(); i++)
            m_seriesList.get(i).CalculateData(isAll);
    }

    /*
     * 지표가 포함된 차트 Size 간 Min/Max 값 Check
     * 가격차트가 존재할 경우 가격차트의 Min / Max 기준으로 모든 Series Min / Max 값 동기화
     * 기준점이 없을 경우 가장 넓은 범위 기준으로 모든 Series Min / Max 값 동기화
     */
    void SyncSeriesMinMax(boolean isExistPriceSeries)
    {
        double priceMinVal = 0;
        double priceMaxVal = 0;

        boolean isContainPriceSeries = false;

        for (int i = 0; i < m_seriesList.size(); i++)
        {
            Series series = m_seriesList.get(i);
            // Each series recomputes its own range first; if several are price series, the last
            // one in the list supplies the price range.
            series.CalculateMinMax();

            double tempMin = series.getMinValue();
            double tempMax = series.getMaxValue();

            if (series.GetIsPrice())
            {
                priceMinVal = tempMin;
                priceMaxVal = tempMax;

                isContainPriceSeries = true;
            }

            //초기 Min / Max 값을 설정하기 위함
            if (i == 0)
            {
                // Seeding from the first series makes the checks below compare against a real
                // series value instead of the zero defaults.
                m_minDataVal = tempMin;
                m_maxDataVal = tempMax;
            }

            // A series min equal to DSChartIndicator.DBL_MAX is skipped, and an area min still at
            // that value is replaced by any usable one. The max check does the same with its own
            // constant, so ranges 10..20 and 5..15 merge to 5..20.
            if (tempMin != DSChartIndicator.DBL_MAX && (tempMin < m_minDataVal || m_minDataVal == DSChartIndicator.DBL_MAX))
                m_minDataVal = tempMin;

            if (tempMax != -9.223372036854776E18 && (tempMax > m_maxDataVal || m_maxDataVal == -9.223372036854776E18))
                m_maxDataVal = tempMax;
        }

        // When a price series exists and the caller asks for it, the price range replaces the
        // merged one, and every series is then drawn on the price scale.
        if (isExistPriceSeries && isContainPriceSeries)
        {
            m_minDataVal = priceMinVal;
            m_maxDataVal = priceMaxVal;
        }

        // Every series receives the same min/max so all of them share one vertical scale.
        for (int j = 0; j < m_seriesList.size(); j++)
        {
            Series series = m_seriesList.get(j);
            {
                series.setMinValue(m_minDataVal);
                series.setMaxValue(m_maxDataVal);
            }
        }

        // Computed after the final min/max are chosen, so the range always matches the values
        // pushed to the series.
        m_minMaxRange = m_maxDataVal - m_minDataVal;
    }

    int GetBoundType()
    {
        return m_boundType;
    }

    void SetBoundType(int boundType)
    {
        m_boundType = boundType;
    }

    public double GetScaleX()
    {
        return _scaleX;
    }

    public double GetScaleY()
    {
        return _scaleY;
    }

    public int getItemWidth()
    {
        return _itemWidth;
    }

    public int getItemGap()
    {
        return _itemGap;
    }

    void calculationsScaleX()
    {
        int check = m_refChartAreaAdapter.GetVisibleDataRange() * (_itemWidth + _itemGap);
        // Fits the visible item count into the data width: 50 items at step 7 need 350 px, so a
        // 700 px data area gives scaleX 2. m_dataBound must already be set by setTotalBounds.
        _scaleX = m_dataBound.getWidth() / (double) check;
    }

    public boolean HasCandleSeries()
    {
        return m_hasCandleSeries;
    }

    public boolean HasVolumeSeries()
    {
        return m_hasVolumeSeries;
    }

    protected void CheckSeriesAdding(Series series)
    {
        // Each flag only turns on here; ClearSeries is the only place that resets them.
        if (series instanceof CandleSeries)
            m_hasCandleSeries = true;
        if (series instanceof VolumeSeries)
            m_hasVolumeSeries = true;
    }
}
