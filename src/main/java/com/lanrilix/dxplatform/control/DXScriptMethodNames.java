/*
 * Turns each name/id block into two parallel arrays and hands them to DXLuaEngine.AddMethodTable
 * once for every class id listed with it, so one class's table is built from several blocks: the
 * shared ones first, then its own. AddMethodTable puts into a map, so a later block would replace
 * an earlier mapping of the same name for that class. AddTables runs from DXLuaEngine's static
 * initializer.
 */
package com.lanrilix.dxplatform.control;

import com.lanrilix.dxplatform.engine.DXLuaEngine;

/**
 * Script names of the controls' runtime methods, one block per control class, each name taken
 * from the case comment in that class's OnScriptCall. A class id gets the names of its own class
 * and of every class above it (DXLuaEngine registers them).
 */
public class DXScriptMethodNames
{
	/**
	 * Entries alternate a script name (String) and its method id (Integer), and Add casts them
	 * that way, so any other type in a slot throws ClassCastException; for example, BASE's 20
	 * entries give 10 names.
	 */
	static final Object[] BASE = { "addEventListener", 61, "setPosition", 41, "getPosition", 42, "setVisible", 43,
			"isVisible", 44, "setBackColor", 45, "setEnable", 46, "setBackImage", 47, "raise", 48, "destroy", 49 };
	static final Object[] LAYOUT = { "request", 9, "setBorder", 53, "startAnimation", 273 };
	static final Object[] TVIEW = { "setText", 109, "getText", 110, "setTextSize", 76, "getTextSize", 77,
			"setTextColor", 78, "getTextColor", 79, "setTextAlign", 111, "setTypeface", 84, "getTextWidth", 298,
			"getTextHeight", 299, "setEllipsize", 294, "setShadow", 116, "setAutoTextSize", 300, "setTextColorSpan", 301,
			"setImeAction", 324, "setTextColors", 114, "setMaxLength", 322 };
	/**
	 * setBorder is 101 here but 53 in LAYOUT, so the same script name maps to a different id per
	 * class, and only class id 16 takes this block.
	 */
	static final Object[] TEXTVIEW = { "setSingleLine", 358, "setMaxLines", 359, "setLineSpacing", 360, "setBorder", 101 };
	static final Object[] SECUREEDIT = { "setKeypad", 283, "getPasswordLength", 284, "clearPassword", 285, "showMasked", 287 };
	static final Object[] IMAGEVIEW = { "setImage", 129 };
	static final Object[] LISTVIEW = { "setDividerEnable", 218, "setDividerColor", 219, "scrollToIndex", 220,
			"reloadData", 221, "setScrollBarEnable", 306, "setFastScrollEnable", 342, "initWithRows", 132,
			"setRowHeight", 136, "initWithHeader", 138 };
	static final Object[] DRAGLISTVIEW = { "setDividerEnable", 316, "setDividerColor", 317, "initWithRows", 309,
			"scrollToIndex", 318, "setRowHeight", 313, "initWithHeader", 315, "setEditable", 365, "setDragPos", 364,
			"setScrollBarEnable", 321, "reloadData", 221 };
	/**
	 * reloadData keeps id 221 in all three list blocks, while their other names get ids of their
	 * own.
	 */
	static final Object[] LISTVIEWEX = { "reloadData", 221, "initWithRows", 247, "setRowHeight", 251, "setListWidths", 257,
			"setFixedHeader", 258, "setScrollHeader", 259, "setMainHeader", 253, "setDividerEnable", 254,
			"setDividerColor", 255, "scrollToIndex", 256 };
	static final Object[] DIALOG = { "addView", 207, "setModalStyle", 208, "show", 209 };
	static final Object[] HOGACHART = { "setChartData", 370, "updateCurData", 371 };

	public static void AddTables()
	{
		// BASE goes to all twelve class ids; each block below adds to a subset of them.
		Add(new int[] { 5, 6, 7, 10, 11, 12, 16, 17, 26, 29, 30, 31 }, BASE);
		Add(new int[] { 5, 6, 11, 12, 26, 31 }, LAYOUT);
		Add(new int[] { 7, 16, 17, 29 }, TVIEW);
		Add(new int[] { 16 }, TEXTVIEW);
		Add(new int[] { 29 }, SECUREEDIT);
		Add(new int[] { 10 }, IMAGEVIEW);
		Add(new int[] { 11 }, LISTVIEW);
		Add(new int[] { 31 }, DRAGLISTVIEW);
		Add(new int[] { 26 }, LISTVIEWEX);
		Add(new int[] { 6 }, DIALOG);
		Add(new int[] { 30 }, HOGACHART);
	}

	private static void Add(int[] classIds, Object[] pairs)
	{
		// Integer division means an odd-length block drops its trailing name.
		String[] names = new String[pairs.length / 2];
		int[] ids = new int[pairs.length / 2];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = (String) pairs[2 * i];
			ids[i] = (Integer) pairs[2 * i + 1];
		}
		// The same two arrays are passed for every class id in the list.
		for (int classId : classIds)
			DXLuaEngine.AddMethodTable(classId, names, ids);
	}
}
