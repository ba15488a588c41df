/*
 * Wraps a named, private SharedPreferences file with typed getters and setters for subclasses.
 * Numbers are stored as strings and parsed when read. Setters stage changes in one editor that
 * Commit writes out. The script entry point OnScriptCall does nothing and returns 0.
 */
package com.lanrilix.dxplatform.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxplatform.engine.DXRuntimeMethodCallable;
import com.lanrilix.observer.ObserverManager;

public class DXSystemPreferences implements DXRuntimeMethodCallable 
{
	protected SharedPreferences m_preferece;
	protected SharedPreferences.Editor m_editor;
	
	public DXSystemPreferences()
	{
		// Uses the file named "DEFAULT" when no name is given.
		InitManager(ObserverManager.getObserverRoot().getApplicationContext(), "DEFAULT");
	}

	public DXSystemPreferences(String sPreferenceName) 
	{
		InitManager(ObserverManager.getObserverRoot().getApplicationContext(), sPreferenceName);
	}
	
	protected void InitManager(Context context, String sPreferenceName)
	{
		m_preferece = context.getSharedPreferences(sPreferenceName, Context.MODE_PRIVATE);
		m_editor = m_preferece.edit();
		m_editor.commit();
	}

	@Override
	public int OnScriptCall(int nIdxOfState, int nIdxOfFunctionCallable) throws LuaException {
		return 0;
	}
	
	protected boolean GetBoolean(String sKey)
	{
		boolean bValue = m_preferece.getBoolean(sKey, false);
		return bValue;
	}
	
	protected double GetNumber(String sKey)
	{
		// A missing key reads as "0" and gives 0.0. For example, "3.5" gives 3.5, while "abc"
		// fails to parse, prints the trace and also gives 0.
		String sValue = m_preferece.getString(sKey, "0");
		
		if (sValue != null)
		{
			try
			{
				double dValue = Double.parseDouble(sValue);
				return dValue;
			}
			catch (NumberFormatException e) 
			{
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	protected String GetString(String sKey)
	{
		String sValue = m_preferece.getString(sKey, "");
		return sValue;
	}
	
	protected void SetBoolean(String sKey, boolean bValue)
	{
		m_editor.putBoolean(sKey, bValue);
	}
	
	/**
	 * The caller formats the number, and the string must parse with Double.parseDouble or
	 * GetNumber later returns 0.
	 */
	protected void SetNumber(String sKey, String sValue)
	{
		m_editor.putString(sKey, sValue);
	}
	
	protected void SetString(String sKey, String sValue)
	{
		m_editor.putString(sKey, sValue);
	}
	
	protected void Commit()
	{
		m_editor.commit();
	}
}
