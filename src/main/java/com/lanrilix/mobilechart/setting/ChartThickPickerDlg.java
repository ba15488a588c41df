/*
 * Shows a picker for line thickness 1 to 10, with each choice displayed as a text label and a
 * preview line. Before calling show(), the caller sets a listener and calls SetLineThick with its
 * own item index and the current thickness as a string. Tapping a label or its preview highlights
 * that row. If the choice changed, it reports the new 1-based thickness to the listener along with
 * the caller's index unchanged. Every tap on a row, and the close view, dismisses the dialog.
 */
package com.lanrilix.mobilechart.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.mobilechart.common.ChartSettingDlgType;
import com.seldabex.most.R;

import java.util.ArrayList;

public class ChartThickPickerDlg extends Dialog implements View.OnClickListener
{
	/**
	 * May stay null; taps then only change the highlight and dismiss.
	 */
	private IChartSettingListener m_listener;

	private ArrayList<TextView> m_textList;
	private ArrayList<ChartLineThickView> m_thickViewList;
	/**
	 * Caller's item index, passed back unchanged in OnChangeData so the caller knows which line
	 * changed.
	 */
	private int m_nIndex;
	/**
	 * Zero-based row of the highlighted thickness; row i stands for thickness i + 1.
	 */
	private int m_nSelectedIndex;

	public ChartThickPickerDlg(Context context, int theme)
	{
		super(context, theme);
		BuildInitUI();
	}

	public void BuildInitUI()
	{
		setContentView(R.layout.chartsetting_line_thick_dlg);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Stretches the dialog window to full height so all ten rows fit.
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

		View v = findViewById(R.id.close);
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		BuildList();
        ViewGroup layout = (ViewGroup) findViewById( R.id.main );
        GlobalStaticData.getInstance().setGlobalFont(getContext(), layout);
	}

	/**
	 * Fills both lists in the same order, so position i in each is thickness i + 1.
	 * SetSelectedIndex and onClick rely on this pairing, and the loop at the end sizes both lists
	 * by m_textList.
	 */
	void BuildList()
	{
		m_textList = new ArrayList<TextView>(); 
		m_thickViewList = new ArrayList<ChartLineThickView>();

		TextView textView = (TextView) findViewById(R.id.line_thick1);
		m_textList.add(textView);
		textView = (TextView) findViewById(R.id.line_thick2);
		m_textList.add(textView);
		textView = (TextView) findViewById(R.id.line_thick3);
		m_textList.add(textView);
		textView = (TextView) findViewById(R.id.line_thick4);
		m_textList.add(textView);
		textView = (TextView) findViewById(R.id.line_thick5);
		m_textList.add(textView);
		textView = (TextView) findViewById(R.id.line_thick6);
		m_textList.add(textView);
		textView = (TextView) findViewById(R.id.line_thick7);
		m_textList.add(textView);
		textView = (TextView) findViewById(R.id.line_thick8);
		m_textList.add(textView);
		textView = (TextView) findViewById(R.id.line_thick9);
		m_textList.add(textView);
		textView = (TextView) findViewById(R.id.line_thick10);
		m_textList.add(textView);

		ChartLineThickView thickView = (ChartLineThickView) findViewById(R.id.line_thick1_view);
		thickView.setLineThick(1);
		m_thickViewList.add(thickView);
		thickView = (ChartLineThickView) findViewById(R.id.line_thick2_view);
		thickView.setLineThick(2);
		m_thickViewList.add(thickView);
		thickView = (ChartLineThickView) findViewById(R.id.line_thick3_view);
		thickView.setLineThick(3);
		m_thickViewList.add(thickView);
		thickView = (ChartLineThickView) findViewById(R.id.line_thick4_view);
		thickView.setLineThick(4);
		m_thickViewList.add(thickView);
		thickView = (ChartLineThickView) findViewById(R.id.line_thick5_view);
		thickView.setLineThick(5);
		m_thickViewList.add(thickView);
		thickView = (ChartLineThickView) findViewById(R.id.line_thick6_view);
		thickView.setLineThick(6);
		m_thickViewList.add(thickView);
		thickView = (ChartLineThickView) findViewById(R.id.line_thick7_view);
		thickView.setLineThick(7);
		m_thickViewList.add(thickView);
		thickView = (ChartLineThickView) findViewById(R.id.line_thick8_view);
		thickView.setLineThick(8);
		m_thickViewList.add(thickView);
		thickView = (ChartLineThickView) findViewById(R.id.line_thick9_view);
		thickView.setLineThick(9);
		m_thickViewList.add(thickView);
		thickView = (ChartLineThickView) findViewById(R.id.line_thick10_view);
		thickView.setLineThick(10);
		m_thickViewList.add(thickView);


		for (int i = 0; i < m_textList.size(); ++i)
		{
			m_textList.get(i).setOnClickListener(this);
			m_thickViewList.get(i).setOnClickListener(this);
		}

	}

	public void SetCallBackListener(IChartSettingListener listener)
	{
		this.m_listener = listener;
	}

	public void SetLineThick(int nIndex, String str)
	{
		m_nIndex = nIndex;
		// str must parse as an integer, or Integer.parseInt throws NumberFormatException. For
		// example, "3" becomes row 2, the third row. A value outside 1 to 10 highlights no row,
		// and that out-of-range value stays in m_nSelectedIndex because SetSelectedIndex only
		// overwrites it on a match.
		m_nSelectedIndex = Integer.parseInt(str) - 1;
		SetSelectedIndex(m_nSelectedIndex);
	}

	protected void SetSelectedIndex(int nSelectedIndex)
	{
		// Colours the matching row with Color12 and every other row with Color01. A miss leaves
		// m_nSelectedIndex untouched.
		TextView tv;
		for (int i = 0; i < m_textList.size(); ++i)
		{
			tv = m_textList.get(i);
			if (i == nSelectedIndex)
			{
                tv.setTextColor(getContext().getResources().getColor(R.color.Color12));
				m_nSelectedIndex = i;
			}
			else
			{
                tv.setTextColor(getContext().getResources().getColor(R.color.Color01));
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// Captured before the loop so a change can be detected after the tapped row is selected.
		int beforeIndex = m_nSelectedIndex;
		int currentIndex = 0;
		for(int i=0; i<m_textList.size(); i++)
		{
			if(view == m_textList.get(i))
			{
				SetSelectedIndex(i);
				break;
			}
			if(view == m_thickViewList.get(i))
			{
				SetSelectedIndex(i);
				break;
			}
		}
		currentIndex = m_nSelectedIndex;

		// Example: the old thickness is 3 (row 2) and the user taps row 4, so the rows differ and
		// the listener gets 5 and "5". Tapping the row that is already selected sends nothing.
		if(beforeIndex != currentIndex)
		{
			currentIndex++;
			if (null != m_listener)
			{
				m_listener.OnChangeData(ChartSettingDlgType.THICK_DLG, m_nIndex, currentIndex,
						currentIndex + "");
			}
		}

		dismiss();
	}
}
