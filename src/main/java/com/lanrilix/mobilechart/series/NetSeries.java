/*
 * Builds a bundle of m_nTerm3 moving averages of one configured price, where line i uses period
 * m_nTerm1 + i * m_nTerm2, and computes each one with DSChartIndicator.getMA using m_maKind.
 * ImportSettingData reads the index nodes by position and the combo nodes by label. It gives every
 * line the colour, width and visibility of line property 0. CalculateData keeps one work buffer
 * per line in m_buffers, indexed like m_lineDataList, and the last-bar update reuses it.
 * drawSeries sorts all visible segments into rising and falling lists and draws each list in a
 * single call.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.painter.ChartPainter;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

/**
 * 그물 차트: a bundle of moving averages of one price. The settings give the first period
 * (m_nTerm1), the step between periods (m_nTerm2) and the number of lines (m_nTerm3). Each
 * segment is drawn in the up colour where its average rises or stays, in m_downColor where it
 * falls.
 */
public class NetSeries extends Series {

    /**
     * Colour of rising or flat segments and of the legend. Falling segments use m_downColor, which
     * is inherited from Series.
     */
    protected int m_upColor;
    /**
     * Entry i is a three-slot getMA work buffer for line i. The full computation creates it, and
     * later last-bar updates reuse it.
     */
    protected double[][] m_buffers;  // 이평선별 계산 버퍼
    protected double[] m_indBuffer;  // 마지막 값 계산 결과

    public NetSeries(Context context) {
        super(context);
    }

    @Override
    public void ImportSettingData(ChartIndicator setting) {
        if(setting == null) return;

        ArrayList<ChartIndicatorNode> indexNodeList = setting.GetIndexNodeList();
        ArrayList<ChartIndicatorComboNode> comboNodeList = setting.GetComboNodeList();
        ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodeList = setting.GetLinePropertyNodeList();

        if(indexNodeList != null) {
            // 시작 기간, 기간 간격, 선 개수 순서
            for(int i = 0; i < indexNodeList.size(); i++) {
                // Values are truncated to int; nodes after the third are read but have no effect.
                int nVal = (int)indexNodeList.get(i).GetCurrentVal();
                if(i == 0) m_indicatorConfig.m_nTerm1 = nVal;
                else if(i == 1) m_indicatorConfig.m_nTerm2 = nVal;
                else if(i == 2) m_indicatorConfig.m_nTerm3 = nVal;
            }

            // The combos are read only when the index node list is present.
            if(comboNodeList != null) {
                for(int i = 0; i < comboNodeList.size(); i++) {
                    ChartIndicatorComboNode comboNode = comboNodeList.get(i);
                    // Integer.parseInt throws NumberFormatException if the selected combo value is
                    // not a plain integer.
                    int nVal = Integer.parseInt(comboNode.GetSelectedComboValue());
                    // Any combo not labelled "Method" is taken as the price type, so the order of
                    // the combos does not matter.
                    if(comboNode.GetLabel().equals("Method"))
                        m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(nVal);
                    else
                        m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(nVal);
                }
            }
        }

        // Line property 0 is the up colour with the width and visibility of every line, property
        // 1 the down colour.
        int nLineWidth = 1;
        boolean bLineShow = true;
        if(linePropertyNodeList != null) {
            for(int i = 0; i < linePropertyNodeList.size(); i++) {
                ChartIndicatorLinePropertyNode node = linePropertyNodeList.get(i);
                if(i == 0) {
                    m_upColor = node.GetLineColor();
                    nLineWidth = node.GetLineWidth();
                    bLineShow = node.GetLineFlag();
                } else if(i == 1) {
                    m_downColor = node.GetLineColor();
                }
            }
        }

        m_lineDataList.clear();
        // The number of lines equals m_nTerm3; zero or a negative value leaves the bundle empty.
        for(int i = 0; i < m_indicatorConfig.m_nTerm3; i++) {
            LineData lineData = new LineData();
            lineData.m_nLineColor = m_upColor;
            lineData.m_nLineWidth = nLineWidth;
            lineData.m_bLineShow = bLineShow;
            m_lineDataList.add(lineData);
        }

        m_lineInfoList.clear();
        SeriesLineInfo lineInfo = new SeriesLineInfo();
        lineInfo.lineColor = m_upColor;
        lineInfo.lineVal = m_indicatorConfig.m_nTerm1 + "," + m_indicatorConfig.m_nTerm2 + "," + m_indicatorConfig.m_nTerm3;
        lineInfo.lineName = "Net " + lineInfo.lineVal;
        lineInfo.BuildInfoStringRect(m_textPaint);
        m_lineInfoList.add(lineInfo);
    }

    @Override
    public void CalculateData(boolean bDataArrayChanged) {
        // m_buffers is resized to the current line count, which m_nTerm3 may have changed, and
        // nulling every array forces a full computation for each line.
        if(bDataArrayChanged || m_buffers == null) {
            m_buffers = new double[m_lineDataList.size()][];
            for(int i = 0; i < m_lineDataList.size(); i++)
                m_lineDataList.get(i).m_dataArray = null;
        }

        int dataSize = m_refChartDataManager.GetChartDataSize();
        double[] price = null;

        for(int i = 0; i < m_lineDataList.size(); i++) {
            LineData lineData = m_lineDataList.get(i);
            // For m_nTerm1 = 5, m_nTerm2 = 5 and three more lines, the periods are 5, 10, 15 and
            // 20. With only 12 bars, the lines for 15 and 20 are skipped and keep whatever array
            // they had.
            int nTerm = m_indicatorConfig.m_nTerm1 + i * m_indicatorConfig.m_nTerm2;
            if(nTerm <= 0 || dataSize <= nTerm) continue;

            if(lineData.m_dataArray == null || dataSize != lineData.m_dataArray.length) {
                // The price array is fetched lazily, only once, and shared by every line that
                // needs a full pass in this call.
                if(price == null) price = m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType);
                lineData.m_dataArray = new double[dataSize];
                m_buffers[i] = new double[3];
                DSChartIndicator.getMA(m_indicatorConfig.m_maKind, price, lineData.m_dataArray, m_buffers[i], nTerm, dataSize, 0, 0);
            } else {
                //크기가 같으면 마지막 값만 다시 계산
                if(m_indBuffer == null) m_indBuffer = new double[1];
                // Holds the newest nTerm+1 prices and is allocated on each call. For nTerm = 10
                // and dataSize = 300, it takes the prices of bars 289 to 299 (11 values).
                double[] window = new double[nTerm + 1];
                m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, dataSize - nTerm - 1, nTerm + 1, window);
                // m_buffers[i] exists here, because the full branch created it together with this
                // line's array.
                DSChartIndicator.getMA(m_indicatorConfig.m_maKind, window, m_indBuffer, m_buffers[i], nTerm, dataSize, dataSize - 1, 1);
                lineData.m_dataArray[dataSize - 1] = m_indBuffer[0];
            }
        }
    }

    @Override
    protected void drawSeries(Canvas canvas, int startIndex, int endIndex, double itemWidth, double itemGap) {
        ArrayList<RectF> upList = new ArrayList<>();
        ArrayList<RectF> downList = new ArrayList<>();
        // All segments are drawn with one width, taken from the last visible line; every line gets
        // the same width from property 0 anyway.
        int nLineWidth = 1;

        for(int i = 0; i < m_lineDataList.size(); i++) {
            LineData lineData = m_lineDataList.get(i);
            double[] data = lineData.m_dataArray;
            if(!lineData.m_bLineShow || data == null) continue;
            nLineWidth = lineData.m_nLineWidth;

            // Segment from bar j-1 to bar j, at the item centres that Series uses for lines.
            for(int j = startIndex + 1; j <= endIndex && j < data.length; j++) {
                // DBL_MAX marks a bar with no average yet, so any segment touching such a bar is
                // skipped.
                if(data[j] == DSChartIndicator.DBL_MAX || data[j - 1] == DSChartIndicator.DBL_MAX) continue;
                // For _posX = 0, itemWidth = 8, itemGap = 2, startIndex = 100 and j = 101, x0 is 4
                // and x1 is 14, the centres of the first two visible items; the int casts
                // truncate.
                float x0 = (int)(_posX + itemWidth / 2.0 + (itemWidth + itemGap) * (j - 1 - startIndex));
                float x1 = (int)(_posX + itemWidth / 2.0 + (itemWidth + itemGap) * (j - startIndex));
                // The RectF carries a segment rather than a box: left/top is the previous bar's
                // point and right/bottom is the current bar's point.
                RectF segment = new RectF(x0, (int)priceToPosY(data[j - 1]), x1, (int)priceToPosY(data[j]));
                // An unchanged value counts as rising and is drawn in the up colour.
                if(data[j] >= data[j - 1]) upList.add(segment);
                else downList.add(segment);
            }
        }

        // The falling list is painted after the rising one, so it lies on top wherever the two
        // overlap.
        ChartPainter.DrawLineList(canvas, upList, nLineWidth, m_upColor);
        ChartPainter.DrawLineList(canvas, downList, nLineWidth, m_downColor);
    }
}
