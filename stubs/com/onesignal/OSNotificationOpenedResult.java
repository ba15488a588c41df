/* Stand-in for the OneSignal SDK's opened-notification result (see OneSignal.java). */
package com.onesignal;

import org.json.JSONObject;

/**
 * Unlike OneSignal's class, this stub has no action, and its notification holds only additional
 * data.
 */
public class OSNotificationOpenedResult {
	public static class OSNotification {
		private final JSONObject m_data;

		OSNotification(JSONObject data) {
			m_data = data;
		}

		public JSONObject getAdditionalData() {
			return m_data;
		}
	}

	private final OSNotification m_notification;

	OSNotificationOpenedResult(JSONObject data) {
		m_notification = new OSNotification(data);
	}

	public OSNotification getNotification() {
		return m_notification;
	}
}
