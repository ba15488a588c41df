package com.lanrilix.mobilechart.area;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.common.ChartIndicatorConfig;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.painter.BrushBuilder;
import com.lanrilix.mobilechart.painter.ChartPainter;
import com.lanrilix.mobilechart.series.SeriesLineInfo;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;

import java.util.ArrayList;

/**
 * 하나의 단위 차트 객체가 되며 ChartArea에 구성되는 개별 차트의 기본 클래스.
 */
public abstract class Series extends View {

    /**
     * Reference used for the visible window (end index and visible range); SetChartDataManager
     * fills it from the data manager.
     */
    protected ChartAreaAdapter m_refChartAreaAdapter; // 참조하는 정보 가져오기

    protected Bounds m_totalBounds;

    protected double _maxValue;
    protected double _minValue;

    protected ChartDataManager m_refChartDataManager;
    /**
     * Position in this list matters. drawSeries draws entry 0 as volume bars when m_bDrawVolume is
     * set, and uses entries 2 and 3 as the oscillator bars and their below-zero style when
     * m_bDrawOscillator is set.
     */
    protected ArrayList<LineData> m_lineDataList = new ArrayList<LineData>(); // 라인 데이터 정보 관리
    protected ArrayList<SeriesLineInfo> m_lineInfoList = new ArrayList<SeriesLineInfo>();  // 라인 정보

    public class LineData
    {
        public double[] m_dataArray;    // 그리고자 하는 데이터.
        public int m_nLineColor;        // 선 색상.
        public int m_nLineWidth;        // 선 굵기.
        public boolean m_bLineShow;
    }


    protected ArrayList<Integer> m_standLineList = new ArrayList<Integer>(); // 기준가격 표시.
    protected int m_standLineColor = Color.BLACK;
    protected int m_downColor = Color.RED; // 마이너스 값을 표시할 때 색상.

    protected ChartIndicatorConfig m_indicatorConfig = new ChartIndicatorConfig();
    /**
     * Added to every x coordinate computed in this class.
     */
    protected int _posX = 0; // 그리기 시작 x 위치 offset.

    protected ChartArea m_parentChartArea = null;

    protected String m_sIndID; // 지표 아이디

    protected Paint m_textPaint; // 텍스트 그리기용 Paint 객체.

    boolean m_bIsPrice;     // 지표의 가격대를 구분한다.

    protected boolean m_bZerobase; // 그래프가 zerobase 인지 여부.
    protected boolean m_bDrawVolume; // 그래프가 volume bar 인지 여부.
    protected boolean m_bDrawOscillator;  // 그래프가 Oscillator 인지 여부.

    public Series(Context context) {
        super(context);

        m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_textPaint.setTypeface(GlobalStaticData.getInstance().getTypefaceLanrilix(context));
        // Label size is 10dp, converted to pixels for the current screen density.
        m_textPaint.setTextSize(ChartExportAdapter.ConvertDPToPX(10));
        m_refChartAreaAdapter = null;

        m_bIsPrice = false;

        m_bZerobase = false;
        m_bDrawVolume = false;
        m_bDrawOscillator = false;

    }

    /**
     * 시리즈 초기화 한다.
     * @param chartArea
     */
    public void InitSeries(ChartArea chartArea)
    {
        // chartArea.GetDataManager() must return a manager, because SetChartDataManager reads the
        // area adapter from it.
        this.SetChartArea(chartArea);
        this.SetChartDataManager(chartArea.GetDataManager());
    }

    /**
     * 차트 아이디를 지정함.
     * @param indID     차트 아이디.
     */
    public void SetIndID(String indID) {
        this.m_sIndID = indID;
    }

    /**
     * 화면 요청.
     */
    public void update() {
        this.invalidate();
    }

    /**
     * 실제 화면에 데이터 그려줌.
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn until setTotalBounds has been called.
        if (m_totalBounds == null)
        {
            return;
        }

        // item의 width 와 gap을 구함.
        double itemWidth = m_parentChartArea.getItemWidth() * m_parentChartArea.GetScaleX();
        double itemGap = m_parentChartArea.getItemGap() * m_parentChartArea.GetScaleX();

        // The visible window ends at the adapter's end index, spans the visible range, and is
        // clamped at 0. For example, end 99 and range 30 give indexes 70 to 99, while end 10 and
        // range 30 give 0 to 10.
        int startDataIndex = m_refChartAreaAdapter.GetEndDataIndex() - m_refChartAreaAdapter.GetVisibleDataRange() + 1;
        startDataIndex = startDataIndex < 0 ? 0 : startDataIndex;

        // The end index is not clamped to the data size; the drawing loops stop at each array's
        // length instead.
        int endDataIndex = m_refChartAreaAdapter.GetEndDataIndex();

        // 시작 위치가 데이터 크기를 넘으면 그리지 않는다.
        if (startDataIndex >= m_refChartDataManager.GetChartDataSize())
        {
            return;
        }

        drawSeries(canvas, startDataIndex, endDataIndex, itemWidth, itemGap);


    }

    /**
     * 차트에서 보여지는 데이터에 따라서 최대값과 최소값을 저장함.
     */
    public void CalculateMinMax() {

        // Long.MIN_VALUE and DBL_MAX act as "not yet set" markers, which SetMinMax replaces with
        // the first valid value. With zerobase the minimum starts at 0, so it only moves down for
        // negative values.
        _maxValue = Long.MIN_VALUE;
        _minValue = m_bZerobase ? 0 : DSChartIndicator.DBL_MAX;
        // Without a data manager the markers are left as they are and no margin is added.
        if (null == m_refChartDataManager) return;

        int nEndIndex = m_refChartAreaAdapter.GetEndDataIndex();
        int nStartIndex = nEndIndex - m_refChartAreaAdapter.GetVisibleDataRange() + 1;
        nStartIndex = nStartIndex < 0 ? 0 : nStartIndex;


        // Only shown lines count toward the range, so hidden lines can fall outside it.
        for(int i = 0; i < m_lineDataList.size(); i++)
        {
            LineData lineData = m_lineDataList.get(i);
            if (lineData.m_bLineShow) {
                SetMinMax(lineData.m_dataArray, nStartIndex, nEndIndex);
            }
        }

        // Adds 7% of the range above, and also below unless zerobase. For example, min 100 and max
        // 200 give an offset of 7, so the range becomes 93 to 207. A flat or empty range (gap 0 or
        // negative) gets no margin.
        double dGabMinMax = _maxValue - _minValue;
        if (dGabMinMax > 0)
        {
            double dPercent =  7;  // 차트위아래 7% 여백 치기

            double dOffset = (dGabMinMax  * dPercent) / 100;
            _maxValue += dOffset;
            if (!m_bZerobase) _minValue -= dOffset;
        }


    }

    /**
     * MAX MIN 설정  
     * @param dataArray  [IN] 대상 데이터
     * @param pos_start  [IN] 데이터 시작위치
     * @param pos_end    [IN]  데이터 종료 위치
     */
    public void SetMinMax(double[] dataArray, int pos_start, int pos_end) {

        // Results accumulate into _maxValue and _minValue across calls; CalculateMinMax resets
        // them first. pos_end is inclusive, and indexes past the array end are ignored.
        if (null == dataArray) return;
        int nArrayLength = dataArray.length;

        int nIndex = pos_start;
        while (nIndex <= pos_end && nIndex < nArrayLength) {
            double dValue = dataArray[nIndex];
            // Only DBL_MAX counts as empty here, while the drawing loops skip DBL_MIN as well.
            if (dValue != DSChartIndicator.DBL_MAX)  // 빈데이터 MAX로 체크
            {
                if (dValue > _maxValue || Long.MIN_VALUE == _maxValue) {
                    _maxValue = dValue;
                }
 
                if (dValue < _minValue || DSChartIndicator.DBL_MAX == _minValue) {
                    _minValue = dValue;
                }
            }
            ++nIndex;
        }

    }

    /**
     * 실제 데이터가 있는 계산. 계산된 내용을 토대로 다시 그림.
     * @param canvas        캔버스 객체.
     * @param startIndex    데이터 시작.
     * @param endIndex      데이터 끝.
     * @param itemWidth     아이템 너비.
     * @param itemGap       아이템 간격.
     */
    protected void drawSeries(Canvas canvas, int startIndex, int endIndex, double itemWidth, double itemGap)  {

        // Lines are drawn in list order, so later lines paint over earlier ones.
        for(int i = 0; i < m_lineDataList.size(); i++)
        {
            LineData lineData = m_lineDataList.get(i);
            if (null == lineData || !lineData.m_bLineShow) continue;

            // 데이터가 없는 경우는 그리지 않는다.
            if (lineData.m_dataArray == null ||
                    lineData.m_dataArray.length == 0) continue;

            // For a volume series, entry 0 is drawn as bars instead of a line.
            if (m_bDrawVolume && i == 0)
            {
                DrawVolume(canvas, startIndex, endIndex, itemWidth, itemGap);
            }
            else if (m_bDrawOscillator && i == 2)
            {
                ArrayList<RectF> aryRectSubF = new ArrayList<>();
                ArrayList<RectF> aryRectSubB = new ArrayList<>();

                // Entry 2 supplies the bar values. Bars at or above zero use its color and width,
                // and a width of 0 is drawn as 1.
                LineData lineOscillSub = this.m_lineDataList.get(2);
                int nLineWidthF = (lineOscillSub.m_nLineWidth == 0) ? 1 : lineOscillSub.m_nLineWidth;
                int nLineColorF = lineOscillSub.m_nLineColor;

                int  nLineWidthB = 1;
                int nLineColorB = m_downColor;
                // Bars below zero use entry 3's color and width when it exists, otherwise width 1
                // and m_downColor.
                if (this.m_lineDataList.size() > 3)
                {
                    LineData lineOscillSubB = this.m_lineDataList.get(3);
                    nLineWidthB = (lineOscillSubB.m_nLineWidth == 0) ? 1 : lineOscillSubB.m_nLineWidth;
                    nLineColorB = lineOscillSubB.m_nLineColor;
                }

                GetVerticalDataDrawPointList(lineOscillSub.m_dataArray,
                        aryRectSubF,
                        aryRectSubB,
                        startIndex,
                        endIndex,
                        itemWidth,
                        itemGap);

                ChartPainter.DrawLineList(canvas,
                        aryRectSubF,
                        nLineWidthF,
                        nLineColorF);

                ChartPainter.DrawLineList(canvas,
                         aryRectSubB,
                         nLineWidthB,
                         nLineColorB);
            }
            else
            {
                // Empty values are dropped, so the path joins the points on either side of a gap.
                ArrayList<Point> ptList = new ArrayList<Point>();
                GetDataDrawPointList(lineData.m_dataArray, ptList, startIndex, endIndex, itemWidth, itemGap);
                ChartPainter.DrawLinePath(lineData.m_nLineWidth, lineData.m_nLineColor, canvas, ptList);
            }

        }

        // 기준가 표시.
        if (m_standLineList.size() > 0)
        {
            Paint paint = BrushBuilder.GetLineBrush(1, m_standLineColor);
            float Xpos = _posX;
            // Spans from _posX to the right edge of the last visible item. For example, width 10,
            // gap 2 and indexes 0 to 4 give Xend = _posX + 10 + 12*4 = _posX + 58.
            float Xend = (int)(Xpos + itemWidth + (itemWidth + itemGap) * (endIndex - startIndex));
            for(int i = 0; i < m_standLineList.size(); i++) {
                // Each stand line value is converted as a price, so it shares the parent area's y
                // scale.
                float Ypos = (int) priceToPosY(m_standLineList.get(i));
                canvas.drawLine(Xpos, Ypos, Xend, Ypos, paint);
            }
        }
    }

    /**
     * 실제 출력을 위한 pixel 값을 계산한다.
     * @param rawDataList   원시 데이터.
     * @param ptList        결과 값.
     * @param startIndex    데이터 시작.
     * @param endIndex      데이터 끝.
     * @param itemWidth     아이템 너비.
     * @param itemGap       아이템 간격.
     */
    protected void GetDataDrawPointList(double[] rawDataList, ArrayList<Point> ptList, int startIndex, int endIndex, double itemWidth, double itemGap)
    {
        Point pt = null;
        // rawDataList must be non-null; drawSeries filters out null arrays before calling. Points
        // are appended, and ptList is not cleared first.
        int nListSize = rawDataList.length;

        int nIndex = startIndex;
        while (nIndex <= endIndex && nIndex < nListSize)
        {
            double pos_y = rawDataList[nIndex];

            if (pos_y != DSChartIndicator.DBL_MAX && pos_y != DSChartIndicator.DBL_MIN)  // 빈데이터 처리
            {
                pt = new Point();
                 // x is the center of the item. For example, width 10, gap 2 and the fourth
                 // visible item give _posX + 5 + 12*3 = _posX + 41.
                 pt.x = (int) (_posX + itemWidth/2.0 + (itemWidth + itemGap)*(nIndex - startIndex));
                 pt.y = (int) priceToPosY(pos_y);

                 ptList.add(pt);

            }
            nIndex++;
        }
    }

    /**
     * 시리즈 전체 Bounds 를 세팅한다.
     * @param rect  Bounds 정보.
     */
    public void setTotalBounds(Bounds rect) {
        this.m_totalBounds = rect;
    }

    /**
     * 현재 최대값을 리턴한다.
     * @return max.
     */
    public double getMaxValue() { return _maxValue; }

    /**
     * 현재 최소값을 리턴한다.
     * @return min.
     */
    public double getMinValue() { return _minValue; }

    /**
     * 최대값을 설정함.
     * @param value value.
     */
    public void setMaxValue(double value) { this._maxValue = value; }
    /**
     * 최소값을 설정함.
     * @param value value.
     */
    public void setMinValue(double value) {this._minValue = value; }

    /**
     * 가격대 차트를 설정함.
     * @param bIsPrice
     */
    public void SetIsPrice(boolean bIsPrice) {m_bIsPrice = bIsPrice; }
    /**
     * 가격대 차트 설정값을 가져옴.
     */
    public boolean GetIsPrice() { return m_bIsPrice;}

    /**
     * 시리즈에 삽입된 지표 설정입력값.
     * @param indicator  지표설정입력값.
     */
    public abstract void ImportSettingData(ChartIndicator indicator);

    /**
     * 이동 평균선 가격대 여부 판별
     * @return 가격대 이동평균 계열 여부. 기본은 false.
     */
    public boolean IsPriceMA() {return false; }

    /**
     * 시리즈에 표시할 데이터를 계산함.
     * @param isDayReset 재계산 구분값.
     */
    public abstract void CalculateData(boolean isDayReset);

    /**
     * 원하는 Index 위치의 데이터값. 기본은 0을 리턴한다.
     * @param startIndex 입력값 시작위치
     * @param endIndex 입력값 끝위치
     * @return 데이터값.
     */
    public double GetDataFromIndex(int startIndex, int endIndex) { return 0; }

    /**
     * 가격을 현재 그려지는 y pos로 환산한다.
     * @param posY          환산할 가격.
     * @return value        가격에 해당하는 y pos.
     */
    protected double priceToPosY(double posY)
    {
        // Uses the parent area's max and range rather than this series' own, so all series in an
        // area share one y scale. The parent max maps to 0, and max minus range maps to the data
        // area height.
        double graphHeight = m_parentChartArea.GetDataAreaBounds().getHeight();

        // For example, height 200, max 207, range 114 and price 150 give 200*57/114 = 100. A range
        // of 0 makes this division yield infinity or NaN.
        return (graphHeight * (m_parentChartArea.getMaxValue() - posY)) / m_parentChartArea.m_minMaxRange;
    }

    /**
     * 시리즈 라인객체 정보.
     * @return 시리즈 라인객체 정보
     */
    public ArrayList<SeriesLineInfo> GetSeriesLineInfoList() { return m_lineInfoList; }

    /**
     * Text Paint.
     * @return Paint객체.
     */
    public Paint GetTextPaint() { return m_textPaint; }


    /**
     * 부모차트영역 객체 삽입.
     * @param chartArea 부모차트영역.
     */
    public void SetChartArea(ChartArea chartArea) {
        this.m_parentChartArea = chartArea;
    }



    /**
     * 데이터 매니저 삽입.
     * @param chartDataManager 데이터 매니저.
     */
    protected void SetChartDataManager(ChartDataManager chartDataManager) {
        this.m_refChartDataManager = chartDataManager;
        this.m_refChartAreaAdapter = this.m_refChartDataManager.GetChartAreaAdapter();
    }


    /**
     * 그려지는 데이터의 위치.
     * @return 그려지는 데이터의 위치(x).
     */
    public int getPosX() {
        return _posX;  // 원점 X 좌표
    }

    /**
     * 그려지는 데이터의 위치를 설정함.
     * @param posX x위치 값.
     */
    public void setPosX(int posX) {
        // Only stores the value; no redraw is requested here.
        if (this._posX != posX) {
            this._posX = posX;
        }
    }

    /**
     * 오실레이터 세로 막대 좌표 계산
     * @param rawDataList [in] 대상 데이터
     * @param ptListUp    [out] 0 이상 값의 막대 좌표
     * @param ptListDn    [out] 0 미만 값의 막대 좌표
     * */
    protected void GetVerticalDataDrawPointList(double[] rawDataList,
                                      ArrayList<RectF> ptListUp,
                                      ArrayList<RectF> ptListDn,
                                      int startIndex,
                                      int endIndex,
                                      double itemWidth,
                                      double itemGap)
    {
        if (rawDataList == null) return;

        RectF rtS = null;
        int nListSize = rawDataList.length;

        int nIndex = startIndex;
        while (nIndex <= endIndex && nIndex < nListSize)
        {
            double pos_y = rawDataList[nIndex];

            if (pos_y != DSChartIndicator.DBL_MAX && pos_y != DSChartIndicator.DBL_MIN)  // 빈데이터 처리
            {
                rtS = new RectF();

                // Each bar is a zero-width rectangle: a vertical segment at the item center, from
                // the value to the zero line.
                rtS.left = (int) (_posX + itemWidth/2.0 + (itemWidth + itemGap)*(nIndex - startIndex));
                rtS.right = rtS.left;
                rtS.top = (int) priceToPosY(pos_y);
                rtS.bottom = (int) priceToPosY(0);

                // A value of exactly zero goes to the up list.
                if (pos_y >= 0)
                {
                    ptListUp.add(rtS);
                }
                else
                {
                    ptListDn.add(rtS);
                }
            }
            nIndex++;
        }

    }

    /**
     * 볼륨 Data Draw
     * @param canvas
     * @param startIndex
     * @param endIndex
     * @param itemWidth
     * @param itemGap
     */
    protected void DrawVolume(Canvas canvas, int startIndex, int endIndex, double itemWidth, double itemGap)
    {
        // When the maximum is exactly 0, which happens when all visible volumes are zero and no
        // margin was added, nothing is drawn.
        if ( 0.0 == _maxValue) return;
        int nValueCount = 0;
        nValueCount = this.m_lineDataList.get(0).m_dataArray.length;
        if (startIndex >= nValueCount)
        {
            return;
        }


         ArrayList<RectF> aryRtS = new ArrayList<>();

        double dH = m_totalBounds.getHeight();

        RectF rtS = null;

        for (int i = startIndex; i <= endIndex; i++ )
        {

            // 가용 데이터 넘어서는 경우 처리
            if (i >= nValueCount) break;
            double dVolume = this.m_lineDataList.get(0).m_dataArray[i];

            rtS = new RectF();
            // Bars start at the left edge of the item, unlike line points, which are centered.
            rtS.left = (float)(_posX + ((i - startIndex) * (itemWidth + itemGap)));
            double dTop = priceToPosY(dVolume);

            // 거래량이 있는데 막대 높이가 1px 미만이면 최소 1px로 표시
            if ((int)(dH - dTop) < 1 && dVolume > 0 )
            {
                dTop = dH - 1;
            }
            rtS.top = (float) dTop;

            rtS.right = rtS.left + (float)itemWidth;

            // Bars stand on the bottom of m_totalBounds, while their tops come from priceToPosY,
            // which scales by the data area height.
            rtS.bottom = (float) dH;

            aryRtS.add(rtS);
        }



        ChartPainter.DrawRectList(canvas,
                        aryRtS,
                        this.m_lineDataList.get(0).m_nLineColor,
                        true);


    }


}
