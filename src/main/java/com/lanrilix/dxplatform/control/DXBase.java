package com.lanrilix.dxplatform.control;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.engine.DXEventManager;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.engine.DXObject;
import com.lanrilix.dxplatform.engine.DXRuntimeMethodCallable;
import com.lanrilix.dxplatform.frame.DXDevice;
import com.lanrilix.util.LogLanrilix;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of every script control: one Android view, its place in the parent layout (in pixels) and
 * the script callbacks registered on it. Events 102 (click) and 105 (long click) are view events.
 */
public class DXBase extends DXObject implements DXRuntimeMethodCallable
{
	protected LuaState L;
	protected View m_View;
	protected DXLayout m_parentLayout;
	protected float m_fXpos, m_fYpos, m_fWidth, m_fHeight;
	protected int m_nTextSize;
	protected int m_nTypeface;
	protected DXEventManager m_eventManager;
	protected boolean m_isReleased = false;

	public DXBase(DXLayout parent)
	{
		m_parentLayout = parent;
	}

	public static DXSpecTable ParseControlDefineTable(LuaState L, int idx)
	{
		return DXSpecTable.ParseControlDefineTable(L, idx);
	}

	/**
	 * Builds the view, adds it to the parent and applies the spec; spec sizes are dp, stored as px.
	 */
	public void InitWithSpecTable(DXSpecTable sp, LuaState L)
	{
		this.L = L;
		BuildControlObject();
		if (m_parentLayout != null)
			m_parentLayout.AddChild(this);
		if (sp == null)
			return;

		setPosition(DXDevice.DPToPixel(sp.x), DXDevice.DPToPixel(sp.y), DXDevice.DPToPixel(sp.width), DXDevice.DPToPixel(sp.height));
		if (sp.backColor != null)
			m_View.setBackgroundColor(sp.backColor.getColor());
		if (sp.backImagePath != null && sp.backImagePath.length() > 0)
			m_View.setBackground(new DXImage(new File(DXLuaEngine.GetApplicationFilePath() + "/dxf/images/" + sp.backImagePath.toLowerCase()), 1).GetImageObject());
		if (sp.padding != null)
			m_View.setPadding(sp.padding.m_left, sp.padding.m_top, sp.padding.m_width, sp.padding.m_height);
		m_View.setVisibility(sp.visible ? View.VISIBLE : View.INVISIBLE);
		m_View.setEnabled(sp.enable);
		if (!sp.clickable)
			m_View.setClickable(false);
	}

	public void SetLuaState(LuaState L)
	{
		this.L = L;
	}

	/** Creates m_View; every control overrides it. */
	protected void BuildControlObject()
	{
	}

	public View GetObject()
	{
		return m_View;
	}

	public void setPosition(float x, float y, float w, float h)
	{
		m_fXpos = x;
		m_fYpos = y;
		m_fWidth = w;
		m_fHeight = h;
		FrameLayout.LayoutParams lp = m_View.getLayoutParams() instanceof FrameLayout.LayoutParams
				? (FrameLayout.LayoutParams) m_View.getLayoutParams() : new FrameLayout.LayoutParams((int) w, (int) h);
		lp.leftMargin = (int) x;
		lp.topMargin = (int) y;
		lp.width = (int) w;
		lp.height = (int) h;
		lp.gravity = Gravity.TOP;
		m_View.setLayoutParams(lp);
	}

	public float getXpos() { return m_fXpos; }
	public float getYpos() { return m_fYpos; }
	public float getWidth() { return m_fWidth; }
	public float getHeight() { return m_fHeight; }

	/** Runs after a script changed this control's size, so subclasses can lay out inner views. */
	protected void SizeRefresh()
	{
	}

	public void setBkColor(int a, int r, int g, int b)
	{
		m_View.setBackgroundColor(Color.argb(a, r, g, b));
	}

	/** The same width on all four sides; style only decides (in DXLayout) whether a border is set. */
	public void setBorder(int width, DXColor color, int style)
	{
		if (m_View instanceof DXFrameLayout)
			((DXFrameLayout) m_View).SetBorder(width, width, width, width, color == null ? Color.BLACK : color.getColor());
	}

	@Override
	public int OnScriptCall(int nargs, int methodId)
	{
		switch (methodId)
		{
		case 61: // add event listener
		{
			int top = L.getTop();
			int eventType = (int) L.toNumber(2);
			L.pushValue(top);
			AddEventCallback(eventType, L.Lref(LuaState.LUA_REGISTRYINDEX));
			return 0;
		}
		case 41: // set position
		{
			DXRect rect = new DXRect();
			rect.GetRectByLuaTable(L, L.getTop());
			setPosition(rect.m_left, rect.m_top, rect.m_width, rect.m_height);
			SizeRefresh();
			return 0;
		}
		case 42: // get position
			DXRect.PushPostionRectToStack(L, DXDevice.PixelToDP(m_fXpos), DXDevice.PixelToDP(m_fYpos),
					DXDevice.PixelToDP(m_fWidth), DXDevice.PixelToDP(m_fHeight));
			return 1;
		case 43: // set visible
			m_View.setVisibility(L.toBoolean(-1) ? View.VISIBLE : View.INVISIBLE);
			return 0;
		case 44: // is visible
			L.pushBoolean(m_View.getVisibility() == View.VISIBLE);
			return 1;
		case 45: // set back color
			m_View.setBackgroundColor(new DXColor().GetRGBColorByLuaTable(L, L.getTop()));
			return 0;
		case 46: // set enable
			m_View.setEnabled(L.toBoolean(-1));
			return 0;
		case 47: // set back image
			try {
				m_View.setBackground(((DXImage) L.toJavaObject(-1)).GetImageObject());
			} catch (LuaException e) {
				LogLanrilix.LogException(e);
			}
			return 0;
		case 48: // raise
			m_View.bringToFront();
			return 0;
		case 49: // destroy
			OnDestroy();
			return 0;
		}
		LogLanrilix.w(true, "지원하지 않는 요청입니다. " + nargs + "/" + methodId);
		return 0;
	}

	/**
	 * Keeps the registry ref of a script callback; 102 and 105 also attach the view listener. A ref
	 * already registered for the id (a subclass may have done it) is not added twice.
	 */
	public int AddEventCallback(int eventId, int luaRef)
	{
		if (m_eventManager == null)
			m_eventManager = new DXEventManager(L);
		ArrayList<Integer> callbacks = m_eventManager.GetCallbacks(eventId);
		if (callbacks == null || !callbacks.contains(luaRef))
			m_eventManager.RegistEventCallback(eventId, luaRef);

		if (eventId == 102)
			m_View.setOnClickListener(v -> m_eventManager.SendEvent(102, this));
		else if (eventId == 105)
			m_View.setOnLongClickListener(v -> { m_eventManager.SendEvent(105, this); return true; });
		return 0;
	}

	/** The event table is at -1; subclasses add their fields first, the base adds the event id. */
	public void PushEventCallbackParamTable(int eventId, Object... param)
	{
		L.pushNumber(eventId);
		L.setField(-2, "id");
	}

	/** Destroys the children, frees the script callbacks, detaches from the parent and marks it released. */
	public void OnDestroy()
	{
		for (DXObject child : new ArrayList<>(m_childList))
			((DXBase) child).OnDestroy();
		if (m_eventManager != null)
			m_eventManager.Release();
		m_isReleased = true;
		if (m_parentLayout != null)
			m_parentLayout.RemoveChild(this);
	}
}
