// Stand-in for the crypto library's keyed properties (the library is not available). A keyed file
// is decrypted with the key, zero-padded to 16 bytes, by KeyFixManager (SEED/OFB128, zero IV).
package com.lordara.inisafenet.util;

import com.lordara.inisafenet.KeyFixManager;
import com.lordara.inisafenet.exception.INISAFENetException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

public class INISAFENetFormProperties extends Properties {
	/** A null or empty key reads the stream as a plain properties file. */
	public synchronized void load(InputStream in, String key) throws IOException {
		if (key == null || key.isEmpty()) {
			load(in);
			return;
		}
		try {
			KeyFixManager kfm = new KeyFixManager(Arrays.copyOf(key.getBytes("UTF-8"), 16), new byte[16]);
			load(new ByteArrayInputStream(kfm.decrypt("0000", in.readAllBytes())));
		} catch (INISAFENetException e) {
			throw new IOException(e);
		}
	}
}
