// Stands in for the market data server that the net engine connects to (not available). It speaks
// the engine's frame (com.lanrilix.dxnetengine.DXNetTypes) on 127.0.0.1 and answers from the data
// files of a folder: days.csv (code,date,open,high,low,close,volume,value; the newest date is
// today), ticks.csv (code,date,time HHMMSS,price,volume,bid: minute and tick bars) and push.csv
// (code,time,price,volume,bid: today's ticks after the history, pushed to subscribers), each
// oldest first. Index prices are given x1000. Start: java -cp <classes> dataserver.DataServer <port> [<data folder>].
package dataserver;

import com.lanrilix.dxnetengine.DXNetTypes;
import com.lanrilix.util.C_TYPE;
import com.lanrilix.util.StructConverter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DataServer {
	/** Milliseconds between two pushes of a subscription. */
	public static final String PROP_PUSH_MS = "dataserver.push.ms";

	/** Request item bits: a row holds the requested values in this (ascending) order. */
	static final long[] ITEM_ORDER = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800 };
	static final int DATE = 0, TIME = 1, OPEN = 2, HIGH = 3, LOW = 4, CLOSE = 5, VOL = 6, VAL = 7, BUY = 8, SELL = 9, KEY = 10;

	final HashMap<String, List<long[]>> m_days = new HashMap<>();
	final HashMap<String, List<long[]>> m_ticks = new HashMap<>();
	final HashMap<String, List<long[]>> m_push = new HashMap<>();
	/** user|screen -> { altr_dt, tmp_id, tmp_nm, data } */
	final ConcurrentHashMap<String, Object[]> m_cloud = new ConcurrentHashMap<>();
	final ScheduledExecutorService m_timer = Executors.newSingleThreadScheduledExecutor(r -> Daemon(r, "dataserver-push"));
	final long m_pushMs = Long.getLong(PROP_PUSH_MS, 1000);

	public static void main(String[] args) throws Exception {
		DataServer server = new DataServer(new File(args.length > 1 ? args[1] : "stubs/dataserver/data"));
		System.out.println("data server on 127.0.0.1:" + server.Start(Integer.parseInt(args[0])));
		Thread.currentThread().join();
	}

	public DataServer(File dataDir) throws IOException {
		Load(new File(dataDir, "days.csv"), m_days);
		Load(new File(dataDir, "ticks.csv"), m_ticks);
		Load(new File(dataDir, "push.csv"), m_push);
	}

	/** Listens on 127.0.0.1:port (0: any free port) until the process ends; returns the port. */
	public int Start(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Daemon(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					Daemon(() -> Serve(s), "dataserver-conn").start();
				}
			} catch (IOException e) {
				// the listening socket is gone
			}
		}, "dataserver-accept").start();
		return server.getLocalPort();
	}

	static Thread Daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	/** Rows by code (first column), in file order: the files list them oldest first. */
	static void Load(File f, HashMap<String, List<long[]>> map) throws IOException {
		for (String line : Files.readAllLines(f.toPath())) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] col = line.split(",");
			long[] row = new long[col.length - 1];
			for (int i = 1; i < col.length; i++)
				row[i - 1] = Long.parseLong(col[i].trim());
			map.computeIfAbsent(col[0].trim(), k -> new ArrayList<>()).add(row);
		}
	}

	class Conn {
		final DataOutputStream m_out;
		final HashMap<Integer, ScheduledFuture<?>> m_subs = new HashMap<>();

		Conn(Socket s) throws IOException {
			m_out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		}

		void Send(char cKind, int nId, String name, boolean bCont, char cMsg, String code, String text, byte[]... records) {
			DXNetTypes.DIB_PB_HEADER h = new DXNetTypes.DIB_PB_HEADER();
			h.cKind = cKind;
			h.nId = nId;
			h.strName = name;
			h.bContinue = bCont;
			h.cMsgType = cMsg;
			h.strMsgCode = code;
			h.strMsgText = text;
			DXNetTypes.DIB_USER_DATA d = new DXNetTypes.DIB_USER_DATA();
			Collections.addAll(d.arrRecords, records);
			synchronized (m_out) {
				try {
					DXNetTypes.WriteFrame(m_out, h, d);
				} catch (IOException e) {
					// the reader sees the closed connection
				}
			}
		}

		void Error(DXNetTypes.DIB_PB_HEADER rq, String code, String text) {
			Send(DXNetTypes.KIND_RP, rq.nId, rq.strName, false, DXNetTypes.MSG_ERROR, code, text);
		}
	}

	void Serve(Socket s) {
		Conn c = null;
		try (Socket sock = s) {
			c = new Conn(sock);
			DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			while (true) {
				DXNetTypes.DIB_PB_HEADER h = new DXNetTypes.DIB_PB_HEADER();
				DXNetTypes.DIB_USER_DATA d = new DXNetTypes.DIB_USER_DATA();
				DXNetTypes.ReadFrame(in, h, d);
				byte[] body = d.arrRecords.isEmpty() ? new byte[0] : d.arrRecords.get(0);
				if (h.cKind == DXNetTypes.KIND_RQ) {
					if (h.strName.equals("qis.stk_r.chart"))
						Chart(c, h, body);
					else if (h.strName.equals("mdcld.chart_r.envset.unt"))
						Unt(c, h, body);
					else if (h.strName.equals("mdcld.chart_r.envset.vnchk"))
						Vnchk(c, h, body);
					else
						c.Error(h, "TR", "unknown TR: " + h.strName);
				} else if (h.cKind == DXNetTypes.KIND_SB) {
					Subscribe(c, h.nId, h.strName);
				} else if (h.cKind == DXNetTypes.KIND_SBC) {
					synchronized (c.m_subs) {
						ScheduledFuture<?> f = c.m_subs.remove(h.nId);
						if (f != null)
							f.cancel(false);
					}
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			if (c != null)
				synchronized (c.m_subs) {
					for (ScheduledFuture<?> f : c.m_subs.values())
						f.cancel(false);
				}
		}
	}

	// ---------------------------------------------------------------------- qis.stk_r.chart

	void Chart(Conn c, DXNetTypes.DIB_PB_HEADER rq, byte[] body) {
		StructConverter in = new StructConverter();
		in.setRawCData(body);
		String code = in.getStringData(10), board = in.getStringData(2), market = in.getStringData(1), mode = in.getStringData(1);
		int cycle = Math.max(1, (int) in.getIntData(C_TYPE.INT_16));
		String sujung = in.getStringData(1);
		long seq1 = in.getIntData(C_TYPE.INT_32), seq2 = in.getIntData(C_TYPE.INT_32);
		byte[] reqItem = in.getCharData(8);
		long reqCnt = in.getIntData(C_TYPE.INT_32), fromDate = in.getIntData(C_TYPE.INT_32);
		in.getIntData(C_TYPE.INT_32);
		String flag = in.getStringData(1);

		List<long[]> days = m_days.get(code);
		if (days == null) {
			c.Error(rq, "ITEM", "no data for item " + code);
			return;
		}
		boolean bIndex = market.equals("2");
		List<long[]> ticks = m_ticks.getOrDefault(code, new ArrayList<>());
		long[] today = days.get(days.size() - 1), prev = days.size() > 1 ? days.get(days.size() - 2) : today;

		// Inputs oldest first, each with the key of the bar it falls in.
		ArrayList<long[]> inputs = new ArrayList<>();
		if (mode.equals("D") || mode.equals("W") || mode.equals("M")) {
			for (long[] d : days) {
				LocalDate ld = LocalDate.of((int) (d[0] / 10000), (int) (d[0] / 100 % 100), (int) (d[0] % 100));
				long key = mode.equals("D") ? d[0] : mode.equals("M") ? d[0] / 100 : ld.get(IsoFields.WEEK_BASED_YEAR) * 100L + ld.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
				inputs.add(new long[] { d[0], 0, d[1], d[2], d[3], d[4], d[5], d[6], 0, 0, key });
			}
		} else if (mode.equals("m") || mode.equals("T")) {
			long lastDate = 0, nInDay = 0, prevPrice = 0;
			for (long[] t : ticks) {
				nInDay = t[0] == lastDate ? nInDay + 1 : 0;
				lastDate = t[0];
				long hhmm = t[1] / 100, time = hhmm;
				if (mode.equals("m")) {
					// A bar is named by its end: 09:07 with cycle 5 falls in the 09:10 bar.
					long min = hhmm / 100 * 60 + hhmm % 100, label = 540 + ((min - 540) / cycle + 1) * cycle;
					time = Math.min(2400, label / 60 * 100 + label % 60);
				}
				long key = mode.equals("m") ? t[0] * 10000 + time : t[0] * 100000 + nInDay / cycle;
				boolean bBuy = t[2] > t[4];
				inputs.add(new long[] { t[0], time, t[2], t[2], t[2], t[2], t[3], bIndex ? t[2] * t[3] / 1000 : t[2] * t[3], bBuy ? t[3] : 0, bBuy ? 0 : t[3], key });
			}
		} else {
			c.Error(rq, "MODE", "unknown mode " + mode);
			return;
		}
		if (flag.equals("1") && !inputs.isEmpty()) {
			long lastDate = inputs.get(inputs.size() - 1)[DATE];
			inputs.removeIf(r -> r[DATE] != lastDate);
		}
		ArrayList<long[]> rows = Group(inputs);
		Collections.reverse(rows);

		// The continuation key dwSeq1 is the number of rows already sent.
		int from = (int) Math.min(seq1, rows.size()), to = (int) Math.min(rows.size(), from + Math.max(1, reqCnt));
		List<long[]> page = rows.subList(from, to);
		long mask = 0;
		for (byte b : reqItem)
			mask = (mask << 8) | (b & 0xff);
		int nItems = 0;
		for (long bit : ITEM_ORDER)
			if ((mask & bit) != 0)
				nItems++;
		int volUnit = Unit(page, VOL, BUY, SELL), valUnit = Unit(page, VAL);
		int ticCnt = 0;
		if (mode.equals("T")) {
			for (long[] t : ticks)
				if (t[0] == today[0])
					ticCnt++;
			ticCnt %= cycle;
		}
		long[] lastTick = null;
		for (long[] t : ticks)
			if (t[0] == today[0])
				lastTick = t;

		StructConverter out = new StructConverter();
		out.appendStringData(code, 10);
		out.appendStringData(board, 2);
		out.appendStringData(market, 1);
		out.appendStringData(mode, 1);
		out.appendIntData(cycle, C_TYPE.INT_16);
		out.appendStringData(sujung, 1);
		out.appendIntData(to, C_TYPE.INT_32);
		out.appendIntData(seq2, C_TYPE.INT_32);
		out.appendCharData(reqItem, 8);
		out.appendIntData(reqCnt, C_TYPE.INT_32);
		out.appendIntData(fromDate, C_TYPE.INT_32);
		out.appendIntData(page.isEmpty() ? 0 : page.get(page.size() - 1)[DATE], C_TYPE.INT_32);
		out.appendStringData(flag, 1);
		out.appendStringData("", 10);

		long diff = today[4] - prev[4], ulimit = prev[4] * 13 / 10, llimit = prev[4] * 7 / 10;
		out.appendIntData(nItems, C_TYPE.INT_16);
		out.appendIntData(page.size() + 1, C_TYPE.INT_16);
		out.appendIntData(ticCnt, C_TYPE.INT_16);
		out.appendIntData(today[0], C_TYPE.INT_32);
		out.appendIntData(today[4], C_TYPE.INT_32);
		out.appendStringData(Sign(today[4], prev[4], ulimit, llimit), 1);
		out.appendIntData(Math.abs(diff), C_TYPE.INT_32);
		out.appendIntData(prev[4] == 0 ? 0 : Math.abs(diff) * 10000 / prev[4], C_TYPE.INT_32);
		out.appendIntData(today[5], C_TYPE.INT_64);
		out.appendIntData(today[6], C_TYPE.INT_64);
		out.appendIntData(lastTick != null ? lastTick[4] : today[4], C_TYPE.INT_32);
		out.appendIntData(today[4], C_TYPE.INT_32);
		out.appendIntData(today[1], C_TYPE.INT_32);
		out.appendIntData(today[2], C_TYPE.INT_32);
		out.appendIntData(today[3], C_TYPE.INT_32);
		out.appendIntData(0, C_TYPE.INT_32);
		for (int i = 1; i <= 4; i++)
			out.appendIntData(prev[i], C_TYPE.INT_32);
		out.appendIntData(prev[5], C_TYPE.INT_64);
		out.appendIntData(lastTick != null ? lastTick[1] / 100 : 1530, C_TYPE.INT_32);
		out.appendIntData(ulimit, C_TYPE.INT_32);
		out.appendIntData(llimit, C_TYPE.INT_32);
		out.appendIntData(volUnit, C_TYPE.INT_16);
		out.appendIntData(valUnit, C_TYPE.INT_16);
		out.appendIntData(volUnit, C_TYPE.INT_16);
		out.appendIntData(valUnit, C_TYPE.INT_16);
		out.appendStringData("", 36);

		// Row 0 is a placeholder the client skips; then the rows, newest first.
		for (int i = 0; i < nItems; i++)
			out.appendIntData(0, C_TYPE.INT_32);
		for (int r = 0; r < page.size(); r++) {
			long[] row = page.get(r);
			long prevClose = from + r + 1 < rows.size() ? rows.get(from + r + 1)[CLOSE] : row[OPEN];
			long[] values = { row[DATE], row[TIME], row[OPEN], row[HIGH], row[LOW], row[CLOSE], row[CLOSE] - prevClose, prevClose,
					Scale(row[VOL], volUnit), Scale(row[VAL], valUnit), Scale(row[SELL], volUnit), Scale(row[BUY], volUnit) };
			for (int i = 0; i < ITEM_ORDER.length; i++)
				if ((mask & ITEM_ORDER[i]) != 0)
					out.appendIntData(values[i], C_TYPE.INT_32);
		}
		c.Send(DXNetTypes.KIND_RP, rq.nId, rq.strName, to < rows.size(), DXNetTypes.MSG_NONE, "", "", out.ConvertCData());
	}

	/** Merges neighbouring inputs with the same key into one bar named by its last input. */
	static ArrayList<long[]> Group(List<long[]> inputs) {
		ArrayList<long[]> bars = new ArrayList<>();
		long[] bar = null;
		for (long[] in : inputs) {
			if (bar == null || bar[KEY] != in[KEY]) {
				bar = in.clone();
				bars.add(bar);
				continue;
			}
			bar[DATE] = in[DATE];
			bar[TIME] = in[TIME];
			bar[HIGH] = Math.max(bar[HIGH], in[HIGH]);
			bar[LOW] = Math.min(bar[LOW], in[LOW]);
			bar[CLOSE] = in[CLOSE];
			for (int i = VOL; i <= SELL; i++)
				bar[i] += in[i];
		}
		return bars;
	}

	/** The power of ten that brings the largest of these columns into a 32-bit value. */
	static int Unit(List<long[]> rows, int... cols) {
		long max = 0;
		for (long[] r : rows)
			for (int col : cols)
				max = Math.max(max, r[col]);
		int unit = 0;
		while (max > Integer.MAX_VALUE) {
			max /= 10;
			unit++;
		}
		return unit;
	}

	static long Scale(long value, int unit) {
		for (int i = 0; i < unit; i++)
			value /= 10;
		return value;
	}

	static String Sign(long price, long prevClose, long ulimit, long llimit) {
		if (price >= ulimit)
			return "1";
		if (price <= llimit)
			return "4";
		return price > prevClose ? "2" : price == prevClose ? "3" : "5";
	}

	// ---------------------------------------------------------------------- pushes

	/** stk_p.cur.<code>[.<board>] or idx_p.cur.<code>: push.csv's ticks for the code, one time at a time. */
	void Subscribe(Conn c, int sbId, String subject) {
		boolean bIndex = subject.startsWith("idx_p.cur.");
		if (!bIndex && !subject.startsWith("stk_p.cur."))
			return;
		String item = subject.substring(10), code = item.split("\\.")[0], board = item.contains(".") ? item.substring(item.indexOf('.') + 1) : "";
		List<long[]> ticks = m_push.get(code), days = m_days.get(code);
		if (ticks == null || days == null)
			return;
		long[] today = days.get(days.size() - 1), prev = days.size() > 1 ? days.get(days.size() - 2) : today;
		// Day totals so far: today's row, then each pushed tick added.
		long[] day = { today[1], today[2], today[3], today[5], today[6], 0, 0, 0 };
		int[] pos = { 0 };
		Runnable push = () -> {
			ArrayList<byte[]> records = new ArrayList<>();
			long time = ticks.get(pos[0])[0];
			while (pos[0] < ticks.size() && ticks.get(pos[0])[0] == time) {
				long[] t = ticks.get(pos[0]++);
				boolean bBuy = t[1] > t[3];
				long val = bIndex ? t[1] * t[2] / 1000 : t[1] * t[2];
				day[1] = Math.max(day[1], t[1]);
				day[2] = Math.min(day[2], t[1]);
				day[3] += t[2];
				day[4] += val;
				day[bBuy ? 5 : 6] += t[2];
				day[7]++;
				long change = Math.abs(t[1] - prev[4]), rate = prev[4] == 0 ? 0 : change * 10000 / prev[4];
				StructConverter sc = new StructConverter();
				if (bIndex) {
					sc.appendStringData(code, 3);
					sc.appendStringData(String.valueOf(today[0]), 8);
					sc.appendIntData(day[7], C_TYPE.INT_32);
					sc.appendIntData(t[0], C_TYPE.INT_32);
					for (long v : new long[] { day[0], day[1], day[2], t[1] })
						sc.appendIntData(v, C_TYPE.INT_32);
					sc.appendStringData(t[1] > prev[4] ? "+" : t[1] < prev[4] ? "-" : " ", 1);
					sc.appendIntData(change, C_TYPE.INT_32);
					sc.appendIntData(rate, C_TYPE.INT_32);
					for (long v : new long[] { t[2], day[3], val, day[4] })
						sc.appendIntData(v, C_TYPE.INT_64);
					for (int i = 0; i < 7; i++)
						sc.appendIntData(0, C_TYPE.INT_32);
				} else {
					sc.appendStringData(code, 10);
					sc.appendStringData(board, 2);
					sc.appendStringData(String.valueOf(today[0]), 8);
					sc.appendStringData("0", 1);
					sc.appendIntData(day[7], C_TYPE.INT_32);
					sc.appendIntData(day[7], C_TYPE.INT_64);
					sc.appendIntData(t[0], C_TYPE.INT_32);
					for (long v : new long[] { day[0], day[1], day[2], t[1] })
						sc.appendIntData(v, C_TYPE.INT_32);
					sc.appendStringData("", 4);
					sc.appendStringData("", 1);
					sc.appendStringData("", 4);
					sc.appendStringData("", 1);
					for (long v : new long[] { t[3], t[1], 0, 0 })
						sc.appendIntData(v, C_TYPE.INT_32);
					sc.appendStringData(Sign(t[1], prev[4], prev[4] * 13 / 10, prev[4] * 7 / 10), 1);
					sc.appendIntData(change, C_TYPE.INT_32);
					sc.appendIntData(rate, C_TYPE.INT_32);
					sc.appendIntData(t[2], C_TYPE.INT_32);
					sc.appendIntData(day[3], C_TYPE.INT_64);
					sc.appendIntData(val, C_TYPE.INT_32);
					sc.appendIntData(day[4], C_TYPE.INT_64);
					sc.appendStringData(bBuy ? "1" : "2", 1);
					sc.appendIntData(day[5], C_TYPE.INT_64);
					sc.appendIntData(day[6], C_TYPE.INT_64);
					sc.appendIntData(day[3] == 0 ? 0 : day[4] / day[3], C_TYPE.INT_32);
					sc.appendIntData(day[7], C_TYPE.INT_32);
					for (C_TYPE w : new C_TYPE[] { C_TYPE.INT_32, C_TYPE.INT_64, C_TYPE.INT_64, C_TYPE.INT_32, C_TYPE.INT_64, C_TYPE.INT_64 })
						sc.appendIntData(0, w);
				}
				sc.appendStringData("", 20);
				records.add(sc.ConvertCData());
			}
			c.Send(DXNetTypes.KIND_PB, sbId, subject, false, DXNetTypes.MSG_NONE, "", "", records.toArray(new byte[0][]));
			if (pos[0] >= ticks.size())
				synchronized (c.m_subs) {
					ScheduledFuture<?> f = c.m_subs.remove(sbId);
					if (f != null)
						f.cancel(false);
				}
		};
		synchronized (c.m_subs) {
			c.m_subs.put(sbId, m_timer.scheduleAtFixedRate(push, m_pushMs, m_pushMs, TimeUnit.MILLISECONDS));
		}
	}

	// ---------------------------------------------------------------------- chart settings

	/** prc_dscd '1' fetches, '2' saves (length 0: clears) the settings of (cmuc_id, scrnno). */
	void Unt(Conn c, DXNetTypes.DIB_PB_HEADER rq, byte[] body) {
		StructConverter in = new StructConverter();
		in.setRawCData(body);
		String prc = in.getStringData(1), user = in.getStringData(15), useDs = in.getStringData(1), scrn = in.getStringData(5);
		long tmpId = in.getIntData(C_TYPE.INT_16);
		String tmpNm = in.getStringData(50);
		in.getStringData(14);
		int len = (int) in.getIntData(C_TYPE.INT_32);
		in.getStringData(10);
		String key = user + "|" + scrn;
		Object[] entry;
		String msg;
		if (prc.equals("1")) {
			entry = m_cloud.get(key);
			msg = "";
		} else if (prc.equals("2") && len > 0) {
			entry = new Object[] { new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), tmpId, tmpNm, in.getCharData(len) };
			m_cloud.put(key, entry);
			msg = "settings saved";
		} else if (prc.equals("2")) {
			m_cloud.remove(key);
			entry = null;
			msg = "settings cleared";
		} else {
			c.Error(rq, "PRC", "unknown prc_dscd " + prc);
			return;
		}
		byte[] data = entry != null && prc.equals("1") ? (byte[]) entry[3] : new byte[0];
		StructConverter out = new StructConverter();
		out.appendStringData(prc, 1);
		out.appendStringData(user, 15);
		out.appendStringData(useDs, 1);
		out.appendStringData(scrn, 5);
		out.appendIntData(entry != null ? (Long) entry[1] : 0, C_TYPE.INT_16);
		out.appendStringData(entry != null ? (String) entry[2] : "", 50);
		out.appendStringData(entry != null ? (String) entry[0] : "", 14);
		out.appendIntData(data.length, C_TYPE.INT_32);
		out.appendStringData("", 10);
		out.appendCharData(data, data.length);
		c.Send(DXNetTypes.KIND_RP, rq.nId, rq.strName, false, msg.isEmpty() ? DXNetTypes.MSG_NONE : DXNetTypes.MSG_SERVER, "", msg, out.ConvertCData());
	}

	/** One version record (tmp_id, tmp_nm, altr_dt) when (cmuc_id, scrnno) has settings, else none. */
	void Vnchk(Conn c, DXNetTypes.DIB_PB_HEADER rq, byte[] body) {
		StructConverter in = new StructConverter();
		in.setRawCData(body);
		String user = in.getStringData(15), useDs = in.getStringData(1), scrn = in.getStringData(5);
		Object[] entry = m_cloud.get(user + "|" + scrn);
		StructConverter out = new StructConverter();
		out.appendStringData(user, 15);
		out.appendStringData(useDs, 1);
		out.appendStringData(scrn, 5);
		out.appendIntData(entry != null ? 1 : 0, C_TYPE.INT_16);
		out.appendStringData("", 100);
		if (entry != null) {
			out.appendIntData((Long) entry[1], C_TYPE.INT_16);
			out.appendStringData((String) entry[2], 50);
			out.appendStringData((String) entry[0], 14);
		}
		c.Send(DXNetTypes.KIND_RP, rq.nId, rq.strName, false, DXNetTypes.MSG_NONE, "", "", out.ConvertCData());
	}
}
