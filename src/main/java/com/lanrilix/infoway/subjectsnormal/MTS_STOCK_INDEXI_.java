/*
 * Decodes one pushed index record into public fields. SetResponseData reads fixed-width fields in
 * one fixed order and overwrites every field on each call. The record adds up to
 * 3+8+8+16+1+8+32+28+20 = 124 bytes.
 */
package com.lanrilix.infoway.subjectsnormal;

import com.lanrilix.infoway.subjects.DibSubject;
import com.lanrilix.util.C_TYPE;
import com.lanrilix.util.StructConverter;

public class MTS_STOCK_INDEXI_ extends DibSubject {

	/**
	 * Static and not final, so it is shared by every instance and can be reassigned.
	 */
	public static String NHIOSBJ_STOCKINDEXI_SB = "idx_p.cur.";
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// response
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public String idx_code = "";	// 업종지표코드
	public String trd_date;	// 거래일자
	public long seq_no;			// 순번
	public long trd_time;		// 체결시간
	public long oprice;			// 시가
	public long hprice;			// 고가
	public long lprice;			// 저가
	public long cprice;			// 가격
	public String sign;				// 전일대비 부호
	public long change;			// 전일대비
	public long change_rate;		// 등락율
	public long cvol;			// 체결거래량
	public long volume;			// 거래량
	public long cval;			// 체결거대대금
	public long value;			// 거래대금
	public long stk_freq_num;	// 상장종목수
	public long stk_ulimit_num;	// 상한종목수
	public long stk_up_num;		// 상승종목수
	public long stk_unchg_num;	// 보합종목수
	public long stk_llimit_num;	// 하한종목수
	public long stk_down_num;	// 하락종목수
	public long stk_notrd_num;	// 미체결종목수
	public String reserved;		// Reserved
	
	@Override
	public void SetResponseData(byte[] adata) {
		StructConverter sc_out = new StructConverter();
		sc_out.setRawCData(adata);
		// The code is 3 bytes here, against 10 in the stock record, and is read with
		// getEStringData like the other text fields.
		idx_code = sc_out.getEStringData(3);
		trd_date = sc_out.getEStringData(8);
		seq_no = sc_out.getIntData(C_TYPE.INT_32);
		trd_time = sc_out.getIntData(C_TYPE.INT_32);
		oprice = sc_out.getIntData(C_TYPE.INT_32);
		hprice = sc_out.getIntData(C_TYPE.INT_32);
		lprice = sc_out.getIntData(C_TYPE.INT_32);
		cprice = sc_out.getIntData(C_TYPE.INT_32);
		sign =  sc_out.getEStringData(1);
		change = sc_out.getIntData(C_TYPE.INT_32);
		change_rate = sc_out.getIntData(C_TYPE.INT_32);
		// All four volume and value totals are 64-bit here, unlike the stock record, where cval is
		// 32-bit.
		cvol = sc_out.getIntData(C_TYPE.INT_64);
		volume = sc_out.getIntData(C_TYPE.INT_64);
		cval = sc_out.getIntData(C_TYPE.INT_64);
		value = sc_out.getIntData(C_TYPE.INT_64);
		// The seven issue counts from here on are 4 bytes each, 28 bytes in all, before the
		// 20-byte reserved tail.
		stk_freq_num = sc_out.getIntData(C_TYPE.INT_32);
		stk_ulimit_num = sc_out.getIntData(C_TYPE.INT_32);
		stk_up_num = sc_out.getIntData(C_TYPE.INT_32);
		stk_unchg_num = sc_out.getIntData(C_TYPE.INT_32);
		stk_llimit_num = sc_out.getIntData(C_TYPE.INT_32);
		stk_down_num = sc_out.getIntData(C_TYPE.INT_32);
		stk_notrd_num = sc_out.getIntData(C_TYPE.INT_32);
		reserved = sc_out.getEStringData(20);
	}
}
