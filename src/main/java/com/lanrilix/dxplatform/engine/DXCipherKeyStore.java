package com.lanrilix.dxplatform.engine;

import java.util.HashMap;

/**
 * Secrets of one Lua state by slot (1 user password, 2 sign password, 3 account password, 10 hash), kept in
 * memory only. The stores are found by the state's id (LuaState.getCPtrPeer).
 */
public class DXCipherKeyStore {
	protected static final HashMap<Long, DXCipherKeyStore> m_storeMap = new HashMap<>();
	protected final HashMap<Integer, String> m_keys = new HashMap<>();

	public static synchronized void AddCipherKeyStoreMap(long statePeer, DXCipherKeyStore store) {
		m_storeMap.put(statePeer, store);
	}

	public static synchronized void ReleaseCipherKeyStore(long statePeer) {
		DXCipherKeyStore store = m_storeMap.remove(statePeer);
		if (store != null) {
			store.m_keys.clear();
		}
	}

	public static synchronized DXCipherKeyStore GetCipherKeyStore(long statePeer) {
		return m_storeMap.get(statePeer);
	}

	public void AddKey(int slot, String key) {
		m_keys.put(slot, key);
	}

	/** null when nothing is stored in the slot. */
	public String GetKey(int slot) {
		return m_keys.get(slot);
	}

	public boolean IsSaved(int slot) {
		return m_keys.containsKey(slot);
	}

	public void ClearKey(int slot) {
		m_keys.remove(slot);
	}
}
