/*
 * Drives the script UI controls from Lua and checks the Android views behind them. setUp gives a
 * BaseActivity an empty FrameLayout as its content, registers the activity as the observer root
 * and the main activity, wraps the frame in a DXLayout and publishes it to Lua as the global root,
 * so controls made with pid = root land in that frame. Get reads a Lua global back as its Java
 * object so a test can reach a control's view, and Idle runs pending main-looper work before views
 * are read. tearDown destroys the controller so each test starts with a new Lua state.
 */
package com.lanrilix.dxplatform.control;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilix.common.BaseActivity;
import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.DXFrameController;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.engine.LuaChunk;
import com.lanrilix.gdata.GlobalDeviceData;
import com.lanrilix.observer.ObserverManager;
import com.seldabex.most.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;

/** The controls as a script drives them through UI, on a screen whose root layout is the global root. */
@RunWith(RobolectricTestRunner.class)
public class DXControlsTest {
	/** Row builder of the lists: a node with one text view, reused when the list offers its cell. */
	private static final String ROWS = "cells = {} function buildRow(e) local cell = e.madeCell "
			+ "if cell == 0 then cell = UI.newListViewNode(e.nodeSpec) "
			+ "cells[cell] = UI.newTextView{pid = cell, x = 0, y = 0, width = e.nodeSpec.width, height = e.nodeSpec.height} end "
			+ "cells[cell]:setText('row' .. e.rowIndex) return cell end ";

	private BaseActivity m_root;
	private LuaState L;

	@Before
	public void setUp() {
		m_root = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ObserverManager.setObserverRoot(m_root);
		GlobalDeviceData.getInstance().setMainActivity(m_root);
		FrameLayout screen = new FrameLayout(m_root);
		m_root.setContentView(screen);
		DXLayout rootLayout = new DXLayout();
		// The frame becomes the root layout's view, so children made with pid = root are added to
		// it.
		rootLayout.SetRootView(screen);
		L = DXFrameController.GetInstance().getLuaState();
		// Pushes the layout as a Lua value with its methods and names it root, the value scripts
		// pass as pid.
		L.PushJavaObjectAndRuntimeMethods(rootLayout, 5);
		L.setGlobal("root");
	}

	@After
	public void tearDown() {
		DXFrameController.destroyInstance();
	}

	private String Run(String chunk) {
		return LuaChunk.Run(L, chunk);
	}

	/**
	 * Reads a global, converts it to its Java object and pops it so the stack stays balanced; the
	 * cast is unchecked, so the caller's type must match.
	 */
	private <T> T Get(String global) throws LuaException {
		L.getGlobal(global);
		Object object = L.toJavaObject(-1);
		L.pop(1);
		return (T) object;
	}

	private static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void layoutHoldsButtonWhoseClickReachesScript() throws Exception {
		// lay sits at 10, 20 in root, 200 by 100; btn sits inside lay; the click listener stores
		// the event id.
		Run("lay = UI.newLayout{pid = root, x = 10, y = 20, width = 200, height = 100} "
				+ "btn = UI.newButton{pid = lay, x = 5, y = 5, width = 80, height = 40} btn:setText('OK') "
				+ "btn:addEventListener(102, function(e) clicked = e.id end)");
		View layout = ((DXLayout) Get("lay")).GetObject();
		Button button = (Button) ((DXButton) Get("btn")).GetObject();
		assertSame(layout, button.getParent());
		// The script's y becomes the top margin inside the frame.
		assertEquals(20, ((FrameLayout.LayoutParams) layout.getLayoutParams()).topMargin);
		assertEquals("OK", button.getText().toString());

		button.performClick();
		assertEquals("102", Run("return tostring(clicked)"));
		// getPosition returns the values the script gave.
		assertEquals("10,20,200,100", Run("local p = lay:getPosition() return p.x .. ',' .. p.y .. ',' .. p.width .. ',' .. p.height"));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void textViewReadsBackTextSizeAndColourInScriptUnits() throws Exception {
		// At xxhdpi the density is 3; getTextSize and getTextColor still return the values the
		// script set.
		assertEquals("hello,12,10,20,30", Run("tv = UI.newTextView{pid = root, x = 0, y = 0, width = 100, height = 30} "
				+ "tv:setText('hello') tv:setTextSize(12) tv:setTextColor({red = 10, green = 20, blue = 30}) "
				+ "local c = tv:getTextColor() return tv:getText() .. ',' .. tv:getTextSize() .. ',' .. c.red .. ',' .. c.green .. ',' .. c.blue"));
		TextView view = (TextView) ((DXTextView) Get("tv")).GetObject();
		assertEquals(Color.rgb(10, 20, 30), view.getCurrentTextColor());
		// A width of 100 becomes 300 pixels at density 3.
		assertEquals(300, view.getLayoutParams().width);

		// Colouring a range sets a span and leaves the IME action as it was.
		int ime = view.getImeOptions();
		Run("tv:setTextColorSpan({red = 255, green = 0, blue = 0}, 0, 2)");
		assertEquals(1, ((Spanned) view.getText()).getSpans(0, 2, ForegroundColorSpan.class).length);
		assertEquals(ime, view.getImeOptions());
	}

	@Test
	public void listViewBuildsRowsThroughScriptAndReportsRowClick() throws Exception {
		// Event 1300 asks for a row view and 1301 reports a row click; the callback for row 3
		// raises a Lua error.
		Run(ROWS + "list = UI.newListView{pid = root, x = 0, y = 0, width = 300, height = 400} list:setRowHeight(50) "
				+ "list:addEventListener(1300, function(e) if e.rowIndex == 3 then error('no cell') end return buildRow(e) end) "
				+ "list:addEventListener(1301, function(e) clickedRow = e.rowIndex end) list:initWithRows(3)");
		// Runs pending main-looper work so the list has laid out its rows.
		Idle();
		ListView list = (ListView) ((DXListView) Get("list")).GetListView();
		assertEquals(3, list.getChildCount());
		// Child 1 shows row2, so rowIndex is the list position plus one.
		assertEquals("row2", ((TextView) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getText().toString());
		// Each row takes the height from setRowHeight.
		assertEquals(50, list.getChildAt(1).getHeight());
		// A row whose callback failed is an empty row, and the stack is left clean.
		assertFalse(list.getChildAt(2) instanceof ViewGroup);
		assertEquals(0, L.getTop());

		// A click at position 1 reports rowIndex 2.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("2", Run("return tostring(clickedRow)"));
	}

	@Test
	public void dialogShowsItsControlsAndCloses() throws Exception {
		// A dialog control holding a text view; show opens an Android dialog.
		Run("dlg = UI.newDialog{pid = root, x = 0, y = 0, width = 200, height = 200} "
				+ "lbl = UI.newTextView{pid = dlg, x = 0, y = 0, width = 100, height = 30} lbl:setText('in dialog') dlg:show()");
		Dialog dialog = ShadowDialog.getLatestDialog();
		View frame = ((DXLayout) Get("dlg")).GetObject();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertSame(frame, ((DXTextView) Get("lbl")).GetObject().getParent());
		// addView moves a control of the page into the dialog; not modal lets touches outside through.
		Run("btn = UI.newButton{pid = root, x = 0, y = 0, width = 80, height = 40} dlg:addView(btn) dlg:setModalStyle(false)");
		assertSame(frame, ((DXButton) Get("btn")).GetObject().getParent());
		// false adds the flag to the dialog window and true removes it again.
		assertEquals(FLAG_NOT_TOUCH_MODAL, dialog.getWindow().getAttributes().flags & FLAG_NOT_TOUCH_MODAL);
		Run("dlg:setModalStyle(true)");
		assertEquals(0, dialog.getWindow().getAttributes().flags & FLAG_NOT_TOUCH_MODAL);

		// destroy closes the dialog once main-looper work has run.
		Run("dlg:destroy()");
		Idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void secureEditTakesKeypadAnswerAndReportsIt() throws Exception {
		// Keypad of type 1 with a password length of 4; event 1900 hands the result and the
		// entered count to the script.
		Run("se = UI.newSecureEdit{pid = root, x = 0, y = 0, width = 200, height = 40} "
				+ "se:setKeypad{titleText = 'PIN', keyType = 1, passwordLength = 4} "
				+ "se:addEventListener(1900, function(e) result = e.result count = e.count end)");
		TextView view = (TextView) ((DXSecureEdit) Get("se")).GetObject();
		// Before any input the field shows the keypad's title text.
		assertEquals("PIN", view.getText().toString());

		view.performClick();
		// A click starts the keypad screen for a result with this request code.
		ShadowActivity.IntentForResult request = shadowOf(m_root).getNextStartedActivityForResult();
		assertEquals(12312312, request.requestCode);
		Activity pad = Robolectric.buildActivity(DXSecureKeyPadActivity.class, request.intent).setup().get();
		// The test types into child 1 of the keypad's layout and clicks child 2 to send the
		// answer.
		ViewGroup padView = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) padView.getChildAt(1)).setText("123456");
		padView.getChildAt(2).performClick();
		// What DXScriptActivity.onActivityResult does with the keypad's answer.
		DXOpenedSecureManager.GetInstance().ProcessActivityResult(shadowOf(pad).getResultIntent(), shadowOf(pad).getResultCode() == Activity.RESULT_OK);

		// Six digits were typed, yet the count is 4, the password length; the result is 2.
		assertEquals("2,4,4", Run("return result .. ',' .. count .. ',' .. se:getPasswordLength()"));
		// The field shows one asterisk for each counted character.
		assertEquals("****", view.getText().toString());
	}

	@Test
	public void imageViewShowsImageFromScriptFolder() throws Exception {
		// Images are looked up in dxf/images under the engine's application file path.
		File images = new File(DXLuaEngine.GetApplicationFilePath() + "/dxf/images");
		images.mkdirs();
		// The same decoded bytes are written under two names, one for each image.
		byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
		Files.write(new File(images, "pic.png").toPath(), png);
		Files.write(new File(images, "pic2.png").toPath(), png);

		Run("img = UI.newImage{file = 'PIC.png'} img2 = UI.newImage{file = 'pic2.png'} "
				+ "iv = UI.newImageView{pid = root, x = 0, y = 0, width = 50, height = 50} iv:setImage(img)");
		View view = ((DXImageView) Get("iv")).GetObject();
		// setImage puts the image's drawable on the view as its background.
		assertSame(((DXImage) Get("img")).GetImageObject(), view.getBackground());

		// After a call with a URL (nothing answers there), a call with only an image shows that image.
		Run("iv:setImage(img, 'http://127.0.0.1:9/none.png') iv:setImage(img2)");
		assertSame(((DXImage) Get("img2")).GetImageObject(), view.getBackground());
	}

	@Test
	public void anImageThatTheServerNeverSendsIsGivenUpInTime() throws Exception {
		// The URL points at the socket from AppRun.Silent; creating the image must return within
		// fifteen seconds and leave no image object.
		try (ServerSocket silent = AppRun.Silent()) {
			long start = System.nanoTime();
			Run("far = UI.newImage{url = 'http://127.0.0.1:" + silent.getLocalPort() + "/pic.png'}");
			assertTrue(System.nanoTime() - start < 15_000_000_000L);
			assertNull(((DXImage) Get("far")).GetImageObject());
		}
	}

	@Test
	public void dragListReportsMoveAndDrop() throws Exception {
		Run(ROWS + "moves = '' drag = UI.newDragListView{pid = root, x = 0, y = 0, width = 300, height = 400} drag:setRowHeight(50) "
				+ "drag:addEventListener(1300, buildRow) "
				+ "drag:addEventListener(2100, function(e) moves = moves .. 'drag' .. e.from .. '>' .. e.to .. ' ' end) "
				+ "drag:addEventListener(2101, function(e) moves = moves .. 'drop' .. e.from .. '>' .. e.to end) drag:initWithRows(4)");
		Idle();
		ListView list = (ListView) ((DXDragListView) Get("drag")).GetListView();
		// Vertical middles of the first and third rows, where the drag starts and ends.
		int from = (list.getChildAt(0).getTop() + list.getChildAt(0).getBottom()) / 2;
		int to = (list.getChildAt(2).getTop() + list.getChildAt(2).getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		// Down on row 1, move to row 3 and up there; the script sees the drag and then the drop,
		// each from 1 to 3.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, to, 0));
		assertEquals("drag1>3 drop1>3", Run("return moves"));
	}

	/**
	 * Events 1700 and 1701 both use row, which returns the offered cell when there is one and
	 * makes a new node otherwise.
	 */
	@Test
	public void listViewEXSizesColumnsReportsTapOnceAndKeepsColumnsOnSameRow() throws Exception {
		// Plain cells, so a tap reaches the lists rather than a clickable text view.
		Run("function row(e) if e.madeCell ~= 0 then return e.madeCell end return UI.newListViewNode(e.nodeSpec) end "
				+ "clicks = '' ex = UI.newListViewEX{pid = root, x = 0, y = 0, width = 300, height = 400} ex:setRowHeight(50) "
				+ "ex:addEventListener(1700, row) ex:addEventListener(1701, row) ex:setListWidths(100, 400) "
				+ "ex:setFixedHeader(UI.newLayout{pid = ex, x = 0, y = 0, width = 100, height = 40}) "
				+ "ex:addEventListener(1301, function(e) clicks = clicks .. e.rowIndex end) ex:initWithRows(20)");
		Idle();
		DXListViewEX ex = Get("ex");
		// The fixed column and the scrolling column are separate list views.
		ListView fixed = (ListView) ex.GetListView();
		ListView scroll = (ListView) ex.GetScrollListView();
		// The fixed column stays 100 wide under its header; each column's cells get that column's width.
		assertEquals(100, fixed.getWidth());
		assertEquals(100, fixed.getChildAt(0).getWidth());
		assertEquals(400, scroll.getChildAt(0).getWidth());

		// Middle of the second row of the fixed list.
		int y = (fixed.getChildAt(1).getTop() + fixed.getChildAt(1).getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		fixed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		fixed.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
		// Advances the clock by 500 ms and runs what is due, so the tap's click reaches the
		// script; clicks holds a single 2, so it was reported once.
		SystemClock.sleep(500);
		Idle();
		assertEquals("2", Run("return clicks"));

		// The fixed column lands on row 6 at the same top as before; the scroll column follows.
		fixed.setSelectionFromTop(5, 0);
		Idle();
		assertEquals(5, scroll.getFirstVisiblePosition());
	}

	@Test
	public void hogaChartDrawsDataSetBeforeItsSizeWasKnown() throws Exception {
		// The data is set right after creation, before layout has given the view a size.
		Run("hoga = UI.newHogaChart{pid = root, x = 0, y = 0, width = 300, height = 120} "
				+ "hoga:setChartData({{open = 100, high = 120, low = 90, close = 110}})");
		Idle();
		View chart = ((DXHogaChart) Get("hoga")).GetObject();
		// Bounds of all the paths the chart draws.
		RectF drawn = Drawn(chart);
		// Bars scaled to the laid-out size, not the half-pixel lines of a chart without a size.
		assertTrue(drawn.toString(), drawn.height() > 1);
		// One bar and four empty slots: the bar's high and low span the whole height.
		assertEquals(chart.getHeight(), drawn.height(), 1);
		// Five bars fill every slot.
		Run("local bars = {} for i = 1, 5 do bars[i] = {open = 100, high = 120, low = 90, close = 110} end hoga:setChartData(bars)");
		// Five bars from x 10: the last one ends inside the view.
		assertTrue(Drawn(chart).toString(), Drawn(chart).right <= chart.getWidth());
	}

	/**
	 * Draws the view onto a canvas that ignores other draw calls and keeps only the union of the
	 * bounds of each path passed to drawPath.
	 */
	private static RectF Drawn(View view) {
		RectF drawn = new RectF();
		view.draw(new Canvas() {
			@Override
			public void drawPath(Path path, Paint paint) {
				RectF bar = new RectF();
				path.computeBounds(bar, true);
				drawn.union(bar);
			}
		});
		return drawn;
	}

	@Test
	public void toastShowsLinesAndTimePickerAnswersWithTime() throws Exception {
		// The toast is shown as a dialog; its first line is the first child of the content view's
		// first child.
		Run("UI.showToast('hello', 3)");
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		assertEquals(Color.WHITE, ((TextView) ((ViewGroup) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getCurrentTextColor());
		// Two coloured lines replace the first toast, which is closed once the main looper has
		// run.
		Run("UI.showToastEx(2, 2, {{msg = 'a', color = {red = 255, green = 0, blue = 0}}, {msg = 'b', color = {red = 0, green = 0, blue = 255}}})");
		Idle();
		Dialog second = ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		ViewGroup lines = (ViewGroup) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("b", ((TextView) lines.getChildAt(1)).getText().toString());
		assertEquals(Color.BLUE, ((TextView) lines.getChildAt(1)).getCurrentTextColor());

		// Confirming the picker without changes passes 1330 to the callback, not the 0130 it was
		// opened with.
		Run("UI.showTimePicker('0130', 2, 0, function(t) picked = t.time end)");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();
		assertEquals("1330", Run("return picked"));
	}
}
