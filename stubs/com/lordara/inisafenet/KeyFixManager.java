// Stand-in for the crypto library's symmetric key holder (the library is not available). It works
// through the JDK's JCE: the algorithm "SEED/OFB128" needs a provider that offers SEED.
package com.lordara.inisafenet;

import com.lordara.inisafenet.exception.INISAFENetException;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyFixManager {
	private final byte[] m_key;
	private final byte[] m_iv;
	private String m_algorithm = "SEED/OFB128";
	private int m_hashOption = 0;
	private boolean m_androidLog = false;

	public KeyFixManager(byte[] key, byte[] iv) throws INISAFENetException {
		if (key == null || iv == null)
			throw new INISAFENetException("key and iv are required", null);
		m_key = key.clone();
		m_iv = iv.clone();
	}

	public void setiHashOption(int option) {
		m_hashOption = option;
	}

	public void setAndroidLog(boolean on) {
		m_androidLog = on;
	}

	/** "ALGORITHM/MODE", e.g. "SEED/OFB128"; the data is not padded. */
	public void setEncryptAlgorithm(String algorithm) {
		m_algorithm = algorithm;
	}

	/** A new random key as long as this manager's key. */
	public byte[] genSessionKey() {
		byte[] key = new byte[m_key.length];
		new SecureRandom().nextBytes(key);
		return key;
	}

	/** keyID names the key; this stand-in holds one key only. */
	public byte[] encrypt(String keyID, byte[] data) throws INISAFENetException {
		return Run(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(String keyID, byte[] data) throws INISAFENetException {
		return Run(Cipher.DECRYPT_MODE, data);
	}

	private byte[] Run(int mode, byte[] data) throws INISAFENetException {
		try {
			Cipher c = Cipher.getInstance(m_algorithm + "/NoPadding");
			c.init(mode, new SecretKeySpec(m_key, m_algorithm.split("/")[0]), new IvParameterSpec(m_iv));
			return c.doFinal(data);
		} catch (Exception e) {
			if (m_androidLog)
				System.err.println("KeyFixManager: " + e);
			throw new INISAFENetException(m_algorithm + " (hash option " + m_hashOption + ")", e);
		}
	}
}
