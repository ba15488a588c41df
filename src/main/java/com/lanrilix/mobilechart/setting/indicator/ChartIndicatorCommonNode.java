package com.lanrilix.mobilechart.setting.indicator;

/**
 * Common base of the edit, combo and check nodes of an indicator.
 */
public class ChartIndicatorCommonNode
{
	public enum NodeType
	{
		EditNode, ComboNode, CheckNode
	}

	protected NodeType m_nodeType;
}
