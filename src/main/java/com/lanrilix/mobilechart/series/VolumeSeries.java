/*
 * Supplies the raw volume series for a zero-based volume pane plus optional moving averages of
 * volume, and draws the volume bars in two colors. ImportSettingData reads MA periods, a
 * comparison method and line styles. CalculateData points slot 0 of m_lineDataList at the volume
 * array and fills slot i+1 with the MA for m_dataList entry i, either for all bars or only for the
 * last one. DrawVolume colors each visible bar as rising or falling by the rule chosen in
 * m_compareMethod. ImportSettingData must run before the other two so m_dataList exists and the
 * line slots line up.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class VolumeSeries extends Series {

    // 확장 볼륨 이평 데이터
    public class VolumeMAData
    {
        /**
         * m_nTerm comes from an index node. m_maKind keeps its default because nothing here sets
         * it, and it is the MA kind passed to getMA. m_buffer holds getMA's 3-value running state,
         * and m_dataBuffer holds the last m_nTerm+1 volumes for a tick update.
         */
        public int      m_nTerm         = 0;
        public int      m_nLineColor    = Color.RED;
        public int      m_nLineWidth    = 1;
        public boolean  m_bLineShow     = true;
        public char     m_maKind        = 'S';
        public double[] m_buffer        = null;
        public double[] m_dataBuffer    = null;
    }

    /**
     * Selects the bar-coloring rule in DrawVolume: 2 compares open with close, 3 compares close
     * with the previous close, and 4 compares high with the previous high. Any other value,
     * including the default 1, compares volume with the previous bar's volume.
     */
    protected int m_compareMethod = 1;
    /**
     * One-element output buffer shared by all MA tick updates.
     */
    protected double[] m_indBuffer = null;
    /**
     * ImportSettingData replaces the up color with line node 0's color and the down color with
     * node 1's color.
     */
    protected int m_upColor = 0xff0777cc;
    protected int m_downColor = 0xffd62858;

    protected ArrayList<VolumeMAData> m_dataList; // 확장 이평 데이터들

    public VolumeSeries(Context context) {
        super(context);

        m_bZerobase = true; // 볼륨은 제로베이스
        m_bDrawVolume = true;
    }

    @Override
    public void ImportSettingData(ChartIndicator _pIndicator) {

        // Recreated on every import, so a null indicator leaves no MAs while the line lists keep
        // their previous contents.
        m_dataList = new ArrayList<VolumeMAData>();

        if (_pIndicator == null) {
            return;
        }

        ArrayList<ChartIndicatorNode> pNodeList = _pIndicator.GetIndexNodeList();
        ArrayList<ChartIndicatorComboNode> pComboList = _pIndicator.GetComboNodeList();
        ArrayList<ChartIndicatorLinePropertyNode> pLineList = _pIndicator.GetLinePropertyNodeList();

        // ------------------------------------------------------------------
        // Index
        if (pNodeList != null) {
            for (int i = 0; i < pNodeList.size(); i++) {
                VolumeMAData data = new VolumeMAData();

                data.m_nTerm = (int)pNodeList.get(i).GetCurrentVal();

                m_dataList.add(data);
            }

            // ------------------------------------------------------------------
            // COMBO
            if (pComboList != null && pComboList.size() > 0) {
               // Only the first combo is read, and only when index nodes exist. Its value must
               // parse as an int, or parseInt throws. A selected value of 3, for example, colors
               // bars by close against the previous close.
               int index = Integer.parseInt(pComboList.get(0).GetSelectedComboValue()); // 선택된 콤보의 인덱스를 가져온다.
               m_compareMethod = index;
            }
        }

        // ------------------------------------------------------------------
        // LINE NODE
        if (pLineList != null) {

            LineData LCData;
            ChartIndicatorLinePropertyNode PLCNode;

            m_lineDataList.clear();
            for (int i = 0; i < pLineList.size(); i++) {
                PLCNode = pLineList.get(i);

                // Node 1 only gives the down color and gets no slot, so node k≥2 becomes slot k-1,
                // the line of MA k-2.
                if (i == 1) {
                    m_downColor = PLCNode.GetLineColor();
                    continue;
                }

                LCData = new LineData();
                LCData.m_bLineShow = PLCNode.GetLineFlag();
                LCData.m_nLineColor = PLCNode.GetLineColor();
                LCData.m_nLineWidth = PLCNode.GetLineWidth();

                // 첫 라인의 색을 상승 막대 색으로 사용
                if(i == 0) {
                   m_upColor = LCData.m_nLineColor;
                }

                m_lineDataList.add(LCData);
            }
        }

        // 라인정보 초기화 및 재설정
        m_lineInfoList.clear();

        // 본지표
        if (m_lineDataList.get(0).m_bLineShow) {
            // Volume legend entry; get(0) just above needs at least one imported line node, or it
            // throws IndexOutOfBoundsException.
            SeriesLineInfo info = new SeriesLineInfo();

            info.lineColor = m_lineDataList.get(0).m_nLineColor;
            info.lineName = "Volume";
            info.lineVal = "";

            info.BuildInfoStringRect(m_textPaint);

            m_lineInfoList.add(info);
        }

        // 이평선들
        VolumeMAData maData;
        LineData lineData;

        for (int i = 0; i < m_dataList.size(); i++) {

            maData = m_dataList.get(i);
            // Each MA needs a slot i+1, so the settings must hold two more line nodes than MAs.
            lineData = m_lineDataList.get(i+1);

            if (maData.m_nTerm > 0 && lineData.m_bLineShow) { // 기간이 0 이하인 이평선은 표시하지 않는다.

                SeriesLineInfo info = new SeriesLineInfo();

                info.lineColor = lineData.m_nLineColor;

                if (i == 0) {
                    // Only the first MA label carries the prefix, so periods 5 and 20 show as MA5
                    // and 20.
                    info.lineName = "MA" + String.valueOf(maData.m_nTerm);
                } else {
                    info.lineName = String.valueOf(maData.m_nTerm);
                }

                info.lineVal = String.valueOf(maData.m_nTerm);

                info.BuildInfoStringRect(m_textPaint);

                m_lineInfoList.add(info);
            }
        }
    }

    @Override
    public void CalculateData(boolean _bClear)
    {
        // A clear drops the MA results and getMA state so the next MA pass is a full one.
        if (_bClear) {
            if (m_dataList != null) {
                VolumeMAData data;
                for (int i = 0; i < m_dataList.size(); i++) {
                    data = m_dataList.get(i);
                    data.m_buffer = null;
                    data.m_dataBuffer = null;
                }
            }

            // Slot 0 is not cleared because it is fetched again from the data manager on every
            // call.
            for (int i = 1; i < m_lineDataList.size(); i++) {
                m_lineDataList.get(i).m_dataArray  = null;
            }
        }

        int ndataCount = m_refChartDataManager.GetChartDataSize();
        int idx = ndataCount -1;

        // With no bars, slot 0 keeps its previous array and no MA is touched.
        if(ndataCount <= 0) {
            return;
        }

        // 본지표(거래량)
        m_lineDataList.get(0).m_dataArray = m_refChartDataManager.GetChartArray(ChartDataType.VOLUME);

        // 파라매터(거래량이동평균)
        VolumeMAData maData;
        LineData lineData;

        // Slot 0 now refers to the data manager's volume array, which the full MA pass reads
        // directly. An MA is computed only when 0 < period < bar count, so a period of 20 needs at
        // least 21 bars.
        for(int i = 0 ; i < m_dataList.size(); i++) {

            maData = m_dataList.get(i);
            lineData = m_lineDataList.get(i+1);

            if(ndataCount > maData.m_nTerm && maData.m_nTerm > 0) {

                if (lineData.m_dataArray == null || ndataCount != lineData.m_dataArray.length) { // 데이터의 사이즈가 변경되었으면 다시 계산한다. or 초기생성

                    // Full pass when the slot has no array or the bar count has changed, for
                    // example from 100 to 101 after a new bar.
                    lineData.m_dataArray = new double[ndataCount];
                    maData.m_buffer = new double[3]; // 내부계산용 버퍼는 3개로 고정함

                    DSChartIndicator.getMA(maData.m_maKind, m_lineDataList.get(0).m_dataArray, lineData.m_dataArray,
                            maData.m_buffer, maData.m_nTerm, ndataCount, 0, 0);

                } else { // 이후 틱에 대한 데이터
                    if (m_indBuffer == null) {
                        m_indBuffer = new double[1];
                    }
                    if(maData.m_dataBuffer == null) {
                        maData.m_dataBuffer = new double[ maData.m_nTerm + 1 ];
                    }
                    if (maData.m_buffer == null) {
                        maData.m_buffer = new double[3];// 내부계산용 버퍼는 3개로 고정함
                    }

                    // The tick pass reads the last period+1 volumes straight from the data
                    // manager. With a period of 5 and 100 bars, start is 94 and count is 6, which
                    // covers indices 94..99 and fills m_dataBuffer exactly. start stays at 0 or
                    // more because the period is below the bar count.
                    int start = ndataCount - maData.m_nTerm - 1;
                    int count = maData.m_nTerm + 1;

                    m_refChartDataManager.GetChartArray(ChartDataType.VOLUME, start, count, maData.m_dataBuffer);

                    DSChartIndicator.getMA(maData.m_maKind, maData.m_dataBuffer, m_indBuffer, maData.m_buffer,
                                maData.m_nTerm, ndataCount, idx, 1);

                    // Only the last index is rewritten; earlier MA values remain from the full
                    // pass.
                    lineData.m_dataArray[idx] = m_indBuffer[0];
                }
            }
        }
    }

    // 지표의 라인그리기를 오버라이드하여 지표의 커스텀을 한다.
    // 여기서는 비교방식에 따라 거래량 막대를 상승/하락 색으로 나누어 표시한다.
    @Override
    protected void DrawVolume(Canvas _canvas, int _start, int _end, double _width, double _interval)
    {
        // With _maxValue at 0, no bars are drawn.
        if(0 == _maxValue)
            return;

        ArrayList<Double> volumeList = m_refChartDataManager.GetDataList(ChartDataType.VOLUME, 0);

        // A start past the last bar draws nothing; inside the loops, indices past the end are
        // skipped the same way.
        if(_start >= volumeList.size())
            return;

        // Bars are collected into up and down lists so that each color is drawn with one call at
        // the end.
        ArrayList<RectF> rectUpList = new ArrayList<RectF>();
        ArrayList<RectF> rectDownList = new ArrayList<RectF>();
        double vol=0,_y=0,_x = 0;
        double preValue = 0;

        // The previous volume is seeded from the bar before _start, so the first visible bar gets
        // the same color as when its predecessor is on screen. At index 0 the seed is 0, so in the
        // default rule the first bar is up for any non-negative volume.
        if (_start > 0)
            preValue = volumeList.get(_start-1).doubleValue();

        int sizeCount = volumeList.size();
        // mPos, the pane height, is the bottom of every bar; bar tops come from priceToPosY.
        double mPos = m_totalBounds.getHeight();

        switch(m_compareMethod)
        {
            case 2 : // 시가대비
            {
                final ArrayList<Double> openList = m_refChartDataManager.GetDataList(ChartDataType.OPEN, 0);
                final ArrayList<Double> closeList = m_refChartDataManager.GetDataList(ChartDataType.CLOSE, 0);
                double closePreValue = 0;

                // The previous close is seeded from the bar before _start, or 0 at index 0, and is
                // updated after each bar.
                if(_start > 0)
                    closePreValue = closeList.get(_start-1).doubleValue();

                for (int i = _start; i <= _end; i++) {

                    if (i >= sizeCount)
                        continue;

                    vol = volumeList.get(i).doubleValue();
                    // x steps by bar width plus gap: width 8, gap 2 and i - _start = 3 give _posX
                    // + 30.
                    _x = _posX + ((_width + _interval) * (i - _start));

                    double py = (mPos - priceToPosY(vol));

                    _y = priceToPosY(vol);

                    // A positive volume whose bar would be under one pixel tall is raised to a
                    // one-pixel bar so it stays visible; a zero volume keeps its computed top.
                    if ((int) py < 1 && vol > 0)
                        _y = mPos - 1;


                    RectF tempRect = new RectF((float) _x, (float) _y, (float) (_x + _width), (float) mPos);

                    // Close above open is up and close below open is down. On a tie, a close below
                    // the previous bar's close is down and otherwise up: open 50, close 50 and
                    // previous close 52 give down.
                    if (openList.get(i) < closeList.get(i)) {
                        rectUpList.add(tempRect);
                    } else {
                        if (openList.get(i) > closeList.get(i)) {
                            rectDownList.add(tempRect);
                        } else {
                            if (closePreValue > closeList.get(i)) {
                                rectDownList.add(tempRect);
                            } else {
                                rectUpList.add(tempRect);
                            }
                        }
                    }

                    closePreValue = closeList.get(i).doubleValue();
                }
                break;
            }
            case 3 : // 종가대비
            {
                final ArrayList<Double> closeList = m_refChartDataManager.GetDataList(ChartDataType.CLOSE, 0);
                double closePreValue = 0;

                if(_start > 0)
                    closePreValue = closeList.get(_start-1).doubleValue();

                for (int i = _start; i <= _end; i++) {

                    if (i >= sizeCount)
                        continue;

                    vol = volumeList.get(i).doubleValue();
                    _x = _posX + ((_width + _interval) * (i - _start));

                    double py = (mPos - priceToPosY(vol));

                    _y = priceToPosY(vol);

                    if ((int) py < 1 && vol > 0)
                        _y = mPos -1;

                    RectF tempRect = new RectF((float) _x, (float) _y, (float) (_x + _width), (float) mPos);

                    // Equal closes count as up: closes 10, 10, 9 give up, up, down when the seed
                    // is at or below 10.
                    if (closeList.get(i) >= closePreValue) {
                        rectUpList.add(tempRect);
                    } else {
                        rectDownList.add(tempRect);
                    }

                    closePreValue = closeList.get(i).doubleValue();
                }
                break;
            }
            case 4 : // 고가대비
            {
                final ArrayList<Double> highList = m_refChartDataManager.GetDataList(ChartDataType.HIGH, 0);
                double highPreValue = 0;

                if(_start > 0)
                    highPreValue = highList.get(_start-1).doubleValue();

                for (int i = _start; i <= _end; i++)
                {
                    if (i >= sizeCount)
                        continue;

                    vol = volumeList.get(i).doubleValue();
                    _x = _posX + ((_width + _interval) * (i - _start));

                    double py = (mPos - priceToPosY(vol));

                    _y = priceToPosY(vol);

                    if ((int)py < 1 && vol > 0)
                        _y = mPos - 1;


                    RectF tempRect = new RectF((float) _x, (float) _y, (float) (_x + _width), (float) mPos);

                    // The same rule as for closes, applied to highs, with ties counting as up.
                    if (highList.get(i).doubleValue() >= highPreValue) {
                        rectUpList.add(tempRect); // 고가가 상승했으면 상승색
                    } else {
                        rectDownList.add(tempRect); // 고가가 하락했으면 하락색
                    }

                    highPreValue = highList.get(i).doubleValue();
                }
                break;
            }
            default : // 전거래량대비
            {
                for (int i = _start; i <= _end; i++)
                {
                    if (i >= sizeCount)
                        continue;

                    vol = volumeList.get(i).doubleValue();
                    _x = _posX + ((_width + _interval) * (i - _start));

                    double py = (mPos - priceToPosY(vol));

                    _y = priceToPosY(vol);

                    if ((int)py < 1 && vol > 0)
                        _y = mPos - 1;

                    RectF tempRect = new RectF((float) _x, (float) _y, (float) (_x + _width), (float) mPos);

                    // Equal volume counts as up: volumes 100, 80, 80 starting at index 0 give up,
                    // down, up.
                    if (vol >= preValue){
                        rectUpList.add(tempRect); // 거래량이 증가했으면 상승색
                    }
                    else{
                        rectDownList.add(tempRect); // 거래량이 감소했으면 하락색
                    }
                    preValue = vol;
                }
            }
        }

        ChartPainter.DrawRectList(_canvas, rectUpList, m_upColor, true);
        ChartPainter.DrawRectList(_canvas, rectDownList, m_downColor, true);
    }
}
