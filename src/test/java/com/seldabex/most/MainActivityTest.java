/*
 * Runs the app inside Robolectric against a local update server that each test rebuilds from the
 * scripts under src/main/dxf. A test starts MainActivity through AppRun and usually waits for the
 * script screen. It then checks the outcome through views, visible text, files under filesDir, or
 * fields read from the root canvas table in the live Lua state. setUp and tearDown bracket every
 * test with its own served folder and server, so no test sees another test's server. Lifecycle and
 * configuration events go through the ActivityController, so the canvas receives them in device
 * order.
 */
package com.seldabex.most;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.res.Configuration;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.DXFrameController;
import com.lanrilix.dxplatform.DXScriptActivity;
import com.lanrilix.dxplatform.TopIconService;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.gdata.GlobalDeviceData;
import com.lanrilix.stub.UpdateFolder;
import com.lanrilix.stub.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.List;

/** Start-up path: MainActivity → permissions → unpack → update check → script screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit deletes this folder after each test, and with it the served update files.
	 */
	@Rule public TemporaryFolder m_tmp = new TemporaryFolder();
	/**
	 * Created in setUp and stopped in tearDown, once per test.
	 */
	UpdateServer m_server;

	@Before
	public void setUp() throws Exception {
		// The second-start test calls this again between its two starts.
		AppRun.NewProcess();
		File served = m_tmp.newFolder("update");
		// A null packaged folder means no .dif files are written. Only the .bz2 archives and the
		// master list for task number 1 are served.
		UpdateFolder.Build(new File("src/main/dxf"), null, served, 1);
		m_server = AppRun.Serve(served);
	}

	@After
	public void tearDown() {
		m_server.Stop();
	}

	/** A field of the root canvas table, as Java value. */
	static Object Canvas(String field) throws LuaException {
		// The store global holds the name of the global that holds the canvas. That takes two
		// lookups: the name, then the table.
		LuaState L = DXFrameController.GetInstance().getLuaState();
		L.getGlobal(DXLuaEngine.DX_ROOTCANVAS_STORE);
		L.getGlobal(L.toString(-1));
		L.getField(-1, field);
		// toJavaObject turns Lua numbers into Double and booleans into Boolean, which is why
		// callers compare against 2.0 and true.
		Object value = L.toJavaObject(-1);
		// Three values were pushed (name, table, field), so popping three leaves the stack as it
		// was.
		L.pop(3);
		return value;
	}

	@Test
	public void grantedStartUnpacksAndShowsTheMainCanvas() throws Exception {
		ActivityController<MainActivity> main = AppRun.StartMain(null);
		ActivityController<DXScriptActivity> screen = AppRun.OpenScriptScreen(60000);
		assertNotNull(screen);
		// The unpacked main script under filesDir shows the package was unpacked from the update.
		assertTrue(new File(main.get().getFilesDir(), "dxf/rscreen/rootMandiri/dxMain.lua").isFile());
		String text = AppRun.VisibleText(screen.get());
		assertTrue(text, text.contains("MOST") && text.contains("Alpha Industries (100010)"));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void anExtraLargeScreenCountsAsALargeLayout() throws Exception {
		AppRun.StartMain(null);
		assertTrue(GlobalDeviceData.getInstance().isLayoutLarge());
	}

	@Test
	public void activityEventsReachTheCanvas() throws Exception {
		AppRun.StartMain(null);
		ActivityController<DXScriptActivity> screen = AppRun.OpenScriptScreen(60000);
		// Home: the phone then reports another app's task on top, so the screen goes to the background.
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "Home");
		// With a launcher activity as the top task, the pause and stop that follow count as going
		// to the background.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(List.of(home));
		screen.pause().stop();
		assertEquals(true, Canvas("paused"));
		// Going to the background starts TopIconService, which is the first service recorded after
		// the stop.
		assertEquals(TopIconService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		screen.restart().start().resume();
		// The paused check waits until the downloader stops downloading, for at most 30 seconds.
		AppRun.Loop(() -> !com.lanrilix.dxplatform.downloader.MDDownloader.GetInstance().isDownloading(), 30000);
		assertEquals(false, Canvas("paused"));

		RuntimeEnvironment.setQualifiers("+land");
		screen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// toJavaObject turns the numeric field into a Double, so landscape reads back as 2.0.
		assertEquals(2.0, Canvas("orientation"));

		screen.get().onBackPressed();
		// Back on the script screen kills the process instead of only finishing the activity.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void deniedPermissionShowsTheAlertWhoseOkEndsTheApp() throws Exception {
		// Here StartMain gets READ_PHONE_NUMBERS instead of null, and the test then expects the
		// alert dialog.
		ActivityController<MainActivity> main = AppRun.StartMain(Manifest.permission.READ_PHONE_NUMBERS);
		// The dialog may appear only after queued work runs, so the looper is pumped for up to 3
		// seconds.
		AppRun.Loop(() -> ShadowDialog.getLatestDialog() != null, 3000);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert != null && alert.isShowing());
		alert.findViewById(R.id.positiveButton).performClick();
		assertTrue(main.get().isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void secondStartWithTheSameVersionDoesNotUnpackAgain() throws Exception {
		ActivityController<MainActivity> main = AppRun.StartMain(null);
		assertNotNull(AppRun.OpenScriptScreen(60000));
		File marker = new File(main.get().getFilesDir(), "dxf/marker");
		// createNewFile returns true only if the marker did not exist. It survives the second
		// start only if that start leaves the dxf folder in place.
		assertTrue(marker.createNewFile());

		AppRun.NewProcess();
		AppRun.StartMain(null);
		assertNotNull(AppRun.OpenScriptScreen(60000));
		assertTrue(marker.exists());
	}

	@Test
	public void osExitEndsTheApp() throws Exception {
		AppRun.StartMain(null);
		ActivityController<DXScriptActivity> screen = AppRun.OpenScriptScreen(60000);
		LuaState L = DXFrameController.GetInstance().getLuaState();
		L.getGlobal("Os");
		L.getField(-1, "exit");
		// Calls Os.exit with no arguments; a return code of 0 means no Lua error was raised.
		assertEquals(0, L.pcall(0, 0, 0));
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void multiOnTheMainChartTurnsToTheTwoByTwoViewAndMultiOffBack() throws Exception {
		AppRun.StartMain(null);
		ActivityController<DXScriptActivity> screen = AppRun.OpenScriptScreen(60000);
		DXScriptActivity a = screen.get();
		android.view.ViewGroup charts = a.findViewById(R.id.chartViewLayout);
		// Portrait starts with two chart children. The second child's width is kept for comparison
		// after Multi off.
		assertTrue(AppRun.Loop(() -> charts.getChildCount() == 2, 5000));
		int width = charts.getChildAt(1).getLayoutParams().width;
		a.findViewById(R.id.buttonMultiOn).performClick();
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// The phone turns: four charts (and the focus frame) with Multi off and the united boxes.
		RuntimeEnvironment.setQualifiers("+land");
		screen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertTrue(AppRun.Loop(() -> charts.getChildCount() == 5, 5000));
		assertTrue(a.findViewById(R.id.buttonMultiOff).isShown() && a.findViewById(R.id.checkBoxSameItem).isShown());

		a.findViewById(R.id.buttonMultiOff).performClick();
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		screen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// After Multi off and the turn back to portrait, the layout returns to two children and
		// the original width.
		assertTrue(AppRun.Loop(() -> charts.getChildCount() == 2 && charts.getChildAt(1).getLayoutParams().width == width, 5000));
	}
}
