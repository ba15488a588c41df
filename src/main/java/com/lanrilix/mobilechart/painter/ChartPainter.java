/*
 * Static drawing helpers gather many shapes into one Path and draw it with a single drawPath call.
 * They use brushes from BrushBuilder or, for horizontal lines, a brush built here. DrawLinePath
 * and DrawHorLinePath both hand their point lists to DrawPath, which joins them into one polyline.
 */
package com.lanrilix.mobilechart.painter;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Path.FillType;
import android.graphics.Point;
import android.graphics.RectF;

import com.lanrilix.mobilechart.ChartExportAdapter;

import java.util.ArrayList;

public class ChartPainter {
	
	public static void DrawRectList(Canvas canvas, ArrayList<RectF> rectList, int color, boolean isCandle)
	{
		Paint brush = BrushBuilder.GetCandleBrush(color, isCandle);
		Path path = new Path();
		
		for(int i=0;i<rectList.size();i++)
		{
			RectF rect = rectList.get(i);
			
			// Every rectangle goes into the same path, so the whole list is filled or outlined in
			// one call.
			path.addRect(rect, Direction.CW);
		}
		canvas.drawPath(path, brush);
	}
	
	public static void DrawLineList(Canvas canvas, ArrayList<RectF> rectList, int thickness, int color)
	{
		Paint brush = BrushBuilder.GetLineBrush(thickness, color);
		Path path = new Path();
		
		for(int i=0;i<rectList.size();i++)
		{
			RectF rect = rectList.get(i);
			// Each RectF here is a segment from (left, top) to (right, bottom), not a rectangle.
			path.moveTo(rect.left, rect.top);
			path.lineTo(rect.right, rect.bottom);
		}
		canvas.drawPath(path, brush);
	}
	
	public static void DrawLinePath(int thickness, int color, Canvas canvas, ArrayList<Point> pointList)
	{
		Paint brush = BrushBuilder.GetLineBrush(thickness, color);
		DrawPath(canvas, pointList, brush);
	}
	
	public static void DrawHorLinePath(int strokeStyle, int thickness, int color, Canvas canvas, ArrayList<Point> pointList)
	{
		float realThickness = thickness;
		// Unlike GetLineBrush, this scales only widths above 1, by device density.
		if(realThickness > 1)
			realThickness *= ChartExportAdapter.GetDeviceDensity();
		Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
		brush.setStyle(Style.STROKE);
		brush.setStrokeWidth(realThickness);
		brush.setColor(color);
		brush.setAntiAlias(true);
		
		// Style 0 draws at about half opacity, style 1 draws dashed with 2-pixel dashes and gaps,
		// and any other value draws solid.
		switch (strokeStyle)
		{
		case 0:
			brush.setAlpha(125);	
			break;
		case 1:
			brush.setPathEffect(new DashPathEffect(new float[] {2 , 2 } ,1));
			break;
		}
		
		DrawPath(canvas, pointList, brush);
	}
	
	public static void DrawPath(Canvas canvas, ArrayList<Point> pointList, Paint brush)
	{
		Path path = new Path();
		for(int i=0;i<pointList.size();i++)
		{
			Point point = pointList.get(i);
			// The first point starts the path and every later one extends it; an empty list draws
			// an empty path.
			if(i == 0)
				path.moveTo(point.x, point.y);
			else
				path.lineTo(point.x, point.y);
		}
		canvas.drawPath(path, brush);
	}
	
	public static void DrawPoints(int thickness, int color, Canvas canvas, ArrayList<Point> pointList)
	{
		Path path = new Path();
		path.setFillType(FillType.EVEN_ODD);
		
		Paint brush = BrushBuilder.GetLineBrush(thickness, color);
		for(int i=0;i<pointList.size();i++)
		{
			Point point = pointList.get(i);
			// Each point is a tiny circle, so the dot's size comes mostly from the brush stroke
			// width.
			path.addCircle(point.x, point.y, 0.5f, Direction.CW);
		}
		
		
		canvas.drawPath(path, brush);
	}
}
