/*
 * Callbacks that CustomHorizontalScrollView invokes for scrolling, long press and cross-line
 * events, pinch zoom, raw touches and the end of each draw.
 */
package com.lanrilix.mobilechart.controller;

public interface CustomeHorizontalScrollViewListener {
	public void onScrollChangeCustomeHorizontal(int l, int t);
	public void onLongPressCustomeHorizontal(int action, float x, float y);
	
	public boolean ChartZoomOut(int dist, boolean limitEnable);
	public boolean ChartZoomIn(int dist, boolean limitEnable);
	public boolean ChartOnTouch(int action, float x, float y);
	public void updateEnd();
}
