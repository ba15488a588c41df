package com.lanrilix.dxplatform.customcontrol;

import java.util.HashSet;

/**
 * What a native view sees of its script host. The view asks for an event with AddCallback once
 * the script registered it (dxFrame.getRawData 13), and sends it with Callback; events the script
 * did not register are dropped.
 */
public class DXNativeControlAdapter {
	/**
	 * A native view that a script drives by method ids (dxFrame.getRawData 12) with Param1..N
	 * tables, and that answers through its adapter.
	 */
	public interface INativeControl {
		DXParamTable CallMethod(int methodID, DXParamTable paramTable);

		void AddEventCallback(int eventID, DXParamTable paramTable);

		DXParamTable FillCallbackParamTable(int eventID, Object... values);

		void SetAdapter(DXNativeControlAdapter adapter);
	}

	private final DXNativeControl m_owner;
	private final HashSet<Integer> m_events = new HashSet<Integer>();

	public DXNativeControlAdapter(DXNativeControl owner) {
		m_owner = owner;
	}

	public void AddCallback(int eventID) {
		m_events.add(eventID);
	}

	public void Callback(int eventID, Object... values) {
		if (m_events.contains(eventID)) {
			m_owner.SendNativeEvent(eventID, values);
		}
	}
}
