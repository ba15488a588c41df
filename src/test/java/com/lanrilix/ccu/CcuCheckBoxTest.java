/*
 * Drives a CcuCheckBox inflated from a settings child-row layout and checks that each click flips
 * its state, the selected flag and the current background drawable of its inner image, and passes
 * the new state to the listener. A second case switches it to total-click mode, where the box view
 * itself handles the click and its inner checkbox layout no longer does.
 */
package com.lanrilix.ccu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanrilix.ccu.CcuCheckBox.emCheckBoxState;
import com.seldabex.most.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CcuCheckBoxTest {
	private CcuCheckBox m_check;
	private ImageView m_image;
	/**
	 * Collects each state the listener receives, in order, so a sequence of clicks can be checked.
	 */
	private final ArrayList<emCheckBoxState> m_states = new ArrayList<emCheckBoxState>();

	@Before
	public void setUp() {
		// Inflated as ChartBaseExpandableAdapter inflates its child rows.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View row = LayoutInflater.from(activity).inflate(R.layout.chartsetting_child_row, null);
		m_check = (CcuCheckBox) row.findViewById(R.id.chartsetting_child_check);
		// The inner image whose selected flag and current background drawable mirror the box
		// state.
		m_image = (ImageView) m_check.findViewById(R.id.checkbox_btn);
		m_check.setListener(new CcuCheckBox.CcuCheckBoxClickListener() {
			@Override
			public void onCheckBoxClicked(emCheckBoxState a_eState) {
				m_states.add(a_eState);
			}
		});
	}

	@Test
	public void clickTogglesStateAndImage() {
		// SetState does not call the listener: after two clicks the list holds exactly two states.
		m_check.SetState(true);
		// Current drawable of the background while checked, kept to compare with after each click.
		Drawable checkedImage = m_image.getBackground().getCurrent();
		assertTrue(m_image.isSelected());

		m_check.PerformClick();
		assertEquals(emCheckBoxState.CHECKBOX_OFF, m_check.GetState());
		assertFalse(m_image.isSelected());
		// Once unchecked, a different drawable is current.
		assertNotSame(checkedImage, m_image.getBackground().getCurrent());

		m_check.PerformClick();
		assertEquals(emCheckBoxState.CHECKBOX_ON, m_check.GetState());
		assertTrue(m_image.isSelected());
		assertEquals(checkedImage, m_image.getBackground().getCurrent());

		// The listener gets the new state each time.
		assertEquals(2, m_states.size());
		assertEquals(emCheckBoxState.CHECKBOX_OFF, m_states.get(0));
		assertEquals(emCheckBoxState.CHECKBOX_ON, m_states.get(1));
	}

	@Test
	public void totalClickModeMovesTheClickToTheWholeView() {
		// The adapter's mode: the row view itself takes the click, the inner layout no longer does.
		m_check.SetState(false);
		m_check.SetTotalClickMode();

		// The platform performClick on the box view, not the class's own PerformClick.
		m_check.performClick();
		assertEquals(emCheckBoxState.CHECKBOX_ON, m_check.GetState());
		assertTrue(m_image.isSelected());

		// performClick returns false when no click listener ran, so the inner layout has lost its
		// listener and the state stays on.
		assertFalse(m_check.findViewById(R.id.checkbox).performClick());
		assertEquals(emCheckBoxState.CHECKBOX_ON, m_check.GetState());
	}
}
