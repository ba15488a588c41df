/*
 * Holds one chart's bars as seven parallel lists of doubles (date, time, open, high, low, close,
 * volume), where the same index in each list is the same bar. The constructor builds the lists
 * through InitDataList, ClearDataList empties them in place, and GetChartDataSize counts bars from
 * the date list.
 */
package com.lanrilix.mobilechart.data;

import java.util.ArrayList;

public class AbChartData {
    ArrayList<Double> m_dateList;
    ArrayList<Double> m_timeList;
    ArrayList<Double> m_openPriceList;
    ArrayList<Double> m_highPriceList;
    ArrayList<Double> m_lowPriceList;
    ArrayList<Double> m_closePriceList;
    ArrayList<Double> m_volumeList;

    public AbChartData(){
        InitDataList();
    }

    /**
     * Swaps in new empty lists rather than clearing them, so a list reference fetched earlier
     * keeps its old contents, unlike ClearDataList.
     */
    public void InitDataList(){
        m_dateList = null;
        m_dateList = new ArrayList<Double>();
        m_timeList = null;
        m_timeList = new ArrayList<Double>();
        m_openPriceList = null;
        m_openPriceList = new ArrayList<Double>();
        m_highPriceList = null;
        m_highPriceList = new ArrayList<Double>();
        m_lowPriceList = null;
        m_lowPriceList = new ArrayList<Double>();
        m_closePriceList = null;
        m_closePriceList = new ArrayList<Double>();
        m_volumeList = null;
        m_volumeList = new ArrayList<Double>();
    }

    public void ClearDataList(){
        m_dateList.clear();
        m_timeList.clear();
        m_openPriceList.clear();
        m_highPriceList.clear();
        m_lowPriceList.clear();
        m_closePriceList.clear();
        m_volumeList.clear();
    }

    /**
     * Counts only the date list, so the other lists must grow in step with it for this size to
     * hold for them.
     */
    public int GetChartDataSize(){
        return m_dateList.size();
    }
};
