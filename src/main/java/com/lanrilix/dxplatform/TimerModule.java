/*
 * Keeps a registry of running timers keyed by integer ids, in one lazily created instance.
 * StartTimer schedules the task once or at a fixed rate and stores the timer under the next id;
 * ids count up from 1 and wrap to 1 after 90000. StopTimer cancels and removes one timer and
 * releases its callback reference in the Lua registry, and StopAllTimers repeats this until the
 * registry is empty.
 */
package com.lanrilix.dxplatform;

import android.util.SparseArray;

import com.lanrilix.dxengine.LuaState;

import java.util.TimerTask;

public class TimerModule {

	protected static TimerModule m_instance = null;
	
	protected final int TIMER_MAX = 90000;
	protected int m_nextTimerID;
	SparseArray<TimerModuleNode> m_timerList;
	
	public static TimerModule GetInstance() { 
		if(m_instance == null) m_instance = new TimerModule();
		return m_instance;
	}
	
	public TimerModule(){
		m_nextTimerID = 1; //인덱스가 순차적으로 만들어진다.
		this.m_timerList = new SparseArray<TimerModuleNode>();
	}
	
	public int GetNextID(){ return m_nextTimerID; }
	
	public synchronized int StartTimer(boolean bRepeat, int interval, TimerModuleNode timer, TimerTask task)
	{
		int id = this.m_nextTimerID;
		if(bRepeat) {
			// For repeating timers the interval is used as both the first delay and the period, so
			// a 500 ms timer fires at 500, 1000, 1500 ms and so on.
			timer.scheduleAtFixedRate(task,(long)interval,(long)interval);
		}
		else {
			timer.schedule(task,(long)interval);
		}
		this.m_timerList.append(id, timer);
		
		this.m_nextTimerID++;
		// Wraps only after the id is issued: once 90000 has been returned, the next call returns
		// 1.
		if(this.m_nextTimerID > TIMER_MAX) this.m_nextTimerID = 1;
		return id;
	}

	public synchronized boolean StopTimer(int timerid){
		LuaState ls = DXFrameController.GetInstance().getLuaState();
		TimerModuleNode node = this.m_timerList.get(timerid);
		// Unknown or already stopped ids return false and leave the Lua state alone.
		if(node == null)
			return false;
		node.cancel();
		node.purge();
		this.m_timerList.remove(timerid);
		ls.LunRef(LuaState.LUA_REGISTRYINDEX, node.CallbackID);
		return true;
	}

	/** Stops every timer (before their Lua state is closed). */
	public synchronized void StopAllTimers(){
		while(this.m_timerList.size() > 0) StopTimer(this.m_timerList.keyAt(0));
	}
}
