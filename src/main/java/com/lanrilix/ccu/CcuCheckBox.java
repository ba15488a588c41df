/*
 * Provides a reusable checkbox view made of an inflated layout with an image and a label, holding
 * an on/off state that starts ON. The state is mirrored into the image's selected flag, and by
 * default a tap on the inner layout toggles the state and reports the new value. At most one
 * listener is told per click: the plain listener if set, otherwise the extended one, which also
 * gets the stored id. SetState changes the state without telling any listener.
 */
package com.lanrilix.ccu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldabex.most.R;

public class CcuCheckBox extends RelativeLayout
{
	public static enum emCheckBoxState
	{
		CHECKBOX_ON,
		CHECKBOX_OFF,
	}
	
	private CcuCheckBoxClickListener m_listener = null;
	private CcuCheckBoxExClickListener m_listenerEx = null;
	private RelativeLayout m_layoutAll;
	private ImageView m_imgCheckBox;
	private TextView m_tvTitle;
	/**
	 * Initial state; initialize() applies it, so the image starts selected.
	 */
	private emCheckBoxState m_eState = emCheckBoxState.CHECKBOX_ON;
	private int m_nId;
	
	public interface CcuCheckBoxClickListener
	{
	public void onCheckBoxClicked(emCheckBoxState a_eState);
	}
	
	public interface CcuCheckBoxExClickListener
	{
		public void onCheckBoxClicked(emCheckBoxState a_eState, int a_nId);
	}
	
	public CcuCheckBox(Context context, AttributeSet attrs)
	{
		super(context,attrs);
  
		initialize();
	}
	
	private void initialize()
	{
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.ccu_checkbox, this, true); 
	    
	    // Captures the id from the XML attributes at construction; setId and setListenerEx can
	    // replace it later.
	    m_nId = getId();
	    
	    m_layoutAll = (RelativeLayout) findViewById(R.id.checkbox);
	    m_imgCheckBox = (ImageView) findViewById(R.id.checkbox_btn);   
	    m_tvTitle = (TextView)findViewById(R.id.checkbox_txt);
	    SetState(m_eState);
	    
	    m_layoutAll.setOnClickListener(m_clickListener);
	}
	
	/**
	* 전체적인 클릭 모드 설정
	*/
	public void SetTotalClickMode()
	{
		// Moves click handling from the inner layout to the whole view, so a tap anywhere on it
		// toggles the state.
		m_layoutAll.setOnClickListener(null);
		m_layoutAll.setClickable(false);
		
		setOnClickListener(m_clickListener);
	}
	
	@Override
	public void setId(int a_nId)
	{
		// Does not call super, so the View's own id stays as it was; only the id passed to the
		// extended listener changes.
		m_nId = a_nId;
	}
	
	/**
	* 클릭 이벤트 리스너 설정
	* @param a_listener ClickListener
	*/
	public void setListener(CcuCheckBoxClickListener a_listener)
	{
		m_listener = a_listener;
	}
	
	public void setListenerEx(CcuCheckBoxExClickListener a_listener)
	{
		m_listenerEx = a_listener;
	}
	
	public void setListenerEx(CcuCheckBoxExClickListener a_listener, int a_nId)
	{
		m_listenerEx = a_listener;
		m_nId = a_nId;
	}
	
	/**
	* SetText
	* @param a_strText 문자열
	*/
	public void SetText(String a_strText)
	{
		m_tvTitle.setText(a_strText);
	}
	
	public void SetTextValue(float a_fSize, String a_strColor)
	{
		m_tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, a_fSize);
		// Color.parseColor accepts strings such as "#FF0000" and throws IllegalArgumentException
		// for ones it cannot parse.
		m_tvTitle.setTextColor(Color.parseColor(a_strColor));
	}
	
	public void SetTextSize(float a_fSize)
	{
		m_tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, a_fSize);
	}
	
	public emCheckBoxState GetState()
	{
		return m_eState;
	}
	
	public void SetState(emCheckBoxState a_eState)
	{
		// A null state matches neither branch and leaves the state unchanged.
		if(a_eState == emCheckBoxState.CHECKBOX_ON)
		{
			m_eState = emCheckBoxState.CHECKBOX_ON;
			m_imgCheckBox.setSelected(true);
		}
		else if(a_eState == emCheckBoxState.CHECKBOX_OFF)
		{
			m_eState = emCheckBoxState.CHECKBOX_OFF;
			m_imgCheckBox.setSelected(false);
		}
	}
	
	public void SetState(boolean a_bCheck)
	{
		if(a_bCheck == true)
		{
			SetState(emCheckBoxState.CHECKBOX_ON);
		}
		else
		{
			SetState(emCheckBoxState.CHECKBOX_OFF);
		}
	}
	
	public void SetEnabled(boolean a_bEnabled)
	{
		m_imgCheckBox.setEnabled(a_bEnabled);
		m_tvTitle.setEnabled(a_bEnabled);
		// By default the inner layout holds the click listener, so disabling it stops taps there.
		m_layoutAll.setEnabled(a_bEnabled);
	}
	
	public void PerformClick()
	{
		// Simulates a tap on the inner layout, which with the default click setup toggles the
		// state and tells a listener.
		if(m_layoutAll != null)
			m_layoutAll.performClick();
	}

	protected View.OnClickListener m_clickListener = new View.OnClickListener()
	{
        @Override
        public void onClick(View view) 
        {
        	// ON turns to OFF and anything else turns to ON; the image is updated before the new
        	// state is reported.
        	if(emCheckBoxState.CHECKBOX_ON == m_eState)
        	{
        		m_eState = emCheckBoxState.CHECKBOX_OFF;
        		m_imgCheckBox.setSelected(false);
        		
        		// The plain listener takes precedence; the extended listener is called only when
        		// no plain listener is set.
        		if(m_listener != null)
        			m_listener.onCheckBoxClicked(m_eState);
        		else if(m_listenerEx != null)
        			m_listenerEx.onCheckBoxClicked(m_eState, m_nId);
        	}
        	else
        	{
        		m_eState = emCheckBoxState.CHECKBOX_ON;
        		m_imgCheckBox.setSelected(true);
        		
        		if(m_listener != null)
        			m_listener.onCheckBoxClicked(m_eState);
        		else if(m_listenerEx != null)
        			m_listenerEx.onCheckBoxClicked(m_eState, m_nId);
        	}
		}
    };
}
