package com.lanrilix.dxnetengine;

/**
 * Receives the connection events of the engine and every frame it reads. Both are called on the
 * engine's threads. OnSystemPB returns true when it has taken the frame; the frame is then not
 * offered to the handlers registered after it.
 */
public interface IStarterEventHandler {
	boolean OnStaterEvent(DXNetTypes.STARTER_MSG sMsg, Object ulParam1, Object ulParam2);

	boolean OnSystemPB(DXNetTypes.DIB_PB_HEADER header, DXNetTypes.DIB_USER_DATA data);
}
