package com.lanrilix.mobilechart.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sample line of the thickness picker: a horizontal line across the view, centred vertically,
 * drawn with the stroke width (in px, as the chart's brushes use it) set by setLineThick.
 */
public class ChartLineThickView extends View {
    private int m_nLineThick = 1;
    private Paint m_linePaint = null;

    public ChartLineThickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_linePaint = new Paint();
        m_linePaint.setColor(Color.BLACK);
    }

    public void setLineThick(int nThick) {
        m_nLineThick = nThick;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        m_linePaint.setStrokeWidth(m_nLineThick);
        float fY = getHeight() / 2.0f;
        canvas.drawLine(getPaddingLeft(), fY, getWidth() - getPaddingRight(), fY, m_linePaint);
    }
}
