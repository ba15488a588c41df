package com.lanrilix.dxplatform.downloader;

import android.os.Build;
import android.os.Environment;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.gdata.GlobalDefine;
import com.lanrilix.observer.ObserverManager;

import java.io.File;

/**
 * One script file: a line of the server's master list
 * (FILE_TYPE,DATA_TYPE,FILE_NAME,FOLDER_PATH,KEY,SIZE) or a file of the local script folder.
 */
public class MDDownloadFileInfo {
    public String dataType1;
    public String dataType2;
    public String fileName;
    public String dirName;
    public String fileHashKey;
    public String fileSize;
    public String localTempPath;
    public String localDiffPath;
    public String localFullPath;
    public String localHashKey;
    public boolean patchCheck = false;
    /** -1 patch not tried, 0 patch requested, 1 patch failed, 2 patched. */
    public int patchStep = -1;

    public int GetFileSize() {
        return Integer.parseInt(fileSize.trim());
    }

    /** Download folder: <external files>/dxtemp/dxf/ (below API 30 the external storage root). */
    public static String GetTempFilePath(String dir, String name) {
        String root;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            root = ObserverManager.getObserverRoot().getExternalFilesDir(null).getAbsolutePath();
        } else {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return JoinPath(root + "/dxtemp/dxf/", dir, name);
    }

    /** Installed script folder: <files>/dxf/ (where DXInstaller unpacks the package). */
    public static String GetParsedFilePath(String dir, String name) {
        return JoinPath(GlobalDefine.GetAppFilePath() + "/dxf/", dir, name);
    }

    /** Info of a file inside the installed script folder. */
    public static MDDownloadFileInfo GetFileInfoByFileObject(LuaState L, File file) {
        MDDownloadFileInfo info = new MDDownloadFileInfo();
        String base = new File(GetParsedFilePath("", "")).getAbsolutePath();
        String parent = file.getParentFile().getAbsolutePath();
        info.fileName = file.getName();
        info.dirName = parent.length() > base.length() ? parent.substring(base.length() + 1) : "";
        info.localFullPath = file.getAbsolutePath();
        return info;
    }

    protected static String JoinPath(String base, String dir, String name) {
        if (dir.isEmpty()) return base + name;
        return base + dir + "/" + name;
    }
}
