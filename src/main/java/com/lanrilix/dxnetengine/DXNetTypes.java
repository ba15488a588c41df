package com.lanrilix.dxnetengine;

import com.lanrilix.util.C_TYPE;
import com.lanrilix.util.StructConverter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Types of the net engine and the frame it sends and receives. A frame is an INT_32 length of
 * what follows, a 161-byte header (DIB_PB_HEADER) and its records (DIB_USER_DATA), each record an
 * INT_32 length and its bytes, packed by StructConverter's rules.
 */
public class DXNetTypes {
	public enum STARTER_MSG {
		STM_BP_CONNECTE_BEGIN, STM_BP_CONNECTED, STM_BP_CONNECT_ERROR, STM_LOGIN_COMPLETED, STM_DISCONNECTED, STM_PACKET_TIMEOUT
	}

	public enum INTERFACE_ID {
		IID_IDXNetStarter
	}

	public static final char KIND_RQ = 'Q', KIND_RP = 'R', KIND_SB = 'S', KIND_SBC = 'C', KIND_PB = 'P';
	public static final char MSG_NONE = ' ', MSG_ERROR = 'E', MSG_SERVER = 'S';

	/** Frame header: kind 1, id INT_32, continue 1 ('1'/'0'), msgType 1, msgCode 8, msgText 80, name 64, record count INT_16. */
	public static class DIB_PB_HEADER {
		public char cKind;
		/** Request id (Q, R) or subscription id (S, C, P). */
		public int nId;
		/** Q: a continuation request; R: more pages follow. */
		public boolean bContinue;
		public char cMsgType = MSG_NONE;
		public String strMsgCode = "";
		public String strMsgText = "";
		/** TR name (Q, R) or subject name (S, P). */
		public String strName = "";
	}

	public static class DIB_USER_DATA {
		public ArrayList<byte[]> arrRecords = new ArrayList<byte[]>();
	}

	public static void WriteFrame(DataOutputStream out, DIB_PB_HEADER header, DIB_USER_DATA data) throws IOException {
		StructConverter sc = new StructConverter();
		sc.appendStringData(String.valueOf(header.cKind), 1);
		sc.appendIntData(header.nId, C_TYPE.INT_32);
		sc.appendStringData(header.bContinue ? "1" : "0", 1);
		sc.appendStringData(String.valueOf(header.cMsgType), 1);
		sc.appendStringData(header.strMsgCode, 8);
		sc.appendStringData(header.strMsgText, 80);
		sc.appendStringData(header.strName, 64);
		sc.appendIntData(data.arrRecords.size(), C_TYPE.INT_16);
		for (byte[] rec : data.arrRecords) {
			sc.appendIntData(rec.length, C_TYPE.INT_32);
			sc.appendCharData(rec, rec.length);
		}
		byte[] frame = sc.ConvertCData();
		out.writeInt(frame.length);
		out.write(frame);
		out.flush();
	}

	/** Blocks for the next frame; EOFException when the peer has closed. */
	public static void ReadFrame(DataInputStream in, DIB_PB_HEADER header, DIB_USER_DATA data) throws IOException {
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		StructConverter sc = new StructConverter();
		sc.setRawCData(frame);
		header.cKind = sc.getEStringData(1).charAt(0);
		header.nId = (int) sc.getIntData(C_TYPE.INT_32);
		header.bContinue = sc.getEStringData(1).equals("1");
		header.cMsgType = sc.getEStringData(1).charAt(0);
		header.strMsgCode = sc.getStringData(8);
		header.strMsgText = sc.getStringData(80);
		header.strName = sc.getStringData(64);
		int nCount = (int) sc.getIntData(C_TYPE.INT_16);
		for (int i = 0; i < nCount; i++)
			data.arrRecords.add(sc.getCharData((int) sc.getIntData(C_TYPE.INT_32)));
	}
}
