package com.lanrilix.dxplatform.engine;

import com.lanrilix.dxengine.LuaState;

/** An object that registers its static functions (a Lua library table) in a state. */
public interface DXScriptCallableObject {
	void PushStaticFunctions(LuaState L);
}
