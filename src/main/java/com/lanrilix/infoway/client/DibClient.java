package com.lanrilix.infoway.client;

import android.os.Handler;
import android.os.Looper;

import com.lanrilix.dxnetengine.DXNetEngine;
import com.lanrilix.dxnetengine.DXNetTypes;
import com.lanrilix.dxnetengine.IStarterEventHandler;
import com.lanrilix.infoway.subjects.DibSubject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests (RQ), subscriptions (SB) and their cancels (SBC) over the net engine. Ids are positive
 * and count up. Answers (RP) and pushes (PB) reach the caller's DibInterface on the UI thread; the
 * tables of pending requests and subscriptions are only touched there.
 */
public class DibClient implements IStarterEventHandler {
	public enum SB_TYPE {
		/** A push may carry several records. */
		SB_ARRAY
	}

	protected static DibClient m_inst = null;

	int m_nLastID = 0;
	final HashMap<Integer, DibInterface> m_rqMap = new HashMap<Integer, DibInterface>();
	final HashMap<Integer, DibInterface> m_sbMap = new HashMap<Integer, DibInterface>();
	final HashMap<Integer, String> m_sbNames = new HashMap<Integer, String>();

	public static synchronized DibClient GetInstance() {
		if (m_inst == null) {
			m_inst = new DibClient();
			DXNetEngine.Engine().AddStarterEventHandler(m_inst);
		}
		return m_inst;
	}

	/** Returns the request id, or -1 when the engine is not running. */
	public int DibRQ(DibInterface cb, String trName, DibSubject subject, DibRQHeader rqHeader) {
		int nID = NextID();
		DXNetTypes.DIB_PB_HEADER header = NewHeader(DXNetTypes.KIND_RQ, nID, trName);
		header.bContinue = rqHeader.isContinueData;
		DXNetTypes.DIB_USER_DATA data = new DXNetTypes.DIB_USER_DATA();
		data.arrRecords.add(subject.GetRequestData());
		m_rqMap.put(nID, cb);
		if (!DXNetEngine.Engine().SendPacket(header, data)) {
			m_rqMap.remove(nID);
			return -1;
		}
		return nID;
	}

	public void DibRP(DibSubject subject, ArrayList recordList) {
		subject.SetResponseData(Join(recordList));
	}

	public void DibPB(DibSubject subject, ArrayList recordList) {
		subject.SetResponseData(Join(recordList));
	}

	/**
	 * Subscribes cb to prefix + itemCode. A listener that already has this subject gets its
	 * subscription id back, so it receives each push once. Returns -1 when the engine is not running.
	 */
	public int DibGSB(DibInterface cb, String prefix, String itemCode, SB_TYPE type) {
		String strName = prefix + itemCode;
		for (Map.Entry<Integer, String> e : m_sbNames.entrySet())
			if (e.getValue().equals(strName) && m_sbMap.get(e.getKey()) == cb)
				return e.getKey();
		int nID = NextID();
		if (!DXNetEngine.Engine().SendPacket(NewHeader(DXNetTypes.KIND_SB, nID, strName), new DXNetTypes.DIB_USER_DATA()))
			return -1;
		m_sbMap.put(nID, cb);
		m_sbNames.put(nID, strName);
		return nID;
	}

	/** Cancels the subscription sbID when it belongs to cb. */
	public void DibSBC(DibInterface cb, int sbID) {
		if (m_sbMap.get(sbID) == cb)
			DibSBC(sbID);
	}

	public void DibSBC(int sbID) {
		if (m_sbMap.remove(sbID) == null)
			return;
		DXNetEngine.Engine().SendPacket(NewHeader(DXNetTypes.KIND_SBC, sbID, m_sbNames.remove(sbID)), new DXNetTypes.DIB_USER_DATA());
	}

	@Override
	public boolean OnStaterEvent(DXNetTypes.STARTER_MSG sMsg, Object ulParam1, Object ulParam2) {
		// Answers still awaited on a lost connection will not come: each ends with an error.
		if (sMsg == DXNetTypes.STARTER_MSG.STM_DISCONNECTED) {
			new Handler(Looper.getMainLooper()).post(() -> {
				ArrayList<Map.Entry<Integer, DibInterface>> pending = new ArrayList<Map.Entry<Integer, DibInterface>>(m_rqMap.entrySet());
				m_rqMap.clear();
				for (Map.Entry<Integer, DibInterface> e : pending) {
					DibRPPBHeader rpHeader = new DibRPPBHeader();
					rpHeader.requestID = e.getKey();
					rpHeader.isErrMsg = true;
					rpHeader.errMsgCode = "NET";
					rpHeader.errMsgString = "disconnected";
					e.getValue().ReceiveRP(new ArrayList(), rpHeader);
				}
			});
		}
		return false;
	}

	@Override
	public boolean OnSystemPB(DXNetTypes.DIB_PB_HEADER header, DXNetTypes.DIB_USER_DATA data) {
		if (header.cKind != DXNetTypes.KIND_RP && header.cKind != DXNetTypes.KIND_PB)
			return false;
		new Handler(Looper.getMainLooper()).post(() -> Deliver(header, data));
		return true;
	}

	void Deliver(DXNetTypes.DIB_PB_HEADER header, DXNetTypes.DIB_USER_DATA data) {
		DibRPPBHeader rpHeader = new DibRPPBHeader();
		rpHeader.requestID = header.nId;
		rpHeader.subjectName = header.strName;
		rpHeader.isContinue = header.bContinue;
		rpHeader.isErrMsg = header.cMsgType == DXNetTypes.MSG_ERROR;
		rpHeader.isSvrMsg = header.cMsgType == DXNetTypes.MSG_SERVER;
		if (rpHeader.isErrMsg) {
			rpHeader.errMsgCode = header.strMsgCode;
			rpHeader.errMsgString = header.strMsgText;
		} else if (rpHeader.isSvrMsg) {
			rpHeader.svrMsgString = header.strMsgText;
		}
		rpHeader.numPBData = data.arrRecords.size();
		ArrayList recordList = new ArrayList(data.arrRecords);

		if (header.cKind == DXNetTypes.KIND_RP) {
			DibInterface cb = m_rqMap.remove(header.nId);
			if (cb != null)
				cb.ReceiveRP(recordList, rpHeader);
			return;
		}
		DibInterface cb = m_sbMap.get(header.nId);
		if (cb == null)
			return;
		if (rpHeader.numPBData != 1) {
			recordList = new ArrayList();
			for (byte[] rec : data.arrRecords) {
				ArrayList one = new ArrayList();
				one.add(rec);
				recordList.add(one);
			}
		}
		cb.ReceivePB(recordList, rpHeader);
	}

	synchronized int NextID() {
		if (++m_nLastID <= 0)
			m_nLastID = 1;
		return m_nLastID;
	}

	static DXNetTypes.DIB_PB_HEADER NewHeader(char cKind, int nID, String strName) {
		DXNetTypes.DIB_PB_HEADER header = new DXNetTypes.DIB_PB_HEADER();
		header.cKind = cKind;
		header.nId = nID;
		header.strName = strName;
		return header;
	}

	/** The records of a list, one after the other. */
	static byte[] Join(ArrayList recordList) {
		if (recordList.size() == 1)
			return (byte[]) recordList.get(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object rec : recordList)
			out.write((byte[]) rec, 0, ((byte[]) rec).length);
		return out.toByteArray();
	}
}
