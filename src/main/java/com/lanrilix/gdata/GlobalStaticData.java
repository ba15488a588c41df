/*
 * Lazily creates shared static Paint objects for drawing backgrounds, rectangles, lines and text.
 * Because the paints are static, any change a caller makes to a returned paint is seen by every
 * other caller. Some getters reset color or size from resources on each call. The typeface hook
 * returns the platform default, and setGlobalFont does nothing.
 */
package com.lanrilix.gdata;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldabex.most.R;

public class GlobalStaticData 
{
	/**
	 * Built on the first getInstance call. The paint fields are static, so they are shared
	 * whatever the instance.
	 */
	private static GlobalStaticData ginstance = null;
	private static Paint pntBack = null;	// 背景描画用
	private static Paint pntRect = null;
	private static Paint pntLine = null;	// 線描画用
	private static TextPaint pntText = null;	// テキスト描画用
	private static TextPaint pntShadowText = null;	// テキスト描画用

	public static GlobalStaticData getInstance()
	{
		if ( ginstance == null )
		{
			ginstance = new GlobalStaticData();
		}
		return ginstance;
	}

	public Typeface getTypefaceLanrilix( Context context )
	{
        return Typeface.DEFAULT;
	}
	
	public void setGlobalFont( Context context, ViewGroup root )
	{	
	}

	public Paint getPaintBack( Context context )
	{
		if ( pntBack == null )	{	pntBack = new Paint(Paint.ANTI_ALIAS_FLAG);	}
		// The color is re-applied on every call, which overrides any color a previous caller set.
		pntBack.setColor( context.getResources().getColor(R.color.Color11) );
		return pntBack;
	}
	
	public static void SetFontLanrilixWithServiceCheck(TextView tvTemp, Context context)
	{
		if(tvTemp != null)
		{
			tvTemp.setTypeface( GlobalStaticData.getInstance().getTypefaceLanrilix(context) );
		}
	}

	public Paint getPaintRect( Context context )
	{
		if ( pntRect == null )	{	pntRect = new Paint(Paint.ANTI_ALIAS_FLAG);	}
		// No color or style is set here, so the paint keeps the Paint defaults or whatever the
		// last caller left.
		return pntRect;
	}
	
	public Paint getPaintLine( Context context )
	{
		if ( pntLine == null )
		{
			pntLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		pntLine.setColor( context.getResources().getColor( R.color.lineColor ) );
		// The width is truncated to an int. For example, density 3 gives 2.01, which becomes 2,
		// and density 1 gives 0, which Paint draws as a hairline.
		pntLine.setStrokeWidth( (int)( GlobalDeviceData.getInstance().getRealDensity() * 0.67f) );
		return pntLine;
	}

	public TextPaint getPaintText( Context context )
	{
		if ( pntText == null )
		{
			pntText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			// The typeface is set only when the paint is created, while the color and size below
			// are reset on every call.
			pntText.setTypeface( getTypefaceLanrilix(context) );
		}
		pntText.setColor( context.getResources().getColor( R.color.Color01 ) );
		float textSize = context.getResources().getDimension(R.dimen.textSizeMiddle);
		final float scaledSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 
				textSize, context.getResources().getDisplayMetrics());
		pntText.setTextSize(scaledSize);
		return pntText;
	}
		
	public TextPaint getPaintShadowText( Context context )
	{
		// Only the typeface is set here, so color and size are left to the callers.
		if ( pntShadowText == null )
		{
			pntShadowText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			pntShadowText.setTypeface( getTypefaceLanrilix(context) );
		}
		
		return pntShadowText;
	}
	
}
