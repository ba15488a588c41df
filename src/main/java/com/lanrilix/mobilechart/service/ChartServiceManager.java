/*
 * Keeps one chart service object and forwards chart requests and settings to it; the forwarding
 * methods do nothing, or return false, until a service exists. ChangeService records the requested
 * sort, builds or reuses the service, then hands it the stored data manager and the given
 * environment manager. SetChartDataManager should run before ChangeService, or the service
 * receives whatever reference is stored at that moment, possibly null.
 */
package com.lanrilix.mobilechart.service;

import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.setting.ChartEnvManager;

import java.util.ArrayList;

public class ChartServiceManager {
    public enum ChartServiceSort {
        STOCK,
        INDEX
    }

    /**
     * Stays null until the first ChangeService call, which is why each forwarding method checks it
     * first.
     */
    ChartBaseService m_serviceObject = null;
    ChartDataManager m_refChartDataManager;
    ChartServiceSort m_currentServiceSort;

    public ChartServiceSort GetChartType(){
        return m_currentServiceSort;
    }

    public void ChangeService(ChartServiceSort serviceSort, ChartEnvManager envManager){
        m_currentServiceSort = serviceSort;
        // Building must come before attaching the managers, because a newly built object replaces
        // the old one and would otherwise lack them.
        BuildServiceObject(serviceSort);
        m_serviceObject.SetChartDataManager(m_refChartDataManager);
        m_serviceObject.SetChartEnvManager(envManager);
    }

    public boolean GetHasMoreData() {
        if (m_serviceObject == null) return false;
        return m_serviceObject.GetHasMoreData();
    }

    public void SetHasMoreData(boolean has_more_data){
        if (m_serviceObject == null) return;
        m_serviceObject.SetHasMoreData(has_more_data);
    }

    public void RequestChartData(boolean isnext){
        if (m_serviceObject == null) return;
        m_serviceObject.RequestChartData(isnext);
    }

    public void RequestRTSChartData(boolean isnext){
        if (m_serviceObject == null) return;

        // A next request asks for SB data unless the service's m_doNotSBAtRP flag is set; a
        // non-next request always asks for SBC data.
        if (isnext) {
            if (!m_serviceObject.m_doNotSBAtRP)
                m_serviceObject.RequestSBData();
        } else {
            m_serviceObject.RequestSBCData();
        }
    }

    public void ResetChartData(){
        if (m_serviceObject == null) return;
        m_serviceObject.ResetChartData();
    }

    public void SetItemCode(String itemcode) {
        if (m_serviceObject == null) return;
        m_serviceObject.SetItemCode(itemcode);
    }

    public void SetChartDateType(ChartDateType chartDateType) {
        if (m_serviceObject == null) return;
        m_serviceObject.SetChartDateType(chartDateType);
    }

    public void SetCycleRange(int cyclerange){
        if (m_serviceObject == null) return;
        m_serviceObject.SetCycleRange(cyclerange);
    }

    public void SetRequestType(ChartBaseService.REQUEST_TYPE requestType, int param) {
        if (m_serviceObject == null) return;
        m_serviceObject.SetRequestType(requestType, param);
    }

    public void SetShowTodayData(boolean isShow) {
        if (m_serviceObject == null) return;
        m_serviceObject.SetShowTodayData(isShow);
    }

    public void SetSujungFlag(boolean isShow) {
        if (m_serviceObject == null) return;
        m_serviceObject.SetSujungFlag(isShow);
    }

    public void SetGapbojungFlag(boolean isShow) {
        if (m_serviceObject == null) return;
        m_serviceObject.SetGapbojungFlag(isShow);
    }

    public void SetChartDataManager(ChartDataManager ChartDataManager) {
        // Only stores the reference; an existing service keeps its old manager until ChangeService
        // runs again.
        m_refChartDataManager = ChartDataManager;
    }

    protected void BuildServiceObject(ChartServiceSort serviceType) {
        // Reuses the current object when the sort matches, so calling ChangeService with STOCK
        // twice keeps its state and only reattaches the managers.
        if (m_serviceObject != null && m_serviceObject.serviceSort == serviceType)
            return;
        // Both STOCK and INDEX build a ChartServiceStock, told its sort through the constructor.
        m_serviceObject = new ChartServiceStock(serviceType);
        SetChartDataManager(m_refChartDataManager);
    }

    public void ParseUpdateData(ArrayList arrANS) {
    }

    public void SetMulti(boolean isMulti) {
        if (m_serviceObject == null) return;
        m_serviceObject.SetMulti(isMulti);
    }

    public boolean IsCompleteRp() {
        if (m_serviceObject == null) return false;
        return m_serviceObject.IsCompleteRp();
    }
}
