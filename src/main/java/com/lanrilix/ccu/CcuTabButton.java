/*
 * Draws a tab label itself rather than through the Button's own text. The setters store the label,
 * font size, line mode, selection and color choice, and onDraw paints them into the bounds that
 * onLayout records. Text color comes from the selection state and, for a selected color tab, from
 * a color type. In tab order change mode, the label gets one fixed color, with left and right
 * arrow bitmaps at the edges; setTabOrderChangeMode loads those bitmaps. Nothing is drawn until a
 * layout pass has given a positive width and height.
 */
package com.lanrilix.ccu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanrilix.gdata.GlobalDeviceData;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.util.DrawHelper;
import com.seldabex.most.R;

// 탭 버튼 클래스
public class CcuTabButton extends Button {

    /**
     * Size and full-area rectangle in view-local coordinates, refreshed only when onLayout reports
     * a change; while either size is still 0, onDraw draws nothing.
     */
    private int m_nWidth = 0;
    private int m_nHeight = 0;
    /**
     * Zero means unset, and onDraw then uses size 16.
     */
    private int miFontSize = 0;     // 폰트 사이즈 설정값
    private Rect m_rcMain = new Rect();
    /**
     * Arrow icons for tab order change mode; each is decoded once and then reused.
     */
    private Bitmap m_bmpLeft = null;
    private Bitmap m_bmpRight = null;
    private String m_sText = "";              // 버튼 텍스트
    private boolean m_bSubTab = false;              // 서브 탭 여부
    private boolean m_bSelected = false;
    private boolean m_bSetup = false;               // 설정 탭
    private boolean m_bColorTab = false;            // 컬러 설정 모드 사용여부
    /**
     * Read only when the tab is both selected and a color tab.
     */
    private int m_nColorType = 0;               // 컬러 설정 값
    private Bitmap m_bmpSetup;
    private boolean m_bTabOrderChangeMode = false;  // 위치 편집 모드 여부
    /**
     * When true, the text spans m_nMultiLine lines and is not ellipsized; when false, it is
     * ellipsized to fit one line.
     */
    private boolean m_bMultiLine = false;
    private int m_nMultiLine = 1;

    public CcuTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorTab(boolean bColorTab, int nColorType) {
        this.m_bColorTab = bColorTab;
        this.m_nColorType = nColorType;
    }

    /**
     * Stores the label that onDraw paints, not the Button's own text; no redraw is requested, so
     * the new text shows on the next draw.
     */
    public void setText(String text) {
        m_sText = text;
    }
    /** 버튼 text 반환 */
    public String getText() {
        return m_sText;
    }

    public void setSubTab(boolean bSub) {
        m_bSubTab = bSub;
    }

    public void setFontSize(int setFontSize) {
        miFontSize = setFontSize;
    }

    public void setMutiLine( boolean bMultiline, int nMultiLine ) {
        this.m_bMultiLine = bMultiline;
        this.m_nMultiLine = nMultiLine;
    }

    /**
     * Keeps the selection in this class's own flag and invalidates, so the color change is painted
     * right away.
     */
    public void setSelected(boolean selected) {
        m_bSelected = selected;
        invalidate();
    }

    public void setSetup() {
    }
    
    /**
     * The null checks mean each arrow bitmap is decoded only on the first call, before onDraw
     * needs it in this mode.
     */
    public void setTabOrderChangeMode(boolean bChangeMode) {
        m_bTabOrderChangeMode = bChangeMode;

        if (m_bmpLeft == null)
            m_bmpLeft = BitmapFactory.decodeResource(getResources(), R.drawable.icon_move1_left);

        if (m_bmpRight == null)
            m_bmpRight = BitmapFactory.decodeResource(getResources(), R.drawable.icon_move1_right);

        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The rectangle starts at 0,0 because canvas drawing in onDraw uses view-local
        // coordinates.
        if (changed) {
            m_nWidth = (right - left);
            m_nHeight = (bottom - top);
            m_rcMain.set(0, 0, m_nWidth, m_nHeight);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first layout both sizes are 0, so drawing is skipped.
        if (m_nWidth <= 0 || m_nHeight <= 0)
            return;

        Paint pPaint = GlobalStaticData.getInstance().getPaintBack(getContext());
        pPaint.setColor(Color.TRANSPARENT);
        canvas.drawRect(m_rcMain, pPaint);

        String sText = m_sText;

        // 14 dp scaled by the device density; at density 3.0 this is 42 px.
        int nIconWidth = (int)(14.0f * GlobalDeviceData.getInstance().getRealDensity());
        int nSize = 16;
        if (0 != miFontSize)
            nSize = miFontSize;
        Rect rcDraw = new Rect(m_rcMain.left, m_rcMain.top, m_rcMain.right, m_rcMain.bottom);
        // For a setup tab, the text area starts after the icon plus a 2 dp gap, e.g. 42 + 6 = 48
        // px at density 3.0.
        if (m_bSetup) {
            rcDraw.left += nIconWidth + (int) (2.0f * GlobalDeviceData.getInstance().getRealDensity());
        }

        if (!m_bMultiLine)
            sText = DrawHelper.getEllipsizeText(getContext(), canvas, m_sText, nSize, rcDraw);

        // Each drawing branch returns the drawn text width, which the setup icon placement at the
        // end needs.
        int nTextWidth;
        if (m_bTabOrderChangeMode) {
            int nCol = getResources().getColor(R.color.Color01);

            if (m_bMultiLine)
                nTextWidth = DrawHelper.drawTextMultiLine(getContext(), canvas, sText, m_nMultiLine, Paint.Align.CENTER, nSize, nCol, rcDraw, 0);
            else
                nTextWidth = DrawHelper.drawCenterVerticalText(getContext(), canvas, sText, Paint.Align.CENTER, nSize, nCol, rcDraw);

            // Each arrow box is 10 dp wide and 10 dp tall, centered vertically on the text area
            // and pinned to the left or right edge.
            Rect rcDrawLeft = new Rect(m_rcMain.left,
                    rcDraw.centerY() - (int) (5.0f * GlobalDeviceData.getInstance().getRealDensity()),
                    m_rcMain.left + (int) (10.0f * GlobalDeviceData.getInstance().getRealDensity()),
                    rcDraw.centerY() + (int) (5.0f * GlobalDeviceData.getInstance().getRealDensity()));
            DrawHelper.drawBitmapW(canvas, m_bmpLeft, rcDrawLeft);

            Rect rcDrawRight = new Rect(m_rcMain.right - (int) (10.0f * GlobalDeviceData.getInstance().getRealDensity()),
                    rcDraw.centerY() - (int) (5.0f * GlobalDeviceData.getInstance().getRealDensity()),
                    m_rcMain.right, rcDraw.centerY() + (int) (5.0f * GlobalDeviceData.getInstance().getRealDensity()));
            DrawHelper.drawBitmapW(canvas, m_bmpRight, rcDrawRight);
        }
        else {
            int nCol;
            if (m_bSelected) {
                if (m_bColorTab) {
                    // Types 0 to 3 each map to their own color resource; any other value uses
                    // Color01, the same color as a tab that is not a color tab.
                    if (m_nColorType == 0)
                        nCol = getResources().getColor(R.color.Color01);
                    else if (m_nColorType == 1)
                        nCol = getResources().getColor(R.color.Color12);
                    else if (m_nColorType == 2)
                        nCol = getResources().getColor(R.color.Color13);
                    else if (m_nColorType == 3)
                        nCol = getResources().getColor(R.color.Color14);
                    else
                        nCol = getResources().getColor(R.color.Color01);
                } else
                    nCol = getResources().getColor(R.color.Color01);


                if (m_bMultiLine)
                    nTextWidth = DrawHelper.drawTextMultiLine(getContext(), canvas, sText, m_nMultiLine, Paint.Align.CENTER, nSize, nCol, rcDraw, 0);
                else
                    nTextWidth = DrawHelper.drawCenterVerticalText(getContext(), canvas, sText, Paint.Align.CENTER, nSize, nCol, rcDraw);
            } else {
                // Unselected tabs use Color04, except setup tabs, which keep Color01.
                if (m_bSetup)
                    nCol = getResources().getColor(R.color.Color01);
                else
                    nCol = getResources().getColor(R.color.Color04);

                if (m_bMultiLine)
                    nTextWidth = DrawHelper.drawTextMultiLine(getContext(), canvas, sText, m_nMultiLine, Paint.Align.CENTER, nSize, nCol, rcDraw, 0);
                else
                    nTextWidth = DrawHelper.drawCenterVerticalText(getContext(), canvas, sText, Paint.Align.CENTER, nSize, nCol, rcDraw);
            }
        }

        if (m_bSetup) {
            // Centers text and icon as one group: width 300, text 120 and icon 42 give a left edge
            // of (300 - 120 - 42) / 2 = 69.
            int nDrawLeft = m_rcMain.left + (m_nWidth - nTextWidth - nIconWidth) / 2; //texbutton 가운데에 정렬되도록
            // The icon box is 14 dp wide and runs from 8 dp above to 6 dp below the vertical
            // center.
            Rect rcDrawRight = new Rect(nDrawLeft,
                    m_rcMain.centerY() - (int) (8.0f * GlobalDeviceData.getInstance().getRealDensity()),
                    (int) (14.0f * GlobalDeviceData.getInstance().getRealDensity()) + nDrawLeft,
                    m_rcMain.centerY() + (int) (6.0f * GlobalDeviceData.getInstance().getRealDensity()));
            DrawHelper.drawBitmapW(canvas, m_bmpSetup, rcDrawRight);
        }
    }
}
