/*
 * Downloads a URL with a blocking HttpURLConnection GET and copies the body into dest in 8 KB
 * chunks. It returns true only on HTTP 200 with the whole stream copied. Any other status returns
 * false without opening the file. Exceptions are logged and also give false, and the connection is
 * disconnected in every case.
 */
package com.lanrilix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking HTTP(S) GET of a URL into a file; call it off the UI thread. */
public class FileDownloader {

	public boolean DownloadFile(String url, File dest) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Timeouts are in milliseconds: 10 s to connect and 30 s between reads.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while((n = in.read(buf)) > 0) out.write(buf, 0, n);
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			LogLanrilix.LogException(e);
			return false;
		} finally {
			if(conn != null) conn.disconnect();
		}
	}
}
