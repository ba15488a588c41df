/*
 * Asks the server for the stored chart-settings version of one screen and reports it to
 * ChartEnvManager through SetCloudVer. RequestCloudVerData sends the query and starts a 3-second
 * timer. Whichever comes first, the matching reply in ReceiveRP or the timeout on the UI thread,
 * clears m_nRqID and the timer and reports a version. Errors and timeouts report "0". Initialize
 * resets the request id and the flag that IsDone reads.
 */
package com.lanrilix.mobilechart.setting;

import com.lanrilix.infoway.client.DibClient;
import com.lanrilix.infoway.client.DibInterface;
import com.lanrilix.infoway.client.DibRPPBHeader;
import com.lanrilix.infoway.client.DibRQHeader;
import com.lanrilix.infoway.subjectsnormal.MTS_CLD_CHART_ENVSET_VNCHK;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChartCloudVerService implements DibInterface {
	MTS_CLD_CHART_ENVSET_VNCHK m_cldSubject;
	int m_nRqID;
	int m_nScreenNum; 
	ChartEnvManager m_refManager;
	boolean m_b7400Done;
	
	Timer m_timer;
	
	public ChartCloudVerService(ChartEnvManager mgr) {
		m_refManager = mgr;
		m_cldSubject = new MTS_CLD_CHART_ENVSET_VNCHK();
		m_timer = null;
		Initialize();
	}
	
	public void RequestCloudVerData(int nScreen) {
		m_nScreenNum = nScreen;
		m_cldSubject._RQ_cmuc_id = ChartExportAdapter.GetUserID(); //  ID를 문의 해야 한다.
		m_cldSubject._RQ_use_ds = "B";
		m_cldSubject._RQ_scrnno = "0" + Integer.toString(nScreen);
		
		DibRQHeader header = new DibRQHeader();
		header.isContinueData = false;
		m_nRqID = DibClient.GetInstance().DibRQ(this, "mdcld.chart_r.envset.vnchk", m_cldSubject, header);
		// A non-positive id means the request was not sent, so "0" is reported at once and no
		// timer is started.
		if (m_nRqID <= 0) { // no service
			m_refManager.SetCloudVer(m_nScreenNum, "0");
			return;
		}

		if (null != m_timer) {
			m_timer.cancel();
			m_timer = null;
		}
		m_timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				ObserverManager.getObserverRoot().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogLanrilix.d("chart", "Cloud Version time out ///////////////////////////////////////////////////////////////////");
						// Clearing the id makes a reply that arrives after the timeout stop at the
						// first check in ReceiveRP.
						m_nRqID = 0;
						if (null != m_timer) {
							m_timer.cancel();
							m_timer = null;
						}
						m_refManager.SetCloudVer(m_nScreenNum, "0");
					}
				});
			}
		};
		m_timer.schedule(timerTask, 3000);
	}

	@Override
	public void ReceiveRP(ArrayList alSubjects, DibRPPBHeader rpHeader) {
		
		// Zero means nothing is outstanding: nothing was sent yet, the timeout already fired, or a
		// reply was already handled.
		if (0 >= m_nRqID) {
			return;
		}

		if (m_nRqID == rpHeader.requestID) {
			if (null != m_timer) {
				LogLanrilix.d("chart", "Verion RP ...timer cancel");
				m_timer.cancel();
				m_timer = null;
			}
			if (rpHeader.isErrMsg) {
				LogLanrilix.d("chart", "Version RP Error..(" + rpHeader.errMsgCode + ")"
						+ rpHeader.errMsgString);
				m_refManager.SetCloudVer(m_nScreenNum, "0");
				return;
			}
			
			DibClient.GetInstance().DibRP(m_cldSubject, alSubjects);
			if (m_nScreenNum == 701)
				m_b7400Done = true;

			// No records gives an empty version string, which differs from the "0" sent on error
			// or timeout. Otherwise the first record's altr_dt is reported.
			if (0 == m_cldSubject.head.data_cnt) {
				m_refManager.SetCloudVer(m_nScreenNum, "");
			} else {
				m_refManager.SetCloudVer(m_nScreenNum, m_cldSubject.arrData[0].altr_dt);
			}
			
			m_nRqID = 0;
		}
	}

	@Override
	public void ReceivePB(ArrayList alSubjects,
			DibRPPBHeader rpHeader) {}

	public void Initialize() {
		m_nRqID = 0;
		m_b7400Done = false;
	}

	/**
	 * Only screen 701 waits for a reply. Every other screen counts as done.
	 */
	public boolean IsDone(int nScreen) {
		switch (nScreen) {
		case 701:
			return m_b7400Done;
		}
		return true;
	}	
	
}
