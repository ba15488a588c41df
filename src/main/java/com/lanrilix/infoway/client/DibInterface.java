package com.lanrilix.infoway.client;

import java.util.ArrayList;

/**
 * Receiver of answers and pushes, called on the UI thread. The list holds the records as byte[];
 * a push of several records (numPBData > 1) holds one ArrayList per record.
 */
public interface DibInterface {
	void ReceiveRP(ArrayList recordList, DibRPPBHeader rpHeader);

	void ReceivePB(ArrayList recordList, DibRPPBHeader rpHeader);
}
