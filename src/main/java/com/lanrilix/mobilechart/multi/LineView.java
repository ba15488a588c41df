/*
 * Draws a crosshair overlay: a horizontal line at a stored y that stops where the right-hand label
 * column begins. In cross mode it also draws a vertical line at a stored x, a filled box at the
 * line's right end holding the value text, and a box at the bottom edge holding the date text.
 * SetLineViewData, setIndexToPosX and SetLineType fill the shared state that onDraw reads. The
 * stored Bounds is only kept and returned.
 */
package com.lanrilix.mobilechart.multi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.View;

import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.area.Bounds;

public class LineView extends View  {
	
	private Paint m_linePaint;
    private Paint m_priceRectPaint;
    private Paint m_textPaint;
    
	/**
	 * Plot width in pixels, meaning the view width minus the label column; it ends the horizontal
	 * line and starts the value box, and stays 0 until setIndexToPosX or onSizeChanged fills it.
	 */
	private int m_nWidth;
	/**
	 * When false, onDraw draws nothing at all.
	 */
	private boolean m_bDraw;
	private float m_density;
	private int m_nLabelWidth;
	private int m_priceRectWidth;
	private int m_textSize;
	
	private float _posX;
	private float _posY;
	protected Bounds _bounds;
	private boolean m_bCrossLine;
	
	private String m_sValue;
	private String m_sDate;
	
	private Rect m_priceRect;
	private Rect m_dateRect;
	
	public LineView(Context context) {
		super(context);
		m_sDate = "1982.05.56";
		m_linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_linePaint.setStrokeWidth(1);
		m_linePaint.setColor(Color.MAGENTA);
		
		m_priceRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_priceRectPaint.setColor(Color.YELLOW);
		m_priceRectPaint.setStrokeWidth(0);
		m_priceRectPaint.setStyle(Style.FILL);
		
		m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_textPaint.setTypeface(GlobalStaticData.getInstance().getTypefaceLanrilix(context));
		m_textPaint.setColor(Color.BLACK);
		
		m_nWidth = 0;
		m_bDraw = true;
		m_density = ChartExportAdapter.GetDeviceDensity();
		// With density 2.0 this gives a label column of 79, a value box of 88 and a text size of
		// 22 pixels.
		m_nLabelWidth = (int) (44 * m_density) - 9;
		m_priceRectWidth = (int) (44 * m_density);
		m_textSize = (int) (11 * m_density);
		m_priceRect = new Rect(0,0,0,0);
		m_dateRect = new Rect(0,0,0,0);
	}

	public void setBounds(Bounds bounds) {
		_bounds = bounds;
	}
	
	public Bounds getBounds() {
		return _bounds;
	}
	
	public void setIndexToPosX(float posx) {
		_posX = posx;
		
		// Set here only while still 0; onSizeChanged keeps it current after layout and resizes.
		if (m_nWidth == 0)
			m_nWidth = getWidth() - m_nLabelWidth;
		
		// In cross mode the view hides once x enters the label column; for example, width 500 at
		// density 2 gives m_nWidth 421, so x 430 hides it. The other mode always draws.
		if (m_bCrossLine) {
			if (posx < m_nWidth) {
				m_bDraw = true;
			} else {
				m_bDraw = false;
			}
		} else {
			m_bDraw = true;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_nWidth = w - m_nLabelWidth;
	}
	
	public void SetLineViewData(float posy, String value, String date) {
		_posY = posy;
		m_sValue = value;
		m_sDate = date;
	}
	
	public void SetLineType(boolean bCross) {
		m_bCrossLine = bCross;
		
		if (bCross) {
			m_linePaint.setStrokeWidth(1);
			m_linePaint.setColor(Color.MAGENTA);
		} else {
			m_linePaint.setStrokeWidth(1);
			m_linePaint.setColor(0xdddddddd);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (m_bDraw == false)
			return;
		
		canvas.drawLine(0, _posY, m_nWidth, _posY, m_linePaint);
		
		if (m_bCrossLine) {
			canvas.drawLine(_posX, 0, _posX, getHeight(), m_linePaint);
			
			m_priceRect.left = m_nWidth;
			m_priceRect.right = m_priceRect.left + m_priceRectWidth;
			// The box spans from half a text size (plus 2) above y to a full text size below it;
			// with y 100 and size 22 that is 87 to 122, and the value baseline falls at 111.
			m_priceRect.top = (int)_posY - (m_textSize / 2) - 2;
			m_priceRect.bottom = (int)_posY + m_textSize;

			canvas.drawRect(m_priceRect, m_priceRectPaint);
			
			// Values of nine or more characters get a smaller size so they fit the box.
			if (m_sValue.length() < 9)
				m_textPaint.setTextSize(11 * m_density);
			else
				m_textPaint.setTextSize(10 * m_density);
			canvas.drawText(m_sValue, m_priceRect.left, _posY + m_textSize / 2, m_textPaint);
			
			// The date box is centred on x, as wide as the date text measured with the size just
			// chosen for the value, and one text size tall at the view's bottom.
			int len = (int) m_textPaint.measureText(m_sDate);
			m_dateRect.left = (int) (_posX - len / 2);
			m_dateRect.right = (int) (_posX + len / 2);
			m_dateRect.top = getHeight() - m_textSize;
			m_dateRect.bottom = getHeight();
			canvas.drawRect(m_dateRect, m_priceRectPaint);
			
			canvas.drawText(m_sDate, m_dateRect.left, m_dateRect.bottom - 4, m_textPaint);
		}
	}
}
