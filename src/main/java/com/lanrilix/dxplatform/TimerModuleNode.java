package com.lanrilix.dxplatform;

import java.util.Timer;

/** One script timer: its own timer thread plus the registry ref of the Lua callback it calls. */
public class TimerModuleNode extends Timer {
	public int CallbackID;

	public TimerModuleNode(int callbackRef) {
		super(true);
		CallbackID = callbackRef;
	}
}
