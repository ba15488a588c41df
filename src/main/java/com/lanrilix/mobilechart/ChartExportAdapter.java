package com.lanrilix.mobilechart;

import com.lanrilix.gdata.GlobalDeviceData;

/**
 * What the chart takes from its host: the display density and the user ID that the script
 * passes with SET_TYPE.
 */
public class ChartExportAdapter {
	public static String UserID = "";

	public static float GetDeviceDensity() {
		return GlobalDeviceData.getInstance().getRealDensity();
	}

	public static float ConvertDPToPX(int dp) {
		return dp * GetDeviceDensity();
	}

	public static String GetUserID() {
		return UserID;
	}
}
