/*
 * Lets Lua scripts store and read values in the app's default SharedPreferences by registering
 * Java functions under the Lua class "reg". Each key is built from a key argument and a category
 * argument joined by "__". Setters only stage values in one shared editor, and the script must
 * call commit to write them. Getters read the stored preferences, so a value that is set but not
 * yet committed is not returned.
 */
package com.lanrilix.dxplatform.system;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.engine.DXJavaFunction;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.engine.DXScriptCallableObject;
import com.lanrilix.observer.ObserverManager;

import java.util.ArrayList;

public class DXRegister implements DXScriptCallableObject 
{
	/**
	 * Both fields are filled when the singleton is first built, so the observer root must exist by
	 * then.
	 */
	protected SharedPreferences m_prefManager = 
			PreferenceManager.getDefaultSharedPreferences(ObserverManager.getObserverRoot());
	protected SharedPreferences.Editor m_editor = m_prefManager.edit();
	
	public static DXRegister m_instance = null;

	/**
	 * Builds the single instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static DXRegister GetInstance()
	{
		if (m_instance == null) 
			m_instance = new DXRegister();
		
		return m_instance;
	}
	
	/**
	 * Negative indices count down from the top of the Lua stack. For example, key "score" and
	 * category "game" give "game__score".
	 */
	protected String GetMadeKey(int indexOfKey, int idxOfCategory, LuaState L)
	{
		String sKey = L.toString(indexOfKey);
		String sCategory = L.toString(idxOfCategory);

		return sCategory + "__" + sKey;
	}
	
	@Override
	public void PushStaticFunctions(final LuaState L) 
	{
		ArrayList<DXJavaFunction> arraryStaticFunction = new ArrayList<DXJavaFunction>();
		// Setters expect the Lua arguments in the order key, category, value, so the key sits at
		// -3, the category at -2 and the value at -1. They return 0 because they push nothing.
		arraryStaticFunction.add(new DXJavaFunction(L, "setBoolean") {

			@Override
			public int execute() throws LuaException {
				boolean bValue = L.toBoolean(-1);
				String sKey = GetMadeKey(-3, -2,  L);
				m_editor.putBoolean(sKey, bValue);
				return 0;
			}
		});
		arraryStaticFunction.add(new DXJavaFunction(L, "setNumber") {

			@Override
			public int execute() throws LuaException {
				double dValue = L.toNumber(-1);
				String sKey = GetMadeKey(-3, -2,  L);
				// The value is narrowed to float and loses precision. For example, 16777217 is
				// stored as 16777216.
				m_editor.putFloat(sKey, (float) dValue);
				return 0;
			}
		});
		arraryStaticFunction.add(new DXJavaFunction(L, "setString") {

			@Override
			public int execute() throws LuaException {
				String sValue = L.toString(-1);
				String sKey = GetMadeKey(-3, -2,  L);				
				m_editor.putString(sKey, sValue);
				return 0;
			}
		});
		arraryStaticFunction.add(new DXJavaFunction(L, "commit") {

			@Override
			public int execute() throws LuaException {
				// Writes every staged set* call to storage synchronously.
				m_editor.commit();
				return 0;
			}
		});
		// Getters expect the arguments key, category, so the key is at -2 and the category at -1.
		// Each pushes one result and returns 1.
		arraryStaticFunction.add(new DXJavaFunction(L, "getBoolean") {

			@Override
			public int execute() throws LuaException {
				String sKey = GetMadeKey(-2, -1, L);
				// A missing key yields false here, 0.0 from getNumber and "" from getString. A key
				// stored with another type makes SharedPreferences throw ClassCastException.
				boolean bValue = m_prefManager.getBoolean(sKey, false);
				L.pushBoolean(bValue);
				return 1;
			}
		});
		arraryStaticFunction.add(new DXJavaFunction(L, "getNumber") {

			@Override
			public int execute() throws LuaException {
				String sKey = GetMadeKey(-2, -1, L);
				double dValue = m_prefManager.getFloat(sKey, 0.0f);
				L.pushNumber(dValue);
				return 1;
			}
		});
		arraryStaticFunction.add(new DXJavaFunction(L, "getString") {

			@Override
			public int execute() throws LuaException {
				String sKey = GetMadeKey(-2, -1, L);
				String sValue = m_prefManager.getString(sKey, "");
				L.pushString(sValue);
				return 1;
			}
		});
		

		// Publishes all seven functions to Lua under the class name "reg".
		DXLuaEngine.PushStaticFunctionAtClass(L, "reg", arraryStaticFunction);
	}
}
