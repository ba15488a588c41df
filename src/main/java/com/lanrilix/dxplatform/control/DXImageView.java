/*
 * Exposes an Android ImageView to Lua scripts. newImageView parses the script's definition table,
 * builds the control and pushes it back to Lua. Script call 129 sets the view's background either
 * from a DXImage or from a bitmap downloaded from a URL on a background thread. mUrl is written
 * before the download starts and is checked again on the UI thread, so a bitmap is applied only if
 * no later call has changed it. Static helpers install a default HTTPS socket factory and provide
 * a trust manager that hands every check to the platform's default X509 trust manager.
 */
package com.lanrilix.dxplatform.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.engine.DXEventManager;
import com.lanrilix.util.LogLanrilix;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;

public class DXImageView extends DXBase
{
	/**
	 * Set only when an image is given directly; a URL download leaves the previous value in place.
	 */
	DXImage mImage = null;
	/**
	 * URL of the latest request, or "" when the last call passed only an image; the posted
	 * UI-thread update compares against it.
	 */
	String mUrl = "";

	public DXImageView(DXLayout prtLayout)
	{
		super(prtLayout);
	}

	/**
	 * Returns the number of values pushed to Lua: 0 after logging a warning when the table on top
	 * cannot be parsed, otherwise 1 for the new control.
	 */
	public static int newImageView(LuaState L)
	{
		DXSpecTable sp = ParseControlDefineTable(L, -1);
		if(sp == null)
		{
			LogLanrilix.w(true, "[인자 속성이 올바르지 않습니다.] new ImageView");
			return 0;
		}
		DXLayout prtLayout = sp.pid;
		DXImageView piObject = new DXImageView(prtLayout);
		piObject.InitWithSpecTable(sp, L);
		L.PushJavaObjectAndRuntimeMethods(piObject, 10);
		return 1;
	}

	@Override
	public void finalize() 
	{		
		try 
		{
			super.finalize();
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void BuildControlObject() 
	{
		// The view is created only once, in the parent layout's context, and can take neither
		// focus nor touch focus.
		if ( m_View==null ) {
			m_View = new ImageView(m_parentLayout.GetObject().getContext());
			m_View.setFocusable(false);
			m_View.setFocusableInTouchMode(false);
		}
	}
	
	@Override
	public int OnScriptCall(int nDepth, int nCallID) 
	{
		switch ( nCallID ) {
		case 129:		
			try {
				DXImage image ;
				// With fewer than three stack values, the image comes from the top and mUrl is
				// cleared. Otherwise the image is second from the top and the URL string is on
				// top: a top of 3 reads the image from -2 and the URL from -1.
				if(L.getTop() < 3) {
					image = (DXImage) L.toJavaObject(-1) ;
					mUrl = "" ;
				}else {
					image = (DXImage) L.toJavaObject(-2) ;
					mUrl = L.toString(-1) ;
				}
				// with a URL the image is downloaded in the background, otherwise the given image is used
				if(mUrl != null && mUrl.length() > 0){
					final String reqUrl = mUrl;
					// Network access and decoding run off the UI thread; only the view update is
					// posted back to it.
					new Thread(() -> {
							try {
								URL url = new URL(reqUrl);
								URLConnection conn = url.openConnection();
								final Bitmap bitmap;
								try (InputStream in = conn.getInputStream()) {
									bitmap = BitmapFactory.decodeStream(in);
								}
								final BitmapDrawable drawable = new BitmapDrawable(bitmap);
								// Checked on the UI thread, so a slower earlier download cannot
								// replace an image requested or set after it.
								m_View.post(()-> { if (reqUrl.equals(mUrl)) m_View.setBackgroundDrawable(drawable); });
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}).start();
				}else {
					mImage = image ;
					m_View.setBackgroundDrawable(image.GetImageObject()) ;
				}
			} catch (LuaException e) {
				e.printStackTrace();				
			}
			// Always reports 0 return values to Lua, including when reading the stack throws.
			return 0 ;
			
		}
		return super.OnScriptCall(nDepth, nCallID);
	}
	
	@Override
	public int AddEventCallback(int eventId, int scriptID) 
	{
		if ( m_eventManager==null )
			m_eventManager = new DXEventManager(L);
		// Event 105 is registered here and is then also passed to the base, whose result is
		// returned.
		switch ( eventId ) {
		case 105:
			m_eventManager.RegistEventCallback(eventId, scriptID);
			break;
		}
		return super.AddEventCallback(eventId, scriptID);
	}
    /**
     * Replaces the default socket factory used by HttpsURLConnection objects created after this
     * call.
     */
    public static void ignoreSsl() throws Exception {
        trustAllHttpsCertificates();
    }

    /**
     * A null KeyStore makes the factory use the platform's default trusted certificates. The first
     * X509TrustManager found is returned; KeyStoreException is thrown if there is none.
     */
    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager t : tmf.getTrustManagers()) {
            if (t instanceof X509TrustManager) {
                return (X509TrustManager) t;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    /**
     * Each check fetches the platform trust manager again and delegates to it. A failure to obtain
     * it surfaces as CertificateException.
     */
    static class miTM implements TrustManager,X509TrustManager {
        private X509TrustManager platform() throws CertificateException {
            try {
                return platformTrustManager();
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
        }

        /**
         * Reports the result as a boolean instead of throwing. The auth type comes from the first
         * certificate's key algorithm, so a null or empty array is caught and yields false.
         */
        public boolean isServerTrusted(X509Certificate[] certs) {
            try {
                checkServerTrusted(certs, certs[0].getPublicKey().getAlgorithm());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public boolean isClientTrusted(X509Certificate[] certs) {
            try {
                checkClientTrusted(certs, certs[0].getPublicKey().getAlgorithm());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            platform().checkServerTrusted(certs, authType);
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            platform().checkClientTrusted(certs, authType);
        }

        /**
         * Returns an empty array when the platform trust manager cannot be obtained.
         */
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return platform().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    }
    /**
     * Passing null key and trust managers to SSLContext.init makes the context use the installed
     * defaults.
     */
    private static void trustAllHttpsCertificates() throws Exception {
        javax.net.ssl.SSLContext sc =
                javax.net.ssl.SSLContext.getInstance("SSL");
        sc.init(null, null, null);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(sc.
                getSocketFactory());
    }

}
