/*
 * Copies bundled script files from the app's assets into internal storage and reports install
 * progress and outcome. ScriptInstall first confirms the zip is listed in the asset folder, then
 * starts an AsyncTask whose background step deletes the old install directory and unzips the
 * archive. Its onPostExecute stores the current script version in SharedPreferences and fires the
 * callback, which lets HaveToScriptInstall skip later installs while the versions match. One
 * shared instance holds the callback, success flag and progress counter, which the static unzip
 * and the inner task reach through GetInstance. It also copies two loose files and checks a
 * version-dependent list of runtime permissions.
 */
package com.lanrilix.dxplatform;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.lanrilix.common.RunTimePermission;
import com.lanrilix.gdata.GlobalDefine;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.MainActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DXInstaller {
	
	/**
	 * Preference file read by HaveToScriptInstall and written by onPostExecute; both go through
	 * the application's named preferences, so they see the same stored version.
	 */
	final String PREF_KEY = "DXInstaller";
	final String PRELOAD_VERSION_KEY = "PRELOAD_VERSION";
	final String SCRIPT_VERSION_KEY = "SCRIPT_VERSION";
	
	final String ASSET_ZIP_PATH = "dxplatform";
	final String ASSET_ZIP_FILE_NAME = "dxf.zip";
	/**
	 * Must equal ASSET_ZIP_PATH plus "/" plus ASSET_ZIP_FILE_NAME: CheckScriptInstallError looks
	 * for the two parts, while unzip opens this combined path, so changing one alone lets the
	 * check pass and the open fail.
	 */
	final String ASSET_ZIP_FILE_FULL_PATH = "dxplatform/dxf.zip";
	
	protected static DXInstaller m_instance;
	public interface INSTALL_CHECK {
		public void SCRIPT_PROGRESS(int nPercent);
		public void SCRIPT_INSTALL_FINISHED();
		public void SCRIPT_INSTALL_ERROR(String errorText);
	}
	
	Dialog m_checkDlg;
	/**
	 * Set by ScriptInstall and cleared after the finish callback so one install reports completion
	 * once.
	 */
	INSTALL_CHECK m_scriptInstallCallback;
	
	/**
	 * Created lazily on first call; every later call returns the same object.
	 */
	public static DXInstaller GetInstance(){
		if( m_instance == null ) m_instance = new DXInstaller();
		return m_instance;
	}
	/**
	 * Reset to 0 at the start of each unzip and raised by one, on the UI thread, for each file
	 * entry written.
	 */
	public int nProgressIncrease = 0;
	/**
	 * Only ever set to false in the shown code, when unzip cannot open or read the archive.
	 */
	public boolean m_bScriptUnZip = true;
	public boolean HaveToScriptInstall(){
		boolean bInstall = true;
		// With the assets flag off, no install is requested whatever version is stored.
		if( GlobalDefine.DX_FROM_ASSET == false ) return false;
		
		SharedPreferences data = ObserverManager.getObserverRoot().getApplicationContext().getSharedPreferences(PREF_KEY, 0);
		String nVersion = data.getString(SCRIPT_VERSION_KEY, "");
		
		// Exact string match; any difference, older or newer, makes this return true.
		if( nVersion.equals(GlobalDefine.DX_SCRIPT_VERSION) ){
			bInstall = false;
			LogLanrilix.d(SHOW_LOG, "DXInstaller : Script 버전이 동일합니다.");
		}
		
		return bInstall;
	}
	
	/**
	 * The callback is stored before the check so the missing-asset error can reach it; on success
	 * InstallScript returns at once and the result arrives later from onPostExecute.
	 */
	public void ScriptInstall(INSTALL_CHECK callback){
		m_scriptInstallCallback = callback;
		String sError = CheckScriptInstallError();
		if( sError != null ){
			if( m_scriptInstallCallback != null ) m_scriptInstallCallback.SCRIPT_INSTALL_ERROR(sError);
		}else{
			InstallScript();
		}
	}
	
	/**
	 * dx0001 파일이 설치되어 있는지 체크된다.(dx0001.dxp, m0001.dxs)
	 */
	public boolean Checkdx0001Installed(){
		// Both files under filesDir/dxf must exist; the first missing one returns false
		// immediately.
		File fp1 = new File(ObserverManager.getObserverRoot().getFilesDir().getAbsolutePath() + "/dxf/"+"dx0001.dxp");
		LogLanrilix.d(SHOW_LOG, "DXInstaller : 파일 확인:"+fp1.getAbsolutePath() + "/" + fp1.exists());
		if( fp1.exists() == false ) return false;
		File fs1 = new File(ObserverManager.getObserverRoot().getFilesDir().getAbsolutePath() + "/dxf/"+"m0001.dxs");
		LogLanrilix.d(SHOW_LOG, "DXInstaller : 파일 확인:"+fs1.getAbsolutePath() + "/" + fs1.exists());
		if( fs1.exists() == false )	return false;
		return true;
	}
	
	/**
	 * 설치파일이 assets에 있는지 확인하는 함수.<br>
	 * error가 없으면 null.
	 */
	protected String CheckScriptInstallError(){
		String error = null;
		
		try{
			// list gives only the names directly inside the folder; a match returns null (no
			// error), while a thrown IOException or no match falls through to the error text.
			String assets[] = ObserverManager.getObserverRoot().getAssets().list(ASSET_ZIP_PATH);

			if(assets != null) {
		        for(int i=0;i<assets.length;i++){
		        	if(assets[i]!=null){
		        		if( assets[i].equals(ASSET_ZIP_FILE_NAME) ){
		        			return error;
		        		}
		        	}
		        }
		    }

		}catch(IOException e){
			LogLanrilix.LogException(e);
		}
		error = "설치파일을 찾을 수 없습니다.";
		return error;
	}

	/** 패킹되지 않은 Script가 설치된다. */
	public boolean Installdx0001Script(Context context){
		// A null context copies nothing and reports failure.
		if( context == null ) return false;
		
		// InstallSomeFile logs rather than throws on failure, so success is judged afterwards by
		// checking that both files landed.
		InstallSomeFile(context, ASSET_ZIP_PATH+"/", "dxf/", "m0001.dxs");
		InstallSomeFile(context, ASSET_ZIP_PATH+"/", "dxf/", "dx0001.dxp");

		return Checkdx0001Installed();
	}
	
	@SuppressWarnings("deprecation")
	protected void ScriptProgressCallback(int nProgress){
		if( m_scriptInstallCallback != null ){
			m_scriptInstallCallback.SCRIPT_PROGRESS(nProgress);
			m_scriptInstallCallback = null;
		}
	}
	@SuppressWarnings("deprecation")
	protected void ScriptInstallCallback(){
		LogLanrilix.d("DN_Log", "스크립트 파일 압축해제 완료.(ScriptInstallCallback)");
		if( m_scriptInstallCallback != null ){
			m_scriptInstallCallback.SCRIPT_INSTALL_FINISHED();
			m_scriptInstallCallback = null;
		}
	}

	/**
	 * Script 설치.
	 */
	protected void InstallScript(){
		// A new task per call, since an AsyncTask instance can be executed only once.
		new Installer().execute();
	}


	/** 해당 파일만 설치한다. */
	public void InstallSomeFile(Context context,String asset_path,String install_path,String filename){
		// Creates the target folder first so the FileOutputStream below has a parent to write
		// into.
		new File(context.getFilesDir() + "/"+install_path).mkdirs();
		
		// Adds a separator unless the path is empty, e.g. "dxplatform" becomes "dxplatform/" and
		// the asset opened is "dxplatform/m0001.dxs".
		if( asset_path.equals("") == false && asset_path.endsWith("/") == false )
			asset_path = asset_path + "/";
		InputStream is = null;
		FileOutputStream fos = null;
		try{
			is = context.getAssets().open(asset_path+filename);
			// available() sizes the buffer; when it returns 0, no output file is created and only
			// the input is closed.
			int nSize = is.available();
			if( nSize != 0 ){
				byte[] buffer = new byte[nSize];
				
				File outFile = new File(context.getFilesDir() + "/"+install_path, filename);
				fos = new FileOutputStream(outFile);
				
				int nRead = -1;
				while( (nRead=is.read(buffer)) != -1 ){
					fos.write(buffer,0,nRead);
				}
				// Closed here on success; the finally block closes again to cover the exception
				// path.
				fos.close();
			}
			is.close();
		}catch(IOException e){
			LogLanrilix.LogException(e);
		}finally{
			closeQuietly(fos);
			closeQuietly(is);
		}
	}

	/**
	 * Null-tolerant close that logs instead of propagating an IOException.
	 */
	private static void closeQuietly(Closeable c){
		if( c == null ) return;
		try{
			c.close();
		}catch(IOException e){
			LogLanrilix.LogException(e);
		}
	}
	
	/**
	 * Children are deleted before their directory because File.delete fails on a non-empty
	 * directory; the result reflects only the top-level delete.
	 */
	boolean DeleteRecursive(File fileOrDirectory)
	{
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    return fileOrDirectory.delete();
	}
	
	public boolean Uninstall(Context context){
		// 기존에 있던 파일은 삭제한다.
		return DeleteRecursive(new File( INSTALL_PATH));
	}

	/**
	 * Computed once when the instance is created.
	 */
	protected String INSTALL_PATH = GlobalDefine.GetAppFilePath()+"/dxf/";
	protected boolean m_installSuccess = false;
	public void Install(Context context){
		// Clearing first keeps files dropped from a newer archive from lingering.
		Uninstall(context);
		// Written on the AsyncTask worker thread and read in onPostExecute, which AsyncTask runs
		// after doInBackground completes.
		m_installSuccess = unzip(ASSET_ZIP_FILE_FULL_PATH, INSTALL_PATH);
	}
	static boolean SHOW_LOG = true;
	public void LogFileList(File curDir){
		for(File f : curDir.listFiles()){
			if(f.isDirectory())
				LogFileList(f);
		}
	}

	/**
	 * Synchronized on the class so overlapping calls extract one at a time. Progress goes to
	 * MainActivity only when the root activity's class name contains "MainActivity": 0 at start,
	 * then a count per file, then 99999 on success. Example: an archive with one directory entry
	 * and three files posts 0, 1, 2, 3, 99999.
	 */
	public static synchronized boolean unzip(String aAssetsPath, String aPath) {
		GetInstance().nProgressIncrease=0;
		ObserverManager.getObserverRoot().runOnUiThread(new Runnable() 
		{ 
			public void run() 
			{
				if (
						ObserverManager.getObserverRoot() != null
						&& ObserverManager.getObserverRoot().getClass().getSimpleName().contains("MainActivity")) {
					MainActivity act = (MainActivity) ObserverManager.getObserverRoot();
					if( act != null ){
						act.SCRIPT_PROGRESS(0);
					}
				}
			}
		}); 
		
        File outputParent = new File(aPath);
        InputStream iS = null;
		try {
			iS = ObserverManager.getObserverRoot().getAssets().open(aAssetsPath);
		} catch (IOException e1) {
			// An unopenable asset fails before any folder is created.
			GetInstance().m_bScriptUnZip = false;
			LogLanrilix.LogException(e1);
			return false;
		}

        outputParent.mkdirs();
        ZipInputStream zipInputStream = new ZipInputStream(iS);
        ZipEntry zipEntry;
        String temp = "";
        FileOutputStream outPut = null;
        try {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // Entry names are appended to the output folder; a name ending in "/" is a
                // directory entry and writes no file.
                temp = outputParent.getAbsolutePath() + File.separator + zipEntry.getName();
                     if (temp.endsWith("/")) {
                          new File(temp).mkdirs();
                     } else {

	                     // Parent folders are made only for names containing a slash; a failed
	                     // mkdirs throws and ends the loop through the IOException catch,
	                     // returning false.
	                     if (zipEntry.getName().indexOf("/") != -1) {
	                         File f = new File(temp);
	
	                         File parent = f.getParentFile();
	
	                         if (!parent.exists()) {
	                             if (!parent.mkdirs()) {
	                                 throw new IOException("Unable to create folder " + parent);
	                             }
	                         }
	                     }
	
	                     // The stream variable is reused for each entry; the finally block closes
	                     // whichever one was open when an exception hit.
	                     outPut = new FileOutputStream(temp);
	                     int len = 0;
	                     byte[] buffer = new byte[1024];
	
	                     while ((len = zipInputStream.read(buffer)) != -1) {
	                         outPut.write(buffer, 0, len);
	                     }
	
	                     outPut.flush();
	                     outPut.close();
                     
	        			ObserverManager.getObserverRoot().runOnUiThread(new Runnable() 
	        			{ 
	        				public void run() 
	        				{
	        					if (
	        							ObserverManager.getObserverRoot() != null 
	    								&& ObserverManager.getObserverRoot().getClass().getSimpleName().contains("MainActivity")) {
	        						MainActivity act = (MainActivity) ObserverManager.getObserverRoot();
	        						if( act != null ){
	        							// The increment runs inside the posted runnable, and posts
	        							// execute in order, so the values shown rise by one per
	        							// file.
	        							act.SCRIPT_PROGRESS(++GetInstance().nProgressIncrease);
	        						}
	        					}
	        				}
	        			}); 
                     }
                     
            }
            zipInputStream.close();
        } catch (FileNotFoundException e) {
        	GetInstance().m_bScriptUnZip = false;
			LogLanrilix.LogException(e);
			return false;
        } catch (IOException e) {
        	GetInstance().m_bScriptUnZip = false;
			LogLanrilix.LogException(e);
			return false;
        } finally {
        	closeQuietly(outPut);
        	closeQuietly(zipInputStream);
        }
        
		// Posted only when every entry was extracted; the catch blocks return before reaching
		// here.
		ObserverManager.getObserverRoot().runOnUiThread(new Runnable() 
		{ 
			public void run() 
			{
				LogLanrilix.d("DN_Log", "스크립트 파일 압축해제 재실행 완료.");
				if (
						ObserverManager.getObserverRoot() != null 
						&& ObserverManager.getObserverRoot().getClass().getSimpleName().contains("MainActivity")) {
					MainActivity act = (MainActivity) ObserverManager.getObserverRoot();
					if( act != null ){
						act.SCRIPT_PROGRESS(99999);
					}
				}
			}
		}); 
		return true;
	}
	public class Installer extends AsyncTask<Void,Void,Integer>{
		@Override
		protected Integer doInBackground(Void... meth) {
			// The returned 0 is not used; success travels through m_installSuccess instead.
			Install(ObserverManager.getObserverRoot());
			return 0;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer result) {
			if( m_installSuccess ){
				LogLanrilix.d("DN_Log", "스크립트 파일 압축해제 완료.(버젼저장)");
				// The version is stored only on success, so a failed install leaves
				// HaveToScriptInstall returning true next time.
				SharedPreferences saveData = ObserverManager.getObserverRoot().getSharedPreferences(DXInstaller.this.PREF_KEY, 0);
				SharedPreferences.Editor edit = saveData.edit();
				edit.putString(DXInstaller.this.SCRIPT_VERSION_KEY, GlobalDefine.DX_SCRIPT_VERSION);
				edit.commit();
				ScriptInstallCallback();
			}else{
				// On failure the callback is not cleared.
				if( m_scriptInstallCallback != null ){
					m_scriptInstallCallback.SCRIPT_INSTALL_ERROR("파일 복사를 할 수 없어 일부 화면이 실행되지 않습니다. 저장공간이 충분한지 확인해주세요.");
				}
			}
		}
	}



	public boolean checkEssentialPermission() {
		
		// The list depends on both the device SDK and the app's target SDK. Example: an SDK 33
		// device with targetSdkVersion 32 fails the first test and uses the R branch, checking
		// phone state, phone numbers and external storage write.
		int nTargetSDKVersion = ObserverManager.getObserverRoot().getApplicationInfo().targetSdkVersion;
		String[] permissionList = null;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && nTargetSDKVersion >= 33 ) {
			permissionList =
					new String[] {
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.READ_PHONE_NUMBERS,
							Manifest.permission.READ_MEDIA_IMAGES,
							Manifest.permission.READ_MEDIA_VIDEO,
							Manifest.permission.READ_MEDIA_AUDIO,
					};
		}
		else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			permissionList =
					new String[] {
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.READ_PHONE_NUMBERS,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					};
		}
		else {
			permissionList =
					new String[] {
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					};
		}


		
		// Stops at the first permission RunTimePermission reports as not granted.
		for( String strPermission : permissionList ) {
			if(! RunTimePermission.getInstance().checkPermission(strPermission) )
				return false;
		}
			
		return true;
	}

}
