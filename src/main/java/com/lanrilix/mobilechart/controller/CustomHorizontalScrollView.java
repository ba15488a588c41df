/*
 * Wraps a horizontal scroll view and reports its scrolling, long presses and pinch zooms to a
 * listener. A single-finger press starts a 300 ms timer. If the finger moves no more than 10 px
 * horizontally before the timer fires, the view switches to cross-line mode, and later moves and
 * the release go to the listener instead of scrolling. With two fingers, the change in finger
 * spacing between consecutive move events becomes zoomIn or zoomOut calls. The listener must be
 * set through onScrollListener before drawing, scrolling or touching, because these paths call it
 * without a check.
 */
package com.lanrilix.mobilechart.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;

import java.util.Timer;
import java.util.TimerTask;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	private CustomeHorizontalScrollViewListener _target;
	private Timer _timer = null;

	/**
	 * Static, so it is shared by every instance and read by the timer task when it fires.
	 */
	public static boolean m_isPressed = false;
	
	static int m_pressX = 0;

	private int _scrollX;
	private int _scrollY;

	/**
	 * Current gesture state, one of the GESTURE_ constants; cross-line and "not" modes stop the
	 * move from reaching the scroll view.
	 */
	private int GESTURE_MODE = 0;

	private final int GESTURE_NOMAL 	= 1;
	private final int GESTURE_CROSS_LINE = 2;
	private final int GESTURE_ZOOM 		= 3;
	private final int GESTURE_NOT 		= 5;

	private float _downPosX;
	private float _downPosY;

	private int LONG_PRESS_TIME	= 300;

	private float _moveTouchFirst1;
	private float _moveTouchFirst2;
	private float _moveTouchLast1;
	private float _moveTouchLast2;

	private boolean _isCrossLineShow;
	private boolean _isAreaChanging;

	public CustomHorizontalScrollView(Context context) {
		super(context);

		/* 차트 자동 스크롤바를 제거하려면 아래를 true로 설정 */
		setScrollbarFadingEnabled(true);
	}

	/**
	 * Stores a position that onLayout reapplies on every layout pass; it does not scroll
	 * immediately.
	 */
	public void SetLastScrollPosX(int scrollPos) {
		_scrollX = scrollPos;
	}
	/**
	 * Only stores the value; the vertical position is applied on the next layout pass.
	 */
	@Override
	public void setScrollY(int scrollPos) {
		_scrollY = scrollPos;
	}

	public void onScrollListener(CustomeHorizontalScrollViewListener target) {
		_target = target;
	}

	public void destroy() {
		_target = null;
	}

	/**
	 * Forces a layout pass so the stored scroll position is reapplied.
	 */
	public void update() {
		LogLanrilix.d("chart", "update"+this.getLeft());
		onLayout(true, this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Tells the listener after every completed draw.
		_target.updateEnd();
	}

	public void scrollChangePos(int x, int y) {
		scrollTo(x, y);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		scrollTo(_scrollX, _scrollY);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// Reports the current position each time scrolling is computed, including each step of a
		// fling.
		_target.onScrollChangeCustomeHorizontal(getScrollX(), getScrollY());
	}

	@Override
	protected float getLeftFadingEdgeStrength() {
		return 0.0f;
	}

	@Override
	protected float getRightFadingEdgeStrength() {
		return 0.0f;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int pointerCount = ev.getPointerCount();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The listener's answer marks the touch as an area change; in that case no long-press
			// timer is started and a second finger is ignored.
			_isAreaChanging = _target.ChartOnTouch(action, x, y);
			
			m_isPressed = true;
			gestureModeChange(GESTURE_NOMAL);
			_moveTouchFirst1 = ev.getX(0);
			
			timerCancel();
			if (pointerCount == 2 || _isAreaChanging)
				break;
			_downPosX = x;
			_downPosY = y;
			HelloTask hello = new HelloTask();
			_timer = new Timer();
			_timer.schedule(hello, LONG_PRESS_TIME);
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			if (_isAreaChanging)
				return false;
			timerCancel();
			_moveTouchFirst2 = ev.getX(1);
			// The listener is told only when the event does not carry exactly two pointers.
			if (pointerCount != 2)
				_target.onLongPressCustomeHorizontal(action, x, y);
			
			gestureModeChange(GESTURE_ZOOM);

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			timerCancel();
			if (pointerCount != 2)
				_target.onLongPressCustomeHorizontal(action, x, y);

			gestureModeChange(GESTURE_ZOOM);
			_moveTouchFirst1 = ev.getX(0);

			break;

		case MotionEvent.ACTION_MOVE:
			if (_isAreaChanging) {
				if ( pointerCount < 2 )
					_target.ChartOnTouch(action, x, y);
			}
				
			m_isPressed = true;
			if (!_isCrossLineShow) {
				// Small one-finger drifts keep the long-press timer running: with the finger down
				// at 100, a move to 108 is ignored, while a move to 112 cancels the timer.
				if (pointerCount < 2 && _moveTouchFirst1 - 10 < x
						&& _moveTouchFirst1 + 10 > x)
					return false;
				timerCancel();
			} else if (GESTURE_MODE == GESTURE_CROSS_LINE) {
				if (pointerCount != 2)
					_target.onLongPressCustomeHorizontal(action, x, y);
				
				return false;
			}
			// Fingers that moved from 100 and 300 (200 apart) to 90 and 320 (230 apart) give
			// zoomIn(30); the baseline is then updated, so each move reports only its own change.
			if (GESTURE_MODE == GESTURE_ZOOM
					|| (GESTURE_MODE == GESTURE_NOT && ev.getPointerCount() == 2)) {
				_moveTouchLast1 = ev.getX(0);
				_moveTouchLast2 = ev.getX(1);
				int dist1 = Math.abs((int) (_moveTouchFirst1 - _moveTouchFirst2));
				int dist2 = Math.abs((int) (_moveTouchLast1 - _moveTouchLast2));
				
				_moveTouchFirst1 = _moveTouchLast1;
				_moveTouchFirst2 = _moveTouchLast2;
				
				if (dist1 < dist2) {
					zoomIn(dist2 - dist1);
					return false;
				} else if (dist1 > dist2) {
					zoomOut(dist1 - dist2);
					return false;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			_target.ChartOnTouch(action, x, y);
			
			_isAreaChanging = false;
			
			m_isPressed = false;
			// Ends cross-line mode, tells the listener about the release and returns to normal
			// mode.
			if (GESTURE_MODE == GESTURE_CROSS_LINE) {
				timerCancel();
				if (pointerCount != 2)
					_target.onLongPressCustomeHorizontal(action, x, y);
				gestureModeChange(GESTURE_NOMAL);

				return false;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			// After one of two fingers lifts, the rest of the gesture is kept away from the scroll
			// view; a later two-finger move can still zoom.
			gestureModeChange(GESTURE_NOT);
			return false;

		default:
			break;
		}
		
		if (GESTURE_MODE == GESTURE_NOT)
			return false;
		return super.onTouchEvent(ev);
	}

	/**
	 * Runs on the timer's thread and moves its work to the UI thread before changing gesture
	 * state.
	 */
	class HelloTask extends TimerTask {

		@Override
		public void run() {
			ObserverManager.getObserverRoot().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Skips a long press whose timer was cancelled on the UI thread meanwhile.
					if (_timer == null)
						return;
					gestureModeChange(GESTURE_CROSS_LINE);
					// Saves the current scroll position so later layout passes keep the chart
					// where the long press began.
					_scrollX = getScrollX();
					
					if (m_isPressed)
						_target.onLongPressCustomeHorizontal(MotionEvent.ACTION_DOWN, _downPosX, _downPosY);
				}
			});

		}
	}

	/**
	 * _timer is not cleared when the task fires, so a cancel after a long press also turns off the
	 * cross-line flag.
	 */
	private void timerCancel() {
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
			_isCrossLineShow = false;
		}
	}

	private void zoomIn(int dist) {
		_target.ChartZoomIn(dist, false);
	}

	private void zoomOut(int dist) {
		_target.ChartZoomOut(dist, false);
	}

	private void gestureModeChange(int mode) {
		GESTURE_MODE = mode;

		if (mode == GESTURE_CROSS_LINE)
			_isCrossLineShow = true;
	}
}
