/*
 * A two-state toggle built from an inflated layout. The state field drives both the layout's
 * selected flag and which of two texts the title shows. A tap either flips the state and reports
 * it to the registered listener with the stored id, or, when a pre-click listener is set, hands
 * the click to that listener and leaves the state unchanged. SetState changes the state silently,
 * while SetStateWithCallback also notifies the listener.
 */
package com.lanrilix.ccu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.gdata.GlobalStaticData;
import com.seldabex.most.R;

public class CcuToggleButton extends RelativeLayout {
	public enum emTGState { // 토글 버튼 상태
		TOGGLE_ON,
		TOGGLE_OFF
	};
	//inflation
	private RelativeLayout m_layoutAll;
	private RelativeLayout m_layoutFont;
	private TextView m_tvTitle;

	//텍스트 ON / OFF
	String m_enString;
	/**
	 * Text shown when off; SetText fills both this and the on text with one string.
	 */
	String m_disString;
	//버튼 상태
	private emTGState m_eState = emTGState.TOGGLE_ON;

	//버튼 상태 이미지
	private int m_ToggleImageId = 0;
	/**
	 * Passed back to the listener, so one listener can tell several toggles apart.
	 */
	public int m_nID = 0;
	
	//Callback Listener
	private CcuToggleButtonListener m_Listeener=null;
	/**
	 * When non-null, it takes over taps entirely and the state is not toggled.
	 */
	public OnClickListener m_preClickListenr=null;

	public CcuToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		//초기화
		if (!isInEditMode()) {
			initialize();
		}
	}

	private void initialize() {
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutInflater.inflate(R.layout.ccu_togglebutton, this, true);

		//inflation
		m_layoutAll = (RelativeLayout) findViewById(R.id.togglebutton);
		GlobalStaticData.getInstance().setGlobalFont(getContext(), m_layoutAll);

		m_tvTitle = (TextView)findViewById(R.id.togglebutton_text);
 
		// Applies the initial ON state to background and padding; the title stays empty until
		// SetText or SetTexts supplies strings.
		SetButtonState(m_eState);

		//View Click Listener
		m_layoutAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				//별도 클릭 리스너가 없으면 상태를 토글
				if( m_preClickListenr == null )
				{
					if( emTGState.TOGGLE_ON == m_eState )
						SetStateWithCallback(emTGState.TOGGLE_OFF);
					else 
						SetStateWithCallback(emTGState.TOGGLE_ON);
				}
				else
					m_preClickListenr.onClick(v);
			}
		});	
	}
	
	public void SetListener(CcuToggleButtonListener lsnr, int id)
	{
		m_Listeener = lsnr;
		m_nID = id;
	}

	/**
	 * Reads m_eState rather than the argument, so callers must assign the field first, as SetState
	 * does.
	 */
	private void SetButtonState(emTGState eState) {
		if (emTGState.TOGGLE_OFF == m_eState) {
			//drawable background
			m_layoutAll.setSelected(false);
			m_tvTitle.setGravity(Gravity.CENTER);

			float f = getResources().getDimension(R.dimen.ccu_togglebutton_padding_width);
			float add = getResources().getDimension(R.dimen.ccu_togglebutton_padding);

			// Off puts the padding_width dimension on the right and padding on the left; the on
			// branch swaps the two sides.
			m_tvTitle.setPadding((int)add, 0, (int)f, 0);

		} else {
			//drawable background
			m_layoutAll.setSelected(true);
			m_tvTitle.setGravity(Gravity.CENTER);

			float f = getResources().getDimension(R.dimen.ccu_togglebutton_padding_width);
			float add = getResources().getDimension(R.dimen.ccu_togglebutton_padding);

			m_tvTitle.setPadding((int)f, 0, (int)add, 0);
		}
		
		UpdateText();
	}

	public void SetText(String sText) {
		m_enString = m_disString = sText;
		UpdateText();
	}
	
	public void SetTexts(String enText, String disText) {
		m_enString = enText;
		m_disString = disText;
		UpdateText();
	}

	protected void UpdateText() {
		if (m_eState == emTGState.TOGGLE_ON)
			m_tvTitle.setText(m_enString);
		else
			m_tvTitle.setText(m_disString);
	}
	
	public emTGState GetState() {
		return m_eState;
	} 

	public void SetState(emTGState eState) {
		m_eState = eState;
		SetButtonState(eState);
	}
	
	public void SetState(boolean bState) {
		
		if( bState )
			SetState(emTGState.TOGGLE_ON);
		else
			SetState(emTGState.TOGGLE_OFF);
	}	
	
	
	/**
	 * Reports the resulting state as a boolean, true for ON, together with the id given to
	 * SetListener.
	 */
	public void SetStateWithCallback(emTGState eState) {
		SetState(eState);
		
		if (m_Listeener != null)
		{
			if( m_eState ==  emTGState.TOGGLE_ON )
				m_Listeener.onToggleButtonClicked(true, m_nID);
			else
				m_Listeener.onToggleButtonClicked(false, m_nID);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Forwarded because taps are handled by the inner layout, not by this view.
		m_layoutAll.setEnabled(enabled);
	}
}
