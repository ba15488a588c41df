package com.lanrilix.infoway.server;

import com.lanrilix.dxnetengine.DXNetEngine;
import com.lanrilix.dxnetengine.DXNetTypes;
import com.lanrilix.dxnetengine.IStarterEventHandler;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;

public class DibServer implements IStarterEventHandler {
	protected static DibServer m_inst = null;

	/**
	 * Lazy singleton. The first call initialises and starts the net engine before creating the
	 * instance, so later calls reuse both.
	 */
	public static DibServer GetInstance() {
		if(m_inst == null) {
			InitNetEngine();
			m_inst = new DibServer();
			DXNetEngine.Engine().AddStarterEventHandler(m_inst);
		}
		return m_inst;
	}
	
	/**
	 * Needs ObserverManager's observer root to be set already. The bundle path and asset manager
	 * are given to the engine before RunEngine is called.
	 */
	public static void InitNetEngine() {
		DXNetEngine.Engine().InitBundlePath(ObserverManager.getObserverRoot().getFilesDir().toString());
		DXNetEngine.Engine().InitAssetManager(ObserverManager.getObserverRoot().getResources().getAssets(), ObserverManager.getObserverRoot().getApplicationContext());
		DXNetEngine.Engine().RunEngine();
	}
	
	public static void disConnectHandling() {
		
	}
	
	/* 스타터와 서버와의 이벤트 상태를 전달하는 콜벡 함수
	 * 
	 * ulParam1 과 ulParam2는 현재 사용하지 않음
	 * 
	 *   return : 항상 false
	 */
	@Override
	public boolean OnStaterEvent(com.lanrilix.dxnetengine.DXNetTypes.STARTER_MSG sMsg, Object ulParam1, Object ulParam2) {
		
		LogLanrilix.d("[DXNet_Log]", "OnStaterEvent - " + sMsg);
		
		// Every starter message is only logged. No case changes any state, and the result is false
		// for all of them.
		switch(sMsg) {
		case STM_BP_CONNECTED:
			break;
		case STM_LOGIN_COMPLETED:
			break;
		case STM_BP_CONNECT_ERROR:
			break;
		case STM_DISCONNECTED:
			break;
		case STM_BP_CONNECTE_BEGIN:
			break;
		case STM_PACKET_TIMEOUT:
			break;
		}
		
		return false;
	}

	
	/* 스타터 PB 데이터를 받는 콜백 함수
	 * 
	 * @param header - 스타터 PB의 헤더 데이터
	 * @param data - 스타터 PB의 유저데이터
	 * 
	 *   return : 항상 false
	 */
	@Override
	public boolean OnSystemPB(DXNetTypes.DIB_PB_HEADER header, DXNetTypes.DIB_USER_DATA data) {
		return false;
	}

}
