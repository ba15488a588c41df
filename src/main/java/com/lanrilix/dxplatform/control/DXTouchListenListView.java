package com.lanrilix.dxplatform.control;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that tells its owner when it is touched (DXListViewEX keeps its two lists in step).
 */
public class DXTouchListenListView extends ListView
{
	public interface TOUCH_CALLBACK
	{
		void OnTouch();
	}

	public TOUCH_CALLBACK m_callback;

	public DXTouchListenListView(Context context)
	{
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		m_callback.OnTouch();
		return super.onTouchEvent(ev);
	}
}
