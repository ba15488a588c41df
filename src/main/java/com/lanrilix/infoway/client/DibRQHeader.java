package com.lanrilix.infoway.client;

public class DibRQHeader {
	/** The request continues an earlier one (next page). */
	public boolean isContinueData = false;
}
