/*
 * Stands in for the platform's native Lua binding (a LuaJava 1.1-style API): makes the states and finds a
 * state again by its id (LuaState.getCPtrPeer), which is how DXStaticFunctionManager reaches the caller.
 */
package com.lanrilix.dxengine;

import java.util.HashMap;

public final class LuaStateFactory {
	private static final HashMap<Integer, LuaState> m_states = new HashMap<>();
	private static int m_nextId = 1;

	public static synchronized LuaState newLuaState() {
		LuaState L = new LuaState(m_nextId++);
		m_states.put((int) L.getCPtrPeer(), L);
		return L;
	}

	public static synchronized LuaState getExistingState(int id) {
		return m_states.get(id);
	}

	static synchronized void removeLuaState(int id) {
		m_states.remove(id);
	}
}
