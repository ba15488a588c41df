/*
 * Shrinks the text size in 1-pixel steps from a maximum down to a floor until the text fits the
 * view's width, less its padding and left and right compound drawables. The fit runs again when
 * the text, the width, a measure pass or the maximum size changes. An optional callback receives
 * the text's width at the final size.
 */
package com.lanrilix.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

// 뷰 너비에 맞추어 폰트 크기를 줄임.
public class FontFitTextView extends TextView {
	float minTextSize;
	float maxTextSize;

	public FontFitTextView(Context context) {
		super(context);
		init();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The maximum is whatever text size the view has at construction, in pixels; the floor is
		// a fixed 6 px.
		maxTextSize = getTextSize();
		minTextSize = 6f;
	}
	private void refitText(String text, int textWidth) {
		// A width of 0, as before the first layout, skips fitting; onSizeChanged and onMeasure
		// repeat the fit once a width is known.
		if (textWidth > 0) {
			int availableWidth = 0;
			availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
			Drawable[] drawables = getCompoundDrawables();
			if (drawables != null) {
				// getCompoundDrawables returns left, top, right and bottom, so indexes 0 and 2 are
				// the drawables that take horizontal space.
				if (drawables[0] != null)
					availableWidth -= drawables[0].getBounds().width();
				if (drawables[2] != null)
					availableWidth -= drawables[2].getBounds().width();
			}
		
			float trySize = maxTextSize;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);

			// Each step sets the paint to the new size before measuring again. With a maximum of
			// 7.5 and a floor of 6, a too-wide text tries 6.5, then 5.5 falls to the floor, so 6
			// is used even if the text still overflows.
			while ((trySize > minTextSize) && (getPaint().measureText(text) > availableWidth)) {
				trySize -= 1;
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}
				setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
			}
			// Applies the size once more so the floor chosen at the break also takes effect.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
			if(m_refitCallback!=null){
				m_refitCallback.WidthChanged(getPaint().measureText(text));
			}
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		refitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Uses the size from the width spec, which can be 0 for an unspecified spec; refitText
		// then does nothing.
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		refitText(this.getText().toString(), parentWidth);
	}
	
	//text width changed callback
	public interface RefitCallback{
		void WidthChanged(float width);
	}
	/**
	 * Null unless set; when set, it gets the text's measured width after every fit that runs.
	 */
	public RefitCallback m_refitCallback;
	
	public float getMinTextSize() {
		return minTextSize;
	}
	/**
	 * Only stores the floor; it applies at the next fit.
	 */
	public void setMinTextSize(int size) {
		minTextSize = size;;
	}
	public float getMaxTextSize() {
		return maxTextSize;
	}
	public void setTextMaxSize(float size) {
		// An unchanged maximum returns early, avoiding a refit and the callback.
		if(maxTextSize == size){
			return;
		}
		maxTextSize = size;
		refitText(this.getText().toString(), this.getWidth());
	}
}
