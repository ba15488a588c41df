/*
 * Reads Java properties files from a path on disk. The one-argument loader opens and parses the
 * file with Properties and swallows any failure. It returns null when the file could not be
 * opened. loadRequired turns that null into an IOException, and the key lookups and name
 * enumeration go through it. The two-argument loader parses with INISAFENetFormProperties instead
 * and lets exceptions reach the caller.
 */
package com.lordara.inisafenet.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class PropertyReader {
	/**
	 * Command-line entry point: args[0] is the file path, and a missing argument or any failure is
	 * printed as a stack trace.
	 */
	public static void main(String args[]) {
		try {
			Properties prop = new PropertyReader().loadProperty(args[0]);
			System.out.println(prop.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getProperty(String filePath, String key) throws IOException {
		return this.loadRequired(filePath).getProperty(key);
	}

	public String getProperty(String filePath, String key,
			String defaultValue) throws Exception {
		// Falls back to defaultValue only when the key is absent; a key present with an empty
		// value returns the empty string.
		String sValue = this.getProperty(filePath, key);
		if (sValue == null) {
			return defaultValue;
		} else {
			return sValue;
		}
	}

	public java.util.Properties loadProperty(String filePath) throws IOException {
		BufferedInputStream bis = null;
		java.util.Properties prop = null;
		FileInputStream fis = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			// The Properties object is created only after the stream opens, so a missing or
			// unreadable file leaves prop null, while a failure inside load returns the entries
			// read so far.
			prop = new java.util.Properties();
			prop.load(bis);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					// Closing the buffered stream also closes fis, so the second close does
					// nothing further.
					bis.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception ignoredEx) {
			}
		}
		return prop;
	}

	public java.util.Properties loadProperty(String filePath, String key) throws IOException {
		BufferedInputStream bis = null;
		java.util.Properties prop = null;
		FileInputStream fis = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			// Unlike the one-argument loader, open and parse errors propagate; the finally block
			// still closes both streams, each in its own try so a failing close does not skip the
			// other.
			prop = new INISAFENetFormProperties();
			
			((INISAFENetFormProperties)prop).load(bis, key);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (Exception ignoredEx) {
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception ignoredEx) {
			}
		}
		return prop;
	}

	public Enumeration propertyNames(String filePath) throws IOException {
		return this.loadRequired(filePath).propertyNames();
	}

	private java.util.Properties loadRequired(String filePath) throws IOException {
		java.util.Properties prop = this.loadProperty(filePath);
		if (prop == null) {
			throw new IOException("Cannot open property file: " + filePath);
		}
		return prop;
	}
}
