package com.lanrilix.infoway.client;

public class DibRPPBHeader {
	/** Request id of an answer, subscription id of a push. */
	public int requestID;
	/** TR name of an answer, subject name of a push. */
	public String subjectName = "";
	public boolean isErrMsg = false;
	public String errMsgCode = "";
	public String errMsgString = "";
	public boolean isSvrMsg = false;
	public String svrMsgString = "";
	/** More pages follow. */
	public boolean isContinue = false;
	public int numPBData = 0;
}
