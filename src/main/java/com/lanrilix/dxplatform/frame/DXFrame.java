/*
 * Hosts a Lua-driven screen as a layout: it attaches a Lua state from the frame controller, starts
 * the root script that builds the first canvas, and forwards lifecycle, key, resize and teardown
 * events to functions on the root canvas table. The root canvas is found indirectly: the global
 * named by DXLuaEngine.DX_ROOTCANVAS_STORE holds the name of another global, and that global is
 * the canvas table. Init must run before the other script methods, since they all use m_luaState.
 * Most of them return early when the state is null or the engine is not in singleton-state mode.
 * m_status follows the lifecycle as the On* hooks run.
 */
package com.lanrilix.dxplatform.frame;

import android.content.res.AssetManager;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.DXFrameController;
import com.lanrilix.dxplatform.control.DXLayout;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.engine.DXScriptCallableObject;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DXFrame extends DXLayout implements DXScriptCallableObject {

    public enum STATUS{
        NONE,
        CREATED, // 스크립트 로딩및 인스턴스가 생성된 상태
        RESUMED,
        PAUSED,
        DESTROYED
    }

    /**
     * Set only by OnDestroy, so it marks a frame that has already been torn down.
     */
    public boolean m_isRemoved = false;
    protected String m_scriptFileName = "dxMain.lua";
    /**
     * Stays null until Init obtains a state, and is cleared again by RemoveLuaState.
     */
    protected LuaState m_luaState;
    protected STATUS m_status = STATUS.NONE;

    public DXFrame(DXLayout _parent)
    {
        super(_parent);

    }



    public LuaState GetLuaState()
    {
        return m_luaState;
    }

    /**
     * 독립 스크립트 자원을 로딩한다.
     */
    public void Init(String scrName)
    {
        // The name is stored on every call, even when a state is already attached and nothing else
        // happens.
        m_scriptFileName = scrName;
        if(m_luaState == null)
        {
            m_luaState = DXFrameController.GetInstance().getLuaState();
            if(null == m_luaState )
            {
                return;
            }

            // In singleton-state mode the root script is not started here, so the caller has to
            // start it.
            if(DXLuaEngine.IS_SINGLETONE_LUA_STATE == false)
            {
                StartRootScript(scrName);
            }
        }
    }


    /**
     * Running Root Script
     * @note DXFrame  객체 안에서는 되도록 StartRootScript() 함수 만 사용하도록 한다..
     * @param scrFile : script file (dxMain.lua)
     */
    public boolean StartRootScript(String scrFile)
    {
        // Chooses one of three startup paths by engine mode; OnCreate runs afterwards unless the
        // local package pcall fails.
        if(DXLuaEngine.DX_LOCAL_PACKAGE) {
            // Local Package 모드에서의 startup 스크립트
            m_luaState.setRootName(scrFile);
            m_luaState.SetRootLayout(this);

            m_luaState.getGlobal("UI");
            m_luaState.getField(-1, "newCanvas");
            m_luaState.pushString(scrFile);
            m_luaState.pushNumber(0);

            // 최초 시작 화면을 구축한다.
            if (0 != m_luaState.pcall(2, 1, 0)) {
                return false;
            }
        }
        else if(DXLuaEngine.DX_DEBUG_MODE) // 디버그 모드에서의 시작 루틴
        {
            // The dev flag and main name are script globals; when the flag is nil or false, no
            // canvas is built, yet OnCreate still runs and true is returned.
            m_luaState.getGlobal("m0001__dev");
            if(m_luaState.type(-1) != LuaState.LUA_TNIL) {
                boolean isDevMode = m_luaState.toBoolean(-1);
                if (true == isDevMode) {
                    m_luaState.pop(1);
                    // Dev 모드일 경우..
                    m_luaState.getGlobal("m0001__main");

                    if (m_luaState.type(-1) != LuaState.LUA_TNIL) {

                        String loadPathPrefix = "rscreen.rootMandiri.";
                        String strMainName = m_luaState.toString(-1);
                        m_luaState.pop(1);
                        // A main name of "Home" gives the startup screen
                        // "rscreen.rootMandiri.Home".
                        String startUpScreen = loadPathPrefix + strMainName;

                        m_luaState.setRootName(startUpScreen);
                        m_luaState.SetRootLayout(this);
                        m_luaState.getGlobal("UI");
                        m_luaState.getField(-1, "newCanvas");
                        m_luaState.pushString(startUpScreen);
                        m_luaState.pushNumber(0);

                        // 최초 시작 화면을 구축한다.
                        m_luaState.DbgCall(2, 1); // 에러 체크루틴을 추가 한다.
                    }
                } else {
                    //Release 모드일 경우
                    m_luaState.pop(1);

                }
            }
        }else
        {
            // 가상머신에서의 루틴
            m_luaState.setRootName(scrFile);
            m_luaState.SetRootLayout(this);

            // Strips both extensions, so "dxMain.lua" becomes package "dxMain".
            String pkgName = scrFile.replace(".lua","");
            pkgName = pkgName.replace(".dxc","");

            // Empties the stack so that NewCanvas finds only the package name and 0 as its inputs.
            m_luaState.setTop(0);
            m_luaState.pushString(pkgName);
            m_luaState.pushNumber(0);

            m_luaState.NewCanvas();
        }
        OnCreate();
        return true;
    }

    public String GetName()
    {
        return m_scriptFileName;
    }

    public STATUS GetStatus()
    {
        return m_status;
    }

    @Override
    public void PushStaticFunctions(LuaState lState)
    {
         // 공용 static 함수를 override 한다.
    }

    protected void OnCreate()
    {
        m_status = STATUS.CREATED;
    }

    protected void OnDraw()
    {

    }

    protected void OnInit()
    {

    }

    // Frame 이 활성화 될때의 처리 루틴
    protected void OnResume()
    {
        m_status = STATUS.RESUMED;
    }

    protected void OnPause()
    {
        m_status = STATUS.PAUSED;
    }


    protected void ReceiveActivityStatusEvent(String eventName, int nArg)
    {
        if(this.m_luaState == null)return;
        // The stack is put back as it was, so events leave nothing behind on it.
        int top = m_luaState.getTop();

        m_luaState.getGlobal( DXLuaEngine.DX_ROOTCANVAS_STORE);
        String rootCanvas = m_luaState.toString(-1);
        m_luaState.pop(1);
        m_luaState.getGlobal(rootCanvas);
        if( !m_luaState.isTable(-1) )
        {
            m_luaState.setTop(top);
            return;
        }
        m_luaState.getField(-1, eventName);
        if(m_luaState.isFunction(-1))
        {
            // Key events always pass nArg, even 0, while other events pass it only when it is
            // positive; an OnResume with nArg 0, for example, is called with no arguments.
            if("OnKeyEvent".equals(eventName))
            {
                m_luaState.pushNumber(nArg);
                m_luaState.DbgCall(1, 0);
            }
            else if(nArg > 0)
            {
                m_luaState.pushNumber(nArg);
                m_luaState.DbgCall(1, 0);
            }
            else
            {
                m_luaState.DbgCall(0, 0);
            }
        }
        m_luaState.setTop(top);
    }

    @Override
    public void OnDestroy()
    {
        super.OnDestroy();
        m_status = STATUS.DESTROYED;
        m_isRemoved = true;
    }



    /**
     * Running Root Script 명시적으로 destroy 함수를 호출하여 스크립트 메모리 영역을 해제 하게 한다.
     */
    public void DestroyScript()
    {
        // Calls the root canvas's destroy function and then runs a full garbage collection so the
        // script's memory is reclaimed while the state stays open.
        if( m_luaState==null || DXLuaEngine.IS_SINGLETONE_LUA_STATE == false )return; // non-singleton 스크립트는 무시함

        m_luaState.getGlobal( DXLuaEngine.DX_ROOTCANVAS_STORE );
        if(m_luaState.isNil(-1)){return;}

        String rootCanvas = m_luaState.toString(-1);
        m_luaState.pop(1);
        m_luaState.getGlobal(rootCanvas);

        if( !m_luaState.isTable(-1) )
        {
            return;
        }
        // Controller 영역에 Destroy 함수가 있는지 체크한다.
        m_luaState.getField(-1, "destroy");
        if (m_luaState.isFunction(-1)) {
            m_luaState.DbgCall(0, 0);
            m_luaState.gc(LuaState.LUA_GCCOLLECT,0);
        }
    }



    /**
     * Runs the script's destroy step before closing the state, because DestroyScript needs the
     * state to be open.
     */
    public void RemoveLuaState()
    {
        if(m_luaState == null)return;
        DestroyScript();
        m_luaState.close();
        m_luaState = null;
    }

    // DIB 서버와의 접속을 해제한다.
    public void ReleaseDibClient()
    {
        // Expects the script to define a global releaseDibClient and calls it with no arguments.
        m_luaState.getGlobal("releaseDibClient");
        if( m_luaState.isNil(-1) )
        {
            m_luaState.pushString("releaseDibClient가 정의 되지 않았습니다.");
            m_luaState.error();
        }

        m_luaState.DbgCall(0, 0);
    }

    /**
     * Passes desc as the single argument to the root canvas's OnCreate; if that function is
     * missing, a Lua error is raised with a message.
     */
    public void AttachScreen(String desc)
    {
        if(this.m_luaState == null)return;
        if( DXLuaEngine.IS_SINGLETONE_LUA_STATE == false )return; // non-singleton 스크립트는 무시함

        m_luaState.getGlobal( DXLuaEngine.DX_ROOTCANVAS_STORE );
        String rootCanvas = m_luaState.toString(-1);
        m_luaState.pop(1);
        m_luaState.getGlobal(rootCanvas);

        m_luaState.getField(-1, "OnCreate");
        if( m_luaState.isNil(-1) )
        {
            m_luaState.pushString("RootCanvas에 OnCreate 이벤트가 정의 되지 않았습니다.");
            m_luaState.error();
            return;
        }

        m_luaState.pushString(desc);
        m_luaState.DbgCall(1, 0);
    }

    /**
     * A missing OnSize is silently ignored, unlike a missing OnCreate in AttachScreen.
     */
    public void reSizeScreen()
    {
        if(m_luaState == null)return;
        if( DXLuaEngine.IS_SINGLETONE_LUA_STATE == false )return; // non-singleton 스크립트는 무시함

        m_luaState.getGlobal( DXLuaEngine.DX_ROOTCANVAS_STORE );
        String rootCanvas = m_luaState.toString(-1);
        m_luaState.pop(1);
        m_luaState.getGlobal(rootCanvas);

        m_luaState.getField(-1, "OnSize");
        if( m_luaState.isNil(-1) )
        {
            return;
        }

        m_luaState.DbgCall(0, 0);
    }

    // 파일 리드 루틴
    protected String AssetRead(String szFile)
    {
        String szTxt = null;
        AssetManager amngr = ObserverManager.getObserverRoot().getAssets();
        InputStream fileStream = null;
        try {
            // Assets are looked up under the lua folder, so "dxMain.lua" is read from
            // "lua/dxMain.lua".
            fileStream = amngr.open("lua/" + szFile);
        } catch (IOException e) {
            LogLanrilix.LogException(e);
        }

        byte[] bytes = null;
        try {
            // If opening failed, the stream is null and readAll throws; that exception is logged
            // and the method returns null.
            bytes = readAll(fileStream);
        } catch (Exception e) {
            LogLanrilix.LogException(e);
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    LogLanrilix.LogException(e);
                }
            }
        }

        if (bytes != null) {
            // Decodes with the platform default charset and trims surrounding whitespace.
            szTxt = new String(bytes).trim();
        }
        return szTxt;
    }

    /**
     * Copies the whole stream through a 4096-byte buffer until read returns -1; closing the stream
     * is left to the caller.
     */
    private static byte[] readAll(final InputStream file) throws Exception {
        final ByteArrayOutputStream output = new ByteArrayOutputStream(0x1000);

        byte[] buffer = new byte[0x1000];
        for (int len = file.read(buffer); len != -1; len = file.read(buffer)) {
            output.write(buffer, 0, len);
        }

        return output.toByteArray();
    }
}
