package com.lanrilix.dxnetengine;

import android.content.Context;
import android.content.res.AssetManager;

import com.lanrilix.util.LogLanrilix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The net engine: one context holding the connection to the data server. The host and port are
 * the settings dxnet.host and dxnet.port (system properties, read at each connect). Frames
 * (DXNetTypes) are written by a sender thread, which connects when there is no connection, and read
 * by a reader thread per connection; both report to the IStarterEventHandlers.
 */
public class DXNetEngine {
	public static final String PROP_HOST = "dxnet.host";
	public static final String PROP_PORT = "dxnet.port";
	static final String DEFAULT_HOST = "127.0.0.1";
	static final String DEFAULT_PORT = "7700";
	static final int CONNECT_TIMEOUT = 5000;

	protected static DXNetEngine m_engine = null;

	String m_bundlePath;
	AssetManager m_assetMgr;
	Context m_appContext;
	DXNetContext m_context = null;
	final CopyOnWriteArrayList<IStarterEventHandler> m_handlers = new CopyOnWriteArrayList<IStarterEventHandler>();

	public static synchronized DXNetEngine Engine() {
		if (m_engine == null)
			m_engine = new DXNetEngine();
		return m_engine;
	}

	public void InitBundlePath(String path) {
		m_bundlePath = path;
	}

	public void InitAssetManager(AssetManager assetMgr, Context appContext) {
		m_assetMgr = assetMgr;
		m_appContext = appContext;
	}

	/** Starts the context once; the first frame sent opens the connection. */
	public synchronized void RunEngine() {
		if (m_context != null)
			return;
		m_context = new DXNetContext();
		Thread t = new Thread(m_context, "DXNetEngine-send");
		t.setDaemon(true);
		t.start();
	}

	/** The engine runs a single context, so every name reaches it; null until RunEngine. */
	public static DXNetContext GetEngineContext(String name) {
		return Engine().m_context;
	}

	public Object FindInterface(DXNetContext ctx, DXNetTypes.INTERFACE_ID iid) {
		switch (iid) {
		case IID_IDXNetStarter:
			return ctx;
		}
		return null;
	}

	public void AddStarterEventHandler(IStarterEventHandler handler) {
		if (!m_handlers.contains(handler))
			m_handlers.add(handler);
	}

	/** Queues a frame; false when the engine is not running. */
	public boolean SendPacket(DXNetTypes.DIB_PB_HEADER header, DXNetTypes.DIB_USER_DATA data) {
		DXNetContext ctx = m_context;
		if (ctx == null)
			return false;
		ctx.m_sendQueue.add(new Object[] { header, data });
		return true;
	}

	void Notify(DXNetTypes.STARTER_MSG sMsg, Object param) {
		for (IStarterEventHandler h : m_handlers)
			h.OnStaterEvent(sMsg, param, null);
	}

	void Dispatch(DXNetTypes.DIB_PB_HEADER header, DXNetTypes.DIB_USER_DATA data) {
		for (IStarterEventHandler h : m_handlers)
			if (h.OnSystemPB(header, data))
				return;
	}

	public class DXNetContext implements IDXNetStarter, Runnable {
		final LinkedBlockingQueue<Object[]> m_sendQueue = new LinkedBlockingQueue<Object[]>();
		volatile Socket m_socket = null;
		DataOutputStream m_out;
		volatile boolean m_bBackground = false;

		@Override
		public void EnterForeGroundMode() {
			m_bBackground = false;
		}

		@Override
		public void EnterBackGroundMode() {
			m_bBackground = true;
		}

		@Override
		public void run() {
			while (true) {
				Object[] item;
				try {
					item = m_sendQueue.take();
				} catch (InterruptedException e) {
					return;
				}
				DXNetTypes.DIB_PB_HEADER header = (DXNetTypes.DIB_PB_HEADER) item[0];
				try {
					if (m_socket == null)
						Connect();
					DXNetTypes.WriteFrame(m_out, header, (DXNetTypes.DIB_USER_DATA) item[1]);
				} catch (IOException e) {
					LogLanrilix.d("[DXNet_Log]", "send failed: " + e);
					Close(m_socket);
					// A request that could not be sent is answered here with an error.
					if (header.cKind == DXNetTypes.KIND_RQ) {
						DXNetTypes.DIB_PB_HEADER rp = new DXNetTypes.DIB_PB_HEADER();
						rp.cKind = DXNetTypes.KIND_RP;
						rp.nId = header.nId;
						rp.strName = header.strName;
						rp.cMsgType = DXNetTypes.MSG_ERROR;
						rp.strMsgCode = "NET";
						rp.strMsgText = "no connection: " + e.getMessage();
						Dispatch(rp, new DXNetTypes.DIB_USER_DATA());
					}
				}
			}
		}

		void Connect() throws IOException {
			Notify(DXNetTypes.STARTER_MSG.STM_BP_CONNECTE_BEGIN, null);
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(System.getProperty(PROP_HOST, DEFAULT_HOST), Integer.parseInt(System.getProperty(PROP_PORT, DEFAULT_PORT))), CONNECT_TIMEOUT);
			} catch (IOException e) {
				s.close();
				Notify(DXNetTypes.STARTER_MSG.STM_BP_CONNECT_ERROR, e.toString());
				throw e;
			}
			m_out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			m_socket = s;
			Notify(DXNetTypes.STARTER_MSG.STM_BP_CONNECTED, null);
			Thread t = new Thread(() -> Read(s), "DXNetEngine-read");
			t.setDaemon(true);
			t.start();
		}

		void Read(Socket s) {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				while (true) {
					DXNetTypes.DIB_PB_HEADER header = new DXNetTypes.DIB_PB_HEADER();
					DXNetTypes.DIB_USER_DATA data = new DXNetTypes.DIB_USER_DATA();
					DXNetTypes.ReadFrame(in, header, data);
					if (header.cKind == DXNetTypes.KIND_PB && m_bBackground)
						continue;
					Dispatch(header, data);
				}
			} catch (IOException e) {
				Close(s);
			}
		}

		/** Closing the current connection reports STM_DISCONNECTED once. */
		synchronized void Close(Socket s) {
			if (s == null || s != m_socket)
				return;
			m_socket = null;
			try {
				s.close();
			} catch (IOException e) {
				LogLanrilix.LogException(e);
			}
			Notify(DXNetTypes.STARTER_MSG.STM_DISCONNECTED, null);
		}
	}
}
