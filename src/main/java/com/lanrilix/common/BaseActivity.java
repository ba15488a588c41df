/*
 * Serves as a shared base for the app's activities. Loading the class loads a native library
 * picked by the debug flag, and creating an instance hides the window title. It offers static and
 * instance helpers to see whether this app owns the foreground task, to show or hide the soft
 * keyboard, and to shut the whole app down. Subclasses react to title taps and resumes by
 * overriding the empty hooks: onTitleBack forwards to goBack, and onResume calls UpdateScreenOn.
 */
package com.lanrilix.common;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanrilix.ccu.CcuProgressDlg;
import com.lanrilix.gdata.GlobalDefine;

import java.util.List;

public class BaseActivity extends ActivityGroup {
	
	public CcuProgressDlg pdb = null;
	public static Dialog dlg;

	static {
		// The static block runs once, when the class is first loaded and before any instance
		// exists, so every subclass can rely on the native library already being loaded.
		if(GlobalDefine.DEBUG_MODE) {
			System.loadLibrary("dxplatform");
		} else {
			System.loadLibrary("dxplatformr");
		}
	}

    // 최상위 액티비티가 이 앱의 것이면 클래스명, 아니면 null
    public static String CheckIsMyAppIsTop( Context _context) {
        ActivityManager am = (ActivityManager) _context.getSystemService(ACTIVITY_SERVICE);
        // Asks for at most one task, the frontmost; get(0) then needs the list to be non-empty.
        List< RunningTaskInfo > taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        String strChkPkg = componentInfo.getPackageName();
        String strPkg = _context.getApplicationContext().getPackageName();
        // A null package name or one from another app falls through to the null return.
        if(strChkPkg != null && strChkPkg.equals(strPkg)) {
            return componentInfo.getClassName();
        }
        return null;
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// requestWindowFeature must run before any content view is set, so subclasses should call
    	// setContentView only after super.onCreate.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    public void onSimpleCreate(Bundle savedInstanceState) {
    	// Calls ActivityGroup.onCreate directly, skipping this class's onCreate, so a subclass
    	// that uses this instead of super.onCreate keeps its window title.
    	super.onCreate(savedInstanceState);
    }
    
    /** Ends the app: closes the script frames and activities, then the process. */
    public void appExit() {
    	// The order is: release the active script activity's resources, tear down the frame
    	// controller, then finish the activities, and only then kill the process.
    	if(com.lanrilix.dxplatform.DXScriptActivity.ACTIVE_ACTIVITY != null) {
    		com.lanrilix.dxplatform.DXScriptActivity.ACTIVE_ACTIVITY.removeResource();
    	}
    	com.lanrilix.dxplatform.DXFrameController.destroyInstance();
    	if(com.lanrilix.dxplatform.DXScriptActivity.ACTIVE_ACTIVITY != null) {
    		com.lanrilix.dxplatform.DXScriptActivity.ACTIVE_ACTIVITY.finish();
    	}
    	if(com.lanrilix.observer.ObserverManager.getObserverMain() != null) {
    		com.lanrilix.observer.ObserverManager.getObserverMain().finish();
    	}
    	finish();
    	// killProcess ends the process right away, so lifecycle callbacks queued by the finish
    	// calls above may never run.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void onTitleBack() {
    	goBack();
    }
    
    public void onTitleFuncBtn() {
    }
    public void onTitleRightBtn() {
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	UpdateScreenOn();
    }
    
    public void UpdateScreenOn() {
    }
    
    public void goBack() {
    	
    }
    
    private EditText m_EditText;
    public void keyPadHide(View view) {
    	InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public void keyPadShow(View view) {
    	// The view must be an EditText or the cast throws; the field holds only the latest view,
    	// so two calls within 100 ms both show the keyboard for the second view.
    	m_EditText = (EditText)view;
    	Runnable runnable = new Runnable() {
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(m_EditText,  InputMethodManager.SHOW_IMPLICIT);
			}
    	};
    	// The 100 ms delay lets the view finish attaching and focusing before showSoftInput is
    	// asked to act on it.
    	m_EditText.postDelayed(runnable, 100);
    }
}
