/*
 * Shows a dialog of twenty color buttons, lets the user pick one, and reports the pick for one
 * caller-supplied index. The constructor builds the twenty-color palette first and then the
 * buttons, since each button takes its color from the palette at the same position. After
 * construction a caller registers a listener with SetCallBackListener and passes the current color
 * with SetLineColor, which highlights the nearest palette entry. A click on a color button sends
 * that button's color to the listener, unless it equals the current color, and the dialog then
 * closes either way.
 */
package com.lanrilix.mobilechart.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.mobilechart.common.ChartSettingDlgType;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.R;

import java.util.ArrayList;

public class ChartColorPickerDlg extends Dialog implements View.OnClickListener {
    protected View m_close = null;
    private TextView m_titleTextView;
    private ArrayList<ChartColorPickerColorButton> m_buttonList;

    /**
     * Color given by SetLineColor; onClick compares the clicked color with it, so picking the
     * current color again sends no change.
     */
    private int m_nSelectedColor;
    int m_selectedColorIndex = 0;
    /**
     * Caller's index from SetLineColor, returned unchanged as the second argument of OnChangeData.
     */
    private int m_nIndex;


    private IChartSettingListener m_listener = null;
    /**
     * Palette in button order; a button's list position is also its palette position.
     */
    private ArrayList<Integer> m_colorList;

    public ChartColorPickerDlg(Context context, int theme) {
        super(context, theme);
        BuildInitUI();
    }

    /**
     * BuildInitialData must run before BuildColorButtons, which reads m_colorList; the constructor
     * calls this, so buttons exist before SetLineColor or SetSelectedIndex is used.
     */
    public void BuildInitUI() {
        BuildInitialData();
        setContentView(R.layout.chartsetting_color_select);
        // Window attributes are changed after setContentView so the dialog fills the full screen
        // height.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        m_titleTextView = (TextView) findViewById(R.id.title);
        GlobalStaticData.SetFontLanrilixWithServiceCheck(m_titleTextView, getContext());

        m_close = findViewById(R.id.close);
        // The close button only dismisses; the listener is not notified.
        m_close.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        BuildColorButtons();
    }

    void BuildColorButtons() {
        m_buttonList = new ArrayList<ChartColorPickerColorButton>();

        // Buttons are added in layout order, and SetSelectedIndex and GetMostSimilarColorIndex
        // rely on that order.
        ChartColorPickerColorButton btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button1);

        m_buttonList.add(btnTemp);

        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button2);
        m_buttonList.add(btnTemp);

        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button3);
        m_buttonList.add(btnTemp);

        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button4);
        m_buttonList.add(btnTemp);

        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button5);
        m_buttonList.add(btnTemp);
        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button6);
        m_buttonList.add(btnTemp);
        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button7);
        m_buttonList.add(btnTemp);

        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button8);
        m_buttonList.add(btnTemp);
        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button9);
        m_buttonList.add(btnTemp);
        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button10);
        m_buttonList.add(btnTemp);

        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button11);
        m_buttonList.add(btnTemp);
        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button12);
        m_buttonList.add(btnTemp);
        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button13);
        m_buttonList.add(btnTemp);

        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button14);
        m_buttonList.add(btnTemp);
        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button15);
        m_buttonList.add(btnTemp);
        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button16);
        m_buttonList.add(btnTemp);

        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button17);
        m_buttonList.add(btnTemp);
        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button18);
        m_buttonList.add(btnTemp);
        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button19);
        m_buttonList.add(btnTemp);

        btnTemp = (ChartColorPickerColorButton) findViewById(R.id.color_button20);
        m_buttonList.add(btnTemp);


        //색상표보다 버튼이 많으면 마지막 색을 이어서 쓴다
        int nTempColor = Color.RED;
        for (int i = 0; i < m_buttonList.size(); i++) {
            btnTemp = m_buttonList.get(i);

            // With 20 palette entries and 20 buttons, button i gets entry i; if the palette were
            // shorter, later buttons would keep the last color read, and RED is used only when the
            // palette is empty.
            if (m_colorList.size() > i) {
                nTempColor = m_colorList.get(i);
            }
            // Every color button shares this dialog's onClick.
            btnTemp.setOnClickListener(this);

            btnTemp.SetButtonColor(nTempColor);
        }

    }


    public void SetCallBackListener(IChartSettingListener lisenter) {
        m_listener = lisenter;
    }

    public void BuildInitialData() {
        //색상표를 구성한다
        m_colorList = new ArrayList<Integer>();
        // Reordering or adding entries here changes which button each index selects and which
        // index the nearest-color search returns.
        int nTempColor = Color.rgb(214, 40, 88);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(218, 0, 159);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(234, 0, 255);
        m_colorList.add(nTempColor);

        nTempColor = Color.rgb(155, 0, 206);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(255, 108, 0);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(255, 168, 0);
        m_colorList.add(nTempColor);

        nTempColor = Color.rgb(213, 180, 0);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(255, 252, 0);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(21, 126, 0);
        m_colorList.add(nTempColor);

        nTempColor = Color.rgb(7, 183, 3);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(56, 241, 52);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(156, 255, 0);
        m_colorList.add(nTempColor);

        nTempColor = Color.rgb(23, 175, 152);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(0, 246, 255);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(35, 177, 236);
        m_colorList.add(nTempColor);

        nTempColor = Color.rgb(7, 119, 204);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(0, 21, 181);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(0, 13, 109);
        m_colorList.add(nTempColor);

        nTempColor = Color.rgb(85, 85, 85);
        m_colorList.add(nTempColor);
        nTempColor = Color.rgb(0, 0, 0);
        m_colorList.add(nTempColor);
    }

    public void SetSelectedIndex(int nIndex) {
        m_selectedColorIndex = nIndex;
        //해당 인데스 아니면 선택 풀고 , 해당인덱스는 켜주자
        for ( int i = 0; i< m_buttonList.size();i++){
            ChartColorPickerColorButton btnTemp = m_buttonList.get( i);
            if( i != nIndex )
            {
                btnTemp.setSelected( false );
            }
            else{
                btnTemp.setSelected( true );
            }
        }
    }

    @Override
    public void onClick(View v) {
        //선택된 색을 리스너로 넘기고 죽는다.
        if (m_listener != null) {
            // The cast holds because only color buttons register this listener; the close button
            // has its own.
            int nClickColor = (( ChartColorPickerColorButton )v).GetButtonColor();
            // If the clicked color equals m_nSelectedColor, no callback is made but the dialog
            // still closes.
            if( m_nSelectedColor!= nClickColor) {
                m_listener.OnChangeData(ChartSettingDlgType.COLOR_DLG, m_nIndex, nClickColor, "");
            }
        }
        // Dismissal happens even when no listener is set.
        dismiss();
    }

    /**
     * The stored color may not be in the palette, so the highlighted button is the nearest match,
     * not an exact one.
     */
    public void SetLineColor(int nIndex, int nColor) {
        m_nIndex = nIndex;
        m_nSelectedColor = nColor;
        //색상을 이용해서 인덱스 맞춰줘야함
        SetSelectedIndex(GetMostSimilarColorIndex(nColor));
    }

    /**
     * Sums the absolute differences of the red, green and blue bytes and ignores alpha, giving 0
     * to 765; e.g. rgb(200,40,90) against rgb(214,40,88) scores 14+0+2=16.
     */
    protected static int CheckColorSimilarScore(int color1, int color2) {
        int nResult = 0;

        nResult += Math.abs(((color1 >> 16) & 0xff) - ((color2 >> 16) & 0xff)); //R에대한 비교
        nResult += Math.abs(((color1 >> 8) & 0xff) - ((color2 >> 8) & 0xff));  //G에 대한 비교
        nResult += Math.abs(((color1) & 0xff) - ((color2) & 0xff));  //B  에 대한 비교
        return nResult;
    }

    protected int GetMostSimilarColorIndex(int color) {
        int nBestIndex = 0; //0번후보로 설정해둠
        // 65535 is above the largest possible score of 765, so the first entry always replaces it.
        int nBestScore = 65535; //어떤 점수보다도 큰 초기값

        for (int i = 0; i < m_colorList.size(); i++) {
            int nCurScore = CheckColorSimilarScore(color, m_colorList.get(i));
            // A strict comparison keeps the lower index on ties; an empty palette returns 0.
            if (nCurScore < nBestScore) {
                nBestIndex = i;
                nBestScore = nCurScore;
            }
        }
        LogLanrilix.d("[비슷한 인덱스 찾았어요]" + nBestIndex);

        return nBestIndex;
    }
}
