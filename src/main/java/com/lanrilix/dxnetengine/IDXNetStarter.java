package com.lanrilix.dxnetengine;

/**
 * Foreground/background switch of an engine context. In the background pushes are dropped.
 */
public interface IDXNetStarter {
	void EnterForeGroundMode();

	void EnterBackGroundMode();
}
