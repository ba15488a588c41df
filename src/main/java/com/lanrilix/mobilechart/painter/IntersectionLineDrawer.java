/*
 * Fills the band between two point series, using one path where the first series lies above or
 * level with the second on screen (smaller y) and another where it lies below. CalculatePoints
 * must run first: it merges both lists with their crossing points, then cuts the band into closed
 * polygons appended to the two paths. DrawPaths then fills those paths. The lists and paths are
 * reused and reset on each calculation.
 */
package com.lanrilix.mobilechart.painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

public class IntersectionLineDrawer{
	
	Paint upBrush;
	Paint downBrush;
	
	ArrayList<Point> calcuUpDataList;
	ArrayList<Point> calcuDownDataList;
	Path interUpPath;
	Path interDownPath;
	
	public IntersectionLineDrawer()
	{
		calcuUpDataList = new ArrayList<Point>();
		calcuDownDataList = new ArrayList<Point>();
		interUpPath = new Path();
		interDownPath = new Path();
	}
	
	protected void PushPathPoints(Path path, int startIndex, int lastIndex, ArrayList<Point> upList, ArrayList<Point> downList)
	{
		// Traces a closed polygon forward along upList from startIndex to lastIndex, back along
		// downList, then to the start; with 2 and 4 that is up2, up3, up4, down4, down3, down2,
		// up2.
		Point startPt = upList.get(startIndex);
		path.moveTo(startPt.x, startPt.y);
		for(int i=startIndex + 1;i<=lastIndex;i++)
		{
			Point pt = upList.get(i);
			path.lineTo(pt.x, pt.y);
		}
		
		for(int i=lastIndex;i>=startIndex;i--)
		{
			Point pt = downList.get(i);
			path.lineTo(pt.x, pt.y);
		}
		
		path.lineTo(startPt.x, startPt.y);
	}
	
	protected boolean IsPointInverted(boolean bUp, Point pt1, Point pt2)
	{
		// Equal y values never count as inverted.
		if(bUp)
		{
			if(pt2.y < pt1.y)
				return true;
		}
		else
		{
			if(pt2.y > pt1.y)
				return true;
		}
		return false;
	}
	
	protected Point GetLineInterPoint(Point pt1, Point pt2, Point pt3, Point pt4)
	{
		Point inter = new Point();
		// Check denominators for zero.
		float denominator = ((pt4.y - pt3.y) * (pt2.x - pt1.x) - (pt4.x - pt3.x) * (pt2.y - pt1.y));
		if (denominator == 0.0f ) {
			return null;
		}

		// Calculate the t numerators.
		float tNumerator = (pt4.x - pt3.x) * (pt1.y - pt3.y) - (pt4.y - pt3.y) * (pt1.x - pt3.x);
		float uNumerator = (pt2.x - pt1.x) * (pt1.y - pt3.y) - (pt2.y - pt1.y) * (pt1.x - pt3.x);

		// Determine if the intersection point is on the line.  We check whether the t
		// value used to calculate the intersection point is greater than 0 and less
		// than 1.  If the t value is not in that range, then there's no intersection.
		float t = tNumerator / denominator;
		float u = uNumerator / denominator;
		if ( (t < 0) || (t > 1) || (u < 0) || (u > 1) ) {
			return null;
		}

		// 두 점이 동일하거나 아무 접점이 없다면 return null;
		if(tNumerator == 0 && uNumerator == 0)
			return null;
		
		inter.x = (int)(pt1.x + (pt2.x - pt1.x) * t);
		inter.y = (int)(pt1.y + (pt2.y - pt1.y) * t);
		return inter;
	}
	
	public void CalculatePoints(ArrayList<Point> upList, ArrayList<Point> downList)
	{
		calcuUpDataList.clear();
		calcuDownDataList.clear();
		interUpPath.reset();
		interDownPath.reset();
		
		// 교차하는 지점의 리스트를 구한다.
		boolean bUpDraw = true;
		// Both lists are read by the same index, so downList needs at least as many points as
		// upList. When the order flips at i, the crossing of segments i-1 to i is added to both
		// lists before point i, keeping them equal in length.
		for(int i=0;i<upList.size();i++)
		{
			Point pt = upList.get(i);
			Point pt2 = downList.get(i); 
			
			if(IsPointInverted(bUpDraw, pt, pt2))
			{
				bUpDraw = !bUpDraw;
				if(i != 0)
				{
					Point ptInter = GetLineInterPoint(upList.get(i-1), upList.get(i), downList.get(i-1), downList.get(i));
					
					if(ptInter != null)
					{
						calcuUpDataList.add(ptInter);
						calcuDownDataList.add(ptInter);
					}
				}
			}
			calcuUpDataList.add(upList.get(i));
			calcuDownDataList.add(downList.get(i));
		}
		
		// calcuUpDataList / calcuDownDataList를 기반으로 fill path를 그려준다.
		int lastIndex = 0;
		// Starts in the up state when the first up point is level with or above the first down
		// point; the merged lists must not be empty.
		bUpDraw = !IsPointInverted(true, calcuUpDataList.get(0), calcuDownDataList.get(0));
		
		for(int i=1;i<calcuUpDataList.size();i++)
		{
			Point pt = calcuUpDataList.get(i);
			Point pt2 = calcuDownDataList.get(i); 
			
			// A flip closes the polygon for the region just left. lastIndex then moves to i-1,
			// which is the crossing point when one was inserted, so adjacent polygons meet there.
			if(IsPointInverted(bUpDraw, pt, pt2))
			{
				bUpDraw = !bUpDraw;
				if(bUpDraw == false)
				{
					
					PushPathPoints(interUpPath, lastIndex, i - 1, calcuUpDataList, calcuDownDataList);
				}
				else
				{
					PushPathPoints(interDownPath, lastIndex, i - 1, calcuDownDataList, calcuUpDataList);
				}
				
				lastIndex = i - 1;
			}

		}
		
		// The region still open at the end is closed through the last point.
		if(bUpDraw)
			PushPathPoints(interUpPath, lastIndex, calcuUpDataList.size() - 1, calcuUpDataList, calcuDownDataList);
		else
			PushPathPoints(interDownPath, lastIndex, calcuUpDataList.size() - 1, calcuDownDataList, calcuUpDataList);
		
	}
	
	public void DrawPaths(Canvas canvas, int upColor, int downColor)
	{
		// Brushes are created once and reused; only their colours change per call.
		if(upBrush == null)
		{
			upBrush = new Paint();
			upBrush.setStyle(Style.FILL_AND_STROKE);
			upBrush.setAntiAlias(true);
			upBrush.setAlpha(125);
		}
		
		upBrush.setColor(upColor);
		canvas.drawPath(interUpPath, upBrush);
		
		if(downBrush == null)
		{
			downBrush = new Paint();
			downBrush.setStyle(Style.FILL_AND_STROKE);
			downBrush.setAntiAlias(true);
			downBrush.setAlpha(125);
		}
		
		downBrush.setColor(downColor);
		canvas.drawPath(interDownPath, downBrush);
	}
}
