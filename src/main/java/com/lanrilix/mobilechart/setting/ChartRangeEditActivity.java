/*
 * Edits two rows of six integers, the min ranges and the tick ranges, which live in lists held by
 * the shared ChartEnvManager. On each resume, onResume fetches the lists and calls UIBuild, which
 * wires the EditText fields once and refills them from the lists. On each pause, OnConfirm copies
 * the field text back into the lists and saves. Reset only reloads the fields from an asset XML
 * file, so the defaults reach storage at the next pause.
 */
package com.lanrilix.mobilechart.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.mobilechart.setting.entrysearch.RangeEditTextWatcher;
import com.seldabex.most.R;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChartRangeEditActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener,
																	ISettingButtonClick
{
	/**
	 * The range lists are fetched again on every onResume; field i pairs with entry i of its list.
	 */
	ChartEnvManager m_chartEnvManager;
	ArrayList<Integer> m_refMinRangeList;	
	ArrayList<EditText> m_minRangeEditTextList;
	ArrayList<Integer> m_refTickRangeList;	
	ArrayList<EditText> m_tickRangeEditTextList;	
	
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView( R.layout.chart_setting_range_edit_view );
		RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.rangeLayout);
		GlobalStaticData.getInstance().setGlobalFont(getBaseContext(), rootLayout);
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * The first call finds the twelve fields and attaches a RangeEditTextWatcher of the matching
	 * limit type and a click listener; later calls only refill the text and rebind the clear
	 * button.
	 */
	public void UIBuild()
	{
		if (m_minRangeEditTextList == null) {
		m_minRangeEditTextList = new ArrayList<EditText>();
		EditText mrt = (EditText)findViewById(R.id.minRangeEditText1);
		mrt.setOnClickListener(this);
		mrt.addTextChangedListener(new RangeEditTextWatcher(mrt, RangeEditTextWatcher.LIMIT_TYPE.MIN_LIMIT));
		m_minRangeEditTextList.add( mrt );
		mrt = (EditText)findViewById(R.id.minRangeEditText2);
		mrt.addTextChangedListener(new RangeEditTextWatcher(mrt, RangeEditTextWatcher.LIMIT_TYPE.MIN_LIMIT));
		mrt.setOnClickListener(this);
		m_minRangeEditTextList.add( mrt );
		mrt = (EditText)findViewById(R.id.minRangeEditText3);
		mrt.addTextChangedListener(new RangeEditTextWatcher(mrt, RangeEditTextWatcher.LIMIT_TYPE.MIN_LIMIT));
		mrt.setOnClickListener(this);
		m_minRangeEditTextList.add( mrt );
		mrt = (EditText)findViewById(R.id.minRangeEditText4);
		mrt.addTextChangedListener(new RangeEditTextWatcher(mrt, RangeEditTextWatcher.LIMIT_TYPE.MIN_LIMIT));
		mrt.setOnClickListener(this);
		m_minRangeEditTextList.add( mrt );
		mrt = (EditText)findViewById(R.id.minRangeEditText5);
		mrt.addTextChangedListener(new RangeEditTextWatcher(mrt, RangeEditTextWatcher.LIMIT_TYPE.MIN_LIMIT));
		mrt.setOnClickListener(this);
		m_minRangeEditTextList.add( mrt );
		mrt = (EditText)findViewById(R.id.minRangeEditText6);
		mrt.addTextChangedListener(new RangeEditTextWatcher(mrt, RangeEditTextWatcher.LIMIT_TYPE.MIN_LIMIT));
		mrt.setOnClickListener(this);
		m_minRangeEditTextList.add( mrt );
		
		m_tickRangeEditTextList = new ArrayList<EditText>();
		mrt = (EditText)findViewById(R.id.tickRangeEditText1);
		mrt.addTextChangedListener(new RangeEditTextWatcher(mrt, RangeEditTextWatcher.LIMIT_TYPE.TICK_LIMIT));
		mrt.setOnClickListener(this);
		m_tickRangeEditTextList.add( mrt );
		mrt = (EditText)findViewById(R.id.tickRangeEditText2);
		mrt.addTextChangedListener(new RangeEditTextWatcher(mrt, RangeEditTextWatcher.LIMIT_TYPE.TICK_LIMIT));
		mrt.setOnClickListener(this);
		m_tickRangeEditTextList.add( mrt );
		mrt = (EditText)findViewById(R.id.tickRangeEditText3);
		mrt.addTextChangedListener(new RangeEditTextWatcher(mrt, RangeEditTextWatcher.LIMIT_TYPE.TICK_LIMIT));
		mrt.setOnClickListener(this);
		m_tickRangeEditTextList.add( mrt );
		mrt = (EditText)findViewById(R.id.tickRangeEditText4);
		mrt.addTextChangedListener(new RangeEditTextWatcher(mrt, RangeEditTextWatcher.LIMIT_TYPE.TICK_LIMIT));
		mrt.setOnClickListener(this);
		m_tickRangeEditTextList.add( mrt );
		mrt = (EditText)findViewById(R.id.tickRangeEditText5);
		mrt.addTextChangedListener(new RangeEditTextWatcher(mrt, RangeEditTextWatcher.LIMIT_TYPE.TICK_LIMIT));
		mrt.setOnClickListener(this);
		m_tickRangeEditTextList.add( mrt );
		mrt = (EditText)findViewById(R.id.tickRangeEditText6);
		mrt.addTextChangedListener(new RangeEditTextWatcher(mrt, RangeEditTextWatcher.LIMIT_TYPE.TICK_LIMIT));
		mrt.setOnClickListener(this);
		m_tickRangeEditTextList.add( mrt );
		}
		
		// The stored lists may hold at most six entries, one per field; with fewer, the extra
		// fields keep their current text.
		for(int i=0; i<m_refMinRangeList.size(); i++)
			m_minRangeEditTextList.get(i).setText( String.valueOf(m_refMinRangeList.get( i )) );
		
		for(int i=0; i<m_refTickRangeList.size(); i++)
			m_tickRangeEditTextList.get(i).setText( String.valueOf(m_refTickRangeList.get( i )) );
		
		// setOnClickListener replaces the previous listener, so calling this again on each resume
		// does not stack handlers.
		Button clearBtn = (Button)findViewById(R.id.chartsetting_range_btnClear);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnReset();
			}
		});
	}
	
	/**
	 * Fills only the fields, from the value1 to value6 attributes of the min_range and tick_range
	 * elements; the lists change when UpdateRangeData next runs. A missing element leaves that row
	 * as it is.
	 */
	public void SetDefault()
	{
		Document doc = m_chartEnvManager.ReadDocumentFromAssetsFile("ChartCommonSettings.xml");
		Element elem = doc.getElementById("min_range");
		if (elem != null)
		{
			m_minRangeEditTextList.get(0).setText( elem.getAttribute("value1"));
			m_minRangeEditTextList.get(1).setText( elem.getAttribute("value2" ));
			m_minRangeEditTextList.get(2).setText( elem.getAttribute("value3" ));
			m_minRangeEditTextList.get(3).setText( elem.getAttribute("value4" ));
			m_minRangeEditTextList.get(4).setText( elem.getAttribute("value5" ));
			m_minRangeEditTextList.get(5).setText( elem.getAttribute("value6" ));
		}
		elem = doc.getElementById("tick_range");
		if (elem != null)
		{
			m_tickRangeEditTextList.get(0).setText( elem.getAttribute("value1"));
			m_tickRangeEditTextList.get(1).setText( elem.getAttribute("value2" ));
			m_tickRangeEditTextList.get(2).setText( elem.getAttribute("value3" ));
			m_tickRangeEditTextList.get(3).setText( elem.getAttribute("value4" ));
			m_tickRangeEditTextList.get(4).setText( elem.getAttribute("value5" ));
			m_tickRangeEditTextList.get(5).setText( elem.getAttribute("value6" ));
		}
	}

	/**
	 * Acts only when a field loses focus, so "2500" becomes "1000" and an empty field becomes "0";
	 * text that is not an int makes parseInt throw NumberFormatException.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if( hasFocus ) return;
		
		EditText et = (EditText)v;
		String data = et.getText().toString();
		
		int value = 1000;	// empty input becomes 0, larger values are capped at 1000
		if( data == null || data.equals( "" ) )
			value = 0;
		else
		{
			value = Integer.parseInt( data );
			if( value > 1000 )
				value = 1000;
		}
		et.setText( String.valueOf( value ) );
	}
	
	/**
	 * An empty min field stores 1 and an empty tick field stores 0. Entries past the list's end
	 * are appended, so a four-entry list gets indexes 4 and 5 added.
	 */
	protected void UpdateRangeData()
	{
		for(int i=0; i<m_minRangeEditTextList.size(); i++)
		{
			String data = m_minRangeEditTextList.get(i).getText().toString();
			int value = 1;
			if( data != null && !data.equals("") )
				value = Integer.parseInt(data);
			if(m_refMinRangeList.size() <= i)
			{
				m_refMinRangeList.add(value);
			}
			else
				m_refMinRangeList.set(i, value);
		}
		for(int i=0; i<m_tickRangeEditTextList.size(); i++)
		{
			String data = m_tickRangeEditTextList.get(i).getText().toString();
			int value = 0;
			if( data != null && !data.equals("") )
				value = Integer.parseInt(data);
			if(m_refTickRangeList.size() <= i)
				m_refTickRangeList.add(value);
			else
				m_refTickRangeList.set(i, value);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Saves on every pause, whether or not anything was edited.
		OnConfirm();
	}
	
	@Override
	public void onBackPressed()
	{
		 ChartSettingMainActivity.BackToChartActivity();
	}
	
	/**
	 * The lists are fetched again and the fields refilled on each resume, so the fields show the
	 * stored values. Any unsaved text was already written by onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		m_chartEnvManager = ChartSetting.GetChartEnvManager(this);
		m_refMinRangeList = m_chartEnvManager.GetMinRangeList();
		m_refTickRangeList = m_chartEnvManager.GetTickRangeList();
		UIBuild();
	}

	@Override
	public void onClick(View v) {
		// Selecting all the text on a tap lets new typing replace the old value.
		EditText edittext = (EditText)v;
		edittext.selectAll();
	}

	/**
	 * The lists must be updated from the fields before the two save calls, or stale values would
	 * be written.
	 */
	@Override
	public void OnConfirm() {
		UpdateRangeData();
		m_chartEnvManager.SaveCommonFile();
		m_chartEnvManager.SaveChartSettingData();
		if (!ChartSettingMainActivity.bIsActive && ChartSettingMainActivity.CALLED != null)
			ChartSettingMainActivity.CALLED.ReloadChart(true);
	}

	@Override
	public void OnReset() {
		SetDefault();
	}
}
