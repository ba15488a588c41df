/*
 * Turns the combo button into a drop-down: once a string list is attached, a tap opens a
 * CcuPopupListDlg inside a new Dialog with the current index marked. Choosing a row comes back
 * through onCcuPopupListSelected into SetSelection. SetSelection updates the shown text and
 * forwards the index to the optional item-select callback. SetAdapter must be called first,
 * because it both stores the list and installs the tap handler.
 */
package com.lanrilix.ccu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrilix.ccu.CcuPopupListDlg.CcuPopupListDlgListener;
import com.lanrilix.ccu.CcuPopupListDlg.MyItem;
import com.seldabex.most.R;

import java.util.ArrayList;

public class CcuComboTypeButtonEX extends CcuComboTypeButton implements View.OnClickListener, CcuPopupListDlgListener
{
	int 							m_selectedIndex = 0;
	ArrayList<String> 				m_dataStringList;
	DialogInterface.OnClickListener	m_itemSelectCallBack;
	String							m_popupTitle = "Selection";
	
	public CcuComboTypeButtonEX(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Gives the label weight 1 and zero width, so when it is shown it splits the free space
		// equally with the weight-1 right area.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvLeft.getLayoutParams();
		lp.weight = 1; 
		lp.width = 0;
		tvLeft.setLayoutParams(lp);	
		tvLeft.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) tvRight.getLayoutParams();
		rlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		tvRight.setLayoutParams(rlp);
		tvRight.setGravity(Gravity.CENTER);
	}

	public void SetAdapter(ArrayList<String> dataStringList)
	{
		m_dataStringList = dataStringList;
		
		setOnClickListener(this);
	}
	
	public void setPopupTitle(String strTitle)
	{
		m_popupTitle = strTitle;
	}

	public int GetSelectedIndex()
	{
		return m_selectedIndex;
	}
	
	public void SetSelection(int nIndex)
	{
		// With no list attached the call does nothing. Otherwise nIndex must lie within the list,
		// or ArrayList.get throws.
		if ( m_dataStringList == null )
			return;
			
		m_selectedIndex = nIndex;
		super.setText(m_dataStringList.get(m_selectedIndex));

		if ( m_itemSelectCallBack != null )
		{
			// The callback receives innerDlg, which is still null if the popup has never been
			// opened, for example when selection is set from code.
			m_itemSelectCallBack.onClick(innerDlg, m_selectedIndex);
		}
	}
	
	Dialog innerDlg;

	@Override
	public void onClick(View v)
	{
		if ( m_dataStringList != null && m_dataStringList.size() > 0 )
		{
			innerDlg = new Dialog(getContext(),R.style.PopupDialog);
			CcuPopupListDlg alertDlg = new CcuPopupListDlg(this.getContext());

			alertDlg.setListener(this,0);
			alertDlg.setTitle(m_popupTitle);
			// The popup closes itself through this static field, so it must point to the dialog
			// that is about to show.
			CcuPopupListDlg.m_Dlg = innerDlg;
			
			ArrayList<MyItem> arItem = new ArrayList<MyItem>();
			
			// Each item's id is its list index and only the current index is checked; for three
			// strings with index 1 selected, only the second row is marked.
			for ( int i = 0; i < m_dataStringList.size(); i++ )
			{
				boolean b = i == m_selectedIndex;
				arItem.add(new MyItem(m_dataStringList.get(i), i, b));
			}
			alertDlg.setItem(arItem);
			
			innerDlg.setContentView(alertDlg);
			
			innerDlg.setCanceledOnTouchOutside(true);
			innerDlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			innerDlg.show();
		}
	}

	public void SetOnItemSelectedListener(DialogInterface.OnClickListener itemSelectCallBack)
	{
		m_itemSelectCallBack = itemSelectCallBack;
	}

	@Override
	public void onCcuPopupListSelected(int id, int nType)
	{
		// The id is the list index set in onClick; the type value is ignored.
		SetSelection(id);
	}
}
