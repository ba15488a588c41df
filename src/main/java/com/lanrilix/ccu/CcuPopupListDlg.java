/*
 * Shows a titled, single-choice list inside a RelativeLayout inflated from ccu_popup_list_dlg,
 * with rows drawn by the inner MyAdapter from MyItem entries. The caller supplies the listener,
 * title and items, and sets the static m_Dlg to the Dialog hosting this view. A row tap marks only
 * that item as checked, reports its nId with the stored type to the listener, and closes the host
 * dialog. A press outside m_mainView and the close button also close it through the same closeDlg
 * path.
 */
package com.lanrilix.ccu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.common.BaseActivity;
import com.lanrilix.common.LanrilixWrapper;
import com.lanrilix.gdata.GlobalDeviceData;
import com.lanrilix.gdata.GlobalStaticData;
import com.seldabex.most.R;

import java.util.ArrayList;

public class CcuPopupListDlg extends RelativeLayout implements AdapterView.OnItemClickListener
{
	private View							m_mainView;
	private ArrayList<MyItem> 				m_arItem;
	private ListView 						m_List;
	private MyAdapter 						m_Adapter;
	private TextView 						m_tvTitle;
	private Button 							m_btnClose;
	private RelativeLayout 					m_layClose;
	
	private CcuPopupListDlgListener			m_Listener = null;
	private int								m_nType = 0;

	/**
	 * Shared by every instance, so the dialog assigned most recently is the one that any popup
	 * closes.
	 */
	public static Dialog					m_Dlg;
	
	public interface CcuPopupListDlgListener
	{
		public void onCcuPopupListSelected(int id, int nType);
	}	
	
	public CcuPopupListDlg(Context context)
	{
		super(context);

		m_mainView = null;
		m_Listener = null;

		initialize();
	}

	private void initialize()
	{
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;

		li = (LayoutInflater) this.getContext().getSystemService(infService);
		li.inflate(R.layout.ccu_popup_list_dlg, this, true);

		// Not yet attached to a window, so the root view is this view itself and the global font
		// reaches the freshly inflated tree.
		GlobalStaticData.getInstance().setGlobalFont(getContext(), (ViewGroup) getRootView());
		m_mainView = findViewById(R.id.ccu_popup_layout);
		
		m_arItem = new ArrayList<MyItem>();

		m_Adapter = new MyAdapter(getContext(), m_arItem);
		m_List = (ListView) findViewById(R.id.ccu_popup_list);
		m_List.setOnItemClickListener(this);
		m_List.setAdapter(m_Adapter);

		m_tvTitle = (TextView) findViewById(R.id.ccu_popup_title_text);
		
		m_btnClose = (Button)findViewById(R.id.ccu_popup_close_btn);
		m_layClose = (RelativeLayout)findViewById(R.id.ccu_popup_close_btn_layout);
		
		m_btnClose.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeDlg();
			}
		});
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		int iAction = ev.getAction();
		// Only a press-down is tested. When it falls outside m_mainView's global visible
		// rectangle, the popup closes and returns true so the list never sees that gesture.
		if(iAction == MotionEvent.ACTION_DOWN){
			int iX = (int)ev.getX();
			int iY = (int)ev.getY();
			
			Rect localRect = new Rect();
			m_mainView.getGlobalVisibleRect(localRect);
			
			if(!localRect.contains(iX, iY)){
				closeDlg();
				return true;
			}
		}
		
		return super.onInterceptTouchEvent(ev);
	}

	public void showCloseBtn(boolean bShow){
		
		if(bShow){
			m_layClose.setVisibility(View.VISIBLE);
		}else{
			m_layClose.setVisibility(View.GONE);
		}
	}
	
	public void setListener(CcuPopupListDlgListener itemlistener, int nType)
	{
		m_Listener = itemlistener;
		m_nType = nType;
	}

	public static class MyItem
	{
		public MyItem(String title, int id, boolean bCheck)
		{
			sTitle = title;
			nId = id;
			bChecked = bCheck;
		}

		public String sTitle = "";
		/**
		 * The value reported to the listener on selection, which can differ from the row position.
		 */
		public int nId;
		public boolean bChecked = false;
	}

	public void setItem(ArrayList<MyItem> aritem)
	{
		m_arItem = aritem;
		// The popup and its adapter must share the same list, because onItemClick edits the flags
		// that getView reads.
		m_Adapter.setItemList(aritem);
		m_Adapter.notifyDataSetChanged();
	}
	
	public void setTitle(String sTitle)
	{
		m_tvTitle.setText(sTitle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions past the list are ignored. Otherwise every flag is cleared first, so exactly
		// one item stays checked after the tap.
		if ( position >= m_arItem.size() )
			return;

		for ( int i = 0; i < m_arItem.size(); i++ )
		{
			m_arItem.get(i).bChecked = false;
		}

		MyItem item = m_arItem.get(position);
		item.bChecked = true;
		
		m_Adapter.notifyDataSetChanged();
		m_List.invalidate();

		// The listener is notified before the dialog is dismissed, so it runs while the popup is
		// still showing.
		if(m_Listener != null)
			m_Listener.onCcuPopupListSelected(item.nId, m_nType);
		
		closeDlg();
	}
	
	private void closeDlg()
	{
		// When no dialog has been assigned, the activity-wide BaseActivity.dlg is dismissed
		// instead.
		if(m_Dlg != null)
		{
			m_Dlg.dismiss();
		}
		else
		{
			BaseActivity.dlg.dismiss();
		}
	}
	
	/***********************************************************************************
	 * TEMPLATE CLASS : MyAdapter
	 ***********************************************************************************/
	public class MyAdapter extends BaseAdapter
	{
		private ArrayList<MyItem>	m_arItem;
		private LayoutInflater		m_inflater;
		private Context				m_context;	

		private LanrilixWrapper m_wrapper;

	    public MyAdapter(Context context, ArrayList<MyItem>  arItem)
	    {
	        m_context = context;
			m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        m_arItem = arItem;
	    }

	    @Override
		public int getCount()
	    {
	        return m_arItem.size();
	    }
	 
	    @Override
		public MyItem getItem(int position)
	    {
	        return m_arItem.get(position);
	    }

		public void setItemList(ArrayList<MyItem> arItem) 
		{
			m_arItem = arItem;
		}
	    
	    @Override
		public long getItemId(int position)
	    {
	        // The id is just the row position; the item's own nId is not used here.
	        return position;
	    }

	    @Override
		public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	if (convertView == null) 
	    	{
				convertView = m_inflater.inflate(R.layout.ccu_popup_list_row, parent, false);
				
				/* LanrilixWrapper 적용부분: 0 = 행 레이아웃, 1 = 항목 TextView */
				m_wrapper = new LanrilixWrapper(convertView);
				
				RelativeLayout layPopup = (RelativeLayout)convertView.findViewById(R.id.ccu_popup_list_row);
				m_wrapper.m_subViews.add(layPopup);
				
				TextView tv = (TextView)convertView.findViewById(R.id.ccu_popup_list_item);
				// The 15-unit left padding is set only when a row is first inflated; recycled rows
				// keep it.
				tv.setPadding((int)(15*GlobalDeviceData.getInstance().getRealDensity()),0,0,0);
				m_wrapper.m_subViews.add(tv);
				
				GlobalStaticData.getInstance().setGlobalFont(m_context, layPopup);
				convertView.setTag(m_wrapper);
			} 
			else
			{
				/* 재사용되는 행은 tag에 보관된 wrapper를 사용한다. */
	            m_wrapper = (LanrilixWrapper)convertView.getTag();
			}
	        
	    	// A row requested past the list comes back as it is, without new text or colour.
	    	if ( position >= m_arItem.size() )
	    		return convertView;

			MyItem item = m_arItem.get(position);

			TextView tv= (TextView) m_wrapper.m_subViews.get(1);
			tv.setText(item.sTitle);

			// Both branches set a colour, so a recycled row never keeps the highlight of the item
			// it showed before.
			if ( item.bChecked )
				((TextView) m_wrapper.m_subViews.get(1)).setTextColor(getContext().getResources().getColor(R.color.Color12));
			else
				((TextView) m_wrapper.m_subViews.get(1)).setTextColor(getContext().getResources().getColor(R.color.Color01));

	        return convertView;
	    }
	}
	
}
