package com.lanrilix.dxplatform.customcontrol;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.control.DXBase;
import com.lanrilix.dxplatform.control.DXLayout;
import com.lanrilix.dxplatform.control.DXSpecTable;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

/**
 * Script host of a native view (the stock chart), reached through dxFrame.getRawData:
 * 11 creates it from a spec {pid, x, y, width, height}; 12 calls {object, method, param} where
 * param is a table Param1..N of strings, string lists and nested Param tables, and returns the
 * answer as such a table; 13 registers {object, eventType, callback}. An event reaches the
 * callback as a table {id, Param1..N}.
 */
public class DXNativeControl extends DXBase {
	protected DXNativeControlAdapter.INativeControl m_nativeControl;

	public DXNativeControl(DXLayout parent) {
		super(parent);
	}

	public static int newNativeControl(LuaState L) {
		DXSpecTable spec = ParseControlDefineTable(L, -1);
		if (spec == null) {
			LogLanrilix.w(true, "[인자 속성이 올바르지 않습니다.] new NativeControl");
			return 0;
		}
		DXNativeControl control = new DXNativeControl(spec.pid);
		control.InitWithSpecTable(spec, L);
		L.pushJavaObject(control);
		return 1;
	}

	@Override
	protected void BuildControlObject() {
		if (m_View == null) {
			NativeChart chart = new NativeChart(m_parentLayout.GetObject().getContext(), false);
			chart.SetAdapter(new DXNativeControlAdapter(this));
			m_nativeControl = chart;
			m_View = chart;
		}
	}

	/** The param table is on top of the stack; an answer is pushed above it. */
	public void CallNativeMethod(int methodId) {
		DXParamTable result = m_nativeControl.CallMethod(methodId, ToParamTable(L.getTop()));
		if (result != null) {
			L.newTable();
			PushParams(result);
		}
	}

	/** The registration table is on top of the stack; its callback field is optional. */
	public void AddEventCallback(int eventType) {
		L.getField(-1, "callback");
		if (L.type(-1) == LuaState.LUA_TFUNCTION) {
			AddEventCallback(eventType, L.Lref(LuaState.LUA_REGISTRYINDEX));
		} else {
			L.pop(1);
		}
		m_nativeControl.AddEventCallback(eventType, null);
	}

	void SendNativeEvent(int eventID, Object... values) {
		if (m_eventManager != null) {
			m_eventManager.SendEvent(eventID, this, values);
		}
	}

	@Override
	public void PushEventCallbackParamTable(int eventId, Object... param) {
		PushParams(m_nativeControl.FillCallbackParamTable(eventId, param));
		super.PushEventCallbackParamTable(eventId, param);
	}

	/** Reads the table at the absolute index idx. */
	protected DXParamTable ToParamTable(int idx) {
		DXParamTable table = new DXParamTable();
		L.pushNil();
		while (L.next(idx) != 0) {
			String key = L.toString(-2);
			int valueIdx = L.getTop();
			if (!L.isTable(valueIdx)) {
				table.PutValue(DXParamTable.PARAM_TYPE.STRING, key, L.toString(valueIdx));
			} else {
				L.getField(valueIdx, "Param1");
				boolean isTable = !L.isNil(-1);
				L.pop(1);
				if (isTable) {
					table.PutValue(DXParamTable.PARAM_TYPE.TABLE, key, ToParamTable(valueIdx));
				} else {
					ArrayList<String> list = new ArrayList<String>();
					int count = L.objLen(valueIdx);
					for (int i = 1; i <= count; i++) {
						L.rawGetI(valueIdx, i);
						list.add(L.toString(-1));
						L.pop(1);
					}
					table.PutValue(DXParamTable.PARAM_TYPE.ARRAY, key, list);
				}
			}
			L.pop(1);
		}
		return table;
	}

	/** Sets the string values of params as fields of the table at -1. */
	protected void PushParams(DXParamTable params) {
		for (int i = 1; i <= params.size(); i++) {
			DXParamTable.DXParam param = params.GetValue("Param" + i);
			if (param != null) {
				L.pushString(String.valueOf(param.value));
				L.setField(-2, "Param" + i);
			}
		}
	}
}
