package com.lanrilix.dxplatform.engine;

import static org.junit.Assert.assertEquals;

import com.lanrilix.dxengine.LuaState;

/** Runs a script chunk for the tests. */
public class LuaChunk {
	/** Loads and runs chunk under pcall, which must succeed; returns its first result as a string. */
	public static String Run(LuaState L, String chunk) {
		int top = L.getTop();
		L.getGlobal("load");
		L.pushString(chunk);
		L.call(1, 1);
		assertEquals(L.toString(-1), 0, L.pcall(0, 1, 0));
		String result = L.toString(-1);
		L.pop(1);
		assertEquals(top, L.getTop());
		return result;
	}
}
