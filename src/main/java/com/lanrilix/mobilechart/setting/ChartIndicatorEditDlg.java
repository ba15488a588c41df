/*
 * Full-screen dialog that edits the parameters of one chart indicator. setIndicator takes the
 * current indicator from the chart environment manager, createControl builds one row per node
 * inside a scrolling list, and setControl fills those rows from the node values. Each row control
 * is kept in a list whose index i matches node i of the matching node list, and OnConfirm relies
 * on that to write values back. Text, check and dialog callbacks set m_bChangeValue unless
 * m_bInitialSetting shows that setControl is filling the rows. Colour and thickness buttons open
 * two shared picker dialogs, which report back through OnChangeData.
 */
package com.lanrilix.mobilechart.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrilix.ccu.CcuCheckBox;
import com.lanrilix.ccu.CcuComboTypeButton;
import com.lanrilix.ccu.CcuComboTypeButtonEX;
import com.lanrilix.common.ui.title.CcuTitle;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.gdata.MenuEnum;
import com.lanrilix.mobilechart.common.ChartSettingDlgType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorCheckNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;
import com.seldabex.most.R;

import java.util.ArrayList;

/**
 * Editor for every indicator that has neither the price nor the MA editor. One row is built per
 * edit, combo, check and line_prop node of the current indicator, in that order; like the MA editor
 * it saves on close when something was changed.
 */
public class ChartIndicatorEditDlg extends Dialog implements View.OnClickListener, TextWatcher, DialogInterface.OnClickListener, CcuCheckBox.CcuCheckBoxClickListener, IChartSettingListener, CcuTitle.CcuTitleListener
{
	private CcuTitle m_titleView;
	/**
	 * Vertical container inside the scroll view; createControl empties and refills it for each
	 * indicator.
	 */
	private LinearLayout m_rowLayout;

	/**
	 * Entry i of this list belongs to index node i, as entry i of m_comboList belongs to combo
	 * node i and entry i of m_checkList to check node i.
	 */
	private ArrayList<EditText> m_editList = new ArrayList<EditText>();
	private ArrayList<CcuComboTypeButtonEX> m_comboList = new ArrayList<CcuComboTypeButtonEX>();
	private ArrayList<CcuCheckBox> m_checkList = new ArrayList<CcuCheckBox>();
	/**
	 * Entry i of this list and of the next two lists together make up the row of line-property
	 * node i; the three are always filled in the same loop, so their sizes match.
	 */
	private ArrayList<CcuCheckBox> m_lineCheckList = new ArrayList<CcuCheckBox>();
	private ArrayList<ChartColorSelectButton> m_colorButtonList = new ArrayList<ChartColorSelectButton>();
	private ArrayList<CcuComboTypeButton> m_thickButtonList = new ArrayList<CcuComboTypeButton>();

	/**
	 * Both pickers are created once in buildUI and reused for every line row; the row index given
	 * to them comes back as idx in OnChangeData.
	 */
	ChartColorPickerDlg m_colorSelectDlg;
	ChartThickPickerDlg m_thickSelectDlg;
	/**
	 * m_bChangeValue decides whether OnConfirm writes and saves; m_bInitialSetting is true only
	 * while setControl fills the rows.
	 */
	boolean m_bChangeValue;
	boolean m_bInitialSetting;

	ChartEnvManager m_chartEnvManager;
	ChartIndicator m_currentIndicator;
	ISettingButtonClick m_listener;
	/**
	 * The ID is kept for OnReset; the name is used only in the title.
	 */
	String m_currentIndicatorID = "", m_currentIndicatorName = "";

	public ChartIndicatorEditDlg(Context context, int theme)
	{
		super(context, theme);

		// The layout must be set before buildUI, because its findViewById lookups need it.
		setContentView(R.layout.chartsetting_ind_edit);
		this.setCancelable(true);
		this.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim2;
		// Makes the dialog fill the screen instead of wrapping its content.
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		m_chartEnvManager = ChartSetting.GetChartEnvManager(context);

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

		// A scroll view holding m_rowLayout is added to the static layout, so a long node list can
		// scroll.
		LinearLayout editLayout = (LinearLayout)findViewById(R.id.chartsetting_ind_edit_main);
		ScrollView scroll = new ScrollView(getContext());
		m_rowLayout = new LinearLayout(getContext());
		m_rowLayout.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(m_rowLayout);
		editLayout.addView(scroll);
		scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		m_colorSelectDlg = new ChartColorPickerDlg(getContext(), R.style.Dialog);
		m_colorSelectDlg.getWindow().getAttributes().windowAnimations = R.style.GrowFromBottom;
		// Picker results are delivered to this dialog's OnChangeData.
		m_colorSelectDlg.SetCallBackListener(this);

		m_thickSelectDlg = new ChartThickPickerDlg(getContext(), R.style.Dialog);
		m_thickSelectDlg.getWindow().getAttributes().windowAnimations = R.style.GrowFromBottom;
		m_thickSelectDlg.SetCallBackListener(this);
	}

	/**
	 * Appends a horizontal row to m_rowLayout and returns it so the caller can add its controls. A
	 * non-null label gets width 0 and weight 1, so a control added with the same weight splits the
	 * row in half. A null label leaves the whole row to the controls.
	 */
	private LinearLayout AddRow(String strLabel)
	{
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		if (strLabel != null)
		{
			TextView label = new TextView(getContext());
			label.setText(strLabel);
			row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		m_rowLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	/**
	 * Rebuilds the rows for the nodes of m_currentIndicator; row i of each list is node i.
	 */
	protected void createControl()
	{
		// Views and lists are cleared together; leftover entries would shift the index mapping
		// between controls and nodes.
		m_rowLayout.removeAllViews();
		m_editList.clear();
		m_comboList.clear();
		m_checkList.clear();
		m_lineCheckList.clear();
		m_colorButtonList.clear();
		m_thickButtonList.clear();

		for (ChartIndicatorNode qNode : m_currentIndicator.GetIndexNodeList())
		{
			EditText editText = new EditText(getContext());
			// Accepts digits and a decimal point, matching the double that OnConfirm parses.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editText.addTextChangedListener(this);
			AddRow(qNode.GetLabel()).addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			m_editList.add(editText);
		}

		for (ChartIndicatorComboNode cNode : m_currentIndicator.GetComboNodeList())
		{
			// Items are added in node order, so selection index j refers to item j of the node.
			ArrayList<String> arrItem = new ArrayList<String>();
			for (ChartIndicatorComboNode.ComboNode item : cNode.GetComboNodeList())
				arrItem.add(item.m_name);
			CcuComboTypeButtonEX combo = new CcuComboTypeButtonEX(getContext(), null);
			combo.setPopupTitle(cNode.GetLabel());
			combo.SetAdapter(arrItem);
			combo.SetOnItemSelectedListener(this);
			AddRow(cNode.GetLabel()).addView(combo, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			m_comboList.add(combo);
		}

		for (ChartIndicatorCheckNode kNode : m_currentIndicator.GetCheckNodeList())
		{
			CcuCheckBox checkBox = new CcuCheckBox(getContext(), null);
			checkBox.SetText(kNode.GetLabel());
			checkBox.setListener(this);
			// No layout params are given, so the check box keeps its default size.
			AddRow(null).addView(checkBox);
			m_checkList.add(checkBox);
		}

		for (ChartIndicatorLinePropertyNode pNode : m_currentIndicator.GetLinePropertyNodeList())
		{
			// The check box, colour button and thickness button each have weight 1 and share the
			// row in thirds.
			LinearLayout row = AddRow(null);
			CcuCheckBox checkBox = new CcuCheckBox(getContext(), null);
			checkBox.SetText(pNode.GetTitle());
			checkBox.setListener(this);
			row.addView(checkBox, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			ChartColorSelectButton colorButton = new ChartColorSelectButton(getContext(), null);
			colorButton.setOnClickListener(this);
			row.addView(colorButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			CcuComboTypeButton thickButton = new CcuComboTypeButton(getContext(), null);
			thickButton.setOnClickListener(this);
			row.addView(thickButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			m_lineCheckList.add(checkBox);
			m_colorButtonList.add(colorButton);
			m_thickButtonList.add(thickButton);
		}

		// The font is applied here because these views were created after buildUI's font pass.
		GlobalStaticData.getInstance().setGlobalFont(getContext(), m_rowLayout);
	}

	protected void setControl()
	{
		if (m_currentIndicator == null)
			return;

		// Filling the rows fires the text, combo and check callbacks; this flag keeps them from
		// marking the dialog as changed.
		m_bInitialSetting = true;

		ArrayList<ChartIndicatorNode> nodeList = m_currentIndicator.GetIndexNodeList();
		for (int i = 0; i < nodeList.size(); i++)
		{
			double dVal = nodeList.get(i).GetCurrentVal();
			// Whole values drop the fraction: 14.0 is shown as "14", while 2.5 stays "2.5".
			m_editList.get(i).setText(dVal == (int)dVal ? String.valueOf((int)dVal) : String.valueOf(dVal));
		}

		ArrayList<ChartIndicatorComboNode> comboNodeList = m_currentIndicator.GetComboNodeList();
		for (int i = 0; i < comboNodeList.size(); i++)
		{
			ChartIndicatorComboNode cNode = comboNodeList.get(i);
			ArrayList<ChartIndicatorComboNode.ComboNode> itemList = cNode.GetComboNodeList();
			for (int j = 0; j < itemList.size(); j++)
			{
				// Selects the item whose value equals the node's stored value; when no item
				// matches, SetSelection is not called for that combo.
				if (itemList.get(j).m_value.equals(cNode.GetSelectedComboValue()))
					m_comboList.get(i).SetSelection(j);
			}
		}

		ArrayList<ChartIndicatorCheckNode> checkNodeList = m_currentIndicator.GetCheckNodeList();
		for (int i = 0; i < checkNodeList.size(); i++)
			m_checkList.get(i).SetState(checkNodeList.get(i).GetCheckValue().equals("1"));

		ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = m_currentIndicator.GetLinePropertyNodeList();
		for (int i = 0; i < lineNodeList.size(); i++)
		{
			ChartIndicatorLinePropertyNode pNode = lineNodeList.get(i);
			m_lineCheckList.get(i).SetState(pNode.GetLineFlag());
			m_colorButtonList.get(i).SetButtonColor(pNode.GetLineColor());
			// The thickness is shown as plain number text, which OnConfirm later parses back with
			// parseInt.
			m_thickButtonList.get(i).setText("" + pNode.GetLineWidth());
		}

		m_bInitialSetting = false;
	}

	public void setIndicator(String indicatorID, String indicatorName, ISettingButtonClick listener)
	{
		m_listener = listener;
		m_currentIndicatorID = indicatorID;
		m_currentIndicatorName = indicatorName;
		m_titleView.setTitle(m_currentIndicatorName + " Setting", "");

		// The indicator comes from the manager's current selection, not from indicatorID; when it
		// is null, no rows are built or filled.
		m_currentIndicator = m_chartEnvManager.GetCurrentIndexObject();
		if (m_currentIndicator != null)
		{
			createControl();
			setControl();
		}
		// Cleared after setControl so that merely opening the dialog never triggers a save.
		m_bChangeValue = false;
	}

	public void closeDlg()
	{
		dismiss();
	}

	/**
	 * Writes the rows back into the current indicator and saves it, only when something changed.
	 */
	public void OnConfirm()
	{
		if (m_bChangeValue)
		{
			ArrayList<ChartIndicatorNode> nodeList = m_currentIndicator.GetIndexNodeList();
			for (int i = 0; i < nodeList.size(); i++)
			{
				String strEdit = m_editList.get(i).getText().toString();
				// An emptied field is saved as 0.
				if (strEdit.equals(""))
					strEdit = "0";
				try
				{
					nodeList.get(i).SetNodeVal(Double.parseDouble(strEdit));
				}
				catch (NumberFormatException e)
				{
					// An unparsable entry such as "." keeps the node's current value.
				}
			}

			ArrayList<ChartIndicatorComboNode> comboNodeList = m_currentIndicator.GetComboNodeList();
			for (int i = 0; i < comboNodeList.size(); i++)
			{
				ArrayList<ChartIndicatorComboNode.ComboNode> itemList = comboNodeList.get(i).GetComboNodeList();
				// The combo's selected index picks which item value is stored; index 1, for
				// example, stores the second item's m_value.
				comboNodeList.get(i).SetSelectedComboValue(itemList.get(m_comboList.get(i).GetSelectedIndex()).m_value);
			}

			ArrayList<ChartIndicatorCheckNode> checkNodeList = m_currentIndicator.GetCheckNodeList();
			for (int i = 0; i < checkNodeList.size(); i++)
				checkNodeList.get(i).SetCheckValue(m_checkList.get(i).GetState() == CcuCheckBox.emCheckBoxState.CHECKBOX_OFF ? "0" : "1");

			ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = m_currentIndicator.GetLinePropertyNodeList();
			for (int i = 0; i < lineNodeList.size(); i++)
			{
				ChartIndicatorLinePropertyNode pNode = lineNodeList.get(i);
				pNode.SetLineFlag(m_lineCheckList.get(i).GetState() != CcuCheckBox.emCheckBoxState.CHECKBOX_OFF);
				pNode.SetNodeColor(m_colorButtonList.get(i).GetButtonColor());
				// The button text was set by setControl or by OnChangeData from the thickness
				// picker.
				pNode.SetLineWidth(Integer.parseInt(m_thickButtonList.get(i).getText()));
			}

			// The listener and the save calls run only after every node holds the edited values.
			if (m_listener != null)
				m_listener.OnConfirm();

			m_chartEnvManager.SetSettingChange();
			m_chartEnvManager.UpdateCurrentIndexToUserDoc();
			m_chartEnvManager.SaveCurrentFullDoc();
		}

		// The dialog is dismissed whether or not anything was saved.
		closeDlg();
	}

	/**
	 * Drops the user's values of this indicator and shows the defaults; they are saved on close.
	 */
	public void OnReset()
	{
		// The user's stored entry for this indicator is removed and the indicator is selected
		// again, so GetCurrentIndexObject then supplies the values shown.
		m_chartEnvManager.SetSettingChange();
		m_chartEnvManager.RemoveIndicatorIDFromCurrentUserDoc(m_currentIndicatorID);
		m_chartEnvManager.SelectCurremtIndexNode(m_currentIndicatorID);
		m_currentIndicator = m_chartEnvManager.GetCurrentIndexObject();
		if (m_currentIndicator != null)
		{
			createControl();
			setControl();
		}
		// Set after setControl, whose callbacks are muted, so that closing the dialog writes the
		// shown values through OnConfirm.
		m_bChangeValue = true;
		m_chartEnvManager.SaveCurrentFullDoc();
	}

	@Override
	public void onTitleBack()
	{
		closeDlg();
	}

	@Override
	public void onTitleRightBtn() {}

	@Override
	public void onTitleFuncBtn() {}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Only edits made outside setControl count as changes.
		if (!m_bInitialSetting)
			m_bChangeValue = true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Dialog-interface callback; like the text and check callbacks, it records a change only
		// outside setControl.
		if (!m_bInitialSetting)
			m_bChangeValue = true;
	}

	@Override
	public void onCheckBoxClicked(CcuCheckBox.emCheckBoxState state)
	{
		if (!m_bInitialSetting)
			m_bChangeValue = true;
	}

	/**
	 * Opens the colour or thickness picker for the line row whose button was clicked.
	 */
	@Override
	public void onClick(View v)
	{
		// Colour and thickness buttons share index i with line node i, so i is handed to the
		// picker and returns as idx in OnChangeData.
		for (int i = 0; i < m_colorButtonList.size(); i++)
		{
			ChartColorSelectButton btn = m_colorButtonList.get(i);
			if (v == btn)
			{
				m_colorSelectDlg.SetLineColor(i, btn.GetButtonColor());
				m_colorSelectDlg.show();
				break;
			}
			CcuComboTypeButton cBtn = m_thickButtonList.get(i);
			if (v == cBtn)
			{
				m_thickSelectDlg.SetLineThick(i, cBtn.getText());
				m_thickSelectDlg.show();
				break;
			}
		}
	}

	@Override
	public void OnChangeData(ChartSettingDlgType dlgType, int idx, int nColor, String szThick)
	{
		// Picker results always count as changes, because they arrive only after a user click.
		m_bChangeValue = true;

		if (dlgType == ChartSettingDlgType.COLOR_DLG)
			m_colorButtonList.get(idx).SetButtonColor(nColor);
		else if (dlgType == ChartSettingDlgType.THICK_DLG)
			m_thickButtonList.get(idx).setText(szThick);
	}

	/**
	 * Every way of closing the dialog reaches onStop, so edits are saved here.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		OnConfirm();
	}
}
