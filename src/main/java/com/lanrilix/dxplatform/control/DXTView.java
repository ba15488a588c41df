/*
 * Wraps an Android TextView held in m_View as a scriptable text control, giving typed setters and
 * getters for text, size, colour, alignment, shadow, typeface and measurement. OnScriptCall maps
 * script call indices to those methods, reads arguments from the Lua stack L, and passes unknown
 * indices on to the base class. InitWithSpecTable applies text defaults after base initialisation.
 * m_textColor records the last solid colour set through setTextColor; neither setTextColors nor
 * setTextColorSpan changes it. Apart from getText and the size getter in OnScriptCall, the methods
 * assume m_View already exists.
 */
package com.lanrilix.dxplatform.control;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.DXPlatformAdapter;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.frame.DXDevice;

public abstract class DXTView extends DXBase
{
	public DXColor m_textColor;
	private static final int DEFAULT_TEXT_SIZE = 10;
	
	public DXTView(DXLayout pid)
	{
		super(pid);
		
		m_textColor = new DXColor();
	}
	
	public void setText(String text) 
	{
		String prevText = getText();
		// When the text matches, the view keeps its current content, including any colour span
		// applied by setTextColorSpan.
		if (!text.equals(prevText)) 
		{
			((TextView)m_View).setText(text);
		}
		
	}

	/**
	 * Colours the characters from begin up to end, but not including end, in the current plain
	 * text, so any earlier spans are lost. For example, "Hello" with begin 1 and end 3 colours
	 * "el". Indices outside the text make setSpan throw IndexOutOfBoundsException.
	 */
	public void setTextColorSpan(DXColor color, int begin, int end)
	{
		SpannableStringBuilder SSB;
		SSB = new SpannableStringBuilder();
		CharSequence csText;
		String sText = getText();
		csText = sText;

		SpannableString SS;
		SS = new SpannableString(csText);   

		SS.setSpan(new ForegroundColorSpan(color.getColor()), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SSB.append(SS);

		((TextView)m_View).setText(SSB);		
	}
	
	public String getText() 
	{
		if( m_View == null )
			return "";
		
		String text = ((TextView)m_View).getText().toString();
		return text;
	}
	
	public int getTextSize() 
	{
		// Reads back in sp, the unit setTextSize uses, rounded to whole sp.
		float fSize = ((TextView)m_View).getTextSize() / m_View.getResources().getDisplayMetrics().scaledDensity;
		// For example, 30 px at a scaledDensity of 2 gives 15.
		return Math.round(fSize);
	}
	
	public void setTextSize(int size) 
	{
		// The stored m_nTextSize is not read back here; getTextSize measures the view instead.
		m_nTextSize = size;
		((TextView)m_View).setTextSize(size);
	}
	
	public int getTextColor()
	{
		return m_textColor.getColor();
	}
	
	public void setTextColor(int alpha, int red, int green, int blue)
	{
		// Copying the channels into m_textColor lets getTextColor and script call 79 report this
		// colour.
		m_textColor.m_alpha = alpha;
		m_textColor.m_red = red;
		m_textColor.m_green = green;
		m_textColor.m_blue = blue;
		
		((TextView)m_View).setTextColor(m_textColor.getColor());
	}

	public void setTextColor(DXColor color)
	{
		m_textColor.m_alpha = color.m_alpha;
		m_textColor.m_red = color.m_red;
		m_textColor.m_green = color.m_green;
		m_textColor.m_blue = color.m_blue;
		
		((TextView)m_View).setTextColor(m_textColor.getColor());		
	}	
	
	/**
	 * Builds a two-entry ColorStateList in which the first colour applies when the chosen state is
	 * absent and the second when it is present. Type 4 reverses the order, so m_color2 becomes the
	 * disabled colour. Any other type keeps the selected pair built on the next line.
	 */
	public void setTextColors(DXColor m_color1, DXColor m_color2, int type)
	{
		int [][] sta = new int[][]{ new int[]{-android.R.attr.state_selected}, new int[]{android.R.attr.state_selected}};
		int [] colors = new int[] { m_color1.getColor(), m_color2.getColor() };
		

		switch (type)
		{

		case 1: // selected
			sta[0][0] = -android.R.attr.state_selected;
			sta[1][0] = android.R.attr.state_selected;
			break;

		case 2: // pressed
			sta[0][0] = -android.R.attr.state_pressed;
			sta[1][0] = android.R.attr.state_pressed;
			break;			

		case 3: // focused
			sta[0][0] = -android.R.attr.state_focused;
			sta[1][0] = android.R.attr.state_focused;
			break;	

		case 4: // disabled
			sta[0][0] = android.R.attr.state_enabled;
			sta[1][0] = -android.R.attr.state_enabled;
			break;
		}
		
		ColorStateList colorState = new ColorStateList(sta, colors);
		((TextView)m_View).setTextColor(colorState);
		
	}
	
	/**
	 * Values 1 to 9 form a 3x3 grid read row by row from top left. Any other value, including 0,
	 * keeps Gravity.CENTER.
	 */
	public void setTextAlign(int align) 
	{
		int grav = Gravity.CENTER;
		switch (align) {
			case 1: // top left
				grav = (Gravity.TOP | Gravity.LEFT);
				break;
		
			case 2: // top
				grav = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				break;

			case 3: // top right
				grav = (Gravity.TOP | Gravity.RIGHT);
				break;

			case 4: // left
				grav = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
				break;

			case 5: // center
				grav = (Gravity.CENTER);
				break;

			case 6: // right
				grav = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				break;

			case 7: // bottom left
				grav = (Gravity.BOTTOM | Gravity.LEFT);
				break;

			case 8: // bottom
				grav = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				break;

			case 9: // bottom right
				grav = (Gravity.BOTTOM | Gravity.RIGHT);
				break;
		}		

		((TextView)m_View).setGravity(grav);
	}
	
	public void setShadow(int radius, int dx, int dy, DXColor color)
	{
		((TextView)m_View).setShadowLayer(radius, dx, dy, color.getColor());
	}
	
	/**
	 * Needs m_View to be a DXTextViewChild; any other view type makes the cast throw
	 * ClassCastException.
	 */
	public void setAutoTextSize(boolean autoFit) {
		((DXTextViewChild) m_View).setAutoSize(autoFit);
	}
	
	/**
	 * Case 4 builds a bold Typeface from the custom font. Case 5 passes the style to TextView,
	 * which can synthesise bold when the font has no bold face.
	 */
	public void setTypeFace(int type) 
	{
		m_nTypeface = type;
		switch (type) 
		{
			case 0: // default
				((TextView)m_View).setTypeface(Typeface.create((String)null, Typeface.NORMAL));
				break;			
			case 1: // bold
				((TextView)m_View).setTypeface(Typeface.create((String)null, Typeface.BOLD));
				break;				
			case 2: // italic
				((TextView)m_View).setTypeface(Typeface.create((String)null, Typeface.ITALIC));
				break;				
			case 3: // Lanrilix font
				((TextView)m_View).setTypeface(DXPlatformAdapter.GetLanrilixTypeface());
				break;
			case 4: // Lanrilix font, bold variant
				((TextView)m_View).setTypeface(Typeface.create(DXPlatformAdapter.GetLanrilixTypeface(), Typeface.BOLD));
				break;
			case 5: // Lanrilix font with bold style
				((TextView)m_View).setTypeface(DXPlatformAdapter.GetLanrilixTypeface(),Typeface.BOLD);
				break;
			default:
				((TextView)m_View).setTypeface(Typeface.create((String)null, Typeface.NORMAL));
				break;
		}
	}	

	public void setEllipse() 
	{
		((TextView)m_View).setEllipsize(TextUtils.TruncateAt.END);
	}
	
	/**
	 * Paint measures the text in pixels; the result is converted to dp and truncated.
	 */
	public int getTextWidth() 
	{
		Paint paint = ((TextView)m_View).getPaint();
		float width = paint.measureText(((TextView)m_View).getText().toString());
		return (int)DXDevice.PixelToDP(width);
	}
	
	public int getTextHeight() 
	{
		Rect bounds = new Rect();
		Paint paint = ((TextView)m_View).getPaint();
		// Takes the tight bounds of the drawn glyphs across the whole text, so the result is the
		// ink height rather than the line height.
		paint.getTextBounds(((TextView)m_View).getText().toString(), 0, ((TextView)m_View).length(), bounds);
		return (int)DXDevice.PixelToDP(bounds.height());
	}	
	
	@Override
	public int OnScriptCall(int scriptIndex, int dxIndex) 
	{
		// Several indices trigger the same action; each group is listed under its first index.
		switch (dxIndex) 
		{
		case 109: // set text
		case 117:
		case 123:
		case 165:
		case 171:
		case 187:
			setText(L.toString(-1));
			return 0;
		case 110: // get text
		case 118:
		case 124:
		case 166:
		case 172:
		case 188:
			L.pushString(getText());
			return 1;			
		case 76: // set text size
			// The cast truncates, so 12.7 becomes 12.
			setTextSize((int)(float)L.toNumber(-1));
			return 0;
		case 77: // get text size
			// Pushes nil rather than reading a size when no view exists yet.
			if (m_View != null) 
				L.pushNumber(getTextSize());
			else
				L.pushNil();				
			return 1;
		case 78: // set text color from an RGB table
			// Alpha is fixed at 255, so a script cannot set a translucent text colour this way.
			setTextColor(255, DXLuaEngine.GetIntField(L, -1, "red"), DXLuaEngine.GetIntField(L, -1, "green"), DXLuaEngine.GetIntField(L, -1, "blue"));
			return 0;
		case 79: // push text color as an RGB table
			return m_textColor.PushRGBColorToLuaTable(L);

		case 111: // set text alignment
		case 119:
		case 125:
		case 167:
		case 173:
		case 189:
		case 281:
			setTextAlign((int)L.toNumber(-1));
			return 0;
			
		case 84: // set typeface
			setTypeFace(L.toInteger(-1));
			return 0;
			
		case 298: // get text width
		case 336:
			L.pushNumber(getTextWidth());
			return 1;
		case 299: // get text height
		case 337:
			L.pushNumber(getTextHeight());
			return 1;	

		case 294: // ellipsize at end
			setEllipse();
			return 0;
			
		case 116: // drop shadow
		case 122:
		case 128:
		case 147:
		case 170:
		case 176:
		case 194:
		case 199:
			{
				// Expects radius, dx, dy and a colour table to be pushed in that order, so the
				// table is at -1.
				int radius = L.toInteger(-4);
				int dx = L.toInteger(-3);
				int dy = L.toInteger(-2);
				
				DXColor color = new DXColor();
				color.m_alpha = DXLuaEngine.GetIntField(L, -1, "alpha");
				color.m_red = DXLuaEngine.GetIntField(L, -1, "red");
				color.m_green = DXLuaEngine.GetIntField(L, -1, "green");
				color.m_blue = DXLuaEngine.GetIntField(L, -1, "blue");
				
				setShadow(radius, dx, dy, color);
			}
			return 0;
		case 300: // auto text size
			boolean autoFit = L.toBoolean(-1);
			setAutoTextSize(autoFit);
			return 0;			
		case 301: // color a text range
		case 302:
		{
			// Expects a colour table, then begin, then end. Alpha is not read and keeps DXColor's
			// default.
			int begin = L.toInteger(-2);
			int end = L.toInteger(-1);
			
			DXColor color = new DXColor();
			color.m_red = DXLuaEngine.GetIntField(L, -3, "red");
			color.m_green = DXLuaEngine.GetIntField(L, -3, "green");
			color.m_blue = DXLuaEngine.GetIntField(L, -3, "blue");
			
			setTextColorSpan(color, begin, end);
		}
			return 0;
        case 324: // IME action
        case 325:
        {
            int option = (int)L.toNumber(-1);
            int actualOption = EditorInfo.IME_ACTION_DONE;

            // 2 maps to Next, 3 to Search, and any other value to Done.
            switch (option) {
                case 2:
                    actualOption = EditorInfo.IME_ACTION_NEXT;
                    break;

                case 3:
                    actualOption = EditorInfo.IME_ACTION_SEARCH;
                    break;

                default:
                    actualOption = EditorInfo.IME_ACTION_DONE;
                    break;
            }

            ((TextView)m_View).setImeOptions(actualOption);
            return 0;
        }
		case 114: // unselected / selected text colors
		{
			DXColor m_color1 = new DXColor();
			DXColor m_color2 = new DXColor();
			
			// The top table (-1) is the selected colour and the one below it (-2) is the
			// unselected colour; both then go to setTextColors as type 1.
			m_color2.m_red = DXLuaEngine.GetIntField(L, -1, "red");
			m_color2.m_green = DXLuaEngine.GetIntField(L, -1, "green");
			m_color2.m_blue = DXLuaEngine.GetIntField(L, -1, "blue");

			m_color1.m_red = DXLuaEngine.GetIntField(L, -2, "red");
			m_color1.m_green = DXLuaEngine.GetIntField(L, -2, "green");
			m_color1.m_blue = DXLuaEngine.GetIntField(L, -2, "blue");
			
			setTextColors(m_color1, m_color2, 1);
			return 0;
		}	
		
		case 322: // input length limit
        case 323:
		{
			int limit = (int)L.toNumber(-1);
			// Replaces any filters the view already had with this single length limit.
			InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(limit);
            ((TextView)m_View).setFilters(FilterArray);
			return 0;
		}
		}
		
		// Indices not handled here fall through to DXBase.
		return super.OnScriptCall(scriptIndex, dxIndex);
	}
	
	@Override
	public void InitWithSpecTable(DXSpecTable specTable, LuaState L) 
	{	
		// Base initialisation runs first; a null spec table then skips all the text defaults.
		super.InitWithSpecTable(specTable, L);
		

		if( specTable == null )
			return;
		
		// Without a colour in the spec table, the text defaults to opaque black.
		if (specTable.textColor != null) 
			setTextColor(specTable.textColor);
		else
			setTextColor(255, 0,0,0);
		
		// A size of 0 means not given, so the size falls back to DEFAULT_TEXT_SIZE in sp.
		if( specTable.textSize != 0 )
			setTextSize(specTable.textSize);
		else
			setTextSize(DEFAULT_TEXT_SIZE);
	
		// An alignment of 0 means not given, so the text falls back to centre (5).
		if (specTable.align != 0) 
			setTextAlign(specTable.align);
		else
		{
			setTextAlign(5);
		}
		
		if( specTable.typeface != null )
		{
			if( specTable.typeface.equals("") == false )
			{
			}
		}		
	}	
}
