/*
 * Groups two chart enums. ChartMode pairs each mode with the chart service sort it is linked to
 * and a launch string, and GetChartModeByString maps such a string back to its mode. ChartStatus
 * names on/off pairs for multi and expand, plus values for showing and changing settings, price
 * height and defaults.
 */
package com.lanrilix.chart;

import com.lanrilix.mobilechart.service.ChartServiceManager;

public class Chart {
    public enum ChartMode
    {
        STOCK (ChartServiceManager.ChartServiceSort.STOCK,"STOCK"),
        INDEX (ChartServiceManager.ChartServiceSort.INDEX,"INDEX");

        ChartServiceManager.ChartServiceSort m_linkedService;
        String  m_chartLaunchingString;

        // m_linkedService 초기화를 위한 Constructor
        ChartMode(ChartServiceManager.ChartServiceSort deployedService, String str )
        {
            m_linkedService = deployedService;
            m_chartLaunchingString = str;
        }

        public ChartServiceManager.ChartServiceSort GetLinkedService()
        { return m_linkedService; }
        public String GetChartLaunchingString()
        { return m_chartLaunchingString; }
        public static ChartMode GetChartModeByString(String str)
        {
            // Calls equals on the constant, so a null argument returns null; the match is case
            // sensitive, so "stock" also gives null.
            if(STOCK.GetChartLaunchingString().equals(str))
                return STOCK;
            else if(INDEX.GetChartLaunchingString().equals(str))
                return INDEX;
            else
                return null;
        }

    } // ChartMode 정의 종료

    public enum ChartStatus
    {
        MULTI_ON,
        MULTI_OFF,
        EXPAND_ON,
        EXPAND_OFF,
        SHOW_SETTING,
        CHANGE_SETTING,
        CHANGE_PRICEHEIGHT,
        CHANGE_DEFAULT,
    }
}
