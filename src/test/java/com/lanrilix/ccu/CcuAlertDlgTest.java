/*
 * Checks that a CcuAlertDlg built on a Robolectric activity shows what was set before show: the
 * title, message and button labels, with only the given buttons and their matching separator lines
 * visible. It also checks that clicking a button runs its listener, or only closes the dialog when
 * the listener is null. Each test fills the dialog, calls show and then reads the dialog's own
 * views by id.
 */
package com.lanrilix.ccu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.seldabex.most.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CcuAlertDlgTest {
	/**
	 * setUp builds a new dialog on a newly set-up activity for each test, so nothing carries over
	 * between tests.
	 */
	private CcuAlertDlg m_dlg;
	/**
	 * Set by the positive-button listener, so the test can check which view the dialog passed to
	 * it.
	 */
	private View m_clicked;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_dlg = new CcuAlertDlg(activity);
	}

	/**
	 * Reads one of the dialog's labels by id; the cast is unchecked, so the id must name a
	 * TextView.
	 */
	private TextView text(int id) {
		return (TextView) m_dlg.findViewById(id);
	}

	@Test
	public void showsTitleAndMessageAndRunsButtonListener() {
		// As ChartIndicatorSelectActivity's reset confirmation uses it.
		m_dlg.setTitle("Notice");
		m_dlg.setMessage("Change Default Setting?");
		m_dlg.setPositiveButton("Yes", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_clicked = v;
			}
		});
		// Everything is set before show, and the asserts below read it back from the shown layout.
		m_dlg.show();

		assertEquals("Notice", text(R.id.titleText).getText().toString());
		assertEquals("Change Default Setting?", text(R.id.messageTextView).getText().toString());
		assertEquals(View.VISIBLE, m_dlg.findViewById(R.id.messageScrollView).getVisibility());
		assertEquals("Yes", text(R.id.positiveButton).getText().toString());
		assertEquals(View.VISIBLE, m_dlg.findViewById(R.id.positiveButton).getVisibility());
		// Only setPositiveButton was called, so the negative button stays hidden.
		assertEquals(View.GONE, m_dlg.findViewById(R.id.negativeButton).getVisibility());
		// One button: the line above the buttons shows, the one between them does not.
		assertEquals(View.VISIBLE, m_dlg.findViewById(R.id.bottomline).getVisibility());
		assertEquals(View.GONE, m_dlg.findViewById(R.id.bottombtnline).getVisibility());
		assertEquals(View.GONE, m_dlg.findViewById(R.id.closebtn).getVisibility());

		m_dlg.findViewById(R.id.positiveButton).performClick();
		// Runs whatever the click posted to the main looper before the dialog's state is read.
		ShadowLooper.idleMainLooper();

		// The listener receives the positive button view itself.
		assertSame(m_dlg.findViewById(R.id.positiveButton), m_clicked);
		assertFalse(m_dlg.isShowing());
	}

	@Test
	public void twoButtonsShowSeparatorAndNullCallbackOnlyCloses() {
		m_dlg.setMessage("Change Default Setting?");
		// Null listeners: a click must still close the dialog, with no callback to run.
		m_dlg.setNegativeButton("No", null);
		m_dlg.setPositiveButton("Yes", null);
		m_dlg.show();

		// With both buttons set, the line between them is shown.
		assertEquals(View.VISIBLE, m_dlg.findViewById(R.id.bottombtnline).getVisibility());

		m_dlg.findViewById(R.id.negativeButton).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(m_dlg.isShowing());
	}
}
