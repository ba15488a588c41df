package com.lanrilix.dxplatform.engine;

import java.util.ArrayList;

/** Base of the script objects (DXBase): keeps its child objects. */
public class DXObject {
	protected ArrayList<DXObject> m_childList = new ArrayList<>();

	/** False when the object is already a child. */
	public boolean AddChild(DXObject object) {
		if (m_childList.contains(object)) {
			return false;
		}
		return m_childList.add(object);
	}

	public boolean RemoveChild(DXObject object) {
		return m_childList.remove(object);
	}
}
