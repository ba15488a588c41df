/*
 * Shows one broker net-buy line, taken from the chart's BROKERBUY array, as raw values, a running
 * total, or bars. ImportSettingData reads the method kind from the first combo and the line
 * colours, where the second line node only supplies the colour for negative bars. CalculateData
 * turns the raw array into line entry 0 according to the method, and drawSeries draws bars for
 * method 2 and uses the base line drawing otherwise. Method 3 on minute or tick charts restarts
 * the total at each date change. Every other method except 2 sums over the whole series.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.painter.BrushBuilder;
import com.lanrilix.mobilechart.painter.ChartPainter;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

/**
 * 거래원 순매수 그래프 시리즈
 */
public class BrokerBuySeries extends Series {

	/**
     * 생성자
     * @param context context 클래스
     */
    public BrokerBuySeries(Context context) {
        super(context);

        m_bZerobase = false;
        m_bDrawVolume = false;
    }

    /**
     * 외부에서 설정된 데이터 셋팅
     * @param indicator indicator 보조지표 클래스
     */
    @Override
    public void ImportSettingData(ChartIndicator indicator) {

        if(indicator == null) {
            return;
        }

        ArrayList<ChartIndicatorComboNode> comboNodeList = indicator.GetComboNodeList();
        ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = indicator.GetLinePropertyNodeList();

        // 계산방식 정보 저장
        if (comboNodeList != null && comboNodeList.size() > 0) {
            // Only the first combo is read, and its raw value becomes the method kind. 2 gives raw
            // values drawn as bars, and 3 gives a total that restarts each date on minute or tick
            // data.
            ChartIndicatorComboNode comboNode = comboNodeList.get(0);
            // parseInt throws NumberFormatException if the selected value is not an integer
            // string.
            int nValue = Integer.parseInt(comboNode.GetSelectedComboValue());
            m_indicatorConfig.m_methodKind = nValue;
        }

        if(lineNodeList != null) {
            m_lineDataList.clear();
            // 선 속성 설정
            for (int i = 0; i < lineNodeList.size(); i++) {
                ChartIndicatorLinePropertyNode lineNode = lineNodeList.get(i);
                // The second node is not a line, and only its colour is kept for negative bars. As
                // a result, a third node becomes list entry 1.
                if(i ==1) {
                    m_downColor = lineNode.GetLineColor();
                } else {
                    Series.LineData indicatorLineData = new Series.LineData();
                    indicatorLineData.m_bLineShow = lineNode.GetLineFlag();
                    indicatorLineData.m_nLineColor = lineNode.GetLineColor();
                    indicatorLineData.m_nLineWidth = lineNode.GetLineWidth();
                    m_lineDataList.add(indicatorLineData);
                }
            }
        }

        // Unlike the other series, m_lineInfoList is not created here when null, so it must
        // already exist.
        m_lineInfoList.clear();
        String title = "_수량";
        // The suffix follows the manager's m_bMoney flag.
        if(m_refChartDataManager.m_bMoney) title = "_금액(백만)";

        if(m_lineDataList.get(0).m_bLineShow) {
            SeriesLineInfo lineInfo = new SeriesLineInfo();
            lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
            lineInfo.lineName = "기관" + title;
            lineInfo.lineVal = "";
            lineInfo.BuildInfoStringRect(m_textPaint);
            m_lineInfoList.add(lineInfo);
        }

    }


    /**
     * 데이터 계산 호출.
     * @param dataReset 데이터 리셋 플래그
     */
    @Override
    public void CalculateData(boolean dataReset) {

        if (dataReset) {
            LogLanrilix.d("chart", "BrokerSeries... 데이터변경됨");
            // 데이터가 바뀔 경우 데이터를 다시 계산한다.
            m_lineDataList.get(0).m_dataArray = null;
        }


        int nDataCount = m_refChartDataManager.GetChartDataSize();
        if (nDataCount <= 0) {
            return;
        }

        if (m_lineDataList.get(0).m_dataArray == null || nDataCount != m_lineDataList.get(0).m_dataArray.length) {
        // Calculate total broker buy
            double data[] = m_refChartDataManager.GetChartArray(ChartDataType.BROKERBUY);

            // When the broker array is missing or its length differs from the bar count, the line
            // is left unchanged. After a reset it stays null, and drawSeries then draws nothing.
            if (data != null && data.length == nDataCount) {
                m_lineDataList.get(0).m_dataArray = new double[nDataCount];

                // 누적이면서 분단위 or 틱 인경우 거래원 순매수 데이터는 분/틱 누적 데이터다..
                // 분/틱에서는 시/분 단위로 일별 누적을 계산해야 한다.
                if (m_indicatorConfig.m_methodKind == 3 && (m_refChartDataManager.m_dateType == ChartDateType.MINUTE || m_refChartDataManager.m_dateType == ChartDateType.TICK)) {
                    // 누적이면서 분단위 or 틱 인경우는 날짜가 변경되는 부분에서 다시 누적해야 한다...
                    double summary = data[0];
                    // Dates [d1, d1, d2] with values [5, 3, 4] give [5, 8, 4]. A DBL_MAX value
                    // within a day is skipped and the total carries over, while a total that is
                    // DBL_MAX is replaced by the next valid value. dateData is read at every
                    // index, so it must be at least as long as the bar count.
                    m_lineDataList.get(0).m_dataArray[0] = summary;

                    double dateData[] = m_refChartDataManager.GetChartArray(ChartDataType.DATE);
                    for (int i = 1; i < nDataCount; i++) {
                        if (dateData[i] != dateData[i - 1]) {
                            summary = data[i];
                        } else {
                            if (data[i] != DSChartIndicator.DBL_MAX) {
                                summary = (summary == DSChartIndicator.DBL_MAX) ? data[i] : summary + data[i];
                            }
                        }

                        m_lineDataList.get(0).m_dataArray[i] = summary;
                    }
                } else {
                    // 값이 max 외일때 부터 누적한다...
                    if (m_indicatorConfig.m_methodKind != 2) {
                        int nDrawCount = 0;

                        // Leading DBL_MAX values are copied as they are. The first valid value
                        // starts the total, and nDrawCount then points just past it.
                        double summary = data[0];
                        for (int i = 0; i < nDataCount; i++) {
                            m_lineDataList.get(0).m_dataArray[i] = data[i];

                            if (data[i] != DSChartIndicator.DBL_MAX) {
                                // 첫번째 정상 데이터 이후부터 누적한다.
                                summary = data[i];
                                nDrawCount = i + 1;
                                break;
                            }
                        }

                        // The input [DBL_MAX, 2, DBL_MAX, 3] becomes [DBL_MAX, 2, DBL_MAX, 5]: a
                        // gap keeps DBL_MAX but does not reset the sum. If every value is DBL_MAX,
                        // nDrawCount stays 0 and every output stays DBL_MAX.
                        for (int i = nDrawCount; i < nDataCount; i++) {
                            if (data[i] != DSChartIndicator.DBL_MAX) {
                                summary += data[i];
                                m_lineDataList.get(0).m_dataArray[i] = summary;
                            } else {
                                m_lineDataList.get(0).m_dataArray[i] = DSChartIndicator.DBL_MAX;
                            }
                        }
                    } else {
                        // 값을 그대로 넣는다.
                        for (int i = 0; i < nDataCount; i++) {
                            m_lineDataList.get(0).m_dataArray[i] = data[i];
                        }

                    }
                }
            }
        }
    }

    /**
     * 데이터 영역을 그린다.
     * @param canvas 캔버스
     * @param startIdx 화면에 표시할 시작인덱스
     * @param endIdx 화면에 표시할 마지막 인덱스
     * @param cellWidth 화면의 셀모눈 1개에 해당하는 가로길이
     * @param cellGap 화면의 셀모눈 사이의 가로간격
     */
    @Override
    protected void drawSeries(Canvas canvas, int startIdx, int endIdx, double cellWidth, double cellGap) {

        if(m_lineDataList == null || m_lineDataList.size() == 0 ||
                m_lineDataList.get(0).m_dataArray == null ||
                m_lineDataList.get(0).m_dataArray.length == 0){
            return;
        }

        // 막대 형태로 그린다.
        if(m_indicatorConfig.m_methodKind == 2)
        {
            ArrayList<RectF> topRectList = new ArrayList<>();
            ArrayList<RectF> bottomRectList = new ArrayList<>();

            int nDataCount = m_lineDataList.get(0).m_dataArray.length;
            for(int i = startIdx; i <= endIdx; i++) {
                // Visible indexes past the end of the data and DBL_MAX values are skipped, which
                // leaves those cells empty.
                if(i < nDataCount) {
                    double yVal = m_lineDataList.get(0).m_dataArray[i];

                    if(yVal == DSChartIndicator.DBL_MAX) {
                        continue;
                    }
                    // Each cell starts cellWidth+cellGap after the previous one, so with width 8,
                    // gap 2 and startIdx 10, index 13 starts at _posX+30. The bar spans from the
                    // value's y position to the y position of zero.
                    double xPos = _posX + (cellWidth + cellGap) * (i - startIdx);
                    double yPos = priceToPosY(yVal);

                    RectF rect = new RectF((float)xPos, (float)yPos, (float) cellWidth + (float) xPos, (float) priceToPosY(0));

                    if(yVal >= 0) {
                        topRectList.add(rect);
                    } else {
                        bottomRectList.add(rect);
                    }
                }
            }

            // 사각형을 그린다.
            ChartPainter.DrawRectList(canvas, topRectList, m_lineDataList.get(0).m_nLineColor, true);
            ChartPainter.DrawRectList(canvas, bottomRectList, m_downColor, true);

            Paint standPainter = BrushBuilder.GetLineBrush(1, m_standLineColor);
            // A line at the zero level runs in m_standLineColor from _posX to the right edge of
            // the last visible cell.
            canvas.drawLine(_posX, (int)priceToPosY(0), (int)(_posX + cellWidth + (cellWidth + cellGap) * (endIdx - startIdx)), (int)priceToPosY(0), standPainter);
        } else {
            // Every method except 2 is drawn as a line by the base class.
            super.drawSeries(canvas, startIdx, endIdx, cellWidth, cellGap);
        }
	}
}
