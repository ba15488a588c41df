package com.lanrilix.infoway.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrilix.dxnetengine.DXNetEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dataserver.DataServer;

/** The data server stand-in for the tests: started once on a free port, with the engine pointed at it. */
public class NetFixture {
	public static final File DATA = new File("stubs/dataserver/data");
	static boolean m_bStarted = false;

	public static synchronized void Start() throws IOException {
		if (m_bStarted)
			return;
		System.setProperty(DataServer.PROP_PUSH_MS, "200");
		System.setProperty(DXNetEngine.PROP_HOST, "127.0.0.1");
		System.setProperty(DXNetEngine.PROP_PORT, String.valueOf(new DataServer(DATA).Start(0)));
		DXNetEngine.Engine().RunEngine();
		m_bStarted = true;
	}

	/** Runs the UI thread, frames included, until cond holds (10 s at most). */
	public static void Await(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertTrue(cond.getAsBoolean());
	}

	/** The rows of a data file for one code, columns after the code, file order. */
	public static List<long[]> Rows(String file, String code) throws IOException {
		ArrayList<long[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DATA, file).toPath())) {
			String[] col = line.split(",");
			if (!col[0].equals(code))
				continue;
			long[] row = new long[col.length - 1];
			for (int i = 1; i < col.length; i++)
				row[i - 1] = Long.parseLong(col[i]);
			rows.add(row);
		}
		return rows;
	}
}
