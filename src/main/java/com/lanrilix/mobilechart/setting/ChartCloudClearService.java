/*
 * Sends a request to store one screen's chart settings with zero-length user data, and logs any
 * error flagged in the reply. StartClearing keeps the completion callback and builds the list of
 * screens to clear. SaveCloudData fills the shared subject and issues the request with this object
 * as the listener, so the answer comes back through ReceiveRP.
 */
package com.lanrilix.mobilechart.setting;

import com.lanrilix.infoway.client.DibClient;
import com.lanrilix.infoway.client.DibInterface;
import com.lanrilix.infoway.client.DibRPPBHeader;
import com.lanrilix.infoway.client.DibRQHeader;
import com.lanrilix.infoway.subjectsnormal.MTS_CLD_CHART_ENVSET_UNT;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

public class ChartCloudClearService implements DibInterface {
	
	MTS_CLD_CHART_ENVSET_UNT m_cldSubject;
	CALL_BACK m_callback;
	
	ArrayList<Integer> m_screenListToClear;

	public interface CALL_BACK {
		void CLEAR_FINISHED(boolean bSuccess);
	}
	
	public ChartCloudClearService() {
		m_cldSubject = new MTS_CLD_CHART_ENVSET_UNT();
	}
	
	/**
	 * 초기화할 화면 목록을 준비한다.
	 * 
	 * @param callback : 초기화 완료 통지용 콜백
	 */
	public void StartClearing(CALL_BACK callback) {
		m_callback = callback;
		
		m_screenListToClear = new ArrayList<Integer>();
		m_screenListToClear.add(701); // 16차트 하나뿐이므로 일단 이렇게.. 단계별로 여러개 지우게 될때는 나중에 정상화 할것
		
		m_screenListToClear.size();
	}
	
	protected void SaveCloudData(int nScreenNum) {
		if (null == m_cldSubject) {
			m_cldSubject = new MTS_CLD_CHART_ENVSET_UNT();
		}

		// E:조회, At : 입력, D:삭제, F:인증요구
		m_cldSubject._RQ_prc_dscd = "2"; // At
		m_cldSubject._RQ_cmuc_id = ChartExportAdapter.GetUserID(); //  ID를 문의 해야 한다.
		// The screen number gets a leading zero, so 701 becomes "0701".
		m_cldSubject._RQ_scrnno = "0" + Integer.toString(nScreenNum);
		m_cldSubject._RQ_use_ds = "B";
		
		// 초기화 요청
		m_cldSubject._RQ_usr_data_len = 0; // 1-> 만으로
		m_cldSubject._RQ_usr_data = "";
		
		DibRQHeader header = new DibRQHeader();
		DibClient.GetInstance().DibRQ(this, "mdcld.chart_r.envset.unt", m_cldSubject, header);

		return;
	}
	
	@Override
	public void ReceiveRP(ArrayList alSubjects,
			DibRPPBHeader rpHeader) {
		// Only error replies are acted on, by logging the server code and message; a reply without
		// the error flag, and any push through ReceivePB, is ignored.
		if (rpHeader.isErrMsg) {
			LogLanrilix.d("설정파일 RP 서버에러..(" + rpHeader.errMsgCode + ")"
					+ rpHeader.errMsgString);
		}
	}

	@Override
	public void ReceivePB(ArrayList alSubjects,
			DibRPPBHeader rpHeader) {
	}

}
