/*
 * Static holder that shares one ChartEnvManager across the setting screens, creating it on first
 * request. It also caches a cloud version string for server type 701 and the last comm ID, and a
 * new ID drops the cached version.
 */
package com.lanrilix.mobilechart.setting;

import android.content.Context;

import com.lanrilix.util.LogLanrilix;

import java.util.Objects;

public class ChartSetting
{
	static ChartEnvManager m_chartEnvManager = null;
	public static boolean m_bChangeSetting = false;
	static String m_strCloud7400Ver = "";
	static String m_strCommID = "";
	
	public static ChartEnvManager GetChartEnvManager(Context context)
	{
		// The manager keeps the context from the first call; later contexts are not used.
		if (m_chartEnvManager == null)
		{
			LogLanrilix.d("-----------------ChartEnvManager..................생성");
			m_chartEnvManager = new ChartEnvManager(context);
		}
		return m_chartEnvManager;
	}
	
	public static String GetCloudVer(int nServerType)
	{
		// Every server type returns the same cached string.
		switch (nServerType)
		{
		case 701:
			return m_strCloud7400Ver;
		default:
			return m_strCloud7400Ver;
		}
	}
	public static void SetCloudVer(int nServerType, String strBuf)
	{
		// Only type 701 is stored; other types are ignored.
		switch (nServerType)
		{
		case 701:
			m_strCloud7400Ver = strBuf;
			break;
		}
	}
	public static boolean IsLastestVersion(int nServerType, String strBuf)
	{
		switch (nServerType)
		{
		case 701:
			return m_strCloud7400Ver.equals(strBuf);
		}
		return false;
	}
	public static boolean IsSameID(String strID)
	{
		// Objects.equals also handles null on either side.
		boolean bRet = Objects.equals(m_strCommID, strID);
		if (!bRet)
		{
			m_strCommID = strID;
			m_strCloud7400Ver = "";
		}
		
		return bRet;
	}
}
