/*
 * Dialog that edits how the main price series is drawn in one of three chart styles: candle, bar
 * or line. setIndicator picks the style by comparing the display name with localized resource
 * strings. It then hides every section and fills the matching one from the current indicator's
 * check nodes and line-property nodes. Radio rows, fill checkboxes and the color and thickness
 * pickers change only the on-screen controls and two dirty flags. When the dialog stops, OnConfirm
 * copies the controls back into the indicator nodes, notifies the listener and saves through
 * ChartEnvManager; the clear button instead reloads defaults and saves at once.
 */
package com.lanrilix.mobilechart.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrilix.ccu.CcuCheckBox;
import com.lanrilix.ccu.CcuCheckBox.CcuCheckBoxClickListener;
import com.lanrilix.ccu.CcuCheckBox.emCheckBoxState;
import com.lanrilix.ccu.CcuComboTypeButton;
import com.lanrilix.common.ui.title.CcuTitle;
import com.lanrilix.common.ui.title.CcuTitle.CcuTitleListener;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.gdata.MenuEnum;
import com.lanrilix.mobilechart.common.ChartSettingDlgType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorCheckNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.R;

import java.util.ArrayList;

/**
 * Acts as its own listener for the title bar, the fill checkboxes, the color and thickness button
 * clicks and the pickers' OnChangeData callback, so each handler routes by comparing the clicked
 * view or the current style name.
 */
public class ChartIndicatorEditPriceDlg extends Dialog implements CcuTitleListener, CcuCheckBoxClickListener, OnClickListener, IChartSettingListener{
	// Attribute
	private CcuTitle m_titleView;
	/**
	 * Sections shown per style: hideControl sets all four to GONE, and setControl makes visible
	 * only those for the current style.
	 */
	private LinearLayout m_candleUpdown;
	private LinearLayout m_candleColorSet;
	private LinearLayout m_barColorSet;
	private LinearLayout m_lineColorSet;
	private LinearLayout m_candleUpdownOpen;
	private LinearLayout m_candleUpdownClose;
	/**
	 * Plain images toggled by hand; the selected radio is held in m_bCompareClose, not in the
	 * views.
	 */
	private ImageView m_radioOpen;
	private ImageView m_radioClose;
	/**
	 * Candle fill checkboxes; checkbox i maps to check node i+1, because check node 0 holds the
	 * open/close choice.
	 */
	private ArrayList<CcuCheckBox> m_checkList;
	private ArrayList<ChartColorSelectButton> m_candleColorButtonList;		//0 - 3
	private ArrayList<ChartColorSelectButton> m_barColorButtonList;			//0 - 1
	private ArrayList<ChartColorSelectButton> m_lineColorButtonList;		//0
	private ArrayList<CcuComboTypeButton> m_barThickButtonList;			//0 1
	private ArrayList<CcuComboTypeButton> m_lineThickButtonList;			//0
	/**
	 * Both pickers are created once and reused; each is told which row index it edits and hands
	 * that index back through OnChangeData.
	 */
	private ChartColorPickerDlg m_colorSelectDlg;
	private ChartThickPickerDlg m_thickSelectDlg;
	private ISettingButtonClick m_listener;
	/**
	 * Start as empty strings rather than null, so the equals() calls on the name are safe to make
	 * before setIndicator runs.
	 */
	private String m_currentIndicatorID = "";
	private String m_currentIndicatorName = "";
	/**
	 * Field initializers run after the Dialog super constructor, so getContext() is already usable
	 * here; the current name is matched against these localized strings.
	 */
	private String m_candleChart = getContext().getResources().getString(R.string.candle_chart);
	private String m_barChart = getContext().getResources().getString(R.string.bar_chart);
	private String m_lineChart = getContext().getResources().getString(R.string.line_chart);

	// Data
	private ChartIndicator m_currentIndicator;
	/**
	 * True when candle up/down is judged against the close; written to check node 0 as "1",
	 * otherwise "0".
	 */
	private boolean m_bCompareClose;
	/**
	 * Dirty flag for the open/close radio and the fill checkboxes; it gates writing check nodes in
	 * OnConfirm.
	 */
	private boolean m_bChangeValue;
	/**
	 * Dirty flag for colors and thicknesses, set by the picker callback; it gates writing
	 * line-property nodes in OnConfirm.
	 */
	private boolean m_bChangeLine;
	private ChartEnvManager m_chartEnvManager;
	
	// Method
	ChartIndicatorEditPriceDlg(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.chartsetting_ind_edit);
		setCancelable(true);
		// The animation goes into the window attributes before the dialog is first shown, and the
		// window is sized to fill the screen.
		getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim2;
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		m_chartEnvManager = ChartSetting.GetChartEnvManager(context);
		// buildUI must run here, before setIndicator, because setIndicator uses m_titleView and
		// the control lists that buildUI creates.
		buildUI();
	}
	
	private void buildUI(){
		ViewGroup view = (ViewGroup) findViewById(R.id.chartsetting_ind_edit_layout);
		GlobalStaticData.getInstance().setGlobalFont(getContext(), view);
		
		m_titleView = (CcuTitle) findViewById(R.id.chartsetting_ind_edit_title);
		m_titleView.setVisibility(View.VISIBLE);
		m_titleView.setMenu(MenuEnum.MENU_NULL, 101);
		m_titleView.setRightIcon(-1);
		m_titleView.setListener(this);
		
		Button clear = (Button) findViewById(R.id.chartsetting_ind_edit_btn_clear);
		clear.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Clearing takes effect at once: OnReset reloads defaults and saves without
				// waiting for the dialog to close.
				OnReset();
			}
		});
		
		LinearLayout main = (LinearLayout) findViewById(R.id.chartsetting_ind_edit_main);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The price-type body is inflated into the main container of the shared edit layout.
		View edit_priceView = inflater.inflate(R.layout.chartsetting_ind_edit_pricetype, null);
		main.addView(edit_priceView);
		edit_priceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// The font is applied again so that the newly added views get it too.
		GlobalStaticData.getInstance().setGlobalFont(getContext(), main);
		
		createControl(edit_priceView);
	}
	
	/**
	 * Lists are filled in row order to match the layout ids. The loops below pair the four candle
	 * checkboxes with the four candle color buttons, and each bar or line color button with its
	 * thickness button at the same index.
	 */
	private void createControl(View view){
		m_checkList = new ArrayList<CcuCheckBox>();
		m_candleColorButtonList = new ArrayList<ChartColorSelectButton>();
		m_barColorButtonList = new ArrayList<ChartColorSelectButton>();
		m_lineColorButtonList = new ArrayList<ChartColorSelectButton>();
		m_barThickButtonList = new ArrayList<CcuComboTypeButton>();
		m_lineThickButtonList = new ArrayList<CcuComboTypeButton>();
		
		m_candleUpdown = (LinearLayout) view.findViewById(R.id.candle_updown);
		m_candleColorSet = (LinearLayout) view.findViewById(R.id.candle_colorSet);
		m_barColorSet = (LinearLayout) view.findViewById(R.id.bar_colorSet);
		m_lineColorSet = (LinearLayout) view.findViewById(R.id.line_colorSet);
		
		m_candleUpdownOpen = (LinearLayout) view.findViewById(R.id.candle_updown_open);
		m_candleUpdownClose = (LinearLayout) view.findViewById(R.id.candle_updown_close);
		m_radioOpen = (ImageView) view.findViewById(R.id.radio_open);
		m_radioClose = (ImageView) view.findViewById(R.id.radio_close);
		
		// Choosing a radio row only updates the images and flags; the indicator itself is written
		// later, in OnConfirm.
		m_candleUpdownOpen.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				m_radioOpen.setBackgroundResource(R.drawable.btn_radio_on);
				m_radioClose.setBackgroundResource(R.drawable.btn_radio_off);
				m_bCompareClose   = false;
				m_bChangeValue = true;
			}
		});
		
		m_candleUpdownClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				m_radioOpen.setBackgroundResource(R.drawable.btn_radio_off);
				m_radioClose.setBackgroundResource(R.drawable.btn_radio_on);
				m_bCompareClose   = true;
				m_bChangeValue = true;
			}
		});
		
		CcuCheckBox chk1 = (CcuCheckBox) view.findViewById(R.id.candle_colorSet1_check);
		chk1.SetText("Fill");
		m_checkList.add(chk1);
		CcuCheckBox chk2 = (CcuCheckBox) view.findViewById(R.id.candle_colorSet2_check);
		chk2.SetText("Fill");
		m_checkList.add(chk2);
		CcuCheckBox chk3 = (CcuCheckBox) view.findViewById(R.id.candle_colorSet3_check);
		chk3.SetText("Fill");
		m_checkList.add(chk3);
		CcuCheckBox chk4 = (CcuCheckBox) view.findViewById(R.id.candle_colorSet4_check);
		chk4.SetText("Fill");
		m_checkList.add(chk4);

		m_candleColorButtonList.add((ChartColorSelectButton) view.findViewById(R.id.candle_colorSet1_color));
		m_candleColorButtonList.add((ChartColorSelectButton) view.findViewById(R.id.candle_colorSet2_color));
		m_candleColorButtonList.add((ChartColorSelectButton) view.findViewById(R.id.candle_colorSet3_color));
		m_candleColorButtonList.add((ChartColorSelectButton) view.findViewById(R.id.candle_colorSet4_color));
		m_barColorButtonList.add((ChartColorSelectButton) view.findViewById(R.id.bar_colorSet1_color));
		m_barColorButtonList.add((ChartColorSelectButton) view.findViewById(R.id.bar_colorSet2_color));
		m_lineColorButtonList.add((ChartColorSelectButton) view.findViewById(R.id.line_colorSet1_color));
		
		m_barThickButtonList.add((CcuComboTypeButton) view.findViewById(R.id.bar_colorSet1_thick));
		m_barThickButtonList.add((CcuComboTypeButton) view.findViewById(R.id.bar_colorSet2_thick));
		
		m_lineThickButtonList.add((CcuComboTypeButton) view.findViewById(R.id.line_colorSet1_thick));
		
		for(int i=0;i<m_checkList.size();i++){
			m_checkList.get(i).setListener(this);	
			m_candleColorButtonList.get(i).setOnClickListener(this);
		}
		
		for(int i=0;i<m_barColorButtonList.size();i++){
			m_barColorButtonList.get(i).setOnClickListener(this);
			m_barThickButtonList.get(i).setOnClickListener(this);
		}
		
		for(int i=0;i<m_lineColorButtonList.size();i++){
			m_lineColorButtonList.get(i).setOnClickListener(this);
			m_lineThickButtonList.get(i).setOnClickListener(this);
		}
		
		// The pickers report back to this dialog, which receives their results in OnChangeData.
		m_colorSelectDlg = new ChartColorPickerDlg(getContext(), R.style.Dialog);
		m_colorSelectDlg.getWindow().getAttributes().windowAnimations = R.style.GrowFromBottom;
		m_colorSelectDlg.SetCallBackListener(this);
		
		m_thickSelectDlg = new ChartThickPickerDlg(getContext(), R.style.Dialog);
		m_thickSelectDlg.getWindow().getAttributes().windowAnimations = R.style.GrowFromBottom;
		m_thickSelectDlg.SetCallBackListener(this);
	}
	
	/**
	 * Also clears both dirty flags, so a newly set or reloaded indicator starts with no pending
	 * edits.
	 */
	private void hideControl(){
		m_candleUpdown.setVisibility(View.GONE);
		m_candleColorSet.setVisibility(View.GONE);
		m_barColorSet.setVisibility(View.GONE);
		m_lineColorSet.setVisibility(View.GONE);
		
		m_bChangeValue = false;
		m_bChangeLine = false;
	}
	
	/**
	 * Returns without change when there is no current indicator. For candle, check node 0 is the
	 * open/close choice, check nodes 1 to 4 are the fill boxes, and line properties 4 to 7 are the
	 * colors. Bar uses line properties 0 and 1, and any other name is treated as line and uses
	 * line property 2. For example, candle color button 2 shows line property 6, and its checkbox
	 * reads check node 3.
	 */
	private void setControl(){
		if(m_currentIndicator==null){
			return;
		}
		
		ArrayList<ChartIndicatorLinePropertyNode> linePropertyList = m_currentIndicator.GetLinePropertyNodeList();
		ArrayList<ChartIndicatorCheckNode> 			 checkNodeList  = m_currentIndicator.GetCheckNodeList();
		
		if(m_currentIndicatorName.equals(m_candleChart)){
			m_candleUpdown.setVisibility(View.VISIBLE);
			m_candleColorSet.setVisibility(View.VISIBLE);
			
			// Any check value other than "1" selects the open radio.
			if(checkNodeList.get(0).GetCheckValue().equals("1")){
				m_bCompareClose = true;
				m_radioOpen.setBackgroundResource(R.drawable.btn_radio_off);
				m_radioClose.setBackgroundResource(R.drawable.btn_radio_on);
			}
			else {
				m_bCompareClose = false;
				m_radioOpen.setBackgroundResource(R.drawable.btn_radio_on);
				m_radioClose.setBackgroundResource(R.drawable.btn_radio_off);
			}
			
			for(int i=0;i<m_candleColorButtonList.size();i++){
				m_candleColorButtonList.get(i).SetButtonColor(linePropertyList.get(i+4).GetLineColor());	
				m_checkList.get(i).SetState((checkNodeList.get(i+1).GetCheckValue().equals("1")) ? emCheckBoxState.CHECKBOX_ON : emCheckBoxState.CHECKBOX_OFF);
			}
		} 
		else if(m_currentIndicatorName.equals(m_barChart)){
			m_barColorSet.setVisibility(View.VISIBLE);

			for(int i=0;i<m_barColorButtonList.size();i++){
				LogLanrilix.d("chart", "color = " + linePropertyList.get(i).GetLineColor() + ", width = " + linePropertyList.get(i).GetLineWidth());
				
				m_barColorButtonList.get(i).SetButtonColor(linePropertyList.get(i).GetLineColor());
				// Thickness is shown as text and parsed back with Integer.parseInt in OnConfirm,
				// so it must stay an integer string.
				m_barThickButtonList.get(i).setText(""+linePropertyList.get(i).GetLineWidth());	
			}
		} else {
			m_lineColorSet.setVisibility(View.VISIBLE);

			for(int i=0;i<m_lineColorButtonList.size();i++){
				m_lineColorButtonList.get(i).SetButtonColor(linePropertyList.get(i+2).GetLineColor());
				m_lineThickButtonList.get(i).setText(""+linePropertyList.get(i+2).GetLineWidth());
			}
		}
	}
	
	/**
	 * Takes the indicator from ChartEnvManager's current selection rather than looking it up by
	 * indID, so the manager must already have the matching node selected.
	 */
	void setIndicator(String indID, String indName, ISettingButtonClick listener){
		m_listener = listener;
		m_currentIndicatorID = indID;
		m_currentIndicatorName = indName;
		m_titleView.setTitle(m_currentIndicatorName + " Setting", "");
		m_currentIndicator = m_chartEnvManager.GetCurrentIndexObject();
		
		hideControl();
		setControl();
	}
	
	private void closeDlg(){
		dismiss();
	}
	
	/**
	 * Back only dismisses the dialog; the onStop that follows still runs OnConfirm, so pending
	 * edits are saved on this path too.
	 */
	public void onTitleBack() {
		closeDlg();	
	}

	public void onTitleRightBtn() {
	}

	public void onTitleFuncBtn() {
	}
	
	/**
	 * Runs from onStop and writes only what the flags mark as changed, using setControl's index
	 * mapping in reverse. Check nodes are written only for the candle style. Nothing is notified
	 * or saved when neither flag is set.
	 */
	private void OnConfirm(){
		if(m_bChangeValue){
			ArrayList<ChartIndicatorCheckNode> checkNodeList = m_currentIndicator.GetCheckNodeList();
			if(m_currentIndicatorName.equals(m_candleChart)){
				checkNodeList.get(0).SetCheckValue(m_bCompareClose ? "1" : "0");
				// Check node i takes the state of checkbox i-1; for example, node 1 reads the
				// first fill box.
				for(int i=1;i<checkNodeList.size();i++){
					String value = (m_checkList.get(i-1).GetState() == emCheckBoxState.CHECKBOX_OFF) ? "0" : "1";
					checkNodeList.get(i).SetCheckValue(value);
				}
			}
		}
		
		if(m_bChangeLine){
			ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = m_currentIndicator.GetLinePropertyNodeList();
			if(m_currentIndicatorName.equals(m_candleChart)){
				for(int i=0;i<m_candleColorButtonList.size();i++){
					int color = m_candleColorButtonList.get(i).GetButtonColor();
					lineNodeList.get(i+4).SetNodeColor(color);
				}	
			} 
			else if(m_currentIndicatorName.equals(m_barChart)){
				for(int i=0;i<m_barColorButtonList.size();i++){
					ChartIndicatorLinePropertyNode linePropertyNode = lineNodeList.get(i);
					int color = m_barColorButtonList.get(i).GetButtonColor();
					// Throws NumberFormatException if the thickness text is not an integer.
					int width = Integer.parseInt(m_barThickButtonList.get(i).getText().toString());
					linePropertyNode.SetNodeColor(color);
					linePropertyNode.SetLineWidth(width);	
				}
			} 
			else {
				for(int i=0;i<m_lineColorButtonList.size();i++){
					ChartIndicatorLinePropertyNode linePropertyNode = lineNodeList.get(i+2);
					int color = m_lineColorButtonList.get(i).GetButtonColor();
					int width = Integer.parseInt(m_lineThickButtonList.get(i).getText().toString());
					linePropertyNode.SetNodeColor(color);
					linePropertyNode.SetLineWidth(width);
				}
			}
		}
		
		if(m_bChangeValue || m_bChangeLine){
			// The listener is optional; saving goes ahead without it.
			if (m_listener != null) { 
				m_listener.OnConfirm(); 
			}
			// Marks the settings as changed, copies the current indicator into the user document,
			// and then writes the full document; the copy has to come before the save.
			m_chartEnvManager.SetSettingChange();
			m_chartEnvManager.UpdateCurrentIndexToUserDoc();
			m_chartEnvManager.SaveCurrentFullDoc();
		}
		
		closeDlg();
	}
	
	/**
	 * Restores the defaults for the current indicator. Both flags are set after hideControl clears
	 * them, so the OnConfirm that runs on stop writes the redisplayed default values and notifies
	 * the listener.
	 */
	private void OnReset(){
		if(m_currentIndicatorID==null){
			return;
		}
		hideControl();
		m_bChangeValue = true;
		m_bChangeLine  = true;
		m_chartEnvManager.SetSettingChange();
		
		// The first combo node's selection survives the reset: it is read before the indicator is
		// removed and reapplied after the reload, and the null checks guard that read.
		String comboValue = null;
		if(m_chartEnvManager.GetCurrentIndexObject() != null && m_chartEnvManager.GetCurrentIndexObject().GetComboNodeList() != null &&
				m_chartEnvManager.GetCurrentIndexObject().GetComboNodeList().get(0)!=null){
			comboValue = m_chartEnvManager.GetCurrentIndexObject().GetComboNodeList().get(0).GetSelectedComboValue();
		}
		
		// user Document 에서 삭제한다.
		m_chartEnvManager.RemoveIndicatorIDFromCurrentUserDoc(m_currentIndicatorID);
		
		// 다시 로드한다.
		m_chartEnvManager.SelectCurremtIndexNode(m_currentIndicatorID);
		
		if(comboValue != null){
			m_chartEnvManager.GetCurrentIndexObject().GetComboNodeList().get(0).SetSelectedComboValue(comboValue);
		}
		
		// The reloaded object replaces the one held here, so later edits go to the fresh node
		// lists.
		m_currentIndicator = m_chartEnvManager.GetCurrentIndexObject();
		
		setControl();
		m_chartEnvManager.SaveCurrentFullDoc();
	}

	/**
	 * The new state is not stored here; OnConfirm reads each checkbox's state directly.
	 */
	public void onCheckBoxClicked(emCheckBoxState checkState) {
		m_bChangeValue = true;
		LogLanrilix.d("chart", "onCheckBoxClicked..");
	}
	
	/**
	 * Finds the clicked button by reference and opens the matching picker with that row index. In
	 * the candle style only color buttons are searched. Bar color and thickness buttons share
	 * index i, so the thickness button of bar row 1 opens the thickness picker with position 1.
	 */
	@Override
	public void onClick(View v) {
		if(m_currentIndicatorName.equals(m_candleChart)){
			for(int i=0;i<m_candleColorButtonList.size();i++){
				ChartColorSelectButton button = m_candleColorButtonList.get(i);
				if(v==button){
					m_colorSelectDlg.SetLineColor(i, button.GetButtonColor());
					m_colorSelectDlg.show();
					break;
				}
			}
		}
		else if(m_currentIndicatorName.equals(m_barChart)){
			for(int i=0;i<m_barColorButtonList.size();i++){
				ChartColorSelectButton button = m_barColorButtonList.get(i);
				if(v==button){
					m_colorSelectDlg.SetLineColor(i, button.GetButtonColor());
					m_colorSelectDlg.show();
					break;
				}
				CcuComboTypeButton widthButton = m_barThickButtonList.get(i);
				if(v==widthButton){
					m_thickSelectDlg.SetLineThick(i, widthButton.getText().toString());
					m_thickSelectDlg.show();
					break;
				}
			}
		}
		else {
			for(int i=0;i<m_lineColorButtonList.size();i++){
				ChartColorSelectButton button = m_lineColorButtonList.get(i);
				if(v==button){
					m_colorSelectDlg.SetLineColor(i, button.GetButtonColor());
					m_colorSelectDlg.show();
					break;
				}
				CcuComboTypeButton comboButton = m_lineThickButtonList.get(i);
				if(v==comboButton){
					m_thickSelectDlg.SetLineThick(i, comboButton.getText().toString());
					m_thickSelectDlg.show();
					break;
				}
			}
		}
	}

	/**
	 * position is the row index given when the picker opened, used to pick the button from the
	 * current style's list. For thickness, any style other than bar uses the line list. Either
	 * picker sets m_bChangeLine.
	 */
	public void OnChangeData(ChartSettingDlgType whichData, int position,
			int color, String positionText) {
		m_bChangeLine = true;
		if(whichData==ChartSettingDlgType.COLOR_DLG){
			ChartColorSelectButton button = null;
			if(m_currentIndicatorName.equals(m_candleChart)){
				button = m_candleColorButtonList.get(position);
			} 
			else if(m_currentIndicatorName.equals(m_barChart)){
				button = m_barColorButtonList.get(position);
			} 
			else {
				button = m_lineColorButtonList.get(position);
			}
			button.SetButtonColor(color);	
		} 
		else if(whichData==ChartSettingDlgType.THICK_DLG){
			CcuComboTypeButton comboButton = null;
			if(m_currentIndicatorName.equals(m_barChart)){
				comboButton = m_barThickButtonList.get(position);
			} else {
				comboButton = m_lineThickButtonList.get(position);
			}
			comboButton.setText(positionText);
		}
	}
	
	/**
	 * Each stop of the dialog, whether through back, cancel or dismiss, commits the edits through
	 * OnConfirm.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		OnConfirm();
	}
}
