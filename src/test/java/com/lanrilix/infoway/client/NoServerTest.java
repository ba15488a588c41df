/*
 * Points the network engine at a local port with nothing listening, asks for a stock chart, and
 * checks that the service receives an error answer and counts its request as done.
 */
package com.lanrilix.infoway.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.lanrilix.common.BaseActivity;
import com.lanrilix.dxnetengine.DXNetEngine;
import com.lanrilix.mobilechart.ChartManager;
import com.lanrilix.mobilechart.service.ChartServiceStock;
import com.lanrilix.mobilechart.service.ChartServiceManager;
import com.lanrilix.observer.ObserverManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;

/** Without a reachable data server a chart request ends in an error answer instead of waiting forever. */
@RunWith(RobolectricTestRunner.class)
public class NoServerTest {
	@Test
	public void aRequestWithoutServerEndsInTheErrorHeader() throws Exception {
		int port;
		// Binding port 0 yields a free port; closing the socket at once leaves that port with no
		// server behind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty(DXNetEngine.PROP_HOST, "127.0.0.1");
		System.setProperty(DXNetEngine.PROP_PORT, String.valueOf(port));
		DXNetEngine.Engine().RunEngine();
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ObserverManager.setObserverRoot(activity);

		DibRPPBHeader[] header = { null };
		// The subclass records the header before the normal handling, so the test can wait for it.
		ChartServiceStock service = new ChartServiceStock(ChartServiceManager.ChartServiceSort.STOCK) {
			@Override
			public void ReceiveRP(ArrayList recordList, DibRPPBHeader rpHeader) {
				header[0] = rpHeader;
				super.ReceiveRP(recordList, rpHeader);
			}
		};
		service.SetChartDataManager(new ChartManager(new FrameLayout(activity), null).GetChartDataManager());
		service.SetItemCode("100010");
		service.RequestChartData(false);
		NetFixture.Await(() -> header[0] != null);

		// The error carries the code NET, and IsCompleteRp turns true even though no data came.
		assertTrue(header[0].isErrMsg);
		assertEquals("NET", header[0].errMsgCode);
		assertTrue(service.IsCompleteRp());
	}
}
