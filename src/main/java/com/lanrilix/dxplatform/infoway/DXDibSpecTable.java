package com.lanrilix.dxplatform.infoway;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.infoway.client.DibClient;
import com.lanrilix.infoway.client.DibInterface;
import com.lanrilix.infoway.client.DibRQHeader;
import com.lanrilix.infoway.subjects.DibSubject;
import com.lanrilix.util.C_TYPE;
import com.lanrilix.util.LogLanrilix;
import com.lanrilix.util.StructConverter;

import java.util.ArrayList;

/**
 * A script's data request (layout script call 9). The spec table names the receiver and the
 * message, and lists the body fields in order:
 * <pre>
 * { pid = layout,            -- receives the answer (event 1000) and the pushes (event 1001)
 *   name = "tr.name",        -- TR name, or the subject prefix of a subscription
 *   code = "item",           -- present: subscribe to name..code instead of requesting
 *   cancel = id,             -- present: cancel that subscription of pid
 *   continue = false,        -- the request continues an earlier one
 *   { "s", 10, "text" }, { "i16", 2, 5 }, { "i32", 4, 7 }, { "i64", 8, 9 } }
 * </pre>
 * Fields are packed by StructConverter ("s" is text in a fixed width). GetSetTable sends the
 * message and writes the request or subscription id into the table as "id".
 */
public class DXDibSpecTable {

	public static class DibSpecNode {
		public DibInterface m_receiver;
		public String m_name = "";
		public String m_code;
		public int m_cancelID;
		public boolean m_bContinue;
		public String m_type;
		public int m_width;
		public String m_strValue;
		public double m_dValue;
		public ArrayList<DibSpecNode> m_children = new ArrayList<DibSpecNode>();
	}

	DibSpecNode m_root;
	int m_tableIdx;

	public void BuildSpecTree(LuaState L, int nStack) {
		m_tableIdx = nStack < 0 ? L.getTop() + nStack + 1 : nStack;
		m_root = new DibSpecNode();
		L.getField(m_tableIdx, "pid");
		try {
			if (L.getObjectFromUserdata(-1) instanceof DibInterface)
				m_root.m_receiver = (DibInterface) L.getObjectFromUserdata(-1);
		} catch (LuaException e) {
			LogLanrilix.LogException(e);
		}
		L.pop(1);
		m_root.m_name = GetString(L, "name");
		m_root.m_code = GetString(L, "code");
		L.getField(m_tableIdx, "cancel");
		m_root.m_cancelID = L.isNil(-1) ? 0 : L.toInteger(-1);
		L.pop(1);
		L.getField(m_tableIdx, "continue");
		m_root.m_bContinue = L.toBoolean(-1);
		L.pop(1);

		for (int i = 1; ; i++) {
			L.rawGetI(m_tableIdx, i);
			if (L.isNil(-1)) {
				L.pop(1);
				break;
			}
			int nEntry = L.getTop();
			DibSpecNode field = new DibSpecNode();
			L.rawGetI(nEntry, 1);
			field.m_type = L.toString(-1);
			L.rawGetI(nEntry, 2);
			field.m_width = L.toInteger(-1);
			L.rawGetI(nEntry, 3);
			field.m_strValue = L.isNil(-1) ? null : L.toString(-1);
			field.m_dValue = L.isNil(-1) ? 0 : L.toNumber(-1);
			L.pop(4);
			m_root.m_children.add(field);
		}
	}

	public DibSpecNode GetRootNode() {
		return m_root;
	}

	/** Sends the node's message; returns its id (≤0: not sent), also set as "id" in the table when bSetID. */
	public int GetSetTable(LuaState L, DibSpecNode node, boolean bSetID) {
		if (node == null || node.m_receiver == null) {
			LogLanrilix.d("[DXDibSpecTable] pid가 DibInterface가 아닙니다.");
			return -1;
		}
		int nID;
		if (node.m_cancelID > 0) {
			DibClient.GetInstance().DibSBC(node.m_receiver, node.m_cancelID);
			nID = node.m_cancelID;
		} else if (node.m_code != null) {
			nID = DibClient.GetInstance().DibGSB(node.m_receiver, node.m_name, node.m_code, DibClient.SB_TYPE.SB_ARRAY);
		} else {
			final byte[] body = Pack(node);
			DibRQHeader header = new DibRQHeader();
			header.isContinueData = node.m_bContinue;
			nID = DibClient.GetInstance().DibRQ(node.m_receiver, node.m_name, new DibSubject() {
				@Override
				public byte[] GetRequestData() {
					return body;
				}
			}, header);
		}
		if (bSetID) {
			L.pushNumber(nID);
			L.setField(m_tableIdx, "id");
		}
		return nID;
	}

	static byte[] Pack(DibSpecNode node) {
		StructConverter sc = new StructConverter();
		for (DibSpecNode f : node.m_children) {
			if ("i16".equals(f.m_type))
				sc.appendIntData((long) f.m_dValue, C_TYPE.INT_16);
			else if ("i32".equals(f.m_type))
				sc.appendIntData((long) f.m_dValue, C_TYPE.INT_32);
			else if ("i64".equals(f.m_type))
				sc.appendIntData((long) f.m_dValue, C_TYPE.INT_64);
			else
				sc.appendStringData(f.m_strValue, f.m_width);
		}
		return sc.ConvertCData();
	}

	String GetString(LuaState L, String key) {
		L.getField(m_tableIdx, key);
		String str = L.isNil(-1) ? null : L.toString(-1);
		L.pop(1);
		return str;
	}
}
