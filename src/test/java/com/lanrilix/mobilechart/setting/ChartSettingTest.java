/*
 * Drives the chart settings screen the way a user does. setUp gives each test a fresh user id and
 * a host activity, plus a Lua state whose package path points at src/main/dxf and whose global
 * root wraps the host's frame. A test runs the script to build a daily chart and waits for its
 * data. It then taps the chart's settings button, builds ChartSettingMainActivity from the started
 * intent and works its tabs and editor dialogs. After closing it, the test waits for the reload
 * before checking series, areas or stored settings. The chart's private fields and methods are
 * reached by reflection.
 */
package com.lanrilix.mobilechart.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanrilix.ccu.CcuCheckBox;
import com.lanrilix.ccu.CcuRadioBtn;
import com.lanrilix.ccu.CcuToggleButton;
import com.lanrilix.common.BaseActivity;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.control.DXLayout;
import com.lanrilix.dxplatform.customcontrol.DXNativeControl;
import com.lanrilix.dxplatform.customcontrol.NativeChart;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.engine.LuaChunk;
import com.lanrilix.infoway.client.NetFixture;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.ChartManager;
import com.lanrilix.mobilechart.area.ChartArea;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.multi.ChartGroup;
import com.lanrilix.mobilechart.multi.ChartNodeStatus;
import com.lanrilix.mobilechart.multi.MultiChartView;
import com.lanrilix.mobilechart.series.CCISeries;
import com.lanrilix.mobilechart.series.CandleSeries;
import com.lanrilix.mobilechart.series.PriceMASeries;
import com.lanrilix.mobilechart.series.RSISeries;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.observer.ObserverManager;
import com.seldabex.most.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen opened from the chart's settings button of a chart made by the script, fed
 * by the data server stand-in; what it changes shows in the chart reloaded when it closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = { ChartSettingTest.ShadowSdkSandboxActivityAuthority.class,
		ChartSettingTest.RealTabHost.class, ChartSettingTest.RealTabSpec.class })
public class ChartSettingTest {
	/**
	 * The host's TabHost and TabSpec stand-ins start no tab activity, and its package manager can't
	 * answer the sandbox question of an embedded activity's launch: the platform's own TabHost is
	 * used, and no tab is a sandbox activity, as on a phone.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Shadows a class outside the public SDK by its name. Answering false means no tab launch is
	// ever treated as a sandbox activity.
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	static final String CODE = "100010";

	private BaseActivity m_host;
	private FrameLayout m_frame;
	private LuaState L;
	private MultiChartView m_view;
	private ActivityController<ChartSettingMainActivity> m_screen;

	@Before
	public void setUp() throws Exception {
		NetFixture.Start();
		m_host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ObserverManager.setObserverRoot(m_host);
		// The settings, the remembered charts and the user are kept by the process: each test
		// starts as a fresh install of its own user.
		ChartNodeStatus.favNodeStatusBackUp = null;
		ChartSetting.m_chartEnvManager = null;
		ChartEnvManager.APP_COMMON_PATH = m_host.getFilesDir().toString();
		// Taking nanoTime modulo 10^9 gives each test its own user id, so settings kept on the
		// server by one test are not read as another's.
		ChartExportAdapter.UserID = "set" + System.nanoTime() % 1000000000L;
		m_frame = new FrameLayout(m_host);
		m_host.setContentView(m_frame);
		// The script's root layout wraps the host's frame, so the chart it builds lands in the
		// window the host shows.
		DXLayout root = new DXLayout();
		root.SetRootView(m_frame);
		L = DXLuaEngine.GetInstance().GetNewState();
		// Replaces package.path with src/main/dxf/?.lua, so require('rscreen.rootMandiri.dxChart')
		// resolves under that folder. setField pops the string and pop(1) removes the package
		// table.
		L.getGlobal("package");
		L.pushString(new File("src/main/dxf").getAbsolutePath() + "/?.lua");
		L.setField(-2, "path");
		L.pop(1);
		L.pushJavaObject(root);
		L.setGlobal("root");
	}

	/** The daily chart as the main screen's script makes it, with its data. */
	private void MakeChart() throws Exception {
		// Builds a 360x640 chart at 0,0, matching the configured screen size, and shows item CODE.
		LuaChunk.Run(L, "chart = require('rscreen.rootMandiri.dxChart').new(root, 0, 0, 360, 640, false) "
				+ "chart.show('" + CODE + "', 'Alpha Industries', 'Stock')");
		// Reads chart.object, unwraps the native control to the NativeChart, then pops both values
		// off the stack.
		L.getGlobal("chart");
		L.getField(-1, "object");
		NativeChart chart = (NativeChart) ((DXNativeControl) L.toJavaObject(-1)).GetObject();
		L.pop(2);
		m_view = (MultiChartView) chart.getChildAt(0);
		// Data() returns null until the group has a node, so that check must come first.
		NetFixture.Await(() -> Data() != null && Data().m_dataUpdateFinished && Data().GetChartDataSize() > 0);
	}

	/** The data of the first chart (its node type is private to the chart package). */
	private ChartDataManager Data() {
		try {
			// Reflection is needed because the group field is private and the node's class is not
			// public.
			Field group = MultiChartView.class.getDeclaredField("m_chartGroup");
			group.setAccessible(true);
			ChartGroup chartGroup = (ChartGroup) group.get(m_view);
			// Returning null while there is no node lets callers keep polling instead of failing.
			if (chartGroup.GetNodeSize() == 0)
				return null;
			Object node = chartGroup.GetChartNode(0);
			Method data = node.getClass().getDeclaredMethod("GetChartViewDataManager");
			data.setAccessible(true);
			return (ChartDataManager) data.invoke(node);
		} catch (ReflectiveOperationException e) {
			// Turns a reflection failure into a test failure rather than a checked exception.
			throw new AssertionError(e);
		}
	}

	private ChartManager Manager() {
		return Data().GetChartManager();
	}

	// Returns the first series of the given class in area order, or null if none exists. Tests
	// poll it after a reload.
	private <T extends Series> T Find(Class<T> type) {
		for (ChartArea area : Manager().GetChartAreaList())
			for (Series series : area.GetSeriesList())
				if (type.isInstance(series))
					return type.cast(series);
		return null;
	}

	// Pre-order walk, with the view itself included, so get(0) on the result is the first match in
	// tree order.
	private static <T extends View> List<T> Views(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				Views(((ViewGroup) view).getChildAt(i), type, found);
		return found;
	}

	/** Taps the chart's settings button and opens the screen it starts. */
	private void OpenSettings() {
		m_view.findViewById(R.id.buttonSetting).performClick();
		// Takes the intent the button click started and checks its target before building the
		// screen from it.
		Intent intent = shadowOf(m_host).getNextStartedActivity();
		assertEquals(ChartSettingMainActivity.class.getName(), intent.getComponent().getClassName());
		m_screen = Robolectric.buildActivity(ChartSettingMainActivity.class, intent).setup();
	}

	private ChartIndicatorSelectActivity IndicatorTab() {
		// The activity the local activity manager holds for the indicator tab's id.
		return (ChartIndicatorSelectActivity) m_screen.get().getLocalActivityManager().getActivity("indicatorSelect");
	}

	/** The row of the indicator tab's list (group 0 chart type, 1 overlays, 2 sub-indicators). */
	private View Row(int group, int child) {
		ExpandableListView list = IndicatorTab().findViewById(R.id.chartsetting_indselect_list);
		// Builds a new row view from the adapter without a convert view, so it does not depend on
		// the group being expanded.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	private void Tick(int group, String name) {
		ExpandableListView list = IndicatorTab().findViewById(R.id.chartsetting_indselect_list);
		// Matches children by equality with the name, and fails with that name if no row matches.
		for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++)
			if (list.getExpandableListAdapter().getChild(group, i).equals(name)) {
				Views(Row(group, i), CcuCheckBox.class, new ArrayList<>()).get(0).performClick();
				return;
			}
		throw new AssertionError(name);
	}

	/** Taps a row of the indicator tab, which opens that indicator's editor. */
	private Dialog OpenEditor(int group, int child) {
		ExpandableListView list = IndicatorTab().findViewById(R.id.chartsetting_indselect_list);
		// Turns the group and child into the list's flat position so the tap goes through the
		// list's own item click handling.
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, pos, 0);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a view where it is shown on its window, as a finger does. */
	private static void Tap(Window window, View view) {
		// Idling first settles layout so the view's window position is current. The tap lands at
		// the view's centre: down and up at the same point, 50 ms apart, sent through the decor
		// view's touch path instead of performClick. Idling afterwards runs whatever the tap
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		window.getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closes the screen with the title's back button, as the user leaves it, and waits for the chart's reload. */
	private void CloseSettings() throws Exception {
		Tap(m_screen.get().getWindow(), m_screen.get().findViewById(R.id.title_left));
		// After the back button, the controller is taken through the rest of the lifecycle before
		// the test waits for the chart's reload.
		m_screen.pause().stop().destroy();
		NetFixture.Await(() -> Data().m_dataUpdateFinished && Data().GetChartDataSize() > 0);
	}

	@Test
	public void anUntickedIndicatorIsGoneFromTheReloadedChart() throws Exception {
		MakeChart();
		assertTrue(Find(CCISeries.class) != null);
		OpenSettings();
		// CCI starts shown (checked above), so ticking it clears it.
		Tick(2, "CCI");
		CloseSettings();
		NetFixture.Await(() -> Find(CCISeries.class) == null);
		assertTrue(Find(CandleSeries.class) != null);
	}

	@Test
	public void anMAPeriodChangedInTheEditorIsTheChartsMA() throws Exception {
		MakeChart();
		OpenSettings();
		// Group 1, child 0 opens the MA editor.
		Dialog editor = OpenEditor(1, 0);
		assertTrue(editor instanceof ChartIndicatorEditMADlg);
		((EditText) editor.findViewById(R.id.maSet1_value)).setText("7");
		Tap(editor.getWindow(), editor.findViewById(R.id.title_left));
		CloseSettings();

		double[] close = Data().GetChartArray(ChartDataType.CLOSE);
		int last = close.length - 1;
		// Expected MA at the last bar is the mean of the last 7 closes, each divided by 7 before
		// summing; closes 1 to 7 give 4. It is copied to a final local because the loop reassigns
		// ma7 and the lambda needs an effectively final value.
		double ma7 = 0;
		for (int i = 0; i < 7; i++)
			ma7 += close[last - i] / 7;
		double expected = ma7;
		// The tolerance allows for the series summing in another order.
		NetFixture.Await(() -> Find(PriceMASeries.class) != null && Math.abs(Find(PriceMASeries.class).GetDataFromIndex(last, 0) - expected) < 1e-6);
	}

	@Test
	public void aColourPickedInThePickerIsStoredAndReadBack() throws Exception {
		MakeChart();
		OpenSettings();
		Dialog editor = OpenEditor(1, 0);
		ChartColorSelectButton colour = editor.findViewById(R.id.ma_lineSet1_color);
		int before = colour.GetButtonColor();
		colour.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ChartColorPickerColorButton swatch = picker.findViewById(R.id.color_button7);
		swatch.performClick();
		// A swatch click closes the picker at once.
		assertFalse(picker.isShowing());
		int picked = swatch.GetButtonColor();
		// The swatch must differ from the starting colour, otherwise a save could not be told
		// apart from no change.
		assertNotEquals(before, picked);
		Tap(editor.getWindow(), editor.findViewById(R.id.title_left));

		// A new start reads the colour back from the saved user settings.
		ChartEnvManager env = new ChartEnvManager(m_host);
		env.SelectCurremtIndexNode("custom_price_ma");
		// The stored colour is the picked one with alpha forced to 0xff.
		assertEquals(picked | 0xff000000, env.GetCurrentIndexObject().GetLinePropertyNodeList().get(0).GetLineColor());
	}

	@Test
	public void switchingThePriceTypeToLineDrawsALineChartEvenAfterAnotherEditor() throws Exception {
		MakeChart();
		OpenSettings();
		// The first radio button of row 2 in the chart-type group.
		Views(Row(0, 2), CcuRadioBtn.class, new ArrayList<>()).get(0).performClick();
		// Another indicator's editor opened afterwards must not lose the price type.
		OpenEditor(2, 5).findViewById(R.id.title_left).performClick();
		CloseSettings();
		// The field is private. The wait polls it until it reads 3, which this test expects after
		// the switch to a line chart.
		Field sort = CandleSeries.class.getDeclaredField("m_chartSort");
		sort.setAccessible(true);
		NetFixture.Await(() -> {
			try {
				return sort.getInt(Find(CandleSeries.class)) == 3;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void aGenericEditorsPeriodIsUsedByTheReloadedChart() throws Exception {
		MakeChart();
		OpenSettings();
		// Sub-indicator 5 is the CCI entry, as the assertions below confirm through its itemID.
		Dialog editor = OpenEditor(2, 5);
		assertTrue(editor instanceof ChartIndicatorEditDlg);
		// The first EditText in the dialog is the period field; it starts at 20.
		EditText period = Views(editor.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0);
		assertEquals("20", period.getText().toString());
		period.setText("10");
		Tap(editor.getWindow(), editor.findViewById(R.id.title_left));
		CloseSettings();
		ChartIndicator cci = ChartSetting.GetChartEnvManager(m_host).GetSubIndicatorList().get(5);
		assertEquals("cci", cci.itemID);
		// The saved period is 10, read through the app's env manager after the reload.
		assertEquals(10, cci.GetIndexNodeList().get(0).GetCurrentVal(), 0);
	}

	@Test
	public void aLoneDecimalPointInAGenericEditorKeepsThePeriod() throws Exception {
		MakeChart();
		OpenSettings();
		Dialog editor = OpenEditor(2, 5);
		EditText period = Views(editor.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0);
		// A lone "." must leave the stored period at 20.
		period.setText(".");
		Tap(editor.getWindow(), editor.findViewById(R.id.title_left));
		CloseSettings();
		ChartIndicator cci = ChartSetting.GetChartEnvManager(m_host).GetSubIndicatorList().get(5);
		assertEquals(20, cci.GetIndexNodeList().get(0).GetCurrentVal(), 0);
	}

	@Test
	public void aPeriodRangeEditedInThePeriodTabIsOfferedByTheMinuteButton() throws Exception {
		MakeChart();
		OpenSettings();
		// Tab index 1 is the period tab. Its first minute range is set to 7 with no button
		// pressed, and closing the screen takes the value.
		m_screen.get().onTabClicked(R.id.ccu_tab, 1);
		ChartRangeEditActivity tab = (ChartRangeEditActivity) m_screen.get().getLocalActivityManager().getActivity("rangeEdit");
		((EditText) tab.findViewById(R.id.minRangeEditText1)).setText("7");
		CloseSettings();

		// The first tap switches the chart to minutes and reloads it. The wait also needs the
		// button selected, because the tap below must find it selected to open the range list.
		m_view.findViewById(R.id.buttonCycleMin).performClick();
		NetFixture.Await(() -> Data().m_dataUpdateFinished && m_view.findViewById(R.id.buttonCycleMin).isSelected());
		m_view.findViewById(R.id.buttonCycleMin).performClick();
		AlertDialog ranges = (AlertDialog) ShadowDialog.getLatestDialog();
		// The range list offers 7 first, and choosing it sets the node's minute range.
		assertEquals("7", ranges.getListView().getAdapter().getItem(0));
		shadowOf(ranges).clickOnItem(0);
		assertEquals(7, m_view.GetCurrentNodeStatus(0).m_minuteRange);
	}

	@Test
	public void aConvenientFunctionSwitchedOffShowsOffAndReachesTheChart() throws Exception {
		MakeChart();
		// With the multi sub-indicator option on, the chart has 5 areas; switching it off leaves
		// 2.
		assertEquals(5, Manager().GetChartAreaList().size());
		OpenSettings();
		m_screen.get().onTabClicked(R.id.ccu_tab, 2);
		CcuToggleButton multi = m_screen.get().getLocalActivityManager().getActivity("etcSelect").findViewById(R.id.toggle_multi_sub_series);
		TextView text = multi.findViewById(R.id.togglebutton_text);
		assertEquals("ON", text.getText().toString());
		// The click goes to the inner toggle, and the label flips from ON to OFF at once.
		multi.findViewById(R.id.togglebutton).performClick();
		assertEquals("OFF", text.getText().toString());
		CloseSettings();
		// One sub-indicator area at a time instead of one for each.
		NetFixture.Await(() -> Manager().GetChartAreaList().size() == 2);
	}

	@Test
	public void resetRestoresTheDefaultSelection() throws Exception {
		MakeChart();
		OpenSettings();
		Tick(2, "CCI");
		Tick(2, "RSI");
		// After one indicator is cleared and another ticked, the clear button's confirm restores
		// the defaults: CCI shown, RSI not.
		IndicatorTab().findViewById(R.id.chartsetting_indselect_btn_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		CloseSettings();
		NetFixture.Await(() -> Find(CCISeries.class) != null);
		assertTrue(Find(RSISeries.class) == null);
	}

	@Test
	public void aSavedTemplateIsUploadedAndANewerOneIsFetchedOnTheNextStart() throws Exception {
		MakeChart();
		// The first start uploads the local template, the server's version is kept.
		NetFixture.Await(() -> !ChartSetting.GetCloudVer(701).equals(""));
		String first = ChartSetting.GetCloudVer(701);
		// Waits over a second before the next save so that its version can differ from the first
		// one.
		Thread.sleep(1100);
		OpenSettings();
		Tick(2, "CCI");
		CloseSettings();
		NetFixture.Await(() -> !ChartSetting.GetCloudVer(701).equals(first));

		// Next start on another phone of the same user: nothing local, the server's copy is applied.
		for (File file : m_host.getFilesDir().listFiles())
			Files.delete(file.toPath());
		ChartSetting.m_chartEnvManager = null;
		ChartNodeStatus.favNodeStatusBackUp = null;
		m_frame.removeAllViews();
		MakeChart();
		// The fetched copy has CCI unticked, so the rebuilt chart has no CCI but keeps its
		// candles.
		NetFixture.Await(() -> Find(CCISeries.class) == null);
		assertTrue(Find(CandleSeries.class) != null);
	}

	@Test
	public void aTemplateWithoutPriceIsReplacedByTheDefaultAndAMissingDefaultEndsTheLoad() throws Exception {
		File template = new File(ChartEnvManager.APP_COMMON_PATH, "0701_ChartSettings.xml");
		// A template with no price indicator. Reloading it puts the default back, and the price
		// combo reads "1".
		Files.write(template.toPath(), "<CHART_SETTINGS id=\"chart_root\"><indicators/></CHART_SETTINGS>".getBytes());
		ChartEnvManager env = new ChartEnvManager(m_host);
		env.MakeDefaultIndexItems(701);
		env.ReloadSetting(null);
		assertEquals("1", env.GetPriceIndicator().GetComboNodeList().get(0).GetSelectedComboValue());

		// When copying the default from assets fails, the reload ends by deleting the template
		// file.
		ChartEnvManager noAsset = new ChartEnvManager(m_host) {
			@Override
			protected boolean CopyFileFromAsset(String strtemplatePath, String strDestPath) {
				return false;
			}
		};
		Files.write(template.toPath(), "<CHART_SETTINGS id=\"chart_root\"><indicators/></CHART_SETTINGS>".getBytes());
		noAsset.MakeDefaultIndexItems(701);
		noAsset.ReloadSetting(null);
		assertFalse(template.exists());
	}

	@Test
	public void theSameNullUserIdIsTheSameUser() {
		// After one call with null, a second null counts as the same user and another id does not.
		ChartSetting.IsSameID(null);
		assertTrue(ChartSetting.IsSameID(null));
		assertFalse(ChartSetting.IsSameID("other"));
	}
}
