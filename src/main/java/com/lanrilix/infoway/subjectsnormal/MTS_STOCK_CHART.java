/*
 * Builds a chart data request and decodes its reply into two header objects and a flat array of
 * 32-bit values. GetRequestData writes 56 bytes in a fixed order. SetResponseData reads those same
 * 56 bytes back into head1, the next 143 bytes into head2, and then wItemCnt times wArray values
 * into lData. Each SetResponseData call replaces head1, head2 and lData with new objects.
 */
package com.lanrilix.infoway.subjectsnormal;

import com.lanrilix.infoway.subjects.DibSubject;
import com.lanrilix.util.C_TYPE;
import com.lanrilix.util.StructConverter;

public class MTS_STOCK_CHART extends DibSubject {
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// request
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public String _RQ_acCode = "";
	public String _RQ_board = "";
	public String _RQ_cMarket = "1";
	public String _RQ_cMode = "D";
	/**
	 * Has no initializer, so it is sent as a 16-bit 0 unless set.
	 */
	public int _RQ_wCycle;
	public String _RQ_cSujung = "0";
	public long _RQ_dwSeq1;
	public long _RQ_dwSeq2;
	/**
	 * Written as 8 raw bytes through appendCharData rather than as text, and it has no
	 * initializer, so the caller must supply it.
	 */
	public byte[] _RQ_acReqItem;	// char[8]
	public long _RQ_dwReqCnt;
	public long _RQ_dwFromDate;
	public long _RQ_dwToDate;
	public String _RQ_flag = "2";
	public String _RQ_acReserved = "";
	
	/**
	 * Mirrors the request layout and is filled from the first 56 bytes of the reply, in the order
	 * GetRequestData writes them.
	 */
	public class NHIODEF_HEAD1 {
		public String acCode;
		public String board;
		public String cMarket;
		public String cMode;
		public int wCycle;
		public String cSujung;
		public long dwSeq1;
		public long dwSeq2;
		public byte[] acReqItem;
		public long dwReqCnt;
		public long dwFromDate;
		public long dwToDate;
		public String flag;
		public String acReserved;
	}
	
	/**
	 * Filled from the 143 bytes after head1. The three w counts and four unit fields take 2 bytes
	 * each, dwVolume, dwValue and dwBeforeVolume take 8, p_check takes 1, acReserved takes 36, and
	 * the rest take 4.
	 */
	public class NHIODEF_HEAD2 {
		public int wItemCnt;
		public int wArray;
		public int wTicCnt;
		public long dwDate;
		public long dwCprice;
		public String p_check;
		public long dwDiff;
		public long dwDiffRate;
		public long dwVolume;
		public long dwValue;
		public long dwBid;
		public long dwOffer;
		public long dwOpen;
		public long dwHigh;
		public long dwLow;
		public long dwListedShares;
		public long dwLstOprice;
		public long dwLstHprice;
		public long dwLstLprice;
		public long dwLstPrice;
		public long dwBeforeVolume;
		public long dwTime;
		public long dwUlimit;
		public long dwLlimit;
		public int wVolumeUnit;
		public int wValueUnit;
		public int wTodayVolUnit;
		public int wTodayValUnit;
		public String acReserved;
	}
	
	public NHIODEF_HEAD1 head1;
	public NHIODEF_HEAD2 head2;
	
	/**
	 * Holds the values that follow both heads, in the order they arrive; it stays null until
	 * SetResponseData runs.
	 */
	public long lData[] = null;
	
	@Override
	public byte[] GetRequestData() {
		byte[] aRet = null;

		// Width sum: 10+2+1+1+2+1+4+4+8+4+4+4+1+10 = 56 bytes, matching what SetResponseData reads
		// into head1.
		StructConverter sc_in = new StructConverter();
		sc_in.appendStringData(_RQ_acCode, 10);
		sc_in.appendStringData(_RQ_board, 2);
		sc_in.appendStringData(_RQ_cMarket, 1);
		sc_in.appendStringData(_RQ_cMode, 1);
		sc_in.appendIntData(_RQ_wCycle, C_TYPE.INT_16);
		sc_in.appendStringData(_RQ_cSujung, 1);
		sc_in.appendIntData(_RQ_dwSeq1, C_TYPE.INT_32);
		sc_in.appendIntData(_RQ_dwSeq2, C_TYPE.INT_32);
		sc_in.appendCharData(_RQ_acReqItem, 8);
		sc_in.appendIntData(_RQ_dwReqCnt, C_TYPE.INT_32);
		sc_in.appendIntData(_RQ_dwFromDate, C_TYPE.INT_32);
		sc_in.appendIntData(_RQ_dwToDate, C_TYPE.INT_32);
		sc_in.appendStringData(_RQ_flag, 1);
		sc_in.appendStringData(_RQ_acReserved, 10);

		aRet = sc_in.ConvertCData();

		return aRet;
	}

	@Override
	public void SetResponseData(byte[] adata) {
		head1 = new NHIODEF_HEAD1();
		head2 = new NHIODEF_HEAD2();
		
		StructConverter sc_out = new StructConverter();
		sc_out.setRawCData(adata);
		head1.acCode = sc_out.getStringData(10);
		head1.board = sc_out.getStringData(2);
		head1.cMarket = sc_out.getStringData(1);
		head1.cMode = sc_out.getStringData(1);
		head1.wCycle = (int) sc_out.getIntData(C_TYPE.INT_16);
		head1.cSujung = sc_out.getStringData(1);
		head1.dwSeq1 = sc_out.getIntData(C_TYPE.INT_32);
		head1.dwSeq2 = sc_out.getIntData(C_TYPE.INT_32);
		head1.acReqItem = sc_out.getCharData(8);
		head1.dwReqCnt = sc_out.getIntData(C_TYPE.INT_32);
		head1.dwFromDate = sc_out.getIntData(C_TYPE.INT_32);
		head1.dwToDate = sc_out.getIntData(C_TYPE.INT_32);
		head1.flag = sc_out.getStringData(1);
		head1.acReserved = sc_out.getStringData(10);

		// wItemCnt and wArray together set how many values follow, so their widths must match the
		// sender or the value block starts at the wrong offset.
		head2.wItemCnt = (int) sc_out.getIntData(C_TYPE.INT_16);
		head2.wArray = (int) sc_out.getIntData(C_TYPE.INT_16);
		head2.wTicCnt = (int) sc_out.getIntData(C_TYPE.INT_16);
		head2.dwDate = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwCprice = sc_out.getIntData(C_TYPE.INT_32);
		head2.p_check = sc_out.getStringData(1);
		head2.dwDiff = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwDiffRate = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwVolume = sc_out.getIntData(C_TYPE.INT_64);
		head2.dwValue = sc_out.getIntData(C_TYPE.INT_64);
		head2.dwBid = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwOffer = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwOpen = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwHigh = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwLow = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwListedShares = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwLstOprice = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwLstHprice = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwLstLprice = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwLstPrice = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwBeforeVolume = sc_out.getIntData(C_TYPE.INT_64);
		head2.dwTime = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwUlimit = sc_out.getIntData(C_TYPE.INT_32);
		head2.dwLlimit = sc_out.getIntData(C_TYPE.INT_32);
		head2.wVolumeUnit = (int) sc_out.getIntData(C_TYPE.INT_16);
		head2.wValueUnit = (int) sc_out.getIntData(C_TYPE.INT_16);
		head2.wTodayVolUnit = (int) sc_out.getIntData(C_TYPE.INT_16);
		head2.wTodayValUnit = (int) sc_out.getIntData(C_TYPE.INT_16);
		head2.acReserved = sc_out.getStringData(36);
		
		// The product is taken in long so the two 16-bit counts cannot overflow int. The count is
		// then clamped to between 0 and the values that fit after the 199-byte heads, at 4 bytes
		// per value.
		long rawNum = (long) head2.wItemCnt * head2.wArray;
		int resNum = (int) Math.max(0, Math.min(rawNum, (long) ((adata.length - 199) / 4)));
		// For example, wItemCnt 3 and wArray 100 ask for 300 values, but a 1000-byte reply holds
		// (1000-199)/4 = 200, so 200 values are read.
		lData = new long[resNum];
		for(int i = 0; i < resNum; i++) {
			lData[i] = sc_out.getIntData(C_TYPE.INT_32);
		}
	}
}
