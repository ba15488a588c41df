/*
 * Requests the list of chart template versions for one user and screen, then decodes the reply.
 * GetRequestData writes a header of 15+1+5+2+100 = 123 bytes. SetResponseData reads the same
 * 123-byte layout into head and then reads 66-byte template records into arrData.
 */
package com.lanrilix.infoway.subjectsnormal;

import com.lanrilix.infoway.subjects.DibSubject;
import com.lanrilix.util.C_TYPE;
import com.lanrilix.util.StructConverter;

public class MTS_CLD_CHART_ENVSET_VNCHK extends DibSubject {
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// request
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public String _RQ_cmuc_id;			// 회원사사용자ID
	public String _RQ_use_ds = "B";			// 사용구분
	public String _RQ_scrnno = "0701";			// 화면번호
	/**
	 * Has no initializer, so it goes out as 0 unless the caller sets it.
	 */
	public int _RQ_data_cnt;			// 버전건수
	public String _RQ_reserved = "";		// Reserved

	public class NHIODEF_HEAD {
		public String cmuc_id;			// 회원사사용자ID
		public String use_ds;			// 사용구분
		public String scrnno;			// 화면번호
		public int data_cnt;			// 버전건수
		public String reserved;		// Reserved	
	}

	public class NHIODEF_DATA {
		public int tmp_id;			// 템플릿ID
		public String tmp_nm;			// 템플릿명
		public String altr_dt;			// 알터일자
	}
	
	public NHIODEF_HEAD head;
	
	/**
	 * Null until SetResponseData runs; after that it is replaced on every call and its length is
	 * the clamped count, not head.data_cnt.
	 */
	public NHIODEF_DATA arrData[];
	
	@Override
	public byte[] GetRequestData() {
		byte[] aRet = null;

		StructConverter sc_in = new StructConverter();
		sc_in.appendStringData(_RQ_cmuc_id, 15);
		sc_in.appendStringData(_RQ_use_ds, 1);
		sc_in.appendStringData(_RQ_scrnno, 5);
		sc_in.appendIntData(_RQ_data_cnt, C_TYPE.INT_16);
		sc_in.appendStringData(_RQ_reserved, 100);

		aRet = sc_in.ConvertCData();

		return aRet;
	}

	@Override
	public void SetResponseData(byte[] adata) {
		head = new NHIODEF_HEAD();
		
		StructConverter sc_out = new StructConverter();
		sc_out.setRawCData(adata);
		head.cmuc_id = sc_out.getStringData(15);
		head.use_ds = sc_out.getStringData(1);
		head.scrnno = sc_out.getStringData(5);
		head.data_cnt = (int) sc_out.getIntData(C_TYPE.INT_16);
		head.reserved = sc_out.getStringData(100);
		
		// The count is clamped to between 0 and the records that fit after the 123-byte header.
		// Each record is 2+50+14 = 66 bytes.
		int dataCnt = Math.max(0, Math.min(head.data_cnt, (adata.length - 123) / 66));
		// For a 200-byte reply whose data_cnt says 5, (200-123)/66 = 1, so only one record is
		// read; a negative data_cnt yields an empty array.
		arrData = new NHIODEF_DATA[dataCnt];
		for(int i = 0; i < dataCnt; i++) {
			NHIODEF_DATA dt = new NHIODEF_DATA();
			dt.tmp_id = (int) sc_out.getIntData(C_TYPE.INT_16);
			dt.tmp_nm = sc_out.getStringData(50);
			dt.altr_dt = sc_out.getStringData(14);
			arrData[i] = dt;
		}
	}
}
