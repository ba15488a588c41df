/*
 * Keeps the local data files in step with an update server by moving through a chain of phases:
 * fetch a version file, compare its version with the one saved in shared preferences, fetch and
 * decode a master list, drop entries whose local key already matches, then fetch a binary diff or
 * a full compressed copy for each remaining file. Each network step is queued on an
 * MDHttpDownloader thread, and that thread's result message reaches DownloadHandler, which
 * advances m_currentPhase and calls DoNextProcess again, so the phase field is the state the two
 * share. Key checks, patching, decompression and master decoding are delegated to functions of the
 * Lua global table dxf. Rebuilt files are staged under a temp folder and copied over the local
 * files only once every file has arrived, after which the new version is recorded. Errors clear
 * the temp folder and, in full mode, restart the run up to a retry limit.
 */
package com.lanrilix.dxplatform.downloader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lanrilix.ccu.CcuProgressDlg;
import com.lanrilix.common.BaseActivity;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.DXFrameController;
import com.lanrilix.dxplatform.DXScriptActivity;
import com.lanrilix.gdata.GlobalDefine;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LoadingDlg;
import com.lanrilix.util.LogLanrilix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * 다운로드 전용 데몬 클래스,
 * 이 클래스는 서버로 부터 버전을 받아온 후 버젼을 비교해 업데이트 파일을 다운로드 한다.
 */
public class MDDownloader {

    /**
     * Fetched first from the server root into the dxtemp folder; its trimmed text is taken as the
     * master file name, from which the server version is also parsed.
     */
    public static final String VERSION_FILE_NAME = "master_e.dat";
    /**
     * Filled while the version file is parsed and reused as both the remote master file name and
     * its local file name; being static, it keeps the last parsed name across instances.
     */
    public static String MASTER_FILE_NAME = "";

    /**
     * 유저 다운로드시 최종 컨펌에 사용할 코드들
     */
    public interface DOWNLOAD_CHECK {
        ///< 유저 다운로드 결과 통보 펑션 정의

        /**
         * @param eCode        다운로드 진행 상태
         * @param nCurProgress 완료된 파일 개수 or 최종 다운로드 완료 결과
         */
        void DOWNLOAD_STATUS(GlobalDefine.PROGRESS_CODE eCode, int nCurProgress);
    }

    /**
     * 접속 서버1
     */
    public static String SERVER_URL1() { return System.getProperty("most.update.url1", "http://203.0.113.10/MDDown/app/mobile_new/"); }
    /**
     * 접속 서버2
     */
    public static String SERVER_URL2() { return System.getProperty("most.update.url2", "http://update.vendor.example/MDDown/app/mobile_new/"); }

    /**
     * 접속 개발서버
     */
    public static String SERVER_URL_DEV() { return System.getProperty("most.update.urlDev", "http://203.0.113.20:1680/MDDown/app/mobile_new/"); }
    /**
     * 접속 DR 서버
     */
    public static String SERVER_URL_DRC() { return System.getProperty("most.update.urlDrc", "http://update-dr.vendor.example:1680/MDDown/app/mobile_new/"); }

    /**
     * 접속 서버1 데이터 경로
     */
    public static String SERVER_DATA_URL1() { return SERVER_URL1() + "_data/"; }
    /**
     * 접속 서버2 데이터 경로
     */
    public static String SERVER_DATA_URL2() { return SERVER_URL2() + "_data/"; }
    /**
     * 접속 개발서버 데이터 경로
     */
    public static String SERVER_DATA_URL_DEV() { return SERVER_URL_DEV() + "_data/"; }
    /**
     * 접속 DR 서버 데이터 경로
     */
    public static String SERVER_DATA_URL_DRC() { return SERVER_URL_DRC() + "_data/"; }

    /**
     * Lazily created singleton; ReleaseInsatnce stops downloads and sets it back to null.
     */
    public static MDDownloader m_instance = null;
    /**
     * Chooses the server(s) for the next run: 4 requests the version file from both servers at
     * once when no progress screen is shown, 1 uses server 1, and any other value, including 4
     * with a progress screen, uses server 2. Static, so it survives ReleaseInsatnce.
     */
    private static int m_nConnectServer = 4;

    /**
     * Cleared at every start so that the first setConnect call of a run is the one that sticks.
     */
    public static boolean m_bConnected = false;
    /**
     * Values for m_downloadMode: FULL fetches every differing file and copies it in, DIFF stops
     * after the master list is compared and reports how many entries differ.
     */
    public static final int DOWNLOAD_MODE_FULL = 0;
    public static final int DOWNLOAD_MODE_DIFF = 1;

    /**
     * 현재 다운로드 모드
     */
    protected static int m_downloadMode;

    /**
     * Creation is not synchronized; the first call binds the instance to the Lua state
     * DXFrameController holds at that moment, and later engine changes have to be passed in
     * through reSetLuaState.
     */
    public static MDDownloader GetInstance() {
        if (m_instance == null) {
            ///< 새 인스턴스 초기화
            LuaState luaState = DXFrameController.GetInstance().getLuaState();
            m_instance = new MDDownloader(luaState);
        }
        return m_instance;
    }

    public boolean isConnect() {
        return m_bConnected;
    }

    /**
     * Only the first call after a start has effect: once m_bConnected is true every later call
     * returns at once, so the recorded server number is the first one reported.
     */
    public void setConnect(boolean connect, int nServerNum) {
        if (m_bConnected) {
            return;
        }

        m_bConnected = connect;
        m_nConnectServer = nServerNum;
    }

    /**
     * Stops downloader threads and deletes the temp folder before dropping the singleton; the
     * static retry counter and server choice are kept for the next instance.
     */
    public static void ReleaseInsatnce() {
        ///< 나가기 전에 다운로드 중이면 방해가 되니 다운로드 중지명령을 보냄.
        if (m_instance != null) {
            m_instance.ClearResources(false);
        }
        m_instance = null;
    }

    /**
     * Only the reference is replaced; every dxf call in this class looks the table up on the
     * current engine each time, so nothing else needs refreshing.
     */
    public void reSetLuaState(LuaState m_luaState) {
        ///< 신버젼 루아 엔진에 재설정
        m_linkedEngine = m_luaState;
    }

    /**
     * Unlike ClearResources this calls stop() rather than interrupt(), does not wait, and leaves
     * the temp folder in place.
     */
    public void ClearConnecter() {
        if (m_connecter != null) {
            m_connecter.stop();
            m_connecter = null;
        }

        if (m_server1 != null) {
            m_server1.stop();
            m_server1 = null;
        }

        if (m_server2 != null) {
            m_server2.stop();
            m_server2 = null;
        }
    }

    /**
     * True from a start until the completion branch finishes, or until an error clears it
     * (DoErrorProcess in DIFF mode, SendEventToLuaEngine in FULL mode).
     */
    public boolean isDownloading() {
        return m_bDownloading;
    }

    /**
     * 내부적으로 다운로드 과정에서 단계를 구분하기 위한 데이터
     */
    protected enum DownloadProcess {
        /**
         * DownloadHandler moves through these in declaration order on each success message;
         * PARSE_VERSION_FILE, PARSE_MASTER_FILE and DOWNLOAD_DATA_FILES can also jump straight to
         * DOWNLOAD_COMPLETE.
         */
        DOWNLOAD_VERSION_FILE, ///< 버전파일 다운로드
        PARSE_VERSION_FILE, ///< 버전파일 해석
        DOWNLOAD_MASTER_FILE, ///< 마스터파일 다운로드
        PARSE_MASTER_FILE, ///< 마스터파일 해석
        DOWNLOAD_DATA_FILES, ///< 리소스파일 다운로드
        DOWNLOAD_COMPLETE, ///< 다운로드 완료
    }

    /**
     * 다운로드종료 후 불릴 메소드
     */
    DOWNLOAD_CHECK m_downloadCallBack = null;

    /**
     * 진행중인 다운로더 엔진
     */
    MDHttpDownloader m_connecter = null;

    /**
     * Threads for the two servers; in the two-server version step both receive the request,
     * afterwards only the one chosen by m_nConnectServer gets work.
     */
    MDHttpDownloader m_server1 = null;
    MDHttpDownloader m_server2 = null;

    /**
     * 현재 다운로드 단계
     */
    public DownloadProcess m_currentPhase = DownloadProcess.DOWNLOAD_VERSION_FILE;

    /**
     * True when a progress dialog drives the run: toasts and the loading dialog are suppressed,
     * the two-server request is not used, and PARSE_MASTER_FILE stops after showing the dialog
     * when files must be fetched, leaving continueDownload to resume.
     */
    private boolean m_bScreen = false;

    /**
     * 다운로드할 대기중 파일 리스트
     */
    ArrayList<MDDownloadFileInfo> m_serverFileList = null;

    ///< 나중에 파일 이동시 한꺼번에 처리하기 위해 따로 리스트로 관리한다.
    ArrayList<MDDownloadFileInfo> m_moveFileList = null;

    /**
     * 현재 다운로드 중인 파일
     */
    MDDownloadFileInfo m_currentFileInfo = null;

    /**
     * Number of master lines MakeFileList accepted, counted before local matches are removed.
     */
    protected int m_rawFileNum = 0;

    /**
     * Running sum of GetFileSize over the files started in the data phase; reset to 0 when that
     * phase begins.
     */
    protected int m_showMsgCount = 0;
    /**
     * Column positions in a master line: 0 file type, 1 data type, 2 file name, 3 folder, 4 key, 5
     * size, read by ParseDownloadInfoString.
     */
    final int INDEX_FILE_TYPE = 0;
    final int INDEX_DATA_TYPE = 1;
    final int INDEX_FILE_NAME = 2;
    final int INDEX_FOLDER_PATH = 3;
    final int INDEX_KEY = 4;
    final int INDEX_SIZE = 5;

    /**
     * Last non-success code from a downloader, or 3 when both servers sent skip messages; passed
     * as the status of error events. Starts at 1.
     */
    protected int m_errorCode = 1;

    protected LuaState m_linkedEngine; ///< 다운로더는 루아와 통신한다.

    /**
     * Shared-preferences file name and the keys under which the completed version (TASK_KEY) and
     * the server of the last successful run (CONNECT_SERVER) are stored.
     */
    final String DEPLOY_KEY = "__DX_Deploy_System__";
    final String TASK_KEY = "__DX_TASK_NO__";
    final String TASK_SERVER = "__DX_TASK_SERVER__";
    final String CONNECT_SERVER = "__DX_CONNECT_SERVER__";

    private boolean m_bDownloading = false;
    /**
     * Files still needing download after the comparison; progress is this value minus the
     * remaining list size.
     */
    private int m_nDnCount = 0;

    /**
     * Created during construction with no looper argument, so it is bound to the looper of the
     * thread that constructs MDDownloader, and handleMessage with every phase it triggers runs on
     * that thread.
     */
    DownloadHandler m_handler = new DownloadHandler(); ///< Handler 재정의

    /**
     * 서버의 마스터 파일 버전번호
     */
    private long m_lVerNo = 0;
    /**
     * Start and reset value for m_nReTryCount; each FULL-mode error takes one away and a start is
     * refused at zero.
     */
    public static final int DN_RETRY_COUNT = 3;
    /**
     * Static, so the remaining retries carry over across ReleaseInsatnce; reset on success or when
     * the retry button of the final failure dialog is pressed.
     */
    public static int m_nReTryCount = DN_RETRY_COUNT;
    /**
     * Counts skip messages (what == 4) in a run; the second one ends the run with error code 3.
     */
    int nSkipCnt = 0;

    /**
     * 다운로더 생성자
     *
     * @param linkedEngine 다운로드 진행상황을 통보할 빔(VM)
     */
    public MDDownloader(LuaState linkedEngine) {
        // Only stores the engine; the lists, downloader threads and phase are set up by
        // StartDownloadProcess and DoNextProcess.
        this.m_linkedEngine = linkedEngine;
    }

    /**
     * 다운로드 완료한 버전을 기록한다.
     *
     * @param taskNo 기록할 버전
     */
    public void setTaskNo(long taskNo) {
        // commit writes synchronously before returning, so the version is stored before the
        // completion events are sent.
        SharedPreferences prefs = ObserverManager.getObserverRoot().getSharedPreferences(DEPLOY_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(TASK_KEY, taskNo);
        editor.commit();

        LogLanrilix.d("DN_Log", "SET_TASK_NO - TASK(" + taskNo + ")");
    }

    /**
     * 다운로드해서 클라이언트가 가지고 있는 버전
     *
     * @return 클라이언트 버전
     */
    public long getTaskNo() {
        SharedPreferences prefs = ObserverManager.getObserverRoot().getApplicationContext().getSharedPreferences(DEPLOY_KEY, Activity.MODE_PRIVATE);
        // Returns 0 when nothing has been stored yet, so any positive server version leads to a
        // download on the first run.
        long ver = prefs.getLong(TASK_KEY, 0);

        LogLanrilix.d("DN_Log", "GET_TASK_NO - TASK(" + ver + ")");
        return ver;
    }

    /**
     * 다운로드 서버 기록
     * @param server 접속한 서버 번호
     */
    public void saveServer(int server) {
        // Written with the run's server after success; error paths write 4.
        SharedPreferences prefs = ObserverManager.getObserverRoot().getSharedPreferences(DEPLOY_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(CONNECT_SERVER, server);
        editor.commit();

        LogLanrilix.d("DN_Log", "CONNECT_SERVER - SERVER(" + server + ")");
    }

    /**
     * 기록된 다운로드 서버
     * @return 서버 번호
     */
    public int getServer() {
        SharedPreferences prefs = ObserverManager.getObserverRoot().getApplicationContext().getSharedPreferences(DEPLOY_KEY, Activity.MODE_PRIVATE);
        // Defaults to 4, the value that requests both servers.
        int nServer = prefs.getInt(CONNECT_SERVER, 4);

        LogLanrilix.d("DN_Log", "GET_TASK_NO - SERVER(" + nServer + ")");
        return nServer;
    }

    /**
     * 다운로더를 생성하고 다운로드 과정을 시작한다.
     */
    public void StartDownloadProcess() {
        // Refuses to start while a run is active or once no retries remain. Unlike the
        // three-argument overload it keeps the previous callback, screen flag and file count.
        if (m_bDownloading) {
            return;
        }
        if (m_nReTryCount <= 0) {
            return;
        }
        // Set before any work, so another start arriving during this run returns at the first
        // check.
        m_bDownloading = true;

        m_bConnected = false;
        nSkipCnt = 0;

        if (this.m_moveFileList == null) {
            this.m_moveFileList = new ArrayList<>();
        }
        // Emptying the staged list and deleting the temp folder keep files from an earlier failed
        // run from being copied over local files at completion.
        this.m_moveFileList.clear();

        String dnPath = MDDownloadFileInfo.GetTempFilePath("", "");
        DeleteDir(dnPath);

        ShowMessageDlg("Start Update!");
        LogLanrilix.d("CONNECT", "START_DN");

        ///< 프로세스를 초기화
        this.m_currentFileInfo = null;
        // DoNextProcess only queues the version file download here; the rest of the run continues
        // from handler messages.
        this.m_currentPhase = DownloadProcess.DOWNLOAD_VERSION_FILE;
        ///< 다운로더 돌리기
        DoNextProcess();
    }

    /**
     * 다운로드 모드를 정하고 다운로드 과정을 시작한다. (스크립트 dxf 다운로드 호출)
     * @param downloadCheck 다운로드 모드 (DOWNLOAD_MODE_FULL, DOWNLOAD_MODE_DIFF)
     */
    public void StartDownloadProcess(int downloadCheck) {
        // Sets the mode, then starts with whatever callback and screen setting the previous run
        // left.
        m_downloadMode = downloadCheck;
        StartDownloadProcess();
    }

    /**
     * 다운로더를 생성하고 다운로드 과정을 시작한다.
     * @param runClass 다운로드 상태를 통보받을 객체
     * @param downloadCheck 다운로드 모드
     * @param bScreen 진행 화면 표시 여부
     */
    public void StartDownloadProcess(DOWNLOAD_CHECK runClass, int downloadCheck, boolean bScreen) {
        // Same checks as the no-argument overload; in addition the start is refused while the
        // shared downloader or server 2 thread still reports running.
        if (m_bDownloading) {
            return;
        }
        if (m_nReTryCount <= 0) {
            return;
        }

        m_bDownloading = true;

        m_bConnected = false;
        nSkipCnt = 0;
        ///< 이동할 파일 리스트 초기화
        if (this.m_moveFileList == null) {
            this.m_moveFileList = new ArrayList<>();
        }
        this.m_moveFileList.clear();

        String dnPath = MDDownloadFileInfo.GetTempFilePath("", "");
        DeleteDir(dnPath);

        if (this.m_connecter != null) {
            if (this.m_connecter.isRun()) {
                Log.d("DX_LOG", "START_DOWNLOAD_PROCESS");
                return;
            }
        }

        if (this.m_server2 != null) {
            if (this.m_server2.isRun()) {
                Log.d("DX_LOG", "START_DOWNLOAD_PROCESS");
                return;
            }
        }

        m_nDnCount = 0;
        // m_bScreen must be set before DoNextProcess, because it decides toasts, thread creation
        // and server choice.
        m_bScreen = bScreen;

        if (!m_bScreen) {
            ///< 다운로드 시작 메시지 출력
            ShowMessageDlg("Start Update!");

            LoadingDlg.GetInstance().SetTransParentBG(true);
            // The loading dialog is shown only for runs without a progress screen and is closed in
            // the completion branch.
            LoadingDlg.GetInstance().ShowDlg(ObserverManager.getObserverRoot(), 3000000);
        }
        ///< 다운로드 루틴 호출
        m_downloadCallBack = runClass; ///< 통보 클래스 참조 저장
        // The callback receives every event passed through SendEventToLuaEngine, including
        // progress counts and errors.
        m_downloadMode = downloadCheck; ///< 다운로드 모드 설정

        ///< 프로세스를 초기화
        this.m_currentFileInfo = null;
        this.m_currentPhase = DownloadProcess.DOWNLOAD_VERSION_FILE;
        ///< 다운로더 돌리기

        if (bScreen) {
            LogLanrilix.d("CONNECT", "START_DN1");
        } else {
            LogLanrilix.d("CONNECT", "START_DN2");
        }
        this.DoNextProcess();
    }

    /**
     * 메시지를 로그와 토스트로 출력한다.
     *
     * @param msg 출력 메시지
     */
    protected void ShowMessageDlg(String msg) {
        Log.w("DOWNLOAD", msg);
        // The toast uses the observer root activity as its context.
        Toast.makeText(ObserverManager.getObserverRoot(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 다운로드 모드에 맞게 다운로드를 계속 진행한다.
     */
    public void continueDownload() {
        // Resumes a run stopped in PARSE_MASTER_FILE: FULL sends the success message that moves
        // the handler into the data phase, DIFF completes at once. It reads m_serverFileList, so
        // it needs the master list to have been parsed first.
        if (m_downloadMode == DOWNLOAD_MODE_FULL) {
            SendEventToLuaEngine(GlobalDefine.PROGRESS_CODE.MAIN_CODE_DOWNLOAD_START,
                    m_serverFileList.size());
            m_handler.sendEmptyMessage(100);

        } else if (m_downloadMode == DOWNLOAD_MODE_DIFF) {
            ///< 차분 다운로드시 그냥 계속 진행한다.

            this.m_currentPhase = DownloadProcess.DOWNLOAD_COMPLETE;
            this.DoNextProcess();
        }
    }

    /**
     * 정의된 단계에 맞게 다음 과정을 진행하는 루틴
     */
    public void DoNextProcess() {
        // Test and dev builds use one shared downloader for every step; otherwise, in two-server
        // mode without a progress screen, both server threads are created on the first pass. The
        // null checks keep each thread to one instance per run until ClearResources clears the
        // fields.
        if (GlobalDefine.TEST_MODE || GlobalDefine.PRODUCT_MODE_AND_DNDEV) {
            if (m_connecter == null) {
                m_connecter = new MDHttpDownloader(m_handler);
                m_connecter.start();

                LogLanrilix.d("CONNECT", "다운로드서버생성");
            }
        } else {
            if (!m_bScreen) {
                if (m_nConnectServer == 4) {
                    if (m_server1 == null) {
                        m_server1 = new MDHttpDownloader(m_handler);
                        m_server1.start();
                        LogLanrilix.d("CONNECT", "1번서버생성");
                    }

                    if (m_server2 == null) {
                        m_server2 = new MDHttpDownloader(m_handler);
                        m_server2.start();
                        LogLanrilix.d("CONNECT", "2번서버생성");
                    }
                }
            }
        }

        ///< Android 11 이상은 앱 전용 외부 저장소를 사용한다.
        String strRootPath = null;
        // Both roots get /dxtemp/ appended; the handler builds the same root for the data phase so
        // the staged names line up with those queued here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            strRootPath = ObserverManager.getObserverRoot().getExternalFilesDir(null).getAbsolutePath() + "/dxtemp/";
        } else {
            strRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dxtemp/";
        }

        // Each case either queues a download and returns, leaving the next step to a handler
        // message, or finishes synchronously and then sends itself a message or calls
        // DoNextProcess directly.
        switch (this.m_currentPhase) {
            case DOWNLOAD_VERSION_FILE:
                String masterFilePath = strRootPath + VERSION_FILE_NAME;

                ///< 버전 파일을 다운로드 받는다.
                if (!m_bScreen) {
                    ShowMessageDlg("Version Checking...");
                }

                // Test and dev builds fetch from the DR server when TEST_MODE_DRC is set,
                // otherwise from the dev server.
                if (GlobalDefine.TEST_MODE || GlobalDefine.PRODUCT_MODE_AND_DNDEV) {
                    if (GlobalDefine.TEST_MODE_DRC) {
                        m_connecter.AddDownloadInfo(SERVER_URL_DRC(), strRootPath, VERSION_FILE_NAME, masterFilePath,
                                false, false, 3);
                    } else {
                        m_connecter.AddDownloadInfo(SERVER_URL_DEV(), strRootPath, VERSION_FILE_NAME, masterFilePath,
                                false, false, 3);
                    }
                } else {
                    // In two-server mode the same version file is requested from both threads with
                    // the fifth flag set; in other modes only the chosen server is used and its
                    // thread is created on demand.
                    if (!m_bScreen && m_nConnectServer == 4) {
                        if (m_server1 != null) {
                            m_server1.AddDownloadInfo(SERVER_URL1(), strRootPath, VERSION_FILE_NAME, masterFilePath,
                                    false, true, 1);
                        }

                        if (m_server2 != null) {
                            m_server2.AddDownloadInfo(SERVER_URL2(), strRootPath, VERSION_FILE_NAME, masterFilePath,
                                    false, true, 2);
                        }
                    } else {
                        if (m_nConnectServer == 1) {
                            if (m_server1 == null) {
                                m_server1 = new MDHttpDownloader(m_handler);
                                m_server1.start();
                                LogLanrilix.d("CONNECT", "1번서버생성");
                            }

                            LogLanrilix.d("CONNECT", "1번서버연결");
                            m_server1.AddDownloadInfo(SERVER_URL1(), strRootPath, VERSION_FILE_NAME, masterFilePath,
                                    false, false, 1);
                        } else {
                            if (m_server2 == null) {
                                m_server2 = new MDHttpDownloader(m_handler);
                                m_server2.start();
                                LogLanrilix.d("CONNECT", "2번서버생성");
                            }

                            LogLanrilix.d("CONNECT", "2번서버연결");
                            m_server2.AddDownloadInfo(SERVER_URL2(), strRootPath, VERSION_FILE_NAME, masterFilePath,
                                    false, false, 2);
                        }
                    }
                }
                break;
            case PARSE_VERSION_FILE:
                if (!m_bScreen) {
                    ShowMessageDlg("Version Reading...");
                }

                masterFilePath = strRootPath + VERSION_FILE_NAME;

                ///< 버전 파일에서 서버의 마스터 파일 이름을 읽는다.
                byte[] bytMasterFileName = this.ReadFileToBytes(new File(masterFilePath));

                // Defaults to success; a missing or blank version file turns it into code 2, which
                // the handler treats as an error. The condition below also stores the trimmed text
                // in MASTER_FILE_NAME. Example: content main_1024_e.dat gives version 1024.
                int nMsg = 100;

                ///< main_버전번호_e.dat 형식의 마스터 파일 명
                if (bytMasterFileName == null || (MASTER_FILE_NAME = new String(bytMasterFileName).trim()).equals("")) {
                    nMsg = 2;
                } else {
                    ///< 버젼번호를 확보
                    try {
                        // Removes the fixed prefix and suffix; any other text left over fails to
                        // parse and is reported directly as code 2.
                        this.m_lVerNo = Long.parseLong(MASTER_FILE_NAME.replace("main_", "").replace("_e.dat", ""));
                    } catch (NumberFormatException e) {
                        m_handler.sendEmptyMessage(2);
                        break;
                    }

                    ///< 클라이언트 버전정보와 비교 후 필요하면 다운로드 진행
                    if (getTaskNo() >= this.m_lVerNo) {
                        ///< 서버버전과 클라이언트 버전이 같거나 클라이언트가 높으면 작업 중지
                        this.m_currentPhase = DownloadProcess.DOWNLOAD_COMPLETE;
                        // Local version equal or newer: go straight to completion, which copies
                        // nothing because the staged list is empty, and stores m_lVerNo again.
                        this.DoNextProcess();
                        return;
                    }
                }

                // On success the handler advances to DOWNLOAD_MASTER_FILE.
                m_handler.sendEmptyMessage(nMsg);
                break;
            case DOWNLOAD_MASTER_FILE:
                if (!m_bScreen) {
                    ShowMessageDlg("Master Checking...");
                }
                // The name read in the version step is both the remote file name and the local
                // file under dxtemp.
                masterFilePath = strRootPath + MASTER_FILE_NAME;

                if (GlobalDefine.TEST_MODE || GlobalDefine.PRODUCT_MODE_AND_DNDEV) {
                    if (GlobalDefine.TEST_MODE_DRC) {
                        m_connecter.AddDownloadInfo(SERVER_URL_DRC(), strRootPath, MASTER_FILE_NAME, masterFilePath,
                                false, false, 1);
                    } else {
                        m_connecter.AddDownloadInfo(SERVER_URL_DEV(), strRootPath, MASTER_FILE_NAME, masterFilePath,
                                false, false, 1);
                    }
                } else {
                    // Outside test builds only one server is used here; any value other than 1,
                    // including 4, goes to server 2.
                    if (m_nConnectServer == 1) {
                        if (m_server1 != null) {
                            m_server1.AddDownloadInfo(SERVER_URL1(), strRootPath, MASTER_FILE_NAME, masterFilePath,
                                    false, false, 1);
                        }
                    } else {
                        if (m_server2 != null) {
                            m_server2.AddDownloadInfo(SERVER_URL2(), strRootPath, MASTER_FILE_NAME, masterFilePath,
                                    false, false, 2);
                        }
                    }
                }
                break;
            case PARSE_MASTER_FILE:
                if (!m_bScreen) {
                    ShowMessageDlg("Master Reading...");
                }

                masterFilePath = strRootPath + MASTER_FILE_NAME;

                ///< 마스터 파일을 파싱
                String strMasterData = this.ReadEncyptFileToString(masterFilePath);
                // The server entries are built before local files are scanned, because
                // RemoveSameFileListAtServerFiles needs both lists.
                this.MakeFileList(strMasterData);

                ///< 로컬 파일을 생성
                MakeLocalFileList();

                ///< 서버 파일 리스트와 로컬과 비교해 필요한 파일만 정리
                RemoveSameFileListAtServerFiles();

                ///< 로컬&서버 파일 비교 후 다운로드 파일 카운트가 계산되면 로딩 다이얼로그를 화면에 띄운다.
                m_nDnCount = this.m_serverFileList.size();

                LogLanrilix.d("CONNECT", String.format("DN_CNT: %d", m_nDnCount));

                // With a progress screen and files to fetch the run stops here after showing the
                // dialog with the count. Otherwise the start event reports the count, FULL mode
                // advances through the handler, and DIFF mode completes immediately.
                if (m_nDnCount > 0 && m_bScreen) {
                    BaseActivity bActivity = CcuProgressDlg.getTopMostBaseActivity();
                    if (bActivity != null) {
                        CcuProgressDlg.showProgressDlg(bActivity, m_nDnCount, true); // real progress
                    }

                    return;
                } else {
                    this.SendEventToLuaEngine(GlobalDefine.PROGRESS_CODE.MAIN_CODE_DOWNLOAD_START,
                            this.m_serverFileList.size());

                    if (m_downloadMode == DOWNLOAD_MODE_FULL) {
                        m_handler.sendEmptyMessage(100);

                    } else if (m_downloadMode == DOWNLOAD_MODE_DIFF) {
                        ///< 차분 다운로드시 그냥 계속 진행한다.

                        this.m_currentPhase = DownloadProcess.DOWNLOAD_COMPLETE;
                        this.DoNextProcess();
                    }
                }

                break;
            case DOWNLOAD_DATA_FILES:
                ///< 다운로드된 진행 파일 카운트 만큼 프로그래스 상태를 갱신한다.
                if (m_bScreen) {
                    BaseActivity bActivity = CcuProgressDlg.getTopMostBaseActivity();
                    if (bActivity != null) {
                        CcuProgressDlg.incProgressDlg(bActivity, m_nDnCount - this.m_serverFileList.size());
                    }
                }
                // Reports finished files; example: 5 files to fetch with 3 still listed reports 2.
                this.SendEventToLuaEngine(GlobalDefine.PROGRESS_CODE.MAIN_CODE_DOWNLOAD_FILES,
                        m_nDnCount - this.m_serverFileList.size());

                ///< 패치가 끝난 파일은 대기 리스트에서 제거한다.
                if (this.m_currentFileInfo != null) {
                    // patchStep 2 means the diff was applied; a patched entry stays at the head
                    // while its diff downloads, so it is removed only now. Full downloads leave
                    // the list before queuing and never reach this check with step 2.
                    if (this.m_currentFileInfo.patchStep == 2) {
                        if (this.m_serverFileList != null
                                && this.m_serverFileList.size() > 0) {
                            this.m_serverFileList.remove(0);
                        }
                    }
                }

                String strMasterFilePath = strRootPath + "dxf/";
                if (this.m_serverFileList.size() > 0) {
                    this.m_currentFileInfo = this.m_serverFileList.get(0);
                    m_showMsgCount += this.m_currentFileInfo.GetFileSize();
                    // A diff is tried only while patchStep is -1: it becomes 0 when the diff is
                    // queued and 1 if the diff fails, after which patchCheck turns false and the
                    // next pass fetches the full .bz2 instead.
                    this.m_currentFileInfo.patchCheck = this.m_currentFileInfo.patchCheck && (this.m_currentFileInfo.patchStep == -1);

                    if (this.m_currentFileInfo.patchCheck) {
                        // The diff's remote name is name.serverKey.localKey.dif under the file's
                        // own folder on the data URL, so the server must hold a diff for this
                        // exact pair of keys.
                        this.m_currentFileInfo.patchStep = 0;

                        if (GlobalDefine.TEST_MODE || GlobalDefine.PRODUCT_MODE_AND_DNDEV) {
                            if (GlobalDefine.TEST_MODE_DRC) {
                                m_connecter.AddDownloadInfo(SERVER_DATA_URL_DRC() + this.m_currentFileInfo.fileName + "/", strMasterFilePath,
                                        this.m_currentFileInfo.fileName + "." + this.m_currentFileInfo.fileHashKey
                                                + "." + this.m_currentFileInfo.localHashKey + ".dif", this.m_currentFileInfo.localTempPath, true, false, 1);
                            } else {
                                m_connecter.AddDownloadInfo(SERVER_DATA_URL_DEV() + this.m_currentFileInfo.fileName + "/", strMasterFilePath,
                                        this.m_currentFileInfo.fileName + "." + this.m_currentFileInfo.fileHashKey
                                                + "." + this.m_currentFileInfo.localHashKey + ".dif", this.m_currentFileInfo.localTempPath, true, false, 1);
                            }
                        } else {
                            if (m_nConnectServer == 1) {
                                if (m_server1 != null) {
                                    m_server1.AddDownloadInfo(SERVER_DATA_URL1() + this.m_currentFileInfo.fileName + "/", strMasterFilePath,
                                            this.m_currentFileInfo.fileName + "." + this.m_currentFileInfo.fileHashKey
                                                    + "." + this.m_currentFileInfo.localHashKey + ".dif", this.m_currentFileInfo.localTempPath, true, false, 1);
                                }
                            } else {
                                if (m_server2 != null) {
                                    m_server2.AddDownloadInfo(SERVER_DATA_URL2() + this.m_currentFileInfo.fileName + "/", strMasterFilePath,
                                            this.m_currentFileInfo.fileName + "." + this.m_currentFileInfo.fileHashKey
                                                    + "." + this.m_currentFileInfo.localHashKey + ".dif", this.m_currentFileInfo.localTempPath, true, false, 2);
                                }
                            }
                        }

                    } else {
                        ///< 현재 다운로드를 담당할 엔진
                        this.m_serverFileList.remove(0);

                        // The full copy is name.key.bz2; the entry leaves the list before queuing,
                        // so the handler's next DoNextProcess moves on to the following file.
                        if (GlobalDefine.TEST_MODE || GlobalDefine.PRODUCT_MODE_AND_DNDEV) {
                            if (GlobalDefine.TEST_MODE_DRC) {
                                m_connecter.AddDownloadInfo(SERVER_DATA_URL_DRC() + this.m_currentFileInfo.fileName + "/", strMasterFilePath,
                                        this.m_currentFileInfo.fileName + "." + this.m_currentFileInfo.fileHashKey
                                                + ".bz2", this.m_currentFileInfo.localTempPath, false, false, 1);
                            } else {
                                m_connecter.AddDownloadInfo(SERVER_DATA_URL_DEV() + this.m_currentFileInfo.fileName + "/", strMasterFilePath,
                                        this.m_currentFileInfo.fileName + "." + this.m_currentFileInfo.fileHashKey
                                                + ".bz2", this.m_currentFileInfo.localTempPath, false, false, 1);
                            }
                        } else {
                            if (m_nConnectServer == 1) {
                                if (m_server1 != null) {
                                    m_server1.AddDownloadInfo(SERVER_DATA_URL1() + this.m_currentFileInfo.fileName + "/", strMasterFilePath,
                                            this.m_currentFileInfo.fileName + "." + this.m_currentFileInfo.fileHashKey
                                                    + ".bz2", this.m_currentFileInfo.localTempPath, false, false, 1);
                                }
                            } else {
                                if (m_server2 != null) {
                                    m_server2.AddDownloadInfo(SERVER_DATA_URL2() + this.m_currentFileInfo.fileName + "/", strMasterFilePath,
                                            this.m_currentFileInfo.fileName + "." + this.m_currentFileInfo.fileHashKey
                                                    + ".bz2", this.m_currentFileInfo.localTempPath, false, false, 2);
                                }
                            }
                        }
                    }
                } else {
                    ///< 다운로드할 파일이 없으면 이리루 들어온다.
                    this.m_currentPhase = DownloadProcess.DOWNLOAD_COMPLETE;
                    // An empty list, whether from the start or after the last file, falls into the
                    // completion branch.
                    this.DoNextProcess();
                }
                break;
            default:
                ///< 최종적으로는 로컬 파일들을 덮어씌우는 작업을 한다
                boolean bMovedAll = moveFiles();

                // A copy failure ends the run through DoErrorProcess, which deletes the temp
                // folder; files copied before the failure stay overwritten.
                if (!bMovedAll) {
                    this.DoErrorProcess();
                } else {
                    // Stores the server the run used, resets the retry budget and, when a version
                    // was read, records it so the next comparison skips this version.
                    saveServer(m_nConnectServer);
                    LogLanrilix.d("CONNECT", "COMPLETE");
                    m_nReTryCount = DN_RETRY_COUNT;

                    if (0 < m_lVerNo) {
                        setTaskNo(m_lVerNo);
                    }

                    ///< 이동 처리 성공시 완료 신호를 보낸다.
                    ClearResources(true);

                    // FULL reports the success code; DIFF reports how many entries differ, which
                    // is the list left by the comparison because DIFF never enters the data phase.
                    if (m_downloadMode == DOWNLOAD_MODE_FULL) {
                        SendEventToLuaEngine(GlobalDefine.PROGRESS_CODE.MAIN_CODE_FULL_DOWNLOAD_FINISHED,
                                GlobalDefine.PROGRESS_CODE.SUB_CODE_DOWNLOAD_FINISHED_SUCESS.GetCode());
                    } else if (m_downloadMode == DOWNLOAD_MODE_DIFF) {
                        ArrayList<MDDownloadFileInfo> serverFileList = this.m_serverFileList;
                        SendEventToLuaEngine(GlobalDefine.PROGRESS_CODE.MAIN_CODE_DIFF_DOWNLOAD_FINISHED,
                                serverFileList != null ? serverFileList.size() : 0);
                    }

                    ///< 다운로드할 것이 있었다면 프로그래스 창과 로딩 다이얼로그를 닫아준다.
                    if (m_nDnCount > 0 && m_bScreen) {
                        // With a progress screen and fetched files, both dialogs close and the
                        // connection is closed 100 ms later on the main looper.
                        BaseActivity bActivity = CcuProgressDlg.getTopMostBaseActivity();
                        if (bActivity != null) {
                            CcuProgressDlg.closeProgressDlg(bActivity);
                        }

                        LoadingDlg.GetInstance().CloseDlg(ObserverManager.getObserverRoot());

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                DXFrameController.closeConnection();
                            }
                        }, 100);
                    } else {
                        // A screen run with nothing fetched sends OnResume to the active script
                        // activity when the root activity is not the main one.
                        if (m_bScreen && ObserverManager.getObserverMain() != null) {
                            if (ObserverManager.getObserverRoot() != ObserverManager.getObserverMain()) {
                                DXScriptActivity.ACTIVE_ACTIVITY.SendCurrentStatus("OnResume", 0);
                            }
                        }
                    }

                    if (!m_bScreen) {
                        LoadingDlg.GetInstance().CloseDlg(ObserverManager.getObserverRoot());
                    }

                    // Cleared last, after events and dialogs, so isDownloading stays true while
                    // callbacks run.
                    m_bDownloading = false;
                }
                break;
        }
    }

    /**
     * 이동시킬 리스트의 파일들을 로컬 경로로 덮어씌우는 작업
     *
     * @return 무결성 판별 값
     */
    private boolean moveFiles() {
        boolean bResult = true;

        int nSize = m_moveFileList.size();
        // Copies each staged .org file over its local path in list order with
        // FileChannel.transferTo; the output stream truncates the target first, and the handler
        // creates the target's folder before staging. Stops at the first IOException and returns
        // false; an empty list returns true.
        for (int nIndex = 0; nIndex < nSize; nIndex++) {
            MDDownloadFileInfo fileInfo = m_moveFileList.get(nIndex);
            try (FileInputStream fis = new FileInputStream(fileInfo.localTempPath);
                 FileOutputStream fos = new FileOutputStream(fileInfo.localFullPath)) {

                FileChannel inChel = fis.getChannel();
                FileChannel outChel = fos.getChannel();

                inChel.transferTo(0, inChel.size(), outChel);
            } catch (IOException e) {
                e.printStackTrace();
                bResult = false;
                break;
            }
        }

        return bResult;
    }

    /**
     * 서버용 파일 리스트에서 로컬에도 같은 이름과 체크섬 값을 가지는 파일은 다운로드 리스트에서 삭제한다.
     */
    protected void RemoveSameFileListAtServerFiles() {
        MDDownloadFileInfo serverFileInfo = null;

        // For each server entry dxf.getFileCheckKey(local path, server key) answers whether the
        // local file matches. A known local file that matches removes the entry and steps the
        // index back so the next entry is not skipped; a known file that differs is marked for
        // patching with its local key; an entry with no local file stays for a full download.
        for (int nIndex = 0; nIndex < this.m_serverFileList.size(); nIndex++) {
            serverFileInfo = this.m_serverFileList.get(nIndex);

            ///< 로컬 리스트에 같은 이름이 있는지 검색
            MDDownloadFileInfo findFileInfo = this.m_localFileList.get(serverFileInfo.fileName);

            // Saves the Lua stack top and restores it after reading the result, so each pass
            // leaves the stack as it found it; every dxf call in this class follows this pattern.
            int top = m_linkedEngine.getTop();
            m_linkedEngine.getGlobal("dxf");
            m_linkedEngine.getField(-1, "getFileCheckKey");
            m_linkedEngine.pushString(serverFileInfo.localFullPath);
            m_linkedEngine.pushString(serverFileInfo.fileHashKey);
            m_linkedEngine.DbgCall(2, 1);
            boolean equal = m_linkedEngine.toBoolean(-1);
            m_linkedEngine.setTop(top);


            if ((findFileInfo != null) && equal) ///< 키가 같은 같은 이름을 가진 파일이 있다면 다운로드 하지 않는다.
            {
                this.m_serverFileList.remove(nIndex);
                nIndex -= 1;
            } else if ((findFileInfo != null) && (equal == false)) {
                ///< 파일 이름은 있는데 키가 틀린 경우 patch 다운로드를 한다.
                ///< 차분 파일을 받아 bsPatch로 로컬 기존 파일과 머지한다.
                serverFileInfo.patchCheck = true;
                serverFileInfo.localHashKey = findFileInfo.localHashKey;
                this.m_serverFileList.set(nIndex, serverFileInfo);
            }
        }

        Log.e("", "서버와 키가 상이한 파일 목록 :" + this.m_serverFileList.size());
    }

    /***
     * 로컬 파일 이름별 파일 정보
     */
    HashMap<String, MDDownloadFileInfo> m_localFileList = null;

    /**
     * 로컬 파일들을 읽어 리스트를 만들어 준다.
     */
    protected void MakeLocalFileList() {

        if (this.m_localFileList == null) {
            this.m_localFileList = new HashMap<>();
        }
        // Rebuilt from scratch on every run so deleted or changed local files are not remembered.
        this.m_localFileList.clear();

        String strFolderPath = MDDownloadFileInfo.GetParsedFilePath(
                "", "");

        this.AddChildFileListToRawList(strFolderPath);
    }

    /**
     * 폴더 리스트 갱신 함수(내부에서만 사용한다.)
     *
     * @param strFolderPath 폴더 경로
     */
    private void AddChildFileListToRawList(String strFolderPath) {
        // A path that is not a folder, or a folder that is empty or unreadable, adds nothing.
        File folderInfo = new File(strFolderPath);
        if (!folderInfo.isDirectory()) {
            return;
        }

        File[] childInfos = folderInfo.listFiles();
        if ((childInfos == null) || (childInfos.length == 0)) {
            return;
        }

        MDDownloadFileInfo fileInfo = null;
        File fileObj = null;
        // Recurses into subfolders; the map is keyed by file name only, so a later file with the
        // same name in another folder replaces the earlier entry.
        for (int nIndex = 0; nIndex < childInfos.length; nIndex++) {
            fileObj = childInfos[nIndex];
            if (fileObj.isDirectory()) {
                this.AddChildFileListToRawList(fileObj.getAbsolutePath());
            } else {
                fileInfo = MDDownloadFileInfo.GetFileInfoByFileObject(m_linkedEngine, fileObj);
                ///< 파일 무결성 체크섬 키를 생성
                int top = m_linkedEngine.getTop();
                m_linkedEngine.getGlobal("dxf");
                m_linkedEngine.getField(-1, "getFileKey");
                m_linkedEngine.pushString(fileInfo.localFullPath);
                m_linkedEngine.DbgCall(1, 1);
                // The key from dxf.getFileKey is later copied into the server entry and becomes
                // part of the diff file name.
                fileInfo.localHashKey = m_linkedEngine.toString(-1);
                m_linkedEngine.setTop(top);

                this.m_localFileList.put(fileInfo.fileName, fileInfo);
            }
        }
    }

    /**
     * 서버에서 접속중인 핸들러에게 온 메시지를 처리하는 핸들러 베이스 클래스
     */
    public class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A skip is not an error code: it leaves m_errorCode and the phase alone until the
            // second skip.
            if (msg.what == 4) {
                LogLanrilix.d("CONNECT", "SKIP_SERVER");

                nSkipCnt++;
                if (nSkipCnt == 2) {
                    ///< 결국 다운로드 에러 시그널을 보냄
                    m_errorCode = 3;
                    DoErrorProcess();

                    nSkipCnt = 0;
                }

                return;
            }

            ///< 100을 제외한 메시지는 오류 코드로 기록한다.
            if (msg.what != 100) {
                // Every code except 100, including 101, overwrites m_errorCode and stores 4 as the
                // saved server.
                m_errorCode = msg.what;

                LogLanrilix.d("CONNECT", String.format("ServerError(%d)", m_errorCode));

                saveServer(4);
            }

            ///< 현재 다운로드 단계에서 오류가 나면 중지한다.
            switch (MDDownloader.this.m_currentPhase) {
                // In the first four phases 100 advances one phase and calls DoNextProcess; any
                // other code ends the run through DoErrorProcess.
                case DOWNLOAD_VERSION_FILE:
                    if (msg.what == 100) {
                        Log.w("", "DownloadHandler 메시지를 전달받았습니다. DOWNLOAD_VERSION_FILE 성공");
                        MDDownloader.this.m_currentPhase = DownloadProcess.PARSE_VERSION_FILE;
                        MDDownloader.this.DoNextProcess();
                    } else {
                        MDDownloader.this.DoErrorProcess();
                    }
                    break;
                case PARSE_VERSION_FILE:
                    if (msg.what == 100) {
                        Log.w("", "DownloadHandler 메시지를 전달받았습니다. PARSE_VERSION_FILE 성공");
                        MDDownloader.this.m_currentPhase = DownloadProcess.DOWNLOAD_MASTER_FILE;
                        MDDownloader.this.DoNextProcess();
                    } else {
                        MDDownloader.this.DoErrorProcess();
                    }
                    break;
                case DOWNLOAD_MASTER_FILE:
                    if (msg.what == 100) {
                        Log.w("", "DownloadHandler 메시지를 전달받았습니다. DOWNLOAD_MASTER_FILE 성공");
                        MDDownloader.this.m_currentPhase = DownloadProcess.PARSE_MASTER_FILE;
                        MDDownloader.this.DoNextProcess();
                    } else {
                        MDDownloader.this.DoErrorProcess();
                    }
                    break;
                case PARSE_MASTER_FILE:
                    if (msg.what == 100) {
                        Log.w("", "DownloadHandler 메시지를 전달받았습니다. PARSE_MASTER_FILE 성공");
                        MDDownloader.this.m_currentPhase = DownloadProcess.DOWNLOAD_DATA_FILES;
                        MDDownloader.this.m_showMsgCount = 0;
                        MDDownloader.this.DoNextProcess();
                    } else {
                        MDDownloader.this.DoErrorProcess();
                    }
                    break;
                case DOWNLOAD_DATA_FILES:
                    if (msg.what == 100) {
                        // The target's folder is created now, cut at the last slash of the local
                        // path, so moveFiles can open the target later.
                        String strFolder = m_currentFileInfo.localFullPath;
                        strFolder = strFolder.substring(0, strFolder.lastIndexOf("/"));
                        File file = new File(strFolder);
                        if (!file.isDirectory() || !file.exists()) {
                            file.mkdirs();
                        }
                        MDDownloadFileInfo fileinfo = new MDDownloadFileInfo();

                        String strDownloadPath;
                        // Rebuilds the dxtemp/dxf/ staging folder used when queuing; when external
                        // storage is not mounted a relative path is used.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                strDownloadPath = ObserverManager.getObserverRoot().getExternalFilesDir(null).getAbsolutePath() + "/dxtemp/dxf/";
                            } else {
                                strDownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dxtemp/dxf/";
                            }

                        } else {
                            strDownloadPath = "unmounted/dxtemp/dxf/";
                        }

                        boolean bSuccess = false;

                        // Patch path: dxf.bsPatch(local file, output .org, downloaded .dif) builds
                        // the new file. Failure sets patchStep 1 yet continues, so DoNextProcess
                        // finds the entry still at the head and fetches the full copy; success
                        // sets step 2 and stages the .org.
                        if (MDDownloader.this.m_currentFileInfo.patchCheck) {
                            ///< 받은 차분 파일을 로컬 파일에 패치해 .org 파일을 만든다.
                            fileinfo.localFullPath = m_currentFileInfo.localFullPath;
                            fileinfo.localTempPath = strDownloadPath + MDDownloader.this.m_currentFileInfo.fileName
                                    + "." + MDDownloader.this.m_currentFileInfo.fileHashKey + ".org";

                            int top = MDDownloader.this.m_linkedEngine.getTop();
                            MDDownloader.this.m_linkedEngine.getGlobal("dxf");
                            MDDownloader.this.m_linkedEngine.getField(-1, "bsPatch");
                            MDDownloader.this.m_linkedEngine.pushString(m_currentFileInfo.localFullPath);
                            MDDownloader.this.m_linkedEngine.pushString(fileinfo.localTempPath);
                            MDDownloader.this.m_linkedEngine.pushString(strDownloadPath + MDDownloader.this.m_currentFileInfo.fileName
                                    + "." + MDDownloader.this.m_currentFileInfo.fileHashKey + "." + MDDownloader.this.m_currentFileInfo.localHashKey + ".dif");
                            MDDownloader.this.m_linkedEngine.DbgCall(3, 1);
                            bSuccess = MDDownloader.this.m_linkedEngine.toBoolean(-1);
                            MDDownloader.this.m_linkedEngine.setTop(top);

                            if (!bSuccess) {
                                MDDownloader.this.m_currentFileInfo.patchStep = 1;
                                ///< 패치 실패시 전체 파일을 다시 받는다.
                                bSuccess = true;
                            } else {
                                MDDownloader.this.m_currentFileInfo.patchStep = 2;
                                MDDownloader.this.m_moveFileList.add(fileinfo);
                            }
                        } else {
                            ///< 받은 bz2 파일의 압축을 풀어 .org 파일을 만든다.
                            fileinfo.localFullPath = m_currentFileInfo.localFullPath;
                            fileinfo.localTempPath = strDownloadPath + MDDownloader.this.m_currentFileInfo.fileName
                                    + "." + MDDownloader.this.m_currentFileInfo.fileHashKey + ".org";

                            // Full path: dxf.deCompressFile(.bz2, .org) unpacks the download; the
                            // .org is staged before the result is checked, and a false result ends
                            // the run through DoErrorProcess.
                            int top = MDDownloader.this.m_linkedEngine.getTop();
                            MDDownloader.this.m_linkedEngine.getGlobal("dxf");
                            MDDownloader.this.m_linkedEngine.getField(-1, "deCompressFile");
                            MDDownloader.this.m_linkedEngine.pushString(strDownloadPath + MDDownloader.this.m_currentFileInfo.fileName
                                    + "." + MDDownloader.this.m_currentFileInfo.fileHashKey + ".bz2");
                            MDDownloader.this.m_linkedEngine.pushString(strDownloadPath + MDDownloader.this.m_currentFileInfo.fileName
                                    + "." + MDDownloader.this.m_currentFileInfo.fileHashKey + ".org");
                            MDDownloader.this.m_linkedEngine.DbgCall(2, 1);
                            bSuccess = MDDownloader.this.m_linkedEngine.toBoolean(-1);
                            MDDownloader.this.m_linkedEngine.setTop(top);

                            MDDownloader.this.m_moveFileList.add(fileinfo);
                        }

                        if (bSuccess) {
                            MDDownloader.this.DoNextProcess();
                        } else {
                            MDDownloader.this.DoErrorProcess();
                        }
                    } else if (msg.what == 101) {

                        // Sets patchStep 1 so that, if this entry is still at the head, the next
                        // pass fetches it in full instead of its diff.
                        MDDownloader.this.m_currentFileInfo.patchStep = 1;

                        MDDownloader.this.DoNextProcess();
                    } else {
                        MDDownloader.this.DoErrorProcess();
                    }
                    break;
                case DOWNLOAD_COMPLETE:
                    // Messages arriving after completion are ignored.
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 마스터 파일 데이터를 줄 단위로 읽어 서버 파일 리스트를 만든다.
     *
     * @param strMasterData 마스터 파일 데이터
     */
    protected void MakeFileList(String strMasterData) {
        // Lines are split on \n only, so a \r from CRLF text stays at the end of a line's last
        // field.
        StringTokenizer tokenizer = new StringTokenizer(strMasterData, "\n");

        if (this.m_serverFileList == null) {
            this.m_serverFileList = new ArrayList<>();
        }
        this.m_serverFileList.clear();

        m_rawFileNum = 0;
        // Base folders used to confine every entry's temp and local paths.
        String strTempBase = MDDownloadFileInfo.GetTempFilePath("", "");
        String strLocalBase = MDDownloadFileInfo.GetParsedFilePath("", "");
        while (tokenizer.hasMoreElements()) {
            String strLine = tokenizer.nextToken();

            ///< 주석 무시
            if (strLine == null) {
                // Comment lines starting with // and lines without a comma are skipped.
                continue;
            } else if ((strLine.startsWith("//")) || (strLine.contains(",") == false)) {
                continue;
            }

            MDDownloadFileInfo fileInfo = ParseDownloadInfoString(strLine);

            ///< 저장 경로가 다운로드/로컬 폴더 밖을 가리키는 항목은 제외
            if (!isInsideFolder(strLocalBase, fileInfo.localFullPath)
                    || !isInsideFolder(strTempBase, fileInfo.localTempPath)
                    || new File(fileInfo.fileName + "." + fileInfo.fileHashKey).getParent() != null) {
                // Drops an entry whose local or temp path resolves outside its base folder, or
                // whose name.key contains a folder separator; for example a/b.k has parent a and
                // is dropped.
                continue;
            }

            this.m_serverFileList.add(fileInfo);
            m_rawFileNum++;
        }
    }

    /**
     * 경로가 기준 폴더 안에 있는지 확인한다.
     */
    private boolean isInsideFolder(String strBase, String strPath) {
        // A null base or path counts as outside.
        if (strBase == null || strPath == null) {
            return false;
        }
        try {
            // Canonical paths resolve .. parts and symbolic links before comparing. Appending the
            // separator keeps a sibling such as /x/dxf2 from passing as inside /x/dxf; the base
            // itself counts as inside, and an IOException counts as outside.
            String base = new File(strBase).getCanonicalPath();
            String target = new File(strPath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /***
     * 다운로드 저장 파일 정보 구문 분석
     */
    protected MDDownloadFileInfo ParseDownloadInfoString(String strData) {
        MDDownloadFileInfo fileInfo = new MDDownloadFileInfo();
        // StringTokenizer returns no empty tokens, so an empty field shifts later fields down one
        // index; fields past index 5 are ignored and missing ones keep their defaults.
        StringTokenizer rawTokenizer = new StringTokenizer(strData, ",");
        String strToken = null;
        for (int nIndex = 0; rawTokenizer.hasMoreElements(); nIndex++) {
            strToken = rawTokenizer.nextToken();
            switch (nIndex) {
                case INDEX_FILE_TYPE:
                    ///< FILE_TYPE
                    fileInfo.dataType1 = strToken;
                    break;
                case INDEX_DATA_TYPE:
                    ///< DATA_TYPE
                    fileInfo.dataType2 = strToken;
                    break;
                case INDEX_FILE_NAME:
                    ///< FILE_NAME
                    fileInfo.fileName = strToken;
                    break;
                case INDEX_FOLDER_PATH:
                    ///< FOLDER_PATH
                    fileInfo.dirName = strToken;
                    break;
                case INDEX_KEY:
                    ///< KEY_NAME
                    fileInfo.fileHashKey = strToken;
                    break;
                case INDEX_SIZE:
                    ///< SIZE
                    fileInfo.fileSize = strToken;
                    break;
                default:
                    break;
            }
        }

        // Temp and diff paths come from the same folder and name under the temp base; the full
        // path comes from the parsed base.
        fileInfo.localTempPath = MDDownloadFileInfo.GetTempFilePath(fileInfo.dirName,
                fileInfo.fileName);
        fileInfo.localDiffPath = MDDownloadFileInfo.GetTempFilePath(fileInfo.dirName,
                fileInfo.fileName);
        fileInfo.localFullPath = MDDownloadFileInfo.GetParsedFilePath(fileInfo.dirName,
                fileInfo.fileName);
        return fileInfo;
    }

    /**
     * @param file 읽을 파일
     * @return 파일 내용을 담은 바이트 배열 혹은 로드 실패시 null
     */
    protected byte[] ReadFileToBytes(File file) {
        byte[] bytData = null;

        // A null or missing file returns null.
        if ((file == null) || (file.exists() == false)) {
            return bytData;
        }

        try (FileInputStream lfileStream = new FileInputStream(file)) {
            // Reads until the array is full or the stream ends; the int cast limits the size to
            // files under 2 GB. On an exception the array is returned as far as it was filled, if
            // it was allocated.
            bytData = new byte[(int) file.length()];
            int nRead = 0;
            while (nRead < bytData.length) {
                int n = lfileStream.read(bytData, nRead, bytData.length - nRead);
                if (n < 0) {
                    break;
                }
                nRead += n;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytData;
    }

    /**
     * Decodes the master file with dxf.readMACDecodingData; an empty result falls back to the raw
     * file text, and if the file cannot be read either the empty string comes back, giving an
     * empty server list.
     */
    protected String ReadEncyptFileToString(String path) {
        int top = m_linkedEngine.getTop();
        m_linkedEngine.getGlobal("dxf");
        m_linkedEngine.getField(-1, "readMACDecodingData");
        m_linkedEngine.pushString(path);
        m_linkedEngine.DbgCall(1, 1);
        String strMasterData = m_linkedEngine.toString(-1);
        m_linkedEngine.setTop(top);
        if (strMasterData.isEmpty()) {
            byte[] bytMasterData = this.ReadFileToBytes(new File(path));
            if (bytMasterData != null)
                strMasterData = new String(bytMasterData);
        }
        return strMasterData;
    }

    /**
     * 다운로드 에러 발생시,
     * 핸들에게 오류를 통보한다.
     */
    public void DoErrorProcess() {
        // Shows the phase, stops threads and deletes temp files, then reports m_errorCode; FULL
        // errors go on to the retry logic in SendEventToLuaEngine, DIFF errors only clear the
        // downloading flag here.
        ShowMessageDlg("[Update Error]" + MDDownloader.this.m_currentPhase
                + "Step Failed.");

        ///< 에러가 났을 시 기존에 다운로드한 전체 파일을 삭제한다.
        ClearResources(false);

        ///< 다운로드 실패 신호를 보낸다.
        if (m_downloadMode == DOWNLOAD_MODE_FULL) {
            SendEventToLuaEngine(GlobalDefine.PROGRESS_CODE.MAIN_CODE_FULL_DOWNLOAD_ERROR, m_errorCode);
        } else if (m_downloadMode == DOWNLOAD_MODE_DIFF) {
            m_bDownloading = false;
            SendEventToLuaEngine(GlobalDefine.PROGRESS_CODE.MAIN_CODE_DIFF_DOWNLOAD_ERROR, m_errorCode);
        }
    }

    /**
     * True once a retry has been used and not yet reset by success or the retry button.
     */
    public boolean isExit() {
        return this.m_nReTryCount != DN_RETRY_COUNT;
    }

    /**
     * 폴더를 삭제
     *
     * @param path 삭제할 파일 패스
     */
    protected void DeleteDir(String path) {
        // Recursive; listFiles returns null for a missing path or non-folder, and then nothing is
        // deleted. Delete failures are ignored.
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    DeleteDir(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }

            file.delete();
        }
    }

    /**
     * 다운로드 클래스에서 사용한 리소스 해제와 도중 실패나 중단시 다운로드된 파일 제거
     *
     * @param isSuccess 성공 여부
     */
    protected void ClearResources(boolean isSuccess) {
        // Each thread gets interrupt() and then a 500 ms sleep on the calling thread, so clearing
        // all three blocks for up to 1.5 s. The temp folder is always deleted, which is why the
        // completion branch calls this only after moveFiles.
        if (this.m_connecter != null) {
            this.m_connecter.interrupt();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.m_connecter = null;
        }

        if (this.m_server1 != null) {
            this.m_server1.interrupt();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.m_server1 = null;
        }

        if (this.m_server2 != null) {
            this.m_server2.interrupt();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.m_server2 = null;
        }

        ///< 다운 받은 Temp 파일 제거
        String tempPath = MDDownloadFileInfo.GetTempFilePath("", "");
        DeleteDir(tempPath);
    }

    /**
     * 다운로드 상태를 통보하고, 전체 다운로드 실패시 재시도한다.
     *
     * @param eCode   다운로드 진행 상태
     * @param nStatus 상태 값
     */
    protected void SendEventToLuaEngine(GlobalDefine.PROGRESS_CODE eCode, int nStatus) {
        // Only FULL error events trigger retries: the flag is cleared, 4 stored as server and one
        // retry used; if any remain the run restarts in FULL mode (0), with no callback under a
        // progress screen or with the main activity as callback otherwise.
        if (GlobalDefine.PROGRESS_CODE.MAIN_CODE_FULL_DOWNLOAD_ERROR == eCode) {
            m_bDownloading = false;

            saveServer(4);

            --m_nReTryCount;
            if ((m_nReTryCount) > 0) {

                ShowMessageDlg("Download Failed(Retry Download)");

                // The restart replaces m_downloadCallBack before the call at the end of this
                // method, so the error event goes to the restarted run's callback, which is null
                // in the screen case.
                if (m_bScreen) {
                    ///< 다운로드 실패시 재접속 프로세스가 돌 수 있게 전용 핸들러 작동
                    StartDownloadProcess(null, 0, true);
                } else {
                    BaseActivity bActivity = ObserverManager.getObserverMain();
                    if (bActivity != null) {
                        /**
                         * 다운로드 상태를 클래스로 통보받아 완전한 다운로드를 했는지 체크
                         */
                        DOWNLOAD_CHECK downloadCheck = (DOWNLOAD_CHECK) bActivity;
                        if (downloadCheck != null) {
                            ///< 다운로드 실패시 재접속 프로세스가 돌 수 있게 전용 핸들러 작동
                            StartDownloadProcess(downloadCheck, 0, false);
                        }
                    }
                }
            } else {
                // With no retries left, a failure dialog with a retry button goes on the top
                // activity; pressing it resets the budget and restarts the same way. Test and dev
                // builds differ only in the dialog text.
                BaseActivity bActivity = CcuProgressDlg.getTopMostBaseActivity();
                if (bActivity != null) {
                    if (GlobalDefine.TEST_MODE || GlobalDefine.PRODUCT_MODE_AND_DNDEV) {
                        CcuProgressDlg.failProgressRetryDlg(bActivity, "Download server(203.0.113.30) connection failed! (Application Exit)"
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        m_bDownloading = false;

                                        saveServer(4);

                                        m_nReTryCount = DN_RETRY_COUNT;

                                        ShowMessageDlg("Retry Download");

                                        if (m_bScreen) {
                                            ///< 다운로드 실패시 재접속 프로세스가 돌 수 있게 전용 핸들러 작동
                                            StartDownloadProcess(null, 0, true);
                                        } else {
                                            BaseActivity bActivity = ObserverManager.getObserverMain();
                                            if (bActivity != null) {
                                                /**
                                                 * 다운로드 상태를 클래스로 통보받아 완전한 다운로드를 했는지 체크
                                                 */
                                                DOWNLOAD_CHECK downloadCheck = (DOWNLOAD_CHECK) bActivity;
                                                if (downloadCheck != null) {
                                                    ///< 다운로드 실패시 재접속 프로세스가 돌 수 있게 전용 핸들러 작동
                                                    StartDownloadProcess(downloadCheck, 0, false);
                                                }
                                            }
                                        }

                                        // The progress dialog is closed after the restart has been
                                        // started.
                                        BaseActivity bActivity = CcuProgressDlg.getTopMostBaseActivity();
                                        if (bActivity != null) {
                                            CcuProgressDlg.closeProgressDlg(bActivity);
                                        }
                                    }
                                });
                    } else {
                        CcuProgressDlg.failProgressRetryDlg(bActivity, "Download server connection failed! (Application Exit)"
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        m_bDownloading = false;

                                        saveServer(4);

                                        m_nReTryCount = DN_RETRY_COUNT;

                                        ShowMessageDlg("Retry Download");

                                        if (m_bScreen) {
                                            ///< 다운로드 실패시 재접속 프로세스가 돌 수 있게 전용 핸들러 작동
                                            StartDownloadProcess(null, 0, true);
                                        } else {
                                            BaseActivity bActivity = ObserverManager.getObserverMain();
                                            if (bActivity != null) {
                                                /**
                                                 * 다운로드 상태를 클래스로 통보받아 완전한 다운로드를 했는지 체크
                                                 */
                                                DOWNLOAD_CHECK downloadCheck = (DOWNLOAD_CHECK) bActivity;
                                                if (downloadCheck != null) {
                                                    ///< 다운로드 실패시 재접속 프로세스가 돌 수 있게 전용 핸들러 작동
                                                    StartDownloadProcess(downloadCheck, 0, false);
                                                }
                                            }
                                        }

                                        BaseActivity bActivity = CcuProgressDlg.getTopMostBaseActivity();
                                        if (bActivity != null) {
                                            CcuProgressDlg.closeProgressDlg(bActivity);
                                        }
                                    }
                                });
                    }
                }
            }
        }

        // Every event, progress or final, reaches the callback last; with no callback set the
        // event only has the effects above.
        if (m_downloadCallBack != null) {
            m_downloadCallBack.DOWNLOAD_STATUS(eCode, nStatus);
        }
    }
}
