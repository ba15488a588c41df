/*
 * Builds a title bar from the ccu_title layout: a back button on the left, a custom-drawn menu
 * button in the center, and two right-hand buttons. A tap goes to a CcuTitleListener when one is
 * set. Without a listener, the back button falls back to the root observer or to ProcessButton,
 * depending on the menu given through setMenu. The bar also listens to its center button, turning
 * press feedback into background colors and forwarding menu taps, and acts as a popup listener
 * whose dismissal resets that background. Sharia mode swaps in a different button background.
 */
package com.lanrilix.common.ui.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.dxplatform.DXScriptActivity;
import com.lanrilix.gdata.GlobalDefine;
import com.lanrilix.gdata.MenuEnum;
import com.lanrilix.observer.ObserverManager;
import com.seldabex.most.R;

public class CcuTitle extends RelativeLayout implements CcuTitleButton.CcuTitleButtonListener, TitlePopupListener {

	public interface CcuTitleListener {
		public void onTitleBack();
		public void onTitleFuncBtn();
		public void onTitleRightBtn();
	}
	
	private RelativeLayout m_btnLeft;
	private RelativeLayout m_btnCenter;
	private RelativeLayout m_btnRight;
	private RelativeLayout m_btnRight2;
	private ImageView m_icoLeft;
	private ImageView m_icoRight;
	private ImageView m_icoRight2;
	private CcuTitleButton m_txtMenu;
	private TextView m_txtRight;
	private TextView m_txtRight2;
	private View m_bottomLine;

	private MenuEnum m_MenuNum;
	private int m_nType = 0;
	
	private CcuTitleListener m_Listener = null;
	protected int m_favToOtherMenuID = -1;
	final int MENU_ID_FAV = 2;
	public CcuTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skips inflation in the layout editor's preview, where the app's resources and globals
		// used below are not set up.
		if(this.isInEditMode() == false) {
			initialize();
		}
	}

	private void initialize() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children are added to this view and findViewById
		// on this finds them.
		inflater.inflate(R.layout.ccu_title, this, true);
		
		m_btnLeft = (RelativeLayout) findViewById(R.id.title_left);
		m_icoLeft = (ImageView) findViewById(R.id.title_left_icon);

		m_btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLeftBtn();
			}
		});
		
		m_btnCenter = (RelativeLayout) findViewById(R.id.title_center);
		
		m_txtMenu = (CcuTitleButton) findViewById(R.id.title_menu_text);
		m_txtMenu.setListener(this);
		
		m_btnRight = (RelativeLayout) findViewById(R.id.title_right);
		m_txtRight = (TextView) findViewById(R.id.title_right_text);
		// A spacing multiplier of 0.9 tightens the lines of two-line right-hand labels.
		m_txtRight.setLineSpacing(1.0f, 0.9f);
		m_icoRight = (ImageView) findViewById(R.id.title_right_icon);
		if(GlobalDefine.SHARIA_MODE) {
			m_btnLeft.setBackgroundResource(R.drawable.title_button_sharia);
			m_btnCenter.setBackgroundResource(R.drawable.title_button_sharia);
			m_txtMenu.setBackgroundResource(R.drawable.title_button_sharia);
			m_btnRight.setBackgroundResource(R.drawable.title_button_sharia);
			RelativeLayout btnRight2 = (RelativeLayout) findViewById(R.id.title_right2);
			btnRight2.setBackgroundResource(R.drawable.title_button_sharia);
		}

		// Setting a click listener makes the view clickable, so taps on it are consumed here and
		// do not reach views underneath.
		m_btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		m_btnRight2 = (RelativeLayout) findViewById(R.id.title_right2);
		m_btnRight2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		m_txtRight2 = (TextView) findViewById(R.id.title_right_text2);
		m_txtRight2.setLineSpacing(1.0f, 0.9f);
		m_icoRight2 = (ImageView) findViewById(R.id.title_right_icon2);
		
		m_bottomLine = findViewById(R.id.bottomline);
	}

	@Override
	public void onDismiss() {
		// Closing the popup puts the center button back in its unpressed color.
		onMenuFeedState(false);
	}
	
	public void setListener(final CcuTitleListener listener) {
		m_Listener = listener;
	}
	
	public void setMenu(MenuEnum item, int nCount) {
		m_MenuNum = item;
		m_nType = nCount;
	}
	
	public void setMenuTitle(String menu) {
		// A null or empty title is ignored, so the previous text stays shown.
		if(menu != null && !menu.equals("") && menu.length() > 0) {
			m_txtMenu.setText(menu);
		}
	}
	
	public void setTitle(String title, String clear) {
		// m_txtMenu is typed as CcuTitleButton, so this resolves to its String overload, which
		// stores the text for custom drawing.
		m_txtMenu.setText(title);
		m_txtRight.setText(clear);
		// The label must not be null. "Done" (4 characters) drops to 11 sp, while "OK" keeps
		// whatever size was set before, since nothing resets it.
		if(clear.length() >= 4){
			m_txtRight.setTextSize(11);
		}
	}
	public void setRightTextSize(int size){
		m_txtRight.setTextSize(size);
	}
	
	public void setLeftIcon(int icon) {
		m_icoLeft.setBackgroundResource(icon);
	}
	public void setRightIcon(int icon) {
		// -1 is the sentinel for "no icon" and hides the view instead of loading a resource.
		if(icon == -1)
			m_icoRight.setVisibility(View.GONE);
		else {
			m_icoRight.setVisibility(View.VISIBLE);
			m_icoRight.setBackgroundResource(icon);
		}
	}
	
	public void setMenuIcon(int icon) {
		m_txtMenu.setMenuIcon(icon);
	}
	
	private void onLeftBtn() {
		// Clears the center press color before leaving, in case a menu press left it set.
		onMenuFeedState(false);
		if(m_Listener != null) {
			m_Listener.onTitleBack();
		} else {
			// If setMenu was never called, m_MenuNum is null, the comparison fails, and
			// ProcessButton(0) runs.
			if(MenuEnum.MENU_NULL == m_MenuNum) {
				ObserverManager.getObserverRoot().onTitleBack();
			} else {
				ProcessButton(0);
			}
		}
	}

	private void onRightBtn() {
		onMenuFeedState(false);
		if(m_Listener != null) 
			m_Listener.onTitleRightBtn();
	}
	private void onRightBtn2(int menu) {
	}
	private void onRightBtn2() {
	}
	public void onTitleRightFuncBtn(int menu){
	}
	@Override
	public void onMenuFeedState(boolean feedState) {
		// true shows Color06 as the pressed color, false restores Color11.
		m_btnCenter.setBackgroundResource(feedState ? R.drawable.Color06 : R.drawable.Color11);
	}
	
	@Override
	public void onMenuBtn() {
		// Menu taps are forwarded only to a listener; there is no fallback path as there is for
		// the back button.
		if(m_Listener != null) {
			m_Listener.onTitleFuncBtn();
		}
	}

	public void setRightEnable(boolean enable) {
		// Both views change together so the icon's enabled-state drawable tracks the button.
		m_btnRight.setEnabled(enable);
		m_icoRight.setEnabled(enable);
	}

	protected void ProcessButton(int index)
	{
		boolean isScriptActivity = ObserverManager.getObserverRoot() instanceof DXScriptActivity;
	}
}
