// Stand-in for the crypto library's checked exception (the library is not available).
package com.lordara.inisafenet.exception;

public class INISAFENetException extends Exception {
	public INISAFENetException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
