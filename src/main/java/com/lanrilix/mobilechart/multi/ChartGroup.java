/*
 * Lays out a grid of ChartNode views inside a shared RelativeLayout, tracks which one is selected,
 * and passes chart lifecycle calls on to every node. BuildChartNode discards the old nodes and
 * creates row×column new ones, sized from the height left after the common UI strip.
 * SetNodeSelected then moves a black background view so that it frames the chosen node as a
 * border. changeSize re-lays the nodes into a fixed two-by-two arrangement. Data, focus and state
 * events coming up from the nodes are relayed to the MultiChartView given to the constructor.
 */
package com.lanrilix.mobilechart.multi;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanrilix.chart.Chart;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.IChartZoomChange;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.R;

import java.util.ArrayList;

public class ChartGroup implements IChartEvent ,IMultiChartDataUpdate{

	/**
	 * Same object as m_refMultiChartView; it receives the data, focus and state events relayed
	 * from the nodes.
	 */
	protected IMultiChartDataUpdate m_dataCallBack;
	/**
	 * Starts at -1 and becomes 0 when BuildChartNode makes at least one node.
	 */
	protected int m_selectedIndex = -1;
	
	protected RelativeLayout m_groupTotalAreaLayout = null;

	protected ITouchCallBack m_callBackParent;
	protected MultiChartView m_refMultiChartView;
	protected ArrayList<ChartNode> m_chartNodes = new ArrayList<ChartNode>();
 	/**
 	 * Added as the first child, so nodes added later draw over it and only its
 	 * MULTICHART_MODE_PADDING rim shows around the selected node.
 	 */
 	protected View m_selectedBG;
 	/**
 	 * Two density-independent pixels, so a density of 3 gives 6 px.
 	 */
 	protected final int MULTICHART_MODE_PADDING = (int) (ChartExportAdapter.GetDeviceDensity() * 2);
 	/**
 	 * Cached by GetChartAretHeight on first use.
 	 */
 	protected View m_uiView;
	
	public ChartGroup(MultiChartView multiChartView, RelativeLayout totalAreaLayout)
	{
		m_refMultiChartView = multiChartView;
		// Both casts throw ClassCastException unless the view implements these interfaces.
		m_callBackParent = (ITouchCallBack)multiChartView;
		m_dataCallBack = (IMultiChartDataUpdate)multiChartView;
		m_groupTotalAreaLayout = totalAreaLayout;

		m_selectedBG = new View(m_groupTotalAreaLayout.getContext());
		m_selectedBG.setBackgroundColor(Color.BLACK);
		// Added at index 0 with zero width and height; SetNodeSelected later gives it a real size.
		m_groupTotalAreaLayout.addView(m_selectedBG, 0, 0);
	}
	
	/**
	 * Removes the existing nodes first, so calling this again replaces the grid rather than adding
	 * to it. Width is split by row and the outer loop runs column times. Example with row=2,
	 * column=2, totalWidth=1080, totalHeight=1000, density 3 and the UI strip visible: usable
	 * height 880, cells 540×440, margin 6, nodes 528×428, and the node at r=1, c=1 gets left 546
	 * and top 446.
	 */
	public void BuildChartNode(int row, int column, int totalWidth, int totalHeight)
	{
		if(m_chartNodes != null)
		{
			int size = m_chartNodes.size();
			if(size > 0)
			{
				for(int i = 0 ;i < size ; i ++)
				{
					ChartNode node = m_chartNodes.get(i);
					m_groupTotalAreaLayout.removeView(node);
				}
				m_chartNodes.clear();
			}
		}

			float chartAreaHeight = GetChartAretHeight(totalHeight);
			// The integer division happens before Math.floor, so leftover pixels are dropped.
			int widthItemSize = (int) Math.floor(totalWidth / row);
			int heightItemSize = (int) Math.floor(chartAreaHeight / column);

			int totalNum = row * column;
			int margin = 0;
			boolean isMultiMode = false;
			// A single node fills its whole cell with no margin and is not put in multi mode.
			if(totalNum > 1)
			{
				margin = MULTICHART_MODE_PADDING;
				isMultiMode = true;
			}

			int w = widthItemSize - margin * 2;
			int h = heightItemSize - margin * 2;

			for (int r = 0, index = 0; r < column; r++)
			{
				for (int c = 0; c < row; c++)
				{
					ChartNode node = new ChartNode(m_groupTotalAreaLayout.getContext(), m_refMultiChartView);
					// Init runs before the node is attached; the layout params read back below
					// exist only after addView.
					node.Init(index, this, w, h, isMultiMode);
					node.SetOnChartNodeCallback(m_callBackParent);
					node.SetMultiMode(isMultiMode);
					m_chartNodes.add(node);
					m_groupTotalAreaLayout.addView(node);

					RelativeLayout.LayoutParams la = (RelativeLayout.LayoutParams) node.getLayoutParams();

					la.width = w;
					la.height = h;
					la.setMargins(c * widthItemSize + margin, r * heightItemSize + margin, 0, 0);
					node.setLayoutParams(la);
					node.setBackgroundColor(Color.WHITE);
					index++;
				}
			}

			// Selecting the first node leaves m_selectedIndex and the border valid after every
			// rebuild.
			if(m_chartNodes.size() > 0) {
				SetNodeSelected(0);
			}
	}

	public int GetSelectedNodeIndex()
	{
		return m_selectedIndex;
	}

	public int GetNodeSize() {
		return m_chartNodes.size();
	}

	public ChartNode GetChartNode(int index){
		if(index >= 0 && index < m_chartNodes.size())
			return m_chartNodes.get(index);

		return null;
	}

	/**
	 * Negative indexes are ignored, so a call with the initial -1 does nothing. The border is
	 * shown only when there are two or more nodes. Every other node has its selected flag cleared;
	 * the chosen node's flag is set by its own onInterceptTouchEvent.
	 */
	public void SetNodeSelected(int index){
		if(index < 0)
			return;
		if(m_chartNodes.size() > 1)
			m_selectedBG.setVisibility(View.VISIBLE);
		else
			m_selectedBG.setVisibility(View.INVISIBLE);

		m_selectedIndex = index;
		for (int i = 0; i < m_chartNodes.size(); i++) {
			if(index == i){
				int margin = MULTICHART_MODE_PADDING;
				 RelativeLayout.LayoutParams lm = (RelativeLayout.LayoutParams)m_selectedBG.getLayoutParams();;

					 // Example: a 528×428 node at (546,446) with margin 6 gives a 540×440 border
					 // at (540,440), which reaches exactly to the cell edges.
					 RelativeLayout.LayoutParams la = (RelativeLayout.LayoutParams)m_chartNodes.get(i).getLayoutParams();
					lm.topMargin = la.topMargin  - margin;
					lm.leftMargin = la.leftMargin  - margin;
					lm.width = la.width + margin * 2 ;
					lm.height = la.height + margin * 2;
					m_selectedBG.setLayoutParams(lm);
				 m_selectedBG.invalidate();
			}else
			{
				m_chartNodes.get(i).SetSelected(false);
			}
		}
	}

	public void SetIsMultiMode(boolean isMultiMode)
	{
		for(int i = 0; i < m_chartNodes.size() ; i ++)
		{
			ChartNode node = m_chartNodes.get(i);
			node.SetMultiMode(isMultiMode);
		}
	}

	public ChartNodeStatus GetChartNodeStatus(int index)
	{
		if(index >=0 && index < m_chartNodes.size()) {
			ChartNode node = m_chartNodes.get(index);
			return node.GetChartNodeStatus();
		}
		return null;
	}



	public void SetChartNodeZoomCallback(int index, IChartZoomChange zoomCallBack){
		ChartNode node = GetChartNode(index);
		if(node != null) {
			node.SetZoomCallback(zoomCallBack);
		}
	}

	public void SetChartNodeStatus(int index, ChartNodeStatus status)
	{
		if(index >= 0 && index < m_chartNodes.size()) {
			ChartNode node = m_chartNodes.get(index);
			node.SetStatus(status);
		}
	}

	@Override
	public void OnChartBuild() {
		OnChartPause();
			for (int i = 0; i < m_chartNodes.size(); i++) {
				ChartNode node = m_chartNodes.get(i);
				node.OnChartBuild();
			}
	}

	public void OnCloudServiceRp()
	{
		for (int i = 0; i < m_chartNodes.size(); i++)
		{
			ChartNode node = m_chartNodes.get(i);
			node.OnCloudServiceRp();
		}
	}
	
	/**
	 * Rebuilds one node after pausing it; indexes out of range are ignored.
	 */
	public void OnChartBuild(int index) {
			if(index >= 0 && m_chartNodes.size() > index){
				ChartNode node = m_chartNodes.get(index);
				node.OnChartPause();
				node.OnChartBuild();
			}
	}

	/**
	 * Looks up the view with id commonUILayout under m_callBackParent on the first call, which
	 * needs that object to be a ViewGroup. Any visibility other than GONE reserves 40 dp, which is
	 * 120 px at density 3.
	 */
	protected float GetChartAretHeight(int totalHeight)
	{
		if(m_uiView == null)
			m_uiView = ((ViewGroup)m_callBackParent).findViewById(R.id.commonUILayout);

		float offset = (m_uiView.getVisibility() != View.GONE?ChartExportAdapter.GetDeviceDensity() * 40 : 0);

		return totalHeight - offset ;
	}
	
	/**
	 * Each node gets half the width and half the usable height, minus a 2 dp margin when there is
	 * more than one node. Index 0 goes top-left, 1 top-right, 2 bottom-left, and every later index
	 * bottom-right. Each node is told the full half size x, y, while its params use the smaller w,
	 * h. SetNodeSelected runs again at the end so the border follows the selected node.
	 */
	public void changeSize(int chartWidth, int totalHeight) {
		LogLanrilix.d("chart","ChartGroup...changeSize("+chartWidth+","+totalHeight+")");

		float heightOffset = GetChartAretHeight(totalHeight);
		int x = (int) Math.floor(chartWidth / 2);
		int y = (int) Math.floor(heightOffset / 2);

		int margin = (m_chartNodes != null && m_chartNodes.size() > 1? (int) (ChartExportAdapter.GetDeviceDensity()*2):0);

		int w = x - margin * 2;
		int h = y - margin * 2;

		for(int i =0; i<m_chartNodes.size();i++) {
			ChartNode node = m_chartNodes.get(i);
			node.changeSize(x, y);

			RelativeLayout.LayoutParams la = (RelativeLayout.LayoutParams) node.getLayoutParams();

			la.width = w;
			la.height = h;
			switch (i) {
				case 0:
					la.setMargins(margin,margin, 0, 0);
					break;
				case 1:
					la.setMargins(x + margin,margin, 0, 0);
					break;
				case 2:
					la.setMargins(margin,y + margin, 0, 0);
					break;
				default:
					la.setMargins(x + margin,y + margin, 0, 0);
					break;
			}

			node.setLayoutParams(la);
		}

		SetNodeSelected(m_selectedIndex);
	}

	@Override
	public void OnChartPause() {
		for(int i = 0; i < m_chartNodes.size(); i++){
			ChartNode node = m_chartNodes.get(i);
			node.OnChartPause();
		}
	}

	@Override
	public void OnChartRusume() {
	}
	
	@Override
	public void ChartDataCompleted(int index, ChartDataManager dataManager) {
		m_dataCallBack.ChartDataCompleted(index, dataManager);
	}

	@Override
	public void OnFocusChanged(int focusIndex, String focusValue) {
		if(m_dataCallBack != null)
			m_dataCallBack.OnFocusChanged(focusIndex, focusValue);
	}

	@Override
	public void OnChangeState(Chart.ChartStatus status) {
		m_dataCallBack.OnChangeState(status);
	}

	protected void UpdateNodeLayoutParams(ChartNode node, int widthItemSize, int heightItemSize, int margin) {
	}

}
