/*
 * Computes a volume-power indicator line and optional moving averages of it for a chart series.
 * ImportSettingData turns the indicator settings into MA periods, method codes, line styles and
 * legend entries. CalculateData then fills slot 0 of m_lineDataList with the indicator values and
 * slot i+1 with the MA for m_dataList entry i. Whole arrays are recomputed when the bar count
 * changes; otherwise only the last bar is updated per tick, reusing the running-state buffers kept
 * from the full pass. ImportSettingData must run first so m_dataList exists and m_lineDataList has
 * a slot for each MA.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Color;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

public class VolumePowerSeries extends Series {

    // 확장 이평 데이터
    public class VolumePowerMAData {
        /**
         * m_nTerm is the MA period taken from an index node. m_buffer keeps getMA's 3-value
         * running state between calls. m_dataBuffer holds the last m_nTerm+1 indicator values used
         * for a tick update.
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
     * ARGB bar colors; ImportSettingData replaces m_downColor with the second line-property node's
     * color.
     */
    protected int m_upColor = 0xffd62858;
    protected int m_downColor = 0xff0777cc;
    
    protected ArrayList<VolumePowerMAData> m_dataList; // 확장 이평 데이터들

    // 내부 버퍼
    protected double[] m_buffer = null;         // 지표 내부계산용 버퍼
    /**
     * One-element buffers for a tick update: they receive only the date, buy volume and sell
     * volume at the last index, and m_indBuffer receives the single result, which is also reused
     * as the output of each MA tick update.
     */
    protected double[] m_dateBuffer = null;     // 지표 계산용 날짜 버퍼
    protected double[] m_volBuyBuffer = null;   // 지표 계산용 매수거래량 버퍼
    protected double[] m_volSellBuffer = null;  // 지표 계산용 매도거래량 버퍼
    protected double[] m_indBuffer = null;      // 지표 결과버퍼(최신1개만)

    public VolumePowerSeries(Context context) {
        super(context);

        m_bDrawVolume = true;
    }

    // 차트 설정값 가져오기(설정창에서 설정한값을 가져옴)
    @Override
    public void ImportSettingData(ChartIndicator _pIndicator) {

        // Recreated on every import, so a null indicator leaves no MAs while m_lineDataList and
        // m_lineInfoList keep their previous contents.
        m_dataList = new ArrayList<VolumePowerMAData>();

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
                VolumePowerMAData data = new VolumePowerMAData();

                // Each index node yields one MA, and its current value is truncated to an int
                // period, so 20.0 becomes 20.
                data.m_nTerm = (int)pNodeList.get(i).GetCurrentVal();

                m_dataList.add(data);
            }

            // ------------------------------------------------------------------
            // COMBO
            if (pComboList != null) {
                // Combos are read only when index nodes exist.
                for (int i = 0; i < pComboList.size(); i++) {

                    ChartIndicatorComboNode CNode = pComboList.get(i);

                    // A selected value that does not parse as an int makes parseInt throw
                    // NumberFormatException. A combo labeled Method picks the MA kind used for
                    // every MA line. Any other combo's index becomes the method code passed to
                    // getVOLUMEPOWER, and if several such combos exist the last one wins.
                    int index = Integer.parseInt(CNode.GetSelectedComboValue()); // 선택된 콤보의 인덱스를 가져온다.

                    if (CNode.GetLabel().equals("Method")) {        // 이동평균 관련 콤보
                        m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(index);
                    } else {  // Method를 제외한 이동평균 이외의 콤보가 존재할경우 여기서 셋팅함
                        m_indicatorConfig.m_methodKind = index;
                    }
                }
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

                // Line node 1 only supplies the down color and gets no slot, so node 0 becomes
                // slot 0 (the indicator) and node k≥2 becomes slot k-1. With nodes [main, down,
                // MA1, MA2], the slots are [main, MA1, MA2].
                if (i == 1) {
                    m_downColor = PLCNode.GetLineColor();
                    continue;
                }

                LCData = new LineData();
                LCData.m_bLineShow = PLCNode.GetLineFlag();
                LCData.m_nLineColor = PLCNode.GetLineColor();
                LCData.m_nLineWidth = PLCNode.GetLineWidth();

                m_lineDataList.add(LCData);
            }
        }

        // 라인정보 초기화 및 재설정
        m_lineInfoList.clear();

        // 본지표
        if (m_lineDataList.get(0).m_bLineShow) {
            // Indicator legend entry; get(0) just above needs at least one imported line node, or
            // it throws IndexOutOfBoundsException.
            SeriesLineInfo info = new SeriesLineInfo();

            info.lineColor = m_lineDataList.get(0).m_nLineColor;
            info.lineName = "체결강도";
            info.lineVal = "";

            info.BuildInfoStringRect(m_textPaint);

            m_lineInfoList.add(info);
        }

        // 이평선들
        VolumePowerMAData maData;
        LineData lineData;

        for (int i = 0; i < m_dataList.size(); i++) {

            maData = m_dataList.get(i);
            // Each MA needs a slot i+1, so the settings must hold two more line nodes than MAs.
            lineData = m_lineDataList.get(i+1);

            if (maData.m_nTerm > 0 && lineData.m_bLineShow) { // 기간이 0 이하인 이평선은 표시하지 않는다.

                SeriesLineInfo info = new SeriesLineInfo();

                info.lineColor = lineData.m_nLineColor;

                // Only the first MA label carries the prefix, so periods 5 and 20 show as MA5 and
                // 20.
                if (i == 0) {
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
        // A clear discards every result array and all running state, including the 5-value
        // indicator state, so nothing computed from older data is reused.
        if (_bClear) {
            if (m_dataList != null) {
                VolumePowerMAData data;
                for (int i = 0; i < m_dataList.size(); i++) {
                    data = m_dataList.get(i);
                    data.m_buffer = null;
                    data.m_dataBuffer = null;
                }
            }

            m_buffer = null;

            // Nulling these arrays forces the full recalculation branches below to run.
            for (int i = 0; i < m_lineDataList.size(); i++) {
                m_lineDataList.get(i).m_dataArray  = null;
            }
        }

        int ndataCount = m_refChartDataManager.GetChartDataSize();
        int idx = ndataCount -1;

        // With no bars, nothing is computed and any arrays left from before stay as they are.
        if(ndataCount <= 0) {
            return;
        }

        // 데이터의 사이즈가 변경되었으면 다시 계산한다. or 초회계산
        if(m_lineDataList.get(0).m_dataArray == null || m_lineDataList.get(0).m_dataArray.length != ndataCount) {

            // This full pass runs when slot 0 has no array or its length differs from the bar
            // count, for example after a clear or when a new bar takes the count from 99 to 100.
            double[] volumeBuyBuffer  = null;   // 지표 계산용 매수거래량 버퍼
            double[] volumeSellBuffer  = null;  // 지표 계산용 매도거래량 버퍼
            double[] dateBuffer  = null;  // 지표 계산용 날짜 버퍼

            volumeBuyBuffer = m_refChartDataManager.GetChartArray(ChartDataType.VOLUMEBUY);
            // Without buy volumes, slot 0 stays null, so the next call tries the full pass again.
            if(volumeBuyBuffer == null) {
                return;
            }

            volumeSellBuffer = m_refChartDataManager.GetChartArray(ChartDataType.VOLUMESELL);

            dateBuffer = m_refChartDataManager.GetChartArray(ChartDataType.DATE);

            // 본지표
            m_lineDataList.get(0).m_dataArray  = new double[ndataCount]; // 본지표 데이터 생성
            // m_buffer is passed again in the tick branch below, so it must survive between calls.
            m_buffer = new double[5]; // 내부계산버퍼

            DSChartIndicator.getVOLUMEPOWER(dateBuffer, volumeBuyBuffer,volumeSellBuffer, m_lineDataList.get(0).m_dataArray, m_buffer,m_indicatorConfig.m_methodKind,ndataCount, 0, 0);

        } else { // 이후 틱에 대한 계산

            // Same bar count as before, so only the last bar (idx) is recomputed, from 1-element
            // copies of its date, buy volume and sell volume, together with the m_buffer state
            // from the last full pass.
            if(m_indBuffer == null)
                m_indBuffer = new double[1];
            if(m_volBuyBuffer == null)
                m_volBuyBuffer = new double[1];
            if(m_volSellBuffer == null)
                m_volSellBuffer = new double[1];
            if(m_dateBuffer == null)
                m_dateBuffer = new double[1];

            m_refChartDataManager.GetChartArray(ChartDataType.DATE, idx, 1, m_dateBuffer);
            m_refChartDataManager.GetChartArray(ChartDataType.VOLUMEBUY, idx, 1, m_volBuyBuffer);
            m_refChartDataManager.GetChartArray(ChartDataType.VOLUMESELL, idx, 1, m_volSellBuffer);


            DSChartIndicator.getVOLUMEPOWER(m_dateBuffer,m_volBuyBuffer,m_volSellBuffer,m_indBuffer,m_buffer,m_indicatorConfig.m_methodKind,ndataCount, idx, 1);

            m_lineDataList.get(0).m_dataArray[idx] = m_indBuffer[0];
        }

        // 파라매터(거래량이동평균 제외)
        VolumePowerMAData maData;
        LineData lineData;

        for(int i = 0 ; i < m_dataList.size(); i++) {

            maData = m_dataList.get(i);
            lineData = m_lineDataList.get(i+1);

            // A period of 0 or less, or one not smaller than the bar count, produces no update:
            // the slot keeps its previous array or stays null. A period of 20 needs at least 21
            // bars.
            if(ndataCount > maData.m_nTerm && maData.m_nTerm > 0) {

                // 데이터의 사이즈가 변경되었으면 다시 계산한다. or 초기생성
                if (lineData.m_dataArray == null || ndataCount != lineData.m_dataArray.length) {

                    lineData.m_dataArray = new double[ndataCount];
                    maData.m_buffer = new double[3]; // 내부계산용 버퍼는 3개로 고정함

                    // The MA is taken over the indicator values in slot 0, not over raw volume.
                    DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, lineData.m_dataArray,
                            maData.m_buffer, maData.m_nTerm, ndataCount, 0, 0);

                } else { // 이후 틱에 대한 데이터
                    if(maData.m_dataBuffer == null) {
                        maData.m_dataBuffer = new double[ maData.m_nTerm + 1 ];
                    }
                    if (maData.m_buffer == null) {
                        maData.m_buffer = new double[3];// 내부계산용 버퍼는 3개로 고정함
                    }

                    // Copies the last term+1 indicator values: with a period of 5 and 100 bars,
                    // start is 94, and indices 94..99 fill all 6 entries of m_dataBuffer. The
                    // guard above keeps start at 0 or more.
                    int start = ndataCount - maData.m_nTerm - 1;

                    for(int j = start,n=0; j <ndataCount; j++,n++) {
                        maData.m_dataBuffer[n] = m_lineDataList.get(0).m_dataArray[j];
                    }

                    // m_indBuffer is reused as the MA output; the indicator value it held has
                    // already been stored in slot 0.
                    DSChartIndicator.getMA(m_indicatorConfig.m_maKind, maData.m_dataBuffer, m_indBuffer, maData.m_buffer,
                                            maData.m_nTerm, ndataCount, idx, 1);

                    lineData.m_dataArray[idx] = m_indBuffer[0];
                }
            }
        }
    }
}
