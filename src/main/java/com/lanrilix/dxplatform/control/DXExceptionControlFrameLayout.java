package com.lanrilix.dxplatform.control;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lanrilix.util.LogLanrilix;

/**
 * Wraps a list view: an exception thrown while the list lays out, draws or handles a touch (a row
 * built by the script can throw) is logged instead of ending the app.
 */
public class DXExceptionControlFrameLayout extends FrameLayout
{
	public DXExceptionControlFrameLayout(Context context)
	{
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		try {
			super.onLayout(changed, left, top, right, bottom);
		} catch (RuntimeException e) {
			LogLanrilix.LogException(e);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		try {
			super.dispatchDraw(canvas);
		} catch (RuntimeException e) {
			LogLanrilix.LogException(e);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		try {
			return super.dispatchTouchEvent(ev);
		} catch (RuntimeException e) {
			LogLanrilix.LogException(e);
			return false;
		}
	}
}
