/*
 * Builds symmetric crypto contexts from KeyFixManager and RSACipher. Initialize stores the
 * AssetManager that both context constructors and SetupSessionKey open an asset through, so it has
 * to run first. The no-argument context generates a session key. SetupSessionKey then RSA-encrypts
 * that key with a PEM public key and rekeys the manager with it. Every failure is logged and
 * swallowed.
 */
package com.lanrilix.dxnetengine;

import android.content.res.AssetManager;

import com.lanrilix.util.LogLanrilix;
import com.lordara.inisafenet.KeyFixManager;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.inisafenet.util.RSACipher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** 
 * 이니세이프넷을 통한 세션키 교환 및 암호화에 대한 로직을 구현함
 *	
 */ 
final public class DXNetCryptAdapter {

	/**
	 * Supplies the IV bytes for every KeyFixManager built here; getBytes uses the platform default
	 * charset.
	 */
	private final static String INITIAL_VECTOR = "cybos family ...";
	
	private static AssetManager mAsssetMgr;
	
	private static boolean Initialize(AssetManager assetMgr)
	{
		mAsssetMgr = assetMgr;
		return true;
	}
	
	private static DXNET_CRYPTO_SESSION_CTX CreateCryptoSessionCtx(){
		return new DXNET_CRYPTO_SESSION_CTX();
	}
	
	private static DXNET_CRYPTO_SESSION_CTX CreateCryptoSessionCtx(String passwd){
		return new DXNET_CRYPTO_SESSION_CTX(passwd);
	}
	
	private final static class DXNET_CRYPTO_SESSION_CTX
	{
		private KeyFixManager 	mKeyFixManager 	= null;
		protected byte[] 				mSessionKey 	= null;
		protected byte[] 				mEncSessionKey 	= null;
		
		public DXNET_CRYPTO_SESSION_CTX()
		{
			try 
			{
				// The stream is only opened and closed, never read. If the asset is missing, open
				// throws, the rest of the block is skipped, and mKeyFixManager and mSessionKey
				// stay null.
				InputStream fd = mAsssetMgr.open("android_license.lic" , AssetManager.ACCESS_BUFFER);				
				String seedKey = new String(Long.toBinaryString(System.currentTimeMillis()));
				mKeyFixManager 	= new KeyFixManager("1111111111111111".getBytes(), INITIAL_VECTOR.getBytes());
				mKeyFixManager.setiHashOption(0);
				mKeyFixManager.setAndroidLog(true);
				mSessionKey 	= mKeyFixManager.genSessionKey();
				fd.close();
	        } 	        
	        catch (INISAFENetException e) {
				LogLanrilix.LogException(e);
				
			}
			catch (Exception e) {
				LogLanrilix.LogException(e);
			}
		}
		
		public DXNET_CRYPTO_SESSION_CTX(String passwd)
		{
			try 
			{
				InputStream fd = mAsssetMgr.open("android_license.lic" , AssetManager.ACCESS_BUFFER);

				byte[] seedTemp = new byte[16];				
				/////
				// 내놓은 용량은 16 바이트
				Arrays.fill(seedTemp, (byte)0x00);
				// A password longer than 16 chars makes arraycopy throw, and the catch below logs
				// it, leaving the manager null. For example, "abcd" gives four bytes followed by
				// twelve zeros.
				System.arraycopy(passwd.getBytes(), 0, seedTemp, 0, passwd.length());
				
				mKeyFixManager 	= new KeyFixManager(seedTemp, INITIAL_VECTOR.getBytes());
				mKeyFixManager.setiHashOption(0);
				mKeyFixManager.setEncryptAlgorithm("SEED/OFB128");
				mKeyFixManager.setAndroidLog(true);
				fd.close();
	        } 	        
	        catch (INISAFENetException e) {
				LogLanrilix.LogException(e);			
			}
			catch (Exception e) {
				LogLanrilix.LogException(e);
			}
		}
		
		public final boolean SetupSessionKey(String strPubKey)
		{	
			byte[] pbyPubkey = null;					
			try 
			{						
				pbyPubkey = RSACipher.loadPemRSAKeyByte(strPubKey);
				
			} catch (IOException e) {
				LogLanrilix.LogException(e);
			}
			
			try {
				InputStream fd = mAsssetMgr.open("android_license.lic" , AssetManager.ACCESS_BUFFER);

				// Needs mSessionKey from the no-argument constructor. The new manager replaces the
				// earlier one, so Encrypt and Decrypt use the session key from here on.
				mEncSessionKey  = RSACipher.encrypt(mSessionKey, pbyPubkey);		
				mKeyFixManager = new KeyFixManager(mSessionKey, INITIAL_VECTOR.getBytes());
				mKeyFixManager.setiHashOption(0);
				mKeyFixManager.setEncryptAlgorithm("SEED/OFB128");
				fd.close();
				
			} catch (Exception e) {
				LogLanrilix.LogException(e);
			}		
			
			// Returns true even when a step above failed; the failure shows only in the log.
			return true;
								
		}
		
		public final byte[] GetSessionKey()
		{			
			return mSessionKey;
		}
		
		public final byte[] GetEncSessionKey()
		{	
			return mEncSessionKey;			
		}
		
		public final byte[] Encrypt(byte[] pText)
		{
			byte[] data = null;
			try {
				// Returns null if the manager throws. If no manager was built, the call throws
				// NullPointerException, which is not caught here.
				data = mKeyFixManager.encrypt("0000", pText);
			} catch (INISAFENetException e) {
				LogLanrilix.LogException(e);
			}
			return data;
		}
		
		public final byte[] Decrypt(byte[] pText)
		{
			byte[] data = null;
			try {
				data = mKeyFixManager.decrypt("0000", pText);
			} catch (INISAFENetException e) {
				LogLanrilix.LogException(e);
			}
			return data;
		}
	}

}
