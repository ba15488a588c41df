package com.lanrilix.dxplatform.control;

import android.widget.FrameLayout;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.observer.ObserverManager;

/**
 * Row cell of the script lists: a layout without a parent, made by the row callback (1300, 1700,
 * 1701) from the nodeSpec it is given, and handed back to the list as the row view.
 */
public class DXListViewNode extends DXLayout
{
	public DXListViewNode()
	{
		super(null);
	}

	/** The spec (the callback's nodeSpec) is at the stack top; a pid in it is ignored. */
	public static int newListViewNode(LuaState L)
	{
		DXSpecTable sp = ParseControlDefineTable(L, -1);
		if (sp == null)
			return 0;
		sp.pid = null;
		DXListViewNode node = new DXListViewNode();
		node.InitWithSpecTable(sp, L);
		L.PushJavaObjectAndRuntimeMethods(node, 12);
		return 1;
	}

	/** The layout params let setPosition size the row; the list converts them to its own. */
	@Override
	protected void BuildControlObject()
	{
		m_View = new DXFrameLayout(ObserverManager.getObserverRoot());
		m_View.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
	}

	public boolean IsReleased()
	{
		return m_isReleased;
	}
}
