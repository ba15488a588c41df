/*
 * Maps integer function codes that Lua scripts request to Java handlers, which read device and app
 * information or drive the downloader, and pushes each result onto the Lua stack named by a native
 * state pointer. The constructor fills a map from code to anonymous handler. CallFunction looks up
 * the code and runs the matching handler. Handlers resolve the stack through
 * LuaStateFactory.getExistingState, so the pointer must belong to a state that already exists. One
 * shared instance is reached through GetInstance.
 */
package com.lanrilix.dxplatform.engine;

import android.os.Build;
import android.util.Log;

import com.lanrilix.deviceinfo.Check3GWifi;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxengine.LuaStateFactory;
import com.lanrilix.dxplatform.downloader.MDDownloader;
import com.lanrilix.observer.ObserverManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Holds the code-to-handler table; the DXS_ codes are the keys the constructor registers, while
 * the _DX_ values are not read anywhere in this class.
 */
public class DXStaticFunctionManager {

    public static final int DXS_IO_CREATENETENGINE = 1;
    public static final int DXS_IO_DESTROYNETENGINE = 2;
    public static final int DXS_SYS_GETSYSPATH = 3;
    public static final int DXS_SYS_GETNET = 4;
    public static final int DXS_SYS_GETIP = 5;
    public static final int DXS_OS_GETOSVERSION = 6;
    public static final int DXS_OS_GETOSTYPE = 7;
    public static final int DXS_OS_EXIT = 8;
    public static final int DXS_DXF_FILEDOWNLOAD = 9;
    public static final int DXS_DXF_FILEDOWNFINISH = 10;

    public static final int _DX_Io = 1;
    public static final int _DX_debug = 2;
    public static final int _DX_math = 3;
    public static final int _DX_Os = 4;
    public static final int _DX_Package = 5;
    public static final int _DX_string = 6;
    public static final int _DX_table = 7;
    public static final int _DX_Reg = 8;
    public static final int _DX_sys = 9;
    public static final int _DX_dfx = 10;
    public static final int _DX_frame = 11;

    /**
     * Base type for the registered handlers; each one overrides CallFunction and usually pushes
     * exactly one return value onto the given Lua state.
     */
    public class StaticFunctionCaller {
        public void CallFunction(int statePtr)
        {

        }
    }

    /**
     * Filled once in the constructor; a lookup that finds no entry makes CallFunction report
     * false.
     */
    protected HashMap<Integer, StaticFunctionCaller> m_functionList;

    protected static DXStaticFunctionManager m_instance;


    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static DXStaticFunctionManager GetInstance()
    {
        if (m_instance == null)
        {
            m_instance = new DXStaticFunctionManager();
        }
        return m_instance;
    }

    public DXStaticFunctionManager()
    {
        m_functionList = new HashMap<Integer, StaticFunctionCaller>();
        // Network engine creation is answered with a fixed false, and the destroy code below does
        // the same.
        m_functionList.put(DXS_IO_CREATENETENGINE,new StaticFunctionCaller(){public void CallFunction(int statePtr){LuaState state = LuaStateFactory.getExistingState(statePtr);state.pushBoolean(false);}});
        m_functionList.put(DXS_IO_DESTROYNETENGINE,new StaticFunctionCaller(){public void CallFunction(int statePtr){LuaState state = LuaStateFactory.getExistingState(statePtr);state.pushBoolean(false);}});
        m_functionList.put(DXS_SYS_GETSYSPATH,new StaticFunctionCaller(){public void CallFunction(int statePtr){String strRet = DXLuaEngine.GetApplicationUserPath();LuaState state = LuaStateFactory.getExistingState(statePtr);state.pushString(strRet);}});
        // Reports 1 for no connection, 3 for mobile and 2 for WIFI; because the WIFI check runs
        // last, a device reporting both gets 2.
        m_functionList.put(DXS_SYS_GETNET,new StaticFunctionCaller(){public void CallFunction(int statePtr){
            Check3GWifi chkNet = new Check3GWifi(ObserverManager.getObserverRoot());
            int netRet = 1; //네트워크 연결되어 있지 않음
            if(chkNet.isMobile())netRet = 3; //네트워크 모바일 연결
            if(chkNet.isWifi())netRet = 2; //네트워크 WIFI 연결
            LuaState state = LuaStateFactory.getExistingState(statePtr);state.pushNumber(netRet);}});
        // The inner break keeps only the first non-loopback address of each interface, but the
        // outer loop goes on, so the result is that address from the last interface that has one;
        // on any exception, or if none is found, an empty string is pushed.
        m_functionList.put(DXS_SYS_GETIP,new StaticFunctionCaller(){public void CallFunction(int statePtr){
            String ipAddr = "";
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            ipAddr = inetAddress.getHostAddress().toString();
                            break; // 인터페이스별 첫 번째 주소만 사용
                        }
                    }
                }
            } catch (Exception ex) {ex.printStackTrace(); }
            LuaState state = LuaStateFactory.getExistingState(statePtr);state.pushString(ipAddr);
        }});
        // Pushes the API level as text, so SDK_INT 33 becomes "33".
        m_functionList.put(DXS_OS_GETOSVERSION,new StaticFunctionCaller(){public void CallFunction(int statePtr){String strOSVer = String.valueOf(Build.VERSION.SDK_INT);LuaState state = LuaStateFactory.getExistingState(statePtr);state.pushString(strOSVer);}});
        // The OS type is always reported as 1.
        m_functionList.put(DXS_OS_GETOSTYPE,new StaticFunctionCaller(){public void CallFunction(int statePtr){LuaState state = LuaStateFactory.getExistingState(statePtr);state.pushNumber(1);}});
        // Ends the app through the observer root and pushes nothing back.
        m_functionList.put(DXS_OS_EXIT,new StaticFunctionCaller(){public void CallFunction(int statePtr){ObserverManager.getObserverRoot().appExit();}});
        // A number on top of the stack picks the download index, so a top value of 2.0 starts
        // process 2; any other top value starts the default process.
        m_functionList.put(DXS_DXF_FILEDOWNLOAD,new StaticFunctionCaller(){public void CallFunction(int statePtr){
            LuaState state = LuaStateFactory.getExistingState(statePtr);
            if( state.isNumber(-1) ) {
                int nIndex = (int)state.toNumber(-1);
                MDDownloader.GetInstance().StartDownloadProcess(nIndex);
            }else{
                MDDownloader.GetInstance().StartDownloadProcess();
            }
        }});
        // Releases the downloader singleton so that a later download request builds a new one.
        m_functionList.put(DXS_DXF_FILEDOWNFINISH,new StaticFunctionCaller(){public void CallFunction(int statePtr){
            MDDownloader.ReleaseInsatnce();
            LuaStateFactory.getExistingState(statePtr);
        }});
    }

    /**
     * Returns true once a handler has run and false when the code is not registered; the skip is
     * only logged.
     */
    public boolean CallFunction(int LuaStatePtr,int nArg, int StaticFunc)
    {
        StaticFunctionCaller functionCaller = m_functionList.get(StaticFunc);
        if(functionCaller != null)
        {
            functionCaller.CallFunction(LuaStatePtr);
        }
        else
        {
            Log.d("","시스템 함수 스킵" + StaticFunc);
            return false;
        }


        return true;
    }

}
