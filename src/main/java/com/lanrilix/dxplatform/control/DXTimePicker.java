/*
 * Shows a time picker dialog for a Lua script and returns the choice to a Lua callback.
 * showTimePicker keeps the callback at the stack top as a registry reference and seeds the dialog
 * from an "hhmm" string and an AM/PM flag. The listener later calls that callback with a table
 * whose time field is "hhmm".
 */
package com.lanrilix.dxplatform.control;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.observer.ObserverManager;

import java.util.Calendar;

public class DXTimePicker  {

	public void DXTimePicker()
	{
		
	}
	
	protected LuaState luaState;

	private static int callBackMethodId;
	
	public void showTimePicker(LuaState pState) {
		luaState = pState;
		pState.pushValue(pState.getTop());
		callBackMethodId = pState.Lref(LuaState.LUA_REGISTRYINDEX);

		// With the copy popped by Lref, the flag and the time string sit third and fourth from the
		// top.
		int amPm = pState.toInteger(-3);
		String time = pState.toString(-4);

		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// time hhmm
		if (time == null || time.length() < 4) {

		} else {

			hour = Integer.parseInt(time.substring(0, 2));
			// amPm이 1이면 오전, 그 외는 오후로 보고 24시간제로 변환
			if (amPm == 1)
			{
				if(hour==12) hour = 0;
			}else {
				// PM example: "0730" with amPm 2 gives hour 19, while "1230" stays 12.
				if(hour<12) hour += 12;
			}
			minute = Integer.parseInt(time.substring(2, 4));

		}

		TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String setTime = String.format("%02d", hourOfDay) + String.format("%02d", minute);
				luaState.rawGetI(LuaState.LUA_REGISTRYINDEX, callBackMethodId);
				
				luaState.newTable();
				luaState.pushString(setTime);
				luaState.setField(-2, "time");
				luaState.DbgCall(1, 0);
				
			}
		};
		boolean is24 = false;
		
		Context observer = ObserverManager.getObserverRoot();
		TimePickerDialog tpd = new TimePickerDialog(observer, onTimeSetListener, hour, minute, is24);
		tpd.show();
	}
}
