package com.lanrilix.mobilechart.data;

/**
 * Completion callbacks, one for each kind of chart data change.
 */
public interface IChartViewAdapter {
    /** 차트 데이터 추가 완료를 통보 */
    void FinishAddingChartData();

    /** 차트 데이터 리스트 추가 완료를 통보 */
    void FinishAddingChartDataList();

    /** 차트 데이터 Update 완료를 통보 */
    void FinishUpdateChartData();

    /** 현재가 Update 완료를 통보 */
    void FinishUpdateCurrentData();
}
