/*
 * Probes the mobile and Wi-Fi network types through ConnectivityManager and keeps a connected flag
 * for each. The constructor fills both flags from the given Context. checkWifiState repeats the
 * probe later and returns on the first connected type it finds. The getters read whatever the last
 * probe or setter left.
 */
package com.lanrilix.deviceinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Check3GWifi {

	private boolean isMobile;
	private boolean isWifi;

	public boolean isMobile() {
		return isMobile;
	}

	public void setMobile(boolean isMobile) {
		this.isMobile = isMobile;
	}

	public boolean isWifi() {
		return isWifi;
	}

	public void setWifi(boolean isWifi) {
		this.isWifi = isWifi;
	}

	public Check3GWifi(Context p_oContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) p_oContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobileNetwork = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mobileNetwork != null) {
			// isConnected is stored in isMobile first, and the flag stays true only if the
			// detailed state is also CONNECTED.
			if (isMobile = mobileNetwork.isConnected()) {

				if (mobileNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
					this.setMobile(true);
				} else {
					this.setMobile(false);
				}
			}
		} else {
			this.setMobile(false);
		}

		NetworkInfo wifiNetwork = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// A null Wi-Fi info skips the assignment, so isWifi keeps its default of false.
		if (wifiNetwork != null && (isWifi = wifiNetwork.isConnected())) {

			if (connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
				this.setWifi(true);
			} else {
				this.setWifi(false);
			}
		}

	}
	
	public boolean checkWifiState(Context mContext) {
		ConnectivityManager mConnManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
			NetworkInfo mobileNetwork = mConnManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (mobileNetwork != null) {
				if (isMobile = mobileNetwork.isConnected()) {

					if (mobileNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
						this.setMobile(true);
					} else {
						this.setMobile(false);
					}
					// Returns before the Wi-Fi probe, so isWifi is not refreshed on this path.
					return isMobile;
				}
			} else {
				this.setMobile(false);
			}

			NetworkInfo wifiNetwork = mConnManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifiNetwork != null && (isWifi = wifiNetwork.isConnected())) {

				if (mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
					this.setWifi(true);
				} else {
					this.setWifi(false);
				}
				return isWifi;
			}
		
		// Reached when neither type reports connected; with a null Wi-Fi info, isWifi keeps its
		// earlier value.
		return false;
	}
}
