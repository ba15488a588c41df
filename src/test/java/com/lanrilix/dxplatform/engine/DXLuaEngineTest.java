/*
 * Exercises the Lua state that DXFrameController builds, mostly by running chunks through
 * LuaChunk.Run and checking their string results or the Java objects and files they touch. Each
 * test gets a fresh activity as observer root and takes its state from the controller singleton.
 * tearDown destroys that singleton, so the next GetInstance makes a new state.
 */
package com.lanrilix.dxplatform.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lanrilix.common.BaseActivity;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.DXFrameController;
import com.lanrilix.dxplatform.TimerModule;
import com.lanrilix.dxplatform.control.DXPaint;
import com.lanrilix.dxplatform.frame.DXFrame;
import com.lanrilix.dxplatform.system.DXRegister;
import com.lanrilix.observer.ObserverManager;

import io.sigpipe.jbsdiff.Diff;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** The engine's state as DXFrameController makes it, driven by Lua chunks. */
@RunWith(RobolectricTestRunner.class)
public class DXLuaEngineTest {
	private BaseActivity m_root;
	private LuaState L;

	@Before
	public void setUp() {
		m_root = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ObserverManager.setObserverRoot(m_root);
		// Clears DXRegister's static instance so nothing from an earlier test carries over.
		DXRegister.m_instance = null;
		L = DXFrameController.GetInstance().getLuaState();
	}

	@After
	public void tearDown() {
		DXFrameController.destroyInstance();
	}

	private String Run(String chunk) {
		return LuaChunk.Run(L, chunk);
	}

	@Test
	public void regStoresCommitsAndReadsBackEachType() {
		// Trace of the expected string: the three stored values give true, 2.5 and abc. An unset
		// boolean reads false and an unset number reads 0. The name asked under category other
		// reads empty, which leaves the trailing comma.
		assertEquals("true,2.5,abc,false,0,", Run(
				"reg.setBoolean('on', 'ui', true) reg.setNumber('size', 'ui', 2.5) reg.setString('name', 'ui', 'abc') reg.commit() "
				+ "return tostring(reg.getBoolean('on', 'ui')) .. ',' .. reg.getNumber('size', 'ui') .. ',' .. reg.getString('name', 'ui') .. ',' "
				+ "  .. tostring(reg.getBoolean('off', 'ui')) .. ',' .. reg.getNumber('none', 'ui') .. ',' .. reg.getString('name', 'other')"));
		// Committed to the default preferences under "category__key".
		assertEquals("abc", PreferenceManager.getDefaultSharedPreferences(m_root).getString("ui__name", null));
	}

	@Test
	public void timerCallsBackWithItsIdUntilStopped() throws Exception {
		// getUserPath answers the files folder's absolute path with a trailing slash.
		assertEquals(m_root.getFilesDir().getAbsolutePath() + "/", Run("return dxFrame:getUserPath()"));
		// The returned id is kept both in the Lua global timerId and in Java as the string id, so
		// the later stop call can be made from each side.
		String id = Run("fired = {} timerId = dxFrame:getRawData(16, {true, 20, function(id) fired[#fired + 1] = id end}) return timerId");

		// Real time lets the timer post its runs, and the paused main looper runs them only when
		// idled. 150 against the table's 20 leaves room for at least two runs.
		Thread.sleep(150);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true", Run("return tostring(#fired >= 2 and fired[1] == timerId and fired[2] == timerId)"));

		// Stopping answers true for a running timer; the same id a second time answers false.
		assertEquals("true", Run("return tostring(dxFrame:getRawData(17, timerId))"));
		assertEquals("false", Run("return tostring(dxFrame:getRawData(17, " + id + "))"));
		// Clearing fired and then waiting and idling again shows that no callback ran after the
		// stop.
		Run("fired = {}");
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", Run("return #fired"));
	}

	@Test
	public void timerLeftRunningIsStoppedWhenTheStateCloses() throws Exception {
		String id = Run("return dxFrame:getRawData(16, {true, 20, function(id) end})");
		Thread.sleep(60);
		// Destroys the state while the timer still runs, which must stop it.
		DXFrameController.destroyInstance();
		// Runs queued before the close are dropped, and no timer posts any more.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(60);
		shadowOf(Looper.getMainLooper()).idle();
		// StopTimer answering false shows that closing the state already removed the timer.
		assertFalse(TimerModule.GetInstance().StopTimer(Integer.parseInt(id)));
	}

	@Test
	public void scriptErrorComesBackThroughPcallAndTheStateGoesOn() {
		int top = L.getTop();
		L.getGlobal("load");
		// The error is raised inside a Java function (require, called by UI.newCanvas).
		L.pushString("local n = 1; UI.newCanvas('no.such.screen', 0)");
		// load leaves the compiled chunk; running it under pcall with no message handler leaves
		// the error string on top.
		L.call(1, 1);
		assertEquals(LuaState.LUA_ERRRUN, L.pcall(0, 0, 0));
		assertTrue(L.toString(-1), L.toString(-1).contains("no.such.screen"));
		L.pop(1);
		// After the message is popped, the stack is back at its old height and the state still
		// runs chunks.
		assertEquals(top, L.getTop());
		assertEquals("3", Run("return 1 + 2"));

		// DbgCall logs the error and leaves nils for the results, as the downloader reads them.
		L.getGlobal("dxf");
		L.getField(-1, "getFileKey");
		L.pushString(new File(m_root.getFilesDir(), "missing").getAbsolutePath());
		// Trace: the dxf table, the function and the argument sit above top. DbgCall takes the
		// function and argument and pushes one result, so top + 2 remains, with a nil above the
		// dxf table.
		L.DbgCall(1, 1);
		assertEquals(top + 2, L.getTop());
		assertNull(L.toString(-1));
		L.setTop(top);
	}

	@Test
	public void objectPushedWithRuntimeMethodsAnswersCallsByName() throws Exception {
		Run("paint = UI.newPaint() paint:setColor({red = 255, green = 0, blue = 0}) paint:setStyle(3) paint:setAlpha(0.5)");
		L.getGlobal("paint");
		Paint paint = ((DXPaint) L.toJavaObject(-1)).getPaint();
		L.pop(1);
		// Alpha is masked off because setAlpha(0.5) changed it; 0.5 of 255 is 127.5, read back as
		// 127.
		assertEquals(Color.RED & 0xffffff, paint.getColor() & 0xffffff);
		assertEquals(127, paint.getAlpha());
		assertEquals(Paint.Style.STROKE, paint.getStyle());
		// A name the class's table lacks is nil.
		assertEquals("nil", Run("return tostring(paint.noSuchMethod)"));
	}

	@Test
	public void dxfDecompressesPatchesAndChecksFileKeys() throws Exception {
		File dir = m_root.getFilesDir();
		byte[] old = "local a = 1\nreturn a\n".getBytes(StandardCharsets.UTF_8);
		byte[] text = "local a = 2\nreturn a + 1\n".getBytes(StandardCharsets.UTF_8);
		// Builds the inputs for dxf: a bzip2 of text, and a jbsdiff patch that turns old into
		// text.
		File bz2 = new File(dir, "a.lua.bz2");
		try (OutputStream out = new BZip2CompressorOutputStream(new FileOutputStream(bz2))) {
			out.write(text);
		}
		File oldFile = new File(dir, "old.lua");
		Files.write(oldFile.toPath(), old);
		File diff = new File(dir, "a.lua.dif");
		try (OutputStream out = new FileOutputStream(diff)) {
			Diff.diff(old, text, out);
		}
		String org = new File(dir, "a.lua.org").getAbsolutePath();
		String patched = new File(dir, "b.lua.org").getAbsolutePath();

		// Decompressing the .bz2 and patching old with the .dif must both answer true and yield
		// text exactly.
		assertEquals("true true", Run("return tostring(dxf.deCompressFile('" + bz2 + "', '" + org + "')) .. ' ' .. "
				+ "tostring(dxf.bsPatch('" + oldFile + "', '" + patched + "', '" + diff + "'))"));
		assertArrayEquals(text, Files.readAllBytes(new File(org).toPath()));
		assertArrayEquals(text, Files.readAllBytes(new File(patched).toPath()));

		// Equal content gives an equal key. getFileCheckKey answers true only for the file whose
		// content matches, and false for other content or a file that does not exist.
		String key = Run("return dxf.getFileKey('" + org + "')");
		assertEquals(key, Run("return dxf.getFileKey('" + patched + "')"));
		assertNotEquals(key, Run("return dxf.getFileKey('" + oldFile + "')"));
		assertEquals("true false false", Run("return tostring(dxf.getFileCheckKey('" + org + "', '" + key + "')) .. ' ' .. "
				+ "tostring(dxf.getFileCheckKey('" + oldFile + "', '" + key + "')) .. ' ' .. "
				+ "tostring(dxf.getFileCheckKey('" + dir + "/none.lua', '" + key + "'))"));
		// A file that is not bzip2 is reported, not raised.
		assertEquals("false", Run("return tostring(dxf.deCompressFile('" + oldFile + "', '" + org + "'))"));
		assertEquals("", Run("return dxf.readMACDecodingData('" + oldFile + "')"));
	}

	@Test
	public void rootScriptGetsTheFrameAsRootAndTheFrameReachesItsCanvas() throws Exception {
		// The dotted name t.canvas resolves to dxf/t/canvas.lua under the files folder; the module
		// returns a constructor taking root and flag.
		File module = new File(m_root.getFilesDir(), "dxf/t/canvas.lua");
		module.getParentFile().mkdirs();
		Files.write(module.toPath(), ("return function(root, flag) "
				+ "local canvas = {root = root, flag = flag} "
				+ "function canvas.destroy() canvas.destroyed = true end "
				+ "return canvas end").getBytes(StandardCharsets.UTF_8));
		DXFrame frame = new DXFrame(null);
		frame.Init("t.canvas");

		// DestroyScript after the start is expected to call the canvas's destroy function, which
		// is checked below through c.destroyed.
		assertTrue(frame.StartRootScript("t.canvas"));
		frame.DestroyScript();

		L.setTop(0);
		// The store global holds the root canvas's name, and the canvas table sits in a global of
		// that name.
		L.getGlobal(DXLuaEngine.DX_ROOTCANVAS_STORE);
		assertEquals("t.canvas", L.toString(-1));
		L.getGlobal("t.canvas");
		L.getField(-1, "root");
		assertSame(frame, L.toJavaObject(-1));
		// The flag the frame passed in reads 0.
		assertEquals("true 0", Run("local c = _G[_G['" + DXLuaEngine.DX_ROOTCANVAS_STORE + "']] return tostring(c.destroyed) .. ' ' .. c.flag"));
	}
}
