/*
 * Builds anti-aliased Paint objects: stroke brushes for lines, and fill or outline brushes for
 * candles.
 */
package com.lanrilix.mobilechart.painter;

import android.graphics.Paint;
import android.graphics.Paint.Style;

public class BrushBuilder {

	public static Paint GetLineBrush(int thickness, int color)
	{
		Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
		brush.setStyle(Style.STROKE);
		// Width 1 is kept as is; larger values become (thickness-1)*2, so 2 gives 2 and 3 gives 4.
		if(thickness == 1)
			brush.setStrokeWidth(thickness);
		else
			brush.setStrokeWidth((thickness-1) * 2.0f);
		brush.setColor(color);
		brush.setAntiAlias(true);
		return brush;
	}
	
	public static Paint GetCandleBrush(int color, boolean bCompleteFill)
	{
		// Hollow candles reuse a 1-pixel outline brush.
		if(bCompleteFill == false)
			return GetLineBrush(1, color);
		
		Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
		brush.setStyle(Style.FILL);
		brush.setColor(color);
		brush.setAntiAlias(true);
		return brush;
	}
}
