package com.lanrilix.dxplatform.frame;

import com.lanrilix.dxplatform.DXFrameController;
import com.lanrilix.dxplatform.DXScriptActivity;

import java.util.ArrayList;

/**
 * Keeps the script frames of one DXScriptActivity. Each frame is a layout inside the activity's
 * root layout; the last one started is the top frame, which gets the activity's events.
 */
public class DXFrameManager {
	protected DXScriptActivity m_activity;
	protected ArrayList<DXFrame> m_frameList = new ArrayList<>();

	public DXFrameManager(DXScriptActivity activity) {
		m_activity = activity;
	}

	/** Creates a frame layout inside the root layout (it fills it) and loads its script state. */
	public void StartFrame(String scrName) {
		DXFrame frame = new DXFrame(m_activity.GetRootLayout());
		frame.InitWithSpecTable(null, DXFrameController.GetInstance().getLuaState());
		frame.Init(scrName);
		m_frameList.add(frame);
	}

	/** Runs the root script of the top frame, sized to the root layout. */
	public void StartMainScript(String pkgName) {
		DXFrame frame = GetTopFrame();
		if(frame == null) return;
		FitToRoot(frame);
		frame.StartRootScript(pkgName);
	}

	/**
	 * Hands an activity event (OnResume, OnPause, OnSize, OnRotate, OnBack, ...) to the top frame;
	 * on OnSize and OnRotate the frame first takes the root layout's new size.
	 */
	public void SendActivityChangeEvent(String status, int val) {
		DXFrame frame = GetTopFrame();
		if(frame == null) return;
		if("OnSize".equals(status) || "OnRotate".equals(status)) FitToRoot(frame);
		frame.ReceiveActivityStatusEvent(status, val);
	}

	protected void FitToRoot(DXFrame frame) {
		frame.setPosition(0, 0, m_activity.GetRootLayout().getWidth(), m_activity.GetRootLayout().getHeight());
	}

	public DXFrame GetTopFrame() {
		return m_frameList.isEmpty() ? null : m_frameList.get(m_frameList.size() - 1);
	}

	public void StopAllFrames() {
		for(DXFrame frame : m_frameList) {
			frame.OnDestroy();
		}
		m_frameList.clear();
	}
}
