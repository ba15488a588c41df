/*
 * Runs a Lua script that makes a layout under a Java root layout, sends one request and one
 * subscription through it, and waits for answers from the local data server that NetFixture
 * starts. The answers arrive as layout events 1000 and 1001, and the listeners store their headers
 * in the globals rp and pb.
 */
package com.lanrilix.dxplatform.infoway;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.lanrilix.common.BaseActivity;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.DXFrameController;
import com.lanrilix.dxplatform.control.DXLayout;
import com.lanrilix.dxplatform.engine.LuaChunk;
import com.lanrilix.infoway.client.NetFixture;
import com.lanrilix.observer.ObserverManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A script's request and subscription through its layout, answered as events 1000 and 1001. */
@RunWith(RobolectricTestRunner.class)
public class DXDibSpecTableTest {
	private LuaState L;

	@After
	public void tearDown() {
		DXFrameController.destroyInstance();
	}

	private String Run(String chunk) {
		return LuaChunk.Run(L, chunk);
	}

	@Test
	public void aScriptGetsItsAnswerAndPushesAsLayoutEvents() throws Exception {
		NetFixture.Start();
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ObserverManager.setObserverRoot(activity);
		FrameLayout screen = new FrameLayout(activity);
		activity.setContentView(screen);
		DXLayout root = new DXLayout();
		root.SetRootView(screen);
		L = DXFrameController.GetInstance().getLuaState();
		// Exposes root to Lua with its runtime methods, so UI.newLayout can take it as pid.
		L.PushJavaObjectAndRuntimeMethods(root, 5);
		L.setGlobal("root");

		Run("lay = UI.newLayout{pid = root, x = 0, y = 0, width = 100, height = 100} "
				+ "lay:addEventListener(1000, function(e) rp = e.header end) "
				+ "lay:addEventListener(1001, function(e) pb = e.header end) "
				+ "rq = {pid = lay, name = 'mdcld.chart_r.envset.vnchk', {'s', 15, 'scripted'}, {'s', 1, 'B'}, {'s', 5, '0701'}, {'i16', 2, 0}, {'s', 100, ''}} "
				+ "lay:request(rq) "
				+ "sb = {pid = lay, name = 'stk_p.cur.', code = '100010'} "
				+ "lay:request(sb)");
		// Await runs the main looper until both headers have arrived, and fails after its time
		// limit.
		NetFixture.Await(() -> "true".equals(Run("return tostring(rp ~= nil and pb ~= nil)")));

		// lay:request writes an id into the table it sends, so rq.id and sb.id match the ids the
		// answers carry.
		assertEquals("mdcld.chart_r.envset.vnchk false true", Run("return rp.subject .. ' ' .. tostring(rp.isError) .. ' ' .. tostring(rp.id == rq.id)"));
		assertEquals("stk_p.cur.100010 true", Run("return pb.subject .. ' ' .. tostring(pb.id == sb.id)"));
		// Cancels the subscription by its id so pushes stop.
		Run("lay:request{pid = lay, cancel = sb.id}");
	}
}
