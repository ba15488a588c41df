package com.lanrilix.dxplatform.engine;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.control.DXBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A control's script callbacks: per event id, the registry refs of the Lua functions registered for it.
 */
public class DXEventManager {
	protected LuaState L;
	protected HashMap<Integer, ArrayList<Integer>> m_callbacks = new HashMap<>();

	public DXEventManager(LuaState L) {
		this.L = L;
	}

	public void RegistEventCallback(int eventId, int luaRef) {
		ArrayList<Integer> refs = m_callbacks.get(eventId);
		if (refs == null) {
			refs = new ArrayList<>();
			m_callbacks.put(eventId, refs);
		}
		refs.add(luaRef);
	}

	/** null when nothing is registered for the event. */
	public ArrayList<Integer> GetCallbacks(int eventId) {
		return m_callbacks.get(eventId);
	}

	/**
	 * Calls each callback of the event with one table, which the sender fills in PushEventCallbackParamTable
	 * (the function is at -2 and the table at -1 while it does).
	 */
	public void SendEvent(int eventId, DXBase sender, Object... params) {
		ArrayList<Integer> refs = m_callbacks.get(eventId);
		if (refs == null) {
			return;
		}
		for (int ref : new ArrayList<>(refs)) {
			L.rawGetI(LuaState.LUA_REGISTRYINDEX, ref);
			L.newTable();
			sender.PushEventCallbackParamTable(eventId, params);
			L.DbgCall(1, 0);
		}
	}

	/** Frees every registry ref (when the control is destroyed). */
	public void Release() {
		for (ArrayList<Integer> refs : m_callbacks.values()) {
			for (int ref : refs) {
				L.LunRef(LuaState.LUA_REGISTRYINDEX, ref);
			}
		}
		m_callbacks.clear();
	}
}
