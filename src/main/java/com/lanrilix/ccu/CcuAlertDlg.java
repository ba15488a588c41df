/*
 * Builds a styled alert dialog from an inflated layout, and callers configure it through setters
 * before showing it. The constructor looks up the child views and hides both action buttons and
 * both separator lines, so no button appears until setPositiveButton or setNegativeButton is
 * called. Each setMessage overload writes the same text into two message views, one inside a
 * scroll view and one in a fixed layout, so setMsgCenterFixMode can swap between them without
 * losing the text. The size, margin and padding setters turn dp values into pixels through
 * GlobalDeviceData and replace the layout params of the main panel or the scroll view. Each button
 * click dismisses the dialog before it forwards to the stored callback.
 */
package com.lanrilix.ccu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrilix.gdata.GlobalDeviceData;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.observer.ObserverManager;
import com.seldabex.most.R;

public class CcuAlertDlg extends Dialog
{
    protected RelativeLayout m_rootLayout;
    protected View m_closeBtn;
    protected TextView m_titleText;
    protected LinearLayout m_msgLayout;
    protected TextView m_messageText;
    protected TextView m_messageText1;
    protected Button m_positiveButton;
    protected Button m_negativeButton;
    protected TextView m_bottomBtnLine;
    protected ScrollView m_scrollView;
    protected TextView m_bottomLine;

    /**
     * Counts calls to the two button setters; the divider between the buttons is shown when this
     * count reaches 2.
     */
    protected int m_nShowBtnCnt = 0;
    /**
     * Caller callbacks, each run after its button's own click handler has dismissed the dialog.
     */
    View.OnClickListener m_posOnClickCallback, m_negOnClickCallback, m_closeOnClickCallback;

    public CcuAlertDlg(Context context)
    {
        super(context, R.style.Dialog);

        // The layout is inflated in the constructor rather than in onCreate, so findViewById and
        // every setter work right after construction, before show().
        setContentView(R.layout.ccu_alert_dialog);

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.fullScreenLayout);
        // Applies the shared font once to the whole inflated tree; the setGlobalFont method below
        // is a separate walk over any group passed to it.
        GlobalStaticData.getInstance().setGlobalFont(getContext(), rootLayout);

        m_closeBtn = findViewById(R.id.closebtn);
        m_titleText = (TextView) findViewById(R.id.titleText);
        m_msgLayout = (LinearLayout) findViewById(R.id.messageLayoutView);
        m_messageText = (TextView) findViewById(R.id.messageTextView);
        m_messageText1 = (TextView) findViewById(R.id.messageTextView1);
        m_positiveButton = (Button) findViewById(R.id.positiveButton);
        m_negativeButton = (Button) findViewById(R.id.negativeButton);
        m_bottomBtnLine = (TextView) findViewById(R.id.bottombtnline);
        m_scrollView = (ScrollView) findViewById(R.id.messageScrollView);
        m_bottomLine = (TextView) findViewById(R.id.bottomline);

        // Init
        m_positiveButton.setVisibility(View.GONE);
        // With the line above, hides both buttons and both separators; the button setters show
        // them again as needed.
        m_negativeButton.setVisibility(View.GONE);
        m_bottomLine.setVisibility(View.GONE);
        m_bottomBtnLine.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    // 긴 텍스트의 경우 스크롤되도록 height를 고정한다.
    public void setLongMsgMode(boolean enable)
    {
        // Disabled calls do nothing, so passing false does not restore an earlier height.
        if (enable && m_scrollView != null)
        {            
            // A fixed height of 180 dp, turned into pixels, makes a long message scroll inside the
            // box instead of growing the dialog.
            int pixelH = (int) GlobalDeviceData.getInstance().getPxFromDPI(180.0f);
            // Copies the current width and height into new LinearLayout params and then overrides
            // only the height.
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(m_scrollView.getLayoutParams());
            Params.height = pixelH;

            m_scrollView.setLayoutParams(Params);
        }        
    }
    
    public void setWrapMsgMode(boolean enable)
    {
        if (enable && m_scrollView != null)
        {
            // Sets both the scroll view and the message text to WRAP_CONTENT so the dialog fits
            // the message, replacing any fixed height from the long-message modes.
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(m_scrollView.getLayoutParams());
            Params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            m_scrollView.setLayoutParams(Params);

            Params = new LinearLayout.LayoutParams(m_messageText.getLayoutParams());
            Params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            m_messageText.setLayoutParams(Params);
        }
    }

    // 필요 높이를 지정할 수 있음 (음수는 그대로 레이아웃 값으로 사용)
    public void setLongMsgMode2(boolean enable, float f_height)
    {
        if (enable && m_scrollView != null)
        {
            int pixelH;

            // Negative values are used as raw layout constants, so -1.0f becomes -1 (MATCH_PARENT)
            // and -2.0f becomes -2 (WRAP_CONTENT); other values are dp, so 120 goes through
            // getPxFromDPI(120).
            if(f_height < 0.0f)
                pixelH = (int) f_height;
            else
                pixelH = (int) GlobalDeviceData.getInstance().getPxFromDPI(f_height);

            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(m_scrollView.getLayoutParams());
            Params.height = pixelH;

            m_scrollView.setLayoutParams(Params);
        }
    }

    public void setMsgCenterFixMode()
    {
        // Swaps the scrolling message area for the fixed message layout; both show the same text
        // because setMessage writes to both views.
        m_scrollView.setVisibility(View.GONE);
        m_msgLayout.setVisibility(View.VISIBLE);
    }

    public void setFullMsgMode()
    {
        LinearLayout view = (LinearLayout) findViewById(R.id.dialogMainLayout);
        android.view.ViewGroup.LayoutParams param = view.getLayoutParams();
        // First stretches the main panel to fill its parent, using its existing params.
        param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(param);

        // Then rebuilds the params as RelativeLayout params with zero margins; width and height
        // are copied from param, so the MATCH_PARENT size carries over.
        ViewGroup.MarginLayoutParams srcParams = new ViewGroup.MarginLayoutParams(param);
        srcParams.setMargins(0, 0, 0, 0);

        RelativeLayout.LayoutParams newParam = new RelativeLayout.LayoutParams(srcParams);
        view.setLayoutParams(newParam);
    }

    public void setGlobalFont(ViewGroup root)
    {
        // Depth-first walk: text widgets get the shared typeface, and any other ViewGroup is
        // walked in turn.
        for (int i = 0; i < root.getChildCount(); i++)
        {
            View v = root.getChildAt(i);

            if (v instanceof TextView)
            {
                TextView tv = (TextView) v;
                tv.setTypeface(GlobalStaticData.getInstance().getTypefaceLanrilix(ObserverManager.getObserverRoot()));
            }
            else if (v instanceof EditText)
            {
                EditText et = (EditText) v;
                et.setTypeface(GlobalStaticData.getInstance().getTypefaceLanrilix(ObserverManager.getObserverRoot()));
            }
            else if (v instanceof Button)
            {
                Button btn = (Button) v;
                btn.setTypeface(GlobalStaticData.getInstance().getTypefaceLanrilix(ObserverManager.getObserverRoot()));
            }
            else if (v instanceof ViewGroup)
                setGlobalFont((ViewGroup) v);
        }
    }

    public void setTitle(String title)
    {
        m_titleText.setText(title);
    }

    public void setMessage(String message)
    {
        // Both message views get the same text so either display mode shows it; the span overloads
        // below keep their styling.
        m_messageText.setText(message);
        m_messageText1.setText(message);
    }
    
    public void setMessage(SpannableString message)
    {
        m_messageText.setText(message);
        m_messageText1.setText(message);
    }
    
    public void setMessage(SpannableStringBuilder message)
    {
        m_messageText.setText(message);
        m_messageText1.setText(message);
    }

    public void setTextSize(float size)
    {
        // Sets the size in sp on the scrolling message view only; m_messageText1 keeps the size
        // set in the layout.
        if (m_messageText != null)
            m_messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);            
    }

    public void setPopupWidth(float width)
    {
        LinearLayout view = (LinearLayout) findViewById(R.id.dialogMainLayout);
        android.view.ViewGroup.LayoutParams param = view.getLayoutParams();
       
        // Negative widths pass through as layout constants, such as -1 for MATCH_PARENT; other
        // widths are dp times real density, truncated, so 300 at density 2.75 gives 825 px.
        if (width < 0)
            param.width = (int) width;
        else
            param.width = (int) (width * GlobalDeviceData.getInstance().getRealDensity());
        view.setLayoutParams(param);
    }
    
    public void setPopupMargin(float left, float top, float right, float bottom)
    {
        LinearLayout view = (LinearLayout) findViewById(R.id.dialogMainLayout);
        // Margins need MarginLayoutParams; the result is rebuilt as RelativeLayout params that
        // carry the size and the new margins.
        ViewGroup.MarginLayoutParams srcParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
      
        // Each margin is dp times real density, truncated toward zero, so 10.5 at density 2.0
        // gives 21 px.
        int nLeft = (int) (left * GlobalDeviceData.getInstance().getRealDensity());
        int nTop = (int) (top * GlobalDeviceData.getInstance().getRealDensity());
        int nRight = (int) (right * GlobalDeviceData.getInstance().getRealDensity());
        int nBottom = (int) (bottom * GlobalDeviceData.getInstance().getRealDensity());
        srcParams.setMargins(nLeft, nTop, nRight, nBottom);

        RelativeLayout.LayoutParams newParam = new RelativeLayout.LayoutParams(srcParams);
        view.setLayoutParams(newParam);
    }

    public void setMsgPadding(float left, float top, float right, float bottom)
    {
        // Padding goes on the scroll view, so it insets the message inside the scrolling area;
        // values are converted the same way as the margins.
        if (m_scrollView != null)
        {
            int nLeft = (int) (left * GlobalDeviceData.getInstance().getRealDensity());
            int nTop = (int) (top * GlobalDeviceData.getInstance().getRealDensity());
            int nRight = (int) (right * GlobalDeviceData.getInstance().getRealDensity());
            int nBottom = (int) (bottom * GlobalDeviceData.getInstance().getRealDensity());

            m_scrollView.setPadding(nLeft, nTop, nRight, nBottom);
        }
    }

    public void setMsgGravity(int gravity)
    {
        m_messageText.setGravity(gravity);
    }

    public void setPositiveBtnTextColor(int textColor)
    {
        m_positiveButton.setTextColor(textColor);
    }

    public void setPositiveButton(String text, final View.OnClickListener callback)
    {
        m_positiveButton.setVisibility(View.VISIBLE);
        // The line above the buttons appears as soon as either button is set.
        m_bottomLine.setVisibility(View.VISIBLE);
        m_positiveButton.setText(text);
        ++m_nShowBtnCnt;

        // For example, setPositiveButton followed by setNegativeButton brings the count to 2 and
        // shows the divider between them.
        if (m_nShowBtnCnt == 2)
            m_bottomBtnLine.setVisibility(View.VISIBLE);

        // Stored in a field that the anonymous listener reads at click time; with a null callback
        // the button still closes the dialog.
        m_posOnClickCallback = callback;
        m_positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Hides and then dismisses before running the callback, so the callback runs with
                // the dialog already closed; it receives the button as its view.
                hide();
                dismiss();
                if (m_posOnClickCallback != null)
                    m_posOnClickCallback.onClick(m_positiveButton);
            }
        });
    }

    public void setButtonBackgroundDrawable(boolean visible, int resid)
    {
        // true targets the positive button and false the negative one; resid must be a drawable
        // resource id.
        if (visible)
            m_positiveButton.setBackgroundDrawable(getContext().getResources().getDrawable(resid));
        else
            m_negativeButton.setBackgroundDrawable(getContext().getResources().getDrawable(resid));
    }

    public void setNegativeButton(String text, final View.OnClickListener callback)
    {
        m_negativeButton.setVisibility(View.VISIBLE);
        m_bottomLine.setVisibility(View.VISIBLE);
        m_negativeButton.setText(text);
        ++m_nShowBtnCnt;

        if (m_nShowBtnCnt == 2)
            m_bottomBtnLine.setVisibility(View.VISIBLE);

        m_negOnClickCallback = callback;
        m_negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Unlike the positive button, this handler only calls dismiss() before the
                // callback.
                dismiss();
                if (m_negOnClickCallback != null)
                    m_negOnClickCallback.onClick(m_negativeButton);
            }
        });
    }

    public void setCloseButton(final View.OnClickListener callback)
    {
        // The close button is made visible here; its handler dismisses first and then passes the
        // close view to the callback.
        m_closeBtn.setVisibility(View.VISIBLE);

        m_closeOnClickCallback = callback;
        m_closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
                if (m_closeOnClickCallback != null)
                    m_closeOnClickCallback.onClick(m_closeBtn);
            }
        });
    }

}
