/*
 * Full-screen dialog that shows update download progress and can switch to an alert panel with an
 * OK button and an optional retry button. The static helpers keep at most one instance in the
 * activity's pdb field. showProgressDlg replaces any existing one, incProgressDlg forwards counts,
 * closeProgressDlg dismisses and clears it, and the fail helpers reuse the current dialog or
 * create one. The progress and alert panels are swapped by visibility. m_bDownloadFailed decides
 * whether OK tears everything down and kills the process or resumes the download. setTotalSize
 * must run before incrementProgress, because both the bar maximum and the finish check read
 * m_nTotalSize.
 */
package com.lanrilix.ccu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.common.BaseActivity;
import com.lanrilix.dxplatform.DXFrameController;
import com.lanrilix.dxplatform.DXScriptActivity;
import com.lanrilix.dxplatform.downloader.MDDownloader;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LoadingDlg;
import com.seldabex.most.R;

/**
 * 업로드, 다운로드시 사용하는 ProgressDialog.
 */
public class CcuProgressDlg extends Dialog
{
	protected RelativeLayout mainLayout;
	protected TextView m_backText;
	protected LinearLayout m_progressRootLayout;
	protected TextView m_messageText;
	protected ProgressBar m_Statusbar;
	
	protected LinearLayout m_alertRootLayout;
	protected TextView m_alertTitleline, m_alertTitleText;
	protected TextView m_alertMessageTextView;
	protected TextView m_alertBottomline;
	protected Button m_alertPositiveButton, m_alertNegativeButton;
	protected TextView m_alertSepline;
	
	protected int m_nShowBtnCnt = 0;
	/**
	 * Total item count, 0 until setTotalSize runs; incrementProgress shows the finished text only
	 * when a progress value equals it exactly.
	 */
	protected int m_nTotalSize = 0;
	/**
	 * Set only by failProgress and never reset here, so once a failure is shown the OK button
	 * stays in teardown mode.
	 */
	protected boolean m_bDownloadFailed;

	// 진행률 표시.
	/**
	 *
	 * MOST provides dialog to download package
	 * and show downloading progress.
	 * @param context
	 */
	public CcuProgressDlg(Context context)
	{
		super(context, R.style.Dialog);

		// The layout must be set before the findViewById calls below, or they would find no views.
		setContentView(R.layout.ccu_progress_dialog);

		m_bDownloadFailed = false;

		mainLayout=(RelativeLayout)findViewById(R.id.fullScreenLayout);
		
		// 글꼴 적용.
		GlobalStaticData.getInstance().setGlobalFont(getContext(), mainLayout);
		
		// 배경
		m_backText = (TextView)findViewById(R.id.downloadmsg);
		
		m_progressRootLayout = (LinearLayout)findViewById(R.id.progressDialogMainLayout);
		
		// 메세지 텍스트뷰.		
		m_messageText = (TextView)findViewById(R.id.progressMessageTextView);

		// 프로그레스 바.
		m_Statusbar = (ProgressBar)findViewById(R.id.progress_load);
		m_Statusbar.setProgress(0);
		
		m_alertRootLayout = (LinearLayout)findViewById(R.id.alertDialogMainLayout);
		
		// 메세지 텍스트뷰.
		m_alertMessageTextView = (TextView)findViewById(R.id.alertMessageTextView);
		
		// 왼쪽 버튼.
		m_alertPositiveButton = (Button)findViewById(R.id.alertPositiveButton);
		
		// 오른쪽 버튼.
		m_alertNegativeButton = (Button)findViewById(R.id.alertNegativeButton);
		m_alertSepline=(TextView)findViewById(R.id.bottombtnline);
		
		// Default texts; failProgress later replaces the alert message with the caller's text.
		m_backText.setText("MOST Service Update.\n Change Application Information.");
		m_alertMessageTextView.setText("MOST Service Update.\n If you choose the OK button,\n the screen will be re-run after the update process.");
		
		// Alert 버튼 셋팅.
		m_alertPositiveButton.setOnClickListener(new View.OnClickListener() {

			// OK button: the failed flag picks between shutting down and resuming the download.
			@Override
			public void onClick(View v) 
			{
				// 다운로드 실패 시 리소스를 정리하고 프로세스를 종료한다.
				if(m_bDownloadFailed)
				{
					// ACTIVE_ACTIVITY is checked before each use because no script activity may be
					// active.
					if(DXScriptActivity.ACTIVE_ACTIVITY != null)
					{
						DXScriptActivity.ACTIVE_ACTIVITY.removeResource();
					}
					
					// Resources are released and the frame controller destroyed before the
					// activities finish and the process is killed.
					DXFrameController.destroyInstance();
					
					if(DXScriptActivity.ACTIVE_ACTIVITY != null)
					{
						DXScriptActivity.ACTIVE_ACTIVITY.finish();
					}
					
					ObserverManager.getObserverMain().finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					
					return;
				}
				else
				{
					// In the non-failure case the alert is swapped back to the progress panel
					// before the downloader is told to continue.
					m_alertRootLayout.setVisibility(View.INVISIBLE);
					m_progressRootLayout.setVisibility(View.VISIBLE);
					
					//진행바 보이게 작업.
					LoadingDlg.GetInstance().SetTransParentBG(true);
					LoadingDlg.GetInstance().ShowDlg(ObserverManager.getObserverRoot(), 3000000);
					
					MDDownloader.GetInstance().continueDownload();
					return;
				}
			}
			
		});

		// 프로그레스바 화면을 보이게 한다.
		m_progressRootLayout.setVisibility(View.VISIBLE);
		// The progress panel is the initial state until setIsForeground or failProgress changes
		// it.
		m_alertRootLayout.setVisibility(View.INVISIBLE);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
    /**
     * Back returns false without calling super, so the dialog does not start its default back
     * handling; every other key falls through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {  
       switch(keyCode){          
         case KeyEvent.KEYCODE_BACK:    // 뒤로 가기 버튼 무시.
            return false;        
         default:           
            break;
       }       
       return super.onKeyDown(keyCode, event);  
    }
    
    /**
     * FileSevrer에서 다운로드 받을 모든 파일사이즈.
     * @param nTotalSize
     */
	public void setTotalSize(int nTotalSize)
	{
		m_nTotalSize = nTotalSize;
		// For example, 12 files make the bar run from 0 to 12.
		m_Statusbar.setMax(m_nTotalSize);
	}

	public void setIsForeground(boolean bForeground )
	{
		// true shows the alert panel with the background text removed; false shows the progress
		// panel with that text.
		if(bForeground)
		{
			m_backText.setVisibility(View.GONE);
			m_progressRootLayout.setVisibility(View.INVISIBLE);
			m_alertRootLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			m_backText.setVisibility(View.VISIBLE);
			m_progressRootLayout.setVisibility(View.VISIBLE);
			m_alertRootLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void incrementProgress(int nProgress)
	{
		// nProgress is an absolute count, not a delta: with a total of 12, passing 5 shows
		// "Updating... (5/12)" and passing 12 also calls downloadfinish, which shows "Updated.
		// (12/12)".
		m_Statusbar.setProgress(nProgress);
		String sMsg = String.format("Updating... (%d/%d)", nProgress, m_nTotalSize);//총파일개수
		m_messageText.setText(sMsg);
		
		if(m_nTotalSize == nProgress) {
			downloadfinish();
		}
		
	}

	public void downloadfinish()
	{
		m_Statusbar.setProgress(m_nTotalSize);
		String sMsg = String.format("Updated. (%d/%d)", m_nTotalSize, m_nTotalSize);//총파일개수
		m_messageText.setText(sMsg);
	}

	public void failProgress(String sMessage)
	{
		// Setting the flag makes the OK button shut the app down instead of resuming.
		m_bDownloadFailed = true;
		m_alertMessageTextView.setText(sMessage);
		setIsForeground(true);
	}
	
	public void setEnableRetryBtn(boolean isEnable, View.OnClickListener ocl)
	{
		// The listener is attached only when enabled; disabling hides the button and separator but
		// keeps any earlier listener.
		if(isEnable)
		{
			m_alertSepline.setVisibility(View.VISIBLE);
			m_alertNegativeButton.setVisibility(View.VISIBLE);
			m_alertNegativeButton.setOnClickListener(ocl);
		}
		else
		{
			m_alertSepline.setVisibility(View.GONE);
			m_alertNegativeButton.setVisibility(View.GONE);
		}
	}
	
	public static void showProgressDlg(BaseActivity ract, int nTotalSize, boolean isForeground)
	{
		// Any previous dialog is dismissed first so only one stays referenced by the activity.
		if(ract.pdb != null) {
			ract.pdb.dismiss();
		}
		ract.pdb = null;
		
		ract.pdb = new CcuProgressDlg(ract);
		ract.pdb.setTotalSize(nTotalSize);
		ract.pdb.setIsForeground(isForeground);

		// The window is stretched to full screen before show.
		ract.pdb.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ract.pdb.show();
	}

	public static void downloadFailed(BaseActivity ract)
	{
		if(ract.pdb == null) {
			return;
		}
		
		// Shows the alert without setting the failed flag, so OK here resumes the download rather
		// than killing the process.
		ract.pdb.setIsForeground(true);
	}
	
	public static void incProgressDlg(BaseActivity ract, int nInc)
	{
		// With no dialog present, progress updates are silently dropped.
		if(ract.pdb == null) {
			return;
		}
		
		ract.pdb.incrementProgress(nInc);
	}
	
	public static void closeProgressDlg(BaseActivity ract)
	{
		if(ract.pdb == null) {
			return;
		}
		
		// Dismisses only if showing, but always clears the field.
		if(ract.pdb.isShowing()) {
			ract.pdb.dismiss();
		}
		
		ract.pdb = null;
	}
	
	public static void failProgressDlg(BaseActivity ract, String sMessage)
	{
		// With no dialog, a new one is created, switched to failure mode and shown; otherwise the
		// existing one is switched, with retry hidden in both cases.
		if(ract.pdb == null) {
			ract.pdb = new CcuProgressDlg(ract);
			ract.pdb.failProgress(sMessage);
			ract.pdb.setEnableRetryBtn(false, null);
			ract.pdb.show();
		} else {
			ract.pdb.failProgress(sMessage);
			ract.pdb.setEnableRetryBtn(false, null);
		}
	}

	public static void failProgressRetryDlg(BaseActivity ract, String sMessage, View.OnClickListener ocl)
	{
		// Same as failProgressDlg, but the retry button is shown and wired to ocl.
		if(ract.pdb == null)
		{
			ract.pdb = new CcuProgressDlg(ract);
			ract.pdb.failProgress(sMessage);
			ract.pdb.setEnableRetryBtn(true, ocl);
			ract.pdb.show();
		} else {
			ract.pdb.failProgress(sMessage);
			ract.pdb.setEnableRetryBtn(true, ocl);
		}
	}
	
	public static BaseActivity getTopMostBaseActivity()
	{
		return ObserverManager.getObserverRoot();
	}
	
}
