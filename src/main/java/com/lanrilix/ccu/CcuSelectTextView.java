package com.lanrilix.ccu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanrilix.gdata.GlobalDeviceData;
import com.seldabex.most.R;

/**
 * 선택된것은 표시하기 위해 사용.
 */
public class CcuSelectTextView extends TextView 
{

	int m_margin = (int)(GlobalDeviceData.getInstance().getRealDensity() * 2.0F);	// 네모난 화살표 위치 값.
	int m_arrowPosX = 0;
	int m_arrowPosY = 0;
	int m_arrowSize = (int)(GlobalDeviceData.getInstance().getRealDensity() * 10.0F);		// 네모난 화살표 사이즈.
	
	Drawable m_selectArrow = null;	// 사각형 화살표.
	
	protected String m_selectedText = null;		// 선택된 글로벌 텍스트.
	protected String m_unSelectedText = null;	// 선택 안된 글로벌 텍스트.
	
	public CcuSelectTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		// 화살표 이미지 로딩.
		m_selectArrow = getResources().getDrawable(R.drawable.icon_com_select2);
		
		// The text set in XML becomes the unselected text; the selected text stays null until
		// SetSelectedText, and TextView shows null as empty.
		SetUnSelectedText(getText().toString());
	}
	
	/* (non-Javadoc)
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		if(isSelected()) {
			setText(m_selectedText);
		}
		else {
			setText(m_unSelectedText);	// 선택 안된 상태는 화살표 디자인 제거.
		}
		
		// 화면 출력.
		super.onDraw(canvas);	
		
		// 선택된 상태는 화살표 디자인 보여줌.
		if(isSelected())
		{		
			// bounds는 4개의 좌표에 그려지는 넓이를 의미합니다.
			if(m_arrowSize == 0) {
				// Recomputed here in case the density was still 0 when the fields were
				// initialised.
				m_arrowSize = (int)(GlobalDeviceData.getInstance().getRealDensity() * 10.0F);
			}
			if(m_margin == 0) {
				m_margin = (int)(GlobalDeviceData.getInstance().getRealDensity() * 2.0F);
			}
			
			// The arrow sits in the bottom-right corner, inset by the margin: at density 2 on a
			// 100x40 view, size 20 and margin 4 give bounds (76, 16, 96, 36).
			m_arrowPosX = getWidth() - m_arrowSize - m_margin;
			m_arrowPosY = getHeight() - m_arrowSize - m_margin;
			
			// 왼쪽 LEFT, 위 TOP, 오른쪽 RIGHT, Bottom
			m_selectArrow.setBounds(m_arrowPosX, m_arrowPosY, getWidth() - m_margin, getHeight() - m_margin);
			m_selectArrow.draw(canvas);
		}
	}

	/**
	 * 선택 되어 있을때 글로벌 텍스트.
	 * @param sSelectedText
	 */
	public void SetSelectedText(String sSelectedText)
	{
		m_selectedText = sSelectedText;
	}
	
	public void SetUnSelectedText(String sUnSelectedText)
	{
		m_unSelectedText = sUnSelectedText;
	}
}
