/*
 * Builds a script-controlled Android AnimationSet and starts it on a view. The set holds at most
 * one translate, one alpha and one rotate animation. Lua code creates the object through
 * newAnimationSet and configures it through OnScriptCall with numeric method IDs. StartAnimation
 * then takes it back off the Lua stack to run it. An optional Lua callback is kept as a registry
 * reference, and the shared listener reports each child animation's end to it as a table with an
 * id field. The callback must be registered before the Set calls, since the listener is attached
 * only when an animation is created.
 */
package com.lanrilix.dxplatform.control;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.engine.DXRuntimeMethodCallable;
import com.lanrilix.dxplatform.frame.DXDevice;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;

public class DXAnimationSet implements DXRuntimeMethodCallable
{
	LuaState L;
	/**
	 * ResetAnimationSet replaces this with a new instance, so a set taken earlier from
	 * GetAnimationSet no longer reflects later changes.
	 */
	AnimationSet m_animationSet;
	TranslateAnimation m_transAnim;
	AlphaAnimation m_alphaAnim;
	RotateAnimation m_rotaAnim;
	/**
	 * Registry reference to the Lua callback function; -1 means none is registered.
	 */
	protected int m_callbackFuctionID = -1;
	
	/**
	 * Null until method 341 runs; every child animation created after that shares it.
	 */
	Animation.AnimationListener m_callback;
	
	public DXAnimationSet() 
	{
		//true가 넘어오면 AnimationSet이 내부적으로 생성한 인터폴레이터 변수를 공유하게 만들어 줍니다.
		m_animationSet = new AnimationSet(true);
	}
	
	public static int newAnimationSet(LuaState L)
	{
		DXAnimationSet animationSet = new DXAnimationSet();
		animationSet.SetLuaState(L);
		//28: 애니메이션 셋 런타임 메서드 타입
		L.PushJavaObjectAndRuntimeMethods(animationSet, 28);
		// One value, the wrapped object, is left on the Lua stack for the script.
		return 1;
	}

	public static void StartAnimation(View target, LuaState L)
	{
		DXAnimationSet dxAni = null;
		try
		{
			// The animation set object is expected at the top of the stack; if it cannot be read,
			// the view is left unanimated.
			dxAni = (DXAnimationSet) L.toJavaObject(-1);
		} 
		catch (LuaException e)
		{
			e.printStackTrace();
			return;
		}
		target.startAnimation(dxAni.GetAnimationSet());
	}
	
	protected void ResetAnimationSet()
	{
		// Builds a fresh set from the non-null stored animations, which is how the Set methods
		// drop a replaced animation.
		m_animationSet = new AnimationSet(true);
		if (m_transAnim != null)
		{
			m_animationSet.addAnimation(m_transAnim);
		}
		if (m_alphaAnim != null)
		{
			m_animationSet.addAnimation(m_alphaAnim);
		}
		if (m_rotaAnim != null)
		{
			m_animationSet.addAnimation(m_rotaAnim);
		}
	}
	
	protected void SetTranslate(int fromX, int fromY, int toX, int toY, int duration)
	{
		if (m_transAnim != null)
		{
			//일단 객체를 삭제시킨다.
			m_transAnim = null;
			//애니메이션 셋에서도 기존의 변환 애니메이션을 삭제시킨다.
			ResetAnimationSet();
		}
		// Android's constructor takes both X values before the Y values, so the arguments are
		// reordered here.
		m_transAnim = new TranslateAnimation(fromX, toX, fromY, toY);
		m_transAnim.setDuration(duration);
		if (m_callback != null)
		{
			m_transAnim.setAnimationListener(m_callback);
		}
		m_animationSet.addAnimation(m_transAnim);
	}
	
	protected void SetAlpha(float fromAlpha, float toAlpha, int duration)
	{
		if (m_alphaAnim != null)
		{
			//일단 객체를 삭제시킨다.
			m_alphaAnim = null;
			//애니메이션 셋에서도 기존의 변환 애니메이션을 삭제시킨다.
			ResetAnimationSet();
		}
		m_alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
		m_alphaAnim.setDuration(duration);
		if (m_callback != null)
		{
			m_alphaAnim.setAnimationListener(m_callback);
		}
		m_animationSet.addAnimation(m_alphaAnim);
	}
	
	protected void SetRotate(float fromDegrees, float toDegrees, int pivotX, int pivotY, int duration)
	{
		if (m_rotaAnim != null)
		{
			//일단 객체를 삭제시킨다.
			m_rotaAnim = null;
			//애니메이션 셋에서도 기존의 변환 애니메이션을 삭제시킨다.
			ResetAnimationSet();
		}
		// These pivot values are absolute pixel offsets from the view's top-left corner, not
		// fractions of its size.
		m_rotaAnim = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
		m_rotaAnim.setDuration(duration);
		if (m_callback != null)
		{
			m_rotaAnim.setAnimationListener(m_callback);
		}
		m_animationSet.addAnimation(m_rotaAnim);
	}
	
	public void SetLuaState(LuaState L)
	{
		this.L = L;
	}
	
	@Override
	public int OnScriptCall(int parameterCount, int methodCallID)
			throws LuaException 
	{
		switch (methodCallID) 
		{
			case 341: //콜백 등록
			{
				// Releasing the earlier reference first means registering again replaces the
				// callback instead of keeping an extra registry slot.
				if (m_callbackFuctionID != -1)
				{
					L.LunRef(LuaState.LUA_REGISTRYINDEX, m_callbackFuctionID);
					m_callbackFuctionID = -1;
				}
				// The callback function is taken from the top of the stack; Lref pops the copy
				// into the registry, so the original stays in place.
				int param1Index = L.getTop();
				//복사해 놓습니다.
				L.pushValue(param1Index); 
				m_callbackFuctionID = L.Lref(LuaState.LUA_REGISTRYINDEX);
				LogLanrilix.d(DXLuaEngine.SHOW_COMMON_LOG, "[콜백 등록 됨 new ID :]" + m_callbackFuctionID);
				
				m_callback = new Animation.AnimationListener () 
				{
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						// Maps the finished child's type to the id sent to Lua: 1 for translate, 2
						// for alpha, anything else 3.
						int eventID = 0;
						if (animation instanceof TranslateAnimation)
						{
							eventID = 1;
						}
						else if (animation instanceof AlphaAnimation)
						{
							eventID = 2;
						}
						else //회전 
						{
							eventID = 3;
						}
						SendCallback(eventID);
					}
		
					@Override
					public void onAnimationRepeat(Animation animation) 
					{
					}
		
					@Override
					public void onAnimationStart(Animation animation) 
					{
					}
				};
				break;
			}
			case 270: //이동
			{
				// Arguments arrive in the order xFrom, yFrom, xTo, yTo, duration, so the last one
				// is at -1; the casts drop any fraction, so 10.7 dp becomes 10.
				int xFrom = (int)L.toNumber(-5);
				int yFrom = (int)L.toNumber(-4);
				int xTo = (int)L.toNumber(-3);
				int yTo = (int)L.toNumber(-2);
				int duration = (int)L.toNumber(-1);
				//잊지 말고 변환
				SetTranslate(
						DXDevice.DPToPixel(xFrom), 
						DXDevice.DPToPixel(yFrom), 
						DXDevice.DPToPixel(xTo), 
						DXDevice.DPToPixel(yTo), 
						duration);
				break;
			}
			case 271: //투명도
			{
				// Alpha values pass through unconverted; only positions are in dp.
				float alphaFrom = (float)L.toNumber(-3);
				float alphaTo = (float)L.toNumber(-2);
				int duration = (int)L.toNumber(-1);
				SetAlpha(alphaFrom, alphaTo, duration);
				break;
			}
			case 272: //회전
			{
				float degreesFrom = (float)L.toNumber(-5);
				float degreesTo = (float)L.toNumber(-4);
				// Pivots are truncated to int before the dp conversion, while the degrees keep
				// their fraction.
				int pivotX = (int)L.toNumber(-3);
				int pivotY = (int)L.toNumber(-2);
				int duration = (int)L.toNumber(-1);
				SetRotate(degreesFrom, degreesTo, 
						DXDevice.DPToPixel(pivotX), DXDevice.DPToPixel(pivotY), 
						duration);
				break;
			}
			default:
			{
				Log.w("", "지원하지 않는 요청입니다. "  +parameterCount + "/" + methodCallID);
				break;
			}
		}
		// No results go back to the script for any method ID.
		return 0;
	}

	@Override
	protected void finalize() throws Throwable 
	{
		if (m_callbackFuctionID != -1)
		{
			// The registry release is posted to the UI thread rather than run on the thread
			// calling finalize.
			ObserverManager.getObserverRoot().runOnUiThread(new Runnable() 
			{
				
				@Override
				public void run() 
				{
					L.LunRef(LuaState.LUA_REGISTRYINDEX, m_callbackFuctionID);
					m_callbackFuctionID = -1;
				}
			});
		}
		super.finalize();
	}

	public AnimationSet GetAnimationSet() 
	{
		return m_animationSet;
	}
	
	protected void SendCallback (int eventID)
	{
		if (m_callbackFuctionID != -1)
		{
			// Pushes the stored function, then a table {id = eventID} as its one argument; DbgCall
			// is given 1 argument and 0 results.
			L.rawGetI(LuaState.LUA_REGISTRYINDEX, m_callbackFuctionID); 
			L.newTable();
			L.pushNumber(eventID);
			L.setField(-2, "id");
			L.DbgCall(1, 0);
			String logStr = "이벤트를 전달합니다. 이벤트 타입: Animation Callback/ 함수 ID:" + m_callbackFuctionID + "/ 결과: " + eventID;
			LogLanrilix.d(DXLuaEngine.SHOW_COMMON_LOG, logStr);
		}
	}
	
	

}
