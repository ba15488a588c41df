/*
 * Shows a short text popup over the current screen and removes it after a set number of seconds.
 * showToast and showToastEx fill static arrays of lines, colors and text views, then createToast
 * starts a new DXToast thread. That thread's constructor first shuts down the previous thread's
 * looper and dismisses the previous popup. The new thread's handler dismisses the dialog when the
 * delayed timeout message arrives, then quits its own looper, which ends the thread.
 */
package com.lanrilix.dxplatform.control;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.observer.ObserverManager;

public class DXToast extends Thread {

	public DXToast()
	{
		ClearThread();
		
		if ( m_Toast != null )
		{
			m_Toast.dismiss();
			m_Toast = null;
		}
		
		start();
		
		// 스레드에서 handler가 생성될 때까지 대기
		try {
			// Waits in 10 ms steps until run() publishes its handler, because createToast uses the
			// handler right after construction. The field is volatile, so this loop sees the write
			// made on the other thread.
			while ( m_toastHandler == null )
				Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	protected void ClearThread()
	{
		if ( m_toastHandler != null )
		{
			// Drops the pending timeout so an old timer cannot dismiss the toast that replaces it.
			m_toastHandler.removeMessages(TOAST_TIMEOUT);
			Looper curLooper = m_toastHandler.getLooper();
			if ( curLooper != null )
				curLooper.quit();
			m_toastHandler = null;
		}
	}
	public static final int TOAST_TIMEOUT = 12325;
	static class ToastHandler extends Handler{}
	private static Dialog m_Toast;
	private static LinearLayout	m_View;
	private static TextView[] m_textView;
	static volatile ToastHandler m_toastHandler;
	
	@Override
	public void run() {
		// The thread needs its own looper before a Handler can be bound to it; Looper.loop() then
		// blocks until ClearThread quits it.
		Looper.prepare();

		m_toastHandler = new ToastHandler() {
			@Override
			public void handleMessage(Message msg) {
				if ( msg.what == TOAST_TIMEOUT )
				{
					if ( m_Toast != null )
					{
						m_Toast.dismiss();
						m_Toast = null;
						ClearThread();
					}
				}
			}
		};
		
		{
			Looper.loop();
		}
	}
	private static int m_nTerm;
	private static String[] m_strMsg;
	private static DXColor[] m_Colors;
	private static int m_nLineCnt;
	public static void showToastEx(LuaState pState) {
		if ( !pState.isTable(pState.getTop()))
			return;
		// Expects an array-like table at the top, with one entry per line of the form {msg=...,
		// color={red, green, blue}}.
		int nLen = pState.objLen(-1);
		m_strMsg	= new String[nLen];
		m_textView	= new TextView[nLen];
		m_Colors	= new DXColor[nLen];
		
        for ( int i = 0; i < nLen; i++ )
        {
        	// Each step pushes the entry and then one of its fields and pops both, so the lines
        	// table is back at the top when the loop ends.
        	pState.rawGetI(-1, i+1);
        	pState.getField(-1, "msg");
            m_strMsg[i] = pState.toString(-1);
            pState.pop(1);
            
        	DXColor info = new DXColor();
        	pState.getField(-1, "color");
        	info.m_red =  DXLuaEngine.GetIntField(pState, -1, "red");
        	info.m_green =  DXLuaEngine.GetIntField(pState, -1, "green");
        	info.m_blue =  DXLuaEngine.GetIntField(pState, -1, "blue");
            pState.pop(1);
            
            m_Colors[i] = info;

            pState.pop(1);
        }        

        // Below the lines table sit the line count at -2 and the display time in seconds at -3.
        m_nLineCnt = pState.toInteger(-2);
        m_nTerm = pState.toInteger(-3);
		
		createToast();
		
	}
	public static void showToast(LuaState pState) {
        int top = pState.getTop();
        m_nLineCnt = 1;
        // Single-line form: the message is at -2 and the seconds at -1, and null colors make
        // createToast use white text.
        m_nTerm = pState.toInteger(-1);
        m_strMsg	= new String[1];
		m_textView	= new TextView[1];
		m_Colors	= null;
        m_strMsg[0] = pState.toString(-2);
        
        createToast();
	}
	public static void createToast() {
		// A fresh toast thread (its handler times this toast out) replaces any earlier toast.
		new DXToast();
		m_Toast = new Dialog(ObserverManager.getObserverRoot());
		// An application window over the activity that neither takes focus nor touches.
		m_Toast.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		m_Toast.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		m_Toast.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		m_View = new LinearLayout(m_Toast.getContext());
		m_View.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		m_View.setOrientation(LinearLayout.VERTICAL);
		m_View.setBackgroundColor(Color.BLACK);
		m_View.setPadding(20, 10, 20, 10);
		
		for ( int i = 0; i < m_nLineCnt; i++ )
		{
			m_textView[i] = new TextView(m_Toast.getContext());
			m_textView[i].setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			m_textView[i].setText(m_strMsg[i]);
			if ( m_Colors != null )
				m_textView[i].setTextColor(m_Colors[i].getColor());
			else
				m_textView[i].setTextColor(Color.WHITE);
			m_textView[i].setTypeface(Typeface.create((String)null, Typeface.BOLD));

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
					(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 5;
			m_textView[i].setLayoutParams(lp);
			
			m_View.addView(m_textView[i]);			
		}
		
        m_Toast.setContentView(m_View);
        m_Toast.show();

        // The handler belongs to the thread started above; a term of 3 gives a 3000 ms delay.
        m_toastHandler.sendEmptyMessageDelayed(TOAST_TIMEOUT, m_nTerm * 1000);
	}
}
