package com.lanrilix.mobilechart.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Color swatch of the color picker dialog. It paints its color like ChartColorSelectButton and
 * frames the swatch while it is selected (the color currently in use).
 */
public class ChartColorPickerColorButton extends ChartColorSelectButton {
    final int SELECT_STROKE = 4;

    private Paint m_selectPaint = null;

    public ChartColorPickerColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_selectPaint = new Paint();
        m_selectPaint.setStyle(Paint.Style.STROKE);
        m_selectPaint.setStrokeWidth(SELECT_STROKE);
        m_selectPaint.setColor(Color.rgb(255, 60, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isSelected()) {
            // The frame runs just inside the swatch painted by the parent class.
            canvas.drawRect(INNER_PADDING2 - SELECT_STROKE / 2, INNER_PADDING - SELECT_STROKE / 2,
                    getWidth() - INNER_PADDING2 + SELECT_STROKE / 2, getHeight() - INNER_PADDING2 + SELECT_STROKE / 2, m_selectPaint);
        }
    }
}
