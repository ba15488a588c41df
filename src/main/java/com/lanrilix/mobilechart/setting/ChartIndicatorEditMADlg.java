/*
 * Lets the user edit the moving-average lines of the current chart indicator, one row per line,
 * with a period field, an MA type combo, a visibility check box, a color button and a thickness
 * button. The constructor builds the UI, and createControl collects each row's widgets into five
 * parallel lists, where index i is row MA(i+1). setIndicator loads the indicator from
 * ChartEnvManager, and setControl copies its nodes into the widgets while m_bInitialSetting keeps
 * that from counting as an edit. The listeners set m_bChangeValue, and OnConfirm (also run from
 * onStop) writes the widgets back into the nodes and saves only when that flag is set. The color
 * and thickness picker dialogs report back through OnChangeData with the row index.
 */
package com.lanrilix.mobilechart.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrilix.ccu.CcuCheckBox;
import com.lanrilix.ccu.CcuComboTypeButton;
import com.lanrilix.ccu.CcuComboTypeButtonEX;
import com.lanrilix.common.ui.title.CcuTitle;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.gdata.MenuEnum;
import com.lanrilix.mobilechart.common.ChartSettingDlgType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.R;

import java.util.ArrayList;

public class ChartIndicatorEditMADlg extends Dialog implements View.OnClickListener, TextWatcher, DialogInterface.OnClickListener, CcuCheckBox.CcuCheckBoxClickListener, IChartSettingListener, CcuTitle.CcuTitleListener 
{
	private CcuTitle m_titleView;
	
	/**
	 * Number of MA rows in the layout; createControl fills each of the five widget lists with
	 * exactly this many entries.
	 */
	final int MA_MAX_COUNT = 10;
	private ArrayList<EditText> m_editList;
	private ArrayList<CcuComboTypeButtonEX> m_comboList;
	private ArrayList<CcuCheckBox> m_checkList;
	private ArrayList<ChartColorSelectButton> m_colorButtonList;
	private ArrayList<CcuComboTypeButton> m_thickButtonList;
	
    /**
     * Labels given to every MA type combo; the order matters because setControl selects index
     * (stored value - 1) in this list.
     */
    private ArrayList<String> m_arrMa;
    	
    /**
     * Both pickers are created once in createControl and shared by all rows; the row index passed
     * when opening one comes back in OnChangeData.
     */
    ChartColorPickerDlg m_colorSelectDlg;
    ChartThickPickerDlg m_thickSelectDlg;
    /**
     * Set by any user edit; OnConfirm writes back and saves only while this is true.
     */
    boolean m_bChangeValue;
	/**
	 * True only while setControl fills the widgets, so listener callbacks fired by that filling do
	 * not set m_bChangeValue.
	 */
	boolean m_bInitialSetting;
	
	ChartEnvManager m_chartEnvManager;
	ChartIndicator m_currentIndicator;
	ISettingButtonClick m_listener;
	/**
	 * Stay empty until setIndicator; OnReset returns early only when the ID is null, not when it
	 * is empty.
	 */
	String m_currentIndicatorID = "", m_currentIndicatorName = "";

	/**
	 * Constructor
	 * @param context
	 * @param theme
	 */
	public ChartIndicatorEditMADlg(Context context, int theme) 
	{
		super(context, theme);
		
		// The layout must be set before buildUI, because every findViewById there depends on it.
		setContentView(R.layout.chartsetting_ind_edit);
		this.setCancelable(true);
		this.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim2;
		this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		m_chartEnvManager = ChartSetting.GetChartEnvManager(context);
		
		// Entry order defines combo positions, e.g. a stored combo value of "2" selects index 1,
		// "Exponential".
		m_arrMa = new ArrayList<String>();
		m_arrMa.add("Simple");
		m_arrMa.add("Exponential");
		m_arrMa.add("Accumulation");
		m_arrMa.add("Weighted");
		m_arrMa.add("Geometric");
		m_arrMa.add("Triangular");

		buildUI();
	}

	protected void buildUI()
	{
		ViewGroup root = (ViewGroup)findViewById(R.id.chartsetting_ind_edit_layout);
		GlobalStaticData.getInstance().setGlobalFont(getContext(), root);
		
		m_titleView = (CcuTitle)findViewById(R.id.chartsetting_ind_edit_title);
		m_titleView.setVisibility(View.VISIBLE);
		m_titleView.setMenu(MenuEnum.MENU_NULL, 102);
		m_titleView.setListener(this);
		
		Button clearBtn = (Button)findViewById(R.id.chartsetting_ind_edit_btn_clear);
		clearBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				OnReset();
			}
		});
		
		LinearLayout editLayout = (LinearLayout)findViewById(R.id.chartsetting_ind_edit_main);
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The MA rows are inflated into the main container, and the global font is applied again
		// below because these views were added after the first setGlobalFont call.
		View view = layoutInflater.inflate(R.layout.chartsetting_ind_edit_ma, null);
		editLayout.addView(view);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		GlobalStaticData.getInstance().setGlobalFont(getContext(), editLayout);
		createControl(view);
	}
	
	public void createControl(View view) 
	{
		m_editList = new ArrayList<EditText>(MA_MAX_COUNT);
		m_comboList = new ArrayList<CcuComboTypeButtonEX>(MA_MAX_COUNT);
		m_checkList = new ArrayList<CcuCheckBox>(MA_MAX_COUNT);
		m_colorButtonList = new ArrayList<ChartColorSelectButton>(MA_MAX_COUNT);
		m_thickButtonList = new ArrayList<CcuComboTypeButton>(MA_MAX_COUNT);
		
		EditText editText = null;
		CcuComboTypeButtonEX combo = null;
		CcuCheckBox checkBox = null;
		ChartColorSelectButton colorButton = null;
		CcuComboTypeButton thickButton = null;

		// Rows are looked up by explicit ids, and the order of the add calls fixes which list
		// index belongs to which row.
		editText = (EditText)view.findViewById(R.id.maSet1_value);
		m_editList.add(editText);
		editText = (EditText)view.findViewById(R.id.maSet2_value);
		m_editList.add(editText);
		editText = (EditText)view.findViewById(R.id.maSet3_value);
		m_editList.add(editText);
		editText = (EditText)view.findViewById(R.id.maSet4_value);
		m_editList.add(editText);
		editText = (EditText)view.findViewById(R.id.maSet5_value);
		m_editList.add(editText);
		editText = (EditText)view.findViewById(R.id.maSet6_value);
		m_editList.add(editText);
		editText = (EditText)view.findViewById(R.id.maSet7_value);
		m_editList.add(editText);
		editText = (EditText)view.findViewById(R.id.maSet8_value);
		m_editList.add(editText);
		editText = (EditText)view.findViewById(R.id.maSet9_value);
		m_editList.add(editText);
		editText = (EditText)view.findViewById(R.id.maSet10_value);
		m_editList.add(editText);

		combo = (CcuComboTypeButtonEX)view.findViewById(R.id.maSet1_combo);
		m_comboList.add(combo);
		combo = (CcuComboTypeButtonEX)view.findViewById(R.id.maSet2_combo);
		m_comboList.add(combo);
		combo = (CcuComboTypeButtonEX)view.findViewById(R.id.maSet3_combo);
		m_comboList.add(combo);
		combo = (CcuComboTypeButtonEX)view.findViewById(R.id.maSet4_combo);
		m_comboList.add(combo);
		combo = (CcuComboTypeButtonEX)view.findViewById(R.id.maSet5_combo);
		m_comboList.add(combo);
		combo = (CcuComboTypeButtonEX)view.findViewById(R.id.maSet6_combo);
		m_comboList.add(combo);		
		combo = (CcuComboTypeButtonEX)view.findViewById(R.id.maSet7_combo);
		m_comboList.add(combo);
		combo = (CcuComboTypeButtonEX)view.findViewById(R.id.maSet8_combo);
		m_comboList.add(combo);
		combo = (CcuComboTypeButtonEX)view.findViewById(R.id.maSet9_combo);
		m_comboList.add(combo);
		combo = (CcuComboTypeButtonEX)view.findViewById(R.id.maSet10_combo);
		m_comboList.add(combo);

		checkBox = (CcuCheckBox)view.findViewById(R.id.ma_lineSet1_check);
		checkBox.SetText("MA1");
		m_checkList.add(checkBox);
		checkBox = (CcuCheckBox)view.findViewById(R.id.ma_lineSet2_check);
		checkBox.SetText("MA2");
		m_checkList.add(checkBox);
		checkBox = (CcuCheckBox)view.findViewById(R.id.ma_lineSet3_check);
		checkBox.SetText("MA3");
		m_checkList.add(checkBox);
		checkBox = (CcuCheckBox)view.findViewById(R.id.ma_lineSet4_check);
		checkBox.SetText("MA4");
		m_checkList.add(checkBox);
		checkBox = (CcuCheckBox)view.findViewById(R.id.ma_lineSet5_check);
		checkBox.SetText("MA5");
		m_checkList.add(checkBox);
		checkBox = (CcuCheckBox)view.findViewById(R.id.ma_lineSet6_check);
		checkBox.SetText("MA6");
		m_checkList.add(checkBox);
		checkBox = (CcuCheckBox)view.findViewById(R.id.ma_lineSet7_check);
		checkBox.SetText("MA7");
		m_checkList.add(checkBox);
		checkBox = (CcuCheckBox)view.findViewById(R.id.ma_lineSet8_check);
		checkBox.SetText("MA8");
		m_checkList.add(checkBox);
		checkBox = (CcuCheckBox)view.findViewById(R.id.ma_lineSet9_check);
		checkBox.SetText("MA9");
		m_checkList.add(checkBox);
		checkBox = (CcuCheckBox)view.findViewById(R.id.ma_lineSet10_check);
		checkBox.SetText("MA10");
		m_checkList.add(checkBox);
		
		colorButton = (ChartColorSelectButton)view.findViewById(R.id.ma_lineSet1_color);
		m_colorButtonList.add(colorButton);
		colorButton = (ChartColorSelectButton)view.findViewById(R.id.ma_lineSet2_color);
		m_colorButtonList.add(colorButton);
		colorButton = (ChartColorSelectButton)view.findViewById(R.id.ma_lineSet3_color);
		m_colorButtonList.add(colorButton);
		colorButton = (ChartColorSelectButton)view.findViewById(R.id.ma_lineSet4_color);
		m_colorButtonList.add(colorButton);
		colorButton = (ChartColorSelectButton)view.findViewById(R.id.ma_lineSet5_color);
		m_colorButtonList.add(colorButton);
		colorButton = (ChartColorSelectButton)view.findViewById(R.id.ma_lineSet6_color);
		m_colorButtonList.add(colorButton);
		colorButton = (ChartColorSelectButton)view.findViewById(R.id.ma_lineSet7_color);
		m_colorButtonList.add(colorButton);
		colorButton = (ChartColorSelectButton)view.findViewById(R.id.ma_lineSet8_color);
		m_colorButtonList.add(colorButton);
		colorButton = (ChartColorSelectButton)view.findViewById(R.id.ma_lineSet9_color);
		m_colorButtonList.add(colorButton);
		colorButton = (ChartColorSelectButton)view.findViewById(R.id.ma_lineSet10_color);
		m_colorButtonList.add(colorButton);      
		
		thickButton = (CcuComboTypeButton)view.findViewById(R.id.ma_lineSet1_thick);
		m_thickButtonList.add(thickButton);
		thickButton = (CcuComboTypeButton)view.findViewById(R.id.ma_lineSet2_thick);
		m_thickButtonList.add(thickButton);
		thickButton = (CcuComboTypeButton)view.findViewById(R.id.ma_lineSet3_thick);
		m_thickButtonList.add(thickButton);
		thickButton = (CcuComboTypeButton)view.findViewById(R.id.ma_lineSet4_thick);
		m_thickButtonList.add(thickButton);
		thickButton = (CcuComboTypeButton)view.findViewById(R.id.ma_lineSet5_thick);
		m_thickButtonList.add(thickButton);
		thickButton = (CcuComboTypeButton)view.findViewById(R.id.ma_lineSet6_thick);
		m_thickButtonList.add(thickButton);
		thickButton = (CcuComboTypeButton)view.findViewById(R.id.ma_lineSet7_thick);
		m_thickButtonList.add(thickButton);
		thickButton = (CcuComboTypeButton)view.findViewById(R.id.ma_lineSet8_thick);
		m_thickButtonList.add(thickButton);
		thickButton = (CcuComboTypeButton)view.findViewById(R.id.ma_lineSet9_thick);
		m_thickButtonList.add(thickButton);
		thickButton = (CcuComboTypeButton)view.findViewById(R.id.ma_lineSet10_thick);
		m_thickButtonList.add(thickButton);
 		
		// The dialog itself listens to every widget, so edits, combo picks, check clicks and
		// button taps from any row all land in the same handlers.
		for(int i=0;i<MA_MAX_COUNT;i++)
		{
			editText = m_editList.get(i);
			combo = m_comboList.get(i);
			checkBox = m_checkList.get(i);
			colorButton = m_colorButtonList.get(i);
			thickButton = m_thickButtonList.get(i);
			
			editText.addTextChangedListener(this);
			
			// Combo item selection is reported through DialogInterface.OnClickListener, which is
			// the onClick(DialogInterface, int) handler below.
			combo.SetAdapter(m_arrMa);
			combo.SetOnItemSelectedListener(this);
			
			checkBox.setListener(this);
			
			colorButton.setOnClickListener(this);
			thickButton.setOnClickListener(this);
		}
		
		m_colorSelectDlg = new ChartColorPickerDlg(getContext(), R.style.Dialog);
		m_colorSelectDlg.getWindow().getAttributes().windowAnimations = R.style.GrowFromBottom; 		
		// The callback goes to OnChangeData, which updates the row's button and marks the dialog
		// changed.
		m_colorSelectDlg.SetCallBackListener(this);
		
		m_thickSelectDlg = new ChartThickPickerDlg(getContext(), R.style.Dialog);
		m_thickSelectDlg.getWindow().getAttributes().windowAnimations = R.style.GrowFromBottom; 		
		m_thickSelectDlg.SetCallBackListener(this);
	}
	
	protected void setControl()
	{
		// With no indicator loaded, no widget is touched and m_bInitialSetting stays false.
		if( m_currentIndicator == null )
			return;

		m_bInitialSetting = true;
		
		ArrayList<ChartIndicatorNode> currentIndNodeList = m_currentIndicator.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> currentLinePropertyNodeList = m_currentIndicator.GetLinePropertyNodeList();
		ArrayList<ChartIndicatorComboNode> currentComboNodeList = m_currentIndicator.GetComboNodeList();
		
		// The row count comes from the index node list, and the combo and line property lists are
		// read with the same index. More than MA_MAX_COUNT nodes would make the widget list get(i)
		// throw, and rows past size keep whatever they showed before.
		int size = currentIndNodeList.size();

		LogLanrilix.d("chart", "setControl()..nodeSize = "+ size );
		
		if( size > 0)	
		{
			ChartIndicatorNode qNode = null;
			ChartIndicatorComboNode cNode = null;
			ChartIndicatorLinePropertyNode pNode = null;
			int select = 0;
			
			EditText editText = null;
			CcuComboTypeButtonEX combo = null;
			CcuCheckBox checkBox = null;
			ChartColorSelectButton colorButton = null;
			CcuComboTypeButton thickButton = null;

			for(int i=0;i<size;i++)
			{
				qNode = currentIndNodeList.get(i);
				cNode = currentComboNodeList.get(i);
				pNode = currentLinePropertyNodeList.get(i);
				// The stored combo value is a 1-based numeric string, so "3" becomes index 2; a
				// non-numeric value throws NumberFormatException.
				select = Integer.parseInt(cNode.GetSelectedComboValue())-1;
				
				editText = m_editList.get(i);
				combo = m_comboList.get(i);
				checkBox = m_checkList.get(i);
				colorButton = m_colorButtonList.get(i);
				thickButton = m_thickButtonList.get(i);
				
				LogLanrilix.d("chart", "setControl()..edit = " + (int)(qNode.GetCurrentVal()));
				// The period is shown truncated to an int, so a stored 20.7 appears as "20".
				editText.setText(String.valueOf((int)(qNode.GetCurrentVal())));
				combo.SetSelection(select);
				checkBox.SetState(pNode.GetLineFlag()?CcuCheckBox.emCheckBoxState.CHECKBOX_ON:CcuCheckBox.emCheckBoxState.CHECKBOX_OFF);	
				colorButton.SetButtonColor(pNode.GetLineColor());
				thickButton.setText("" + pNode.GetLineWidth());
			}
		}
		
		// Cleared only after every row is filled, so later edits count again.
		m_bInitialSetting = false;
	}
	
	/**
	 * 지표값 설정
	 * @param indicatorID 지표 ID
	 * @param indicatorName 지표명
	 * @param listener
	 */
	public void setIndicator(String indicatorID, String indicatorName, ISettingButtonClick listener)
	{
		m_listener = listener;
		m_currentIndicatorID = indicatorID;
		m_currentIndicatorName = indicatorName;
		m_titleView.setTitle(m_currentIndicatorName + " Setting", "");
		
		// The indicator is whatever the manager currently holds as its index object, not a lookup
		// by indicatorID, so the caller must have selected it first.
		m_currentIndicator = m_chartEnvManager.GetCurrentIndexObject();
		setControl();
		// Reset after setControl so that loading values never counts as a user change.
		m_bChangeValue = false;
	}
	
	/**
	 * Dialog 종료
	 */
	public void closeDlg(){
		dismiss();
	}
	
	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		if( !m_bInitialSetting )
		{
			m_bChangeValue = true;
		}
	}

	@Override
	public void onTitleBack() {
		closeDlg();
	}

	@Override
	public void onTitleRightBtn() {}

	@Override
	public void onTitleFuncBtn() {}    

	/**
	 * 지표값을 저장하고 Dialog 종료
	 */
	public void OnConfirm()
	{
		// Nothing is written back when the user changed nothing.
		if(m_bChangeValue)
		{
			ArrayList<ChartIndicatorNode> currentIndNodeList = m_currentIndicator.GetIndexNodeList();
			ArrayList<ChartIndicatorLinePropertyNode> currentLinePropertyNodeList = m_currentIndicator.GetLinePropertyNodeList();
			ArrayList<ChartIndicatorComboNode> currentComboNodeList = m_currentIndicator.GetComboNodeList();
			
			int size = currentIndNodeList.size();
				
			ChartIndicatorNode qNode = null;
			ChartIndicatorComboNode cNode = null;
			ChartIndicatorLinePropertyNode pNode = null;
			
			EditText editText = null;
			CcuComboTypeButtonEX combo = null;
			CcuCheckBox checkBox = null;
			ChartColorSelectButton colorButton = null;
			CcuComboTypeButton thickButton = null;
			
			for(int i=0;i<size;i++)
			{
				qNode = currentIndNodeList.get(i);
				cNode = currentComboNodeList.get(i);
				pNode = currentLinePropertyNodeList.get(i);
				ArrayList<ChartIndicatorComboNode.ComboNode> list = cNode.GetComboNodeList();
				
				editText = m_editList.get(i);
				combo = m_comboList.get(i);
				checkBox = m_checkList.get(i);
				colorButton = m_colorButtonList.get(i);  
				thickButton = m_thickButtonList.get(i);
				
				boolean lineFlag = true;
				int nColor = 0, nThick = 0;
				
				// An empty period field is saved as 0, while non-numeric text such as "-" makes
				// parseDouble throw.
				String strEdit = editText.getText().toString();
				
				if( strEdit==null || strEdit.equals("") )
					strEdit = "0";
				
				qNode.SetNodeVal (Double.parseDouble(strEdit));
				String strText = combo.getText();
				// Any check state other than CHECKBOX_OFF counts as the line being shown.
				lineFlag = checkBox.GetState()!=CcuCheckBox.emCheckBoxState.CHECKBOX_OFF?true:false;
				nColor = colorButton.GetButtonColor();
				// The thickness button text must be an integer string such as "2", which is the
				// form setControl and OnChangeData put there.
				nThick = Integer.parseInt(thickButton.getText().toString());
				LogLanrilix.d("chart", "nThick = "+nThick);
				
				// Maps the combo's visible text back to the node's stored value by name; if no
				// name matches, the previous selection is kept.
				for(int j=0;j<list.size();j++)
				{
					ChartIndicatorComboNode.ComboNode node = list.get(j);
					
					if( strText.equals(node.m_name) )
					{
						cNode.SetSelectedComboValue(node.m_value);
						break;
					}
				}
				
				pNode.SetLineFlag(lineFlag);
				pNode.SetNodeColor(nColor);
				pNode.SetLineWidth(nThick);			
			}
		}

		// The listener is notified first, then the manager marks the change, copies the current
		// index into the user doc and saves the full doc.
		if( m_bChangeValue )
		{
			if( m_listener != null )
				m_listener.OnConfirm();
			
			m_chartEnvManager.SetSettingChange();
			m_chartEnvManager.UpdateCurrentIndexToUserDoc();
			m_chartEnvManager.SaveCurrentFullDoc();
		}
		
		// The dialog closes whether or not anything was saved.
		closeDlg();
	}
	
	/**
	 * 지표를 초기값으로 변경
	 */
	public void OnReset()
	{
		//clear modify setting
		if( m_currentIndicatorID==null)
			return;	
		
		m_chartEnvManager.SetSettingChange();
		m_chartEnvManager.RemoveIndicatorIDFromCurrentUserDoc(m_currentIndicatorID);
		m_chartEnvManager.SelectCurremtIndexNode(m_currentIndicatorID);
		m_currentIndicator = m_chartEnvManager.GetCurrentIndexObject();
		// Reloads the widgets with the defaults, then marks the dialog changed so that closing
		// through OnConfirm writes those defaults back and saves again.
		setControl();
		m_bChangeValue = true;
		// The reset is saved right away, even if the dialog is later closed without confirming.
		m_chartEnvManager.SaveCurrentFullDoc();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Fired by the MA type combos; it counts as an edit only outside setControl.
		if( !m_bInitialSetting )
		{
			m_bChangeValue = true;
		}
	}

	@Override
	public void onCheckBoxClicked(CcuCheckBox.emCheckBoxState state) {
		if( !m_bInitialSetting )
		{
			m_bChangeValue = true;
		}
	}

	/**
	 * Color Picker Dialog or Thickness Picker Dialog를 오픈
	 */
	@Override
	public void onClick(View v) 
	{
		int i;
		// Finds the tapped row by checking the color button before the thickness button of each
		// row; a view matching neither opens nothing.
		for(i=0;i<MA_MAX_COUNT;i++)
		{
			ChartColorSelectButton btn = m_colorButtonList.get(i);

			if( v == btn )
			{
				// The row index goes to the picker so its callback can update the same row.
				m_colorSelectDlg.SetLineColor(i, btn.GetButtonColor());
				m_colorSelectDlg.show();
				break;
			}
			
			CcuComboTypeButton cBtn = m_thickButtonList.get(i);
		
			if( v == cBtn )
			{
				m_thickSelectDlg.SetLineThick(i, cBtn.getText().toString());
				m_thickSelectDlg.show();
				break;
			}
		}
	}

	@Override
	public void OnChangeData(ChartSettingDlgType dlgType, int idx,
			 int nColor, String szThick) 
	{
		// A picker result always counts as a change, with no m_bInitialSetting check, because it
		// comes only from the user.
		m_bChangeValue = true;
		
		if( dlgType == ChartSettingDlgType.COLOR_DLG)
		{
			// idx is the row index handed to the picker in onClick, so it is in the range 0 to
			// MA_MAX_COUNT - 1.
			ChartColorSelectButton colorButton = m_colorButtonList.get(idx);
			colorButton.SetButtonColor(nColor);
		}
		else if( dlgType == ChartSettingDlgType.THICK_DLG)
		{
			CcuComboTypeButton cBtn = m_thickButtonList.get(idx);
			// The thickness text is stored as given, and OnConfirm later parses it with
			// Integer.parseInt.
			cBtn.setText(szThick);
		}
	}
	
	/**
	 * Dialog 종료 시 지표값 저장
	 */
	@Override
	protected void onStop()
	{
		// Every way of closing, including the title back button through closeDlg, ends here, so
		// pending edits are saved on close.
		super.onStop();
		OnConfirm();
	}
}
