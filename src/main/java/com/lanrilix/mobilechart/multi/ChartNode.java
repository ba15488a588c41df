/*
 * One cell of the multi-chart grid: a RelativeLayout that inflates chart_node into itself, with a
 * small info strip (item name, price, cycle) above a ChartView. Init must run before SetStatus,
 * OnChartBuild or any data event, because it creates both the ChartView and the node's
 * ChartNodeStatus. Lifecycle calls from ChartGroup go on to the ChartView. Data, focus and state
 * events coming back are shown in the strip and then passed to the callback given to Init, tagged
 * with this node's ID. A touch reports the node as clicked, and zoom changes are stored in the
 * status and then passed on.
 */
package com.lanrilix.mobilechart.multi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.chart.Chart;
import com.lanrilix.common.FontFitTextView;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.IChartZoomChange;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.R;

class ChartNode extends RelativeLayout implements IChartEvent, IMultiChartDataUpdate, IChartZoomChange {
    /**
     * The owning ChartGroup, set in Init.
     */
    private IMultiChartDataUpdate m_multiChartUIUpdateCallback;
    private ChartView m_chartView;

    private RelativeLayout m_chartViewLayout;
    private LinearLayout m_uiLayout;

    private FontFitTextView m_textViewItemName;
    private TextView m_textViewPrice;
    private TextView m_textViewCycle;
    private ITouchCallBack m_touchCallback;
    private IChartZoomChange m_zoomChangeCallback;
    /**
     * Grid position set by Init and sent with click and data-completed callbacks.
     */
    private int m_myID = 0;
    /**
     * Created in Init; SetStatus copies values into it field by field.
     */
    ChartNodeStatus m_chartStatus = null;
    /**
     * Set by the first intercepted touch; ChartGroup clears it when another node is selected.
     */
    private boolean m_isSelected = false;
    /**
     * Height of the info strip, 11 dp.
     */
    protected int UI_HEIGHT = (int) (ChartExportAdapter.GetDeviceDensity() * 11);
    protected MultiChartView m_refMultiChartView;

    ChartNodeStatus GetChartNodeStatus()
    {
        return m_chartStatus;
    }

    ChartNode(Context context, MultiChartView multiChartView) {
        super(context);
        m_refMultiChartView = multiChartView;
        BuildUI();
    }

    private void BuildUI() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.chart_node, this);

        // The node itself is the chart's container.
        m_chartViewLayout = this;

        m_uiLayout = (LinearLayout) findViewById(R.id.commonUILayout);
        m_textViewItemName = (FontFitTextView) findViewById(R.id.textViewItemName);
        m_textViewPrice = (TextView) findViewById(R.id.textViewPrice);
        m_textViewCycle = (TextView) findViewById(R.id.textViewCycle);
    }

    /**
     * In multi mode the strip gets UI_HEIGHT, and the same height goes to the ChartView as
     * uiHeight; otherwise 0 is passed. When ChartGroup calls this, the node is not yet attached,
     * so its own layout params are null and the topMargin branch is skipped.
     */
    void Init(int id, IMultiChartDataUpdate callback, int width, int height, boolean isMulti) {
        LogLanrilix.d("chart","[ChartNode:Init]"+width+"/"+height+isMulti);
        m_myID = id;
        m_multiChartUIUpdateCallback = callback;

        LayoutParams la = (LayoutParams) m_uiLayout.getLayoutParams();
        LayoutParams ld = (LayoutParams) m_chartViewLayout.getLayoutParams();

        int uiHeight = 0;
        if (isMulti) {
            uiHeight = UI_HEIGHT;
            if (la != null) {
                la.height = uiHeight;
                m_uiLayout.setLayoutParams(la);
            }

            if (ld != null) {
                ld.topMargin = UI_HEIGHT;
            }
        }

        GlobalStaticData.getInstance().setGlobalFont(this.getContext(), (ViewGroup) this.getRootView());

        m_chartStatus = new ChartNodeStatus();
        m_chartView = new ChartView(m_myID, this, m_refMultiChartView, m_chartViewLayout, width, height, uiHeight, isMulti);

    }

    public void SetOnChartNodeCallback(ITouchCallBack cb) {
        m_touchCallback = cb;
    }

    public void SetSelected(boolean selected) {
        m_isSelected = selected;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if(m_isSelected == false)
        {
            m_isSelected = true;
            if (m_touchCallback != null)
                m_touchCallback.OnChartNodeClicked(m_myID);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * GONE means the hidden strip takes no space; OnChartBuild refreshes the strip only while it
     * is VISIBLE.
     */
    public void SetMultiMode(boolean isMulti) {
        if (isMulti) {
            m_uiLayout.setVisibility(VISIBLE);
        } else {
            m_uiLayout.setVisibility(GONE);
        }
    }

    /**
     * Copies values rather than keeping the caller's object, so later edits to status do not reach
     * this node. It registers this node as zoom callback on the chart manager, so zooms update
     * m_viewNodeNum, then resets the strip to a neutral sign and a price of 0.
     */
    public void SetStatus(ChartNodeStatus status) {

        m_chartStatus.m_itemCode = status.m_itemCode;
        m_chartStatus.m_itemName = status.m_itemName;
        m_chartStatus.currentChartMode = status.currentChartMode;
        m_chartStatus.currentDateType = status.currentDateType;
        m_chartStatus.m_minuteRange = status.m_minuteRange;
        m_chartStatus.m_tickRange = status.m_tickRange;
        m_chartStatus.m_viewNodeNum = status.m_viewNodeNum;

        m_chartView.SetStatus(m_chartStatus);
        m_chartView.GetChartManager().SetZoomCallback(this);

        UpdateUIArea(m_chartStatus.m_itemName, ChartDataManager.ITEM_DIFF_SIGN.MID,0, m_chartStatus.currentDateType);

        LogLanrilix.d("chart","ChartNode["+m_myID+"] SetStatus("+status.m_itemCode+")");
    }

    /**
     * Colour: DOWN or MOST_DOWN gives red, UP or MOST_UP gives rgb(0,144,255), any other sign
     * black, and a null sign white with a warning logged.
     */
    private void UpdateUIArea(String itemName,  ChartDataManager.ITEM_DIFF_SIGN sign, double price, ChartDateType cycle) {

        m_textViewItemName.setText(itemName);

        int color = Color.BLACK;

        if (sign == null) {

            LogLanrilix.w(true, "Sign == null |데이터를 입력해야 합니다.");

            color = Color.WHITE;
        } else {

            switch (sign) {
                case MOST_DOWN:
                case DOWN:
                    color = Color.RED;
                    break;
                case MOST_UP:
                case UP:
                    color = Color.rgb(0, 144, 255);
                    break;
            }
        }

        m_textViewPrice.setTextColor(color);

        // STOCK rounds to whole numbers with grouping (12345.6 shows as 12,346), INDEX is
        // formatted by the data manager, and every other mode shows two decimals (12,345.60).
        switch (m_chartStatus.currentChartMode) {
            case STOCK:
                m_textViewPrice.setText(String.format("%,.0f", price));
                break;
            case INDEX:
                m_textViewPrice.setText(m_chartView.m_refDataManager.GetIndexCommaValue(price));
                break;
            default:
                m_textViewPrice.setText(String.format("%,.02f", price));
                break;
        }



        // TICK and MINUTE add their range after a slash, so a tick range of 30 adds /30 and an
        // unset range of -1 adds /-1.
        String cycleString = "";
        switch (cycle) {
            case TICK:
                cycleString = cycle.GetPresentString() + "/" + m_chartStatus.m_tickRange;
                break;
            case MINUTE:
                cycleString = cycle.GetPresentString() + "/" + m_chartStatus.m_minuteRange;
                break;
            default:
                cycleString = cycle.GetPresentString();
                break;
        }
        m_textViewCycle.setText(cycleString);
    }

    @Override
    public void OnChartBuild() {
        // Does nothing until Init has created a status.
        if(m_chartStatus == null)
            return;

        if(m_uiLayout.getVisibility() == VISIBLE)
            UpdateUIArea(m_chartStatus.m_itemName,  ChartDataManager.ITEM_DIFF_SIGN.MID,0, m_chartStatus.currentDateType);
        m_chartView.OnChartBuild();
    }

    @Override
    public void OnChartRusume() {
        m_chartView.OnChartRusume();
    }

    @Override
    public void OnChartPause() {
        m_chartView.OnChartPause();
    }

    public void OnCloudServiceRp()
    {
        m_chartView.OnCloudServiceRp();
    }

    @Override
    public void ChartDataCompleted(int index, ChartDataManager dataManager) {
       // With an item code set, the strip shows the data manager's diff sign and element 5 of
       // GetCurrentData as the price; otherwise it is reset to neutral values. The event is then
       // passed up with this node's ID in place of the incoming index.
       if(m_chartStatus != null && m_chartStatus.m_itemCode != null && !m_chartStatus.m_itemCode.equals("")){
           double[] currentData = dataManager.GetCurrentData();
           UpdateUIArea(m_chartStatus.m_itemName, dataManager.GetItemDiffSign(),currentData[5],m_chartStatus.currentDateType);
       }else
       {
           UpdateUIArea(m_chartStatus.m_itemName, ChartDataManager.ITEM_DIFF_SIGN.MID,0, m_chartStatus.currentDateType);
       }
        m_multiChartUIUpdateCallback.ChartDataCompleted(m_myID, dataManager);
    }

    ChartDataManager GetChartViewDataManager(){
        return m_chartView.GetChartDataManager();
    }

    /**
     * Whenever the strip has layout params, it gets UI_HEIGHT and the full width w, whether or not
     * multi mode is on. Because m_chartViewLayout is this node, the top margin set here is the
     * node's own.
     */
    public void changeSize(int w, int h)
    {
        LogLanrilix.d("chart","ChartNode...changeSize("+w+","+h+")");
        LayoutParams la = (LayoutParams) m_uiLayout.getLayoutParams();
        MarginLayoutParams lp = (MarginLayoutParams) m_chartViewLayout.getLayoutParams();

        int uiHeight = 0;

        if(la != null) {
            uiHeight = UI_HEIGHT;
            la.height = uiHeight;
            la.width = w;
        }

        if(lp != null) {
            lp.topMargin = uiHeight;
        }

        m_uiLayout.setLayoutParams(la);
        m_chartViewLayout.setLayoutParams(lp);

        m_chartView.changeSize(w, h,uiHeight);
    }

    public void SetZoomCallback(IChartZoomChange callback) {
        m_zoomChangeCallback = callback;
    }

    @Override
    public void ZoomChanged(int nodeNum) {

        if(m_chartStatus != null)
            m_chartStatus.m_viewNodeNum = nodeNum;


        if(m_zoomChangeCallback != null)
            m_zoomChangeCallback.ZoomChanged(nodeNum);
    }

    @Override
    public void OnFocusChanged(int focusIndex, String focusValue) {
        if(m_multiChartUIUpdateCallback != null)
            m_multiChartUIUpdateCallback.OnFocusChanged(focusIndex, focusValue);
    }

    @Override
    public void OnChangeState(Chart.ChartStatus status) {
        m_multiChartUIUpdateCallback.OnChangeState(status);
    }
}
