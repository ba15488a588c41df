/*
 * Splash activity that holds app start until runtime permissions are granted, then installs
 * bundled scripts, downloads updates and finally opens DXScriptActivity. onCreate sets up shared
 * singletons, the progress UI and OneSignal push handling, and the first window focus posts
 * ProcessStartUp to the message queue. ProcessStartUp either requests missing permissions and
 * stops, resuming from onRequestPermissionsResult, or chooses among install, download and direct
 * launch according to GlobalDefine flags. DXInstaller and MDDownloader report back through the
 * INSTALL_CHECK and DOWNLOAD_STATUS callbacks, which drive the progress bar and end in RunScreen.
 */
package com.seldabex.most;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanrilix.ccu.CcuAlertDlg;
import com.lanrilix.common.BaseActivity;
import com.lanrilix.common.RunTimePermission;
import com.lanrilix.dxplatform.DXFrameController;
import com.lanrilix.dxplatform.DXInstaller;
import com.lanrilix.dxplatform.DXScriptActivity;
import com.lanrilix.dxplatform.downloader.MDDownloader;
import com.lanrilix.gdata.GlobalDefine;
import com.lanrilix.gdata.GlobalDeviceData;
import com.lanrilix.infoway.server.DibServer;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LoadingDlg;
import com.lanrilix.util.LogLanrilix;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements DXInstaller.INSTALL_CHECK, MDDownloader.DOWNLOAD_CHECK {

	private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
	/**
	 * Set to true only when onCreate runs its full path, not when the brought-to-front branch
	 * finishes early.
	 */
	public static boolean ACTIVITY_CREATED = false;
	private TextView txtVersion;
	private TextView txtDown;
    
	protected MDDownloader		m_downloader;

	ProgressBar m_Statusbar;
	/**
	 * Total file count of the current download, taken from the START status and used as the
	 * denominator of the status text; 0 suppresses the text updates.
	 */
	private int maxDnSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// When an existing task is brought to front, this new instance is finished at once,
		// skipping ACTIVITY_CREATED and all setup below.
		if(getIntent() != null && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) !=0))
		{
			super.onSimpleCreate(savedInstanceState);
			finish();
			LogLanrilix.e("앱이 중복 실행되어 MainActivity를 바로 종료 합니다.");
			return;
		}
		
		ACTIVITY_CREATED = true;
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The observers must be registered before ProcessStartUp, because CheckRuntimePermission
		// reads its context and target SDK from the root observer.
		ObserverManager.setObserverMain(this);
		ObserverManager.setObserverRoot(this); // 어플리케이션의 기본 컨텍스트를 기억

		maxDnSize = 100;

		DibServer.GetInstance();			// DIB_SERVER 초기화
		setContentView(R.layout.activity_main);

		txtDown = (TextView) findViewById(R.id.txtdown);
		GlobalDeviceData.getInstance().setMainActivity(this);

		LoadingDlg.GetInstance();			// 로딩 다이얼로그 생성

		// InitProgressBar resets maxDnSize to 0, so it stays 0 until a download reports its size.
		InitProgressBar();
		ShowVersion();

		/// ========================================================================================================>
		/// OneSignal을 초기화하고 NotificationOpenedHandler를 설정합니다.
		/// ========================================================================================================>
		OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

		// ONESIGNAL_APP_ID를 설정합니다.
		OneSignal.initWithContext(this);
		OneSignal.setAppId(ONESIGNAL_APP_ID);
		OneSignal.promptForPushNotifications();

		/// ========================================================================================================>
		/// 알림 클릭 시 OSNotificationOpenedResult에서 필요한 데이터를 추출하고,
		/// DXFrameController를 사용하여 화면 전환을 수행합니다.
		/// ========================================================================================================>
		OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
			@Override
			public void notificationOpened(OSNotificationOpenedResult result) {
				// optString yields an empty string for a missing key, so an absent field reaches
				// showScreen as "".
				JSONObject data = result.getNotification().getAdditionalData();
				String screenNo = data.optString("screen_no");
				String code = data.optString("code");

				DXFrameController.GetInstance().showScreen(screenNo, code);
			}
		});
	}

	protected void ProcessStartUp() {
		// When permissions are missing, a request is already in flight and startup resumes from
		// onRequestPermissionsResult.
		if(CheckRuntimePermission() == false){
			return;
		}
		SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		/// ========================================================================================================>
		/// 알림이 비활성화된 첫 실행이면 더미 알림 채널을 생성했다가 삭제
		/// ========================================================================================================>
		if(!OneSignal.getDeviceState().areNotificationsEnabled()){
			// The firstrun flag limits this step to once per app data, and commit writes the flag
			// synchronously before startup continues.
			if (prefs.getBoolean("firstrun", true)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
					// On Android 13 and later the channel is created and deleted right away, so no
					// channel remains afterwards.
					NotificationChannel channel = new NotificationChannel("dummy_id", " ", NotificationManager.IMPORTANCE_NONE);
					NotificationManager notificationManager = getSystemService(NotificationManager.class);
					notificationManager.createNotificationChannel(channel);
					notificationManager.deleteNotificationChannel("dummy_id");
				}
				prefs.edit().putBoolean("firstrun", false).commit();
			}
		}

		if(GlobalDefine.DX_FROM_ASSET)
		{
			// ScriptInstall reports through SCRIPT_PROGRESS and then SCRIPT_INSTALL_FINISHED or
			// SCRIPT_INSTALL_ERROR, which repeat the download-or-launch choice made in the else
			// branch below.
			if(DXInstaller.GetInstance().HaveToScriptInstall())
			{
				LogLanrilix.d("DX_LOG","압축해제를 시작합니다.");
				DXInstaller.GetInstance().ScriptInstall(this);
			}
			else
			{
				if(GlobalDefine.DX_DOWNLOAD)
				{
					DXFrameController.GetInstance();
					m_downloader = MDDownloader.GetInstance();
					// Progress arrives in DOWNLOAD_STATUS, which calls RunScreen once the full
					// download finishes.
					m_downloader.StartDownloadProcess(this,0,false);
				}
				else
				{
					RunScreen();
				}
			}
		}
		else
		{
			RunScreen();
		}
	}

	boolean isInit = false;
	Handler mHandler = null;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Startup runs only on the first focus gain; isInit stops it from running again when focus
		// returns after dialogs or other activities.
		if( !isInit && hasFocus ) {
			isInit = true;

			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);	
					ProcessStartUp();
				};
			};

			// A zero-delay message defers ProcessStartUp until the current focus callback has
			// returned, running it on the thread whose looper the Handler was bound to.
			Message msg = Message.obtain(mHandler, 0);			
			mHandler.sendMessageDelayed(msg,0);
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void ShowVersion()
	{
		txtVersion = (TextView) findViewById(R.id.txtversion);

		String strVersion = GlobalDefine.DX_SCRIPT_VERSION;
		
		// Needs at least six digits, two per field; for example "010203" gives "Download(Ver.
		// 1.2.03)". A shorter string throws StringIndexOutOfBoundsException and a non-digit pair
		// throws NumberFormatException.
		String csVersion2 = String.format("Download(Ver. %d.%d.%02d)",
				Integer.parseInt(strVersion.substring(0,2)),
				Integer.parseInt(strVersion.substring(2,4)),
				Integer.parseInt(strVersion.substring(4,6)));

		if (!csVersion2.equals("")) {
			txtVersion.setText(csVersion2);
		}
	}
	
	private void InitProgressBar(){
		m_Statusbar = (ProgressBar) findViewById(R.id.progress_load);
		m_Statusbar.setProgress(0);
		maxDnSize = 0;
	}
	
	private void IncreaseProgress(){
		m_Statusbar.incrementProgressBy(20);
	}
	
	private void EndProgressbar(){
		m_Statusbar.setProgress(100);
	}

	@Override
	public void SCRIPT_PROGRESS(int progress) {
		// 0 resets and 99999 marks completion; any other value ignores its number and advances by
		// 20, wrapping from full to empty, so with a max of 100 a bar at 100 goes to 0 and then
		// 20.
		if(progress == 0)
		{
			m_Statusbar.setProgress(0);
		}else if(progress == 99999)
		{
			m_Statusbar.setProgress(100);
		}else
		{
			if(m_Statusbar.getProgress() == 100) m_Statusbar.setProgress(0);
			m_Statusbar.incrementProgressBy(20);
		}
	}

	public void RunScreen()
	{
		// Opens the script screen on top; this activity is not finished here.
		Intent intent = new Intent (this, DXScriptActivity.class);
		startActivity (intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	
	@Override
	public void SCRIPT_INSTALL_FINISHED() {
		// The controller singleton is created before downloading, as on the direct path in
		// ProcessStartUp.
		DXFrameController.GetInstance();
		if(GlobalDefine.DX_DOWNLOAD)
		{
			m_downloader = MDDownloader.GetInstance();
			m_downloader.StartDownloadProcess(this,0,false);
		}
		else
		{
			RunScreen();
		}
	}

	@Override
	public void SCRIPT_INSTALL_ERROR(String strMessage) {
		// An install failure is not shown to the user; the script screen is opened anyway.
		RunScreen();
	}

	@Override
	public void DOWNLOAD_STATUS(GlobalDefine.PROGRESS_CODE nCode, int nParameter) {
		if(GlobalDefine.PROGRESS_CODE.MAIN_CODE_DOWNLOAD_START == nCode)
		{
			// nParameter is the file total here; with 5 the bar max becomes 5 and the text reads
			// "Updating... (0/5)".
			maxDnSize = nParameter;

			m_Statusbar.setProgress(0);
			m_Statusbar.setMax(nParameter);
			if(maxDnSize > 0){
				txtDown.setText(String.format("Updating... (0/%d)", maxDnSize));
			}
		}
		else if(GlobalDefine.PROGRESS_CODE.MAIN_CODE_DOWNLOAD_FILES == nCode)
		{
			// nParameter is an absolute count, not an increment, so FILES with 3 after START with
			// 5 shows "Updating... (3/5)".
			m_Statusbar.setProgress(nParameter);
			if(maxDnSize > 0){
				txtDown.setText(String.format("Updating... (%d/%d)", nParameter, maxDnSize));
			}
		}
		else if(GlobalDefine.PROGRESS_CODE.MAIN_CODE_FULL_DOWNLOAD_FINISHED == nCode)
		{
			m_Statusbar.setProgress(maxDnSize);

			// Package list building and Lua preloading both finish before RunScreen is called.
			DXFrameController.makePkgList();
			DXFrameController.preLoad(DXFrameController.GetInstance().getLuaState());

			// When the size is 0 the text keeps its previous content.
			if(maxDnSize > 0){
				txtDown.setText(String.format("Updated. (%d/%d)", maxDnSize, maxDnSize));
			}

			/// 다운로드 완료 후 실행.
			RunScreen();

		}
	}

//----------------------------------------------
// Runtime Permission
	public boolean checkPermission(Context context, String permission) {
		//checkSelfPermission() 메서드로 현재 권한 허가 상태를 확인할 수 있다.
		final int res = ContextCompat.checkSelfPermission(context, permission);
		return res == PackageManager.PERMISSION_GRANTED;
	}

	protected boolean CheckRuntimePermission() {
		// The root observer is set in onCreate, so this check must run after onCreate.
		Context aContext = ObserverManager.getObserverRoot().getApplicationContext();
		ArrayList<String> alPermission = new ArrayList<>();
		int targetSdkVersion = ObserverManager.getObserverRoot().getApplicationInfo().targetSdkVersion;

		String permissionList[];
		// The list depends on both device SDK and target SDK, and media permissions replace
		// storage only when both are 33 or higher; for example an API 30 device asks for
		// READ_PHONE_STATE, READ_PHONE_NUMBERS and WRITE_EXTERNAL_STORAGE.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU){
			permissionList = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_MEDIA_IMAGES,
					Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			permissionList = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}
		else{
			permissionList = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}

		for(String permission: permissionList) {
			if (!checkPermission(aContext, permission))
				alPermission.add(permission);
		}

		// Only permissions not yet granted are requested, and returning false tells ProcessStartUp
		// to stop until the result callback.
		if (alPermission.size() > 0) {
			RunTimePermission.getInstance()
                            .requestPermission(alPermission.toArray(new String[alPermission.size()]));

            return false;
		}
		
		return true;
	}

	private void showMsgPop(int nCallGu, String strMsg)
	{
		CcuAlertDlg btnDlg = new CcuAlertDlg(this);
		btnDlg.setTitle("Alert");
		btnDlg.setMessage(strMsg);
		btnDlg.setTextSize(14);
		btnDlg.setCancelable(false);
		
		// Only code 1 shows a dialog; any other code returns without showing anything.
		if(nCallGu == 1)
		{
			btnDlg.setPositiveButton("OK", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnDlg.dismiss();

					// OK closes the app completely: the task moves back, the activity finishes and
					// the process is killed.
					MainActivity.this.moveTaskToBack(true);
					MainActivity.this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			btnDlg.show();
		}
	}

	private void showPermissionMsgPop(String[] permission){
		String strMag = "To use this app, Please grant permission below.\n\n";
		// Builds a comma-separated label list; for example phone state plus storage gives "Phone,
		// Storage". Media permissions add no label but still add a separator.
		for(int i=0; i<permission.length; i++) {
			if (permission[i].equals(Manifest.permission.READ_PHONE_STATE) || permission[i].equals(Manifest.permission.READ_PHONE_NUMBERS)) {
				strMag += "Phone";
			} else if (permission[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				strMag += "Storage";
			}

			if(permission.length > i+1) {
				strMag +=  ", ";
			}
		}

		CcuAlertDlg btnDlg = new CcuAlertDlg(this);
		btnDlg.setTitle("Alert");
		btnDlg.setMessage(strMag);
		btnDlg.setTextSize(14);
		btnDlg.setCancelable(false);

		btnDlg.setPositiveButton("OK", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnDlg.dismiss();
					// After the user confirms, startup is retried, which checks again and requests
					// any permission still missing.
					ProcessStartUp();
				}
			});
		btnDlg.show();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A grant result of 0 is PERMISSION_GRANTED. Every permission that checkEssentialPermission
		// requires is checked here, so a denial always ends in the alert.
		if(requestCode > 0 && permissions.length > 0 && grantResults.length > 0){
			boolean bSuccess = true;
			for(int i = 0; i < permissions.length; i++)
			{
				// A denial of any phone, storage or media permission clears bSuccess; other
				// permissions in the result are not examined.
				if(permissions[i].equals(Manifest.permission.READ_PHONE_STATE) || permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS))
				{
					if (grantResults[i] != 0)
					{
						bSuccess = false;
					}
				}else if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					if (grantResults[i] != 0)
					{
						bSuccess = false;
					}
				}
				else if(permissions[i].equals(Manifest.permission.READ_MEDIA_IMAGES) || permissions[i].equals(Manifest.permission.READ_MEDIA_VIDEO) || permissions[i].equals(Manifest.permission.READ_MEDIA_AUDIO))
				{
					if (grantResults[i] != 0)
					{
						bSuccess = false;
					}
				}
			}
			if(!bSuccess)
			{
				showMsgPop(1, "To use this app, Please grant permission to write to external storage.");
			}
			// This check runs even after the alert is shown, so startup can go on under the exit
			// dialog if checkEssentialPermission accepts the current grants.
			if(DXInstaller.GetInstance().checkEssentialPermission()) ProcessStartUp();
		}
	}
}
