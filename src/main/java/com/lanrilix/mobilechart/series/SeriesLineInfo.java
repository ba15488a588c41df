package com.lanrilix.mobilechart.series;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 지표 라인 하나의 범례 정보 (이름, 색상, 설정값 문자열).
 */
public class SeriesLineInfo {
    public int lineColor;
    public String lineName;
    public String lineVal;
    /** Bounds of lineName as measured with the series' text paint. */
    public Rect infoRect = new Rect();

    public SeriesLineInfo() {
    }

    /**
     * 범례 문자열의 영역을 계산함.
     * @param paint 범례를 그리는 Paint.
     */
    public void BuildInfoStringRect(Paint paint) {
        if (lineName == null) {
            infoRect.setEmpty();
            return;
        }
        paint.getTextBounds(lineName, 0, lineName.length(), infoRect);
    }
}
