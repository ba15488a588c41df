package com.lanrilix.dxplatform.control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container view of a layout control; draws its DXBorder over the children.
 */
public class DXFrameLayout extends FrameLayout
{
	protected DXBorder m_border = new DXBorder();

	public DXFrameLayout(Context context)
	{
		super(context);
	}

	/** For layouts that name this class in XML (the screen and dialog root). */
	public DXFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void SetBorder(int left, int top, int right, int bottom, int color)
	{
		m_border.SetBorder(left, top, right, bottom, color);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		m_border.DrawBorder(canvas, 0, 0, getWidth(), getHeight());
	}
}
