package com.lanrilix.infoway.subjects;

/**
 * Base of the request/answer bodies. A subject that only decodes pushes sends an empty body.
 */
public class DibSubject {
	public byte[] GetRequestData() {
		return new byte[0];
	}

	public void SetResponseData(byte[] adata) {
	}
}
