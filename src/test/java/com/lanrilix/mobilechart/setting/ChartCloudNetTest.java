package com.lanrilix.mobilechart.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanrilix.common.BaseActivity;
import com.lanrilix.infoway.client.NetFixture;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.observer.ObserverManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Chart settings kept by the data server stand-in, through the cloud services the settings use. */
@RunWith(RobolectricTestRunner.class)
public class ChartCloudNetTest {

	/** Keeps the version the check reports instead of acting on it. */
	static class Env extends ChartEnvManager {
		String m_reported;

		Env(Context context) {
			super(context);
		}

		@Override
		void SetCloudVer(int nScreenNo, String strVersion) {
			m_reported = strVersion;
		}
	}

	@Test
	public void aSaveThenAVersionCheckThenAFetchGivesBackTheSavedTemplate() throws Exception {
		NetFixture.Start();
		BaseActivity ctx = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ObserverManager.setObserverRoot(ctx);
		ChartEnvManager.APP_COMMON_PATH = ctx.getFilesDir().toString();
		ChartExportAdapter.UserID = "cloudtester";
		Env env = new Env(ctx);
		// The indicator lists a template is read against, as the chart's SetServiceSort makes them.
		env.MakeDefaultIndexItems(701);
		File file = new File(ChartEnvManager.APP_COMMON_PATH, "0701_" + ChartEnvManager.CHART_SETTING_FILE);
		byte[] template;
		try (InputStream in = ctx.getAssets().open("DefaultChartSettings.xml")) {
			template = in.readAllBytes();
		}
		Files.write(file.toPath(), template);

		String before = ChartSetting.GetCloudVer(701);
		new ChartCloudService(env).SaveCloudData(false, 701, ChartDateType.DAY, file.getName());
		NetFixture.Await(() -> !ChartSetting.GetCloudVer(701).equals(before));
		String saved = ChartSetting.GetCloudVer(701);
		assertEquals(14, saved.length());

		ChartCloudVerService ver = new ChartCloudVerService(env);
		ver.RequestCloudVerData(701);
		NetFixture.Await(() -> ver.IsDone(701));
		assertEquals(saved, env.m_reported);

		Files.write(file.toPath(), new byte[0]);
		new ChartCloudService(env).RequestCloudData(false, 701, ChartDateType.DAY);
		NetFixture.Await(() -> file.length() == template.length);
		assertArrayEquals(template, Files.readAllBytes(file.toPath()));
	}
}
