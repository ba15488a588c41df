/*
 * Stands in for the platform's native Lua binding (a LuaJava 1.1-style API): the checked exception that
 * toJavaObject, getObjectFromUserdata and the script-called Java functions may throw.
 */
package com.lanrilix.dxengine;

public class LuaException extends Exception {
	public LuaException(String message) {
		super(message);
	}
}
