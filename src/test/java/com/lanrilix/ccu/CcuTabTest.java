/*
 * Exercises a CcuTab inflated from the chart settings screen layout. Tabs are added by label and
 * id, one is made active, and a click both moves the selected background to the clicked tab and
 * calls the listener with the control's view id and the tab id. Backgrounds are compared through
 * the drawable resource id Robolectric recorded for each view. The spacer views on either side
 * take the selected look only when the active tab is at that end, and the setup tab id never
 * becomes the active tab.
 */
package com.lanrilix.ccu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.seldabex.most.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CcuTabTest {
	private View m_root;
	private CcuTab m_tab;
	/**
	 * Each entry holds the view id and the tab id, as passed to onTabClicked.
	 */
	private final ArrayList<int[]> m_clicks = new ArrayList<int[]>();

	@Before
	public void setUp() {
		// Built as ChartSettingMainActivity.initTab builds it, from the settings screen layout.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_root = LayoutInflater.from(activity).inflate(R.layout.chart_setting_main_view, null);
		m_tab = (CcuTab) m_root.findViewById(R.id.ccu_tab);
		m_tab.setListener(new CcuTabListener() {
			@Override
			public void onTabClicked(int viewId, int tabId) {
				m_clicks.add(new int[]{viewId, tabId});
			}
		});
		// Three tabs fill the slots btn_0 to btn_2; btn_3 stays unused unless a test adds a fourth
		// tab.
		m_tab.createTab(false);
		m_tab.addTab("Indicator", 0);
		m_tab.addTab("Period", 1);
		m_tab.addTab("Convenient\nFunction", 2, 10, 2);
		m_tab.setActiveTab(0);
	}

	/**
	 * Resource id the view's background was created from, so a tab's look is compared by drawable
	 * rather than by pixels.
	 */
	private int bg(int viewId) {
		return shadowOf(m_root.findViewById(viewId).getBackground()).getCreatedFromResId();
	}

	@Test
	public void clickSwitchesActiveTabAndTellsListener() {
		assertEquals(R.drawable.a_btn_tab1_select, bg(R.id.btn_0));
		// With the first tab active, the left spacer shares its selected look.
		assertEquals(R.drawable.a_btn_tab1_select, bg(R.id.btn_left));

		m_root.findViewById(R.id.btn_2).performClick();

		assertEquals(1, m_clicks.size());
		// The first value is the tab control's own id, not the id of the clicked button.
		assertEquals(R.id.ccu_tab, m_clicks.get(0)[0]);
		assertEquals(2, m_clicks.get(0)[1]);
		assertEquals(R.drawable.a_btn_tab1, bg(R.id.btn_0));
		assertEquals(R.drawable.a_btn_tab1, bg(R.id.btn_1));
		assertEquals(R.drawable.a_btn_tab1_select, bg(R.id.btn_2));
		// The last tab is active, so the right spacer joins it and the left one does not.
		assertEquals(R.drawable.a_btn_tab1, bg(R.id.btn_left));
		assertEquals(R.drawable.a_btn_tab1_select, bg(R.id.btn_right));
		// Only the added tabs are shown.
		assertEquals(View.VISIBLE, m_root.findViewById(R.id.btn_2).getVisibility());
		assertEquals(View.GONE, m_root.findViewById(R.id.btn_3).getVisibility());
	}

	@Test
	public void unknownOrSetupIdKeepsActiveTab() {
		m_tab.setActiveTab(1);
		// 5 matches no added tab and the setup id is never made active, so tab 1 stays selected
		// after both calls.
		m_tab.setActiveTab(5);
		m_tab.setActiveTab(CcuTab.TAB_ITEM_SETUP);

		assertEquals(R.drawable.a_btn_tab1_select, bg(R.id.btn_1));
		assertEquals(R.drawable.a_btn_tab1, bg(R.id.btn_0));
		assertEquals(R.drawable.a_btn_tab1, bg(R.id.btn_left));
		// Tab 1 sits in the middle, so neither spacer takes the selected look.
		assertEquals(R.drawable.a_btn_tab1, bg(R.id.btn_right));
	}

	@Test
	public void setupTabNotifiesWithoutChangingSelection() {
		// Fills the fourth slot, btn_3.
		m_tab.addTab("Setup", CcuTab.TAB_ITEM_SETUP);

		m_root.findViewById(R.id.btn_3).performClick();

		assertEquals(CcuTab.TAB_ITEM_SETUP, m_clicks.get(0)[1]);
		assertEquals(R.drawable.a_btn_tab1_select, bg(R.id.btn_0));
		// The setup tab reports its click but does not turn selected, and tab 0 keeps its
		// selection.
		assertEquals(R.drawable.a_btn_tab1, bg(R.id.btn_3));
	}
}
