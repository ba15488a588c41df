/*
 * Hosts the script-driven screen and relays Android lifecycle, rotation and touch events to the
 * script frames. onCreate returns to MainActivity if that activity is not yet created; otherwise
 * it locks portrait, builds the frame manager and root layout, and starts the main script frame.
 * The first window focus posts a message that sizes the layout, starts the main script and sends
 * OnResume and OnSize; before that, isInit is false and lifecycle events are held back or recorded
 * in preResume. When the app leaves the top, onStop moves the network engine to background mode
 * and shows the floating TopIconService icon, which onResume and onDestroy remove again.
 */
package com.lanrilix.dxplatform;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.lanrilix.common.BaseActivity;
import com.lanrilix.dxnetengine.DXNetEngine;
import com.lanrilix.dxnetengine.DXNetTypes;
import com.lanrilix.dxnetengine.IDXNetStarter;
import com.lanrilix.dxplatform.control.DXLayout;
import com.lanrilix.dxplatform.control.DXOpenedSecureManager;
import com.lanrilix.dxplatform.downloader.MDDownloader;
import com.lanrilix.dxplatform.frame.DXDevice;
import com.lanrilix.dxplatform.frame.DXFrameManager;
import com.lanrilix.dxplatform.launch.DXScriptName;
import com.lanrilix.gdata.GlobalDefine;
import com.lanrilix.gdata.GlobalDeviceData;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.MainActivity;
import com.seldabex.most.R;

public class DXScriptActivity extends BaseActivity 
{
    public DXLayout GetRootLayout() { return this.m_nativeRootLayout; };
    
    public DXFrameManager GetFrameManager() { return this.m_frameManager; };    
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Without a created MainActivity the frame state is not ready, so this instance closes and
        // relaunches MainActivity; finish() skips its cleanup in this case because the same flag
        // is false.
        if(!MainActivity.ACTIVITY_CREATED) {
        	finish();
        	startActivity(new Intent(this, MainActivity.class));
        	return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        LogLanrilix.d("DX_MAIN", "Activity: OnCreate");
        
        // Static handle to the running instance, cleared again in finish().
        ACTIVE_ACTIVITY = this;

        ObserverManager.setObserverRoot(this);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        this.PrepareAndroidScreen();
        
        if(GlobalDefine.DX_DOWNLOAD) {
        	this.m_downloader = MDDownloader.GetInstance();
        }

    }
    
    @Override
    public void onNewIntent(Intent intent)
    {
    	LogLanrilix.d("DX_MAIN", "Activity: OnNewIntent");    	
    }

    @Override
    public void onBackPressed ()
    {
    	LogLanrilix.d("DX_MAIN", "Activity: OnBack");
    	// Back is not passed to super, so the activity never closes itself here; the script
    	// decides what OnBack does.
    	this.SendCurrentStatus("OnBack", 0);
    	return;
    }

    /**
     * Every lifecycle and input notification reaches the scripts through this method, as a status
     * name plus an integer; before the frame manager exists the event is dropped.
     */
    public void SendCurrentStatus(String status, int val)
    {
    	if(m_frameManager != null) {
    		m_frameManager.SendActivityChangeEvent(status, val);
    	}
    }
    
    @Override
    protected void onStart() {
    	if(DXNetEngine.GetEngineContext("CYBOS_CTX") != null){
    		//cybos plus 컨텍스트가 살아있으면 ForeGroundMode 전환.
			((IDXNetStarter)DXNetEngine.Engine().FindInterface(DXNetEngine.GetEngineContext("CYBOS_CTX"), DXNetTypes.INTERFACE_ID.IID_IDXNetStarter)).EnterForeGroundMode();
    	}
    	super.onStart();
    	LogLanrilix.d("DX_MAIN", "Activity: OnStart");
    }

    @Override
    protected void onStop() {
    	// A null result from CheckIsMyAppIsTop is taken to mean another app is now in front, so
    	// the floating icon is shown as a way back.
    	if(this.CheckIsMyAppIsTop(this)==null){
    		((IDXNetStarter)DXNetEngine.Engine().FindInterface(DXNetEngine.GetEngineContext("CYBOS_CTX"), DXNetTypes.INTERFACE_ID.IID_IDXNetStarter)).EnterBackGroundMode();
    		startService(new Intent(this, TopIconService.class));
		}
        super.onStop();        
    	LogLanrilix.d("DX_MAIN", "Activity: OnStop");    	
    }
    
    @Override
    protected void onResume() {
		// The floating icon is only wanted while the activity is hidden, so any running icon
		// service is stopped first.
		Intent intent = new Intent(this, TopIconService.class);
		stopService(intent);
		super.onResume();
        // While a download is running, resume handling is left to the downloader and scripts get
        // no OnResume.
        if(MDDownloader.GetInstance().isDownloading())
        	return;    	
    	LogLanrilix.d("DX_MAIN", "Activity: OnResume");
    	// Before the first window focus the scripts are not started, so the resume is only
    	// recorded in preResume and ScreenStart replays it.
    	if(isInit) {
    		if(GlobalDefine.DX_DOWNLOAD){
            	if(this.m_downloader != null)
            		this.m_downloader.StartDownloadProcess(null, 0, true);
    		}
    		else {
    	    	LogLanrilix.d("DX_MAIN", "Activity: Init OnResume");    		
    	    	this.SendCurrentStatus("OnResume", 0);
            }   			
    	}
    	else {
    		preResume = true;
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        // Pause is suppressed during a download, matching onResume, so scripts never see an
        // unpaired OnPause.
        if(MDDownloader.GetInstance().isDownloading())
        	return;
    	LogLanrilix.d("DX_MAIN", "Activity: OnPause");    	    	
		if(isInit) 
			this.SendCurrentStatus("OnPause", 0);		    
    }

    @Override
    protected void onDestroy() {
		Intent intent = new Intent(this, TopIconService.class);
		stopService(intent);
		// Collection is requested before teardown, and the available memory reported afterwards is
		// logged.
		System.gc();
        super.onDestroy();    	
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
    	LogLanrilix.d("DX_MAIN", String.format("Activity: 메모리수거(gc) => %d", mi.availMem));    	    	
    }

    @Override
    public void finish() {
    	if(MainActivity.ACTIVITY_CREATED) {
	    	// Cleanup runs only when a top frame exists: it destroys that frame's script, stops
	    	// all frames and drops the layout references and the static instance.
	    	if(this.m_frameManager != null && this.m_frameManager.GetTopFrame() != null) {
	    		this.m_frameManager.GetTopFrame().DestroyScript();
				if(this.m_frameManager != null)
					this.m_frameManager.StopAllFrames();
	    		this.m_nativeRootLayout = null;
	    		this.frameBaseLayout = null;
	    		ACTIVE_ACTIVITY = null;
	    	}
    	}
    	super.finish();
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	super.onActivityResult(requestCode, resultCode, data);    	
    	// Only results for this request code are handled; RESULT_OK becomes true and any other
    	// code false, and the result data is passed on unchanged.
    	if(requestCode  == 12312312) {
    		boolean suc;
    		if(resultCode==Activity.RESULT_OK)
    			suc=true;
    		else
    			suc=false;
    		
    		DXOpenedSecureManager.GetInstance().ProcessActivityResult(data, suc);
    	}
    }
    
    public void setRotate(int mode)
    {
    	//-1일때는 시스템을 따라감
    	LogLanrilix.d("DX_MAIN", String.format("Activity: SetRotate %d", mode));    	        
    	
        // Mode 2 forces landscape and mode 1 forces portrait; any other value follows the system
        // auto-rotate setting.
        if(mode == 2)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else if(mode==1)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else {
            // ACCELEROMETER_ROTATION is 0 when the user turned auto-rotate off (0 is also the
            // default if the setting is missing), and then the screen stays portrait; otherwise
            // the sensor chooses.
            int isLock = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            if(isLock == 0)            //For Disable autoRotation 
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LogLanrilix.d("DX_MAIN", String.format("Activity: 잠금상태 %d" , isLock));    	
            }            
            else {   
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }                
        }
    }

    protected MDDownloader 	m_downloader = null;
    protected DXLayout      m_nativeRootLayout;
    private FrameLayout 	frameBaseLayout;

    DXFrameManager 			m_frameManager;
    Handler 				mHandler;
    /**
     * Set by ScreenStart; until then onConfigurationChanged ignores rotations.
     */
    boolean 				bCreate = false;
    boolean                 isInit = false;
    /**
     * Records a resume that came before isInit was set, so ScreenStart can replay it.
     */
    boolean                 preResume = false;
	public static DXScriptActivity ACTIVE_ACTIVITY = null;
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// isInit is set at the first focus gain only, so the startup below runs once per instance.
		if(!isInit && hasFocus) {
			isInit = true;
			mHandler = new Handler()
            {
                public void handleMessage(Message m)
                {
                   super.handleMessage(m);
                   setPosition();
                   ScreenStart();
                   SendCurrentStatus("OnResume", 0);
                   SendCurrentStatus("OnSize", 0);
                }
            };
            // A zero delay still queues the message, so startup runs after this focus callback and
            // the current layout pass have finished, once views have real sizes.
            mHandler.sendMessageDelayed(Message.obtain(mHandler, 0), 0);
		}
		super.onWindowFocusChanged(hasFocus);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        // Rotations before ScreenStart are ignored because the main script is not running yet.
        if(!bCreate)
        	return;
        	
    	LogLanrilix.d("DX_MAIN", String.format("Activity: OnRotate %d", newConfig.orientation));    	        
    	setPosition();
        if(newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
        }
        else {
        }
    	this.SendCurrentStatus("OnRotate", newConfig.orientation);
    }
    
    VelocityTracker m_velocity;
    boolean m_bLaunchDirty = false;
    
    /**
     * Touches in the bottom 40 pixels of the base layout are tested for a quick upward flick,
     * which opens the menu; all other touches pass straight through.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(ev.getAction() == MotionEvent.ACTION_DOWN)
    		SendCurrentStatus("OnDispatchTouchDown", 0);
    	if(m_velocity == null) 
    		m_velocity = VelocityTracker.obtain();

    	// Touches above the strip return here, so a down outside the strip does not reset the
    	// tracker, the dirty flag or m_firstDownPosX.
    	if(frameBaseLayout.getHeight()-40 > (int)ev.getY()) {
       		return super.dispatchTouchEvent(ev);
    	}
    		
   		if(ev.getAction() == MotionEvent.ACTION_MOVE){
   			if(!m_bLaunchDirty) {
   				// A horizontal drift of more than the scaled 40 units from the down point marks
   				// the gesture as dirty, so a sideways swipe cannot open the menu.
   				if((int)Math.abs(ev.getX() - m_firstDownPosX) > GlobalDeviceData.getScaled2(40) ){
	   				m_bLaunchDirty = true;
	   			}
   			}
   		
   			if(!m_bLaunchDirty) {
		    	m_velocity.addMovement(ev);
		    	// Units of 1000 give pixels per second, and negative Y is upward: rising 60 px in
		    	// 50 ms is -1200 px/s, below -1000, so the menu opens and the event is consumed.
		    	m_velocity.computeCurrentVelocity(1000);
		    	if(m_velocity.getYVelocity()< -1000) {
		    		m_bLaunchDirty = true;
		    		DXFrameController.GetInstance().showMenu();
		    		return true;
		    	}
	    	}
    	}
    	
    	// A down inside the strip starts a new gesture: it clears the old samples and the dirty
    	// flag and stores the starting X.
    	if(ev.getAction() == MotionEvent.ACTION_DOWN){
    		m_velocity.clear();
    		m_bLaunchDirty = false;
    		m_firstDownPosX = (int)ev.getX();
    	}
    	return super.dispatchTouchEvent(ev);
    }
    int m_firstDownPosX=0;
    public void newPhoneScreen(String url) {
    	// Only tel: URLs are opened, through a VIEW intent from the observer root; any other URL
    	// is ignored.
    	if(url.startsWith("tel:")) {
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		ObserverManager.getObserverRoot().startActivity(intent);
    	}
    }
    
    protected void setPosition()
    {
    	// Does nothing until PrepareAndroidScreen has built the root layout; otherwise the layout
    	// fills the whole device in pixels.
    	if(this.m_nativeRootLayout == null)
    		return;
    	this.m_nativeRootLayout.setPosition(0, 0, DXDevice.GetDeviceWidthPixel(), DXDevice.GetDeviceHeightPixel());
    }
    
    protected void PrepareAndroidScreen()
    {
        // Runs once per frame manager: onCreate builds it, and the call from ScreenStart does
        // nothing unless removeResource has cleared it.
        if(m_frameManager == null) {
        	this.m_frameManager = new DXFrameManager(this);
            // The content view must be set before findViewById, or rootLayout would not be found.
            this.setContentView(R.layout.dx_view_frame); 
            
            this.frameBaseLayout = (FrameLayout)this.findViewById(R.id.rootLayout);
            
            this.m_nativeRootLayout = new DXLayout();     
            this.m_nativeRootLayout.SetRootView(frameBaseLayout);
            
            this.m_frameManager.StartFrame(DXScriptName.MAIN_SCRIPT);
        }      
        
    }

    protected void ScreenStart()
    {
    	LogLanrilix.d("DX_MAIN", "Activity: OnCreate2");    	    	
    	this.PrepareAndroidScreen();
    	// Called from the first-focus message, after setPosition, so the main script starts with
    	// the final layout size.
    	this.m_frameManager.StartMainScript("rscreen.rootMandiri.dxMain");
    	bCreate = true;
    	// Replays a resume that came before init. If a download is running, nothing is replayed.
    	if(this.preResume) {
    		this.preResume = false;
    		// Without DX_DOWNLOAD the recorded resume is only cleared, because the first-focus
    		// message sends OnResume right after this method.
    		if(GlobalDefine.DX_DOWNLOAD) {
    			if(MDDownloader.GetInstance().isDownloading())
    				return;
        		if(this.m_downloader != null)
    				this.m_downloader.StartDownloadProcess(null, 0, true);    			
    		}
    	}
    }
    
    public void removeResource(){

    	if(this.m_frameManager != null) {
    		this.m_frameManager.GetTopFrame().DestroyScript();
			if(this.m_frameManager != null)
				this.m_frameManager.StopAllFrames();
    	}
			
		// Clearing the manager lets a later PrepareAndroidScreen build a new manager, layout and
		// main frame.
		this.m_frameManager = null;
		this.m_nativeRootLayout = null;
		this.frameBaseLayout = null;
    }
    
    public void showFooter(boolean visible, View container, View tab, View underline){
    	AlphaAnimation alphaAnim;
    	TranslateAnimation trAnim;
    	// Showing slides the container up from its own height to its place over 500 ms while tab
    	// and underline fade from 0.4 to 1.0; hiding runs the reverse in 250 ms.
    	if(visible){
    		alphaAnim = new AlphaAnimation(0.4f, 1.0f);
    		alphaAnim.setDuration(500);
    		trAnim = new TranslateAnimation(0,0,container.getHeight(),0);
    		trAnim.setDuration(500);    		
    	}
    	else{
    		alphaAnim = new AlphaAnimation(1.0f, 0.4f);
    		alphaAnim.setDuration(250);
    		trAnim = new TranslateAnimation(0,0,0,container.getHeight());
    		trAnim.setDuration(250);
    	}
    	
    	// Only the fade keeps its end state; the slide has no fill-after, so the container is
    	// drawn at its layout position again when the slide ends.
    	alphaAnim.setFillAfter(true);
		container.startAnimation(trAnim);
		tab.startAnimation(alphaAnim);
		underline.startAnimation(alphaAnim);
    }
}
