/*
 * Draws traded amount as coloured bars with optional moving-average lines over it.
 * ImportSettingData makes one ValueMAData per index node, reads the compare method from the first
 * combo node, and maps line-property node 0 to the bars and up colour, node 1 to the down colour
 * only, and later nodes to the averages. As a result, average j is drawn with m_lineDataList entry
 * j+1. CalculateData points entry 0 at the VALUE chart array and fills each average, either fully
 * or just for the last bar. DrawVolume splits the visible bars into up and down rectangles by the
 * compare method, and CalculateMinMax keeps the axis minimum at zero or above.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.painter.ChartPainter;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

/* ValueSeries에 들어가는 데이터 
 * 거래대금
 * 
 * */

// 거래대금 시리즈
public class ValueSeries extends Series {

    // 이동평균선 지표 정보
    public class ValueMAData {

        /**
         * Averaging period; a value of zero or less, or not smaller than the bar count, skips the
         * line.
         */
        public int m_nTerm;		// 기간
        /**
         * getMA working state for this average, three slots, kept between calls for incremental
         * updates.
         */
        public double[] m_buffer;	// 계산용 버퍼
        /**
         * Holds the last m_nTerm+1 amounts on the incremental path.
         */
        public double[] m_dataBuffer;	// 편의를 위한 데이터 버퍼

        public int m_nLineColor;
        public int m_nLineWidth;
        public boolean m_bLineShow;
        /**
         * Passed as the kind argument to getMA. It defaults to 'S' and ImportSettingData does not
         * change it.
         */
        public char m_maKind;

        public ValueMAData()
        {
            m_nLineColor = 0xFFFF0000;
            m_nLineWidth = 1;
            m_bLineShow = true;
            m_maKind = 'S';
        }
    }

    /**
     * One entry per index node, rebuilt by each ImportSettingData call; entry j pairs with
     * m_lineDataList entry j+1.
     */
    protected ArrayList<ValueMAData> m_dataList;

    // 상승/하락 거래대금 구분 Method 1-time, 2-volume, 3-Mid, 4-HighLow 예를 들어 거래량 기준이다. 이전 거래량 보다 현재거래량이 크면
    // 지정된 라인색상으로 거래량바를 표시한다.
    protected int			m_compareMethod = 1;
    // 상승거래대금 색상
    protected int			m_upColor;
    // 하락거래대금 색상
    protected int			m_downColor;

    // 지표 직접 계산용 그냥 순수하게 거래대금 지표를 계산하는 목적으로 쓰는 배열이다!!!. 그렇기때문에 다른 시리즈에서 이 데이터를 사용
    // 하면 안된다.
    protected double[]		m_indBuffer;	//[0] m_nTerm 개부터 짜리 데이터 생성하면서 계산하는 목적으로 쓰인다 그리고 ma = m_indBuffer[0]

    public ValueSeries(Context context) {
        super(context);

        // Defaults that ImportSettingData overwrites from line-property nodes 0 and 1.
        m_upColor = 0xFFD62858;		// 적색
        m_downColor = 0xFF0777CC;	// 청색

        m_compareMethod = 1;

        // Flags read by the base Series for a zero-based axis and bar drawing.
        m_bZerobase = true;	// 0baseline 설정

        m_bDrawVolume = true;	// 바차트를 그려야 함.
    }

    // 지표 설정창의 데이터들을 지표 인스턴스에 반영함.
    @Override
    public void ImportSettingData(ChartIndicator indicatorSettingData) {
        // Recreated before the null check, so a null setting leaves no averages.
        m_dataList = new ArrayList<ValueMAData>();

        if(indicatorSettingData == null)
        {
            return;
        }

        ValueMAData maData;

        ChartIndicatorNode indexNode;
        ChartIndicatorLinePropertyNode lineProNode;
        ChartIndicatorComboNode comboNode;


        ArrayList<ChartIndicatorNode> indexNodes = indicatorSettingData.GetIndexNodeList();
        ArrayList<ChartIndicatorComboNode> comboNodes = indicatorSettingData.GetComboNodeList();
        ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodes = indicatorSettingData.GetLinePropertyNodeList();

        // 각종 옵션 처리
        if(indexNodes != null)
        {

            for(int i = 0; i < indexNodes.size(); i++)
            {
                maData = new ValueMAData();
                indexNode = indexNodes.get(i);
                // Each index node becomes an average, whatever its name; the cast truncates the
                // value.
                maData.m_nTerm = (int)indexNode.GetCurrentVal();

                m_dataList.add(maData);
            }

            // 비교방법
            if(comboNodes != null && comboNodes.size() > 0){

                comboNode = comboNodes.get(0);
                String valStr = comboNode.GetSelectedComboValue();
                m_compareMethod = Integer.parseInt(valStr);
            }
        }

        if(linePropertyNodes != null)
        {
            m_lineDataList.clear();
            for(int i = 0; i < linePropertyNodes.size(); i++)
            {
                lineProNode = linePropertyNodes.get(i);

                // 거래대금바는 항상 1개이며 상승색상 하락색상이 존재햐야함.
                if(i == 1)
                {
                    m_downColor = lineProNode.GetLineColor();
                    continue;
                }

                LineData lineData = new LineData();
                lineData.m_bLineShow = lineProNode.GetLineFlag();
                lineData.m_nLineColor = lineProNode.GetLineColor();
                lineData.m_nLineWidth = lineProNode.GetLineWidth();

                if(i == 0)
                    m_upColor = lineData.m_nLineColor;

                m_lineDataList.add(lineData);
            }
        }

        // 라인 정보 작성
        m_lineInfoList.clear();
        // Assumes at least one line entry. The "Amount" legend appears only when the bar line is
        // shown.
        if(m_lineDataList.get(0).m_bLineShow){
            SeriesLineInfo seriesLineInfo = new SeriesLineInfo();
            seriesLineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
            seriesLineInfo.lineName = "Amount";
            seriesLineInfo.lineVal = "";
            seriesLineInfo.BuildInfoStringRect(m_textPaint);
            m_lineInfoList.add(seriesLineInfo);
        }

        for(int j = 0; j < m_dataList.size(); j++){

            maData = m_dataList.get(j);
            // Requires the line list to hold one more entry than m_dataList, or get() throws.
            LineData lineData = m_lineDataList.get(j + 1);
            if(maData.m_nTerm > 0 && lineData.m_bLineShow)
            {
                SeriesLineInfo seriesLineInfo = new SeriesLineInfo();
                seriesLineInfo.lineColor = lineData.m_nLineColor;
                // The first average is labelled like "MA20"; later ones carry only the period,
                // like "60".
                if(j == 0){
                    seriesLineInfo.lineName = "MA" + String.valueOf(maData.m_nTerm);
                } else {
                    seriesLineInfo.lineName = String.valueOf(maData.m_nTerm);
                }
                seriesLineInfo.lineVal = String.valueOf(maData.m_nTerm);
                seriesLineInfo.BuildInfoStringRect(m_textPaint);

                m_lineInfoList.add(seriesLineInfo);
            }
        }
    }

    // 데이터를 추가하였을때의 처리
    @Override
    public void CalculateData(boolean bResetData)
    {
        ValueMAData maData;

        // 현재 상태 (데이터 크기 등) 이 변화한 경우 (재기동한 경우 등) 기존 데이터를 모두 제거하여 처음부터
        // 계산을 새로 구성한다.
        if(bResetData)
        {
            // Dropping the buffers makes the incremental path reallocate them at the current term.
            if(m_dataList != null)
            {
                for(int i = 0; i < m_dataList.size(); i++){
                    maData = m_dataList.get(i);
                    maData.m_buffer = null;
                    maData.m_dataBuffer = null;
                }
            }

            // Clears every average line; entry 0 holds the amount bars.
            for(int i = 1; i < m_lineDataList.size(); i++){
                m_lineDataList.get(i).m_dataArray = null;
            }
        }

        int nChartDataSize = m_refChartDataManager.GetChartDataSize();

        if(nChartDataSize <= 0){
            return;		// 데이터 없음.
        }
        // 기준 데이터 추가.
        m_lineDataList.get(0).m_dataArray = m_refChartDataManager.GetChartArray(ChartDataType.VALUE);

        if(m_lineDataList.get(0).m_dataArray == null){
            return;		// 처리가 안된 거래대금 데이터.
        }

        for(int maIndex = 0; maIndex < m_dataList.size(); maIndex++){

            // 매매대금 이동평균선 구하기
            maData = m_dataList.get(maIndex);
            LineData line = m_lineDataList.get(maIndex + 1);

            // Needs more bars than the period; a term of 20 needs at least 21 bars.
            if(nChartDataSize <= maData.m_nTerm || maData.m_nTerm <= 0){
                continue;
            }
            // 기존 데이터가 이미 계산되어 있음. 마지막 데이터만 추가 계산.
            if(line.m_dataArray != null && nChartDataSize == line.m_dataArray.length){

                // Allocated once per average and reused; m_indBuffer is a single output slot
                // shared by every average.
                if(maData.m_dataBuffer == null)
                    maData.m_dataBuffer = new double[maData.m_nTerm + 1];

                if(m_indBuffer == null)
                    m_indBuffer = new double[1];

                if(maData.m_buffer == null)
                    maData.m_buffer = new double[3];

                // Fetches the last term+1 amounts; with size 100 and term 20 that is start 79,
                // count 21, covering indices 79..99.
                int nStartPos = nChartDataSize - maData.m_nTerm - 1;
                int nCount = maData.m_nTerm + 1;

                m_refChartDataManager.GetChartArray(ChartDataType.VALUE, nStartPos,
                        nCount, maData.m_dataBuffer);

                DSChartIndicator.getMA(maData.m_maKind, maData.m_dataBuffer,
                        m_indBuffer, maData.m_buffer, maData.m_nTerm, nChartDataSize,
                        nChartDataSize - 1, 1);

                // Only the newest bar's average is replaced.
                line.m_dataArray[nChartDataSize - 1] = m_indBuffer[0];

            } else {

                // Full pass: a fresh array and fresh working state, computed from index 0 over the
                // whole amount array.
                line.m_dataArray = new double [nChartDataSize];

                maData.m_buffer = new double[3];

                // MA (moving average)
                DSChartIndicator.getMA(maData.m_maKind, m_lineDataList.get(0).m_dataArray,
                        line.m_dataArray, maData.m_buffer, maData.m_nTerm,
                        nChartDataSize, 0, 0);
            }
        }
    }

    // 거래대금 바 그려주기
    @Override
    protected void DrawVolume(Canvas canvas, int minIndex, int maxIndex, double width, double space){

        // With a zero maximum there is no scale for the bars, so nothing is drawn.
        if(0.0 == _maxValue){
            return;
        }
        // Assumes CalculateData has already set the amount array.
        int nArrayLength = m_lineDataList.get(0).m_dataArray.length;
        if(minIndex >= nArrayLength){
            return;	// 말이 안됨.
        }
        // 상승 하락 거래대금 구분
        ArrayList<RectF> upRectList = new ArrayList<RectF>();
        ArrayList<RectF> downRectList = new ArrayList<RectF>();

        // When drawing starts at index 0, the first comparison is against 0.0.
        double prevValue = 0.0;
        // Bars run from their top y down to the bottom of the area.
        double baseY = m_totalBounds.getHeight();

        switch(m_compareMethod)
        {
            case 2: // 종가
            {
                ArrayList<Double> openList = m_refChartDataManager.GetDataList(ChartDataType.OPEN, 0);
                ArrayList<Double> closeList = m_refChartDataManager.GetDataList(ChartDataType.CLOSE, 0);

                // Seeds the comparison with the bar just left of the visible range, so the first
                // visible bar is coloured the same as when scrolled.
                if(minIndex > 0)
                    prevValue = closeList.get(minIndex-1);

                for(int i = minIndex; i <= maxIndex; i++){

                    if(i >= nArrayLength){
                        continue;
                    }

                    double value = m_lineDataList.get(0).m_dataArray[i];
                    // Negative amounts are drawn as zero-height bars.
                    if(value < 0.0)
                    {
                        value = 0.0;
                    }

                    // Bars are placed left to right from _posX at width+space per bar; with _posX
                    // 10, width 6, space 2 and offset 3, left is 34.
                    float left = (float)(_posX + (width + space) * (i - minIndex));
                    double top = priceToPosY(value);

                    // A positive amount shorter than one pixel is still drawn one pixel tall.
                    if((int)(baseY - top) < 1 && value > 0.0){
                        top = baseY - 1;
                    }
                    RectF rect = new RectF(left, (float)(top), (float)width + left, (float)(baseY));

                    // Close above open is up and close below open is down. When they are equal,
                    // the bar is down only if the previous close was higher; otherwise it is up.
                    if(openList.get(i) < closeList.get(i))
                        upRectList.add(rect);
                    else if(openList.get(i) > closeList.get(i))
                        downRectList.add(rect);
                    else if(prevValue > closeList.get(i))
                        downRectList.add(rect);
                    else
                        upRectList.add(rect);

                    prevValue = closeList.get(i);
                }
            }
            break;
            case 3: // 중간값
            {
                ArrayList<Double> closeList = m_refChartDataManager.GetDataList(ChartDataType.CLOSE, 0);

                if(minIndex > 0)
                    prevValue = closeList.get(minIndex-1);

                for(int i = minIndex; i <= maxIndex; i++){

                    if(i >= nArrayLength){
                        continue;
                    }

                    double value = m_lineDataList.get(0).m_dataArray[i];
                    if(value < 0.0)
                    {
                        value = 0.0;
                    }

                    float left = (float)(_posX + (width + space) * (i - minIndex));
                    double top = priceToPosY(value);

                    if((int)(baseY - top) < 1 && value > 0.0){
                        top = baseY - 1;
                    }
                    RectF rect = new RectF(left, (float)(top), (float)width + left, (float)(baseY));

                    // The bar is up when the close is at or above the previous close.
                    if(closeList.get(i) >= prevValue)
                        upRectList.add(rect);
                    else
                        downRectList.add(rect);

                    prevValue = closeList.get(i);
                }
            }
            break;
            case 4: // 고가/저가
            {
                ArrayList<Double> highList = m_refChartDataManager.GetDataList(ChartDataType.HIGH, 0);
                ArrayList<Double> closeList = m_refChartDataManager.GetDataList(ChartDataType.CLOSE, 0);

                if(minIndex > 0)
                    prevValue = highList.get(minIndex-1);

                for(int i = minIndex; i <= maxIndex; i++){

                    if(i >= nArrayLength){
                        continue;
                    }

                    double value = m_lineDataList.get(0).m_dataArray[i];
                    if(value < 0.0)
                    {
                        value = 0.0;
                    }

                    float left = (float)(_posX + (width + space) * (i - minIndex));
                    double top = priceToPosY(value);

                    if((int)(baseY - top) < 1 && value > 0.0){
                        top = baseY - 1;
                    }
                    RectF rect = new RectF(left, (float)(top), (float)width + left, (float)(baseY));

                    if(closeList.get(i) >= prevValue)
                        upRectList.add(rect);
                    else
                        downRectList.add(rect);

                    prevValue = highList.get(i);
                }
            }
            break;
            case 1: // 시간
            default:
            {
                if(minIndex > 0)
                    prevValue = m_lineDataList.get(0).m_dataArray[minIndex-1];

                for(int i = minIndex; i <= maxIndex; i++){

                    if(i >= nArrayLength){
                        continue;
                    }

                    double value = m_lineDataList.get(0).m_dataArray[i];
                    if(value < 0.0)
                    {
                        value = 0.0;
                    }

                    float left = (float)(_posX + (width + space) * (i - minIndex));
                    double top = priceToPosY(value);

                    if((int)(baseY - top) < 1 && value > 0.0){
                        top = baseY - 1;
                    }
                    RectF rect = new RectF(left, (float)(top), (float)width + left, (float)(baseY));

                    // The amount itself is compared with the previous amount, so equal amounts
                    // count as up.
                    if(value >= prevValue)
                        upRectList.add(rect);
                    else
                        downRectList.add(rect);

                    prevValue = value;
                }
            }
            break;
        }

        // Up bars are painted before down bars, each list in a single call with its own colour.
        ChartPainter.DrawRectList(canvas, upRectList, m_upColor, true);
        ChartPainter.DrawRectList(canvas, downRectList, m_downColor, true);
    }

    // 최대/최소값 계산
    @Override
    public void CalculateMinMax()
    {
        super.CalculateMinMax();

        // Amounts are drawn from a zero base, so a negative minimum from the base calculation is
        // raised to 0.
        if(_minValue < 0.0){
            _minValue = 0.0;
        }
    }

}
