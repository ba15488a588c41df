/*
 * Loads a Drawable from an image URL, an app drawable resource or a file under the app's image
 * folders, and keeps it for other controls to use. Lua calls newImage with a table; a url key wins
 * over file, type 3 picks a nine-patch image from the ninepatch folder, type 2 a repeating tiled
 * bitmap, and any other type a plain drawable. The URL path downloads on a worker thread that the
 * constructor waits for, after installing process-wide HTTPS defaults through ignoreSsl.
 */
package com.lanrilix.dxplatform.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.DXPlatformAdapter;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.gdata.GlobalDefine;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;
import com.lanrilix.util.NinePatchBitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONException;

public class DXImage {
	// 시스템 기본 호스트명 검증기
	private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	public DXImage() {
		
	}
	
	/**
	 * Type 9 treats the string as a URL; any other type treats it as a drawable resource name.
	 */
	public DXImage(String urlString, int type) {
			// URL에서 이미지를 받아온다.
			if(type == 9) {
				m_imagePath = urlString;
				
				// The download runs on its own thread because Android refuses network I/O on the
				// main thread. The join still makes this constructor block until the download
				// ends or times out.
				Thread thread = new Thread(()-> {
					try {
						URL url = new URL(m_imagePath);
						// Sets process-wide HTTPS defaults before the connection is opened.
						ignoreSsl();
						URLConnection conn = url.openConnection();
						// Waits at most 10 seconds to connect and 10 seconds for each read.
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						Bitmap bitmap;
						try (InputStream in = conn.getInputStream()) {
							bitmap = BitmapFactory.decodeStream(in);
						}
						
						// Any failure in the download is only printed, leaving m_imageObject
						// unset.
						m_imageObject = new BitmapDrawable(bitmap);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
				thread.start();
				try {
					// 다운로드가 끝날 때까지 기다린다.
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				Context context =  ObserverManager.getObserverRoot();
				Resources resources = context.getResources();
				
				m_imagePath = urlString;
				// Looks the name up under the drawable resource type of the app's own package.
				int identifier = resources.getIdentifier("drawable/"+urlString, null, context.getPackageName());
				
				// Type 2 makes the bitmap repeat in both directions to fill its bounds.
				if(type == 2) {
					Bitmap bitmap = BitmapFactory.decodeResource(resources, identifier);
					
					BitmapDrawable tileBitmap = new BitmapDrawable(bitmap);
					
					tileBitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					m_imageObject = tileBitmap;
				} else {
					m_imageObject = context.getResources().getDrawable(identifier);
				}
			}
	}
	
	String m_imagePath;
	
	/*
	 * https 접속을 위한 SSL 설정
	 */
	public static void ignoreSsl() throws Exception{
	    // The installed verifier delegates to the system's original verifier, saved before any
	    // default is replaced.
	    HostnameVerifier hv = new HostnameVerifier() {
	        public boolean verify(String urlHostName, SSLSession session) {
	            return DEFAULT_HOSTNAME_VERIFIER.verify(urlHostName, session);
	        }
	    };
	    trustAllHttpsCertificates();
	    HttpsURLConnection.setDefaultHostnameVerifier(hv);
	}

	private static void trustAllHttpsCertificates() throws Exception {
	    // 시스템 기본 TrustManager로 인증서 체인을 검증한다.
	    SSLContext sc = SSLContext.getInstance("SSL");
	    // Null arguments make the context use the default key and trust managers.
	    sc.init(null, null, null);
	    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}

	private class DownloadFileTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... d) {
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap imageBitmap) {
			super.onPostExecute(imageBitmap);
		}
	}
	
	public DXImage(File file, int isRepreat) {
		m_imagePath = file.getAbsolutePath();
		
		// Type 2 tiles the bitmap in both directions; type 3 builds a nine-patch drawable; other
		// types load the file as a plain drawable.
		if(isRepreat == 2) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			
			BitmapDrawable tileBitmap = new BitmapDrawable(bitmap);
			
			tileBitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			m_imageObject = tileBitmap;
		} else if(isRepreat == 3) {
			FileInputStream fs = null;
			try {
				fs = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// Decodes with an empty padding Rect, then closes the stream before making the
			// nine-patch.
			Bitmap bitmap = BitmapFactory.decodeStream(fs, new Rect(), null);
			if(fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			m_imageObject = NinePatchBitmapFactory.createNinePatchDrawable(ObserverManager.getObserverRoot().getResources(), bitmap);
		}
		else {
			m_imageObject = Drawable.createFromPath(m_imagePath);
		}
	}
	
	
	protected Drawable m_imageObject;
	
	public Drawable GetImageObject() {
		return m_imageObject;
	}
	
	@Override
	public void finalize() {
		try {
			
			m_imageObject.setCallback(null);
			m_imageObject = null;
			
			
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the spec table on top of the stack and returns 1 with the image pushed, or 0 with nil
	 * pushed when the argument is not a table.
	 */
	public static int newImage(LuaState L)
	{
		int ndx = L.getTop();
		if(!L.isTable(-1))
		{
			L.pushNil();
			return 0;
		}
		
		// The nil is the first key for L.next, which then leaves each key and value on the stack.
		L.pushNil();
		final int MD_K = L.getTop();
		
		int o_flag = 1;
		String filePath = "";
		String urlPath = "";
		
		while(L.next(ndx) != 0)
		{
			final int MD_V = L.getTop();
			
			String lk = L.toString(MD_K);
			
			if(lk.equals("src"))
			{
				L.toString(-1);
			}
			else if(lk.equals("file"))
			{
				// File names are lowercased before the path is built.
				filePath = L.toString(-1).toLowerCase();	
			}
			else if(lk.equals("type"))
			{
				o_flag = L.toInteger(-1);
			}
			else if(lk.equals("url"))
			{
				urlPath = L.toString(-1);
			}

			// Pops the value and keeps the key on the stack for the next call to L.next.
			L.remove(MD_V);
		}
		
		// With neither file nor url set, it calls debug.stack and then raises a Lua error.
		if((filePath == null || filePath.length() <= 0)
				&& (urlPath == null || urlPath.length() <= 0)) // 서버 이미지 지원
		{
			
			L.getGlobal("debug");
			L.getField(-1, "stack");
			L.call(0,0);
			
			L.pushString("이미지명이 존재하지 않습니다.");
			L.error();
		}
		
		DXImage holder = null;
		// A URL takes precedence over any file or type.
		if(urlPath.length() > 0) { // 서버 이미지일 경우 처리
			
			holder = new DXImage(urlPath, 9);
			
		}else if(o_flag == 3)
		{
			// Type 3 looks in dxf/ninepatch under the app file path; a missing file logs and calls
			// appExit.
			File file = new File(DXLuaEngine.GetApplicationFilePath() + "/dxf/ninepatch/"+filePath);
			if(!file.exists()) {
				LogLanrilix.e("파일이 없습니다./dxf/ninepatch/"+filePath);
				if(GlobalDefine.DEBUG_MODE)
				{
					Exception ex = new Exception();
					ex.printStackTrace();
				}

				DXPlatformAdapter.appExit();
			}
			
			holder = new DXImage(file, o_flag);
			
		}else
		{
			// All other types look in dxf/images under the app file path.
			File file = new File(DXLuaEngine.GetApplicationFilePath() + "/dxf/images/"+filePath);
			if(!file.exists()) {
				LogLanrilix.e("파일이 없습니다./dxf/images/"+filePath);
				new Exception().printStackTrace();
				DXPlatformAdapter.appExit();
			}
			
			holder = new DXImage(file, o_flag);
		}

		L.PushJavaObjectAndRuntimeMethods(holder, 22);
		
		return 1;
	}

}
