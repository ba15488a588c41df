package com.seldabex.most;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrilix.dxplatform.DXFrameController;
import com.lanrilix.dxplatform.DXScriptActivity;
import com.lanrilix.dxplatform.downloader.MDDownloader;
import com.lanrilix.dxplatform.downloader.MDHttpDownloader;
import com.lanrilix.stub.UpdateServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app as a phone would (used by Launch and the start-up tests). */
public class AppRun {
	static final String[] SERVER_URLS = { "most.update.url1", "most.update.url2", "most.update.urlDev", "most.update.urlDrc" };

	/** Runs the main looper, its clock going with real time, until done (checked after each step) or ms pass. */
	public static boolean Loop(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/**
	 * Creates MainActivity, gives it window focus and, when it asks for permissions, answers:
	 * all granted, or all but deniedPermission.
	 */
	public static ActivityController<MainActivity> StartMain(String deniedPermission) throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.windowFocusChanged(true);
		ShadowActivity shadow = shadowOf(main.get());
		Loop(() -> shadow.getLastRequestedPermission() != null || m_screenIntent != null || (m_screenIntent = NextScreenIntent()) != null, 5000);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		if (request != null) {
			int[] results = new int[request.requestedPermissions.length];
			for (int i = 0; i < results.length; i++) {
				boolean grant = !request.requestedPermissions[i].equals(deniedPermission);
				results[i] = grant ? 0 : -1;
				if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
			}
			main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		return main;
	}

	static Intent m_screenIntent;

	/** The next intent started for the script screen, or null (other intents are passed over). */
	static Intent NextScreenIntent() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(DXScriptActivity.class.getName())) return intent;
		}
		return null;
	}

	/** Waits until MainActivity starts the script screen, creates it from that intent and gives it focus. */
	public static ActivityController<DXScriptActivity> OpenScriptScreen(long ms) throws InterruptedException {
		if (!Loop(() -> m_screenIntent != null || (m_screenIntent = NextScreenIntent()) != null, ms)) return null;
		ActivityController<DXScriptActivity> screen = Robolectric.buildActivity(DXScriptActivity.class, m_screenIntent).setup();
		screen.windowFocusChanged(true);
		m_screenIntent = null;
		Loop(() -> !MDDownloader.GetInstance().isDownloading(), ms);
		return screen;
	}

	/** The text of the views that are shown, one per line. */
	public static String VisibleText(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(VisibleText(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	public static String VisibleText(Activity activity) {
		return VisibleText(activity.getWindow().getDecorView());
	}

	// The update server settings point at 127.0.0.1 (a free port) before the app reads them.
	static {
		if (System.getProperty(SERVER_URLS[0]) == null) {
			try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
				for (String key : SERVER_URLS) System.setProperty(key, "http://127.0.0.1:" + socket.getLocalPort() + "/");
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A port that takes each connection and says nothing on it for 20 s, then closes it. */
	public static ServerSocket Silent() throws Exception {
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try (Socket s = silent.accept()) {
					Thread.sleep(20000);
				} catch (Exception e) {
					return; // the test has ended
				}
			}
		}).start();
		return silent;
	}

	/** Serves folder as the update server at the address the settings name. */
	public static UpdateServer Serve(File folder) throws Exception {
		return new UpdateServer(folder, Integer.parseInt(System.getProperty(SERVER_URLS[0]).replaceAll(".*:(\\d+)/.*", "$1")));
	}

	/** Clears what a new process would not have (each test is a new start of the app). */
	public static void NewProcess() throws Exception {
		if (MDDownloader.m_instance != null) MDDownloader.ReleaseInsatnce();
		DXFrameController.destroyInstance();
		MDDownloader.m_bConnected = false;
		MDDownloader.m_nReTryCount = MDDownloader.DN_RETRY_COUNT;
		SetStatic(MDDownloader.class, "m_nConnectServer", 4);
		SetStatic(Class.forName("com.lanrilix.dxplatform.DXInstaller"), "m_instance", null);
		java.lang.reflect.Field queue = MDHttpDownloader.class.getDeclaredField("m_dataQueue");
		queue.setAccessible(true);
		((java.util.Collection<?>) queue.get(null)).clear();
		com.lanrilix.gdata.GlobalDefine.m_appFilePathNew = "";
		MainActivity.ACTIVITY_CREATED = false;
		m_screenIntent = null;
		DXScriptActivity.ACTIVE_ACTIVITY = null;
	}

	static void SetStatic(Class<?> cls, String name, Object value) throws Exception {
		java.lang.reflect.Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
