package com.lanrilix.dxplatform.downloader;

/** One queued HTTP download: server base URL + file path, saved under the local folder. */
public class MDHttpDownloadInfo {
    public String m_serverURL;
    public String m_localURL;
    public String m_filePath;
    public String m_localSaveFilePath;
    public int m_bufferSize;
    public boolean m_bpatchFile;
    public boolean m_bServer;
    public int m_nServer;
    public int m_errorCode;
}
