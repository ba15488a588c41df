/*
 * Draws a data board over a chart showing the values at one bar index: either user-supplied line
 * or area data, or the date, open/high/low/close with percent change from the previous bar's
 * close, the price moving-average lines and volume. SetChartDataManager must run first: it stores
 * the managers, picks the mode and sets the height that GetHeight reports. SetPosX picks the bar,
 * and onDraw reads that bar and the one before it into two reused ChartPriceNode objects, formats
 * the numbers and pads them with AddSpace so the value columns line up. Until a data manager is
 * set, onDraw draws nothing.
 */
package com.lanrilix.mobilechart.multi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.ChartManager;
import com.lanrilix.mobilechart.area.ChartArea;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.data.ChartPriceNode;
import com.lanrilix.mobilechart.series.SeriesLineInfo;
import com.lanrilix.mobilechart.service.ChartServiceManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChartDataView extends View {
    /**
     * If any of the four prices exceeds the limit for the current mode (stock or index), every row
     * is drawn with the smaller 10dp text.
     */
    final int _STOCK_LIMIT = 99999;
    final int _INDEX_LIMIT = 9999;
    ChartDataManager m_refChartDataManager;
    ChartManager m_refChartManger;
    ChartDateType m_dateType;
    private float m_density;
    private int m_textSize;
    private int m_textHeight; //글씨전체 높이

    /**
     * True for minute or tick charts; the date is then shown without the "Date " prefix.
     */
    boolean m_bIsMinTick = false;
    boolean m_bStock;

    /**
     * m_nBaseHeight stays at 95dp, while m_nHeight is the board height after SetChartDataManager
     * adds user-data rows or MA rows.
     */
    int m_nBaseHeight;
    int m_nHeight;
    /**
     * Bar index being shown. SetPosX keeps it at 0 or above, and onDraw lowers it to the last bar
     * when it runs past the data.
     */
    int m_posX;

    /**
     * First price-MA series found in the chart areas; its line list supplies one board row per MA.
     */
    Series m_refPriceMASeries;
    /**
     * Both nodes are refilled by GetPriceNodeByIndex on every draw rather than being allocated
     * each time.
     */
    ChartPriceNode m_preNode; //이전
    ChartPriceNode m_curNode; //현재
    Paint m_titleRectPaint;
    Paint m_dataRectPaint;
    Paint m_titlePaint;
    Paint m_textPaint;

    private DecimalFormat m_integerFormat;
    private DecimalFormat m_doubleFormat;
    /**
     * Formatted MA values for the current bar, rebuilt on each draw before the padding width is
     * measured.
     */
    private ArrayList<String> m_strMAArray;

    /**
     * Set in SetChartDataManager from the area or line chart status.
     */
    private boolean m_bUserData = false; // true:사용자가 Input하는 Data에 대한 차트, 일반적으로는 false
    /**
     * Sizes follow device density; for example, at density 2 the text is 22px, each line is 28px
     * and the base height is 190px.
     */
    public ChartDataView(Context context) {
        super(context);
        m_density = ChartExportAdapter.GetDeviceDensity();
        m_textSize = (int)(m_density*11);
        m_textHeight = m_textSize + (int)(m_density*3);

        m_bIsMinTick = false;
        m_nHeight = m_nBaseHeight = (int)(m_density*95);
        m_refPriceMASeries = null;
        m_preNode = new ChartPriceNode();
        m_curNode = new ChartPriceNode();

        m_titleRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_titleRectPaint.setColor(Color.BLACK);
        m_dataRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_dataRectPaint.setColor(Color.argb(150, 0, 0, 0));
        m_titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_titlePaint.setColor(Color.CYAN);
        m_titlePaint.setTypeface(GlobalStaticData.getInstance().getTypefaceLanrilix(context));
        m_titlePaint.setTextSize(m_textSize);

        // No text size is set here; onDraw sets it on each draw, because the stock and index paths
        // may shrink it.
        m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_textPaint.setColor(Color.WHITE);
        m_textPaint.setTypeface(GlobalStaticData.getInstance().getTypefaceLanrilix(context));

        // Groups thousands with no decimals, so 1234567.0 prints as "1,234,567"; the double format
        // always shows two decimals, so 0.5 prints as "0.50".
        m_integerFormat = new DecimalFormat("###,###,###,###");
        m_doubleFormat = new DecimalFormat("###,###,##0.00");
        m_strMAArray = new ArrayList<>(10);
    }
    /**
     * Must run before onDraw can draw anything. The MA lookup below runs only when no price-MA
     * series is held yet and dataLength is 0.
     */
    public void SetChartDataManager(ChartManager refChartManager, ChartDataManager refChartDataManager, int nHeight, int dataLength, ChartViewStatus chartViewStatus) {
        m_refChartManger = refChartManager;
        m_refChartDataManager = refChartDataManager;
        m_dateType = refChartManager.GetChartDateType();
        m_bIsMinTick = m_dateType == ChartDateType.MINUTE || m_dateType == ChartDateType.TICK;
        if(m_refChartDataManager.GetChartServieSort() == ChartServiceManager.ChartServiceSort.STOCK)
            m_bStock = true;
        else m_bStock = false;

        if(chartViewStatus.isAreaChart || chartViewStatus.isLineChart)
            m_bUserData = true;
        else m_bUserData = false;

        if(m_bUserData) {
            if(m_refChartDataManager.m_bMultiLineData){
                // One row per user series plus a date row, plus 3dp; for example, 3 series at a
                // 28px line and density 2 give 28*4+6 = 118px. This replaces the 95dp base height.
                m_nHeight = m_textHeight* (m_refChartDataManager.m_multiLineData.size() + 1) + (int)(m_density*(float)3);
            }
            else{
                // Single user series: a date row and one value row, so 28*2+6 = 62px at density 2.
                m_nHeight = m_textHeight* (1 + 1) + (int)(m_density*(float)3);
            }
        }

        // Scans the areas in order and keeps the first series that IsPriceMA reports. The inner
        // break and the check after it stop both loops at that first match.
        if(m_refPriceMASeries == null && dataLength == 0) {
            ArrayList<ChartArea> chartAreaList = m_refChartManger.GetChartAreaList();
            for(int i = 0; i < chartAreaList.size(); i++) {
                ArrayList<Series> seriesList = chartAreaList.get(i).GetSeriesList();
                for(int j = 0; j < seriesList.size(); j++) {
                    Series series = seriesList.get(j);

                    // 가격과 이평은 필수요소(MA1, MA2, MA3 모두 PriceMA타입)
                    if(series.IsPriceMA()) {
                        m_refPriceMASeries = series;
                        break;
                    }
                }

                if(m_refPriceMASeries != null)
                    break;
            }

            // Runs after the user-data sizing, so a price-MA series found here replaces that
            // height. For example, 3 MA lines at a 28px line on a 190px base give 274px.
            if(m_refPriceMASeries != null) {
                int nDrawMACount = m_refPriceMASeries.GetSeriesLineInfoList().size();
                m_nHeight = m_nBaseHeight + nDrawMACount * m_textHeight;
            }
        }

    }


    /**
     * 기본 높이 또는 MA 개수가 반영된 View 높이 반환
     */
    public int GetHeight(boolean bGetBaseHeight) {
        return bGetBaseHeight ? m_nBaseHeight : m_nHeight;
    }

    /**
     * INDEX services use the data manager's own comma format. Every other sort uses two decimals,
     * e.g. 12345.6 gives "12,345.60".
     */
    protected String GetFormattedVal(double value) {
        String returnVal = "";
        switch(m_refChartDataManager.GetChartServieSort()) {
            case INDEX:
                returnVal = m_refChartDataManager.GetIndexCommaValue(value);
                break;
            default:
                returnVal = m_doubleFormat.format(value);
                break;
        }
        return returnVal;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Returns before super.onDraw, so not even the background rectangles are drawn.
        if(m_refChartDataManager == null)
            return;

        super.onDraw(canvas);

        float titleTextY = m_textHeight;
        // Opaque black title band m_textHeight+4 tall, with a translucent black (alpha 150) area
        // below it down to the view height.
        canvas.drawRect(0, 0, getWidth(), titleTextY + 4, m_titleRectPaint);
        canvas.drawRect(0, titleTextY + 4, getWidth(), getHeight(), m_dataRectPaint);

        // A null date list leaves only the two background rectangles drawn.
        ArrayList<Double> dateArray = m_refChartDataManager.GetDataList(ChartDataType.DATE, 0);
        if(dateArray == null)
            return;


        // 위치가 데이터 개수보다 같거나 클 경우 마지막 데이터로 보정
        if(dateArray.size() <= m_posX)
        {
            // For example, 50 bars with m_posX 60 gives index 49; an empty list gives -1.
            m_posX = dateArray.size() - 1;
        }

        //Date text
        String strDateText = "";
        if(m_bIsMinTick)
           strDateText = m_refChartDataManager.GetDisplayDateByIndex(m_posX);
        else strDateText = "Date " + m_refChartDataManager.GetDisplayDateByIndex(m_posX);

        String volume = "";
        String strText = "";

        if(m_bUserData){ //사용자의 Data에 대한 Board
            // Resets the value text size, since the stock and index paths may have left it at
            // 10dp.
            m_textPaint.setTextSize(m_textSize);
            canvas.drawText(strDateText, 5, m_textHeight, m_titlePaint);
            titleTextY += m_textHeight;

            String strFormat;
            String strChange = "";

            double curVal = 0;
            int nSymbolCount, nSeriesCount;
            // One row per user series labelled data1, data2 and so on; a series shorter than
            // m_posX+1 shows its label with a blank value.
            if(m_refChartDataManager.m_bMultiLineData) {
                nSymbolCount = m_refChartDataManager.m_multiLineData.size();

                for (int i = 0; i < nSymbolCount; i++) {
                    nSeriesCount = m_refChartDataManager.m_multiLineData.get(i).size();

                    strChange = "";
                    if(m_posX < nSeriesCount) {
                        curVal = m_refChartDataManager.m_multiLineData.get(i).get(m_posX);
                        // A decimal count of 0 uses the integer format. Otherwise a pattern is
                        // built: m_nDecimal 2 gives "%,.2f", so 1234.567 prints as "1,234.57".
                        if (m_refChartDataManager.m_nDecimal == 0) {
                            strChange = m_integerFormat.format(curVal);

                        } else {
                            strFormat = String.format("%%,.%df", m_refChartDataManager.m_nDecimal);
                            strChange = String.format(strFormat, (Double) curVal);

                        }
                    }

                    strText = "data" + (i+1) + "   " + strChange;
                    canvas.drawText(strText, 5, titleTextY, m_textPaint);
                    titleTextY += m_textHeight;
                }
            }
            else{ //사용자의 single data에 대한 board
                // Percent change from the previous bar's close. It stays 0 when there is no
                // previous bar (for example at m_posX 0) or that close is 0.
                double prevVal = 0;
                double changeVal = 0;

                //현재 일자 가격 정보
                boolean curBool = m_refChartDataManager.GetPriceNodeByIndex(m_posX, m_curNode);
                //이전 일자 가격 정보
                boolean preBool = m_refChartDataManager.GetPriceNodeByIndex(m_posX - 1, m_preNode);
                if(preBool)
                    prevVal = m_preNode.cprice;

                if(curBool){
                    curVal = m_curNode.cprice;
                    // For example, a previous close of 200 and a current close of 210 give 5.0,
                    // shown as "5.00".
                    changeVal = (prevVal == 0) ? 0.0 : ((curVal - prevVal) / prevVal) * 100.0;
                    strText = GetFormattedVal(curVal);
                }

                // The change is appended only when the value text is shorter than 10 characters,
                // and it is printed without its sign. If the current bar is missing, strText stays
                // empty and the row reads "data" with "(0.00%)".
                if(strText.length() < 10 ) {
                    String formatChange = changeVal < 0 ? m_doubleFormat.format(changeVal * -1) : m_doubleFormat.format(changeVal);
                    canvas.drawText("data" + "    " + strText + " (" + formatChange + "%)", 5, titleTextY, m_textPaint);
                }
                else {
                    canvas.drawText("data" + "    " + strText, 5, titleTextY, m_textPaint);
                }
            }


        }
        else{
            // OHLC board: every change is measured against the previous bar's close. If the
            // current bar is missing, not even the date text is drawn.
            boolean curBool = m_refChartDataManager.GetPriceNodeByIndex(m_posX, m_curNode);
            boolean preBool = m_refChartDataManager.GetPriceNodeByIndex(m_posX - 1, m_preNode);
            double prevVal = 0;
            if(preBool)
                prevVal = m_preNode.cprice;

            if(curBool) {
                double openVal = m_curNode.oprice;
                double highVal = m_curNode.hprice;
                double lowVal = m_curNode.lprice;
                double closeVal = m_curNode.cprice;
                double vol = m_curNode.vol;

                // 등락률 표시를 위한 (현재 - 이전) 계산
                double openChange = (prevVal == 0) ? 0.0 : ((openVal - prevVal) / prevVal) * 100.0;
                double highChange = (prevVal == 0) ? 0.0 : ((highVal - prevVal) / prevVal) * 100.0;
                double lowChange = (prevVal == 0) ? 0.0 : ((lowVal - prevVal) / prevVal) * 100.0;
                double closeChange = (prevVal == 0) ? 0.0 : ((closeVal - prevVal) / prevVal) * 100.0;
                // Volume with thousands grouping and no decimals.
                volume = String.format("%,.0f", vol);

                // 현재가, 거래량 처리(주식 / 업종 구분)
                String valOpen = "";
                String valHigh = "";
                String valLow = "";
                String valClose = "";

                // Stock prices are shown as integers, and one price above 99999 (for example a
                // close of 123456) shrinks all rows to 10dp.
                if (m_bStock) { // 주식
                    if (openVal > _STOCK_LIMIT || highVal > _STOCK_LIMIT || lowVal > _STOCK_LIMIT
                            || closeVal > _STOCK_LIMIT) {
                        m_textPaint.setTextSize(m_density*10);
                    } else {
                        m_textPaint.setTextSize(m_textSize);
                    }

                    valOpen = m_integerFormat.format(openVal);

                    valHigh = m_integerFormat.format(highVal);
                    valLow = m_integerFormat.format(lowVal);
                    valClose = m_integerFormat.format(closeVal);
                } else { // 업종
                    if (openVal > _INDEX_LIMIT || highVal > _INDEX_LIMIT || lowVal > _INDEX_LIMIT
                            || closeVal > _INDEX_LIMIT) {
                        m_textPaint.setTextSize(m_density*10);
                    } else {
                        m_textPaint.setTextSize(m_textSize);
                    }
                    valOpen = GetFormattedVal(openVal);
                    valHigh = GetFormattedVal(highVal);
                    valLow = GetFormattedVal(lowVal);
                    valClose = GetFormattedVal(closeVal);
                }
                // 현재가 Padding 처리
                int maxLen = Math.max(valOpen.length(), Math.max(valHigh.length(), Math.max(valLow.length(), valClose.length())));

                // 퍼센트 처리
                String formatOpen = openChange < 0 ? m_doubleFormat.format(openChange * -1) : m_doubleFormat.format(openChange);
                String formatHigh = highChange < 0 ? m_doubleFormat.format(highChange * -1) : m_doubleFormat.format(highChange);
                String formatLow = lowChange < 0 ? m_doubleFormat.format(lowChange * -1) : m_doubleFormat.format(lowChange);
                String formatClose = closeChange < 0 ? m_doubleFormat.format(closeChange * -1) : m_doubleFormat.format(closeChange);

                // Padding 처리
                int persMaxLen = Math.max(formatOpen.length(), Math.max(formatHigh.length(), Math.max(formatLow.length(), formatClose.length())));
                // With the percent flag, AddSpace prefixes "-" or a space, so positive and
                // negative values keep the same width before padding.
                formatOpen = AddSpace(formatOpen, persMaxLen, openChange < 0, true);
                formatHigh = AddSpace(formatHigh, persMaxLen, highChange < 0, true);
                formatLow = AddSpace(formatLow, persMaxLen, lowChange < 0, true);
                formatClose = AddSpace(formatClose, persMaxLen, closeChange < 0, true);

                // Date text
                canvas.drawText(strDateText, 5, m_textHeight, m_titlePaint);
                titleTextY += m_textHeight;

                // 시가
                strText = "Open   " + AddSpace(valOpen, maxLen, false, false) + " (" + formatOpen + "%)";
                canvas.drawText(strText, 5, titleTextY, m_textPaint);
                titleTextY += m_textHeight;

                //고가
                strText = "High    " + AddSpace(valHigh, maxLen, false, false) + " (" + formatHigh + "%)";
                canvas.drawText(strText, 5, titleTextY, m_textPaint);
                titleTextY += m_textHeight;

                //저가
                strText = "Low     " + AddSpace(valLow, maxLen, false, false) + " (" + formatLow + "%)";
                canvas.drawText(strText, 5, titleTextY, m_textPaint);
                titleTextY += m_textHeight;

                //종가
                strText = "Close  " + AddSpace(valClose, maxLen, false, false) + " (" + formatClose + "%)";
                // The close row does not advance titleTextY; each MA row and the volume row
                // advance it before they draw.
                canvas.drawText(strText, 5, titleTextY, m_textPaint);

                // 이평
                if (m_refPriceMASeries != null) {
                    ArrayList<SeriesLineInfo> drawLineInfo = m_refPriceMASeries.GetSeriesLineInfoList();
                    if (!m_strMAArray.isEmpty()) {
                        m_strMAArray.clear();
                    }

                    // MA데이터 적용
                    int nMACount = drawLineInfo.size();
                    for (int i = 0; i < nMACount; i++) {

                        double data = m_refPriceMASeries.GetDataFromIndex(m_posX, i);
                        // DBL_MAX marks a bar with no MA value yet, shown as "N/A".
                        String strMAData = (data == DSChartIndicator.DBL_MAX) ? "N/A" : GetFormattedVal(data);
                        m_strMAArray.add(strMAData);
                    }

                    // 이평 Padding 처리
                    maxLen = 0;
                    for (int i = 0; i < nMACount; i++) {
                        maxLen = Math.max(m_strMAArray.get(i).length() , maxLen);
                    }

                    // 이평 표시
                    int nLen = 0;
                    for (int i = 0; i < nMACount; ++i) {
                        titleTextY += m_textHeight;

                        if (drawLineInfo.get(i).lineName != null) {
                            nLen = drawLineInfo.get(i).lineName.length();
                        } else {
                            nLen = 0;
                        }

                        if (nLen != 0) {
                            // A shorter name gets more filler spaces: a 4-character name gets 3, 3
                            // gets 5, 2 gets 7, 1 gets 9 and 5 or more gets 1. A null or empty
                            // name is replaced by 11 spaces.
                            switch (nLen) {
                                case 4:
                                    strText = drawLineInfo.get(i).lineName + "   " + AddSpace(m_strMAArray.get(i), maxLen, false, false);
                                    canvas.drawText(strText, 5, titleTextY, m_textPaint);
                                    break;
                                case 3:
                                    strText = drawLineInfo.get(i).lineName + "     " + AddSpace(m_strMAArray.get(i), maxLen, false, false);
                                    canvas.drawText(strText, 5, titleTextY, m_textPaint);
                                    break;
                                case 2:
                                    strText = drawLineInfo.get(i).lineName + "       " + AddSpace(m_strMAArray.get(i), maxLen, false, false);
                                    canvas.drawText(strText, 5, titleTextY, m_textPaint);
                                    break;
                                case 1:
                                    strText = drawLineInfo.get(i).lineName + "         " + AddSpace(m_strMAArray.get(i), maxLen, false, false);
                                    canvas.drawText(strText, 5, titleTextY, m_textPaint);
                                    break;
                                default:
                                    strText = drawLineInfo.get(i).lineName + " " + AddSpace(m_strMAArray.get(i), maxLen, false, false);
                                    canvas.drawText(strText, 5, titleTextY, m_textPaint);
                                    break;
                            }
                        } else {
                            strText = "           " + AddSpace(m_strMAArray.get(i), maxLen, false, false);
                            canvas.drawText(strText, 5, titleTextY, m_textPaint);
                        }
                    }
                }

                // 볼륨
                titleTextY += m_textHeight;
                canvas.drawText("Volume  " + volume, 5, titleTextY, m_textPaint);

            }
        }

    }

    /**
     * Only stores the index, raising negative values to 0; onDraw applies the upper bound on the
     * next draw.
     */
    public void SetPosX(int x){
        m_posX = x;
        if( m_posX<0) m_posX = 0;
    }

    /**
     * nPadded is measured on the unsigned input, and each missing character becomes two spaces,
     * added in front. With the percent flag, a "-" or space prefix is added first and no one-space
     * correction applies. Otherwise, when more than one character is missing and the widths fall
     * in the 5–7 or 9–11 bands, one single space is added first and that counts as one character.
     * For example, "950" at width 5: nPadded 2 gives " 950", then 1 left gives "   950". A
     * negative nPadded adds nothing.
     */
    public String AddSpace(String strValue, int nMaxLen, boolean bNegative, boolean bPersent) {
        int nLen = strValue.length();

        int nPadded = nMaxLen - nLen;

        String strReturnValue = strValue;

        if (bNegative) {
            strReturnValue = "-" + strValue;
        } else if (bPersent) {
            strReturnValue = " " + strValue;
        }

        if(!bPersent) {
            if (nPadded > 1){
                if (nMaxLen > 4 && nMaxLen < 8 && nLen < 4
                        || nMaxLen > 8 && nMaxLen < 12 && nLen < 8) {
                    strReturnValue = " " + strReturnValue; // 1자리 보정
                    --nPadded;
                }
            }
        }

        for (int i = 0; i < nPadded; i++ ) {
            strReturnValue = "  " + strReturnValue;
        }

        return strReturnValue;
    }
}
