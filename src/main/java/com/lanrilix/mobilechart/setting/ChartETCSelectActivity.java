/*
 * Shows six ON/OFF toggles for chart options, starting from the values held by ChartEnvManager.
 * Leaving the screen pauses the activity, and onPause calls OnConfirm, which reads every toggle,
 * writes them back through SetETCData and saves. If the settings main screen is no longer active,
 * it also asks the linked chart to reload. The clear button only resets the toggles to defaults,
 * and those are saved on the next pause like any other change.
 */
package com.lanrilix.mobilechart.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanrilix.ccu.CcuToggleButton;
import com.lanrilix.dxplatform.DXScriptActivity;
import com.lanrilix.gdata.GlobalStaticData;
import com.seldabex.most.R;

/*
* 기타 옵션 선택을 보여주고 , 화면을 벗어날 때 차트에 반영하자
* */
public class ChartETCSelectActivity extends Activity implements ISettingButtonClick{

    CcuToggleButton    m_btnAdjustPrice;
    CcuToggleButton    m_btnGapPrice;
    CcuToggleButton    m_btnMinTickToday;
    CcuToggleButton    m_btnPriceMinMax;
    CcuToggleButton    m_btnShowClose;
    CcuToggleButton m_btnMultiSubSeries;


    /**
     * Source of the initial toggle states and the target that OnConfirm writes and saves.
     */
    ChartEnvManager m_chartEnvManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.chart_setting_etc_select_view);
        super.onCreate(savedInstanceState);
        // Must be fetched before BuildUI, which reads its values to set the toggles.
        m_chartEnvManager = ChartSetting.GetChartEnvManager(this);
        BuildUI();
    }

    protected void BuildUI() {
        RelativeLayout mainView = (RelativeLayout)findViewById(R.id.chartsetting_etc);
        GlobalStaticData.getInstance().setGlobalFont(getBaseContext(), mainView);

        m_btnAdjustPrice = (CcuToggleButton) findViewById(R.id.chartsetting_etc_btnAdjustPrice);
        m_btnGapPrice = (CcuToggleButton) findViewById(R.id.chartsetting_etc_btnGapPrice);
        m_btnMinTickToday = (CcuToggleButton) findViewById(R.id.chartsetting_etc_mintickToday);
        m_btnPriceMinMax = (CcuToggleButton) findViewById(R.id.chartsetting_etc_priceMinMax);
        m_btnShowClose = (CcuToggleButton) findViewById( R.id.chartsetting_etc_showClose);


        m_btnMultiSubSeries = ( CcuToggleButton)findViewById(R.id.toggle_multi_sub_series );

        m_btnAdjustPrice.SetTexts(  "ON", "OFF" );

        m_btnGapPrice.SetTexts(  "ON", "OFF" );

        m_btnMinTickToday.SetTexts(  "ON", "OFF" );

        m_btnPriceMinMax.SetTexts(  "ON", "OFF" );

        m_btnShowClose.SetTexts(  "ON", "OFF" );

        m_btnMultiSubSeries.SetTexts( "ON", "OFF" );



        // Each toggle shows the stored flag; the multi sub series value is read directly from a
        // field rather than through a getter.
        m_btnAdjustPrice.SetState( m_chartEnvManager.GetUseStockModVal()? CcuToggleButton.emTGState.TOGGLE_ON : CcuToggleButton.emTGState.TOGGLE_OFF );

        m_btnGapPrice.SetState( m_chartEnvManager.GetUseGapModification()? CcuToggleButton.emTGState.TOGGLE_ON : CcuToggleButton.emTGState.TOGGLE_OFF );

        m_btnMinTickToday.SetState(m_chartEnvManager.GetUseMinTickToday() ? CcuToggleButton.emTGState.TOGGLE_ON : CcuToggleButton.emTGState.TOGGLE_OFF);

        m_btnPriceMinMax.SetState(m_chartEnvManager.GetUsePriceBaseMinMax() ? CcuToggleButton.emTGState.TOGGLE_ON : CcuToggleButton.emTGState.TOGGLE_OFF);

        m_btnShowClose.SetState(m_chartEnvManager.GetUseYClosePriceView() ? CcuToggleButton.emTGState.TOGGLE_ON : CcuToggleButton.emTGState.TOGGLE_OFF);

        m_btnMultiSubSeries.SetState( m_chartEnvManager.m_bMultiSubSeries? CcuToggleButton.emTGState.TOGGLE_ON : CcuToggleButton.emTGState.TOGGLE_OFF );



        Button  btnClear = (Button) findViewById( R.id.chartsetting_etc_btnClear );
        // Reset changes only the toggle states; nothing is saved until OnConfirm runs.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //기본값으로 세팅
                OnReset();
            }
        });
    }

    protected void ForeFutureChartCheck() {

        // When the linked chart is DXScriptActivity, the adjust toggle is forced off and disabled
        // and the gap toggle is disabled, keeping whatever state it had.
        if (ChartSettingMainActivity.m_linkedChartClass == DXScriptActivity.class) {
            m_btnAdjustPrice.SetState(CcuToggleButton.emTGState.TOGGLE_OFF);
            m_btnAdjustPrice.setEnabled(false);
            m_btnGapPrice.setEnabled( false );
        }
    }

    //기본값 셋팅
    public void SetDefault() {
        // Defaults are adjust on, gap off, today's min tick off, price min/max on, show close on
        // and multi sub series on.
        m_btnAdjustPrice.SetState( CcuToggleButton.emTGState.TOGGLE_ON );
        m_btnGapPrice.SetState( CcuToggleButton.emTGState.TOGGLE_OFF );
        m_btnMinTickToday.SetState( CcuToggleButton.emTGState.TOGGLE_OFF );
        m_btnPriceMinMax.SetState( CcuToggleButton.emTGState.TOGGLE_ON );
        m_btnShowClose.SetState( CcuToggleButton.emTGState.TOGGLE_ON );
        m_btnMultiSubSeries.SetState( CcuToggleButton.emTGState.TOGGLE_ON );
    }



    @Override
    public void onBackPressed() {
        // Back is handed to the main settings activity's static helper, not to the default
        // Activity behaviour.
        ChartSettingMainActivity.BackToChartActivity();
    }

    @Override
    public void OnConfirm() {
        boolean  bAdjustMod = (m_btnAdjustPrice.GetState() == CcuToggleButton.emTGState.TOGGLE_ON );

        boolean  bGapPrice = (m_btnGapPrice.GetState() == CcuToggleButton.emTGState.TOGGLE_ON );

        boolean  bMinTickToday = (m_btnMinTickToday.GetState() == CcuToggleButton.emTGState.TOGGLE_ON );

        boolean  bPriceMinMax = (m_btnPriceMinMax.GetState() == CcuToggleButton.emTGState.TOGGLE_ON );

        boolean  bShowClose = ( m_btnShowClose.GetState() == CcuToggleButton.emTGState.TOGGLE_ON );
        boolean  bMultiSubSeries = ( m_btnMultiSubSeries.GetState() == CcuToggleButton.emTGState.TOGGLE_ON );


        // The argument order must match SetETCData's parameters; the sixth is always passed as
        // false from this screen.
        m_chartEnvManager.SetETCData(  bAdjustMod, bGapPrice, bMinTickToday, bPriceMinMax, bShowClose , false , bMultiSubSeries);
        // Saving after SetETCData makes the stored data include the new flags.
        m_chartEnvManager.SaveChartSettingData();

        //설정 화면이 닫혀 있으면 차트를 다시 불러온다
        if( ChartSettingMainActivity.bIsActive == false && ChartSettingMainActivity.CALLED != null ) ChartSettingMainActivity.CALLED.ReloadChart( true );
    }

    @Override
    public void OnReset() {
        SetDefault();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause commits the current toggles, so any way of leaving the screen saves them.
        OnConfirm();
    }
}
