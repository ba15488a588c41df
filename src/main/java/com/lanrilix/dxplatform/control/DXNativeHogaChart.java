/*
 * Draws five candle bars, each a body from open to close and a 2 px wick from high to low, scaled
 * between the lowest positive low and the highest high. setChartData fills the price arrays from
 * DXChartData items and updateCurData moves the last bar with a new price; both rebuild the
 * rectangles through MakeBar, which onMeasure calls again once the size is known. onDraw skips
 * bars with any price at 0 and colors the rest red when close is at least open, blue when lower,
 * and for equal open and close compares with the previous close.
 */
package com.lanrilix.dxplatform.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Vector;

public class DXNativeHogaChart extends View {
	
	/**
	 * Number of bar slots; the price and rectangle arrays are all sized to it.
	 */
	private static int SHOW_BAR_CNT = 5;
	private static int DATA_BAR_CNT = 5;
	private float	fWidth;
	private double dHeight;

	private Vector[] array;

	/**
	 * Number of bars laid out and drawn, set to SHOW_BAR_CNT.
	 */
	private	int arrayNum;

	private		double[]	dOPrice;
	private		double[]	dHPrice;
	private		double[]	dLPrice;
	private		double[] dCPrice;
	private RectF[] HLRect;
	private RectF[]	OCRect;
	private float fDrawBoxWidth;
	private double dFirstClosePrice;
	private double dRange;
	private double dMaxPrice;
	private double dMinPrice;
	public BrushBuilder m_brushBuilder;



	public DXNativeHogaChart(Context context) {
		super(context);
		dOPrice = new double[SHOW_BAR_CNT];
		dHPrice = new double[SHOW_BAR_CNT];
		dLPrice= new double[SHOW_BAR_CNT];
		dCPrice = new double[SHOW_BAR_CNT];
		HLRect = new RectF[SHOW_BAR_CNT];
		OCRect = new RectF[SHOW_BAR_CNT];
		dFirstClosePrice = 0;
		arrayNum = SHOW_BAR_CNT;
		m_brushBuilder = new BrushBuilder();
		initialize();
	}

	private void initialize()
	{
		// A view has no layout params in its constructor, so new MATCH_PARENT params are made.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)getLayoutParams();
		if(lp == null ) lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
		lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
		setLayoutParams(lp);

		//  create variables
		init();
	}

	private final void init() {
		arrayNum = SHOW_BAR_CNT;
		fWidth = 0.0f;
		dHeight = 0.0;
		InitBarData();
	}

	public void InitBarData()
	{
		fDrawBoxWidth = 0.0f;
		dRange = 0.0f;
		dMaxPrice = 0.0f;
		dMinPrice = 0.0f;

		for(int i=0; i<arrayNum; i++)
		{
			dOPrice[i] = 0.0f;
			dHPrice[i] = 0.0f;
			dLPrice[i] = 0.0f;
			dCPrice[i] = 0.0f;
		}
	}

	/**
	 * Treats the price as the newest value of the last bar: widens its high or low and sets its
	 * close. A low of 0 is only replaced by a lower price, so an empty bar keeps low 0 and is not
	 * drawn.
	 */
	public void updateCurData(double price)
	{
		if(price > dHPrice[arrayNum-1])
		{
			dHPrice[arrayNum-1] = price;
		}
		if(price < dLPrice[arrayNum-1])
		{
			dLPrice[arrayNum-1] =price;
		}
		dCPrice[arrayNum-1] = price;
		MakeBar();
	}

	private void MakeBar()
	{
		if(arrayNum <= 0)
			return;

		// x roi,
		fDrawBoxWidth = (fWidth - 10) / arrayNum;
		// Each slot is (fWidth - 10) / arrayNum wide, e.g. 280 / 5 = 56. The minimum starts at 999999999,
		// so only lower prices above 0 can set it.
		dMaxPrice = 0.0;
		dMinPrice = 999999999;

		// find max & min
		for(int i=0; i<arrayNum; i++)
		{
			if(dHPrice[i] > dMaxPrice)
				dMaxPrice = dHPrice[i];

			if(dLPrice[i] > 0 && dLPrice[i] < dMinPrice)
				dMinPrice = dLPrice[i];

		}

		// With all prices equal the range is 0 and every bar is drawn flat at mid height.
		dRange = dMaxPrice - dMinPrice;
		for(int i=0; i<SHOW_BAR_CNT; i++)
		{
			HLRect[i] = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
			OCRect[i] = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
		}

		// Bars start at x 10 with a 1 px gap: with 56 px slots the first spans 10..65 and the next
		// starts at 66. The wick is 2 px wide around the body center.
		for(int i=0; i<arrayNum; i++)
		{
			// x pos & width
			if(i == 0) {
				OCRect[i].left = 10;
				OCRect[i].right = OCRect[i].left + fDrawBoxWidth-1;
			}
			else {
				OCRect[i].left = OCRect[i-1].right+1;
				OCRect[i].right = OCRect[i].left + fDrawBoxWidth-1;
			}
			HLRect[i].left = OCRect[i].centerX() - 1.0f;
			HLRect[i].right = OCRect[i].centerX() + 1.0f;

			// y pos( Open, Close )
			if(dRange > 0)
			{
				// A price maps to height * (price - min) / range measured up from the bottom, e.g.
				// height 200, min 100, range 50 and high 150 give top 0.
				HLRect[i].top = (float)(dHeight * (dHPrice[i] - dMinPrice) / dRange);
				HLRect[i].top = (float)dHeight - HLRect[i].top;
				HLRect[i].bottom = (float)(dHeight * (dLPrice[i] - dMinPrice) / dRange);
				HLRect[i].bottom = (float)dHeight - HLRect[i].bottom;

				OCRect[i].top = (float)(dHeight * (dOPrice[i] - dMinPrice) / dRange);
				OCRect[i].top = (float)dHeight - OCRect[i].top;
				OCRect[i].bottom = (float)(dHeight * (dCPrice[i] - dMinPrice) / dRange);
				OCRect[i].bottom = (float)dHeight - OCRect[i].bottom;

				// zero height -> give it a minimal height
				if(OCRect[i].top == OCRect[i].bottom) {
					if(OCRect[i].top > 0 || OCRect[i].bottom > 0) {
						OCRect[i].top -= 0.5;
					}else {
						OCRect[i].top = 0;
						OCRect[i].bottom = (float) 0.5;
					}
				}

			}else {
				HLRect[i].top = (float)(dHeight / 2.0);
				HLRect[i].bottom = HLRect[i].top;

				HLRect[i].top -= 0.5;

				OCRect[i].top = HLRect[i].top;
				OCRect[i].bottom = HLRect[i].top;

				OCRect[i].top -= 0.5;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The reported size is 10 px narrower and 20 px shorter than offered, and the bars are
		// laid out in that size.
		fWidth = MeasureSpec.getSize(widthMeasureSpec);
		dHeight = MeasureSpec.getSize(heightMeasureSpec);
		fWidth = fWidth - 10;
		dHeight = dHeight - 20;

		setMeasuredDimension((int)(fWidth), (int)(dHeight));
		// Bars set before the size was known are made again at this size.
		MakeBar();
	}

	@Override
	protected void onDraw(Canvas canvas) {


		// nothing to draw without a measured size
		if(fWidth <= 0.f || dHeight <= 0) return;

		if(arrayNum <= 0)
			return;

		for(int i=0;i<arrayNum;i++)
		{
			// Bars with any price at 0, such as slots without data, are skipped.
			if(dOPrice[i] > 0 && dHPrice[i] > 0 && dLPrice[i] > 0 && dCPrice[i] > 0)
			{
				if(dOPrice[i] == dCPrice[i])
				{
					if(i == 0)
					{
						DrawRect(canvas, OCRect[i], Color.RED,true);
						DrawRect(canvas, HLRect[i], Color.RED,true);
					}else
					{
						// The first bar is red; later ones are red when the close is not below the
						// previous close and blue otherwise.
						if(dCPrice[i-1] <= dCPrice[i])
						{
							DrawRect(canvas, OCRect[i], Color.RED, true);
							DrawRect(canvas, HLRect[i], Color.RED,true);
						}
						else if(dCPrice[i-1] > dCPrice[i])
						{
							DrawRect(canvas, OCRect[i], 0xff0090ff, true);
							DrawRect(canvas, HLRect[i], 0xff0090ff, true);
						}
					}
				}
				else if(dOPrice[i] <= dCPrice[i])
				{
					DrawRect(canvas, OCRect[i], Color.RED, true);
					DrawRect(canvas, HLRect[i], Color.RED,true);
				}
				else
				{
					DrawRect(canvas, OCRect[i], 0xff0090ff, true);
					DrawRect(canvas, HLRect[i], 0xff0090ff,true);
				}
			}
		}

	}

	public class BrushBuilder{

		/**
		 * Makes a new Paint on each call, so DrawRect builds one for every rectangle drawn.
		 */
		public Paint GetLineBrush(int strokeWidth, int color) {

			Paint brush = new Paint();
			brush.setStyle(Paint.Style.STROKE);
			brush.setStrokeWidth(strokeWidth);
			brush.setColor(color);
			brush.setAntiAlias(true);

			return brush;
		}

		public Paint GetCandleBrush(int color, boolean fill) {

			if(!fill)
				return GetLineBrush(1, color);

			Paint brush = new Paint();
			brush.setStyle(Paint.Style.FILL);
			brush.setColor(color);
			brush.setAntiAlias(true);
			return brush;
		}
	}

	private void DrawRect(Canvas canvas, RectF rc, int iColor, boolean bFill)
	{
		Paint	hPaint;

		hPaint = m_brushBuilder.GetCandleBrush(iColor, bFill);

		Path	hPath = new Path();
		hPath.addRect(rc, Path.Direction.CW);
		canvas.drawPath(hPath, hPaint);
	}

	private void	DrawLine(Canvas canvas, RectF rc, int iWidth, int iColor)
	{
		Paint	hPaint;

		hPaint = m_brushBuilder.GetLineBrush(iWidth, iColor);

		Path	hPath = new Path();
		hPath.moveTo(rc.left, rc.top);
		hPath.lineTo(rc.right, rc.bottom);
		canvas.drawPath(hPath, hPaint);
	}

	/**
	 * Copies one item per slot, so the list must hold at most SHOW_BAR_CNT items. When the first
	 * item's open is 0 or less, all bars stay cleared and the chart is redrawn empty.
	 */
	public void setChartData(ArrayList<DXChartData> data){
		InitBarData();

		long len = data.size();

		if(len > 0 && data.get(0).dOpen <= 0){
			MakeBar();
			invalidate();
			return;
		}

		for(int i=0; i<len; i++)
		{
			dOPrice[i] = data.get(i).dOpen;
			dHPrice[i] = data.get(i).dHigh;
			dLPrice[i] = data.get(i).dLow;
			dCPrice[i] = data.get(i).dClose;
		}

		MakeBar();
		invalidate();
	}

	/**
	 * Accepted without effect.
	 */
	public void setShowMA(boolean mShowMa){}

	public void setPageCount(int page){}
}
