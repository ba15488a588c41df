/*
 * Caches screen metrics and device description strings in one shared instance. It also offers
 * conversions between dp, sp and pixels, and static helpers for CPU ABI, system bar sizes and
 * portrait screen size. Until setMainActivity runs, the density-based getters use defaults:
 * density 1.0, 160 dpi and a 480x800 screen. getActivityHeight re-measures the real display on
 * every call and stores the result in the instance fields.
 */
package com.lanrilix.gdata;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;

import java.io.IOException;
import java.io.InputStream;

public class GlobalDeviceData 
{
	/**
	 * Created eagerly when the class loads. getInstance always returns this object, although the
	 * public constructor still allows other instances.
	 */
	private static GlobalDeviceData ginstance = new GlobalDeviceData();

	private float m_fDensity = 1.0f;           // 画面比率
	private float m_fRealDensity = 1.0f;           // 画面実比率
	private float m_fDensityDpi = 160.0f;
	private int m_nWidth = 480;                // 画面幅
	private int m_nHeight = 800;               // 画面高さ
	private int m_nActivityWidth = -1;
	private int m_nActivityHeight = -1;
	/**
	 * These stay -1 until getActivityWidthHeight runs, which happens only from getActivityHeight.
	 */
	private int m_nRealWidth = -1;
	private int m_nRealHeight = -1;
	private boolean m_bLayoutLarge = false;		// 大画面か、小画面か(スマートフォンが、タブレットPCか)

	private String m_sModel = "  ";				// 装置モデル
	private String m_sDisplay = "  ";
	private String m_s3gWifi = "  ";
	private String m_sTelecom = "  ";
	
	public static GlobalDeviceData getInstance()
	{
		return ginstance;
	}

	public GlobalDeviceData()
	{
	}

	/**
	 * Reads one density from the base context's resources and the other values from the default
	 * display's metrics, so m_fDensity and m_fRealDensity come from different sources.
	 */
	public void setMainActivity( Activity activity )
	{
		// 画面比率を得る
		m_fDensity = activity.getBaseContext().getResources().getDisplayMetrics().density;

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		m_fRealDensity = metrics.density;
		m_fDensityDpi = metrics.densityDpi;

		m_nWidth = metrics.widthPixels;
		m_nHeight = metrics.heightPixels;

		String sInfo = "Width Pixels = "   + metrics.widthPixels
		             + "\nHeightPixels = "       + metrics.heightPixels
		             + "\nDeisity = "            + metrics.density
		             + "\nDensityDPi = "         + metrics.densityDpi
		             + "\nscaleDensity = "       + metrics.scaledDensity
		             + "\nxdpi = "               + metrics.xdpi
		             + "\nydpi = "               + metrics.ydpi;

		LogLanrilix.d( "screeninfo", "[jdoe] GlobalDeviceData Screen Info " + sInfo );
		LogLanrilix.d( "screeninfo", "[jdoe] GlobalDeviceData Screen Info Density(by asmith)" + m_fDensity );

		// 大画面装置の決定(Tabet PCの場合)
		Configuration config = activity.getBaseContext().getResources().getConfiguration();
		// Both LARGE and XLARGE layouts pass this test. The flag is only ever set to true, so once
		// set it stays set.
		if ( (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			m_bLayoutLarge = true;
		}
	}

	public float getDensity()
	{
		return m_fDensity;
	}

	public float getRealDensity()
	{
		return m_fRealDensity;
	}

	public float getDensityDpi()
	{
		return m_fDensityDpi;
	}

	public float getScaled(float f)
	{
		// Scales by dpi/160 and falls back to a factor of 1 when dpi is 0. For example, at 480 dpi
		// a value of 10 becomes 30.
		float pf = m_fDensityDpi == 0.0f ? 1.0f : ( m_fDensityDpi/160.0f );
		return f * pf;
	}

	public static int getScaled2(float f)
	{
		// The cast truncates the result. For example, 10 at real density 2.625 gives 26.25, which
		// becomes 26.
		return (int) (f * getInstance().getRealDensity());
	}

	public float getPxFromDPI(float dpi)
	{
		return getDpToPx(dpi);
	}

	public float getDpToPx(float dp)
	{
		// Uses m_fDensity, not the real density. For example, 1.5 dp at density 3 gives 4.5 px.
		return dp * m_fDensity;
	}

	public float getPxToDp(float px)
	{
		return px / m_fDensity;
	}

	public float getSpToPx(Context context, float sp)
	{
		// Uses the given context's current metrics, not the cached values.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	public int getPixcelSize( Context context, int id )
	{
		return context.getResources().getDimensionPixelSize( id );
	}

	public boolean isLayoutLarge()
	{
		return m_bLayoutLarge;
	}

	public int getWidth()
	{
		return m_nWidth;
	}

	public int getHeight()
	{
		return m_nHeight;
	}

	public void setDeviceModel( String sModel )
	{
		m_sModel = sModel;
	}

	public String getDeviceModel()
	{
		return m_sModel;
	}
	
	public void setDeviceDisplay( String sDisplay )
	{
		m_sDisplay = sDisplay;
	}

	public String getDeviceDisplay()
	{
		return m_sDisplay;
	}
	
	public void setDevice3GWifi( String s3gWifi )
	{
		m_s3gWifi = s3gWifi;
	}

	public String getDevice3GWifi()
	{
		return m_s3gWifi;
	}

	public void setDeviceTelecom( String s )
	{
		m_sTelecom = s;
	}

	public String getDeviceTelecom()
	{
		return m_sTelecom;
	}

	/**
     * 세로 모드 상태의 바탕화면 폭과 높이를 구한다
     *
     * @return 화면 폭과 높이
     */
    public static Rect GetPortraitModeDeviceWH()
    {
        Rect r= new Rect();
        DisplayMetrics metrics = new DisplayMetrics();
        ObserverManager.getObserverRoot().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Puts the shorter side in right and the longer in bottom, whatever the current
        // orientation. For example, 1920x1080 gives right 1080 and bottom 1920, and a square
        // screen takes the else branch with the same result.
        if ( metrics.heightPixels > metrics.widthPixels )
        {
            r.right= metrics.widthPixels;
            r.bottom= metrics.heightPixels;
        }
        else
        {
            r.right = metrics.heightPixels;
            r.bottom = metrics.widthPixels;
        }

        return r;
    }

	/**
	 * Returns both ABI lines followed by the raw output of cat /proc/cpuinfo, read in chunks of up
	 * to 1024 bytes. If an IOException occurs, only the text read so far is returned.
	 */
	public static String getCpuInfo()
	{
		String sInfo = "";
		sInfo += String.format( "CPU_ABI: %s\n", Build.CPU_ABI);
		sInfo += String.format( "CPU_ABI2: %s\n", Build.CPU_ABI2);
    	try 
    	{
    		String [] args = { "/system/bin/cat", "/proc/cpuinfo" };
    		ProcessBuilder cmd = new ProcessBuilder(args);

    		Process process = cmd.start();
    		InputStream in = process.getInputStream();
    		byte[] re = new byte[1024];
    		boolean bProcessorFound = false;
    		int nRead;
    		while ( (nRead = in.read(re)) != -1 )
    		{
    			String s = new String(re, 0, nRead);
    			LogLanrilix.d("cpu_info", s);
    			System.out.println(s);
    			sInfo += s;
    			
    			// check Processor
    			if ( bProcessorFound == false )
    			{
	    			if ( s.indexOf("Processor") >= 0 )
	    			{
	    				bProcessorFound = true;
	    			}
    			}
    		}
    		in.close();				
		} 
    	catch (IOException e) 
		{
			e.printStackTrace();
		}
    	
    	return sInfo;
	}
	
	public static boolean isSupportCpu()
	{
		// Debug mode accepts every CPU without checking.
		if (GlobalDefine.DEBUG_MODE)
			return true;
		
		long lCpuKind = 0;
		LogLanrilix.d("cpu_info", String.format("Build.CPU_ABI=%s", Build.CPU_ABI));
		LogLanrilix.d("cpu_info", String.format("Build.CPU_ABI2=%s", Build.CPU_ABI2));
		// The checks run in the order ARM, x86, MIPS, and only the ARM bit makes the result true.
		// For example, "x86_64" returns false, while "arm64-v8a" matches none of the three and is
		// treated as ARM, so it returns true.
		if ( isARM() )
		{
			lCpuKind |= 0x00000001L;
			LogLanrilix.d("cpu_info", "lCpuKind=CPU_ARM");
		}
		else if ( isX86() )
		{
			lCpuKind |= 0x00000004L;
			LogLanrilix.d("cpu_info", "lCpuKind=CPU_INTEL");
		}
		else if ( isMIPS() )
		{	
			lCpuKind |= 0x00000010L;
			LogLanrilix.d("cpu_info", "lCpuKind=CPU_MIPS");

			// Do not support MIPS processor
		}
		else
		{
			// unknown CPU is treated as ARM
			lCpuKind |= 0x00000001L;
		}

		if ( ( 0x00000001L & lCpuKind ) != 0 )
			return true;   // arm

		return false;
	}
	
	public static boolean isARM()
	{
		// The match is a lowercase substring test on the primary ABI only.
		return Build.CPU_ABI.toLowerCase().contains("armeabi");
	}
	
	public static boolean isMIPS()
	{	
		return Build.CPU_ABI.toLowerCase().contains("mips");
	}

	public static boolean isX86()
	{
		return Build.CPU_ABI.toLowerCase().contains("x86");
	}

	public static int getStatusBarHeight(Context context)
	{		
		if (context != null)
		{
			// Looks up the framework dimension by name. The method returns 0 for a null context or
			// a missing resource.
			int nStatusBarHeightResId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (nStatusBarHeightResId > 0)
			{
				return context.getResources().getDimensionPixelSize(nStatusBarHeightResId);
			}
		}
		return 0;
	}

	public static int getStatusBarHeight()
	{
		return getStatusBarHeight(ObserverManager.getObserverRoot());
	}

	public static int getNavigationBarHeight(Context context)
	{		
		if (context != null)
		{
			int nNavigationBarHeightResId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			if (nNavigationBarHeightResId > 0)
			{
				return context.getResources().getDimensionPixelSize(nNavigationBarHeightResId);
			}
		}
		return 0;
	}

	public static int getNavigationBarHeight()
	{
		return getNavigationBarHeight(ObserverManager.getObserverRoot());
	}


    public static boolean isSoftNavigationBar(Context context)
    {
    	if (context != null)
    	{
    		// Reads the framework flag that reports whether on-screen navigation is shown. A null
    		// context or a missing resource gives false.
    		int nNavigationBarResId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
    		if (nNavigationBarResId > 0)
    		{
    			return context.getResources().getBoolean(nNavigationBarResId);
    		}
    	}
    	
    	return false;
    }

    public static boolean isSoftNavigationBar()
	{
		return isSoftNavigationBar(ObserverManager.getObserverRoot());
	}

    private void getActivityWidthHeight(Context context)
    {
		DisplayMetrics metrics = new DisplayMetrics();
		ObserverManager.getObserverRoot().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int nWidth = metrics.widthPixels;
		int nHeight = metrics.heightPixels;
		int nRealHeight = nHeight;
		// On API 17 and later, getRealMetrics replaces the first reading with the full display
		// size. Below that level, the getMetrics values are kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			ObserverManager.getObserverRoot().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			nWidth = metrics.widthPixels;
			nRealHeight = metrics.heightPixels;
		}

		LogLanrilix.d("screeninfo", String.format("nHeight=%d, nRealHeight=%d", nHeight, nRealHeight));
		m_nRealWidth = nWidth;
		m_nRealHeight = nRealHeight;
    }

    public int getActivityHeight()
    {
    	getActivityWidthHeight(ObserverManager.getObserverRoot());
    	int nStatusBarHeight = getStatusBarHeight();
		int nNavigationBarHeight = getNavigationBarHeight();
		boolean bSoftNavigationBar = isSoftNavigationBar();
		// For example, a real height of 2400, a status bar of 72 and a soft navigation bar of 126
		// give 2202.
		m_nActivityHeight = m_nRealHeight - nStatusBarHeight;
		if (bSoftNavigationBar)
		{
			m_nActivityHeight -= nNavigationBarHeight;
		}
		
		float fOffsetHeight = getInstance().getDpToPx(1.5f);
		// Adds 1.5 dp. The compound assignment truncates the sum, so at density 3 the result is
		// 2202 + 4.5 = 2206.5, which becomes 2206.
		m_nActivityHeight += fOffsetHeight;
		LogLanrilix.d("screeninfo", String.format("m_nRealHeight=%d, nStatusBarHeight=%d, nNavigationBarHeight=%d, bSoftNavigationBar=%s", m_nRealHeight, nStatusBarHeight, nNavigationBarHeight, bSoftNavigationBar));
		LogLanrilix.d("screeninfo", String.format("m_nActivityHeight=%d", m_nActivityHeight));
    	return m_nActivityHeight;
    }

    /**
     * This and the three methods below return fixed dip sizes rather than measured ones.
     */
    public int getBottoMenuHeightDIP()
    {
    	return 40;
    }

    public int getNotiAreaHeightDIP()
    {
    	return 24;
    }

    public int getTickerHeightDIP()
    {
    	return 33;
    }

    public int getTitleBarHeightDIP()
    {
    	return 40;
    }
}
