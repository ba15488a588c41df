/*
 * Creates chart controls for scripts and handles their data calls. newHogaChart parses the spec,
 * builds the control under its parent and pushes it with method table 30. OnScriptCall handles 370
 * and 371 and leaves every other id to DXBase.
 */
package com.lanrilix.dxplatform.control;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

/**
 * Script control showing a DXNativeHogaChart (the last five candles).
 */
public class DXHogaChart extends DXBase
{
	public DXHogaChart(DXLayout parent)
	{
		super(parent);
	}

	public static int newHogaChart(LuaState L)
	{
		DXSpecTable sp = ParseControlDefineTable(L, -1);
		// A bad spec logs a warning and returns nothing to the script.
		if (sp == null)
		{
			LogLanrilix.w(true, "[인자 속성이 올바르지 않습니다.] new HogaChart");
			return 0;
		}
		// sp.pid is the parent; BuildControlObject takes its context from it, so the spec needs
		// one.
		DXHogaChart chart = new DXHogaChart(sp.pid);
		chart.InitWithSpecTable(sp, L);
		L.PushJavaObjectAndRuntimeMethods(chart, 30);
		return 1;
	}

	@Override
	protected void BuildControlObject()
	{
		m_View = new DXNativeHogaChart(m_parentLayout.GetObject().getContext());
	}

	@Override
	public int OnScriptCall(int nargs, int methodId)
	{
		switch (methodId)
		{
		case 370: // set chart data
		{
			// A list of {open, high, low, close}; the chart holds the last five.
			int len = L.objLen(-1);
			ArrayList<DXChartData> data = new ArrayList<>();
			// Example: with len 8 the loop reads bars 4 to 8 (five). With len 3 it reads 1 to 3,
			// and with len 0 it reads none, giving an empty list.
			for (int i = Math.max(1, len - 4); i <= len; i++)
			{
				// The bar table is pushed for GetNumberField to read at -1. The pop afterwards
				// puts the list back at -1.
				L.rawGetI(-1, i);
				DXChartData bar = new DXChartData();
				bar.dOpen = GetNumberField("open");
				bar.dHigh = GetNumberField("high");
				bar.dLow = GetNumberField("low");
				bar.dClose = GetNumberField("close");
				data.add(bar);
				L.pop(1);
			}
			((DXNativeHogaChart) m_View).setChartData(data);
			return 0;
		}
		case 371: // update current price
			((DXNativeHogaChart) m_View).updateCurData(L.toNumber(-1));
			// Only the data changed, so a redraw is requested here.
			m_View.invalidate();
			return 0;
		}
		return super.OnScriptCall(nargs, methodId);
	}

	private double GetNumberField(String key)
	{
		// Reads the field of the table at -1 and pops it again, leaving the stack as it was.
		L.getField(-1, key);
		double value = L.toNumber(-1);
		L.pop(1);
		return value;
	}
}
