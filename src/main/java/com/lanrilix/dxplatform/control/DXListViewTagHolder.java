package com.lanrilix.dxplatform.control;

/**
 * View tag of a list row: the script's cell object and its node.
 */
public class DXListViewTagHolder
{
	public DXLuaObjectHolder luaObjHolder;
	public DXListViewNode node;
}
