/*
 * Draws its own label instead of the Button's text, since onDraw never calls super: ellipsized,
 * centered text in an inset area, followed by an optional icon. Layout computes the inset
 * rectangle that onDraw uses, so nothing is drawn before the first layout. Touches report press
 * feedback and menu taps to a listener, but only while an icon is set. With the submenu icon, the
 * tap fires on release; with any other icon it fires on press.
 */
package com.lanrilix.common.ui.title;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.lanrilix.gdata.GlobalDeviceData;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.util.DrawHelper;
import com.seldabex.most.R;

public class CcuTitleButton extends Button {

	public interface CcuTitleButtonListener {
		public void onMenuFeedState(boolean feedState);
		public void onMenuBtn();
	}
	
	private int m_nWidth = 0;
	private int m_nHeight = 0;
	private Rect m_rcMain = new Rect();
	private String m_sText = "";
	private Bitmap m_bmpMenu = null;
	private int m_nMenuId = 0;
	
	private CcuTitleButtonListener m_Listener = null;
	
	public CcuTitleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setListener(CcuTitleButtonListener listener) {
		m_Listener = listener;
	}
	
	public void setText(String text) {
		// String arguments resolve to this overload and are drawn; calls typed as CharSequence go
		// to TextView, which onDraw does not render.
		m_sText = text;
		invalidate();
	}
	public void setMenuIcon(int icon) {
		m_nMenuId = icon;
		
		// 0 means "no icon": it clears the bitmap, which also turns off the menu callbacks in
		// onTouchEvent.
		if(icon == 0) {
			m_bmpMenu = null;
		} else {
			m_bmpMenu = BitmapFactory.decodeResource(getResources(), icon);
		}
		
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float nX = event.getX();
		float nY = event.getY();
		
		// Without a listener or an icon, no callbacks fire, but the Button still handles the event
		// below.
		if(m_Listener != null && m_bmpMenu != null) {
			if(R.drawable.icon_submenu_18 == m_nMenuId)
			{
				// The submenu icon sets the press color on down and, on up, clears it before
				// firing the tap.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					m_Listener.onMenuFeedState(true);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					m_Listener.onMenuFeedState(false);
					m_Listener.onMenuBtn();
				}
			}
			else
			{
				// Other icons fire on down and set the press color without clearing it on up;
				// CcuTitle clears it when its popup is dismissed.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					m_Listener.onMenuFeedState(true);
					m_Listener.onMenuBtn();
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if(changed) {
			m_nWidth = right-left;
			m_nHeight = bottom-top;
			
			// Insets 4 density units on each side: at density 3 on a 300 px wide view, the area
			// spans x 12 to 288.
			m_rcMain.set((int)(4*GlobalDeviceData.getInstance().getRealDensity()), 0, m_nWidth-(int)(4*GlobalDeviceData.getInstance().getRealDensity()), m_nHeight);
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Before the first layout changes the size, both sizes are 0 and nothing is drawn.
		if(m_nWidth <= 0 || m_nHeight <= 0) return;
		
		int nTextColor = getResources().getColor(R.color.Color11);
		Paint paint = GlobalStaticData.getInstance().getPaintBack(getContext());
		// A transparent fill leaves the background drawn by View.draw visible.
		paint.setColor(Color.TRANSPARENT);
		canvas.drawRect(m_rcMain, paint);
		
		int nGap = (int)(10 * GlobalDeviceData.getInstance().getRealDensity());
		Rect rcImg = new Rect();
		rcImg.set(m_rcMain.left, m_rcMain.top, m_rcMain.left + (int)(70 * GlobalDeviceData.getInstance().getRealDensity()), m_rcMain.top + (int)(20 * GlobalDeviceData.getInstance().getRealDensity()));
		Rect rcText = new Rect();
		rcText.set(m_rcMain.left, m_rcMain.top, m_rcMain.right, m_rcMain.bottom);
		// Reserves room on the right for the icon. At density 2, that is 4 px without an icon and
		// (10+2)×2 = 24 px with one.
		if(m_bmpMenu == null) {
			rcText.right = rcText.right - (int)(2 * GlobalDeviceData.getInstance().getRealDensity());
		} else {
			rcText.right = rcText.right - (nGap + (int)(2 * GlobalDeviceData.getInstance().getRealDensity()));
		}
		
		String strText = DrawHelper.getEllipsizeText(getContext(), canvas, m_sText, 18, rcText);
		
		int nSpace = 4;
		int nTextWidth = DrawHelper.drawText(getContext(), canvas, strText, Paint.Align.CENTER, 18, nTextColor, rcText, 0);
		// The icon starts just past the centered text's right edge plus a 4-unit gap. With centerX
		// 200, a text width of 100 and density 2, that gives 200+50+8 = 258.
		int nLeft = rcText.centerX() + (nTextWidth/2) + (int)(nSpace * GlobalDeviceData.getInstance().getRealDensity());
		
		if(m_bmpMenu != null) {
			Rect rcMenu=null;
			// The submenu icon gets a 20×20-unit box and other icons 10×10, each centered
			// vertically on the text.
			if(R.drawable.icon_submenu_18 == m_nMenuId)
			{
				rcMenu = new Rect(nLeft, rcText.centerY()-(int)(10 * GlobalDeviceData.getInstance().getRealDensity()), nLeft + (int)(20 * GlobalDeviceData.getInstance().getRealDensity()), rcText.centerY()+(int)(10 * GlobalDeviceData.getInstance().getRealDensity()));
			}
			else
			{
				rcMenu = new Rect(nLeft, rcText.centerY()-(int)(5 * GlobalDeviceData.getInstance().getRealDensity()), nLeft + (int)(10 * GlobalDeviceData.getInstance().getRealDensity()), rcText.centerY()+(int)(5 * GlobalDeviceData.getInstance().getRealDensity()));
			}
				
			DrawHelper.drawBitmapW(canvas, m_bmpMenu, rcMenu);
		}
	}
}
