/*
 * Runs a worker thread that takes download jobs from a bounded queue, fetches each one over HTTP
 * into a local file, and posts the resulting status code to a Handler. Callers queue jobs through
 * AddDownloadInfo, which builds an MDHttpDownloadInfo. run polls the queue until the thread is
 * interrupted, calls DownloadFile for each job, and then sends m_errorCode. Server-probe jobs only
 * check the response code: the first to get 200 while MDDownloader records no connection becomes
 * the connected server, and the rest end as SERVER_SKIP. The queue is static, so all instances
 * share it.
 */
package com.lanrilix.dxplatform.downloader;

import android.os.Handler;

import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LoadingDlg;
import com.lanrilix.util.LogLanrilix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;

public class MDHttpDownloader extends Thread{

    public interface IDownloadCallback{
        void OnSuccess();
        void OnFail(int errorCode);
    }

    public static final int SUCCESS = 100;
    public static final int SERVER_SKIP = 4;
    public static final int PATCH_FAILED = 101;
    public static final int ERROR_SERVER_CONNECTION = 1;
    public static final int ERROR_FILE_DOWNLOAD = 2;
    public static final int ERROR_FILE_WRITE = 3;

    protected final int TIME_OUT=30000;
    protected final int TIME_OUT2=60000;

    protected final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * All instances share this queue, which holds at most 10 pending jobs; ArrayBlockingQueue.add
     * throws IllegalStateException when it is full, so an eleventh queued job fails in
     * AddDownloadInfo.
     */
    protected static ArrayBlockingQueue<MDHttpDownloadInfo> m_dataQueue = new ArrayBlockingQueue<MDHttpDownloadInfo>(10);
    protected Handler m_callback			= null;

    /**
     * Holds the status of the most recent DownloadFile call, which run forwards to the Handler
     * after each job.
     */
    protected int m_errorCode		= SUCCESS;

    public MDHttpDownloader(Handler callback) {
        m_callback = callback;
    }

    /**
     * Delegates with a read buffer of DEFAULT_BUFFER_SIZE (1024 bytes).
     */
    public synchronized void AddDownloadInfo(String serverURL, String localURL, String filePath, String localSaveFilePath
            , boolean bpatchFile, boolean bServer, int nServer)
    {
        AddDownloadInfo(serverURL, localURL, filePath, localSaveFilePath, DEFAULT_BUFFER_SIZE
                , bpatchFile, bServer, nServer);
    }

    /**
     * bufferSize becomes the length of the byte array used for each read from the HTTP stream.
     */
    public void AddDownloadInfo(String serverURL, String localURL, String filePath, String localSaveFilePath, int bufferSize
            , boolean bpatchFile, boolean bServer, int nServer)
    {
        MDHttpDownloadInfo info = new MDHttpDownloadInfo();

        info.m_serverURL			= serverURL;
        info.m_localURL				= localURL;
        info.m_filePath				= filePath;
        info.m_localSaveFilePath	= localSaveFilePath;
        info.m_bufferSize			= bufferSize;
        info.m_bpatchFile			= bpatchFile;
        info.m_bServer				= bServer;
        info.m_nServer				= nServer;

        m_dataQueue.add(info);
    }

    /**
     * Counts only jobs still waiting in the queue, so a job that run has already polled and is
     * still downloading makes this return false.
     */
    public boolean isRun()
    {
        if(m_dataQueue.size() > 0)
            return true;

        return false;
    }

    /**
     * Creates the parent directory by cutting the path at its last '/'; for example, "a/b/c.dat"
     * creates "a/b". A path with no '/' gives index -1, and substring then throws.
     */
    protected void CheckFilePath(String localSaveFilePath)
    {
        int idx = localSaveFilePath.lastIndexOf("/");
        String filePath = localSaveFilePath.substring(0, idx);

        File file = new File(filePath);
        if(!file.isDirectory())
        {
            file.mkdirs();
        }
    }

    /**
     * Keeps baseFolder up to and including its last '/' and canonicalises it; the separator is
     * appended so that "/x/res" does not accept "/x/res2/f". For example, "/x/res/" with
     * "/x/res/../f" resolves to "/x/f" and is rejected.
     */
    private static boolean isInsideFolder(String baseFolder, String fullPath) throws IOException
    {
        int idx = baseFolder.lastIndexOf('/');
        String base = new File(idx >= 0 ? baseFolder.substring(0, idx + 1) : ".").getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return new File(fullPath).getCanonicalPath().startsWith(prefix);
    }

    /**
     * Returns true on a completed download, a skipped server or a failed patch-only fetch. It
     * returns false, after closing the loading dialog, on the other failures. The directory it
     * prepares comes from m_localSaveFilePath, but the file it writes is m_localURL+m_filePath.
     */
    public boolean DownloadFile(MDHttpDownloadInfo downloadInfo) throws URISyntaxException
    {
        if(downloadInfo.m_localSaveFilePath == null || downloadInfo.m_filePath == null)
        {
            LogLanrilix.d("CONNECT", String.format("Server Error :%d",downloadInfo.m_nServer));
            m_errorCode = ERROR_SERVER_CONNECTION;

            downloadInfo.m_errorCode = m_errorCode;
            return false;
        }

        // Resets the status so a previous job's code does not carry over; the catch blocks later
        // test downloadInfo.m_errorCode for SERVER_SKIP.
        m_errorCode = SUCCESS;
        downloadInfo.m_errorCode = m_errorCode;
        //폴더 체크
        CheckFilePath(downloadInfo.m_localSaveFilePath);

        HttpURLConnection conn 	= null;
        InputStream is 			= null;
        FileOutputStream os 	= null;

        // 0: error before/while connecting, 1: error while copying the stream
        int errType = 0;
        try
        {
            // The URL is plain concatenation, so the separator between server and file path must
            // already be present in one of the two strings.
            URL url = new URL(downloadInfo.m_serverURL+downloadInfo.m_filePath);
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT2);
            conn.setUseCaches(false);
            if(downloadInfo.m_bServer){
                // Set before getResponseCode so that an IOException while probing reaches the
                // catch blocks as a skip and returns true without closing the dialog.
                m_errorCode = SERVER_SKIP;
                downloadInfo.m_errorCode = m_errorCode;
                int iCode = conn.getResponseCode();
                LogLanrilix.d("CONNECT",String.format("%d(%d)",downloadInfo.m_nServer,iCode));
                // Only the first server to answer 200 while no connection is recorded is used;
                // every later server entry is skipped and still returns true. The check and the
                // record are one step, so two probes answering together cannot both win.
                synchronized (MDDownloader.class) {
                if((!MDDownloader.GetInstance().isConnect()) && (iCode == HttpURLConnection.HTTP_OK)){
                    m_errorCode = SUCCESS;
                    downloadInfo.m_errorCode = m_errorCode;
                    LogLanrilix.d("CONNECT",String.format("서버연결:%d",downloadInfo.m_nServer));
                    MDDownloader.GetInstance().setConnect(true, downloadInfo.m_nServer);
                }
                else{
                    m_errorCode = SERVER_SKIP;
                    downloadInfo.m_errorCode = m_errorCode;
                    return true;
                }
                }
            }

            is = conn.getInputStream();

            // From here on, an IOException is reported as ERROR_FILE_WRITE rather than
            // ERROR_FILE_DOWNLOAD.
            errType = 1;
            String localFilePath = downloadInfo.m_localURL+downloadInfo.m_filePath;
            // String.valueOf turns a null m_localURL into the text "null" rather than throwing.
            if(!isInsideFolder(String.valueOf(downloadInfo.m_localURL), localFilePath))
                throw new IOException("Invalid file path: " + downloadInfo.m_filePath);
            os = new FileOutputStream(localFilePath);
            byte[] buffer = new byte[downloadInfo.m_bufferSize];
            while(true)
            {
                int rlen = is.read(buffer);
                if(rlen == -1)
                    break;

                os.write(buffer, 0, rlen);
            }

            return true;
        }
        catch (FileNotFoundException e)
        {

            // HttpURLConnection.getInputStream throws this exception on a 404; opening the local
            // file can throw it too. These branches change m_errorCode only, not
            // downloadInfo.m_errorCode.
            LogLanrilix.d("CONNECT", String.format("Server Error2:%d",downloadInfo.m_nServer));
            if(downloadInfo.m_errorCode == SERVER_SKIP) {
                LogLanrilix.d("CONNECT", String.format("Server Error2(skip):%d",downloadInfo.m_nServer));
            }
            else {
                if(downloadInfo.m_bpatchFile){ // 패치만하기.
                    m_errorCode = PATCH_FAILED;
                    return true;
                }

                e.printStackTrace();
                m_errorCode = ERROR_FILE_WRITE;
                LoadingDlg.GetInstance().CloseDlg(ObserverManager.getObserverRoot());
                return false;
            }
            return true;
        }
        catch (MalformedURLException e)
        {
            LogLanrilix.d("CONNECT", String.format("Server Error3:%d",downloadInfo.m_nServer));
            e.printStackTrace();
            if(downloadInfo.m_errorCode == SERVER_SKIP)
                LogLanrilix.d("CONNECT", String.format("Server Error3(skip):%d",downloadInfo.m_nServer));
            else {
                m_errorCode = ERROR_SERVER_CONNECTION;
                LoadingDlg.GetInstance().CloseDlg(ObserverManager.getObserverRoot());
                return false;
            }
            return true;
        }
        catch (IOException e)
        {
            // errType tells a connection or read-start failure (ERROR_FILE_DOWNLOAD) from a
            // failure once copying has begun (ERROR_FILE_WRITE).
            LogLanrilix.d("CONNECT",String.format("Server Error4:%d",downloadInfo.m_nServer));
            e.printStackTrace();

            if(downloadInfo.m_errorCode == SERVER_SKIP)
                LogLanrilix.d("CONNECT",String.format("Server Error4(skip):%d",downloadInfo.m_nServer));
            else {
                if (errType == 0)
                    m_errorCode = ERROR_FILE_DOWNLOAD;
                else
                    m_errorCode = ERROR_FILE_WRITE;
                LoadingDlg.GetInstance().CloseDlg(ObserverManager.getObserverRoot());
                return false;
            }
            return true;
        }
        finally
        {
            // A return inside this finally replaces the try's return value: a completed download
            // whose close fails ends as false with ERROR_FILE_WRITE.
            try
            {
                if(os != null)
                    os.close();
                if(is != null)
                    is.close();
                if(conn != null)
                    conn.disconnect();
            }
            catch (IOException ex)
            {
                LogLanrilix.d("CONNECT",String.format("Server Error5:%d",downloadInfo.m_nServer));
                ex.printStackTrace();
                if(downloadInfo.m_errorCode == SERVER_SKIP) {
                    LogLanrilix.d("CONNECT",String.format("Server Error5(skip):%d",downloadInfo.m_nServer));
                    return true;
                }
                else {
                    m_errorCode = ERROR_FILE_WRITE;
                    LoadingDlg.GetInstance().CloseDlg(ObserverManager.getObserverRoot());
                    return false;
                }
            }
        }
    }

    @Override
    public void run() {
        // poll does not block, so the loop keeps checking the queue until the thread is
        // interrupted.
        while(!isInterrupted()) {
            // 큐에서 다운로드 데이터를 추가해서, 다운로드를 진행한다.
            MDHttpDownloadInfo downloadInfo = m_dataQueue.poll();
            if (downloadInfo != null) {

                try {
                    // The URISyntaxException is only logged; m_errorCode still holds whatever
                    // DownloadFile set, and it is sent below.
                    DownloadFile(downloadInfo);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                // The status becomes the message's what value, for example 100 for success or 4
                // for a skipped server.
                if(m_callback != null)
                    m_callback.sendEmptyMessage(m_errorCode);
            }
        }
    }
}
