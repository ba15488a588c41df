/*
 * Compound view that inflates its own layout and exposes setText for the label inside it. The
 * constructor runs init, so the label exists before setText is called.
 */
package com.lanrilix.ccu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldabex.most.R;

/**
 * 라디오 버튼 사용.
 * 
 */
public class CcuRadioBtn  extends LinearLayout {

	private TextView m_radioText;
	
	public CcuRadioBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public void init()
	{
		// The layout is attached to this view, so the label is found among its children.
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.ccu_radiobtn, this, true);
		
		m_radioText = (TextView)findViewById(R.id.txt_radiobtn);
	}
	
	public void setText(String str)
	{
		m_radioText.setText(str);
	}
}
