package com.lanrilix.dxplatform.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanrilix.dxengine.LuaState;

/**
 * Adapter of the script lists: the row count is set by the script, and each row view comes from
 * the owner's callback (which asks the script for a cell).
 */
public class DXListViewAdapter extends BaseAdapter
{
	public interface IListViewGetView
	{
		View OnGetView(int position, View convertView);
	}

	protected Context m_context;
	protected LuaState L;
	protected IListViewGetView m_getView;
	protected int m_count = 0;

	public DXListViewAdapter(Context context, int resource, LuaState L)
	{
		m_context = context;
		this.L = L;
	}

	public void SetOnGetViewCallback(IListViewGetView getView)
	{
		m_getView = getView;
	}

	public void setCount(int count)
	{
		m_count = count;
	}

	@Override
	public int getCount()
	{
		return m_count;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Only a row the script built (it carries a tag) is offered for reuse. When the script builds
	 * no cell, the stack is restored and an empty row stands in.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int top = L.getTop();
		View row = m_getView.OnGetView(position, convertView != null && convertView.getTag() != null ? convertView : null);
		if (row == null)
		{
			L.setTop(top);
			row = new View(m_context);
		}
		return row;
	}
}
