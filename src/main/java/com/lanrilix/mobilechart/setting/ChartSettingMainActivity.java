/*
 * Runs a chart settings screen with three tabs (indicators, period, convenient functions) inside a
 * TabHost backed by the local activity manager, while a CcuTab strip mirrors which tab is
 * selected. onCreate saves the current observer root, installs itself as root, and stores the
 * chart mode, item code and item name from the intent in package-wide statics. The system back key
 * and the title back button both reach the static BackToChartActivity, which restores the saved
 * root and finishes with a slide animation. The title's right button opens a web help dialog and
 * then finishes the same way. The static fields track a single live instance at a time.
 */
package com.lanrilix.mobilechart.setting;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import com.lanrilix.ccu.CcuTab;
import com.lanrilix.ccu.CcuTabListener;
import com.lanrilix.chart.Chart;
import com.lanrilix.common.BaseActivity;
import com.lanrilix.common.ui.title.CcuTitle;
import com.lanrilix.dxplatform.DXScriptActivity;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.gdata.MenuEnum;
import com.lanrilix.mobilechart.multi.MultiChartView;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.R;

public class ChartSettingMainActivity extends BaseActivity implements CcuTabListener, CcuTitle.CcuTitleListener

{

    public static MultiChartView CALLED;
    /**
     * Set true in onCreate and false in FinishActivity; it starts true before any instance has
     * been created.
     */
    public static boolean bIsActive = true;
    /**
     * Replaced by SetBackActivit; defaults to DXScriptActivity.
     */
    public static Class<?> m_linkedChartClass = DXScriptActivity.class;

	private TabHost m_tabHost;
	/**
	 * The live instance, or null when none is open; the static entry points check it so later back
	 * or help calls do nothing.
	 */
	private static ActivityGroup settingRoot = null;
	/**
	 * Observer root that was active before this screen opened, put back when the screen finishes.
	 */
	private static BaseActivity oldActiviy;
	/**
	 * Chart mode, item code and item name from the launching intent, kept static so other classes
	 * in this package can read them; they keep the previous launch's values when the intent lacks
	 * any of the three extras.
	 */
	static Chart.ChartMode m_chartMode;
	static String m_itemCode;
	static String m_itemName;

	public static void SetBackActivit(Class<?> linkedActivity)
	{
		m_linkedChartClass = linkedActivity;
	}

	static void BackToChartActivity()
	{
		// Returns silently once the screen has finished, so a second back press or title tap is
		// harmless.
		if(settingRoot == null)
			return;

		FinishActivity();
	}
	
	/**
	 * Requires settingRoot to be non-null, which callers check first. The observer root is
	 * restored before finishing, so toasts shown afterwards use the previous activity.
	 * overridePendingTransition must come right after finish() to replace the default exit
	 * animation.
	 */
	protected static void FinishActivity()
	{
		if(ChartSettingMainActivity.oldActiviy != null)
		{
			ObserverManager.setObserverRoot(ChartSettingMainActivity.oldActiviy);
		}
		ChartSettingMainActivity.oldActiviy = null;
		
		settingRoot.finish();
		settingRoot.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		settingRoot = null;
        bIsActive = false;
	}

	
	static void LaunchUserGuide()
	{
		if(settingRoot == null)
			return;
		
		// The dialog is built on the previous activity rather than this one, so it stays up after
		// this screen finishes on the next line.
		new ChartWebHelpDialog(oldActiviy).show();
		FinishActivity();
	}
	
	private CcuTab m_ccuTab;
	private CcuTitle m_ccuTitle;
	
	/**
	 * Keeps the TabHost content and the CcuTab highlight on the same index; changing only one
	 * would leave them out of step.
	 */
	private void SetCurrentTab(int index)
	{
		m_tabHost.setCurrentTab(index);
		m_ccuTab.setActiveTab(index);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//get saved the activity
		ChartSettingMainActivity.oldActiviy = ObserverManager.getObserverRoot();
		settingRoot = this;
		ObserverManager.setObserverRoot(this);
        bIsActive = true;
		
		//get code, name, chart type from intent.
		Intent intent = getIntent();
		String chartModeString = intent.getStringExtra("chartMode");
		String itemCode = intent.getStringExtra("itemCode");
		String itemName = intent.getStringExtra("itemName");		
		// All three extras are needed to update anything. If the mode string does not resolve
		// (null), the old mode is kept, but the code and name are still replaced.
		if( chartModeString != null && itemCode != null && itemName != null )
		{
			Chart.ChartMode chartMode = Chart.ChartMode.GetChartModeByString(chartModeString);
			if(chartMode != null)
				m_chartMode = chartMode;
			
			m_itemCode = itemCode;
			m_itemName = itemName;
		}

		
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chart_setting_main_view);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent intent1 = new Intent(this, ChartIndicatorSelectActivity.class);
		Intent intent2 = new Intent(this, ChartRangeEditActivity.class);
		Intent intent3 = new Intent(this, ChartETCSelectActivity.class);

		m_tabHost = (TabHost) findViewById(R.id.tabhost);
		// Intent-based tab content needs setup with the local activity manager before any tab is
		// added.
		m_tabHost.setup(getLocalActivityManager());

		// The indicator strings are only indices; the labels users see are set on the CcuTab in
		// initTab.
		m_tabHost.addTab(m_tabHost.newTabSpec("indicatorSelect").setIndicator("0").setContent(intent1));
		m_tabHost.addTab(m_tabHost.newTabSpec("rangeEdit").setIndicator("1").setContent(intent2));
		m_tabHost.addTab(m_tabHost.newTabSpec("etcSelect").setIndicator("2").setContent(intent3));
		
		initTab();

		BuildTitleBar();

		SetCurrentTab(0);
	}
	
	private void initTab()
	{
		m_ccuTab = (CcuTab) findViewById(R.id.ccu_tab);
		m_ccuTab.setListener(this);
		m_ccuTab.createTab(false);
		m_ccuTab.addTab("Indicator", 0);
		m_ccuTab.addTab("Period", 1);
		m_ccuTab.addTab("Convenient\nFunction", 2, 10, 2);
		m_ccuTab.setActiveTab(0);
	}

	private void BuildTitleBar()
	{
		m_ccuTitle = (CcuTitle) findViewById(R.id.chart_setting_title);
        GlobalStaticData.getInstance().setGlobalFont(getBaseContext(), m_ccuTitle);
		m_ccuTitle.setMenu(MenuEnum.MENU_NULL, 101);
		m_ccuTitle.setTitle("Chart Setting", "");
		m_ccuTitle.setListener(this);
	}


	@Override
	public void onBackPressed()
	{
		LogLanrilix.d("onBackPressed");
		BackToChartActivity();
	}

	public static void ShowSaveMsg()
	{
		// The current observer root is the context, which is this activity while the screen is
		// open.
		Toast.makeText(ObserverManager.getObserverRoot(), "Be Saved.", Toast.LENGTH_SHORT).show();
	}
	
	static void ShowResetMsg()
	{
		Toast.makeText(ObserverManager.getObserverRoot(), "Be initialized.", Toast.LENGTH_SHORT).show();
	}
	
	
	private void SaveSetting()
	{
		ChartSetting.GetChartEnvManager(this).SaveChartSettingData();
	}
	
	@Override
	public void onTabClicked(int view, int index)
	{
		// The first argument is ignored; only the tab index drives the switch.
		SetCurrentTab(index);
	}

	@Override
	public void onTitleBack()
	{
		LogLanrilix.d("chart", "onTitleBack()");
        super.onTitleBack();
		BackToChartActivity();
	}

	@Override
	public void onTitleRightBtn()
	{
        LogLanrilix.d("chart", "onTitleRightBtn()");
        super.onTitleRightBtn();
		LaunchUserGuide();
	}

	@Override
	public void onTitleFuncBtn()
	{
		
	}
}
