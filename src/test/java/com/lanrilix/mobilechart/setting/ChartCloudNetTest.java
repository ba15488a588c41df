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

	BaseActivity m_ctx;

	/** The data server stand-in, and the app's root activity whose files folder keeps the settings, for one user. */
	Env Start(String user) throws Exception {
		NetFixture.Start();
		m_ctx = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ObserverManager.setObserverRoot(m_ctx);
		ChartEnvManager.APP_COMMON_PATH = m_ctx.getFilesDir().toString();
		ChartExportAdapter.UserID = user;
		return new Env(m_ctx);
	}

	@Test
	public void aSaveThenAVersionCheckThenAFetchGivesBackTheSavedTemplate() throws Exception {
		Env env = Start("cloudtester");
		// The indicator lists a template is read against, as the chart's SetServiceSort makes them.
		env.MakeDefaultIndexItems(701);
		File file = new File(ChartEnvManager.APP_COMMON_PATH, "0701_" + ChartEnvManager.CHART_SETTING_FILE);
		byte[] template;
		try (InputStream in = m_ctx.getAssets().open("DefaultChartSettings.xml")) {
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

	@Test
	public void aClearEmptiesTheEntryOfTheScreenItNames() throws Exception {
		Env env = Start("cleartester");
		File file = new File(ChartEnvManager.APP_COMMON_PATH, "0702_" + ChartEnvManager.CHART_SETTING_FILE);
		Files.write(file.toPath(), "<chart/>".getBytes());
		// The server takes one connection's requests in turn, so each version check sees the step before it.
		new ChartCloudService(env).SaveCloudData(false, 702, ChartDateType.DAY, file.getName());
		new ChartCloudVerService(env).RequestCloudVerData(702);
		NetFixture.Await(() -> env.m_reported != null);
		assertEquals(14, env.m_reported.length());

		env.m_reported = null;
		new ChartCloudClearService().SaveCloudData(702);
		new ChartCloudVerService(env).RequestCloudVerData(702);
		NetFixture.Await(() -> env.m_reported != null);
		assertEquals("", env.m_reported);
	}
}
