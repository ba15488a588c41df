/*
 * A layout control that turns flicks into script events. Every touch on the container goes to a
 * GestureDetector first. Its onFling works out the dominant axis and sends event 1400 with a
 * direction number, and PushEventCallbackParamTable adds that number to the table the callback
 * gets.
 */
package com.lanrilix.dxplatform.control;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lanrilix.dxengine.LuaState;

/**
 * Layout of a spec with flickable=true: a flick over it (children included) raises event 1400
 * {direction = 1 left, 2 right, 3 up, 4 down}; with horizontal=true only left/right flicks count,
 * otherwise only up/down.
 */
public class DXGestureLayout extends DXLayout
{
	protected boolean m_horizontal;
	protected GestureDetector m_detector;

	public DXGestureLayout(DXLayout parent)
	{
		super(parent);
	}

	@Override
	public void InitWithSpecTable(DXSpecTable sp, LuaState L)
	{
		// A null spec leaves the flag false, so only vertical flicks count.
		m_horizontal = sp != null && sp.horizontal;
		super.InitWithSpecTable(sp, L);
	}

	@Override
	protected void BuildControlObject()
	{
		// The detector is made before the view because the view's dispatchTouchEvent uses it.
		m_detector = new GestureDetector(m_parentLayout.GetObject().getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// With no callbacks registered there is nothing to send. The first event can be
				// null when the detector never saw the gesture's down.
				if (m_eventManager == null || e1 == null)
					return false;
				float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
				// Example: dx = -120 and dy = 30 while horizontal gives direction 1 (left). When
				// |dx| equals |dy|, no event is sent.
				if (m_horizontal && Math.abs(dx) > Math.abs(dy))
					m_eventManager.SendEvent(1400, DXGestureLayout.this, dx < 0 ? 1 : 2);
				else if (!m_horizontal && Math.abs(dy) > Math.abs(dx))
					m_eventManager.SendEvent(1400, DXGestureLayout.this, dy < 0 ? 3 : 4);
				return true;
			}
		});
		m_View = new DXFrameLayout(m_parentLayout.GetObject().getContext()) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev)
			{
				// Feeding the detector before the children lets flicks over child views count.
				// Returning true keeps the whole gesture coming to this layout even if no child
				// used it.
				m_detector.onTouchEvent(ev);
				super.dispatchTouchEvent(ev);
				return true;
			}
		};
	}

	@Override
	public void PushEventCallbackParamTable(int eventId, Object... param)
	{
		if (eventId == 1400)
		{
			// The single param is the int direction that onFling passes.
			L.pushNumber((Integer) param[0]);
			L.setField(-2, "direction");
		}
		super.PushEventCallbackParamTable(eventId, param);
	}
}
