/*
 * A lazily created single instance that asks for and checks run-time permissions through the root
 * activity from ObserverManager. Every request uses the same REQUEST_CODE, so whoever handles the
 * answer tells these requests apart by that code.
 */
package com.lanrilix.common;

import android.content.pm.PackageManager;

import com.lanrilix.observer.ObserverManager;

/** Asks for run-time permissions through the root activity, and checks them. */
public class RunTimePermission {
	public static final int REQUEST_CODE = 1000;
	private static RunTimePermission m_instance = null;

	/**
	 * Not synchronized; the instance is created on the first call.
	 */
	public static RunTimePermission getInstance() {
		if(m_instance == null) m_instance = new RunTimePermission();
		return m_instance;
	}

	public void requestPermission(String[] permissions) {
		ObserverManager.getObserverRoot().requestPermissions(permissions, REQUEST_CODE);
	}

	public boolean checkPermission(String permission) {
		// True only when the permission is granted.
		return ObserverManager.getObserverRoot().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
