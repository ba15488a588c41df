/*
 * Hands out integer IDs from 0 up to 499999 and takes them back, using a used-flag array shared
 * through one static instance. Searching starts after the last ID issued and wraps around, so
 * released IDs are only reused once the search comes back to them, and both public methods are
 * synchronized.
 */
package com.lanrilix.dxplatform.control;

import com.lanrilix.util.LogLanrilix;

public class DXIDManager {
	final boolean SHOW_LOG = false;
	final int MAX_KEY_SIZE = 500000;
	/**
	 * Created when the class loads; GetInstance only rebuilds it if it is set to null.
	 */
	protected static DXIDManager m_instance = new DXIDManager();
	
	boolean[] m_usedMap;
	int m_assignedSize = 0;
	/**
	 * The index the next search starts from, always one past the last ID issued, wrapping to 0.
	 */
	int m_currentIndex = 0;
	
	final int NO_ID = -1;
	public DXIDManager() {
		m_usedMap = new boolean[MAX_KEY_SIZE];
	}
	
	public static DXIDManager GetInstance() {
		if(m_instance == null) {
			m_instance = new DXIDManager();
		}
		return m_instance;
	}
	
	/**
	 * 현재 위치부터 순환 검색하여 사용되지 않은 ID를 발급한다.
	 * 모든 ID가 사용중이면 NO_ID를 반환한다.
	 * @return 생성된 ID번호
	 */
	public synchronized int GetNextID() {
		// 발급된 ID가 최대 개수에 도달하면 더이상 ID를 발급할 수 없다.
		if(m_assignedSize == MAX_KEY_SIZE) {
			// Returns -1 at once when every slot is taken, without scanning.
			return NO_ID;
		}
		
		int idValue = NO_ID;
		int trySize = m_currentIndex;
		
		// Checks each slot at most once. Example: starting at 499999 and finding it free issues
		// 499999 and moves the start to 0.
		for (int i = 0; i < MAX_KEY_SIZE; i++, trySize = GetNextBiggerIndex(trySize)) {
			if(m_usedMap[trySize] == true) continue;
			
			m_usedMap[trySize] = true;
			m_assignedSize++;
			m_currentIndex = GetNextBiggerIndex(trySize);
			idValue = trySize;
			LogLanrilix.d(SHOW_LOG, "[IDMANAGER]ID가 발급되었습니다 :" + idValue);
			break;
		}
		return idValue;
	}
	
	public synchronized boolean ReleaseID(int id) {
		boolean isRelease = false;
		// IDs outside 0 to 499999, or not currently in use, are logged and return false without
		// changing the count.
		if(id < MAX_KEY_SIZE && id >= 0) {
			if(m_usedMap[id] == true) {
				m_usedMap[id] = false;
				m_assignedSize--;
				isRelease = true;
				LogLanrilix.d(SHOW_LOG, "[IDMANAGER]ID 반환합니다 :" + id);
			} else {
				LogLanrilix.w(SHOW_LOG, "[IDMANAGER]미사용 ID 반환 시도입니다. :" + id);
			}
			
		} else {
			LogLanrilix.w(SHOW_LOG, "[IDMANAGER]올바르지 않은 ID 반환 시도입니다. :" + id);
		}
		return isRelease;
		
	}
	
	/**
	 * Wraps 499999 back to 0.
	 */
	protected int GetNextBiggerIndex(int n) {
		int result = n + 1;
		if(result >= MAX_KEY_SIZE) {
			result = 0;
		}
		return result;
	}
}
