/*
 * Stand-in for the OneSignal push-notification SDK, which is not served here and whose service can't be reached.
 * It keeps the calls MainActivity makes: nothing is sent anywhere, the device state reports notifications as
 * enabled, and a notification tap can be handed to the registered handler with openNotification.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
	public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

	public interface OSNotificationOpenedHandler {
		void notificationOpened(OSNotificationOpenedResult result);
	}

	public static class OSDeviceState {
		public boolean areNotificationsEnabled() {
			return true;
		}
	}

	private static OSNotificationOpenedHandler m_handler;

	public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
	}

	public static void initWithContext(Context context) {
	}

	public static void setAppId(String appId) {
	}

	public static void promptForPushNotifications() {
	}

	public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
		m_handler = handler;
	}

	public static OSDeviceState getDeviceState() {
		return new OSDeviceState();
	}

	/** A tap on a notification carrying this additional data. */
	public static void openNotification(JSONObject additionalData) {
		if(m_handler != null) m_handler.notificationOpened(new OSNotificationOpenedResult(additionalData));
	}
}
