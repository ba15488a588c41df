package com.lanrilix.dxplatform.control;

import android.view.View;

/**
 * Script drawing surface whose view a DXPaint uses (for its typeface).
 */
public class DXDrawView extends DXBase
{
	public DXDrawView(DXLayout parent)
	{
		super(parent);
	}

	@Override
	protected void BuildControlObject()
	{
		m_View = new View(m_parentLayout.GetObject().getContext());
	}
}
