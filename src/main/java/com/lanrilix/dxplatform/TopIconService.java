/*
 * Shows the launcher icon as a floating, non-focusable window above other apps while the main
 * activity is hidden. The activity starts this service in onStop and stops it in onResume and
 * onDestroy. Dragging moves the icon by the finger's raw screen offset; a short tap stops the
 * service and brings DXScriptActivity back to the front.
 */
package com.lanrilix.dxplatform;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.seldabex.most.R;

import java.util.Calendar;

public class TopIconService extends Service {

	private long m_StartTouchTime;
	private float m_StartX;
	private float m_StartY;
	private int m_PrevX;
	private int m_PrevY;
	private ImageView m_Icon;
	/**
	 * Static so the static getDistance can read display density; it is set in onCreate and cleared
	 * in onDestroy.
	 */
	private static Context m_Context;

	private static final int THRESHOLDTIME = 200;
	private static final int THRESHOLDDISTANCE = 15;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_Context = this;
		m_Icon = new ImageView(this);
		m_Icon.setBackgroundResource(R.drawable.ic_launcher);
		m_Icon.setScaleType(ScaleType.FIT_XY);
		
		
		final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// With CENTER gravity, params.x and params.y are offsets from the screen center, so 0,0
		// places the icon in the middle.
		params.gravity = Gravity.CENTER;

		wm.addView(m_Icon, params);

		m_Icon.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_StartTouchTime = Calendar.getInstance().getTimeInMillis();
					m_StartX = event.getRawX();
					m_StartY = event.getRawY();
					// The window position at touch down is the base that each move adds its offset
					// to.
					m_PrevX = params.x;
					m_PrevY = params.y;
					break;
				case MotionEvent.ACTION_MOVE:
					int offsetX = (int) (event.getRawX() - m_StartX);
					int offsetY = (int) (event.getRawY() - m_StartY);
					params.x = m_PrevX + offsetX;
					params.y = m_PrevY + offsetY;
					wm.updateViewLayout(m_Icon, params);
					break;
				case MotionEvent.ACTION_UP:
					long now = Calendar.getInstance().getTimeInMillis();
					// A short tap with little movement brings the app back to the front
					if ( (  now - m_StartTouchTime ) < THRESHOLDTIME
							&& getDistance(m_StartX,m_StartY,event.getRawX(),event.getRawY()) < THRESHOLDDISTANCE ) {

						stopSelf();
						Intent newActivity = new Intent(TopIconService.this,DXScriptActivity.class);
						// NEW_TASK is needed to start an activity from a service, and SINGLE_TOP
						// reuses the activity if it is already on top.
						newActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(newActivity);
					}
				// ACTION_UP has no break, so every release also runs initPos and clears the drag
				// start values.
				default:
					initPos();
					break;

				}
				return true;
			}

		});		

	}

	private void initPos() {
		m_PrevX = 0;
		m_PrevY = 0;
		m_StartX = m_StartY = 0;
	}
	
	/**
	 * Returns the straight-line distance in dp: 30 pixels on a density 2.0 screen gives 15 dp,
	 * which is not under the 15 limit, so it is not a tap.
	 */
	private static final float getDistance (float x1,float y1,float x2,float y2) {
		float distance = (float) Math.sqrt (Math.pow((x1-x2), 2) + Math.pow((y1-y2),  2));
		DisplayMetrics disMetrics = m_Context.getResources().getDisplayMetrics();
		distance = distance / disMetrics.density;	
		return distance;
	}

	@Override
	public void onDestroy() {
		if(m_Icon != null)
		{
			final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			// The overlay view must be removed from the window manager explicitly, or it would
			// stay on screen after the service ends.
			wm.removeView(m_Icon);
		}
		m_Context = null;
		super.onDestroy();
	}
	
}
