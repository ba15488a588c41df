/*
 * Connects the Android host to one shared Lua script state. GetInstance creates that state and its
 * cipher key store on first use, and usually builds the runtime package list and runs the preload
 * script. The host methods pass back presses, system events, deep links, biometric results and
 * menu requests into script functions found on the root canvas or on gi.root. PushStaticFunctions
 * exposes getRawData and getUserPath to scripts under dxFrame; getRawData runs one of many host
 * actions chosen by a number. destroyInstance must clear the static state before GetInstance can
 * build a new one, and the SSL helpers install a socket factory whose trust checks go to the
 * platform default trust manager.
 */
package com.lanrilix.dxplatform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.core.content.FileProvider;

import com.lanrilix.ccu.CcuAlertDlg;
import com.lanrilix.common.BiometricPromptAct;
import com.lanrilix.deviceinfo.Check3GWifi;
import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.control.DXBase;
import com.lanrilix.dxplatform.control.DXLayout;
import com.lanrilix.dxplatform.customcontrol.DXNativeControl;
import com.lanrilix.dxplatform.downloader.MDDownloader;
import com.lanrilix.dxplatform.engine.DXCipherKeyStore;
import com.lanrilix.dxplatform.engine.DXJavaFunction;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.engine.DXScriptCallableObject;
import com.lanrilix.dxplatform.frame.DXDevice;
import com.lanrilix.gdata.GlobalDefine;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.FileDownloader;
import com.lanrilix.util.LoadingDlg;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.MainActivity;
import com.seldabex.most.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DXScriptCallableObject so PushStaticFunctions can register native functions for
 * scripts. The Lua state and the instance are static, so every caller works on the same state.
 */
public class DXFrameController implements DXScriptCallableObject {
   /**
    * Package count from the last successful makePkgList call; it stays -1 until one succeeds.
    */
   public static int m_PkgCount = -1;
   /**
    * Starts true and is cleared when the preload script fails, when no state exists, or when the
    * instance is destroyed.
    */
   public static boolean m_PreLoad = true;
   protected static LuaState m_luaState = null;
   public static DXFrameController m_instance = null;
   /**
    * Read from the observer root context while the instance is being built, so ObserverManager
    * must already have a root before the first GetInstance call.
    */
   protected SharedPreferences m_prefManager = PreferenceManager.getDefaultSharedPreferences(ObserverManager.getObserverRoot());
   protected SharedPreferences.Editor m_editor = m_prefManager.edit();
   /**
    * Set by showScreen when no script activity is ready yet; getRawData action 36 reads it and
    * clears it.
    */
   protected boolean m_isRunPushDeepLink = false;
   /**
    * Screen id and code of a deferred deep link; getRawData action 37 returns them in a table and
    * resets both.
    */
   protected String m_sLinkScreen = "";
   protected String m_sLinkCode = "";
   /**
    * Store registered under the current Lua state's native pointer; it is set only through
    * reloadCihperStore.
    */
   protected DXCipherKeyStore m_cipherStore = null;

   /**
    * Creates everything on the first call and returns the stored instance unchanged on later
    * calls. The engine flags are set before the state is created.
    */
   public static DXFrameController GetInstance() {
      if (m_instance == null) {
         DXLuaEngine.IS_SINGLETONE_LUA_STATE = true;
         if (GlobalDefine.DX_FROM_ASSET) {
            DXLuaEngine.DX_LOCAL_PACKAGE = true;
            DXLuaEngine.DX_DEBUG_MODE = false;
         }

         m_instance = new DXFrameController();
         // A state is created only when none exists; destroyInstance sets both statics to null so
         // the next call builds a fresh one.
         if (m_luaState == null) {
            m_luaState = DXLuaEngine.GetInstance().GetNewState();
            // Registers a new key store under this state's native pointer before any script runs.
            m_instance.reloadCihperStore(new DXCipherKeyStore());
            if (!GlobalDefine.DX_DOWNLOAD) {
               // On API 30 and above, loading waits on all-files access. Without it the user is
               // sent to that permission's system settings page, and neither the package list nor
               // the preload runs in this call. Because m_instance is already stored by then, a
               // later GetInstance does not repeat this branch.
               if (Build.VERSION.SDK_INT >= 30) {
                  if (!Environment.isExternalStorageManager()) {
                     CcuAlertDlg alertDialog = new CcuAlertDlg(ObserverManager.getObserverRoot());
                     alertDialog.setTitle("개발 설정");
                     alertDialog.setMessage("개발 스크립트 Push를 위한 권한 설정 필요");
                     alertDialog.setTextSize(14);
                     alertDialog.setCancelable(false);
                     alertDialog.setPositiveButton("설정하러 가기", new View.OnClickListener() {
                        public void onClick(View view) {
                           alertDialog.dismiss();
                           Uri uri = Uri.parse("package:com.seldabex.most");
                           Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", uri);
                           ObserverManager.getObserverRoot().startActivity(intent);
                        }
                     });
                     alertDialog.show();
                  } else {
                     makePkgList();
                     preLoad(m_luaState);
                  }
               } else {
                  makePkgList();
                  preLoad(m_luaState);
               }
            }
         }
      }

      return m_instance;
   }

   public static boolean IsCreatedInstance() {
      return m_instance != null;
   }

   /**
    * Asks the script's root canvas to close its connection. The global named by
    * DX_ROOTCANVAS_STORE holds the name of another global, the canvas table, and that table's
    * closeConnection function is called with no arguments.
    */
   public static void closeConnection() {
      if (m_luaState == null) {
         return;
      }
      m_luaState.getGlobal(DXLuaEngine.DX_ROOTCANVAS_STORE);
      if (m_luaState.isNil(-1)) {
         return;
      }
      String rootcanvas = m_luaState.toString(-1);
      m_luaState.pop(1);
      if (rootcanvas == null || rootcanvas.length() <= 0) {
         return;
      }
      m_luaState.getGlobal(rootcanvas);
      if (m_luaState.isNil(-1)) {
         m_luaState.pop(1);
         return;
      }
      // Stack here: the canvas table, then the field. The call consumes the function and the final
      // pop removes the table.
      m_luaState.getField(-1, "closeConnection");
      if (m_luaState.isNil(-1)) {
         m_luaState.pop(2);
         return;
      }
      m_luaState.call(0, 0);
      m_luaState.pop(1);
   }

   /**
    * Returns false only when no instance exists. Timers stop before the state closes so no timer
    * task is left calling into it. If close throws, m_luaState is still set to null, so the next
    * GetInstance always builds a new state.
    */
   public static boolean destroyInstance() {
      if (m_instance == null) {
         return false;
      }
      m_PreLoad = false;
      if (m_luaState != null) {
         TimerModule.GetInstance().StopAllTimers();
         try {
            m_luaState.close();
            m_luaState = null;
         } catch (Exception e) {
            m_luaState = null;
            LogLanrilix.LogException(e);
         }
      }

      // The engine's state is released even when this controller held none.
      DXLuaEngine.GetInstance().ReleaseLuaState();
      if (m_instance != null) {
         m_instance = null;
      }

      return true;
   }

   /**
    * Rebuilds the package count; it returns true whatever makePkgList reports.
    */
   public static boolean pkgCntCheck() {
      makePkgList();
      return true;
   }

   /**
    * Runs require("global.preLoad.preLoad") on the given state. Debug mode uses DbgCall; otherwise
    * pcall is used and a non-zero status clears m_PreLoad. A null state also clears it, and every
    * path returns 0.
    */
   public static int preLoad(LuaState luaState) {
      if (luaState != null) {
         luaState.getGlobal("require");
         if (!luaState.isNil(-1)) {
            luaState.pushString("global.preLoad.preLoad");
            if (DXLuaEngine.DX_DEBUG_MODE) {
               luaState.DbgCall(1, 0);
            } else if (luaState.pcall(1, 0, 0) != 0) {
               LogLanrilix.d("DX_LOG", "DXPlatform preLoad 실패!!");
               m_PreLoad = false;
            }
         }

         LogLanrilix.d("DX_LOG", "DXPlatform 엔진 인스턴스 생성완료!!");
      } else {
         m_PreLoad = false;
         LogLanrilix.d("DX_LOG", "DXPlatform preLoad 실패!!");
      }

      return 0;
   }

   /**
    * Returns the store read back in reloadCihperStore; it is null until the first GetInstance.
    */
   public DXCipherKeyStore getCihperStore() {
      return this.m_cipherStore;
   }

   /**
    * The store map is keyed by the Lua state's native pointer. The old entry is released first,
    * and the field is read back from the map rather than taken from the argument. m_luaState must
    * be non-null here.
    */
   public void reloadCihperStore(DXCipherKeyStore store) {
      DXCipherKeyStore.ReleaseCipherKeyStore(m_luaState.getCPtrPeer());
      DXCipherKeyStore.AddCipherKeyStoreMap(m_luaState.getCPtrPeer(), store);
      this.m_cipherStore = DXCipherKeyStore.GetCipherKeyStore(m_luaState.getCPtrPeer());
   }

   public LuaState getLuaState() {
      return m_luaState;
   }

   /**
    * These setters store a key in a fixed slot of the cipher store (1, 3 and 10 here). Calls made
    * before GetInstance has created the store are ignored.
    */
   public void SetPWD(String pwd) {
      if (this.m_cipherStore != null) {
         this.m_cipherStore.AddKey(1, pwd);
      }
   }

   public void SetAccPWD(String pwd) {
      if (this.m_cipherStore != null) {
         this.m_cipherStore.AddKey(3, pwd);
      }
   }

   public void SetHashPWD(String pwd) {
      if (this.m_cipherStore != null) {
         this.m_cipherStore.AddKey(10, pwd);
      }
   }

   /**
    * Calls the script global __Load_RunTimePKG with the package root directory and stores its
    * numeric result in m_PkgCount. Returns 1 on success, and 0 when there is no state, the
    * function is missing or the call fails.
    */
   public static int makePkgList() {
      if (m_luaState == null) {
         return 0;
      }

      m_luaState.getGlobal("__Load_RunTimePKG");
      if (m_luaState.isNil(-1)) {
         return 0;
      }

      String ROOT_PKG_DIR = null;
      // Release builds always use the app's internal files directory plus /dxf. Debug builds use
      // the same directory unless DX_DEBUG_MODE is set without DX_LOCAL_PACKAGE; in that case
      // shared storage is used.
      if (!GlobalDefine.DEBUG_MODE) {
         // RELEASE MODE
         ROOT_PKG_DIR = ObserverManager.getObserverRoot().getApplicationContext().getFilesDir().getAbsolutePath() + "/dxf";
      } else {
         // DEBUG MODE
         if (DXLuaEngine.DX_LOCAL_PACKAGE) {
            ROOT_PKG_DIR = ObserverManager.getObserverRoot().getFilesDir().toString() + "/dxf";
         } else if (DXLuaEngine.DX_DEBUG_MODE) {
            // lastIndexOf returns 0 only when the model name starts with androVM and the text does
            // not appear again later; such devices read from /mnt/shared.
            if (Build.MODEL.lastIndexOf("androVM") == 0) {
               ROOT_PKG_DIR = "/mnt/shared";
            } else {
               ROOT_PKG_DIR = "/storage/self/primary";
            }

            ROOT_PKG_DIR = ROOT_PKG_DIR + "/dxf";
         } else {
            ROOT_PKG_DIR = ObserverManager.getObserverRoot().getFilesDir().toString() + "/dxf";
         }
      }

      m_luaState.pushString(ROOT_PKG_DIR);
      if (m_luaState.pcall(1, 1, 0) != 0) {
         return 0;
      }

      // The script's result is truncated to an int, so 3.0 becomes 3.
      m_PkgCount = (int)m_luaState.toNumber(-1);
      LogLanrilix.d("DX_LOG", String.format("DXPlatform makePkgList!!(%d)", m_PkgCount));

      return 1;
   }

   /**
    * Sends the back key to the root canvas's OnBack function, found through the same name lookup
    * as closeConnection. A canvas that is missing or not a table means nothing is called.
    */
   public void BackEvent() {
      if (m_luaState == null) {
         return;
      }

      m_luaState.getGlobal(DXLuaEngine.DX_ROOTCANVAS_STORE);
      if (m_luaState.isNil(-1)) {
         return;
      }
      String rootcanvas = m_luaState.toString(-1);
      m_luaState.pop(1);
      if (rootcanvas == null) {
         return;
      }
      m_luaState.getGlobal(rootcanvas);
      if (!m_luaState.isTable(-1)) {
         m_luaState.pop(1);
         return;
      }
      m_luaState.getField(-1, "OnBack");
      if (m_luaState.isFunction(-1)) {
         m_luaState.DbgCall(0, 0);
         // OnBack may end the app (getRawData 1), which closes the state.
         if (m_luaState != null) {
            m_luaState.pop(1);
         }
      } else {
         // Pops the non-function field and the canvas table.
         m_luaState.pop(2);
      }
   }

   /**
    * Calls the script global clearWaitingCount with no arguments; the state must already exist.
    */
   public void ClearWaitingCount() {
      m_luaState.getGlobal("clearWaitingCount");
      m_luaState.DbgCall(0, 0);
   }

   /**
    * Calls gi.root.showMenu with true as its only argument.
    */
   public void showMenu() {
      m_luaState.getGlobal("gi");
      m_luaState.getField(-1, "root");
      m_luaState.getField(-1, "showMenu");
      m_luaState.pushBoolean(true);
      m_luaState.DbgCall(1, 0);
   }

   /**
    * A deep link that arrives before the script activity has finished creating is stored, and the
    * script fetches it later through getRawData actions 36 and 37. Otherwise
    * gi.root.captureShowScreen(screenId, code) runs at once.
    */
   public void showScreen(String sScreenId, String sCode) {
      if (DXScriptActivity.ACTIVE_ACTIVITY == null || !DXScriptActivity.ACTIVE_ACTIVITY.bCreate) {
         this.m_isRunPushDeepLink = true;
         this.m_sLinkScreen = sScreenId;
         this.m_sLinkCode = sCode;
      } else {
         m_luaState.getGlobal("gi");
         m_luaState.getField(-1, "root");
         m_luaState.getField(-1, "captureShowScreen");
         m_luaState.pushString(sScreenId);
         m_luaState.pushString(sCode);
         m_luaState.DbgCall(2, 0);
      }
   }

   /**
    * Runs the preload script again, then looks up OnSystem on the value at the top of the stack
    * and calls it with nGubun. A preLoad result of 0 clears m_PreLoad and skips OnSystem.
    */
   public void CallSystemPB(int nGubun) {
      if (m_luaState == null) {
         return;
      }
      if (preLoad(m_luaState) == 0) {
         m_PreLoad = false;
      } else {
         m_luaState.getField(-1, "OnSystem");
         if (m_luaState.isFunction(-1)) {
            m_luaState.pushNumber(nGubun);
            if (DXLuaEngine.DX_DEBUG_MODE) {
               m_luaState.DbgCall(1, 0);
            } else {
               m_luaState.pcall(1, 0, 0);
            }

            LogLanrilix.d("DX_MAIN", "Activity: OnSystem");
         }
      }
   }

   /**
    * callbackID is the registry reference created by getRawData action 34. If it still names a
    * function, the function gets (status, error) and the reference is released, so the same id
    * cannot fire twice. Otherwise the pushed value is popped and the reference is kept.
    */
   public void CallBiometricResult(int callbackID, boolean bStatus, String strError) {
      m_luaState.rawGetI(LuaState.LUA_REGISTRYINDEX, callbackID);
      if (m_luaState.type(-1) == LuaState.LUA_TFUNCTION) {
         m_luaState.pushBoolean(bStatus);
         m_luaState.pushString(strError);
         m_luaState.DbgCall(2, 0);
         m_luaState.LunRef(LuaState.LUA_REGISTRYINDEX, callbackID);
      } else {
         m_luaState.pop(1);
      }
   }

   /**
    * Builds the script-facing functions getRawData and getUserPath and registers them together
    * under the class name dxFrame.
    */
   @Override
   public void PushStaticFunctions(LuaState luaState) {
      ArrayList<DXJavaFunction> functions = new ArrayList<>();

      functions.add(new DXJavaFunction(luaState, "getRawData") {
         @Override
         public int execute() throws LuaException {
            // Stack argument 2 selects the action, and action arguments start at index 3. With
            // fewer than two arguments the selector is 0, which falls to the default branch and
            // returns nil.
            int nCount = L.getTop();
            int nParam = 0;
            if (nCount >= 2) {
               nParam = (int) L.toNumber(2);
            }

            String filename = "";
            switch (nParam) {
               // Shuts down in order: activity resources, the engine, both activities, then the
               // process itself, so nothing after this runs.
               case 1: {
                  DXScriptActivity.ACTIVE_ACTIVITY.removeResource();
                  destroyInstance();
                  DXScriptActivity.ACTIVE_ACTIVITY.finish();
                  ObserverManager.getObserverMain().finish();
                  android.os.Process.killProcess(android.os.Process.myPid());
               }  return 0;
               // Cases that break instead of returning end at the shared return 1 at the bottom of
               // execute.
               case 2: {
                  L.pushBoolean(GlobalDefine.DEBUG_MODE);
               }  break;
               // Argument 3 is passed on as isDelete; arguments 4 to 6 must be DXLayout objects
               // for the header, footer and root.
               case 3: {
                  boolean isDelete = L.toBoolean(3);
                  DXLayout headerObj = (DXLayout) L.toJavaObject(4);
                  DXLayout footerObj = (DXLayout) L.toJavaObject(5);
                  DXLayout rootObj = (DXLayout) L.toJavaObject(6);
                  DXScriptActivity.ACTIVE_ACTIVITY.showFooter(isDelete, headerObj.GetObject(), footerObj.GetObject(), rootObj.GetObject());
               }  return 0;
               // Converts the pixel count in argument 3 to dp through DXDevice and returns it.
               case 4: {
                  int pixel = (int)L.toNumber(3);
                  DXDevice device = DXDevice.GetInstance();
                  double dp = device.ConvertPixelToDP(pixel);
                  L.pushNumber(dp);
               }  break;
               // Argument 3 shows or hides the loading dialog. The optional argument 4 is a
               // timeout in seconds, so 15 gives 15000 ms; a missing, non-numeric or non-positive
               // value keeps the 120000 ms default.
               case 5: {
                  boolean bDisplay = L.toBoolean(3);

                  if (bDisplay) {
                     LoadingDlg.GetInstance().SetTransParentBG(true);

                     int defaultTimeOut = 120000;

                     if (L.type(4) == LuaState.LUA_TNUMBER) {
                        int timeOut = (int) L.toNumber(4);
                        if (timeOut > 0) {
                           defaultTimeOut = timeOut * 1000;
                        }
                     }

                     LoadingDlg.GetInstance().ShowDlg(ObserverManager.getObserverRoot(), defaultTimeOut);
                  } else {
                     LoadingDlg.GetInstance().CloseDlg(ObserverManager.getObserverRoot());
                  }
               }  break;
               // Argument 3 is passed to the activity's newPhoneScreen; nil does nothing.
               case 6: {
                  if (L.isNil(3)) {
                     return 0;
                  }

                  String url = L.toString(3);
                  DXScriptActivity.ACTIVE_ACTIVITY.newPhoneScreen(url);
               }  return 0;
               // Opens argument 3 with a VIEW intent and returns nothing.
               case 7: {
                  String url = L.toString(3);
                  Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                  ObserverManager.getObserverRoot().startActivity(i);
               }  return 0;
               // Passes the boolean in argument 3 to SettingInfo.SetAlwaysScreen.
               case 8: {
                  boolean bStatus = L.toBoolean(3);
                  SettingInfo.GetInstance().SetAlwaysScreen(bStatus);
               }  return 0;
               // Opens the system share chooser for plain text, with the subject from argument 3
               // and the text from argument 4.
               case 9: {
                  Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                  sharingIntent.setType("text/plain");
                  sharingIntent.putExtra(Intent.EXTRA_SUBJECT, L.toString(3));
                  sharingIntent.putExtra(Intent.EXTRA_TEXT, L.toString(4));
                  ObserverManager.getObserverRoot().startActivity(Intent.createChooser(sharingIntent, "SHARE"));
               }  break;
               // With argument 3 true, the script version is split into two-digit major, minor and
               // patch parts and printed without leading zeros, so 010203 becomes 1.2.3. Otherwise
               // the raw string is returned. The split needs at least six characters.
               case 10: {
                  boolean dotChar = L.toBoolean(3);

                  if (dotChar) {
                     String strVersion = GlobalDefine.DX_SCRIPT_VERSION;
                     String strMajor = strVersion.substring(0, 2);
                     String strMinor = strVersion.substring(2, 4);
                     String strPatch = strVersion.substring(4, 6);

                     int nMajor = Integer.parseInt(strMajor);
                     int nMinor = Integer.parseInt(strMinor);
                     int nPatch = Integer.parseInt(strPatch);

                     String strSemVer = String.format("%d.%d.%d", nMajor, nMinor, nPatch);

                     L.pushString(strSemVer);
                  } else {
                     L.pushString(GlobalDefine.DX_SCRIPT_VERSION);
                  }

                  return 1;
               }
               // insert(3) moves the top value down to index 3 and shifts the values above it.
               // newNativeControl then builds the control, and its return count is used as is.
               case 11: {
                  L.insert(3);
                  return DXNativeControl.newNativeControl(L);
               }
               // The moved table carries object, method and param fields; the native method runs
               // only when param is non-nil.
               case 12: {
                  L.insert(3);

                  L.getField(-1, "object");
                  DXNativeControl control = (DXNativeControl) L.toJavaObject(-1);
                  L.pop(1);

                  L.getField(-1, "method");
                  int method = (int) L.toNumber(-1);
                  L.pop(1);

                  L.getField(-1, "param");
                  if (L.isNil(-1) != true) {
                     control.CallNativeMethod(method);
                  }
               }  return 1;
               // Registers an event callback of the table's eventType on the native control held
               // in its object field.
               case 13: {
                  L.insert(3);

                  L.getField(-1, "object");
                  DXNativeControl control = (DXNativeControl) L.toJavaObject(-1);
                  L.pop(1);

                  L.getField(-1, "eventType");
                  int eventType = (int) L.toNumber(-1);
                  L.pop(1);

                  control.AddEventCallback(eventType);
               }  return 0;
               // Vibrates the device for 1000 ms.
               case 14: {
                  Vibrator v = (Vibrator) ObserverManager.getObserverRoot().getSystemService(Context.VIBRATOR_SERVICE);
                  v.vibrate(1000);
               }  return 0;
               // Plays the bundled cont_buy sound through the shared media player.
               case 15: {
                  LanrilixMediaPlayer.GetInstance().PlaySound("cont_buy.mp3", R.raw.cont_buy);
               }  return 0;
               // Argument table at the top of the stack: [1] repeat flag, [2] interval (truncated
               // to int), [3] callback. The callback is copied into the registry so it outlives
               // this call, and the stack is restored to its height on entry. Returns the new
               // timer id.
               case 16: {
                  final int nTop = L.getTop();
                  final boolean isRepeat = GetLuaBooleanField(L, -1, 1);
                  final int interval = (int)GetLuaDoubleField(L, -1, 2);
                  L.rawGetI(-1, 3);
                  L.pushValue(-1);
                  final int callbackRef = L.Lref(LuaState.LUA_REGISTRYINDEX);
                  L.setTop(nTop);

                  final int timerID = TimerModule.GetInstance().GetNextID();
                  TimerModuleNode timer = new TimerModuleNode(callbackRef);
                  // TimerTask runs on the timer's background thread, so the work is posted to the
                  // UI thread before the Lua state is touched.
                  TimerTask taskRunner = new TimerTask() {
                     @Override
                     public void run() {
                        ObserverManager.getObserverRoot().runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                              // Dropped when the state was closed after this run was queued.
                              if (L != m_luaState) {
                                 return;
                              }
                              // The call runs while holding the state's monitor, so it is
                              // serialised with any other code that synchronises on the same
                              // state.
                              synchronized (L) {
                                 // The callback receives the timer id; a registry value that is no
                                 // longer a function is popped and skipped.
                                 L.rawGetI(LuaState.LUA_REGISTRYINDEX, timer.CallbackID);
                                 if (L.type(-1) == LuaState.LUA_TFUNCTION) {
                                    L.pushNumber(timerID);
                                    L.DbgCall(1, 0);
                                 } else {
                                    L.pop(1);
                                 }
                              }

                              // A one-shot timer stops after its first run. A repeating timer
                              // keeps firing until action 17 or destroyInstance stops it.
                              if (isRepeat != true) {
                                 TimerModule.GetInstance().StopTimer(timerID);
                              }
                           }
                        });
                     }
                  };
                  TimerModule.GetInstance().StartTimer(isRepeat, interval, timer, taskRunner);

                  L.pushNumber(timerID);
                  return 1;
               }
               // Stops the timer whose id is in argument 3 and returns TimerModule's boolean
               // result.
               case 17: {
                  int timerID = (int)L.toNumber(3);
                  boolean bStop = TimerModule.GetInstance().StopTimer(timerID);
                  L.pushBoolean(bStop);

               } return 1;
               // Passes the rotation mode from argument 3 to the active script activity.
               case 18: {
                  int rotateMode = (int)L.toNumber(3);
                  DXScriptActivity.ACTIVE_ACTIVITY.setRotate(rotateMode);
               }  return 0;
               // Argument 3 is a DXBase whose view gets the soft keypad; argument 4 true shows the
               // keypad and false hides it.
               case 19: {
                  DXBase obj = (DXBase)L.toJavaObject(3);
                  boolean isDisplay = L.toBoolean(4);

                  if (isDisplay) {
                     DXScriptActivity.ACTIVE_ACTIVITY.keyPadShow(obj.GetObject());
                  } else {
                     DXScriptActivity.ACTIVE_ACTIVITY.keyPadHide(obj.GetObject());
                  }
               }  return 0;
               case 20: {
                  L.pushBoolean(GlobalDefine.TEST_MODE);
               }  return 1;
               case 21: {
                  String text = L.toString(3);
                  Toast.makeText(ObserverManager.getObserverRoot(), text, Toast.LENGTH_SHORT).show();
               }  return 0;
               // One-shot flag: true is returned once and the flag is reset, so later calls give
               // false until the loading dialog times out again.
               case 22: {
                  if (LoadingDlg.GetInstance().isTimeOutFinished == true) {
                     LoadingDlg.GetInstance().isTimeOutFinished = false;
                     L.pushBoolean(true);
                  } else {
                     L.pushBoolean(false);
                  }
               }  return 1;
               // Actions 23 and 24 do nothing and return no values.
               case 23: {
               }  return 0;
               case 24: {
               }  return 0;
               // Argument 3 picks a device fact: 1 the model, 2 the SDK level as text, 3 the
               // network operator name, 4 WIFI or 3G from Check3GWifi. Any other value pushes
               // nothing.
               case 25: {
                  int nInfo = (int) L.toNumber(3);

                  if (nInfo == 1) {
                     L.pushString(Build.MODEL);
                  }

                  if (nInfo == 2) {
                     L.pushString(Integer.toString(Build.VERSION.SDK_INT));
                  }

                  if (nInfo == 3) {
                     TelephonyManager manager = (TelephonyManager) ObserverManager.getObserverRoot().getSystemService(Context.TELEPHONY_SERVICE);
                     L.pushString(manager.getNetworkOperatorName());
                  }

                  if (nInfo == 4) {
                     Check3GWifi network = new Check3GWifi(ObserverManager.getObserverRoot());
                     boolean isWifi = network.isWifi();
                     if (isWifi) {
                        L.pushString("WIFI");
                     } else {
                        L.pushString("3G");
                     }
                  }
               } return 1;
               // Opens the market page for the app id in argument 3, then finishes the root
               // activity and kills the process.
               case 26: {
                  String strAppId = L.toString(3);
                  Intent i = new Intent(Intent.ACTION_VIEW);
                  i.setData(Uri.parse("market://details?id=" + strAppId));
                  ObserverManager.getObserverRoot().startActivity(i);
                  ObserverManager.getObserverRoot().finish();
                  android.os.Process.killProcess(android.os.Process.myPid());
               }  return 0;
               // Rebuilds the engine unless the downloader reports it has exited. The work is
               // posted 100 ms later on the main looper, so this execute returns to the script
               // before the state it runs on is closed.
               case 27: {
                  MDDownloader downloader = MDDownloader.GetInstance();
                  if (downloader.isExit()) {
                     return 0;
                  }

                  new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        // The old state must be destroyed before GetInstance builds the new one,
                        // which is then handed to the downloader. The package list and preload run
                        // here on the new state because GetInstance skips them when DX_DOWNLOAD is
                        // set. Without a main activity, the function returns before they run.
                        DXScriptActivity.ACTIVE_ACTIVITY.removeResource();
                        destroyInstance();
                        DXScriptActivity.ACTIVE_ACTIVITY.finish();
                        MDDownloader.GetInstance().reSetLuaState(DXFrameController.GetInstance().getLuaState());

                        MainActivity activity = (MainActivity) ObserverManager.getObserverMain();
                        if (activity == null) {
                           return;
                        }

                        makePkgList();
                        preLoad(DXFrameController.GetInstance().getLuaState());
                        activity.RunScreen();
                     }
                  }, 100);
               }  return 0;
               // Actions 28 and 31 report test-environment flags only when TEST_MODE is on, and
               // false otherwise.
               case 28: {
                  if (GlobalDefine.TEST_MODE != true) {
                     L.pushBoolean(false);
                  } else {
                     L.pushBoolean(GlobalDefine.TEST_MODE_PROD);
                  }
               }  return 1;
               // Downloads the URL in argument 3 to news.pdf while a 30 second loading dialog
               // shows; a null URL shows a toast instead.
               case 29: {
                  String sUrl = L.toString(3);
                  if (sUrl == null) {
                     Toast.makeText(ObserverManager.getObserverRoot(), "Can't open PDF File.", Toast.LENGTH_SHORT).show();
                     return 0;
                  }
                  LoadingDlg.GetInstance().ShowDlg(ObserverManager.getObserverRoot(), "PDF Downloading..", 30000);

                  String strSDPath = null;
                  String sMountState = Environment.getExternalStorageState();
                  // A mounted card uses the app's external files directory on API 30 and above,
                  // and the external storage root below that.
                  if (sMountState.equals(Environment.MEDIA_MOUNTED)) {
                     if (Build.VERSION.SDK_INT >= 30) {
                        strSDPath = ObserverManager.getObserverRoot().getExternalFilesDir(null).getAbsolutePath() + "/";
                     } else {
                        strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
                     }
                  } else {
                     strSDPath = "unmounted/";
                  }

                  // When the chosen directory does not exist, the path falls back to filename,
                  // declared at the top of execute.
                  File fPath = new File(strSDPath);
                  if (fPath.exists() != true) {
                     strSDPath = filename;
                  }

                  final String sPdfName = "news.pdf";
                  final File fPdf = new File(strSDPath + sPdfName);

                  // The download runs on its own thread. Both outcomes post back to the main
                  // looper to close the dialog, and only success opens the file.
                  Thread downloadThread = new Thread(new Runnable() {
                     @Override
                     public void run() {
                        FileDownloader downloader = new FileDownloader();
                        boolean isFinished = downloader.DownloadFile(sUrl, fPdf);

                        if (isFinished == true) {
                           new Handler(Looper.getMainLooper()).post(new Runnable() {
                              @Override
                              public void run() {
                                 LoadingDlg.GetInstance().CloseDlg(ObserverManager.getObserverRoot());

                                 Intent i = new Intent();
                                 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                 i.setAction(Intent.ACTION_VIEW);

                                 // setFlags replaces the flags set so far, so NEW_TASK is dropped
                                 // and CLEAR_TOP is kept, plus the read grant added below.
                                 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                 // From API 23 the file is shared through the app's FileProvider
                                 // with a read grant; older versions pass a plain file URI.
                                 if (Build.VERSION.SDK_INT >= 23) {
                                    Uri pdfUri = FileProvider.getUriForFile(ObserverManager.getObserverRoot(), "com.seldabex.most.fileprovider", fPdf);
                                    i.setDataAndType(pdfUri, "application/pdf");
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                 } else {
                                    i.setDataAndType(Uri.fromFile(fPdf), "application/pdf");
                                 }

                                 ObserverManager.getObserverRoot().startActivity(i);
                              }
                           });
                        } else {
                           new Handler(Looper.getMainLooper()).post(new Runnable() {
                              @Override
                              public void run() {
                                 LoadingDlg.GetInstance().CloseDlg(ObserverManager.getObserverRoot());
                              }
                           });
                        }
                     }
                  });
                  downloadThread.start();

               } return 0;
               // Opens argument 3 with a VIEW intent, then finishes the root activity and kills
               // the process.
               case 30: {
                  String url = L.toString(3);
                  Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                  ObserverManager.getObserverRoot().startActivity(i);
                  ObserverManager.getObserverRoot().finish();
                  android.os.Process.killProcess(android.os.Process.myPid());
               }  return 0;
               case 31: {
                  if (GlobalDefine.TEST_MODE != true) {
                     L.pushBoolean(false);
                  } else {
                     L.pushBoolean(GlobalDefine.TEST_MODE_DRC);
                  }
               }  return 1;
               // Argument table: [1] URL, [2] method, [3] JSON holding contentType and accept
               // header values, [4] body, [5] callback. The method defaults to POST when missing
               // or empty.
               case 32: {
                  final int nTop = L.getTop();
                  final String url = DXFrameController.GetLuaStringField(L, -1, 1);
                  final String methodArg = DXFrameController.GetLuaStringField(L, -1, 2);
                  final String contentJson = DXFrameController.GetLuaStringField(L, -1, 3);
                  final String body = DXFrameController.GetLuaStringField(L, -1, 4);
                  if (url.isEmpty()) {
                     return 1;
                  }
                  String method = (methodArg == null || methodArg.isEmpty()) ? "POST" : methodArg;

                  // The callback is kept in the registry and the stack restored before the request
                  // starts.
                  L.rawGetI(-1, 5);
                  L.pushValue(-1);
                  final int callbackRef = L.Lref(LuaState.LUA_REGISTRYINDEX);
                  L.setTop(nTop);

                  // One-element array so the worker lambda can store its result; it keeps its
                  // initial value unless a 200 response is read.
                  String[] response = {""};
                  Thread sendRequestThread = new Thread(() -> {
                     synchronized (response[0]) {
                        try {
                           // A bad URL, an IO error, malformed header JSON or a missing
                           // contentType or accept key is printed, and the response keeps its
                           // initial value.
                           URL httpReqUrl = new URL(url);
                           HttpsURLConnection connection = (HttpsURLConnection) httpReqUrl.openConnection();
                           connection.setRequestMethod(method);
                           connection.setConnectTimeout(10000);
                           connection.setReadTimeout(10000);

                           if (!contentJson.isEmpty()) {
                              JSONObject json = new JSONObject(contentJson);
                              connection.setRequestProperty("Content-Type", json.getString("contentType"));
                              connection.setRequestProperty("Accept", json.getString("accept"));
                           } else {
                              connection.setRequestProperty("Content-Type", "application/json; utf-8");
                              connection.setRequestProperty("Accept", "application/json");

                           }
                           // A body is written for every method, encoded with the platform default
                           // charset.
                           connection.setDoOutput(true);

                           OutputStream os = connection.getOutputStream();
                           byte[] input = body.getBytes();
                           os.write(input, 0, input.length);
                           os.flush();
                           os.close();

                           // Only HTTP 200 is read. Each line is trimmed and the lines are joined
                           // with no separator, so a body of {, "a":1 and } on three lines becomes
                           // {"a":1}.
                           if (connection.getResponseCode() == 200) {
                              BufferedReader br = new BufferedReader(
                                       new InputStreamReader(connection.getInputStream(), "utf-8"));
                              String responseLine = null;
                              StringBuilder builder = new StringBuilder();
                              while ((responseLine = br.readLine()) != null) {
                                 builder.append(responseLine.trim());
                              }

                              br.close();
                              response[0] = builder.toString();
                           }
                           connection.disconnect();

                        } catch (MalformedURLException e) {
                           e.printStackTrace();
                        } catch (IOException e) {
                           e.printStackTrace();
                        } catch (JSONException e) {
                           e.printStackTrace();
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  });

                  sendRequestThread.start();
                  try {
                     // join makes this call block until the request finishes or times out, so the
                     // callback and the return value both see the final response.
                     sendRequestThread.join();
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  // After the join, the callback, if it is still a function, receives the
                  // response, and the same string is also returned.
                  L.rawGetI(LuaState.LUA_REGISTRYINDEX, callbackRef);
                  if (L.type(-1) == LuaState.LUA_TFUNCTION) {
                     L.pushString(response[0]);
                     L.DbgCall(1, 0);
                  }

                  L.pushString(response[0]);
               } return 1;
               // True only on API 23 and above when weak biometrics can authenticate.
               case 33: {
                  boolean isSupport = false;
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     BiometricManager biometricManager = BiometricManager.from(ObserverManager.getObserverRoot().getApplicationContext());
                     if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                        isSupport = true;
                     };
                  }

                  L.pushBoolean(isSupport);
               }  return 1;
               // Stores the callback from slot 1 of the top table in the registry and passes the
               // reference to BiometricPromptAct. The result arrives later through
               // CallBiometricResult, which calls the callback and releases the reference.
               case 34: {
                  final int nTop = L.getTop();
                  L.rawGetI(-1, 1);
                  L.pushValue(-1);
                  final int callbackRef = L.Lref(LuaState.LUA_REGISTRYINDEX);
                  L.setTop(nTop);

                  Intent i = new Intent(ObserverManager.getObserverRoot(), BiometricPromptAct.class);
                  i.putExtra("callbackID", callbackRef);
                  ObserverManager.getObserverRoot().startActivity(i);
               }  break;
               // Argument 3 equal to 1, ignoring case, turns SHARIA_MODE on; any other string
               // turns it off.
               case 35: {
                  String strIsShaira = L.toString(3);
                  GlobalDefine.SHARIA_MODE = strIsShaira.equalsIgnoreCase("1") ? true : false;
               }  break;
               // Returns the pending deep-link flag and clears it, so each deferral by showScreen
               // is reported as true at most once.
               case 36: {
                  L.pushBoolean(GetInstance().m_isRunPushDeepLink);
                  GetInstance().m_isRunPushDeepLink = false;
               }  break;
               // Returns a table {screenNo, code} for the deferred deep link and resets both
               // strings.
               case 37: {
                  L.newTable();

                  L.pushString(GetInstance().m_sLinkScreen);
                  L.setField(-2, "screenNo");
                  L.pushString(GetInstance().m_sLinkCode);
                  L.setField(-2, "code");

                  GetInstance().m_sLinkScreen = "";
                  GetInstance().m_sLinkCode = "";
               }  break;
               default: {
                  L.pushNil();
               }  break;
            }

            return 1;
         }
      });

      // Returns the app's internal files directory with a trailing slash.
      functions.add(new DXJavaFunction(luaState, "getUserPath") {
         @Override
         public int execute() throws LuaException {
            String ROOT_PKG_DIR = ObserverManager.getObserverRoot().getApplicationContext().getFilesDir().getAbsolutePath() + "/";
            L.pushString(ROOT_PKG_DIR);
            return 1;
         }
      });

      DXLuaEngine.PushStaticFunctionAtClass(luaState, "dxFrame", functions);
   }

   /**
    * Reads t[index] from the table at stack position dictionary without metamethods, and leaves
    * the stack as it found it. A relative position such as -1 is resolved before the value is
    * pushed, so it still points at the table.
    */
   public static String
   GetLuaStringField(LuaState nState, int dictionary, int index)
   {
      nState.rawGetI(dictionary, index);
      String strValue = nState.toString(-1);
      nState.pop(1);

      return strValue;
   }

   /**
    * Same lookup as GetLuaStringField, but converts the value with toNumber.
    */
   public static double
   GetLuaDoubleField(LuaState nState, int dictionary, int index)
   {
      nState.rawGetI(dictionary, index);
      double doubleValue = nState.toNumber(-1);
      nState.pop(1);

      return doubleValue;
   }
   /**
    * Same lookup; nil gives false and any other value goes through toBoolean.
    */
   public static boolean
   GetLuaBooleanField(LuaState nState, int dictionary, int index)
   {
      nState.rawGetI(dictionary, index);
      boolean boolValue = false;
      if (nState.isNil(-1) != true) {
         boolValue = nState.toBoolean(-1);
      }
      nState.pop(1);

      return boolValue;
   }

   /**
    * call this method to set up SSL with the platform certificate checks
    *
    * @throws Exception
    */
   public static void ignoreSsl() throws Exception {
      trustAllHttpsCertificates();
   }

   /**
    * call this method to set up SSL with the platform certificate checks
    *
    * @throws Exception
    */
   private static void trustAllHttpsCertificates() throws Exception {
      // Sets a process-wide default socket factory for HttpsURLConnection, built from one miTM.
      // After this, any connection using the default factory, such as getRawData action 32, checks
      // certificates through miTM.
      TrustManager[] trustAllCerts = new TrustManager[1];
      TrustManager tm = new miTM();
      trustAllCerts[0] = tm;
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, trustAllCerts, null);
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
   }

   /**
    * Inner class for SSL certificate checks
    */
   static class miTM implements TrustManager, X509TrustManager {
      /**
       * Finds the platform's default X509 trust manager again on each call; initialising the
       * factory with a null KeyStore selects the system trust store. A security failure, or
       * finding no X509 manager, becomes a CertificateException.
       */
      private static X509TrustManager defaultTrustManager() throws CertificateException {
         try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager t : tmf.getTrustManagers()) {
               if (t instanceof X509TrustManager) {
                  return (X509TrustManager) t;
               }
            }
         } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
         }
         throw new CertificateException("No default X509TrustManager");
      }

      /**
       * Returns the default manager's accepted issuers, or an empty array when that manager cannot
       * be obtained.
       */
      public X509Certificate[] getAcceptedIssuers() {
         try {
            return defaultTrustManager().getAcceptedIssuers();
         } catch (CertificateException e) {
            return new X509Certificate[0];
         }
      }

      /**
       * Boolean form of checkServerTrusted with the auth type fixed to RSA; any exception gives
       * false.
       */
      public boolean isServerTrusted(X509Certificate[] certs) {
         try {
            checkServerTrusted(certs, "RSA");
            return true;
         } catch (Exception e) {
            return false;
         }
      }

      /**
       * Boolean form of checkClientTrusted with the auth type fixed to RSA; any exception gives
       * false.
       */
      public boolean isClientTrusted(X509Certificate[] certs) {
         try {
            checkClientTrusted(certs, "RSA");
            return true;
         } catch (Exception e) {
            return false;
         }
      }

      /**
       * Delegates to the default trust manager, so a server chain is accepted exactly when the
       * platform check accepts it.
       */
      public void checkServerTrusted(X509Certificate[] certs, String authType)
              throws CertificateException {
         defaultTrustManager().checkServerTrusted(certs, authType);
      }

      /**
       * Client chains go through the same delegation and throw whatever the default manager
       * throws.
       */
      public void checkClientTrusted(X509Certificate[] certs, String authType)
              throws CertificateException {
         defaultTrustManager().checkClientTrusted(certs, authType);
      }
   }
}
