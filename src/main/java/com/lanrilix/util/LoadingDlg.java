/*
 * Lazily created singleton that shows at most one non-cancellable progress dialog at a time. Every
 * show and close is posted to the main looper, so callers on any thread reach the dialog on the UI
 * thread. Each show first closes the previous dialog and schedules m_timeOut, which closes it
 * after timeOut milliseconds and sets isTimeOutFinished.
 */
package com.lanrilix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

/** One modal "loading" spinner over the given activity, closed by CloseDlg or after its time-out. */
public class LoadingDlg {
	private static LoadingDlg m_instance = null;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private ProgressDialog m_dlg = null;
	private boolean m_bTransParentBG = false;
	/**
	 * True only when the time-out, not CloseDlg, closed the last dialog; it is reset on each show.
	 */
	public boolean isTimeOutFinished = false;

	private final Runnable m_timeOut = new Runnable() {
		@Override
		public void run() {
			if(m_dlg != null) {
				isTimeOutFinished = true;
				dismiss();
			}
		}
	};

	public static LoadingDlg GetInstance() {
		if(m_instance == null) m_instance = new LoadingDlg();
		return m_instance;
	}

	public void SetTransParentBG(boolean bTrans) {
		m_bTransParentBG = bTrans;
	}

	public void ShowDlg(Context context, int timeOut) {
		ShowDlg(context, null, timeOut);
	}

	public void ShowDlg(final Context context, final String msg, final int timeOut) {
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
				// A finishing activity gets no dialog, and no time-out is scheduled for it.
				if(context instanceof Activity && ((Activity) context).isFinishing()) return;
				isTimeOutFinished = false;
				m_dlg = new ProgressDialog(context);
				m_dlg.setCancelable(false);
				if(msg != null) m_dlg.setMessage(msg);
				if(m_bTransParentBG) m_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				m_dlg.show();
				m_handler.postDelayed(m_timeOut, timeOut);
			}
		});
	}

	public void CloseDlg(Context context) {
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	private void dismiss() {
		// Removing the pending time-out keeps an older timer from closing a newer dialog.
		m_handler.removeCallbacks(m_timeOut);
		if(m_dlg != null) {
			if(m_dlg.isShowing()) m_dlg.dismiss();
			m_dlg = null;
		}
	}
}
