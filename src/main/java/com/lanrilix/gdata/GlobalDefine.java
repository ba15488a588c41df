/*
 * Holds app-wide mutable static flags and settings, a set of download progress codes, and the
 * lookup of the app's files directory. Other code reads and changes these fields directly.
 */
package com.lanrilix.gdata;

import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;

public class GlobalDefine 
{
	public static  boolean DX_FROM_ASSET = true;   
	public static  boolean DX_DOWNLOAD = true; 

	public static boolean DEBUG_MODE = false;
	public static boolean TEST_MODE = false;
	public static boolean TEST_MODE_DRC = false;
	public static boolean TEST_MODE_PROD = false;
	
	
	public static boolean SHARIA_MODE;

	public static String m_appFilePath;
	public static String m_appFilePathNew = "";

	public static boolean PRODUCT_MODE_AND_DNDEV = false;

	public static String DX_SCRIPT_VERSION = "010300";

	/**
	 * The main codes run from 1 to 6. SUB_CODE_DOWNLOAD_FINISHED_SUCESS carries 0, and GetCode
	 * returns the number.
	 */
	public enum PROGRESS_CODE
	{
		MAIN_CODE_DOWNLOAD_START(1),
		MAIN_CODE_DOWNLOAD_FILES(2),
		MAIN_CODE_FULL_DOWNLOAD_FINISHED(3),
		SUB_CODE_DOWNLOAD_FINISHED_SUCESS(0),
		
		MAIN_CODE_DIFF_DOWNLOAD_FINISHED(4),
		
		MAIN_CODE_FULL_DOWNLOAD_ERROR(5),
		MAIN_CODE_DIFF_DOWNLOAD_ERROR(6);
		
		protected int m_code;
		
		PROGRESS_CODE(int nCode)
		{
			m_code = nCode;
		}
		
		public int GetCode()
		{
			return m_code;
		}
	}

	public static String GetAppFilePath()
	{
		// Without an observer root, the method returns m_appFilePath exactly as it was set
		// elsewhere.
		if (ObserverManager.getObserverRoot() == null) 
		{
			LogLanrilix.d("SCRIPT_INSTALL_LOG - 04. GlobalDefine::GetAppFilePath 함수, m_appFilePath="+m_appFilePath);
			return m_appFilePath;
		}
		// An empty string means the path is not yet cached. The first call with a root stores
		// getFilesDir() here, and later calls return the cached value.
		if (m_appFilePathNew.equals("")) 
		{
			m_appFilePathNew = ObserverManager.getObserverRoot().getFilesDir().toString();
			LogLanrilix.d("SCRIPT_INSTALL_LOG - 05. GlobalDefine::GetAppFilePath 함수, m_appFilePathNew="+m_appFilePathNew);
			return m_appFilePathNew;
		}
		return m_appFilePathNew;
	}
}
