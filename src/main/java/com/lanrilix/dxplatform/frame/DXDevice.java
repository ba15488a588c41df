package com.lanrilix.dxplatform.frame;

import android.content.res.Configuration;
import android.graphics.Rect;

import com.lanrilix.gdata.GlobalDeviceData;
import com.lanrilix.observer.ObserverManager;

/**
 * Device size and dp/px conversion for the script controls, taken from the metrics that
 * GlobalDeviceData keeps. Script coordinates are dp; views are laid out in px.
 */
public class DXDevice {
	protected static DXDevice m_instance;

	public static DXDevice GetInstance() {
		if(m_instance == null) m_instance = new DXDevice();
		return m_instance;
	}

	public double ConvertPixelToDP(int pixel) {
		return PixelToDP(pixel);
	}

	public static int DPToPixel(double dp) {
		return Math.round(GlobalDeviceData.getInstance().getDpToPx((float) dp));
	}

	public static float PixelToDP(float pixel) {
		return GlobalDeviceData.getInstance().getPxToDp(pixel);
	}

	/** Screen width in px for the current orientation. */
	public static int GetDeviceWidthPixel() {
		Rect r = GlobalDeviceData.GetPortraitModeDeviceWH();
		return IsLandscape() ? r.bottom : r.right;
	}

	/** Screen height in px for the current orientation. */
	public static int GetDeviceHeightPixel() {
		Rect r = GlobalDeviceData.GetPortraitModeDeviceWH();
		return IsLandscape() ? r.right : r.bottom;
	}

	protected static boolean IsLandscape() {
		return ObserverManager.getObserverRoot().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
