/*
 * Tab bar backed by seven fixed button slots in an inflated layout, with side pieces on the left
 * and right. createTab or createScrollTab must run first, because it inflates and binds every
 * view. Each addTab fills the next slot in order, records the text and id, and maps the id to its
 * slot. A click is mapped from the button's view id back to its slot, activated through
 * setActiveTab, then reported to the listener with this bar's view id and the item id. The setup
 * id gets its own listener, which reports the click but never selects the tab.
 */
package com.lanrilix.ccu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrilix.gdata.GlobalDeviceData;
import com.seldabex.most.R;

import java.util.HashMap;

/**
 *  Tab Layout
 */
public class CcuTab  extends LinearLayout{

	/**
	 * Sizes the item and button arrays and must match the seven ids in m_naBtnId.
	 */
	private final int ITEM_COUNT = 7;
	
	
	public static final int TAB_ITEM_SETUP = 100;	// 세팅용 아이템을 설정 해주기 위함.
	private MyItem[] m_Items = new MyItem[ITEM_COUNT];
	/**
	 * Next free slot and number of added tabs; it only grows.
	 */
	private int m_nCount = 0;								// 현재 카운트 개수
	private int m_nSelectedId = -1;							// 현재 선택된 아이템
	
	private boolean m_bSubTab = false;
	private boolean m_bScrollTab = false;
	public static final int SCROLL_FIRST_PAGE = 0;
	public static final int SCROLL_MIDDLE_PAGE = 1;
	public static final int SCROLL_LAST_PAGE = 2;
	
	/**
	 * Maps item id to slot; adding a duplicate id points it at the later slot.
	 */
	private HashMap<Integer, Integer> m_mapIndex = new HashMap<Integer, Integer>();
	
	private CcuTabListener m_Listener = null;	// 리스너.
	
	private int m_nWidth = 0;
	private int m_nHeight = 0;
	
	private Rect m_rcMain = new Rect();
	
	private RelativeLayout m_btnLeft;
	private ImageView m_arrowLeft;
	private RelativeLayout m_btnRight;
	private ImageView m_arrowRight;
	
	private CcuTabButton m_btnTab[] = new CcuTabButton[ITEM_COUNT];	// 탭버튼.
	
	/**
	 * Backgrounds used by later setActiveTab or clearActive calls; setBackgroundType replaces
	 * them.
	 */
	private int m_nSelectedResource = R.drawable.a_btn_tab1_select;
	private int m_nNoSelectedResource = R.drawable.a_btn_tab1;
	
	/**
	 * Slot order: slot i is the button with the i-th id here.
	 */
	private final int[] m_naBtnId = new int[]{
			R.id.btn_0,
			R.id.btn_1,
			R.id.btn_2,
			R.id.btn_3,
			R.id.btn_4,
			R.id.btn_5,
			R.id.btn_6,			
	};
	
	public CcuTab(Context context) {
		super(context);
	}
	
	public CcuTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 2개 3개 4개, 2차 하부용 탭만 생성할 때 사용.
	 */
	public void createTab(boolean bSubTab)
	{
		m_bSubTab = bSubTab;
		
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.ccu_tab, this, true);
		
		m_btnLeft = (RelativeLayout)findViewById(R.id.btn_left);
		m_btnLeft.setBackgroundResource(m_nNoSelectedResource);
		m_btnRight = (RelativeLayout)findViewById(R.id.btn_right);
		m_btnRight.setBackgroundResource(m_nNoSelectedResource);
				
		// Requires the layout to contain all seven ids as CcuTabButton views; each starts
		// unselected.
		for(int i=0; i<ITEM_COUNT; i++)
		{
			m_btnTab[i] = (CcuTabButton)findViewById(m_naBtnId[i]);
			m_btnTab[i].setSubTab(m_bSubTab);
			m_btnTab[i].setBackgroundResource(m_nNoSelectedResource);
		}		
	}
	
	/**
	 * 3개, 4개에 한해서만 사용.
	 */
	public void createScrollTab(boolean bSubTab, int nScrollType)
	{
		m_bScrollTab = true;
		
		createTab(bSubTab);
		
		ViewGroup.LayoutParams param1 = m_btnLeft.getLayoutParams();
		// Side pieces are narrowed to 10 density units, e.g. 30 px at density 3.0.
		param1.width = (int)(GlobalDeviceData.getInstance().getRealDensity() * 10.0F);
		m_btnLeft.setLayoutParams(param1);
		
		ViewGroup.LayoutParams param2 = m_btnRight.getLayoutParams();
		param2.width = (int)(GlobalDeviceData.getInstance().getRealDensity() * 10.0F);
		m_btnRight.setLayoutParams(param2);
		
		m_arrowLeft = (ImageView)findViewById(R.id.btn_left_arrow);
		m_arrowRight = (ImageView)findViewById(R.id.btn_right_arrow);
		
		// Only makes arrows visible; setScrollPage can also hide them.
		if(nScrollType == SCROLL_FIRST_PAGE)
		{
			m_arrowRight.setVisibility(View.VISIBLE);
		}
		else if(SCROLL_MIDDLE_PAGE == nScrollType)
		{
			m_arrowLeft.setVisibility(View.VISIBLE);
			m_arrowRight.setVisibility(View.VISIBLE);
		}
		else if(SCROLL_LAST_PAGE == nScrollType)
		{
			m_arrowLeft.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 3개, 4개에 한해서만 사용.
	 */
	public void setScrollPage(int nScrollType)
	{
		// Needs createScrollTab first, since the arrow views are bound only there.
		if(nScrollType == SCROLL_FIRST_PAGE)
		{
			m_arrowLeft.setVisibility(View.GONE);
			m_arrowRight.setVisibility(View.VISIBLE);
		}
		else if(SCROLL_MIDDLE_PAGE == nScrollType)
		{
			m_arrowLeft.setVisibility(View.VISIBLE);
			m_arrowRight.setVisibility(View.VISIBLE);
		}
		else if(SCROLL_LAST_PAGE == nScrollType)
		{
			m_arrowLeft.setVisibility(View.VISIBLE);
			m_arrowRight.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 왼쪽, 오른쪽 빈공간 버튼.
	 */
	public void hideSideBtn()
	{
		m_btnLeft.setVisibility(View.GONE);
		m_btnRight.setVisibility(View.GONE);
	}
	
	public void hideScrollBtn()
	{
		// Also needs createScrollTab to have bound the arrows.
		m_arrowLeft.setVisibility(View.GONE);
		m_arrowRight.setVisibility(View.GONE);
	}
	
	public void setListener(CcuTabListener listener)
	{
		m_Listener = listener;
	}
	
	/**
	 * 아이템 추가.
	 * @param sText
	 * @param nId
	 */
	public void addTab(String sText, int nId)
	{
		// Once all seven slots are used, further tabs are ignored without notice.
		if(m_nCount >= ITEM_COUNT) {
			return;
		}

		m_btnTab[m_nCount].setVisibility(View.VISIBLE);
		m_btnTab[m_nCount].setText(sText);
		
		// 환경 설정 탭 예외 처리.
		if(TAB_ITEM_SETUP == nId) {
			m_btnTab[m_nCount].setSetup();
			m_btnTab[m_nCount].setOnClickListener(SetupOnClickListener);
		}
		else {
			m_btnTab[m_nCount].setOnClickListener(BtnOnClickListener);
		}
		
		m_Items[m_nCount] = new MyItem(sText, nId);
		m_mapIndex.put(nId, m_nCount);
		m_nCount++;
	}
	
	/**
	 * 아이템 추가.
	 * @param sText
	 * @param nId
	 */
	public void addTab(String sText, int nId, int sFontSize)
	{
		if(m_nCount >= ITEM_COUNT) {
			return;
		}

		m_btnTab[m_nCount].setVisibility(View.VISIBLE);
		m_btnTab[m_nCount].setText(sText);
		m_btnTab[m_nCount].setFontSize(sFontSize);
		
		// 환경 설정 탭 예외 처리.
		if(TAB_ITEM_SETUP == nId) {
			m_btnTab[m_nCount].setSetup();
			m_btnTab[m_nCount].setOnClickListener(SetupOnClickListener);
		}
		else {
			m_btnTab[m_nCount].setOnClickListener(BtnOnClickListener);
		}
		
		m_Items[m_nCount] = new MyItem(sText, nId);
		m_mapIndex.put(nId, m_nCount);
		m_nCount++;
	}
	
	/**
	 * 멀티라인 가능함.
	 * @param sText
	 * @param nId
	 * @param sFontSize 글씨 크기.
	 * @param nMaxTextLine 3 - 3줄까지 사용함.
	 */
	public void addTab(String sText, int nId, int sFontSize, int nMaxTextLine)
	{
		if(m_nCount >= ITEM_COUNT) {
			return;
		}

		m_btnTab[m_nCount].setVisibility(View.VISIBLE);
		m_btnTab[m_nCount].setText(sText);
		m_btnTab[m_nCount].setFontSize(sFontSize);
		// A value below 1 leaves the tab single-line.
		if(nMaxTextLine >= 1)
		{
			m_btnTab[m_nCount].setMutiLine(true, nMaxTextLine);
		}
		
		// 환경 설정 탭 예외 처리.
		if(TAB_ITEM_SETUP == nId) {
			m_btnTab[m_nCount].setSetup();
			m_btnTab[m_nCount].setOnClickListener(SetupOnClickListener);
		}
		else {
			m_btnTab[m_nCount].setOnClickListener(BtnOnClickListener);
		}
		
		m_Items[m_nCount] = new MyItem(sText, nId);
		m_mapIndex.put(nId, m_nCount);
		m_nCount++;
	}
	
	public void addTab(String sText, int nId, boolean bUseColor, int nColor)
	{
		if(m_nCount >= ITEM_COUNT) {
			return;
		}

		m_btnTab[m_nCount].setVisibility(View.VISIBLE);
		m_btnTab[m_nCount].setText(sText);
		m_btnTab[m_nCount].setColorTab(bUseColor, nColor);
		
		// 환경 설정 탭 예외 처리.
		if(TAB_ITEM_SETUP == nId) {
			m_btnTab[m_nCount].setSetup();
			m_btnTab[m_nCount].setOnClickListener(SetupOnClickListener);
		}
		else {
			m_btnTab[m_nCount].setOnClickListener(BtnOnClickListener);
		}
		
		m_Items[m_nCount] = new MyItem(sText, nId);
		m_mapIndex.put(nId, m_nCount);
		m_nCount++;
	}
	
	/**
	 * 아이템 명칭 변경.
	 * @param sText
	 * @param nId
	 */
	public void setTabText(int nId, String sText)
	{
		// Updates only the stored item, not the visible button; changeTabText updates both.
		if(!m_mapIndex.containsKey(nId)) {
			return;
		}
		
		int nIndex = m_mapIndex.get(nId);
		m_Items[nIndex].sText = sText;		
	}

	// Tab 글씨 변경.
	public void changeTabText(int nId, String sText)
	{
		if(!m_mapIndex.containsKey(nId)) {
			return;
		}
		
		int nIndex = m_mapIndex.get(nId);
		m_Items[nIndex].sText = sText;
		
		m_btnTab[nIndex].setText(sText);
		m_btnTab[nIndex].invalidate();
	}
	
	// 탭 배경 리소스 설정.
	public void setBackgroundType(int nType)
	{
		// Type 2 picks the tab2 pair, and any other value the tab1 pair.
		if(nType == 2) {
			m_nSelectedResource = R.drawable.tab2_bg_selected;
			m_nNoSelectedResource = R.drawable.tab2_bg_no_selected;
		}
		else		
		{
			m_nSelectedResource = R.drawable.tab1_bg_selected;
			m_nNoSelectedResource = R.drawable.tab1_bg_no_selected;
		}
		// Existing buttons keep their backgrounds until the next setActiveTab or clearActive.
		this.invalidate();
	}
	
	/**
	 * 활성화.
	 * @param nId
	 */
	public void setActiveTab(int nId)
	{
		// 환경 설정 탭 예외 처리.
		if(TAB_ITEM_SETUP == nId) {
			return;
		}
		
		if(!m_mapIndex.containsKey(nId)) {
			return;
		}
		
		m_nSelectedId = nId;
		int nIndex = m_mapIndex.get(nId);
		
		// 왼쪽 또는 오른쪽에 있는 비어있는 버튼 비활등화.
		if(nIndex == 0) {
			// 1번째 아이템 선택 됨.
			m_btnLeft.setBackgroundResource(m_nSelectedResource);
			m_btnRight.setBackgroundResource(m_nNoSelectedResource);
		}
		else if(m_nCount - 1 == nIndex) {
			// 마지막 아이템 선택 됨.
			m_btnLeft.setBackgroundResource(m_nNoSelectedResource);
			m_btnRight.setBackgroundResource(m_nSelectedResource);
		}
		else {
			m_btnLeft.setBackgroundResource(m_nNoSelectedResource);
			m_btnRight.setBackgroundResource(m_nNoSelectedResource);
		}

		// Only slot nIndex is selected; every other branch clears its slot the same way.
		for(int i=0; i<m_nCount; i++)
		{
			if(i == nIndex -1)
			{
				// 선택된 전 아이템.
				m_btnTab[i].setBackgroundResource(m_nNoSelectedResource);
				m_btnTab[i].setSelected(false);
			}
			else if(i == nIndex)
			{
				// 선택된 아이템.
				m_btnTab[i].setBackgroundResource(m_nSelectedResource);
				m_btnTab[i].setSelected(true);
			}
			else if(i == nIndex + 1)
			{
				// 선택된 다음 아이템.
				m_btnTab[i].setBackgroundResource(m_nNoSelectedResource);
				m_btnTab[i].setSelected(false);
			}
			else
			{
				// 선택이 안된 아이템.
				m_btnTab[i].setBackgroundResource(m_nNoSelectedResource);
				m_btnTab[i].setSelected(false);
			}
		}
	}
	
	/**
	 * 활성화 제거.
	 */
	public void clearActive()
	{
		m_nSelectedId = -1;				// 초기화.
		
		m_btnLeft.setBackgroundResource(m_nNoSelectedResource);
		m_btnRight.setBackgroundResource(m_nNoSelectedResource);
		
		for(int i=0; i<m_nCount; i++)
		{
			m_btnTab[i].setBackgroundResource(m_nNoSelectedResource);
			m_btnTab[i].setSelected(false);
		}
	}
	
	/**
	 * Text and caller id stored per slot, at the same index as its button.
	 */
	class MyItem
	{
		public String sText = "";
		public int nId;
		
		MyItem(String text, int id)
		{
			sText = text;
			nId = id;
		}
	}
	
	/**
	 * 콩트롤 발생 이벤트.
	 */
	private OnClickListener BtnOnClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The slot is found by matching the clicked view's id against m_naBtnId.
			int nId = v.getId();
			
			for(int i=0; i<ITEM_COUNT; i++)
			{
				if(nId != m_naBtnId[i]) {
					continue;
				}
				
				// 버튼 선택 표시.
				setActiveTab(m_Items[i].nId);
				
				// 버튼 클릭 이벤트.
				if(m_Listener != null) {
					// getId here is this tab bar's own view id, so one listener can tell several
					// bars apart.
					m_Listener.onTabClicked(getId(), m_Items[i].nId);
				}
				
				break;
			}
			 
		}
	};
	
	/**
	 * 환경 설정 탭 클릭 처리용.
	 */
	private OnClickListener SetupOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v)
		{
			if(m_Listener != null) {
				m_Listener.onTabClicked(getId(), TAB_ITEM_SETUP);
			}
		}		
	};
	
	/**
	 * Linear scan over the added slots only.
	 */
	public boolean hasItemId(int nID)
	{
		for(int i=0; i < m_nCount; i++)
			if(m_Items[i].nId == nID)
				return true;

		return false;
	}
}
