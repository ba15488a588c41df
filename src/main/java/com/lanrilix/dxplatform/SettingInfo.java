package com.lanrilix.dxplatform;

import android.view.WindowManager;

import com.lanrilix.observer.ObserverManager;

/** App settings that scripts change: keeping the screen on. */
public class SettingInfo {
	protected static SettingInfo m_instance = null;

	public static SettingInfo GetInstance() {
		if (m_instance == null) {
			m_instance = new SettingInfo();
		}
		return m_instance;
	}

	/** Keeps the screen of the current activity on (true) or lets it turn off again. */
	public void SetAlwaysScreen(boolean bStatus) {
		if (bStatus) {
			ObserverManager.getObserverRoot().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			ObserverManager.getObserverRoot().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
