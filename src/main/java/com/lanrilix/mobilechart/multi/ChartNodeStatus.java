/*
 * Holds one chart cell's settings: item, chart mode, period type, minute and tick ranges, and zoom
 * as a visible node count. It also keeps static backup slots and helpers that save zoom levels in
 * SharedPreferences. The helpers use ObserverManager's root activity and return silently when that
 * activity or their argument is null. The key argument names the preferences file. Inside it, a
 * single status is stored under CHART_ZOOM_KEY, and a list stores one entry per position as
 * CHART_ARRAY_ZOOM_KEY plus the index.
 */
package com.lanrilix.mobilechart.multi;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lanrilix.chart.Chart;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.observer.ObserverManager;

import java.util.ArrayList;

public class ChartNodeStatus {
    public String m_itemName = "";
    public String m_itemCode = "";

    public Chart.ChartMode currentChartMode = Chart.ChartMode.STOCK;
    public ChartDateType currentDateType = ChartDateType.DAY;

    /**
     * -1 is the starting value, and ResetChartDateType restores it.
     */
    public int m_minuteRange = -1;
    public int m_tickRange = -1;

    /**
     * Also the fallback when reading zoom levels that were never saved.
     */
    public int m_viewNodeNum = 50;

    public static final String CHART_ZOOM_KEY = "CHART_ZOOM_LEVEL";
    public static final String CHART_ARRAY_ZOOM_KEY = "CHART_ARRAY_ZOOM_LEVEL";

    public static ChartNodeStatus stockNodeStatusBackUp;
    public static ArrayList<ChartNodeStatus> favNodeStatusBackUp;
    public static ChartNodeStatus indexNodeStatusBackUp;
    public static ChartNodeStatus foreStockNodeStatusBackUp;

    public void ResetChartDateType() {
        currentDateType = ChartDateType.DAY;
        m_minuteRange = -1;
        m_tickRange = -1;
    }

    public static void WriteZoomLevel(ChartNodeStatus zoomLevelInfo, String key) {
        Activity act = ObserverManager.getObserverRoot();
       if(act == null)
           return;

        if(zoomLevelInfo == null)
            return;
        SharedPreferences sharedPreferences = act.getSharedPreferences(key, act.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CHART_ZOOM_KEY, zoomLevelInfo.m_viewNodeNum);
        // commit writes synchronously before returning.
        editor.commit();

    }

    public static void ReadZoomLevel(ChartNodeStatus zoomLevelInfo, String key) {
        Activity act = ObserverManager.getObserverRoot();
        if(act == null)
            return;
        if(zoomLevelInfo == null)
            return;
        SharedPreferences sharedPreferences = act.getSharedPreferences(key, act.MODE_PRIVATE);
        zoomLevelInfo.m_viewNodeNum = sharedPreferences.getInt(CHART_ZOOM_KEY, 50);

    }

    public static void WriteArrayZoomLevel(ArrayList<ChartNodeStatus> zoomLevels, String key) {
        Activity act = ObserverManager.getObserverRoot();
        if(act == null)
            return;

        if(zoomLevels == null)
            return;
        SharedPreferences sharedPreferences = act.getSharedPreferences(key, act.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (int i = 0; i < zoomLevels.size(); i++) {
            ChartNodeStatus zoomLevelInfo = zoomLevels.get(i);
            // For example, the third entry is stored under CHART_ARRAY_ZOOM_LEVEL2.
            editor.putInt(CHART_ARRAY_ZOOM_KEY + String.valueOf(i), zoomLevelInfo.m_viewNodeNum);
        }
        editor.commit();
    }

    /**
     * Reads by position, so the list order must match the order used when writing; entries past
     * the last one written fall back to 50.
     */
    public static void ReadArrayZoomLevel(ArrayList<ChartNodeStatus> zoomLevels, String key) {
        Activity act = ObserverManager.getObserverRoot();
        if(act == null)
            return;
        if(zoomLevels == null)
            return;
        SharedPreferences sharedPreferences = act.getSharedPreferences(key, act.MODE_PRIVATE);
        for (int i = 0; i < zoomLevels.size(); i++) {
            ChartNodeStatus zoomLevelInfo = zoomLevels.get(i);
            zoomLevelInfo.m_viewNodeNum = sharedPreferences.getInt(CHART_ARRAY_ZOOM_KEY + String.valueOf(i), 50);
        }
    }
}
