/*
 * Static bridge from the script controls to the app. The context, the typeface and exit all go
 * through the ObserverManager root activity. The three passwords go to the DXFrameController
 * instance: two through its own setters, and the sign password straight into its cipher store.
 */
package com.lanrilix.dxplatform;

import android.content.Context;
import android.graphics.Typeface;

import com.lanrilix.dxplatform.engine.DXCipherKeyStore;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.observer.ObserverManager;

/** What the controls ask of the app: context, fonts, exit and the password slots of the cipher store. */
public class DXPlatformAdapter {
	public static Context GetApplicationContext() {
		return ObserverManager.getObserverRoot().getApplicationContext();
	}

	public static Typeface GetLanrilixTypeface() {
		// The typeface is asked of GlobalStaticData with the application context on each call.
		return GlobalStaticData.getInstance().getTypefaceLanrilix(GetApplicationContext());
	}

	public static void appExit() {
		ObserverManager.getObserverRoot().appExit();
	}

	public static void setUserPw(String pwd) {
		DXFrameController.GetInstance().SetPWD(pwd);
	}

	public static void setUserSignPw(String pwd) {
		DXCipherKeyStore store = DXFrameController.GetInstance().getCihperStore();
		// Without a cipher store the sign password is dropped with no error.
		if (store != null) {
			// Slot 2 of the store is where the sign password goes.
			store.AddKey(2, pwd);
		}
	}

	public static void setAccountPw(String pwd) {
		DXFrameController.GetInstance().SetAccPWD(pwd);
	}
}
