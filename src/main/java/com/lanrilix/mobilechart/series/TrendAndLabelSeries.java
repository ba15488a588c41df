/*
 * Draws the overlay for a price chart area: a value axis column at the right edge, date labels
 * along the bottom, and boxed labels for the latest close price and volume. drawSeries runs the
 * steps in a fixed order. DrawHorizontalGrid must run before the close and volume labels because
 * it recomputes m_nTextSize and sets the text size of m_closeTextBrush, which those labels use.
 * UpdateHorizontalGridInfo fills the _yGrid fields from _minValue and _maxValue, and
 * DrawHorizontalGrid reads them to place the value labels. The Enable methods turn on the value
 * labels, the date labels and the close and volume boxes, which are all off until called; prices,
 * volumes, dates and times are read by bar index from m_refChartDataManager's lists.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.seldabex.most.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The settings and calculation overrides are empty, so every value drawn is read from the shared
 * data manager at draw time.
 */
public class TrendAndLabelSeries extends Series
{
    /**
     * Pixels added after a measured date label so the next label keeps clear of it.
     */
    private final int AXIS_LABEL_WIDTH_GAP = 20;

    /**
     * Label box colors: blue when the value rose against its comparison point, red when it fell,
     * dark gray when equal.
     */
    protected final int COLOR_RED = Color.rgb(214, 40, 88);
    protected final int COLOR_BLUE = Color.rgb(7, 119, 204);
    protected final int COLOR_SAME = Color.parseColor("#333333");

    /**
     * Axis label height and bottom gap in dp; they are scaled by m_density where used.
     */
    public static final int AXIS_LABEL_HEIGHT = 14;
    public static final int AXIS_LABEL_HEIGHT_GAP = 3;

    /**
     * DrawTrend only sets this paint's color; nothing in this class draws with it.
     */
    Paint m_trendBrush = new Paint();
    private boolean m_isDrawYClosePriceLabel = false;
    private boolean m_hasValueLabel = false;
    private boolean m_hasDateLabel = false;
    /**
     * Value-axis layout written by UpdateHorizontalGridInfo: start is the top label value and step
     * is the spacing. The count can be fractional after halving, e.g. 5.75, which gives six passes
     * of DrawHorizontalGrid's loop.
     */
    private double _yGridCount, _yGridValueStart, _yGridValueStep;
    private enum PRICE_COMPARE {SAME, HIGH, LOW}
    private float m_density = ChartExportAdapter.GetDeviceDensity();
    /**
     * Starts at 11 dp for the date paint. DrawHorizontalGrid overwrites it whenever it gets past
     * its early return, and the close and volume boxes size themselves from it.
     */
    private int m_nTextSize = (int)(11 * m_density);

    private Paint m_vGridLineBrush;
    private Paint m_dateBrush;
    private Paint m_textBrush;
    private Paint m_dateBGBrush, m_dateStrokeBrush;
    private Paint m_areaBrush;
    private Paint m_minMaxAreaBrush;
    private Paint m_hGridLineBrush;
    private Paint m_closeTextBrush;

    /**
     * Builds every paint once. m_closeTextBrush gets its text size only later, in
     * DrawHorizontalGrid. The date-label fill and border share one color resource.
     */
    public TrendAndLabelSeries(Context context)
    {
        super(context);
        m_vGridLineBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_vGridLineBrush.setColor(0xDDDDDDDD);

        m_dateBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_dateBrush.setColor(0xFF4E4E4E);
        m_dateBrush.setTextSize(m_nTextSize);
        m_dateBrush.setTypeface(GlobalStaticData.getInstance().getTypefaceLanrilix(context));

        m_textBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_textBrush.setColor(0xFF4E4E4E);
        m_textBrush.setTypeface(GlobalStaticData.getInstance().getTypefaceLanrilix(context));

        m_dateBGBrush = new Paint();
        m_dateStrokeBrush = new Paint();

        m_dateBGBrush.setColor(context.getResources().getColor(R.color.Color09));
        m_dateStrokeBrush.setColor(context.getResources().getColor(R.color.Color09));

        m_areaBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_areaBrush.setColor(Color.rgb(255, 255, 255));
        // Stroke style, so DrawSeriesAreaRect draws outlines rather than filled areas.
        m_areaBrush.setStyle(Paint.Style.STROKE);

        m_minMaxAreaBrush = new Paint();
        m_minMaxAreaBrush.setColor(Color.rgb(255, 255, 255));

        m_hGridLineBrush = new Paint();
        m_hGridLineBrush.setColor(0xDDDDDDDD);

        m_closeTextBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_closeTextBrush.setTypeface(GlobalStaticData.getInstance().getTypefaceLanrilix(context));
    }

    /**
     * Both overrides are empty: this series computes nothing ahead of drawing.
     */
    @Override
    public void ImportSettingData(ChartIndicator settingData)
    {
    }

    @Override
    public void CalculateData(boolean bAddAsLast)
    {
    }

    @Override
    protected void drawSeries(Canvas canvas, int nStartIndex, int nEndIndex, double dLabelWidth, double dLabelGap)
    {
        // The label column background is painted before its text and the outline after it. The
        // close and volume boxes come last so they sit on top of the value labels and use the text
        // size just computed.
        DrawTrend(canvas);
        DrawHorizontalGrid(canvas);
        DrawSeriesAreaRect(canvas);
        DrawVerticalGrid(canvas, nStartIndex, nEndIndex, dLabelWidth, dLabelGap);
        DrawClosePriceLabel(canvas, nEndIndex);
        DrawVolumeLabel(canvas, nEndIndex);
    }


    protected void DrawVolumeLabel(Canvas canvas, int nEndIndex)
    {
        if (m_isDrawYClosePriceLabel == false) return;
        if (m_parentChartArea.HasVolumeSeries() == false) return;
        // Clamps the end index to the last bar; an empty data set gives -1 and the method stops.
        int ndataCount = m_refChartDataManager.GetChartDataSize();
        if(nEndIndex >= ndataCount)
            nEndIndex = ndataCount - 1;
        if (nEndIndex < 0) return;

        ArrayList<Double> vdList = m_refChartDataManager.GetDataList(ChartDataType.VOLUME , 0);

        double dPrice = vdList.get(nEndIndex);
        // With no previous bar the previous volume stays 0, so a first bar with positive volume
        // counts as a rise.
        double dPrev = 0.0;

        PRICE_COMPARE pc = PRICE_COMPARE.SAME;

        int nPrevIndex = nEndIndex - 1;

        if (nPrevIndex >= 0)
            dPrev = vdList.get(nPrevIndex);

        if (dPrice > dPrev)
            pc = PRICE_COMPARE.HIGH;
        else if (dPrice < dPrev)
            pc = PRICE_COMPARE.LOW;

        int dwDrawColor = COLOR_SAME;

        switch(pc)
        {
            case HIGH:
                dwDrawColor = COLOR_BLUE;
                break;
            case LOW:
                dwDrawColor = COLOR_RED;
                break;
            default:
                dwDrawColor = COLOR_SAME;
        }

        // The box is placed vertically at the volume mapped through priceToPosY, inside the 44 dp
        // label column.
        float posY = (float)priceToPosY(dPrice);
        float posX = GetLabelXDrawPosX();
        String strVolume = null;
        int nWidth  = (int)(44 * m_density);

        m_closeTextBrush.setStrokeWidth(0);
        m_closeTextBrush.setColor(dwDrawColor);
        m_closeTextBrush.setStyle(Paint.Style.FILL);
        // The box runs from half a text height plus 2 px above posY to one text height below it;
        // the white text baseline is half a text height below posY.
        float posTextY = posY - m_nTextSize/2 -2;
        canvas.drawRect(posX , posTextY, posX + nWidth, posY+m_nTextSize, m_closeTextBrush);
        m_closeTextBrush.setColor(Color.WHITE);
        // Large volumes are shortened and truncated by the int cast: above one billion they show
        // in millions with M, above one million in thousands with K. For example, 2,500,000,000
        // shows 2,500M and 3,400,000 shows 3,400K.
        if(dPrice > 1000000000)
            strVolume = String.format("%,d", (int)(dPrice/1000000)) + "M";
        else if(dPrice > 1000000)
            strVolume = String.format("%,d", (int)(dPrice/1000.0)) + "K";
        else
            strVolume = String.format("%,d", (int)dPrice);

        canvas.drawText(strVolume, posX, posY + m_nTextSize/2, m_closeTextBrush);
    }


    protected void DrawTrend(Canvas canvas)
    {
        m_trendBrush.setColor(Color.RED);
    }

    /**
     * Outlines the whole series area, then draws a 1 px vertical line at the left edge of the
     * label column, one pixel left of where label text starts.
     */
    private void DrawSeriesAreaRect(Canvas canvas)
    {
        canvas.drawRect(0, 0, (float)m_refChartAreaAdapter.GetTotalWidth(), m_totalBounds.getHeight(), m_areaBrush);
        canvas.drawRect(GetLabelXDrawRectPosX(), 0, GetLabelXDrawRectPosX() + 1f, m_totalBounds.getHeight(), m_areaBrush);
    }


    // --------- draw horizontal grid ----------//

    private void DrawHorizontalGrid(Canvas canvas)
    {
        // Fills the label column, from its separator line to the right edge, with the white paint
        // beneath the value labels.
        canvas.drawRect(GetLabelXDrawRectPosX(), 0, _posX + m_totalBounds.getWidth(), m_totalBounds.getHeight(), m_minMaxAreaBrush);

        // When either bound equals its compared constant, the grid and labels are skipped and only
        // the background remains; the text sizes then keep their last values.
        if (_maxValue == -9.223372036854776E18 || _minValue == DSChartIndicator.DBL_MAX) return;

        UpdateHorizontalGridInfo();

        int nLastLabelBottom = (int)(AXIS_LABEL_HEIGHT * m_density) /2;
        double dValue = m_parentChartArea.getMaxValue();
        int nHeight = m_parentChartArea.GetDataAreaBounds().getHeight();
        int nPrecision = 1;

        // Scales the top value below ten million and records the factor. A max of 250,000,000
        // becomes 2,500,000 with nPrecision 100, so every label is divided by 100 and "*100" is
        // printed at the bottom.
        while (dValue >= 10000000.0)
        {
            dValue /= 10.0;
            nPrecision *= 10;
        }
        // Picks a smaller font for longer labels. With more than two decimals it uses 7.5 dp above
        // 1000, else 8.5 dp; otherwise it uses 9.5 dp below one million, else 8.5 dp. Both text
        // paints get the result.
        if (m_refChartDataManager.m_nDecimal > 2)
        {
            if (dValue > 1000)
                m_nTextSize = (int) (m_density * 7.5);
            else
                m_nTextSize = (int) (m_density * 8.5);
        }
        else
        {
            if (dValue < 1000000)
                m_nTextSize = (int) (m_density * 9.5);
            else
                m_nTextSize = (int) (m_density * 8.5);
        }
        m_textBrush.setTextSize(m_nTextSize);
        m_closeTextBrush.setTextSize(m_nTextSize);

        int nLabelHeightGap = (int) (AXIS_LABEL_HEIGHT * m_density / 2);


        String strValue = "";
        double dPrice = 0;

        // Walks down from the top grid value. A label is drawn only when value labels are on, its
        // top is at or below the previous label's bottom (half a label height from the top for the
        // first), and it fits above the data area's bottom.
        for (long i = 0; i < _yGridCount; i++)
        {
            dPrice = _yGridValueStart - i * _yGridValueStep;
            double dPos = priceToPosY(dPrice);

            if (m_hasValueLabel && i >= 0 && nLastLabelBottom <= dPos && dPos + nLabelHeightGap <= nHeight)
            {
                // addComma still picks the decimals from the data manager when the parent area has
                // a candle series.
                strValue = addComma(dPrice / nPrecision, 0);
                canvas.drawText(strValue, GetLabelXDrawPosX(), (float) dPos + m_nTextSize / 2, m_textBrush);
                nLastLabelBottom = (int) dPos + nLabelHeightGap;
            }
        }
        if (nPrecision > 1)
        {
            canvas.drawText("*" + Integer.toString(nPrecision), GetLabelXDrawPosX(), m_parentChartArea.GetDataAreaBounds().getHeight(), m_textBrush);
        }
    }


    private PRICE_COMPARE CheckClosePriceType(int nEndIndex)
    {
        double dPrice = 0.0;
        double dPrev = 0.0;

        int nPrevIndex = nEndIndex - 1;
        ArrayList<Double> vdList = m_refChartDataManager.GetDataList(ChartDataType.CLOSE , 0);

        int nSize = vdList.size();

        // Compares the newest close with m_yesterdayPrice and ignores nEndIndex; an empty list or
        // a zero previous price gives SAME.
        if(m_refChartDataManager.m_bShowCurrentDiff ==true)     //마지막 데이터 전일대비로 표시.
        {
            if (nSize == 0)
                return PRICE_COMPARE.SAME;
            dPrice = vdList.get(nSize - 1);
            dPrev = m_refChartDataManager.m_yesterdayPrice;

            if (dPrev == 0.0)
                return PRICE_COMPARE.SAME;
        }
        else           //차트 마지막 데이터 전고점 전저점으로 표시.
        {
            // Compares the bar at nEndIndex with the one before it; either index out of range,
            // including nEndIndex 0, gives SAME.
            if (nEndIndex < 0 || nEndIndex >= nSize) return PRICE_COMPARE.SAME;
            if (nPrevIndex < 0 || nPrevIndex >= nSize) return PRICE_COMPARE.SAME;

            dPrice = vdList.get(nEndIndex);
            dPrev = vdList.get(nPrevIndex);
        }

        if (dPrice > dPrev)
            return PRICE_COMPARE.HIGH;
        else if (dPrice < dPrev)
            return PRICE_COMPARE.LOW;

        return PRICE_COMPARE.SAME;
    }

    /**
     * Returns the percent change from dStdPrice to dCurPrice with two decimals, or with itemFloat
     * decimals when that is above two. Both prices are first truncated to unit's precision, then
     * the percent is rounded half away from zero. For example, 101.234 against 100 gives 123.4,
     * rounded to 123 and returned as 1.23.
     */
    protected double GetDiffPer(double dCurPrice, double dStdPrice)
    {
        double unit = 10000.0;
        double dUnit = 100.0;

        if(m_refChartDataManager.m_itemFloat > 2)
        {
            dUnit = Math.pow(10, m_refChartDataManager.m_itemFloat);
            unit = dUnit * 100.0;
        }
        // Casting to long truncates toward zero, dropping digits beyond unit's precision.
        dCurPrice = (long)(dCurPrice * unit);
        dStdPrice = (long)(dStdPrice * unit);
        dStdPrice /= unit;
        dCurPrice /= unit;

        double diff = dCurPrice - dStdPrice;
        if (diff > 0)
        {
            diff = (int)((diff / dStdPrice * unit) + 0.5);
        }
        else
        {
            diff = (int)((diff / dStdPrice * unit) - 0.5);
        }
        return diff / dUnit;
    }


    private void DrawClosePriceLabelAsType(int nIndex, PRICE_COMPARE pc, Canvas canvas)
    {
        ArrayList<Double> vdList = m_refChartDataManager.GetDataList(ChartDataType.CLOSE , 0);

        int dwDrawColor = COLOR_SAME;

        switch(pc)
        {
            case HIGH:
                dwDrawColor = COLOR_BLUE;
                break;
            case LOW:
                dwDrawColor = COLOR_RED;
                break;
            default:
                dwDrawColor = COLOR_SAME;
        }

        int nSize = vdList.size();

        if (nIndex < 0 || nIndex >= nSize)
            return;

        double dPrice = 0;
        double dDiffPrice = 0;


        // In current-diff mode the price and change come from the newest close against
        // m_yesterdayPrice, so nIndex only gates the range check above. The change stays 0 unless
        // that previous price is positive.
        if(m_refChartDataManager.m_bShowCurrentDiff == true)
        {
            dPrice = vdList.get(nSize-1);
            dDiffPrice = 0;

            if (m_refChartDataManager.m_yesterdayPrice > 0)
            {
                double yesterdayPrice = m_refChartDataManager.m_yesterdayPrice;
                double diff = dPrice - yesterdayPrice;
                if (diff > 0)
                    dDiffPrice = (int)(diff / yesterdayPrice * 10000 + 0.5) / 100.0;
                else
                    dDiffPrice = (int)(diff / yesterdayPrice * 10000 - 0.5) / 100.0;
            }

        }
        else
        {
            dPrice = vdList.get(nIndex);
            dDiffPrice = 0;

            // Compares with the previous bar's close; the first bar shows 0.00%.
            if(nIndex>0)
            {
                double yesterdayPrice = vdList.get(nIndex-1);
                double diff = dPrice - yesterdayPrice;
                if (diff > 0)
                    dDiffPrice = (int)(diff / yesterdayPrice * 10000 + 0.5) / 100.0;
                else
                    dDiffPrice = (int)(diff / yesterdayPrice * 10000 - 0.5) / 100.0;
            }
        }

        float posY = (float)priceToPosY(dPrice);
        float posX = GetLabelXDrawPosX();
        String strVolume = null;
        int nWidth  = (int)(44 * m_density);

        m_closeTextBrush.setStrokeWidth(0);
        m_closeTextBrush.setColor(dwDrawColor);
        m_closeTextBrush.setStyle(Paint.Style.FILL);

        // Two stacked boxes in the label column, both in the comparison color: the price box
        // around posY and the change box directly below it.
        canvas.drawRect(posX, posY - m_nTextSize/2 -2 , posX + nWidth, posY+m_nTextSize, m_closeTextBrush);
        canvas.drawRect(posX, posY + m_nTextSize, posX + nWidth, posY + m_nTextSize*2   + m_nTextSize/2 , m_closeTextBrush);

        m_closeTextBrush.setColor(Color.WHITE);

        // The price text comes from addComma; the change is printed with two decimals and a
        // percent sign.
        strVolume = addComma(dPrice,0);
        canvas.drawText(strVolume, posX, posY + m_nTextSize/2, m_closeTextBrush);
        canvas.drawText(new String(String.format("%.2f%%", (float)dDiffPrice)), posX, posY + m_nTextSize*2 , m_closeTextBrush);
    }


    /**
     * Draws only when enabled and the parent area has a candle series. A negative index from an
     * empty data set is rejected inside both methods called here.
     */
    private void DrawClosePriceLabel(Canvas canvas, int nEndIndex)
    {
        if(m_isDrawYClosePriceLabel == false) return;
        if(m_parentChartArea.HasCandleSeries() == false) return;

        int ndataCount = m_refChartDataManager.GetChartDataSize();
        if (nEndIndex >= ndataCount)
            nEndIndex = ndataCount - 1;

        PRICE_COMPARE pc = CheckClosePriceType(nEndIndex);
        DrawClosePriceLabelAsType(nEndIndex, pc, canvas);
    }


    /**
     * Reports whether the step from the previous bar to the current one starts a new date-axis
     * section. Dates are read as year*10000 + month*100 + day, as MakePrintDateLabel decodes them,
     * and times as hour*100 + minute.
     */
    private boolean IsDateLineChanged(double dPrev, double dPrevT, double dCurrent, double dCurrentT)
    {
        boolean bChanged = false;
        int nPrev, nCurrent;

        switch (m_refChartAreaAdapter.GetChartDateType())
        {
            // Day charts mark each month change; dividing by 100 drops the day.
            case DAY:
                nPrev = (int)dPrev / 100;
                nCurrent = (int)dCurrent / 100;
                if (nPrev != nCurrent)
                {
                    bChanged = true;
                }
                break;
            // Week charts mark a month change only when the new month is 1, 4, 7 or 10, the first
            // month of each quarter.
            case WEEK:
                nPrev = (int)dPrev / 100;
                nCurrent = (int)dCurrent / 100;
                if (nPrev != nCurrent)
                {
                    nCurrent %= 100;
                    if (nCurrent == 1 || nCurrent == 4 || nCurrent == 7 || nCurrent == 10)
                    {
                        bChanged = true;
                    }

                }
                break;
            // Month charts mark each year change.
            case MONTH:
                nPrev = (int)dPrev / 10000;
                nCurrent = (int)dCurrent / 10000;
                if (nPrev != nCurrent)
                {
                    bChanged = true;
                }
                break;
            // Year charts mark every year whose last digit is 0; the previous value plays no part.
            case YEAR:
                nPrev = (int)dPrev / 10000;
                nCurrent = (int)dCurrent / 10000 % 10;
                if ( nCurrent == 0 )
                    bChanged = true;
                break;
            // Tick charts mark a date change or an hour change.
            case TICK:
                if (dPrev != dCurrent)
                    bChanged = true;
                else
                {
                    nPrev = (int)dPrevT / 100;
                    nCurrent = (int)dCurrentT / 100;
                    if (nPrev != nCurrent)
                        bChanged = true;
                }
                break;
            // Other types, including MINUTE, mark a date change at once, and the inner break
            // leaves the switch. Within one day, cycles of 10 or less also mark hours. With a 5
            // cycle, 10:00 to 10:05 is marked (same hour, previous minute 0), 09:55 to 10:00 is
            // not (new hour, minute 0), and 09:55 to 10:05 is marked.
            default:
            {
                nPrev = (int) dPrev;
                nCurrent = (int) dCurrent;
                if (nPrev != nCurrent)
                {
                    bChanged = true;
                    break;
                }

                int nChartDataPeriod = m_refChartAreaAdapter.GetChartDateCycle();
                int nPrevTime, nCurrentTime;
                nPrevTime = (int) dPrevT;
                int nPrevH = nPrevTime / 100;
                int nPrevM = nPrevTime % 100;

                nCurrentTime = (int) dCurrentT;
                int nCurrentH = nCurrentTime / 100;
                int nCurrentM = nCurrentTime % 100;

                if (nChartDataPeriod <= 10)
                {
                    if (nPrevH == nCurrentH && nPrevM == 0 ||
                            nPrevH != nCurrentH && nCurrentM != 0)
                        bChanged = true;
                }
            }
        }

        return bChanged;
    }

    /**
     * Draws the date labels along the bottom edge: a full label at the first visible bar, then a
     * shorter label at each bar where IsDateLineChanged reports a new section. Any label that
     * would overlap the one before is skipped.
     */
    private void DrawVerticalGrid(Canvas canvas, int nStartIndex, int nEndIndex, double dLabelWidth, double dLabelGap)
    {
        int nWidthSum = _posX;
        float posX = 0;
        String strLabelName;
        int nLabelWidth;
        double dDate, dDateT, dDatePrev, dDateTPrev;

        ArrayList<Double> vdDateList = m_refChartDataManager.GetDataList(ChartDataType.DATE , 0);
        ArrayList<Double> vdTimeList = m_refChartDataManager.GetDataList(ChartDataType.TIME , 0);

        // Stops when the first visible bar is past the data. The time list is read with the same
        // indexes, so it must be as long as the date list.
        if (vdDateList.size() <= nStartIndex)
            return;

        if(m_hasDateLabel)
            DrawDateLabelBG(canvas);

        int nSize = vdDateList.size();
        // The text baseline sits AXIS_LABEL_HEIGHT_GAP dp above the bottom edge.
        int posY = m_totalBounds.getHeight() - (int)(AXIS_LABEL_HEIGHT_GAP * m_density);
        boolean bDateChanged = true;
        int nPrevX = _posX;

        // Half the bar gap, so each label's anchor falls midway between two bars.
        double dGap = dLabelGap/ 2;

        if(m_hasDateLabel)
        {
            dDate = vdDateList.get(nStartIndex);
            dDateT = vdTimeList.get(nStartIndex);

            strLabelName = MakePrintDateLabel(dDate, dDateT, true, true);
            nLabelWidth = (int) (m_dateBrush.measureText(strLabelName, 0, strLabelName.length()) + AXIS_LABEL_WIDTH_GAP);
            canvas.drawText(strLabelName, _posX, posY, m_dateBrush);

            // nWidthSum holds the rightmost x already taken by a label plus AXIS_LABEL_WIDTH_GAP.
            nWidthSum += nLabelWidth;
        }

        bDateChanged = false;
        for (int i = nStartIndex + 1; i <= nEndIndex; i++)
        {
            if (i >= nSize)
                break;

            dDate = vdDateList.get(i);
            dDateT = vdTimeList.get(i);
            dDatePrev = vdDateList.get(i - 1);
            dDateTPrev = vdTimeList.get(i - 1);

            // Only minute and tick charts pass a date-change flag to the formatter. The flag is
            // reset after every bar, so it never carries over.
            if (m_refChartAreaAdapter.GetChartDateType() == ChartDateType.MINUTE ||
                    m_refChartAreaAdapter.GetChartDateType() == ChartDateType.TICK)
            {
                if (dDatePrev != dDate)
                    bDateChanged = true;
                else
                    bDateChanged = false;
            }
            if (IsDateLineChanged(dDatePrev, dDateTPrev, dDate, dDateT))
            {
                // The x of the gap before bar i. With _posX 0, width 8, gap 2 and i three bars
                // after the start, this is 30, and the label is anchored at 29.
                double dLinePosX = _posX + (dLabelWidth + dLabelGap) * (i - nStartIndex);
                posX = (float) (dLinePosX - dGap);

                // The centered label is drawn only if both the line and the text's left edge lie
                // beyond nWidthSum. After drawing, the limit moves to the line x plus the full
                // text width and gap.
                if (nWidthSum < dLinePosX && m_hasDateLabel)
                {
                    strLabelName = MakePrintDateLabel(dDate, dDateT, bDateChanged, false);
                    float fTextWidth = m_dateBrush.measureText(strLabelName, 0, strLabelName.length());
                    // label is centered on the grid line
                    double dTextX = posX - fTextWidth / 2.0;
                    if (nWidthSum < dTextX)
                    {
                        canvas.drawText(strLabelName, (float) dTextX, posY, m_dateBrush);
                        nWidthSum = (int) (dLinePosX + fTextWidth + AXIS_LABEL_WIDTH_GAP);
                    }
                }
            }
            bDateChanged = false;
        }
    }

    /**
     * Builds a label from the date split into year, month and day and the time split into hours
     * and minutes. bFirstDraw asks for the long form used at the first visible bar; bDateChanged
     * is read only for minute and tick charts.
     */
    private String MakePrintDateLabel(double dDate, double dDateT, boolean bDateChanged, boolean bFirstDraw)
    {
        String strDate = "";
        int nDate = (int)dDate;
        int nDateT = (int)dDateT;
        int nYear = nDate/10000;
        int nMonthDate = nDate % 10000;
        int nMonth = nMonthDate/100;
        int nDay = nMonthDate%100;

        // Java matches case labels regardless of order, so default, placed before MINUTE and TICK,
        // covers only the remaining types such as DAY.
        switch (m_refChartAreaAdapter.GetChartDateType())
        {
            case YEAR:
                strDate = String.valueOf(nYear);
                break;
            case MONTH:
                if (bFirstDraw == true)
                {
                    strDate = String.format("%d/%d", nMonth, nYear);
                }
                else
                {
                    strDate = String.valueOf(nYear);
                }
                break;
            case WEEK:
                // Week charts also show the year at January.
                if (bFirstDraw == true || nMonth == 1)
                {// 첫 날짜일 경우.
                    strDate = String.format("%d/%d", nMonth, nYear);
                }
                else// 그외 날짜인경우.
                {
                    strDate = String.format("%d", nMonth);
                }
                break;
            default:
                if (bFirstDraw == true)
                {
                    strDate = String.format("%02d/%02d/%04d", nDay, nMonth, nYear);
                }
                else
                {
                    strDate = String.format("%d", nMonth);
                }
                break;
            case MINUTE:
                // In minute charts a new day shows day/month and time on the first label and
                // month.day after that. Within a day only the hour is shown, so a time of 930
                // prints 9.
                if(bDateChanged==true)
                {
                    if(bFirstDraw==true)
                        strDate = String.format("%02d/%02d %02d:%02d", nDay, nMonth, nDateT/100, nDateT%100);
                    else
                        strDate = String.format("%d.%d", nMonth, nDay);
                }
                else
                    strDate = String.format("%d", nDateT/100);
                break;
            case TICK:
                if(bDateChanged==true)
                {
                    // A zero date shows only HH:MM, so a time of 930 prints 09:30.
                    if(nDate == 0)
                        strDate = String.format("%02d:%02d", nDateT/100, nDateT%100);
                    else if(bFirstDraw==true)
                        strDate = String.format("%02d/%02d %02d:%02d", nDay, nMonth, nDateT/100, nDateT%100);
                    else
                        strDate = String.format("%d.%d", nMonth, nDay);
                }
                else
                    strDate = String.format("%d", nDateT/100);
                break;
        }

        return strDate;
    }

    /**
     * Fills a 13 dp band at the bottom of the area behind the date labels: one rect at the full
     * band, then the same band shifted up 1 px.
     */
    private void DrawDateLabelBG(Canvas canvas)
    {
        float rectLeft = _posX;
        float rectRight = _posX + m_totalBounds.getWidth();
        float rectTop = m_totalBounds.getHeight() - 13f * m_density;
        float rectBottom = m_totalBounds.getHeight();

        canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, m_dateStrokeBrush);
        canvas.drawRect(rectLeft, rectTop - 1.0f, rectRight, rectBottom - 1.0f, m_dateBGBrush);
    }


    /**
     * These setters turn the value labels and date labels on or off; the change shows on the next
     * draw.
     */
    public void EnableValueLabel(boolean bEnable) { m_hasValueLabel = bEnable; }

    public void EnableDateLabel(boolean bEnable) { m_hasDateLabel = bEnable; }

    /**
     * Text x inside the right label column, which is 44 dp wide like the close and volume boxes,
     * plus a 10 px inset.
     */
    private float GetLabelXDrawPosX()
    {
        return (float)_posX + m_totalBounds.getWidth() - (44f * m_density) + 10f;
    }

    /**
     * One pixel left of the text x; used for the separator line and the column background.
     */
    private float GetLabelXDrawRectPosX() { return (float)_posX + m_totalBounds.getWidth() - (44f * m_density) + 9f; }

    /**
     * Chooses a round step that leaves at most six labels between _minValue and _maxValue. It
     * returns without change when the range is zero or a bound equals its compared constant, so
     * the previous layout stays.
     */
    private void UpdateHorizontalGridInfo()
    {
        double dDiff = _maxValue - _minValue;
        if( dDiff == 0 || _maxValue == DSChartIndicator.DBL_MIN || _minValue == DSChartIndicator.DBL_MAX )
            return;
        // Aims for a fifth of the range, then rounds it to a power of ten or five times one.
        double dInterval = dDiff / 5;
        double dTemp = dInterval;
        long value = 1, nStep;
        long i;
        double dMax;

        // An interval below 1 is scaled by ten until it is at least 1; the step becomes 1 or 5
        // over that power. An interval of 0.03 scales to 3 with nStep 100 and gives a step of
        // 0.01.
        if (dInterval < 1)
        {
            nStep = 1;
            while (dInterval < 1)
            {
                dInterval *= 10;
                nStep *= 10;
            }
            double dStep;
            if (dInterval >= 5)
                dStep = 5.0 / nStep;
            else
                dStep = 1.0 / nStep;
            // Candidates start one step above the max and count down; only those strictly between
            // min and max are counted, within 100 tries.
            dMax = (_maxValue / dStep + 1) * dStep;
            i = 0;
            _yGridCount = 0.0;
            while (i < 100)
            {
                dInterval = dMax - (i++) * dStep;
                if (dInterval > _maxValue)
                    continue;
                else if (dInterval > _minValue)
                    _yGridCount += 1;
                else
                    break;
            }
            // Doubles the step and halves the count until at most six remain; the count can become
            // fractional.
            while (_yGridCount > 6)
            {
                dStep *= 2;
                _yGridCount /= 2;
            }
            // The top label is the max rounded down to a multiple of the step.
            dInterval = _maxValue % dStep;
            _yGridValueStart = _maxValue - dInterval;
            _yGridValueStep = dStep;
            return;
        }
        else
        {
            // Finds the power of ten at or below the interval, and takes five times it when the
            // leading digit is 5 or more. For max 1234 and min 1000: interval 46.8, step 10, top
            // candidate 1240 and 23 counted values, halved twice to 5.75 with step 40. The labels
            // become 1200, 1160, 1120, 1080, 1040 and 1000.
            nStep = 1;
            while (true)
            {
                dInterval = dTemp / 10.0;
                if (dInterval < 1.0)
                    break;

                nStep *= 10;
                dTemp = dInterval;
            }
            if (dTemp >= 5)
                nStep *= 5;

            dMax = (long) (_maxValue / nStep + 1) * nStep;
            i = 0;
            _yGridCount = 0.0;
            while (i < 100)
            {
                value = (i++) * nStep;
                dInterval = dMax - value;
                if (dInterval > _maxValue)
                    continue;
                else if (dInterval > _minValue)
                    _yGridCount += 1;
                else
                    break;
            }
            while (_yGridCount > 6)
            {
                nStep *= 2;
                _yGridCount /= 2;
            }
            _yGridValueStart = _maxValue - (_maxValue % nStep);
            _yGridValueStep = nStep;

            return;
        }
    }

    /**
     * With a candle series, the decimals come from the service type: 0 for STOCK, otherwise
     * m_nDecimal, or 3 when it is -1. Zero decimals truncate to long with thousands grouping, so
     * 1234567.8 gives 1,234,567. Other counts use %.Nf on a float without grouping. Without a
     * candle series the result is the grouped long form.
     */
    private String addComma(double number, int nStandardDecimal)
    {
        String strFormat = null;
        if (m_parentChartArea.HasCandleSeries())
        {
            int nDecimal = nStandardDecimal;
            switch (m_refChartDataManager.GetChartServieSort())
            {
                case STOCK:
                    nDecimal = 0;
                    break;
                default:
                    if (m_refChartDataManager.m_nDecimal != -1)
                        nDecimal = m_refChartDataManager.m_nDecimal;
                    else
                        nDecimal = 3;
                    break;
            }
            if (nDecimal == 0)
                strFormat = new DecimalFormat("###,###,###,###,###,###").format((long) number);
            else
            {
                strFormat = String.format(String.format("%%.%df", nDecimal), (float) number);
            }
        }
        else
        {
            strFormat = new DecimalFormat("###,###,###,###,###,###").format((long) number);
        }

        return strFormat;
    }

    /**
     * Turns both the close price and volume boxes on or off; each box also needs its matching
     * series in the parent area.
     */
    public void EnableYClosePrice(boolean bDraw)
    {
        m_isDrawYClosePriceLabel = bDraw;
    }
}
