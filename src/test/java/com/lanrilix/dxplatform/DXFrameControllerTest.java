/*
 * Runs Lua chunks on the script engine's state while a DXScriptActivity is shown, and checks
 * through Robolectric shadows what each dxFrame:getRawData code and the sys and Os functions do:
 * intents started, window flags, vibration, sound, toasts, dialogs, orientation, network type,
 * HTTPS and biometric round trips, and password storage. setUp calls AppRun.NewProcess, marks the
 * main activity as created, builds the script screen and takes the controller's Lua state.
 * tearDown destroys the controller singleton, so the next test's setUp gets a new controller and
 * state. Results are compared as the string LuaChunk.Run returns for a chunk.
 */
package com.lanrilix.dxplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.WindowManager;


import com.lanrilix.common.BiometricPromptAct;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.engine.DXCipherKeyStore;
import com.lanrilix.dxplatform.engine.LuaChunk;
import com.seldabex.most.AppRun;
import com.seldabex.most.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** What scripts ask of the phone through dxFrame.getRawData, sys and Os, on the script screen. */
@RunWith(RobolectricTestRunner.class)
public class DXFrameControllerTest {
	/**
	 * Holds the key store generated for the HTTPS test; JUnit deletes the folder after each test.
	 */
	@Rule public TemporaryFolder m_tmp = new TemporaryFolder();
	private DXScriptActivity m_screen;
	private Context m_app;
	/**
	 * State of the singleton controller; after destroyInstance a new state comes only from
	 * GetInstance, as the password test shows.
	 */
	private LuaState L;

	@Before
	public void setUp() throws Exception {
		AppRun.NewProcess();
		MainActivity.ACTIVITY_CREATED = true;
		m_screen = Robolectric.buildActivity(DXScriptActivity.class).create().get();
		m_app = RuntimeEnvironment.getApplication();
		L = DXFrameController.GetInstance().getLuaState();
	}

	@After
	public void tearDown() {
		// Without this the singleton and its Lua globals would carry into the next test.
		DXFrameController.destroyInstance();
		MainActivity.ACTIVITY_CREATED = false;
	}

	/**
	 * Every chunk runs on the same state, so globals set by one call are seen by the next, as the
	 * biometric test's results table needs.
	 */
	private String Run(String chunk) {
		return LuaChunk.Run(L, chunk);
	}

	/**
	 * Takes the most recently started activity intent; repeated calls walk back to older ones and
	 * end in null.
	 */
	private Intent NextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void phoneRequestsReachThePhone() throws Exception {
		// A raw sound resource URI; ShadowMediaPlayer needs its media info, here 500 ms long,
		// registered before a player can prepare it.
		String sound = "android.resource://" + m_app.getPackageName() + "/" + com.seldabex.most.R.raw.cont_buy;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m_screen, android.net.Uri.parse(sound)), new ShadowMediaPlayer.MediaInfo(500, 0));
		// Several codes in one chunk: 6 with a tel and a mailto URI, 7 with a URL, 8 with true, 9
		// with a subject and text, 14 and 15 with no argument, and 21 with a message; the asserts
		// below show which of them start intents or change the phone.
		Run("dxFrame:getRawData(6, 'tel:0212345678') dxFrame:getRawData(6, 'mailto:a@b.c') dxFrame:getRawData(7, 'http://127.0.0.1/notice') "
				+ "dxFrame:getRawData(8, true) dxFrame:getRawData(9, 'Quote', 'Alpha 1200') dxFrame:getRawData(14) dxFrame:getRawData(15) "
				+ "dxFrame:getRawData(21, 'Saved')");
		// Runs work the calls posted to the main thread before any result is read.
		shadowOf(Looper.getMainLooper()).idle();

		// The latest first.
		Intent chooser = NextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals("Quote", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Alpha 1200", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("http://127.0.0.1/notice", NextStarted().getDataString());
		// Only tel: goes to the dialer.
		Intent dial = NextStarted();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());
		// Nothing was started for mailto, so after the dialer intent the queue is empty.
		assertNull(NextStarted());
		// Code 8 with true sets the keep-screen-on flag on the screen's window.
		assertTrue((m_screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(1000, shadowOf((Vibrator) m_app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(LanrilixMediaPlayer.GetInstance().m_Player.isPlaying());
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		// With false the flag is cleared at once; no looper idle comes before the check.
		Run("dxFrame:getRawData(8, false)");
		assertEquals(0, m_screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void activityEventBeforeTheRootScriptFindsNoCanvas() {
		// Sends an activity event before any root script has set the canvas global, which still
		// reads back as an empty string.
		m_screen.SendCurrentStatus("OnPause", 0);
		assertEquals("", Run("return _G['" + com.lanrilix.dxplatform.engine.DXLuaEngine.DX_ROOTCANVAS_STORE + "']"));
	}

	@Test
	public void versionAndDeviceInfo() {
		ConnectivityManager cm = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is connected, so code 25 with 4 yields WIFI.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Code 10 gives two forms of the version for true and false; code 25 gives the model for
		// 1, the SDK level for 2 and the network type for 4.
		assertEquals("1.3.0|010300|" + Build.MODEL + "|" + Build.VERSION.SDK_INT + "|WIFI", Run(
				"return dxFrame:getRawData(10, true) .. '|' .. dxFrame:getRawData(10, false) .. '|' .. dxFrame:getRawData(25, 1) .. '|' "
				+ ".. dxFrame:getRawData(25, 2) .. '|' .. dxFrame:getRawData(25, 4)"));
	}

	@Test
	public void loadingDialogShowsAndTimesOut() {
		// Code 5 with true shows the loading dialog; it is gone after 2100 ms of looper time, so
		// the 2 acts as a time-out of about two seconds.
		Run("dxFrame:getRawData(5, true, 2)");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Code 22 reads whether the time-out has happened; false while the dialog is still up.
		assertEquals("false", Run("return tostring(dxFrame:getRawData(22))"));

		// Advances the main looper's clock past the time-out so the due close runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Read once: the time-out is reported to the first ask only.
		assertEquals("true false", Run("return tostring(dxFrame:getRawData(22)) .. ' ' .. tostring(dxFrame:getRawData(22))"));
	}

	@Test
	public void rotationFollowsTheScriptOrTheSystem() {
		// Code 18: 2 asks for landscape, 1 for portrait, 0 follows the system auto-rotate setting.
		Run("dxFrame:getRawData(18, 2)");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m_screen.getRequestedOrientation());
		Run("dxFrame:getRawData(18, 1)");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, m_screen.getRequestedOrientation());
		Settings.System.putInt(m_app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		Run("dxFrame:getRawData(18, 0)");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, m_screen.getRequestedOrientation());
		// With auto-rotate off, 0 gives portrait.
		Settings.System.putInt(m_app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		Run("dxFrame:getRawData(18, 0)");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, m_screen.getRequestedOrientation());
	}

	@Test
	public void httpsRequestIsAnsweredThroughTheCallback() throws Exception {
		// A certificate for 127.0.0.1 that this test makes and trusts.
		File keys = new File(m_tmp.getRoot(), "keys.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(),
				"-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").inheritIO().start();
		// A non-zero exit means no key store was written, so the test stops here.
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			store.load(in, "secret".toCharArray());
		}
		// The same store gives the server its key and gives the client its only trusted
		// certificate.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret".toCharArray());
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(kmf.getKeyManagers(), null, null);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(store);
		SSLContext clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, tmf.getTrustManagers(), null);

		// Method, content type and body seen by the handler, read after the request returns.
		String[] request = new String[3];
		// Port 0 lets the system pick a free port; the real one comes from getAddress.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		server.createContext("/order", exchange -> {
			request[0] = exchange.getRequestMethod();
			request[1] = exchange.getRequestHeaders().getFirst("Content-Type");
			request[2] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The body has line breaks inside and after the JSON while the expected string has
			// none, so line breaks are dropped before the response reaches the script.
			byte[] body = "{\"result\":\n\"ok\"}\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The default socket factory is replaced so the app's HTTPS connection trusts the test
		// certificate; the finally block restores it for later tests.
		SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
		try {
			String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/order";
			// Code 32 takes a table of the URL, two empty strings, the JSON body and a callback;
			// both the return value and the callback's argument must be the response.
			assertEquals("{\"result\":\"ok\"}|{\"result\":\"ok\"}", Run("local got "
					+ "local r = dxFrame:getRawData(32, {'" + url + "', '', '', '{\"qty\":3}', function(response) got = response end}) "
					+ "return r .. '|' .. got"));
			assertEquals("POST", request[0]);
			// The body goes out as a JSON POST.
			assertEquals("application/json; utf-8", request[1]);
			assertEquals("{\"qty\":3}", request[2]);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(platform);
			server.stop(0);
		}
	}

	@Test
	public void aRequestThatTheServerNeverAnswersEndsWithAnEmptyResponse() throws Exception {
		// The request goes to the socket from AppRun.Silent; it must come back empty within
		// fifteen seconds.
		try (ServerSocket silent = AppRun.Silent()) {
			long start = System.nanoTime();
			assertEquals("", Run("return dxFrame:getRawData(32, {'https://127.0.0.1:" + silent.getLocalPort() + "/order', '', '', '{}', function() end})"));
			assertTrue(System.nanoTime() - start < 15_000_000_000L);
		}
	}

	/** Answers the prompt that getRawData 34 opened as the biometric hardware would. */
	private void AnswerPrompt(boolean success) {
		// Code 34 starts the prompt activity, so it is the latest started intent.
		Intent prompt = NextStarted();
		assertEquals(BiometricPromptAct.class.getName(), prompt.getComponent().getClassName());
		// Builds the prompt activity from that intent, as the system would start it.
		BiometricPromptAct act = Robolectric.buildActivity(BiometricPromptAct.class, prompt).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		if (success) {
			// The shadow ends the current biometric session with success here, or with a user
			// cancel below.
			ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		} else {
			ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancel");
		}
		shadowOf(Looper.getMainLooper()).idle();
		// On success and on cancel alike, the prompt activity finishes itself.
		assertTrue(act.isFinishing());
	}

	@Test
	public void biometricPromptResultReachesTheScript() throws Exception {
		// Code 33 reports whether biometric authentication is possible, following the shadow
		// manager's setting.
		ShadowBiometricManager manager = Shadow.extract(m_app.getSystemService(BiometricManager.class));
		manager.setCanAuthenticate(false);
		assertEquals("false", Run("return tostring(dxFrame:getRawData(33))"));
		manager.setCanAuthenticate(true);
		assertEquals("true", Run("return tostring(dxFrame:getRawData(33))"));

		// results is a global, so the later chunks see it; each callback appends ok and err joined
		// by a colon.
		Run("results = {} dxFrame:getRawData(34, {function(ok, err) results[#results + 1] = tostring(ok) .. ':' .. err end})");
		AnswerPrompt(true);
		Run("dxFrame:getRawData(34, {function(ok, err) results[#results + 1] = tostring(ok) .. ':' .. err end})");
		AnswerPrompt(false);
		// Success comes with an empty error, the cancel as usercancel.
		assertEquals("true:,false:usercancel", Run("return table.concat(results, ',')"));
	}

	@Test
	public void pdfIsFetchedAndOfferedToAViewer() throws Exception {
		// External storage must be mounted, since the file is saved under the app's external files
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The exact bytes are compared with what lands on disk.
		byte[] pdf = "%PDF-1.4\n1 0 obj <<>> endobj\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/news/today.pdf", exchange -> {
			exchange.sendResponseHeaders(200, pdf.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(pdf);
			}
		});
		server.start();
		try {
			// Run returns before the viewer is offered, so the test polls for its intent for up to
			// ten seconds.
			Run("dxFrame:getRawData(29, 'http://127.0.0.1:" + server.getAddress().getPort() + "/news/today.pdf')");
			Intent[] view = {null};
			assertTrue(AppRun.Loop(() -> (view[0] = NextStarted()) != null, 10000));
			assertEquals(Intent.ACTION_VIEW, view[0].getAction());
			// The file is opened as PDF through a content URI of the app's file provider, with
			// read permission granted.
			assertEquals("application/pdf", view[0].getType());
			assertEquals("com.seldabex.most.fileprovider", view[0].getData().getAuthority());
			assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			// Saved as news.pdf, not under the URL's today.pdf.
			assertArrayEquals(pdf, Files.readAllBytes(new File(m_app.getExternalFilesDir(null), "news.pdf").toPath()));
			// Any dialog shown for the download is closed by then.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void sysAndOsFunctions() {
		ConnectivityManager cm = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is down and mobile is up, so sys.getNet gives 3.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// The files directory with a trailing slash, network 3, the SDK level and OS type 1.
		assertEquals(m_app.getFilesDir().getAbsolutePath() + "/|3|" + Build.VERSION.SDK_INT + "|1",
				Run("return sys.getSysPath() .. '|' .. sys.getNet() .. '|' .. Os.getOSVersion() .. '|' .. Os.getOSType()"));
	}

	@Test
	public void passwordsAreKeptForTheStateUntilItCloses() {
		// Native pointer of the state, which is the key of its cipher store.
		long peer = L.getCPtrPeer();
		DXPlatformAdapter.setUserPw("1234");
		DXPlatformAdapter.setUserSignPw("5678");
		// Stored under key 10, next to the user password under 1 and the signing password under 2.
		DXFrameController.GetInstance().SetHashPWD("abcd");
		DXCipherKeyStore store = DXCipherKeyStore.GetCipherKeyStore(peer);
		assertEquals("1234", store.GetKey(1));
		assertEquals("5678", store.GetKey(2));
		assertEquals("abcd", store.GetKey(10));

		// Destroying the controller drops the store for that pointer and clears the keys of the
		// store object still held.
		DXFrameController.destroyInstance();
		assertNull(DXCipherKeyStore.GetCipherKeyStore(peer));
		assertNull(store.GetKey(1));
		// A new controller gets a store of its own.
		assertNotNull(DXCipherKeyStore.GetCipherKeyStore(DXFrameController.GetInstance().getLuaState().getCPtrPeer()));
	}

	@Test
	public void backAndCloseLeaveTheScriptStackAsItWas() {
		// A global table whose OnBack handler counts its calls in backs.
		Run("backRoot = {OnBack = function() backs = (backs or 0) + 1 end}");
		// Back events go to the root table with this name.
		L.setRootName("backRoot");
		// Stack depth before the events; none of the calls may leave values behind.
		int top = L.getTop();
		DXFrameController.GetInstance().BackEvent();
		DXFrameController.GetInstance().BackEvent();
		// This root canvas has no closeConnection.
		DXFrameController.closeConnection();
		assertEquals(top, L.getTop());
		assertEquals("2", Run("return tostring(backs)"));

		// As on the main screen, OnBack ends the app, which closes the state.
		Run("backRoot.OnBack = function() dxFrame:getRawData(1) end");
		DXFrameController.GetInstance().BackEvent();
		assertFalse(DXFrameController.IsCreatedInstance());
	}

	@Test
	public void deviceWithoutWifiReportsTheMobileNetwork() {
		ConnectivityManager cm = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No Wi-Fi network at all rather than a disconnected one; the mobile network then reports
		// as 3 and 3G.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("3|3G", Run("return sys.getNet() .. '|' .. dxFrame:getRawData(25, 4)"));
	}
}
