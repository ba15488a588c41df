/*
 * Builds a one-row button in code: an optional left label, a thin divider, and a right area
 * holding the main text with a small icon at its right edge. init runs only from the two-argument
 * constructor; it creates the children, styles them from the button's own background and
 * text-colour selectors, and then applies the XML attributes. The children mirror the button's
 * pressed state, so the whole row highlights together. Touches are watched in
 * onInterceptTouchEvent, which fires performClick on release. The setters after construction only
 * adjust these children.
 */
package com.lanrilix.ccu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.common.FontFitTextView;
import com.lanrilix.gdata.GlobalDeviceData;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.R;

public class CcuComboTypeButton extends LinearLayout
{
	protected FontFitTextView		tvLeft;
	protected TextView				tvDivide;
	protected RelativeLayout 		m_rightLayout;
	protected FontFitTextView		tvRight;
	protected View 					m_icon;
	
	/**
	 * Creates no children, because only the two-argument constructor runs init, so with this
	 * constructor tvLeft, tvRight and the other child fields stay null and the setters cannot be
	 * used.
	 */
	public CcuComboTypeButton(Context context)
    {
        super(context);
    }

    public CcuComboTypeButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        if (isInEditMode())
        {
            /* UI 편집작업일 경우에는 뷰구성시 발생하는 오류를 회피하기 위해 아무 작업도 하지 않는다. */
            return;
        }
        
        init(context, attrs);
    }

    /**
     * The label must not be null. An empty label hides both the label and the divider, so the
     * right area takes the whole row. Any other text shows both of them again, undoing the hidden
     * state that init sets.
     */
    public void setLabelText(String strlabel){
    	if ( strlabel.equals("") )
    	{
    		tvLeft.setVisibility(View.GONE);
    		tvDivide.setVisibility(View.GONE);
    	}
    	else
    	{
    		tvLeft.setText(strlabel);
    		tvLeft.setVisibility(View.VISIBLE);
    		tvDivide.setVisibility(View.VISIBLE);
    	}
    }
    
	/**
	 * Adds the width of the right-hand compound drawable (index 2 of getCompoundDrawables) so that
	 * the text keeps the requested room, for example width 100 with a 24px-wide drawable gives
	 * 124px.
	 */
	public void setLabelWidth(int width){
		Drawable imageArr[] = tvLeft.getCompoundDrawables();
		int iconWidth = 0;
		
		if(imageArr != null 
			&& imageArr[2] != null)
		{
			iconWidth = imageArr[2].getBounds().width();
		}
		
		width += iconWidth;
		
		ViewGroup.LayoutParams params = tvLeft.getLayoutParams();
		params.width = width;
		tvLeft.setLayoutParams(params);
    }

	/**
	 * Sets the label width exactly as given, without the drawable allowance that setLabelWidth
	 * adds.
	 */
	public void setLeftWidth(int width) {
        ViewGroup.LayoutParams params = tvLeft.getLayoutParams();
        params.width = width;
        tvLeft.setLayoutParams(params);
    }
	
    public void setText(String strText)
    {
		tvRight.setText(strText);
    }
    
	/**
	 * Matching is exact and case-sensitive, so any other string leaves the current gravity of the
	 * right text unchanged.
	 */
	public void setTextAlign(String strTextAlign)
	{
		if ( strTextAlign.equals("CENTER") )
			tvRight.setGravity(Gravity.CENTER);
		if ( strTextAlign.equals("LEFT") )
			tvRight.setGravity(Gravity.LEFT);
		if ( strTextAlign.equals("RIGHT") )
			tvRight.setGravity(Gravity.RIGHT);
	}
	
    public String getText()
    {
		return tvRight.getText().toString();
    }
    
    private void init(Context context, AttributeSet attrs)
    {
		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		
		int		nLayoutWidth = LayoutParams.MATCH_PARENT;
		// Fixed height of 36dp converted to pixels; at a density of 2.0 this is 72px.
		int		nLayoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, metrics);
		
		setLayoutParams(new LayoutParams(nLayoutWidth, nLayoutHeight));
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.ccu_btn_basic);
		setClickable(true);
		// State flows only from the button down to its children, which duplicate the parent state
		// below; the button does not pull state up from them.
		setAddStatesFromChildren(false);
		setOrientation(LinearLayout.HORIZONTAL);

		tvLeft = new FontFitTextView(context);
		tvDivide = new TextView(context);
		m_rightLayout = new RelativeLayout(context);
		m_icon = new View(context);
 
		/* Button 좌측부분 */
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tvLeft.setLayoutParams(lp);
		tvLeft.setPadding((int)(6*GlobalDeviceData.getInstance().getRealDensity()),0,(int)(6*GlobalDeviceData.getInstance().getRealDensity()),0);
		
		/* Button 좌측 가운데 위치: 구분선 (1dp x 14dp) */
		lp = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics)
										, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics));
		tvDivide.setLayoutParams(lp);
		
		/* Button 우측부분 */
		lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		m_rightLayout.setLayoutParams(lp);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The right margin of 16 times density leaves room for the 10-unit icon plus its 6-unit
		// margin, so the text does not run under the icon.
		rlp.rightMargin = (int)(16*GlobalDeviceData.getInstance().getRealDensity());
		tvRight = new FontFitTextView(context);
		tvRight.setLayoutParams(rlp);
		tvRight.setPadding((int)(6*GlobalDeviceData.getInstance().getRealDensity()),0,(int)(6*GlobalDeviceData.getInstance().getRealDensity()),0);
		
		// At a density of 3.0 the icon is 30x30px and sits 18px from the right edge, centred
		// vertically.
		rlp = new RelativeLayout.LayoutParams((int)(10*GlobalDeviceData.getInstance().getRealDensity()),(int)(10*GlobalDeviceData.getInstance().getRealDensity()));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.setMargins(0, 0, (int)(6*GlobalDeviceData.getInstance().getRealDensity()), 0);
		m_icon.setLayoutParams(rlp);
		m_icon.setBackgroundResource(R.drawable.ccu_list_bt_icon_selector);
		
		tvLeft.setBackgroundColor(Color.TRANSPARENT);
		tvDivide.setBackgroundColor(this.getResources().getColor(R.color.Color01));
		tvRight.setBackgroundColor(Color.TRANSPARENT);

		// One colour selector serves both labels, so their colours change with the button state
		// that they duplicate.
		ColorStateList textColor = res.getColorStateList(R.drawable.ccu_basicbtn_textcolor);
		tvLeft.setTextColor(textColor);
		tvRight.setTextColor(textColor);
		tvLeft.setClickable(false);
		tvRight.setClickable(false);
		tvLeft.setSingleLine(true);
		tvRight.setSingleLine(true);

		// Each child takes its drawable state from the button, so pressing anywhere on the row
		// switches the text colours, divider and icon selector together.
		tvLeft.setDuplicateParentStateEnabled(true);
		tvDivide.setDuplicateParentStateEnabled(true);
		tvRight.setDuplicateParentStateEnabled(true);
		m_rightLayout.setDuplicateParentStateEnabled(true);
		m_icon.setDuplicateParentStateEnabled(true);

		addView(tvLeft);
		addView(tvDivide);
		addView(m_rightLayout);
		m_rightLayout.addView(tvRight);
		m_rightLayout.addView(m_icon);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CcuComboTypeButton);

		// The first styled attribute is read as a pixel size; when absent, the text_size14
		// dimension is used, so both labels always get an explicit size.
		int textSize = a.getDimensionPixelSize(
				0,(int) res.getDimension(R.dimen.text_size14));
		
		if (textSize != -1)
		{
			LogLanrilix.d("ccu_combo_type_button_log", "android:textSize = " + textSize + "px");

			tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		
		// The second styled attribute is read as an int gravity, with CENTER when absent, and it
		// is applied to both texts.
		int gravity = a.getInt(1, Gravity.CENTER);
		
		if (gravity != -1)
		{
			/* 좌우 글자에 같은 정렬을 적용한다. */
			tvLeft.setGravity(gravity);
			tvRight.setGravity(gravity);
		}
		
		/* 좌측정렬 글자Button내에 빈공간이 0이 되도록 한다. */
		tvLeft.setVisibility(View.GONE);
		tvDivide.setVisibility(View.GONE);
		
		/* 버튼의 글자를 화면에 Display한다. */
		String strText = a.getString(3);
		
		if (strText != null)
		{
			setText(strText);
		}
		
		a.recycle();
    }
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
    	int action = ev.getAction();
    	
    	LogLanrilix.d("ccu_combo_type_button_log", "onInterceptTouchEvent Action(" + action + ")");
    	
    	// Action 1 is MotionEvent.ACTION_UP, so a click is fired when the finger lifts anywhere
    	// over the button.
    	if (1 == action) 
    	{
    		performClick();
    	}
    	
    	// Returning false never steals the gesture, so the children still receive every event.
    	return false;
    }

	public void setRightPadding(int nLeft,int iTop, int nRight, int nBottom) {
		
		if(tvRight != null){
			tvRight.setPadding(nLeft,iTop,nRight,nBottom);
		}
		
	}

	/**
	 * Changes only clickability, not the enabled state, so the drawable selectors do not show a
	 * disabled look.
	 */
	public void setEnable(boolean bEnable){
		setClickable(bEnable);
	}
	
	public void SetIconChange(int iResID) {
		m_icon.setBackgroundResource(iResID);
	}
}
