// Stand-in for the crypto library's RSA helper (the library is not available); JDK only.
package com.lordara.inisafenet.util;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSACipher {
	/** The DER bytes of a PEM public key ("-----BEGIN PUBLIC KEY-----" ...). */
	public static byte[] loadPemRSAKeyByte(String pem) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		} catch (IllegalArgumentException | NullPointerException e) {
			throw new IOException("not a PEM key", e);
		}
	}

	/** RSA/PKCS#1 v1.5 encryption of data with a DER (X.509) public key. */
	public static byte[] encrypt(byte[] data, byte[] pubKey) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pubKey)));
		return c.doFinal(data);
	}
}
