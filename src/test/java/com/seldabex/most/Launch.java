package com.seldabex.most;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanrilix.dxplatform.DXScriptActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as a phone would: MainActivity created and focused, the
 * permissions it asks for granted, the looper run until the script screen is up. Prints each
 * screen's visible text and writes a PNG of it under target/launch/. The update server (and the
 * data server) must be running with the settings pointing at them: build/start.sh does that.
 * Left out of the normal test run; run with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> main = AppRun.StartMain(null);
		ActivityController<DXScriptActivity> screen = AppRun.OpenScriptScreen(120000);
		Show("1-splash", main.get());
		if (screen == null) throw new AssertionError("the script screen did not open");
		Show("2-script", screen.get());
	}

	static void Show(String name, Activity activity) throws Exception {
		System.out.println("==== " + name + " (" + activity.getClass().getSimpleName() + ") ====");
		System.out.print(AppRun.VisibleText(activity));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("---- dialog ----");
			System.out.print(AppRun.VisibleText(dialog.getWindow().getDecorView()));
		}
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) return;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/launch/" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("(" + png + ")");
	}
}
