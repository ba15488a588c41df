/*
 * Shows the chart settings as an expandable list with three groups: the price chart type, the
 * overlay indicators and the sub-indicators, the last two taken from the shared ChartEnvManager.
 * Check state is read with GetCheckState and changed with SetCheckIndicator, and both work
 * directly on the ChartIndicator objects the manager returned. Tapping a child selects that
 * indicator's node in the manager and opens one of three editor dialogs. Changes only set two
 * flags, and saveSetting writes them out when the activity pauses.
 */
package com.lanrilix.mobilechart.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.lanrilix.ccu.CcuAlertDlg;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.R;

import java.util.ArrayList;

public class ChartIndicatorSelectActivity extends Activity implements ISettingButtonClick
{
	/**
	 * Group order matches the switch cases 0, 1 and 2 in SetCheckIndicator, GetCheckState and
	 * ShowIndicatorEditorPage, and the order of m_childList.
	 */
	private final static String[] CHART_SETTING_GROUP = { "Chart Type", "Overlays", "Indicators" };
	/**
	 * Position i maps to price combo value i+1, so "Line Chart" at index 2 is stored as "3".
	 */
	private final static String[] PRICE_TYPE = { "Candle Chart", "Bar Chart", "Line Chart" };
	private ChartEnvManager m_chartEnvManager = null;
	private ExpandableListView m_listView = null;
	private ChartIndicatorEditPriceDlg m_priceEditDlg = null;
	private ChartIndicatorEditDlg m_indEditDlg = null;
	private ChartIndicatorEditMADlg m_maEditDlg = null;
	private ArrayList<String> m_groupList = null;
	private ArrayList<ArrayList<String>> m_childList = null;
	private ArrayList<String> m_arrPriceType = null;
	private ArrayList<String> m_arrPriceIndicator = null;
	private ArrayList<String> m_arrSubIndicator = null;
	/**
	 * Selections are written to the isSelected field of these manager-supplied objects, not to a
	 * separate copy held here.
	 */
	private ArrayList<ChartIndicator> m_refSupportPriceIndexList = null;
	private ArrayList<ChartIndicator> m_refSupportSubIndexList = null;
	private ChartIndicator m_refPriceIndicator = null;
	private ChartBaseExpandableAdapter m_adapter = null;
	/**
	 * Set by any check change, confirm or reset, and cleared after saveSetting runs.
	 */
	private boolean m_bChanged;
	/**
	 * Set only when the chart type in group 0 is changed; it makes saveSetting rewrite the price
	 * node and save the full document.
	 */
	private boolean m_bChangePriceType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.chart_setting_index_select_view);
		super.onCreate(savedInstanceState);
		ViewGroup rootLayout = (ViewGroup)findViewById(R.id.chartsetting_indselect);
		m_listView = (ExpandableListView)findViewById(R.id.chartsetting_indselect_list);
		GlobalStaticData.getInstance().setGlobalFont(getBaseContext(), rootLayout);
		m_groupList = new ArrayList<String>();
		m_childList = new ArrayList<ArrayList<String>>();
		m_arrPriceType = new ArrayList<String>();
		m_arrPriceIndicator = new ArrayList<String>();
		m_arrSubIndicator = new ArrayList<String>();
		for(int i=0; i<CHART_SETTING_GROUP.length; i++)
			m_groupList.add(CHART_SETTING_GROUP[i]);
		for(int i=0; i<PRICE_TYPE.length; i++)
			m_arrPriceType.add(PRICE_TYPE[i]);
		m_bChanged = false;
		m_bChangePriceType = false;
		
		m_chartEnvManager = ChartSetting.GetChartEnvManager(this);
		m_refPriceIndicator = m_chartEnvManager.GetPriceIndicator();
		m_refSupportPriceIndexList = m_chartEnvManager.GetPriceIndicatorList();
		m_refSupportSubIndexList = m_chartEnvManager.GetSubIndicatorList();
		// A null list leaves that group with no children.
		if (m_refSupportPriceIndexList != null)
		{
			for (int i=0;i<m_refSupportPriceIndexList.size();i++)
			{
				ChartIndicator indi = m_refSupportPriceIndexList.get(i);
				m_arrPriceIndicator.add(indi.itemName);
			}
		}
		if (m_refSupportSubIndexList != null)
		{
			for (int i=0;i<m_refSupportSubIndexList.size();i++)
			{
				ChartIndicator indi = m_refSupportSubIndexList.get(i);
				m_arrSubIndicator.add(indi.itemName);
			}
		}
		
		// Children must be added in the same order as CHART_SETTING_GROUP so each group index
		// lines up with its list.
		m_childList.add(m_arrPriceType);
		m_childList.add(m_arrPriceIndicator);
		m_childList.add(m_arrSubIndicator);
		m_adapter = new ChartBaseExpandableAdapter(this, m_groupList, m_childList);
		m_adapter.setParent(this);
		
		m_listView.setAdapter(m_adapter);
		m_listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			 
			@Override
			public boolean onChildClick(ExpandableListView listview, View v, int groupPos,
					int childPos, long id) {
				
				LogLanrilix.d("chart", "["+groupPos+"]["+childPos+"], id = "+id);
				ShowIndicatorEditorPage(groupPos, childPos);
				// Returning false reports the click as not handled.
				return false;
			}
		});
		// All three groups start expanded.
		m_listView.expandGroup(0);
		m_listView.expandGroup(1);
		m_listView.expandGroup(2);
		Button clearBtn = (Button)findViewById(R.id.chartsetting_indselect_btn_clear);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CcuAlertDlg dlg = new CcuAlertDlg(ChartIndicatorSelectActivity.this);
				dlg.setTitle("Notice");
				dlg.setMessage("Change Default Setting?");
				dlg.setNegativeButton("No", null);
				dlg.setPositiveButton("Yes", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Defaults are applied only after the user answers "Yes".
						OnReset();
					}
				});
				dlg.show();
			}
		});
	}
	
	/**
	 * For group 0, bFlag is ignored because choosing a chart type is a single choice; the child
	 * index is stored as a 1-based string, e.g. nIndex 1 (Bar Chart) becomes "2".
	 */
	void SetCheckIndicator(boolean bFlag, int nGroupIndex, int nIndex)
	{
		switch (nGroupIndex)
		{
		case 0:
			int index = nIndex + 1;
			// Both the env manager's current node and m_refPriceIndicator are updated.
			// GetCheckState reads the second one; saveSetting selects "price" again and writes the
			// second one's value to the user doc, since another editor may have been opened since.
			m_chartEnvManager.SelectCurremtIndexNode("price");
			// Requires the price node to have at least one combo node, and its first node holds
			// the chart type.
			ChartIndicatorComboNode comboNode = m_chartEnvManager.GetCurrentIndexObject().GetComboNodeList().get(0);
			comboNode.SetSelectedComboValue(index+"");
			comboNode = m_refPriceIndicator.GetComboNodeList().get(0);
			comboNode.SetSelectedComboValue(index+"");
			m_bChangePriceType = true;
			LogLanrilix.d("chart", "주가유형변경 = " + index);
			break;
		case 1:
			m_refSupportPriceIndexList.get(nIndex).isSelected = bFlag;
			break;
		case 2:
			m_refSupportSubIndexList.get(nIndex).isSelected = bFlag;
			break;
		}
		// Every group sets this flag, so a chart type change sets both flags.
		m_bChanged = true;
	}
	
	/**
	 * For group 0, a child is checked when its 1-based index equals the stored combo value, e.g.
	 * "3" checks only nIndex 2; with no combo node the value defaults to "1", so Candle Chart
	 * shows as checked.
	 */
	boolean GetCheckState(int nGroupIndex, int nIndex)
	{
		boolean bRet = false;
		switch (nGroupIndex)
		{
		case 0:
			String strType = "1";
			if (m_refPriceIndicator.GetComboNodeList().size() > 0)
			{
				ChartIndicatorComboNode comboNode = m_refPriceIndicator.GetComboNodeList().get(0);
				strType = comboNode.GetSelectedComboValue();
			}
			bRet = strType.equals(nIndex+1+"");
			break;
		case 1:
			bRet = m_refSupportPriceIndexList.get(nIndex).isSelected;
			break;
		case 2:
			bRet = m_refSupportSubIndexList.get(nIndex).isSelected;
			break;
		}
		
		return bRet;
	}
	
	/**
	 * Every child of group 0 opens the price indicator, and the child index only picks the label
	 * from PRICE_TYPE.
	 */
	private void ShowIndicatorEditorPage(int nGroupIndex, int nChildIndex)
	{
		ChartIndicator indicator = null;
		switch (nGroupIndex)
		{
		case 0:
			indicator = m_refPriceIndicator;
			break;
		case 1:
			indicator = m_refSupportPriceIndexList.get(nChildIndex);
			break;
		case 2:
			indicator = m_refSupportSubIndexList.get(nChildIndex);
			break;
		}
		
		if (indicator != null)
		{
			// The node is made current before any dialog opens, so the current node always matches
			// the indicator being edited, including the one that has no editor.
			m_chartEnvManager.SelectCurremtIndexNode(indicator.itemID);
			if (indicator.itemID.equals("custom_vol_at_price"))
			{
				// no editor for this indicator
			}
			else if (indicator.itemID.equals("price"))
			{
				// Each dialog is created on first use and then reused for later taps.
				if (m_priceEditDlg == null)
					m_priceEditDlg = new ChartIndicatorEditPriceDlg(this, R.style.Dialog);

				m_priceEditDlg.setIndicator(indicator.itemID, PRICE_TYPE[nChildIndex], this);
				m_priceEditDlg.show();
			}
			else if (indicator.itemID.equals("custom_price_ma"))
			{
				if (m_maEditDlg == null)
					m_maEditDlg = new ChartIndicatorEditMADlg(this, R.style.Dialog);

				m_maEditDlg.setIndicator(indicator.itemID, indicator.itemName, this);
				m_maEditDlg.show();
			}
			else
			{
				if (m_indEditDlg == null)
					m_indEditDlg = new ChartIndicatorEditDlg(this, R.style.Dialog);

				m_indEditDlg.setIndicator(indicator.itemID, indicator.itemName, this);
				m_indEditDlg.show();
			}
		}
	}
	
	/**
	 * Overlays default to only custom_price_ma, and sub-indicators to volume, cci, macd and
	 * stochslow. The chart type in group 0 is left unchanged, and the adapter refresh redraws the
	 * check marks.
	 */
	private void SetDefault()
	{
		if (m_refSupportPriceIndexList != null)
		{
			for (int i=0; i<m_refSupportPriceIndexList.size(); i++)
			{
				ChartIndicator indi = m_refSupportPriceIndexList.get(i);
				if (indi.itemID.equals("custom_price_ma"))
					indi.isSelected = true;
				else
					indi.isSelected = false;
			}
		}
		
		if (m_refSupportSubIndexList != null)
		{
			for (int i=0; i<m_refSupportSubIndexList.size(); i++)
			{
				ChartIndicator indi = m_refSupportSubIndexList.get(i);
				if (indi.itemID.equals("volume")
						|| indi.itemID.equals("cci")
						|| indi.itemID.equals("macd")
						|| indi.itemID.equals("stochslow"))
					indi.isSelected = true;
				else
					indi.isSelected = false;
			}
		}
		
		m_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing unless a flag is set, and clears both flags in either case. The chart type is
	 * copied from m_refPriceIndicator into the manager's price node and saved through the user and
	 * full documents, while other changes go through SaveChartSettingData.
	 */
	private void saveSetting()
	{
		if (m_bChangePriceType || m_bChanged)
		{
			m_chartEnvManager.SetSettingChange();
			if (m_bChangePriceType)
			{
				m_chartEnvManager.SelectCurremtIndexNode("price");
				m_chartEnvManager.GetCurrentIndexObject().GetComboNodeList().get(0).SetSelectedComboValue(m_refPriceIndicator.GetComboNodeList().get(0).GetSelectedComboValue());
				m_chartEnvManager.UpdateCurrentIndexToUserDoc();
				m_chartEnvManager.SaveCurrentFullDoc();
			}
			
			if (m_bChanged)
				m_chartEnvManager.SaveChartSettingData();
			
			// The chart is reloaded here only when the main settings screen is not active and a
			// chart has been registered in CALLED.
			if (!ChartSettingMainActivity.bIsActive && ChartSettingMainActivity.CALLED != null)
				ChartSettingMainActivity.CALLED.ReloadChart(true);
		}		
		m_bChangePriceType = false;
		m_bChanged = false;
	}
	
	@Override
	public void onBackPressed()
	{
		ChartSettingMainActivity.BackToChartActivity();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Saving on pause persists changes however the screen is left, including through the back
		// press handler.
		saveSetting();
	}
	
	/**
	 * Only marks the settings dirty; the write happens on the next pause.
	 */
	@Override
	public void OnConfirm() {
		m_bChanged = true;
	}

	@Override
	public void OnReset() {
		m_bChanged = true;
		SetDefault();
		ChartSettingMainActivity.ShowResetMsg();
	}
}
