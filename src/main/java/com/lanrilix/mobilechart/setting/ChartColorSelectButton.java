/*
 * Draws a button that paints a filled rectangle in a settable color under its normal text and
 * background content. SetButtonColor stores the color and redraws, and GetButtonColor returns it.
 */
package com.lanrilix.mobilechart.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.seldabex.most.R;

public class ChartColorSelectButton extends Button {
    private int m_myColor = Color.BLACK;
    final int INNER_PADDING = 5;
    final int INNER_PADDING2 = 10;
    final int STROKE_COLOR = Color.rgb(88, 88, 90);

    private Paint m_rectPaint = null;


    public ChartColorSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        //배경은 라운딩 된거 하자 .
        setBackgroundResource(R.drawable.ccu_btn_white);
        m_rectPaint = new Paint();
    }


    public ChartColorSelectButton(Context context) {
        super(context);
        m_rectPaint = new Paint();
    }

    public void SetButtonColor(int newColor) {
        m_myColor = newColor;
        invalidate();
    }

    public int GetButtonColor() {
        return m_myColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        m_rectPaint.setColor(m_myColor);
        // The rectangle is inset 10 px left, right and bottom and 5 px top; on a 100x60 button it
        // spans (10,5) to (90,50), and super.onDraw draws the text over it.
        canvas.drawRect(INNER_PADDING2, INNER_PADDING, getWidth() - INNER_PADDING2, getHeight() -INNER_PADDING2, m_rectPaint);

        super.onDraw(canvas);
    }
}
