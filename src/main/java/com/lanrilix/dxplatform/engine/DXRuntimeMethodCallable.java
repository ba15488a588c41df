package com.lanrilix.dxplatform.engine;

import com.lanrilix.dxengine.LuaException;

/**
 * An object pushed with LuaState.PushJavaObjectAndRuntimeMethods: obj:name(...) from Lua arrives here with the
 * method id that DXLuaEngine's table gives name, self and the arguments on the stack (nArgs of them, self
 * included). Returns the number of results pushed.
 */
public interface DXRuntimeMethodCallable {
	int OnScriptCall(int nArgs, int methodId) throws LuaException;
}
