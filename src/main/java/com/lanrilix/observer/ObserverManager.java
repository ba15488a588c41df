package com.lanrilix.observer;

import com.lanrilix.common.BaseActivity;

/** Keeps the current top activity (root) and the main activity; both null until set. */
public class ObserverManager {
	private static BaseActivity m_root = null;
	private static BaseActivity m_main = null;

	public static BaseActivity getObserverRoot() {
		return m_root;
	}

	public static void setObserverRoot(BaseActivity root) {
		m_root = root;
	}

	public static BaseActivity getObserverMain() {
		return m_main;
	}

	public static void setObserverMain(BaseActivity main) {
		m_main = main;
	}
}
