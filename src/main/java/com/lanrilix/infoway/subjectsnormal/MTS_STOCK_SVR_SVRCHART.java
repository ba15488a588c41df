/*
 * Requests server-side chart values and decodes the reply. GetRequestData writes a
 * 12+1+8+2+4+4+4+13 = 48-byte header. SetResponseData reads that same header into head, then a
 * 32-bit count, then that many 32-bit values into lData, with the clamped count stored in front of
 * the values.
 */
package com.lanrilix.infoway.subjectsnormal;

import com.lanrilix.infoway.subjects.DibSubject;
import com.lanrilix.util.C_TYPE;
import com.lanrilix.util.StructConverter;

public class MTS_STOCK_SVR_SVRCHART extends DibSubject {
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// request
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public String _RQ_acCode;
	public String _RQ_cMarket;
	/**
	 * Written as 8 raw bytes through appendCharData rather than as text, and it has no
	 * initializer.
	 */
	public byte[] _RQ_acReqItem;	// char[8]
	public int _RQ_wItemCnt;
	public long _RQ_dwReqCnt;
	public long _RQ_dwFromDate;
	public long _RQ_dwToDate;
	public String _RQ_acReserved = "";

	public class NHIODEF_HEAD {
		public String acCode;
		public String cMarket;
		public byte[] acReqItem;	// char[8]
		public int wItemCnt;
		public long dwReqCnt;
		public long dwFromDate;
		public long dwToDate;
		/**
		 * The initializer is always overwritten by SetResponseData.
		 */
		public String acReserved = "";
	}
	
	public NHIODEF_HEAD head;
	
	/**
	 * Stays null until SetResponseData runs; after that its length is always one more than the
	 * stored count.
	 */
	public long lData[] = null;
	
	@Override
	public byte[] GetRequestData() {
		byte[] aRet = null;

		StructConverter sc_in = new StructConverter();
		sc_in.appendStringData(_RQ_acCode, 12);
		sc_in.appendStringData(_RQ_cMarket, 1);
		sc_in.appendCharData(_RQ_acReqItem, 8);
		sc_in.appendIntData(_RQ_wItemCnt, C_TYPE.INT_16);
		sc_in.appendIntData(_RQ_dwReqCnt, C_TYPE.INT_32);
		sc_in.appendIntData(_RQ_dwFromDate, C_TYPE.INT_32);
		sc_in.appendIntData(_RQ_dwToDate, C_TYPE.INT_32);
		sc_in.appendStringData(_RQ_acReserved, 13);

		aRet = sc_in.ConvertCData();

		return aRet;
	}

	@Override
	public void SetResponseData(byte[] adata) {
		head = new NHIODEF_HEAD();
		
		StructConverter sc_out = new StructConverter();
		sc_out.setRawCData(adata);
		head.acCode = sc_out.getStringData(12);
		head.cMarket = sc_out.getStringData(1);
		head.acReqItem = sc_out.getCharData(8);
		head.wItemCnt = (int) sc_out.getIntData(C_TYPE.INT_16);
		head.dwReqCnt = sc_out.getIntData(C_TYPE.INT_32);
		head.dwFromDate = sc_out.getIntData(C_TYPE.INT_32);
		head.dwToDate = sc_out.getIntData(C_TYPE.INT_32);
		head.acReserved = sc_out.getStringData(13);
		
		// lData[0] 은 건수, 이후 데이터
		long rawCnt = sc_out.getIntData(C_TYPE.INT_32);
		// The count is clamped to between 0 and the values that fit after the 48-byte header and
		// the count.
		int resNumCnt = (int) Math.max(0, Math.min(rawCnt, (long) ((adata.length - 52) / 4)));
		// For example, a count of 500 in a 1052-byte reply clamps to (1052-52)/4 = 250, so lData
		// has 251 slots. Callers must loop on lData[0], not on the count that was received.
		lData = new long[resNumCnt + 1];
		lData[0] = resNumCnt;
		for(int i=1; i < resNumCnt + 1; i++) {
			lData[i] = sc_out.getIntData(C_TYPE.INT_32);
		}
	}
}
