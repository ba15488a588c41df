package com.lanrilix.mobilechart.setting;

import com.lanrilix.infoway.client.DibClient;
import com.lanrilix.infoway.client.DibInterface;
import com.lanrilix.infoway.client.DibRPPBHeader;
import com.lanrilix.infoway.client.DibRQHeader;
import com.lanrilix.infoway.subjectsnormal.MTS_CLD_CHART_ENVSET_UNT;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 클라우드 데이타 RQ/RP 및 업로드 관련 클래스 <br/>
 * 
 * 하나의 클래스에서 하도록 한다. 업로드할때 RQ 한 클래스에서 RP 처리되도록.. <br/>
 * 필요하다면, 콜백 함수로 처리. <br/>
 */
public class ChartCloudService implements DibInterface{
	ChartEnvManager m_envMgr; // callback 용도
	MTS_CLD_CHART_ENVSET_UNT m_cldSubject;
	/**
	 * 0 means no request is pending, and ReceiveRP ignores replies while it is 0 or negative.
	 */
	int m_nRqID;
	int m_nScreenNum;
	boolean m_bHasMoreData;
	/**
	 * True for a fetch ("1") and false for a save ("2"). On a failed save ReceiveRP records
	 * version "-1".
	 */
	boolean m_bRQData; // request data
	Timer m_timer;
	
	/**
	 * 생성자
	 */
	public ChartCloudService(ChartEnvManager mgr) {
		m_envMgr = mgr;
		m_cldSubject = new MTS_CLD_CHART_ENVSET_UNT();
		m_nRqID = 0;
		m_bHasMoreData = false;
		m_bRQData = true;
		m_timer = null;
	}
	
	/**
	 * 클라우드에 저장된 설정값 요청 
	 */
	public void RequestCloudData(boolean isContinue, int nScreen, ChartDateType dateType) {
		if (null == m_cldSubject) {
			m_cldSubject = new MTS_CLD_CHART_ENVSET_UNT();
		}
		LogLanrilix.d("chart", "cloud data RQ..." + nScreen);
		m_nScreenNum = nScreen;
		// E:조회, At : 입력, D:삭제, F:인증요구
		m_cldSubject._RQ_prc_dscd = "1";
		m_cldSubject._RQ_cmuc_id = ChartExportAdapter.GetUserID(); //  ID를 문의 해야 한다.
		m_cldSubject._RQ_use_ds = "B"; // AOS 대문자 입력..
		// A fetch carries no user data, even after a save filled the shared subject.
		m_cldSubject._RQ_usr_data_len = 0;
		m_cldSubject._RQ_usr_data = null;
		
		DibRQHeader header = new DibRQHeader();
		header.isContinueData = isContinue;
		m_nRqID = DibClient.GetInstance().DibRQ(this, "mdcld.chart_r.envset.unt", m_cldSubject, header);
		// A non-positive id means the request was not sent, so no timer is started.
		if (m_nRqID <= 0) {
			m_bRQData = false;
			return;
		}

		m_bRQData = true;
		// After 5000 ms the pending id is cleared on the UI thread, so a reply arriving later is
		// ignored.
		if (null != m_timer) {
			m_timer.cancel();
		}
		m_timer = new Timer();
		final int nRqID = m_nRqID;
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				ObserverManager.getObserverRoot().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogLanrilix.d("chart", "cloud time out");
						if (m_nRqID == nRqID) {
							m_nRqID = 0;
							if (null != m_timer) {
								m_timer.cancel();
								m_timer = null;
							}
						}
					}
				});
			}
		};
		m_timer.schedule(timerTask, 5000);
	}
	
	public void SaveCloudData(boolean isContinue, int nScreen, ChartDateType dateType, String strPath) throws IOException {
		// 클라우드에 저장하는 요청
		if (null == m_cldSubject) {
			m_cldSubject = new MTS_CLD_CHART_ENVSET_UNT();
		}

		m_cldSubject._RQ_prc_dscd = "2"; // At
		m_cldSubject._RQ_cmuc_id = ChartExportAdapter.GetUserID(); //  ID를 문의 해야 한다.
		// The screen number gets a leading "0", so 701 becomes "0701".
		m_cldSubject._RQ_scrnno = "0" + Integer.toString(nScreen);
		m_nScreenNum = nScreen;
		m_cldSubject._RQ_use_ds = "B"; // AOS 대문자 입력..
		
		// file read & send with file data string
		try {
			File file = new File(ChartEnvManager.APP_COMMON_PATH , strPath);
			// The file length is cast to int and the whole file is read into memory at once.
			int nFileSize = (int)file.length();
			byte[] byData = new byte[nFileSize];
			DataInputStream fin = new DataInputStream(new FileInputStream(file));
			try {
				fin.readFully(byData); // 파일용량이 크지 않으므로 비동기로 처리하지 않음
			} finally {
				fin.close();
			}
		
			m_cldSubject._RQ_usr_data_len = nFileSize; // 1-> 만으로
			// The length is in bytes, so the text is the file's UTF-8 (as the DOM writer saves it),
			// which the subject packs back into the same bytes; the reply is written as UTF-8 too.
			m_cldSubject._RQ_usr_data = new String(byData, StandardCharsets.UTF_8);
			LogLanrilix.d("chart", "save cloud data....size = " + nFileSize);
		} catch (FileNotFoundException e) {
			// If the file is missing, no request is sent.
			LogLanrilix.LogException(e);
			return;
		}
		
		DibRQHeader header = new DibRQHeader();
		header.isContinueData = isContinue;
		m_nRqID = DibClient.GetInstance().DibRQ(this, "mdcld.chart_r.envset.unt", m_cldSubject, header);
		// Saves start no timer, so the id stays pending until a reply arrives or another request
		// replaces it.
		m_bRQData = false;
		if (null != m_timer) {
			m_timer.cancel();
		}
		m_timer = null;
	}

	@Override
	public void ReceiveRP(ArrayList alSubjects, DibRPPBHeader rpHeader) {
		// Any reply cancels the timer, even one carrying a different request id.
		if (null != m_timer) {
			m_timer.cancel();
		}
		LogLanrilix.d("chart", "Cloud data timer cancel");
		if (0 >= m_nRqID) {
			return;
		}
		
		if (m_nRqID == rpHeader.requestID) {
			if (rpHeader.isErrMsg) {
				LogLanrilix.d("chart", "Cloud data Save Server Error..(" + rpHeader.errMsgCode + ")"
						+ rpHeader.errMsgString);
				if (false == m_bRQData && null != m_envMgr) {
					m_envMgr.SaveCloudVersion(m_nScreenNum, "-1");
				}
				return;
			}
			
			DibClient.GetInstance().DibRP(m_cldSubject, alSubjects);
			// 받은 데이타를 .mst 에 저장한다.
			m_bHasMoreData = rpHeader.isContinue;
			
			// Fetched data is always written to the 0701 settings file, whatever m_nScreenNum is,
			// and then the manager rereads the last template.
			if (m_cldSubject.head.prc_dscd.equals("1")) { // RQ
				if (m_cldSubject.head.usr_data_len > 0) {
					String strFileName = "";
					strFileName = "0701_" + ChartEnvManager.CHART_SETTING_FILE;
					
					// 사용자 설정 창 문자열을 해당 mst 파일에 저장한다.
					try {
						File file = new File(ChartEnvManager.APP_COMMON_PATH, strFileName);
						// nLength is used only for the log. The bytes written come from usr_data
						// itself.
						int nLength = (int)m_cldSubject.head.usr_data_len;
						byte[] byData = m_cldSubject.usr_data.getBytes(StandardCharsets.UTF_8);
						DataOutputStream fout = new DataOutputStream(new FileOutputStream(file));
						try {
							fout.write(byData);
						} finally {
							fout.close();
						}
						LogLanrilix.d("chart", "Cloud data RP....Size = " + nLength);

						m_envMgr.ReadLastTemplate(true);
						
					} catch (Exception e) {
						LogLanrilix.LogException(e);
					}	
				}			
			} else { // WQ
				// For a save, the server's alteration date is stored as this screen's cloud
				// version.
				LogLanrilix.d("chart", "Saved Cloud Version = " + m_cldSubject.head.altr_dt);
				if (null != m_envMgr) {
					m_envMgr.SaveCloudVersion(m_nScreenNum, m_cldSubject.head.altr_dt);
				}
			}
			
			// Clearing the id makes any repeated reply for this request be ignored.
			m_nRqID = 0;
		}
	}
	
	@Override
	public void ReceivePB(ArrayList alSubjects,
			DibRPPBHeader rpHeader) {}
}
