/*
 * Drives the app's first start against a local update server that serves a folder built from the
 * packaged scripts in src/main/dxf, with preLoad.lua edited so the new version shows on the script
 * screen. Each test builds the served folder with UpdateFolder.Build and may damage it. It then
 * starts the server and the app. Finally it checks the script screen, the main activity, the error
 * dialog or the files placed under the app's files folder. Build runs before Serve, and Serve
 * before the app starts, because the tests expect the update during start.
 */
package com.lanrilix.dxplatform.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lanrilix.ccu.CcuProgressDlg;
import com.lanrilix.dxplatform.DXScriptActivity;
import com.lanrilix.stub.UpdateFolder;
import com.lanrilix.stub.UpdateServer;
import com.seldabex.most.AppRun;
import com.seldabex.most.MainActivity;
import com.seldabex.most.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Script update at the first start, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MDDownloaderTest {
	/**
	 * Path of the edited script relative to a script root; the installed copy lies at the same
	 * path under filesDir/dxf.
	 */
	static final String PRELOAD = "global/preLoad/preLoad.lua";

	@Rule public TemporaryFolder m_tmp = new TemporaryFolder();
	UpdateServer m_server;
	File m_served;
	File m_newScripts;
	ActivityController<MainActivity> m_main;
	ActivityController<DXScriptActivity> m_screen;

	@Before
	public void setUp() throws Exception {
		AppRun.NewProcess();
		m_served = m_tmp.newFolder("update");
		// The new script version: preLoad.lua changed, everything else as packaged.
		m_newScripts = m_tmp.newFolder("dxf");
		CopyDir(new File("src/main/dxf"), m_newScripts);
		File preLoad = new File(m_newScripts, PRELOAD);
		// The displayed name changes from Alpha Industries to Alpha Industries v2, which is what
		// the tests look for on the script screen to tell that the new file ran.
		Files.writeString(preLoad.toPath(), Files.readString(preLoad.toPath()).replace("\"Alpha Industries\"", "\"Alpha Industries v2\""));
	}

	@After
	public void tearDown() {
		// m_server stays null in tests that keep no server, such as the unreachable-server case,
		// which stops its own server at once.
		if (m_server != null) m_server.Stop();
	}

	/**
	 * Copies from into to recursively. Files.copy without REPLACE_EXISTING fails on an existing
	 * target, so to must start empty. listFiles returns null when from is not a directory.
	 */
	static void CopyDir(File from, File to) throws Exception {
		for (File f : from.listFiles()) {
			File t = new File(to, f.getName());
			if (f.isDirectory()) {
				t.mkdirs();
				CopyDir(f, t);
			} else {
				Files.copy(f.toPath(), t.toPath());
			}
		}
	}

	/** Starts the app; returns the script screen's text. */
	String Start() throws Exception {
		m_main = AppRun.StartMain(null);
		// OpenScriptScreen is given 60000 to wait for the script screen and returns null when none
		// opens; the assertion turns that into a failure.
		m_screen = AppRun.OpenScriptScreen(60000);
		assertNotNull(m_screen);
		return AppRun.VisibleText(m_screen.get());
	}

	@Test
	public void firstStartDownloadsTheChangedFileAndRunsIt() throws Exception {
		// Without a base folder, version 1 is served as full files only.
		UpdateFolder.Build(m_newScripts, null, m_served, 1);
		m_server = AppRun.Serve(m_served);
		String text = Start();
		assertTrue(text, text.contains("Alpha Industries v2 (100010)"));
		// One changed file gives the count 1/1 in the main activity's update message.
		assertTrue(AppRun.VisibleText(m_main.get()).contains("Updated. (1/1)"));
	}

	@Test
	public void nothingNewDownloadsNothing() throws Exception {
		UpdateFolder.Build(new File("src/main/dxf"), null, m_served, 1);
		m_server = AppRun.Serve(m_served);
		String text = Start();
		assertTrue(text, text.contains("Alpha Industries (100010)"));
		// The prefix Updat matches any update message, so none may show when the served files
		// equal the packaged ones.
		assertFalse(AppRun.VisibleText(m_main.get()).contains("Updat"));
	}

	@Test
	public void aChangedFileComesAsPatchAndEndsByteEqual() throws Exception {
		// With the packaged scripts as base, Build also writes a .dif patch beside the .bz2 full
		// file in _data/preLoad.lua.
		UpdateFolder.Build(m_newScripts, new File("src/main/dxf"), m_served, 1);
		// Without the full file only the patch can bring the new version.
		File[] full = new File(m_served, "_data/preLoad.lua").listFiles((d, n) -> n.endsWith(".bz2"));
		// The delete must succeed, which also proves a .bz2 was built; an empty listing would
		// already fail on full[0].
		assertTrue(full[0].delete());
		m_server = AppRun.Serve(m_served);
		Start();
		// The installed copy under the files folder's dxf must equal the edited source byte for
		// byte.
		assertArrayEquals(Files.readAllBytes(new File(m_newScripts, PRELOAD).toPath()),
				Files.readAllBytes(new File(m_main.get().getFilesDir(), "dxf/" + PRELOAD).toPath()));
	}

	@Test
	public void aPatchThatDoesNotApplyBringsTheFullFile() throws Exception {
		UpdateFolder.Build(m_newScripts, new File("src/main/dxf"), m_served, 1);
		// A damaged patch: the full file has to come instead.
		File[] patch = new File(m_served, "_data/preLoad.lua").listFiles((d, n) -> n.endsWith(".dif"));
		// Three arbitrary bytes replace the patch so it cannot apply; the screen still showing v2
		// proves the full file came in its place.
		Files.write(patch[0].toPath(), new byte[] { 1, 2, 3 });
		m_server = AppRun.Serve(m_served);
		String text = Start();
		assertTrue(text, text.contains("Alpha Industries v2 (100010)"));
	}

	@Test
	public void aVersionFileWithoutANumberEndsInTheErrorDialog() throws Exception {
		UpdateFolder.Build(m_newScripts, null, m_served, 1);
		// Overwrites the master file after Build, so the server hands out this text; only the
		// error dialog is checked afterwards.
		Files.writeString(new File(m_served, "master_e.dat").toPath(), "main_1a_e.dat");
		m_server = AppRun.Serve(m_served);
		AppRun.StartMain(null);
		AppRun.Loop(() -> ShadowDialog.getLatestDialog() instanceof CcuProgressDlg, 60000);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CcuProgressDlg && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aNewFileAfterAPatchedUpdateIsFetched() throws Exception {
		UpdateFolder.Build(m_newScripts, new File("src/main/dxf"), m_served, 1);
		m_server = AppRun.Serve(m_served);
		Start();
		// Version 2 adds a file; the screen's resume finds it and OK on the update alert fetches it.
		Files.writeString(new File(m_newScripts, "global/added.lua").toPath(), "return 1");
		UpdateFolder.Build(m_newScripts, null, m_served, 2);
		// Pausing and resuming the script screen makes it look for a newer version. The
		// CcuProgressDlg that follows holds the alert whose positive button starts the download.
		m_screen.pause().resume();
		AppRun.Loop(() -> ShadowDialog.getLatestDialog() instanceof CcuProgressDlg, 30000);
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositiveButton).performClick();
		// Waits until MDDownloader no longer reports a download before looking for the new file.
		AppRun.Loop(() -> !MDDownloader.GetInstance().isDownloading(), 30000);
		assertTrue(new File(m_main.get().getFilesDir(), "dxf/global/added.lua").isFile());
	}

	@Test
	public void unreachableServerEndsInTheErrorDialog() throws Exception {
		// Starting and then stopping a server at once leaves its address with nothing listening.
		AppRun.Serve(m_served).Stop();
		AppRun.StartMain(null);
		AppRun.Loop(() -> ShadowDialog.getLatestDialog() instanceof CcuProgressDlg, 60000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CcuProgressDlg && dialog.isShowing());
		String text = AppRun.VisibleText(dialog.getWindow().getDecorView());
		assertTrue(text, text.contains("Download server connection failed! (Application Exit)"));
		// The short wait of 100 returning null shows that the app never opened the script screen
		// after the failure.
		assertNull(AppRun.OpenScriptScreen(100));
	}
}
