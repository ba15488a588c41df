/*
 * Stands in for the platform's native Lua binding (a LuaJava 1.1-style API): a Lua value (table, function,
 * userdata) held from Java so that it can be pushed back onto its state's stack.
 */
package com.lanrilix.dxengine;

import org.luaj.vm2.LuaValue;

public class LuaObject {
	protected final LuaState L;
	protected final LuaValue m_value;

	LuaObject(LuaState L, LuaValue value) {
		this.L = L;
		m_value = value;
	}

	public void push() {
		L.push(m_value);
	}
}
