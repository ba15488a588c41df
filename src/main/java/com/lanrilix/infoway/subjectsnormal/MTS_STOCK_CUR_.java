/*
 * Decodes one pushed stock trade-and-quote record into public fields. Only the reply side is
 * defined here. SetResponseData reads fixed-width fields in one fixed order and overwrites every
 * field on each call. The record adds up to 197 bytes, with text fields read through
 * getEStringData rather than the getStringData used by the request-and-reply classes.
 */
package com.lanrilix.infoway.subjectsnormal;

import com.lanrilix.infoway.subjects.DibSubject;
import com.lanrilix.util.C_TYPE;
import com.lanrilix.util.StructConverter;

public class MTS_STOCK_CUR_ extends DibSubject {
	/**
	 * Static and not final, so it is shared by every instance and can be reassigned.
	 */
	public static String NHIOSBJ_STOCKCUR_SB = "stk_p.cur.";

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// response
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public String stk_code;			// 종목코드
	public String board;			// 체결장구분	
	public String trd_date;			// 거래일자
	public String status;			// STATUS
	public long seq_no;			// 순번
	public long trade_no;		// 체결번호
	public long trd_time;		// 체결시간
	public long oprice;			// 시가
	public long hprice;			// 고가
	public long lprice;			// 저가
	public long cprice;			// 가격
	public String buyer_code;		// Buyer Code
	public String buyer_type;		// Buyer Type	
	public String seller_code;		// Seller Code
	public String seller_type;	// Seller Type
	public long bid_prc;			// 매수호가
	public long offer_prc;		// 매도호가
	public long bid_vol;			// 매수호가잔량
	public long offer_vol;		// 매도호가잔량
	public String p_check;		// 현재가전일대비구분
	public long change;			// 전일대비
	public long change_rate;		// 등락율
	public long cvol;			// 체결량
	public long volume;			// 거래량
	public long cval;			// 체결대금
	public long value;			// 거래대금
	public String cflag;			// 체결구분
	public long cbid_vol;		// 매수체결총잔량
	public long coffer_vol;		// 매도체결총잔량
	public long avg_price;		// 가중평균가
	public long freq;			// 빈도수
	public long frn_buy_freq;	// 외국인매수체결건수
	public long frn_buy_vol;		// 외국인매수체결량
	public long frn_buy_val;		// 외국인매수체결대금
	public long frn_sell_freq;	// 외국인매도체결건수
	public long frn_sell_vol;	// 외국인매도체결량
	public long frn_sell_val;	// 외국인매도체결대금
	public String reserved;		// Reserved
	
	@Override
	public void SetResponseData(byte[] adata) {
		// Widths must follow the sender byte for byte: a wrong width in any field shifts every
		// field read after it.
		StructConverter sc_out = new StructConverter();
		sc_out.setRawCData(adata);
		stk_code = sc_out.getEStringData(10);
		board = sc_out.getEStringData(2);
		trd_date = sc_out.getEStringData(8);
		status = sc_out.getEStringData(1);
		seq_no = sc_out.getIntData(C_TYPE.INT_32);
		// trade_no is 64-bit while seq_no and trd_time around it are 32-bit.
		trade_no = sc_out.getIntData(C_TYPE.INT_64);
		trd_time = sc_out.getIntData(C_TYPE.INT_32);
		oprice = sc_out.getIntData(C_TYPE.INT_32);
		hprice = sc_out.getIntData(C_TYPE.INT_32);
		lprice = sc_out.getIntData(C_TYPE.INT_32);
		cprice = sc_out.getIntData(C_TYPE.INT_32);
		buyer_code = sc_out.getEStringData(4);
		buyer_type = sc_out.getEStringData(1);
		seller_code = sc_out.getEStringData(4);
		seller_type = sc_out.getEStringData(1);
		bid_prc = sc_out.getIntData(C_TYPE.INT_32);
		offer_prc = sc_out.getIntData(C_TYPE.INT_32);
		bid_vol = sc_out.getIntData(C_TYPE.INT_32);
		offer_vol  = sc_out.getIntData(C_TYPE.INT_32);
		p_check = sc_out.getEStringData(1);
		change = sc_out.getIntData(C_TYPE.INT_32);
		change_rate = sc_out.getIntData(C_TYPE.INT_32);
		cvol = sc_out.getIntData(C_TYPE.INT_32);
		volume = sc_out.getIntData(C_TYPE.INT_64);
		// cval is 32-bit while the volume and value fields on either side are 64-bit; the index
		// record in MTS_STOCK_INDEXI_ reads its cval as 64-bit instead.
		cval = sc_out.getIntData(C_TYPE.INT_32);
		value = sc_out.getIntData(C_TYPE.INT_64);
		cflag =  sc_out.getEStringData(1);
		// The two total remaining-volume fields and the foreign buy and sell volume and value
		// fields below are 64-bit, and the three frequency counts are 32-bit.
		cbid_vol = sc_out.getIntData(C_TYPE.INT_64);
		coffer_vol = sc_out.getIntData(C_TYPE.INT_64);
		avg_price = sc_out.getIntData(C_TYPE.INT_32);
		freq = sc_out.getIntData(C_TYPE.INT_32);
		frn_buy_freq = sc_out.getIntData(C_TYPE.INT_32);
		frn_buy_vol = sc_out.getIntData(C_TYPE.INT_64);
		frn_buy_val = sc_out.getIntData(C_TYPE.INT_64);
		frn_sell_freq = sc_out.getIntData(C_TYPE.INT_32);
		frn_sell_vol = sc_out.getIntData(C_TYPE.INT_64);
		frn_sell_val = sc_out.getIntData(C_TYPE.INT_64);
		// This 20-byte field closes the record at 21+32+10+16+1+12+8+4+8+1+16+12+16+4+16+20 = 197
		// bytes.
		reserved = sc_out.getEStringData(20);
	}
}
