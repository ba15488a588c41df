/*
 * Builds and decodes one fixed-layout message that saves a chart environment template.
 * GetRequestData packs the _RQ_ fields into a 102-byte header and can add user data after it.
 * SetResponseData reads the same header layout into head and the trailing text into usr_data. The
 * two methods share no state, so they can be called in either order.
 */
package com.lanrilix.infoway.subjectsnormal;

import com.lanrilix.infoway.subjects.DibSubject;
import com.lanrilix.util.C_TYPE;
import com.lanrilix.util.StructConverter;

public class MTS_CLD_CHART_ENVSET_UNT extends DibSubject {
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// request
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public String _RQ_prc_dscd = "1";			// 처리구분코드
	public String _RQ_cmuc_id = "";			// 회원사사용자ID
	public String _RQ_use_ds = "B";			// 사용구분
	public String _RQ_scrnno = "0701";			// 화면번호
	public int _RQ_tmp_id = 0;			// 템플릿ID
	public String _RQ_tmp_nm = "";			// 템플릿명
	public String _RQ_altr_dt = "";			// 알터일자
	/**
	 * Sets how many bytes of _RQ_usr_data are written after the header, so it must be kept in step
	 * with _RQ_usr_data; it is narrowed to int when used as a width.
	 */
	public long _RQ_usr_data_len = 0;		// 유저데이터길이
	public String _RQ_reserved = "";		// Reserved

	/**
	 * Read only when _RQ_usr_data_len is above zero, so it may stay unset when the length is zero.
	 */
	public String _RQ_usr_data;				// 유저 데이터

	public class NHIODEF_HEAD {
		public String prc_dscd = "1";			// 처리구분코드
		public String cmuc_id;			// 회원사사용자ID
		public String use_ds;			// 사용구분
		public String scrnno;			// 화면번호
		public int tmp_id;			// 템플릿ID
		public String tmp_nm;			// 템플릿명
		public String altr_dt;			// 알터일자
		public long usr_data_len;		// 유저데이터길이
		public String reserved;		// Reserved
	}
	
	/**
	 * Stays null until the first SetResponseData call, which replaces it with a new object each
	 * time.
	 */
	public NHIODEF_HEAD head;
	
	public String usr_data;

	@Override
	public byte[] GetRequestData() {
		byte[] aRet = null;

		StructConverter sc_in = new StructConverter();
		// Fields go out in a fixed order and width: 1+15+1+5+2+50+14+4+10 = 102 bytes.
		// SetResponseData reads this same sequence, so a change here must be made there too.
		sc_in.appendStringData(_RQ_prc_dscd, 1);
		sc_in.appendStringData(_RQ_cmuc_id, 15);
		sc_in.appendStringData(_RQ_use_ds, 1);
		sc_in.appendStringData(_RQ_scrnno, 5);
		sc_in.appendIntData(_RQ_tmp_id, C_TYPE.INT_16);
		sc_in.appendStringData(_RQ_tmp_nm, 50);
		sc_in.appendStringData(_RQ_altr_dt, 14);
		sc_in.appendIntData(_RQ_usr_data_len, C_TYPE.INT_32);
		sc_in.appendStringData(_RQ_reserved, 10);
		// The width comes from _RQ_usr_data_len, not from the string, so a length of 20 writes 20
		// bytes after byte 102; a length of 0 ends the message at the header.
		if(_RQ_usr_data_len > 0)
			sc_in.appendStringData(_RQ_usr_data, (int) _RQ_usr_data_len);

		aRet = sc_in.ConvertCData();

		return aRet;
	}

	@Override
	public void SetResponseData(byte[] adata) {
		head = new NHIODEF_HEAD();
		
		StructConverter sc_out = new StructConverter();
		sc_out.setRawCData(adata);
		head.prc_dscd = sc_out.getStringData(1);
		head.cmuc_id = sc_out.getStringData(15);
		head.use_ds = sc_out.getStringData(1);
		head.scrnno = sc_out.getStringData(5);
		head.tmp_id = (int) sc_out.getIntData(C_TYPE.INT_16);
		head.tmp_nm = sc_out.getStringData(50);
		head.altr_dt = sc_out.getStringData(14);
		head.usr_data_len = sc_out.getIntData(C_TYPE.INT_32);
		head.reserved = sc_out.getStringData(10);
		// The read is capped at what remains after the 102-byte header. If the length is zero or
		// less, usr_data keeps its previous value.
		if((int) head.usr_data_len > 0)
			usr_data = sc_out.getStringData((int) Math.min(head.usr_data_len, (long) adata.length - 102));
	}
}
