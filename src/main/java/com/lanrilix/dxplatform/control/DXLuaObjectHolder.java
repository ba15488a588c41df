package com.lanrilix.dxplatform.control;

import com.lanrilix.dxengine.LuaState;

/**
 * Keeps a Lua value alive through a registry ref, so it can be pushed again later.
 */
public class DXLuaObjectHolder
{
	protected LuaState L;
	protected int m_ref;

	public DXLuaObjectHolder(LuaState L)
	{
		this.L = L;
	}

	/** Refs the value at stackIdx; the stack is left as it was. */
	public void RefLuaObject(int stackIdx)
	{
		L.pushValue(stackIdx);
		m_ref = L.Lref(LuaState.LUA_REGISTRYINDEX);
	}

	public void PushRefObject()
	{
		L.rawGetI(LuaState.LUA_REGISTRYINDEX, m_ref);
	}
}
