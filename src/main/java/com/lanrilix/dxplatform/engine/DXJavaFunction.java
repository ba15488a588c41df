package com.lanrilix.dxplatform.engine;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;

/**
 * A Java function that scripts call by name (see DXLuaEngine.PushStaticFunctionAtClass). execute reads its
 * Lua arguments from L at 1..n, pushes its results and returns how many it pushed.
 */
public abstract class DXJavaFunction {
	protected LuaState L;
	protected String m_name;

	public DXJavaFunction(LuaState L, String name) {
		this.L = L;
		m_name = name;
	}

	public String GetName() {
		return m_name;
	}

	public abstract int execute() throws LuaException;
}
