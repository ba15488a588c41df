package com.lanrilix.dxplatform.customcontrol;

import java.util.LinkedHashMap;

/**
 * Parameters passed between a script and a native control: keys (Param1..ParamN) in insertion
 * order, each with a typed value (a String, an ArrayList of Strings, or a nested DXParamTable).
 */
public class DXParamTable
{
	public enum PARAM_TYPE { STRING, ARRAY, TABLE }

	public static class DXParam
	{
		public PARAM_TYPE type;
		public Object value;

		public DXParam(PARAM_TYPE type, Object value)
		{
			this.type = type;
			this.value = value;
		}
	}

	protected LinkedHashMap<String, DXParam> m_params = new LinkedHashMap<>();

	public int size()
	{
		return m_params.size();
	}

	/** null when the key is absent. */
	public DXParam GetValue(String key)
	{
		return m_params.get(key);
	}

	public void PutValue(PARAM_TYPE type, String key, Object value)
	{
		m_params.put(key, new DXParam(type, value));
	}
}
