package com.lanrilix.dxplatform.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import com.lanrilix.dxplatform.frame.DXDevice;

/**
 * TextView of DXTextView: draws a border and can shrink its text to fit the width (auto size).
 */
public class DXTextViewChild extends TextView
{
	protected DXBorder m_border = new DXBorder();
	protected boolean m_autoSize = false;
	protected float m_fullTextSize;

	public DXTextViewChild(Context context)
	{
		super(context);
	}

	/** Widths in px, in the order left, right, top, bottom. */
	public void SetBorder(int left, int right, int top, int bottom, int color)
	{
		m_border.SetBorder(left, top, right, bottom, color);
		invalidate();
	}

	/** Extra space between lines, in dp. */
	public void setLineSpacing(float spacing)
	{
		setLineSpacing(DXDevice.DPToPixel(spacing), 1.0f);
	}

	/** On: the text size set so far is the largest; the text shrinks (down to 6 px) to fit one line. */
	public void setAutoSize(boolean autoSize)
	{
		if (autoSize && !m_autoSize)
			m_fullTextSize = getTextSize();
		else if (!autoSize && m_autoSize)
			setTextSize(TypedValue.COMPLEX_UNIT_PX, m_fullTextSize);
		m_autoSize = autoSize;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (m_autoSize)
		{
			float available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
			Paint paint = new Paint(getPaint());
			float size = m_fullTextSize;
			paint.setTextSize(size);
			while (size > 6 && paint.measureText(getText().toString()) > available)
				paint.setTextSize(--size);
			if (size != getTextSize())
				setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		m_border.DrawBorder(canvas, getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
	}
}
