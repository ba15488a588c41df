/*
 * Loads, applies and saves chart settings kept as XML DOM documents: a common file for visible bar
 * counts, range lists, price-pane height and the cloud version; a chart template holding the
 * selected indicators and the misc flags; and a default and a user indicator-definition document.
 * Construction reads the common and indicator documents. SetServiceSort or
 * SetServiceSortAsMarketItem then rebuilds the supported indicator lists and loads a template, and
 * SettingIndicator turns the template's indicator nodes into selections and editable elements.
 * SetIndicatorValue converts in both directions between the template's flat tags and the
 * definitions' combo, check, edit and line_prop nodes. Edits flow from SelectCurremtIndexNode
 * through UpdateCurrentIndexToUserDoc into both documents, and the Save methods write files back,
 * uploading the template through the cloud service when that is enabled.
 */
package com.lanrilix.mobilechart.setting;

import android.content.Context;
import android.widget.Toast;

import com.lanrilix.chart.Chart;
import com.lanrilix.gdata.GlobalDefine;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.common.ChartViewInfo;
import com.lanrilix.mobilechart.multi.ChartViewStatus;
import com.lanrilix.mobilechart.multi.MultiChartView;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * All state lives in instance fields shared by the readers, the DOM converters and the savers, so
 * call order matters: the indicator documents load in the constructor, the supported lists are
 * rebuilt before each template read, and saves use whatever the last template read left in
 * m_lastDocument.
 */
public class ChartEnvManager
{
	/**
	 * Asset copied to the per-screen market template file when that file is missing;
	 * ReadMarketMapTemplate uses it for area charts.
	 */
	protected final String DEFAULT_MARKET_CHART_SETTING_FILE = "AreaChartSettings.xml";
	/**
	 * Asset copied to the 0701_ template file when that file is missing; ReadLastTemplate uses it
	 * for the regular chart.
	 */
	protected final String DEFAULT_CHART_SETTING_FILE = "DefaultChartSettings.xml";
	/**
	 * Indicator definitions read straight from assets as the read-only default document, and also
	 * copied as the seed of the user file when that file cannot be read.
	 */
	protected final String DEFAULT_INDICATOR_SETTING_FILE = "DefaultIndicatorSetting.xml";
	/**
	 * Per-user indicator definitions under APP_COMMON_PATH, edited through SelectCurremtIndexNode
	 * and UpdateCurrentIndexToUserDoc and written back by SaveCurrentFullDoc.
	 */
	protected final String USER_INDICATOR_SETTING_FILE = "UserIndicatorSetting.xml";
	/**
	 * Common settings file holding the lastview, min_range, tick_range, price_height and cloud
	 * version nodes; every save of m_commonSettingDoc rewrites it whole.
	 */
	protected final String CHART_COMMON_SETTING_FILE = "ChartCommonSettings.xml";
	/**
	 * Number of moving-average lines that the custom_price_ma branch always writes and reads;
	 * shorter source lists are padded up to it.
	 */
	protected final int PRICEMA_MAX_COUNT = 10;

	/**
	 * Evaluated once when the class loads, so every local file here resolves against the app path
	 * as it was at that moment.
	 */
	protected static String APP_COMMON_PATH = GlobalDefine.GetAppFilePath();
	/**
	 * Base template name: prefixed with "0701_" for the regular template, with the screen number
	 * plus "MARKET_0" for the market template, and also the second fallback ReadCommonFile tries
	 * for the common settings.
	 */
	protected static String CHART_SETTING_FILE = "ChartSettings.xml";

	protected String m_strItemName;
	protected String m_strItemCode;
	/**
	 * Id of the indicator last opened for editing; UpdateCurrentIndexToUserDoc and
	 * UpdateCurrentIndexToSaveDoc locate their target nodes by it, so it must match
	 * m_currentElementCopy. It reads "cci" until SelectCurremtIndexNode succeeds once.
	 */
	protected String m_currentIndicatorID = "cci";
	/**
	 * Set to 701 by both service-sort methods and used in the market file name and every cloud
	 * call; it stays 0 until one of them runs.
	 */
	protected int m_nScreenNum;
	/**
	 * Needed by every asset read, so it must be set before Init runs.
	 */
	protected Context m_currentContext;

	/**
	 * Parsed common settings; null only when the local files and the asset all fail to load, in
	 * which case every common save returns early.
	 */
	protected Document m_commonSettingDoc;
	/**
	 * Parsed chart template for the current mode. A failed parse leaves the previous document
	 * here, and ParseSettingXML and the save paths work on whatever it holds.
	 */
	protected Document m_lastDocument;
	/**
	 * Default indicator definitions from assets, used as a fallback source and never written to
	 * disk.
	 */
	protected Document m_defaultIndexSettingDoc;
	/**
	 * User indicator definitions; SettingIndicator and UpdateCurrentIndexToUserDoc replace
	 * elements in it, and SaveCurrentFullDoc persists it.
	 */
	protected Document m_currentIndexSettingDoc;
	/**
	 * Detached deep clone of the indicator being edited, so changes reach neither definition
	 * document until UpdateCurrentIndexToUserDoc imports it.
	 */
	protected Element m_currentElementCopy;
	/**
	 * m_cldVerService is used for the version request, m_cldService for uploading and requesting
	 * the template file; both receive this manager when constructed.
	 */
	protected ChartCloudVerService m_cldVerService;
	protected ChartCloudService m_cldService;
	/**
	 * Price-chart indicator, kept apart from the two selectable lists; MakeDefaultIndexItems
	 * recreates it and SettingIndicator gives it the element of the template's "price" node.
	 */
	protected ChartIndicator m_priceIndicator;
	/**
	 * Selectable price overlays and sub-pane indicators, rebuilt by MakeDefaultIndexItems; their
	 * isSelected flags come from the template and decide what SaveChartSettingData keeps, removes
	 * or adds.
	 */
	protected ArrayList<ChartIndicator> m_supportPriceIndicatorList;
	protected ArrayList<ChartIndicator> m_supportSubIndicatorList;
	/**
	 * Wrapper around m_currentElementCopy created by SelectCurremtIndexNode; null after a failed
	 * selection.
	 */
	protected ChartIndicator m_currentIndicator;

	/**
	 * Dirty flag consumed by SaveChartSettingData; set through SetSettingChange and cleared at the
	 * start of each save.
	 */
	protected boolean m_bSettingChanged;
	/**
	 * Flags mirrored from the template's etc node attributes as "1" and "0"; the Init values apply
	 * only until a template with an etc node is parsed.
	 */
	protected boolean m_bAdjustPrice;
	protected boolean m_bGapPrice;
	protected boolean m_bShowToday;
	protected boolean m_bPriceMinMax;
	protected boolean m_bYShowClose;
	protected boolean m_bCme;

	/**
	 * Public data flags reset by Init; within this class only m_bVolumePowerData changes again,
	 * cleared by SettingIndicator.
	 */
	public boolean m_bVolumePowerData;
	public boolean m_bInvestData;
	public boolean m_bBasisData;
	public boolean m_bCreditData;
	public boolean m_bForeignRate;
	public boolean m_bInterestData;
	public boolean m_bMultiSubSeries;
	/**
	 * Decides whether SaveLastTemplate also uploads; SetServiceSort turns it on only for single
	 * portrait charts outside area mode.
	 */
	protected boolean m_bUseCloudService;
	/**
	 * Read from the error attribute of the cloud version node; when set, CheckVersion uploads the
	 * local template even though the version matches.
	 */
	protected boolean m_bError7400Version;
	/**
	 * Dirty flag for SaveLastView, set only by SetVisibleCount.
	 */
	protected boolean m_bChangeVisibleCount;

	/**
	 * Visible bar counts for the normal and wide layouts, 50 each until the lastview node supplies
	 * other values.
	 */
	protected int m_nVisibleCount;
	protected int m_nWideVisibleCount;
	/**
	 * Price-pane height settings read from the price_height node and copied into the static
	 * ChartViewInfo fields.
	 */
	protected int m_nPriceHeightPer;
	/**
	 * Third lastview value, read only when its attribute is present.
	 */
	protected int m_nLastSubIndex;

	protected double m_dPriceHeightMulti;

	/**
	 * Last known cloud version for screen 701; "" until the common file or SaveCloudVersion sets
	 * it, and compared with each reply in CheckVersion.
	 */
	protected String m_strCloud7400Version;

	/**
	 * Minute and tick range choices, distinct values in file order; created once in the
	 * constructor, so rereading the common file only appends values not yet present.
	 */
	protected ArrayList<Integer> m_arrMinRange;
	protected ArrayList<Integer> m_arrTickRange;

	/**
	 * Mode given to the latest service-sort call.
	 */
	public Chart.ChartMode m_chartMode;
	/**
	 * View notified through OnCloudServiceRp when ReadLastTemplate(true) succeeds; null until
	 * SetServiceSort or ReloadSetting supplies one.
	 */
	protected MultiChartView m_refMultiChartView;

	/**
	 * Order matters here: the context and the range lists must exist before Init, because Init
	 * opens assets through the context and appends to both lists while reading the common file.
	 * The cloud services are given this manager before any file is read.
	 */
	public ChartEnvManager(Context context)
	{
		LogLanrilix.d("chart", "*****************************");
		LogLanrilix.d("chart", "ChartEnvManager 생성");
		LogLanrilix.d("chart", "*****************************");
		m_currentContext = context;
		// Starts empty so CheckVersion can compare versions with equals even when the common file
		// has no version node.
		m_strCloud7400Version = "";
		m_refMultiChartView = null;
		m_arrMinRange = new ArrayList<Integer>();
		m_arrTickRange = new ArrayList<Integer>();
		m_cldVerService = new ChartCloudVerService(this);
		m_cldService = new ChartCloudService(this);

		Init();
	}

	/**
	 * Resets documents and flags, then reloads the common file and both indicator documents.
	 * Nulling the indicator documents first is what makes ReadIndicatorDocs read them again, since
	 * it skips any document already set. No template is read here; that waits for a service-sort
	 * call.
	 */
	protected void Init()
	{
		m_lastDocument = null;
		m_defaultIndexSettingDoc = null;
		m_currentIndexSettingDoc = null;
		m_bSettingChanged = false;
		m_bAdjustPrice = true;
		m_bGapPrice = false;
		m_bShowToday = false;
		m_bPriceMinMax = true;
		m_bYShowClose = true;
		m_bCme = false;
		m_bMultiSubSeries = true;
		m_bInterestData = false;
		m_bVolumePowerData = false;
		m_bInvestData = false;
		m_bBasisData = false;
		m_bCreditData = false;
		m_bForeignRate = false;
		m_bUseCloudService = false;
		m_bError7400Version = false;
		m_bChangeVisibleCount = false;
		// Defaults that the lastview node overrides when ReadCommonFile finds it.
		m_nVisibleCount = 50;
		m_nWideVisibleCount = 50;
		m_nLastSubIndex = 0;

		// Must come after the defaults above so the values from the common file win.
		ReadCommonFile();
		ReadIndicatorDocs();
	}

	/**
	 * Handles a cloud version reply. An empty version means the cloud has no copy, so the local
	 * 0701_ template is uploaded; "0" does nothing; any other value goes to CheckVersion.
	 * strVersion must not be null, and the upload uses m_nScreenNum, not nScreenNo.
	 */
	void SetCloudVer(int nScreenNo, String strVersion)
	{
		LogLanrilix.d("chart", "Cloud Version..." + nScreenNo + " = " + strVersion);
		if (strVersion.equals("")) // 데이터가 없는경우..
		{
			// 로컬 설정파일을 클라우드에 저장
			String strFileName = "0701_" + CHART_SETTING_FILE;
			try
			{
				m_cldService.SaveCloudData(false, m_nScreenNum, null, strFileName);
			} catch (IOException e)
			{
				LogLanrilix.LogException(e);
			}
		} else if (!strVersion.equals("0"))
			CheckVersion(nScreenNo, strVersion);
	}

	/**
	 * Configures the manager for one chart mode: records the mode and view, rebuilds the indicator
	 * lists for screen 701, then loads a template. Area charts read the market template with cloud
	 * saving off. Other charts read the 0701_ template and, only in single portrait mode, turn
	 * cloud saving on; outside expanded mode they also ask for the cloud version, first
	 * reinitializing the version service when the stored user id differs from the current one.
	 */
	public void SetServiceSort(Chart.ChartMode eChartMode, ChartViewStatus chartMode, MultiChartView refViewClass)
	{
		m_chartMode = eChartMode;
		m_refMultiChartView = refViewClass;

		String strLog = "SetServiceSort " + eChartMode.name();
		LogLanrilix.d("chart", "--------------------------------------");
		LogLanrilix.d("chart", strLog);
		LogLanrilix.d("chart", "--------------------------------------");
		m_nScreenNum = 701;
		// Must run before the template read, because SettingIndicator marks selections in these
		// fresh lists; selections from any earlier template are dropped.
		MakeDefaultIndexItems(m_nScreenNum);
		if (chartMode.isAreaChart)
		{
			m_bUseCloudService = false;
			ReadMarketMapTemplate();
			// An area chart that is also a line chart forces the price indicator's nChartSort
			// combo to "3". Only the in-memory combo node changes; no template file is written
			// here.
			if ((m_priceIndicator != null) && chartMode.isLineChart)
			{
				ArrayList<ChartIndicatorComboNode> nodeList = m_priceIndicator.GetComboNodeList();
				if (nodeList != null)
				{
					for (int i = 0; i < nodeList.size(); ++i)
					{
						ChartIndicatorComboNode node = nodeList.get(i);
						String name = node.GetAttributeVal("name");
						// Every combo node is checked, so more than one node named nChartSort
						// would all be set.
						if ((name != null) && name.equals("nChartSort"))
						{
							node.SetSelectedComboValue("3");
						}
					}
				}
			}
		} else
		{
			// false means no OnCloudServiceRp notification on success, unlike ReloadSetting.
			ReadLastTemplate(false);
			// In landscape or multi mode m_bUseCloudService keeps its previous value, which Init
			// sets to false.
			if (!chartMode.isLandScape && !chartMode.isMultiMode)
			{
				m_bUseCloudService = true;
				// Expanded mode keeps uploads on but skips the version request.
				if (!chartMode.isExpand)
				{
					// A user id different from the stored one reinitializes the version service
					// before the request is sent.
					if (!ChartSetting.IsSameID(ChartExportAdapter.GetUserID())) //저장된아이디가 다른경우
					{
						LogLanrilix.d("chart", "처음접속이거나 다른아이디로 접속....");
						m_cldVerService.Initialize();
						LogLanrilix.d("chart", "=========== 버전정보요청================");
					}
					m_cldVerService.RequestCloudVerData(m_nScreenNum);
				}
			}
		}
	}

	/**
	 * Market-item variant: both switch branches give screen 701, then the lists are rebuilt and
	 * the market template is read with cloud saving off. It neither stores a view reference nor
	 * touches the cloud version.
	 */
	public void SetServiceSortAsMarketItem(Chart.ChartMode eChartMode)
	{
		m_chartMode = eChartMode;
		switch (eChartMode)
		{
			case INDEX: // 업종 차트
			case STOCK: // 종목 차트
				m_nScreenNum = 701;
				break;
			default:
				m_nScreenNum = 701;
				break;
		}

		MakeDefaultIndexItems(m_nScreenNum);
		m_bUseCloudService = false;
		ReadMarketMapTemplate();
	}

	/**
	 * Rereads the 0701_ template for the given view and notifies it through OnCloudServiceRp when
	 * the read succeeds. The indicator lists are not rebuilt, so SettingIndicator clears and
	 * re-marks the existing ones.
	 */
	public void ReloadSetting(MultiChartView refView)
	{
		m_refMultiChartView = refView;
		ReadLastTemplate(true);
	}

	/**
	 * File name is the screen number plus "MARKET_0" plus CHART_SETTING_FILE; screen 701 gives
	 * "701MARKET_0ChartSettings.xml". A missing file is copied from the area-chart asset. When
	 * parsing leaves no price indicator or no combo nodes, the file is deleted and, unless it was
	 * just copied from the asset, the method runs again, which recopies the asset. Unlike
	 * ReadLastTemplate, an exception from ParseSettingXML is not caught here.
	 */
	protected void ReadMarketMapTemplate()
	{
		String strFileName = m_nScreenNum + "MARKET_0" + CHART_SETTING_FILE;
		File file = new File(APP_COMMON_PATH, strFileName);
		// True when no regular file exists; it also stops the retry below, because the pass that
		// copies the asset never recurses.
		boolean bFromAsset = false == file.isFile();

		// 1. 차트템플릿 설정파일 생성
		if (bFromAsset)
		{
			LogLanrilix.d("chart", strFileName + ":로컬에 파일이 없습니다.");
			// The copy result is ignored; if copying failed, the parse below throws and is logged,
			// and m_lastDocument keeps its earlier value.
			CopyFileFromAsset(DEFAULT_MARKET_CHART_SETTING_FILE, strFileName); // 로컬에설정파일 생성
		}
		// 2. document 생성
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setIgnoringComments(true);
			dbf.setNamespaceAware(true);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			m_lastDocument = docBuilder.parse(file);

			// normalize text representation
			m_lastDocument.getDocumentElement().normalize();

		} catch (Exception e)
		{
			LogLanrilix.LogException(e);
			LogLanrilix.d("chart", strFileName + ":Document Parsing에 실패했습니다.");
		}

		// 3. 설정값 적용
		ParseSettingXML();
		// A price indicator without a combo node list is treated the same as an unreadable file,
		// and the local copy is discarded.
		if (m_priceIndicator == null || m_priceIndicator.GetComboNodeList() == null)
		{
			// 설정설 패싱에 오류가 나면 기본세팅 다시 읽어들인다.
			file.delete();
			if (!bFromAsset)
				ReadMarketMapTemplate();
		}
	}

	/**
	 * Compares a reply with the stored version for screen 701. A match downloads nothing and only
	 * re-uploads the local template when the last exchange was marked as an error. A difference
	 * stores the new version first, so a repeat of the same reply takes the match branch, then
	 * shows a toast and requests the cloud template.
	 */
	protected void CheckVersion(int nScreenNo, String strVersion)
	{
		if (m_strCloud7400Version.equals(strVersion))
		{
			if (m_bError7400Version)
			{
				String strFileName = "0701_" + CHART_SETTING_FILE;
				try
				{
					m_cldService.SaveCloudData(false, m_nScreenNum, null, strFileName);
				} catch (IOException e)
				{
					LogLanrilix.LogException(e);
				}
			}
		} // 버전이 다르면 클라우드 데이터 요청하기
		else
		{
			SaveCloudVersion(m_nScreenNum, strVersion);
			LogLanrilix.d("chart", "=========== Reques Cloud data ================" + m_nScreenNum);
			// The toast uses the observer root as its context, not m_currentContext.
			Toast.makeText(ObserverManager.getObserverRoot(), "Requesting Chart Setting...", Toast.LENGTH_SHORT).show();
			m_cldService.RequestCloudData(false, m_nScreenNum, null);
		}
	}

	// 공통 설정값 로딩하기
	public void ReadCommonFile()
	{
		// Falls back from ChartCommonSettings.xml in the app path, to ChartSettings.xml in the app
		// path, to the bundled asset; the first document that parses wins.
		m_commonSettingDoc = ReadDocumentFromFile(CHART_COMMON_SETTING_FILE);
		if (m_commonSettingDoc == null)
		{
			m_commonSettingDoc = ReadDocumentFromFile(CHART_SETTING_FILE);
			// 외부파일에서 읽어들이는데 실패할때는 apk 첨부된 파일 참조한다.
			if (m_commonSettingDoc == null)
				m_commonSettingDoc = ReadDocumentFromAssetsFile(CHART_COMMON_SETTING_FILE);
		}
		// With no document, the Init defaults stay and both range lists remain as they were.
		if (m_commonSettingDoc == null)
			return;
		// 마지막 화면 정보 읽기
		Element visibleCount = m_commonSettingDoc.getElementById("lastview");
		if (visibleCount != null)
		{
			// visiblecount and widevisiblecount must hold integers. DOM getAttribute gives "" for
			// an absent attribute, so a lastview node missing either throws NumberFormatException
			// out of this method and, during construction, out of the constructor.
			m_nVisibleCount = Integer.parseInt(visibleCount.getAttribute("visiblecount"));
			m_nWideVisibleCount = Integer.parseInt(visibleCount.getAttribute("widevisiblecount"));
			// lastsubindex is optional; an empty value leaves m_nLastSubIndex unchanged.
			String strLastSubIndex = visibleCount.getAttribute("lastsubindex");
			if (!"".equals(strLastSubIndex))
				m_nLastSubIndex = Integer.parseInt(strLastSubIndex);
			LogLanrilix.d("chart",
					"Read...visiblecount = " + m_nVisibleCount + " widevisiblecount = " + m_nWideVisibleCount + " / " + strLastSubIndex);
		}
		Element minrange = m_commonSettingDoc.getElementById("min_range"); // 분틱 레인지 리스트
		if (minrange != null)
		{
			// value1 to value5 are required integers, each appended only if not already in the
			// list. For example value1 to value5 of 1, 3, 5, 10, 30 with no value6 give [1, 3, 5,
			// 10, 30, 120]; if value5 were 120, the default would be skipped and the list would
			// hold five entries.
			int val = Integer.parseInt(minrange.getAttribute("value1"));
			if (!m_arrMinRange.contains(val))
				m_arrMinRange.add(val);
			val = Integer.parseInt(minrange.getAttribute("value2"));
			if (!m_arrMinRange.contains(val))
				m_arrMinRange.add(val);
			val = Integer.parseInt(minrange.getAttribute("value3"));
			if (!m_arrMinRange.contains(val))
				m_arrMinRange.add(val);
			val = Integer.parseInt(minrange.getAttribute("value4"));
			if (!m_arrMinRange.contains(val))
				m_arrMinRange.add(val);
			val = Integer.parseInt(minrange.getAttribute("value5"));
			if (!m_arrMinRange.contains(val))
				m_arrMinRange.add(val);
			String defValue = minrange.getAttribute("value6");
			// An absent or empty value6 defaults to 120; a "0" saved by SaveCommonFile is not
			// empty and is read as 0.
			if (defValue == null || defValue.equals(""))
				defValue = "120";
			val = Integer.parseInt(defValue);
			if (!m_arrMinRange.contains(val))
				m_arrMinRange.add(val);
		}
		Element tickrange = m_commonSettingDoc.getElementById("tick_range"); // 틱 레인지 리스트
		if (tickrange != null)
		{
			// Same rules as min_range, with 240 as the default for an absent value6.
			int val = Integer.parseInt(tickrange.getAttribute("value1"));
			if (!m_arrTickRange.contains(val))
				m_arrTickRange.add(val);
			val = Integer.parseInt(tickrange.getAttribute("value2"));
			if (!m_arrTickRange.contains(val))
				m_arrTickRange.add(val);
			val = Integer.parseInt(tickrange.getAttribute("value3"));
			if (!m_arrTickRange.contains(val))
				m_arrTickRange.add(val);
			val = Integer.parseInt(tickrange.getAttribute("value4"));
			if (!m_arrTickRange.contains(val))
				m_arrTickRange.add(val);
			val = Integer.parseInt(tickrange.getAttribute("value5"));
			if (!m_arrTickRange.contains(val))
				m_arrTickRange.add(val);
			String defValue = tickrange.getAttribute("value6");
			if (defValue == null || defValue.equals(""))
				defValue = "240";
			val = Integer.parseInt(defValue);
			if (!m_arrTickRange.contains(val))
				m_arrTickRange.add(val);
		}
		Element version7400 = m_commonSettingDoc.getElementById("0701_cloud_version"); // 클라우드 설정 버전
		if (version7400 != null)
		{
			// Taken as-is, including "" when the attribute is absent.
			String strVal = version7400.getAttribute("value");
			m_strCloud7400Version = strVal;
			// Only the exact string "1" sets the error flag; an absent attribute reads as "" and
			// clears it.
			m_bError7400Version = version7400.getAttribute("error").equals("1") ? true : false;
		}

		Element nPriceHeight = m_commonSettingDoc.getElementById("price_height");
		if (nPriceHeight != null)
		{
			// Both per and multi must parse, or the exception leaves this method; the
			// ChartViewInfo fields are static, so every user of that class sees these values.
			m_nPriceHeightPer = Integer.parseInt(nPriceHeight.getAttribute("per"));
			m_dPriceHeightMulti = Double.parseDouble(nPriceHeight.getAttribute("multi"));
			ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_PER = m_nPriceHeightPer;
			ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_MULTI = m_dPriceHeightMulti;
		}
	}

	// 파일에서 document xml 객체 생성
	protected Document ReadDocumentFromFile(String strFileName)
	{
		// Reads from APP_COMMON_PATH with the same parser settings as the template readers.
		File file = new File(APP_COMMON_PATH, strFileName);

		// A missing path or a directory returns null without logging, which lets ReadCommonFile
		// move quietly to its next fallback.
		if (false == file.isFile())
			return null;
		Document resultDoc = null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setIgnoringComments(true);
			dbf.setNamespaceAware(true);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			// Parse errors are logged and give null, so callers never receive a half-built
			// document.
			resultDoc = docBuilder.parse(file);

			// normalize text representation
			resultDoc.getDocumentElement().normalize();
		} catch (Exception e)
		{
			LogLanrilix.LogException(e);
			LogLanrilix.d("chart", strFileName + ":Document Parsing에 실패했습니다.");
			return null;
		}
		return resultDoc;
	}

	/**
	 * Besides SetETCData, the only way to arm SaveChartSettingData; indicator selection changes
	 * must call it or they are not written.
	 */
	void SetSettingChange()
	{
		m_bSettingChanged = true;
	}

	/**
	 * Raises the dirty flag only when at least one value differs, then stores all seven. For
	 * example, if only bShowToday turns from false to true, the flag is set and the next
	 * SaveChartSettingData writes min_tick_today="1"; calling again with the same values changes
	 * nothing.
	 */
	void SetETCData(boolean bAdjustPrice, boolean bGapPrice, boolean bShowToday, boolean bPriceMinMax, boolean bYShowClose, boolean bShowCme, boolean bMultiSubSeries)
	{
		if (m_bAdjustPrice != bAdjustPrice || m_bGapPrice != bGapPrice || m_bShowToday != bShowToday || m_bPriceMinMax != bPriceMinMax
				|| m_bYShowClose != bYShowClose || m_bCme != bShowCme || m_bMultiSubSeries != bMultiSubSeries)
			SetSettingChange();
		m_bAdjustPrice = bAdjustPrice;
		m_bGapPrice = bGapPrice;
		m_bShowToday = bShowToday;
		m_bPriceMinMax = bPriceMinMax;
		m_bYShowClose = bYShowClose;
		m_bCme = bShowCme;
		m_bMultiSubSeries = bMultiSubSeries;
	}

	/**
	 * These getters return the flags most recently loaded from the etc node or stored by
	 * SetETCData.
	 */
	public boolean GetUseStockModVal()
	{
		return m_bAdjustPrice;
	}

	public boolean GetUseGapModification()
	{
		return m_bGapPrice;
	}

	public boolean GetUseMinTickToday()
	{
		return m_bShowToday;
	}

	public boolean GetUsePriceBaseMinMax()
	{
		return m_bPriceMinMax;
	}

	public boolean GetUseYClosePriceView()
	{
		return m_bYShowClose;
	}

	public boolean GetUseShowCme()
	{
		return m_bCme;
	}

	/**
	 * Returns the field itself, so entries a caller adds or removes are what SaveCommonFile
	 * writes.
	 */
	public ArrayList<Integer> GetMinRangeList()
	{
		return m_arrMinRange;
	}

	public ArrayList<Integer> GetTickRangeList()
	{
		return m_arrTickRange;
	}

	/**
	 * MakeDefaultIndexItems replaces this object and both lists on every service-sort call, so
	 * references obtained earlier stop reflecting later template reads.
	 */
	public ChartIndicator GetPriceIndicator()
	{
		return m_priceIndicator;
	}

	public ArrayList<ChartIndicator> GetPriceIndicatorList()
	{
		return m_supportPriceIndicatorList;
	}

	public ArrayList<ChartIndicator> GetSubIndicatorList()
	{
		return m_supportSubIndicatorList;
	}

	/**
	 * Null unless the last SelectCurremtIndexNode call succeeded.
	 */
	ChartIndicator GetCurrentIndexObject()
	{
		return m_currentIndicator;
	}

	/**
	 * Loads "0701_ChartSettings.xml", copying the default asset first when the file is missing,
	 * then applies it. Any exception from ParseSettingXML, or a result without a price indicator
	 * and its combo nodes, deletes the file and, unless it was just copied from the asset, retries,
	 * which recopies the asset. When bLoadOnly
	 * is set, a successful load notifies the view through OnCloudServiceRp.
	 */
	protected void ReadLastTemplate(boolean bLoadOnly)
	{
		// 1. 차트템플릿 설정파일 생성
		String strFileName = "0701_" + CHART_SETTING_FILE;
		File file = new File(APP_COMMON_PATH, strFileName);
		LogLanrilix.d("chart", "ReadLastTemplate..." + strFileName);
		// True when the local template is absent; it allows at most one retry, since the retry
		// pass copies the asset and never recurses again.
		boolean bFromAsset = false == file.isFile();

		if (bFromAsset)
		{
			LogLanrilix.d("chart", strFileName + ":로컬에 파일이 없습니다.");
			// If this copy fails, the parse throws, is logged, and m_lastDocument keeps whatever
			// an earlier read left.
			CopyFileFromAsset(DEFAULT_CHART_SETTING_FILE, strFileName); // 로컬에설정파일 생성
		}
		// 2. document 생성
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setIgnoringComments(true);
			dbf.setNamespaceAware(true);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			m_lastDocument = docBuilder.parse(file);

			// normalize text representation
			m_lastDocument.getDocumentElement().normalize();

		} catch (Exception e)
		{
			LogLanrilix.LogException(e);
			LogLanrilix.d("chart", strFileName + ":Document Parsing에 실패했습니다.");
		}

		// 3. 설정값 적용
		try
		{
			// Unlike ReadMarketMapTemplate, errors while applying values, such as a non-numeric
			// etc attribute, are caught here and treated as a corrupt file.
			ParseSettingXML();
		} catch (Exception e)
		{
			LogLanrilix.LogException(e);
			LogLanrilix.d("chart", strFileName + ":XML Parsing에 실패했습니다.");
			// Deleting makes the retry start from the bundled default.
			file.delete();
			if (!bFromAsset)
				ReadLastTemplate(bLoadOnly);
			// Returns so the checks below do not run on a half-applied template.
			return;
		}
		// Same corrupt-file rule as ReadMarketMapTemplate: the local file is deleted and, if it
		// was not just copied, reread from the asset.
		if (m_priceIndicator == null || m_priceIndicator.GetComboNodeList() == null)
		{
			// 설정설 패싱에 오류가 나면 기본세팅 다시 읽어들인다.
			file.delete();
			if (!bFromAsset)
				ReadLastTemplate(bLoadOnly);
		} else if (bLoadOnly)
		{
			// The view is notified only on success and only when bLoadOnly is set.
			if (m_refMultiChartView != null)
				m_refMultiChartView.OnCloudServiceRp();

		}
	}

	/**
	 * Applies m_lastDocument: first the indicator selections through SettingIndicator, then the
	 * seven flags of the etc node. Without a document nothing changes; without an etc node the
	 * flags keep their earlier values.
	 */
	protected void ParseSettingXML()
	{
		if (m_lastDocument == null)
			return;

		SettingIndicator();

		Element etc = m_lastDocument.getElementById("etc");
		if (etc != null)
		{
			// An absent or empty attribute counts as "0", so a template lacking stock_mod_val_use
			// turns adjust price off even though Init defaults it on. Any nonzero integer means
			// true; text that is not an integer throws NumberFormatException to the caller.
			String strUse = etc.getAttribute("stock_mod_val_use");
			if (strUse == null || strUse.equals(""))
				strUse = "0";
			int nUse = Integer.parseInt(strUse);
			m_bAdjustPrice = nUse != 0 ? true : false;

			strUse = etc.getAttribute("future_gap_mod");
			if (strUse == null || strUse.equals(""))
				strUse = "0";
			nUse = Integer.parseInt(strUse);
			m_bGapPrice = nUse != 0 ? true : false;

			strUse = etc.getAttribute("min_tick_today");
			if (strUse == null || strUse.equals(""))
				strUse = "0";
			nUse = Integer.parseInt(strUse);
			m_bShowToday = nUse != 0 ? true : false;

			strUse = etc.getAttribute("price_base_min_max");
			if (strUse == null || strUse.equals(""))
				strUse = "0";
			nUse = Integer.parseInt(strUse);
			m_bPriceMinMax = nUse != 0 ? true : false;

			strUse = etc.getAttribute("y_close_price_view");
			if (strUse == null || strUse.equals(""))
				strUse = "0";
			nUse = Integer.parseInt(strUse);
			m_bYShowClose = nUse != 0 ? true : false;

			strUse = etc.getAttribute("show_cme_mode");
			if (strUse == null || strUse.equals(""))
				strUse = "0";
			nUse = Integer.parseInt(strUse);
			m_bCme = nUse != 0 ? true : false;

			strUse = etc.getAttribute("multi_sub_series");
			if (strUse == null || strUse.equals(""))
				strUse = "0";
			nUse = Integer.parseInt(strUse);
			m_bMultiSubSeries = nUse != 0 ? true : false;
		}

	}

	/**
	 * Clears only the isSelected flags; each indicator keeps its earlier element until
	 * SetIndicatorSelect replaces it.
	 */
	protected void ClearIndicatorSelect(ArrayList<ChartIndicator> indicatorList)
	{
		if (indicatorList == null)
			return;

		for (int i = 0; i < indicatorList.size(); ++i)
		{
			ChartIndicator itemIndicator = indicatorList.get(i);
			itemIndicator.isSelected = false;
		}
	}

	// 현재 값에 대한 selected값 설정하기
	protected void SetIndicatorSelect(ArrayList<ChartIndicator> itemArray, Element element, String strTarget, boolean isSelect)
	{
		// Marks the first indicator whose itemID equals strTarget and gives it the element to
		// edit; ids in the lists built by MakeDefaultIndexItems are distinct, so at most one entry
		// changes and an unknown id changes none.
		if (itemArray == null)
			return;

		for (int i = 0; i < itemArray.size(); ++i)
		{
			ChartIndicator itemIndicator = itemArray.get(i);
			if (itemIndicator.itemID.equals(strTarget))
			{
				itemIndicator.isSelected = isSelect;
				itemIndicator.SetIndicatorElement(element);
				break;
			}
		}
	}

	/**
	 * Serializes the document with a plain identity transformer, overwriting the named file under
	 * APP_COMMON_PATH. A null document is only logged; other failures are logged and not reported
	 * to the caller.
	 */
	protected void SaveDocumentToFile(Document doc, String strFileName)
	{
		if (doc == null)
		{
			LogLanrilix.d("chart", "저장할 user document를 찾을 수 없습니다.");
			return;
		}
		File file;
		try
		{
			file = new File(APP_COMMON_PATH, strFileName);
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult stResult = new StreamResult(fos);
			trans.transform(source, stResult);
			fos.close();
		} catch (Exception e)
		{
			LogLanrilix.LogException(e);
		}
	}

	/**
	 * Writes the template locally and, when cloud saving is on, uploads it; the local write
	 * happens before the upload call, which is given the same file name.
	 */
	protected void SaveLastTemplate()
	{
		String strFileName = "0701_" + CHART_SETTING_FILE;
		SaveDocumentToFile(m_lastDocument, strFileName);
		LogLanrilix.d("chart", "SaveLastTemplate..." + strFileName);
		if (m_bUseCloudService)
		{
			try
			{
				m_cldService.SaveCloudData(false, m_nScreenNum, null, strFileName); // 클라우드로 세이브 하기
			} catch (IOException e)
			{
				LogLanrilix.LogException(e);
			}
		}
	}

	/**
	 * Records a cloud version for screen 701 in ChartSetting, the in-memory field and the common
	 * file. "-1" marks a failed exchange: it is not passed to ChartSetting, sets error="1" and
	 * leaves the stored value attribute unchanged, though the in-memory version still becomes
	 * "-1". For other screens only ChartSetting is told and the common file is rewritten
	 * unchanged. m_commonSettingDoc must be loaded for screen 701.
	 */
	void SaveCloudVersion(int nScreenNO, String strVersion)
	{
		LogLanrilix.d("chart", "SaveCloudVersion..............." + nScreenNO + ", " + strVersion);
		if (!strVersion.equals("-1"))
			ChartSetting.SetCloudVer(nScreenNO, strVersion);

		Element version = null;
		switch (nScreenNO)
		{
			case 701:
				m_strCloud7400Version = strVersion;
				version = m_commonSettingDoc.getElementById("0701_cloud_version");
				if (version == null)
				{
					// A missing version node is created under the document element, so the next
					// ReadCommonFile finds it by id.
					version = m_commonSettingDoc.createElement("SETTING_NODE");
					version.setAttribute("id", "0701_cloud_version");
					m_commonSettingDoc.getDocumentElement().appendChild(version);
				}
				break;
			default:
				break;
		}
		if (version != null)
		{
			if (strVersion.equals("-1")) // 에러가 발생하였을때
				version.setAttribute("error", "1");
			else
			{
				// A successful version clears any earlier error mark.
				version.setAttribute("value", strVersion);
				version.setAttribute("error", "0");
			}
		}
		SaveDocumentToFile(m_commonSettingDoc, CHART_COMMON_SETTING_FILE);
	}

	/**
	 * Copies an asset into APP_COMMON_PATH, overwriting the destination. Returns false when
	 * opening, creating, flushing or closing fails; read and write errors during the copy are
	 * logged inside flow and do not change the result.
	 */
	protected boolean CopyFileFromAsset(String strtemplatePath, String strDestPath)
	{
		File file = new File(APP_COMMON_PATH, strDestPath);
		try
		{
			InputStream assetsFile = m_currentContext.getAssets().open(strtemplatePath);
			FileOutputStream fos = new FileOutputStream(file);
			// 256-byte chunks; the size only affects how many reads the copy takes.
			byte[] buf = new byte[256];
			flow(assetsFile, fos, buf);
			fos.flush();
			fos.close();
			assetsFile.close();
			return true;
		} catch (Exception e)
		{
			LogLanrilix.LogException(e);
			LogLanrilix.d("chart", "CopyFileFromAsset... " + strDestPath + "파일 생성에 실패했습니다.");
			return false;
		}
	}

	/**
	 * Copies until read returns -1; a read that returns 0 writes nothing and the loop continues.
	 * Neither stream is closed here, because the caller owns both.
	 */
	protected static void flow(InputStream in, OutputStream out, byte[] buf)
	{
		try
		{
			int len = in.read(buf);
			while (len >= 0)
			{
				out.write(buf, 0, len);
				len = in.read(buf);
			}
		} catch (Exception e)
		{
			LogLanrilix.LogException(e);
		}
	}

	/**
	 * Loads the user definitions, seeding the file from the default asset when it is missing or
	 * fails to parse. The result is true either way; callers check m_currentIndexSettingDoc for
	 * null instead.
	 */
	protected boolean ReadUserIndicatorFile()
	{
		// 사용자설정값 읽기
		m_currentIndexSettingDoc = null;
		m_currentIndexSettingDoc = ReadDocumentFromFile(USER_INDICATOR_SETTING_FILE);
		if (m_currentIndexSettingDoc == null) //유저 설정값이 없으면 기본값 설정을 복사했다가 읽는다.
		{
			// This also overwrites a user file that exists but failed to parse, replacing it with
			// the defaults.
			CopyFileFromAsset(DEFAULT_INDICATOR_SETTING_FILE, USER_INDICATOR_SETTING_FILE);
			m_currentIndexSettingDoc = ReadDocumentFromFile(USER_INDICATOR_SETTING_FILE);
		}
		return true;
	}

	/**
	 * Loads only the documents still null, default first, so repeated calls after Init do no work.
	 */
	public void ReadIndicatorDocs()
	{
		if (m_defaultIndexSettingDoc == null)
			ReadDefaultIndicatorFile();
		if (m_currentIndexSettingDoc == null)
			ReadUserIndicatorFile();
	}

	// asset에서 기본 지표설정 읽기
	protected boolean ReadDefaultIndicatorFile()
	{
		// Reads from assets only; the default is never copied or edited on disk.
		m_defaultIndexSettingDoc = null;
		m_defaultIndexSettingDoc = ReadDocumentFromAssetsFile(DEFAULT_INDICATOR_SETTING_FILE);

		if (m_defaultIndexSettingDoc == null)
			return false;
		else
			return true;
	}

	/**
	 * Parses a bundled asset with the same parser settings as the file reader but without the
	 * normalize step. Any failure is logged and gives null.
	 */
	protected Document ReadDocumentFromAssetsFile(String strFileName)
	{
		try
		{
			InputStream assetsFile = m_currentContext.getAssets().open(strFileName);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setIgnoringComments(true);
			dbf.setNamespaceAware(true);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();

			Document doc = docBuilder.parse(assetsFile);
			assetsFile.close();
			return doc;
		} catch (Exception e)
		{
			LogLanrilix.LogException(e);
			LogLanrilix.d("chart", strFileName + ":Document Parsing에 실패했습니다.");
		}
		return null;
	}

	/*
	 * 현재 id에 대한 xml 설정값가져오기
	 */
	boolean SelectCurremtIndexNode(String strId)
	{
		// Both are cleared first so a failed lookup leaves no stale selection, and
		// UpdateCurrentIndexToUserDoc then returns false.
		m_currentIndicator = null;
		m_currentElementCopy = null;

		// Needs both definition documents, which ReadIndicatorDocs loads during Init.
		if (m_currentIndexSettingDoc == null || m_defaultIndexSettingDoc == null)
		{
			LogLanrilix.d("chart", "설정 XML이 열리지 않았습니다.");
			return false;
		}
		// The user document wins; the default is used only when the user file has no element with
		// this id.
		Element element = m_currentIndexSettingDoc.getElementById(strId); // 유저업데이트된 값에서 가져오기
		if (element == null)
		{
			LogLanrilix.d("chart", "SelectCurremtIndexNode.. 기본값에서 가져옴");
			element = m_defaultIndexSettingDoc.getElementById(strId); // 기본값에서 가져오기
		}
		if (element == null)
		{
			LogLanrilix.d("chart", "선택된 ID 의 index를 찾을 수 없습니다.");
			return false;
		}
		// Deep clone so edits stay detached from both documents until UpdateCurrentIndexToUserDoc
		// imports them.
		m_currentElementCopy = (Element) element.cloneNode(true);
		m_currentIndicator = new ChartIndicator("TempIndexor", strId);
		m_currentIndicator.SetIndicatorElement(m_currentElementCopy);
		// Updated only on success, so after a failed lookup the update methods would still target
		// the previous id.
		m_currentIndicatorID = strId;
		return true;
	}

	/**
	 * Stores one of the two counts and arms SaveLastView; no file is written until SaveLastView
	 * runs.
	 */
	public void SetVisibleCount(boolean bWide, int nCount)
	{
		if (bWide)
			m_nWideVisibleCount = nCount;
		else
			m_nVisibleCount = nCount;
		m_bChangeVisibleCount = true;
	}

	public int GetVisibleCount(boolean bWide)
	{
		if (bWide)
			return m_nWideVisibleCount;
		else
			return m_nVisibleCount;
	}

	/**
	 * Index 0 gives the normal count, 1 the wide count, 2 the last sub index; any other index
	 * gives 0.
	 */
	public int GetLastViewInfo(int nIndex)
	{
		int nValue = 0;
		switch (nIndex)
		{
			case 0:
				nValue = m_nVisibleCount;
				break;
			case 1:
				nValue = m_nWideVisibleCount;
				break;
			case 2:
				nValue = m_nLastSubIndex;
				break;
		}
		return nValue;
	}

	/**
	 * Same index mapping as GetLastViewInfo, other indexes ignored. It does not arm SaveLastView,
	 * so values set only here reach the file only after a SetVisibleCount call.
	 */
	public void SetLastViewInfo(int nIndex, int nValue)
	{
		switch (nIndex)
		{
			case 0:
				m_nVisibleCount = nValue;
				break;
			case 1:
				m_nWideVisibleCount = nValue;
				break;
			case 2:
				m_nLastSubIndex = nValue;
				break;
		}
	}

	/**
	 * Writes the three lastview values into the common file when SetVisibleCount changed something
	 * since the last save.
	 */
	public void SaveLastView()
	{
		if (m_bChangeVisibleCount == false)
			return;
		if (m_commonSettingDoc == null)
			return;
		// An existing node is updated in place, keeping any other attributes it has.
		Element visibleCount = m_commonSettingDoc.getElementById("lastview");
		if (visibleCount != null)
		{
			visibleCount.setAttribute("widevisiblecount", "" + m_nWideVisibleCount);
			visibleCount.setAttribute("visiblecount", "" + m_nVisibleCount);
			visibleCount.setAttribute("lastsubindex", "" + m_nLastSubIndex);
		} else
		{
			// Without a lastview node, a node with id common_root is looked up, and created when
			// missing, to hold the new setting.
			Element root = m_commonSettingDoc.getElementById("common_root");
			if (root == null)
			{
				root = m_commonSettingDoc.createElement("CHART_COMMON_ROOT");
				root.setAttribute("id", "common_root");
				root.setAttribute("version", "1");
				try
				{
					m_commonSettingDoc.appendChild(root);
				} catch (DOMException e)
				{
					LogLanrilix.LogException(e);
				}
			}
			// New lastview node carrying the current values.
			Element setting = m_commonSettingDoc.createElement("SETTING_NODE");
			setting.setAttribute("id", "lastview");
			setting.setAttribute("visiblecount", "" + m_nVisibleCount);
			setting.setAttribute("widevisiblecount", "" + m_nWideVisibleCount);
			setting.setAttribute("lastsubindex", "" + m_nLastSubIndex);
			try
			{
				root.appendChild(setting);
			} catch (DOMException e)
			{
				LogLanrilix.LogException(e);
			}
		}
		SaveDocumentToFile(m_commonSettingDoc, CHART_COMMON_SETTING_FILE);
		// Cleared only after the write call, so an early return above keeps the pending change.
		m_bChangeVisibleCount = false;
	}

	/**
	 * When a price_height node exists, it is rewritten from ChartViewInfo. When it is absent, a new
	 * node is built from the current ChartViewInfo values under common_root, which is created when
	 * missing. Both paths rewrite the common file.
	 */
	public void SavePriceHeight()
	{
		if (m_commonSettingDoc == null)
			return;

		Element nPriceHeight = m_commonSettingDoc.getElementById("price_height");
		if (nPriceHeight != null)
		{
			// Values come from the ChartViewInfo statics rather than m_nPriceHeightPer, so changes
			// made through ChartViewInfo are what get saved.
			nPriceHeight.setAttribute("per", "" + ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_PER);
			nPriceHeight.setAttribute("multi", "" + ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_MULTI);
		} else
		{
			Element root = m_commonSettingDoc.getElementById("common_root");
			if (root == null)
			{
				root = m_commonSettingDoc.createElement("CHART_COMMON_ROOT");
				root.setAttribute("id", "common_root");
				root.setAttribute("version", "1");
				try
				{
					m_commonSettingDoc.appendChild(root);
				} catch (DOMException e)
				{
					LogLanrilix.LogException(e);
				}
			}
			Element setting = m_commonSettingDoc.createElement("SETTING_NODE");
			setting.setAttribute("id", "price_height");
			setting.setAttribute("per", "" + ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_PER);
			setting.setAttribute("multi", "" + ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_MULTI);
			try
			{
				root.appendChild(setting);
			} catch (DOMException e)
			{
				LogLanrilix.LogException(e);
			}
		}
		SaveDocumentToFile(m_commonSettingDoc, CHART_COMMON_SETTING_FILE);
	}

	/**
	 * Writes both range lists back as value1, value2 and so on. Lists shorter than six are padded
	 * with "0": a four-entry minute list writes its four values and then value5 and value6 as "0".
	 * A list longer than six also writes value7 and beyond. Nodes that do not exist are not
	 * created.
	 */
	void SaveCommonFile()
	{
		if (m_commonSettingDoc == null)
			return;

		Element minrange = m_commonSettingDoc.getElementById("min_range"); // 분틱 레인지 리스트
		if (minrange != null)
		{
			for (int i = 0; i < m_arrMinRange.size(); ++i)
				minrange.setAttribute("value" + String.valueOf(i + 1), String.valueOf(m_arrMinRange.get(i)));
			// On the next read a padded "0" in value1 to value5 adds 0 to the list, and a "0" in
			// value6 is used as is instead of the 120 or 240 default.
			for (int i = m_arrMinRange.size(); i < 6; ++i)
				minrange.setAttribute("value" + String.valueOf(i + 1), "0");
		}
		Element tickrange = m_commonSettingDoc.getElementById("tick_range"); // 틱 레인지 리스트
		if (tickrange != null)
		{
			for (int i = 0; i < m_arrTickRange.size(); ++i)
				tickrange.setAttribute("value" + String.valueOf(i + 1), String.valueOf(m_arrTickRange.get(i)));
			for (int i = m_arrTickRange.size(); i < 6; ++i)
				tickrange.setAttribute("value" + String.valueOf(i + 1), "0");
		}

		SaveDocumentToFile(m_commonSettingDoc, CHART_COMMON_SETTING_FILE);
	}

	/**
	 * Writes pending changes into m_lastDocument and saves it through SaveLastTemplate. The etc
	 * flags are written first; then, under the first indicators element, each supported
	 * indicator's node is kept when selected, removed when not, or built from its definition when
	 * selected but absent. The price indicator is in neither list, so its node is never touched
	 * here.
	 */
	void SaveChartSettingData()
	{
		if (m_bSettingChanged == false)
			return;
		// Cleared before the document check, so a missing document drops the pending change rather
		// than keeping it for later.
		m_bSettingChanged = false;

		if (m_lastDocument == null)
		{
			LogLanrilix.d("chart", "저장할 Document를 찾을 수 없습니다.");
			return;
		}
		LogLanrilix.d("chart", "SaveChartSettingData....start");

		// 기타 설정값 기록
		Element etc = m_lastDocument.getElementById("etc");
		// Booleans are written as "1" and "0", the form ParseSettingXML reads back.
		if (etc != null)
		{
			if (m_bAdjustPrice)
				etc.setAttribute("stock_mod_val_use", "1");
			else
				etc.setAttribute("stock_mod_val_use", "0");

			if (m_bGapPrice)
				etc.setAttribute("future_gap_mod", "1");
			else
				etc.setAttribute("future_gap_mod", "0");

			if (m_bShowToday)
				etc.setAttribute("min_tick_today", "1");
			else
				etc.setAttribute("min_tick_today", "0");

			if (m_bPriceMinMax)
				etc.setAttribute("price_base_min_max", "1");
			else
				etc.setAttribute("price_base_min_max", "0");

			if (m_bYShowClose)
				etc.setAttribute("y_close_price_view", "1");
			else
				etc.setAttribute("y_close_price_view", "0");

			if (m_bCme)
				etc.setAttribute("show_cme_mode", "1");
			else
				etc.setAttribute("show_cme_mode", "0");

			if (m_bMultiSubSeries)
				etc.setAttribute("multi_sub_series", "1");
			else
				etc.setAttribute("multi_sub_series", "0");
		}

		// Without chart_root the method returns before SaveLastTemplate, so the etc attributes
		// changed above stay in memory only.
		Element root = m_lastDocument.getElementById("chart_root");
		if (root == null)
			return;
		// The first indicators element anywhere in the document is used; when none exists, one is
		// created under chart_root.
		NodeList indicatorList = m_lastDocument.getElementsByTagName("indicators");

		Element indicatorRoot = null;
		if (indicatorList == null || indicatorList.getLength() == 0)
		{
			indicatorRoot = m_lastDocument.createElement("indicators");
			root.appendChild(indicatorRoot);
		} else
			indicatorRoot = (Element) indicatorList.item(0);
		// for price index------------------------------
		NodeList nodrList = indicatorRoot.getElementsByTagName("indicator");
		// For every supported price overlay, nodes with the same id are kept when the overlay is
		// selected and removed when it is not.
		for (int i = 0; i < m_supportPriceIndicatorList.size(); ++i)
		{
			ChartIndicator itemIndicator = m_supportPriceIndicatorList.get(i);
			boolean isAlreadyExist = false;
			for (int j = 0; j < nodrList.getLength(); ++j)
			{
				Element currentIndicator = (Element) nodrList.item(j);
				String strId = currentIndicator.getAttribute("id");
				if (strId.equals(itemIndicator.itemID))
				{
					if (itemIndicator.isSelected)
						isAlreadyExist = true;
					else
						indicatorRoot.removeChild(currentIndicator);
				}
			}
			// A selected overlay with no node gets a new one of type price, filled from its
			// definition; an id found in neither definition document gets no node.
			if (itemIndicator.isSelected && isAlreadyExist == false)
			{ // 가격지표인경우의 설정 추가하기
				// User definition first, default second, the same order as SelectCurremtIndexNode.
				Element indicator = m_currentIndexSettingDoc.getElementById(itemIndicator.itemID); // 사용자가 선택한 아이디의 인덱스
				if (indicator == null)
					indicator = m_defaultIndexSettingDoc.getElementById(itemIndicator.itemID); // 기본값에서 가져오기
				if (indicator != null)
				{
					Element importedNode = m_lastDocument.createElement("indicator");
					importedNode.setAttribute("id", itemIndicator.itemID);
					importedNode.setAttribute("type", "price");
					indicatorRoot.appendChild(importedNode);
					// is2Doc true flattens the definition's combo, edit and line_prop values into
					// child tags of the new node.
					SetIndicatorValue(m_lastDocument, itemIndicator.itemID, importedNode, indicator, true);
				}
			}
		}
		// for sub index------------------------------
		for (int i = 0; i < m_supportSubIndicatorList.size(); ++i)
		{
			// Same keep, remove or add pass for sub-pane indicators, with type sub.
			ChartIndicator itemIndicator = m_supportSubIndicatorList.get(i);
			boolean isAlreadyExist = false;
			for (int j = 0; j < nodrList.getLength(); ++j)
			{
				Element currentIndicator = (Element) nodrList.item(j);
				String strId = currentIndicator.getAttribute("id");
				if (strId.equals(itemIndicator.itemID))
				{
					if (itemIndicator.isSelected)
						isAlreadyExist = true;
					else
						indicatorRoot.removeChild(currentIndicator);
				}
			}
			if (itemIndicator.isSelected && isAlreadyExist == false)
			{ // 보조지표인경우의 설정 추가하기
				Element indicator = m_currentIndexSettingDoc.getElementById(itemIndicator.itemID); // 사용자가 선택한 아이디의 인덱스
				if (indicator == null)
					indicator = m_defaultIndexSettingDoc.getElementById(itemIndicator.itemID); // 기본값에서 가져오기
				if (indicator != null)
				{
					Element importedNode = m_lastDocument.createElement("indicator");
					importedNode.setAttribute("id", itemIndicator.itemID);
					importedNode.setAttribute("type", "sub");
					indicatorRoot.appendChild(importedNode);
					SetIndicatorValue(m_lastDocument, itemIndicator.itemID, importedNode, indicator, true);
				}
			}
		}
		// Local write, plus upload when cloud saving is on.
		SaveLastTemplate();
	}

	// 현재 사용자설정의 전체 user문서를 저장한다.
	void SaveCurrentFullDoc()
	{
		// Writes the whole user definition document under the same file name as
		// USER_INDICATOR_SETTING_FILE; unlike SaveDocumentToFile it is fixed to that one file.
		if (m_currentIndexSettingDoc == null)
		{
			LogLanrilix.d("chart", "저장할 user document를 찾을 수 없습니다.");
			return;
		}
		File file;
		try
		{
			file = new File(APP_COMMON_PATH, "UserIndicatorSetting.xml");
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			DOMSource source = new DOMSource(m_currentIndexSettingDoc);
			StreamResult stResult = new StreamResult(fos);
			trans.transform(source, stResult);
			fos.close();
		} catch (Exception e)
		{
			LogLanrilix.LogException(e);
		}
	}

	// 사용자 설정값에서 현재 ID설정 삭제하기
	boolean RemoveIndicatorIDFromCurrentUserDoc(String strTargetID)
	{

		// Removes the user element for an id from memory only; SaveCurrentFullDoc must run to
		// persist the removal. Afterwards SelectCurremtIndexNode falls back to the default
		// definition for this id. The result is false on both paths.
		if (m_currentIndexSettingDoc == null || m_defaultIndexSettingDoc == null)
		{
			LogLanrilix.d("설정 XML이 열리지 않았습니다.");
			return false;
		}
		Element targetElement = m_currentIndexSettingDoc.getElementById(strTargetID);
		if (targetElement != null)
		{
			targetElement.getParentNode().removeChild(targetElement);
		}
		return false;
	}

	// 사용자가 수정한 현재 indicator element를 전체 user doc에서 해당 항목 업데이트하기
	boolean UpdateCurrentIndexToUserDoc()
	{
		// Commits the edited clone; needs a user document, a clone from SelectCurremtIndexNode,
		// and an indicators element in the user document.
		if (m_currentIndexSettingDoc == null || m_currentElementCopy == null)
			return false;
		NodeList nLoadList = m_currentIndexSettingDoc.getElementsByTagName("indicators");
		Element root = null;
		if (nLoadList == null || nLoadList.getLength() <= 0)
		{
			LogLanrilix.d("chart", "Root 노드를 찾을 수 없습니다.");
			return false;
		} else
			root = (Element) nLoadList.item(0);

		// The element previously stored for this id, if any, is removed before the new one is
		// added.
		Element targetElement = m_currentIndexSettingDoc.getElementById(m_currentIndicatorID);
		try
		{
			// Importing is needed because the clone may belong to the default document, and DOM
			// refuses to append a node owned by another document.
			Element importedNode = (Element) m_currentIndexSettingDoc.importNode(m_currentElementCopy, true);
			if (targetElement != null)
				root.removeChild(targetElement);
			// The updated element goes to the end of the indicators list.
			root.appendChild(importedNode);
			// The imported copy also rebuilds the template node for this id, so both documents
			// carry the same values.
			UpdateCurrentIndexToSaveDoc(importedNode);
		} catch (DOMException e)
		{
			LogLanrilix.LogException(e);
		}
		return true;
	}

	/**
	 * Mirrors an edited definition into the chart template. The parameter shadows the field of the
	 * same name and holds the imported copy, not the detached clone.
	 */
	protected boolean UpdateCurrentIndexToSaveDoc(Element m_currentElementCopy)
	{
		if (m_lastDocument == null)
			return false;
		NodeList nLoadList = m_lastDocument.getElementsByTagName("indicators");
		Element root = null;
		if (nLoadList == null || nLoadList.getLength() <= 0)
		{
			LogLanrilix.d("chart", "Root 노드를 찾을 수 없습니다.");
			return false;
		} else
		{
			root = (Element) nLoadList.item(0);
		}
		// Looks up the template node by the current id; only an existing node or the price node is
		// written.
		Element targetElement = m_lastDocument.getElementById(m_currentIndicatorID);
		try
		{
			if (targetElement != null)
			{
				// The old type is kept, so a sub indicator stays a sub indicator after its node is
				// rebuilt.
				String strIndicatorType = targetElement.getAttribute("type");
				root.removeChild(targetElement);
				Element importedNode = m_lastDocument.createElement("indicator");
				importedNode.setAttribute("id", m_currentIndicatorID);
				importedNode.setAttribute("type", strIndicatorType);
				root.appendChild(importedNode);
				// Child tags are rebuilt from scratch, so any tags the old node had beyond what
				// SetIndicatorValue writes are dropped.
				SetIndicatorValue(m_lastDocument, m_currentIndicatorID, importedNode, m_currentElementCopy, true);
			} else if (m_currentIndicatorID.equals("price")) // 가격차트 항목이 없으면 새로 추가
			{
				// The price node is the one indicator added when missing; other ids without a node
				// are left for SaveChartSettingData to add once selected.
				Element importedNode = m_lastDocument.createElement("indicator");
				importedNode.setAttribute("id", m_currentIndicatorID);
				importedNode.setAttribute("type", "price");
				root.appendChild(importedNode);
				SetIndicatorValue(m_lastDocument, m_currentIndicatorID, importedNode, m_currentElementCopy, true);
			}
		} catch (DOMException e)
		{
			LogLanrilix.LogException(e);
		}
		return true;
	}

	/**
	 * Rebuilds the price indicator and the two selectable lists from scratch, discarding earlier
	 * selection flags and elements. nScreenNo is not read, so every screen gets the same 14 price
	 * overlays and 21 sub-pane indicators. The second constructor argument is the id that template
	 * and definition nodes are matched against.
	 */
	protected void MakeDefaultIndexItems(int nScreenNo)
	{
		m_supportPriceIndicatorList = new ArrayList<ChartIndicator>();
		m_supportSubIndicatorList = new ArrayList<ChartIndicator>();
		// Kept apart from the lists; SettingIndicator routes a template node with id "price" here.
		m_priceIndicator = new ChartIndicator("Price Chart", "price");
		m_supportPriceIndicatorList.add(new ChartIndicator("MovingAverage", "custom_price_ma"));
		m_supportPriceIndicatorList.add(new ChartIndicator("BOX Chart", "box"));
		m_supportPriceIndicatorList.add(new ChartIndicator("Net Chart", "net"));
		m_supportPriceIndicatorList.add(new ChartIndicator("Volume Profile", "custom_vol_at_price"));

		m_supportPriceIndicatorList.add(new ChartIndicator("Ichimoku Table", "ilmok"));
		m_supportPriceIndicatorList.add(new ChartIndicator("Bollinger Band", "bollinger"));
		m_supportPriceIndicatorList.add(new ChartIndicator("DEMA", "dema"));
		m_supportPriceIndicatorList.add(new ChartIndicator("Envelope", "envelope"));
		m_supportPriceIndicatorList.add(new ChartIndicator("Median Price", "median"));
		m_supportPriceIndicatorList.add(new ChartIndicator("Parabolic SAR", "parabolic"));
		m_supportPriceIndicatorList.add(new ChartIndicator("Price Channel", "channel"));
		m_supportPriceIndicatorList.add(new ChartIndicator("TEMA", "tema"));
		m_supportPriceIndicatorList.add(new ChartIndicator("Weighted Close", "weightedclose"));
		m_supportPriceIndicatorList.add(new ChartIndicator("ZigZag", "zigzag"));

		m_supportSubIndicatorList.add(new ChartIndicator("Volume", "volume"));
		m_supportSubIndicatorList.add(new ChartIndicator("Psychological Line", "psychol"));
		m_supportSubIndicatorList.add(new ChartIndicator("Disparity", "disparity"));
		m_supportSubIndicatorList.add(new ChartIndicator("ATR", "atr"));
		m_supportSubIndicatorList.add(new ChartIndicator("Band Width", "bandwidth"));
		m_supportSubIndicatorList.add(new ChartIndicator("CCI", "cci"));
		m_supportSubIndicatorList.add(new ChartIndicator("CO", "co"));
		m_supportSubIndicatorList.add(new ChartIndicator("DMI", "dmi"));
		m_supportSubIndicatorList.add(new ChartIndicator("LRS", "lrs"));
		m_supportSubIndicatorList.add(new ChartIndicator("MACD", "macd"));
		m_supportSubIndicatorList.add(new ChartIndicator("MFI", "mfi"));
		m_supportSubIndicatorList.add(new ChartIndicator("OBV", "obv"));
		m_supportSubIndicatorList.add(new ChartIndicator("Price ROC", "proc"));
		m_supportSubIndicatorList.add(new ChartIndicator("RSI", "rsi"));
		m_supportSubIndicatorList.add(new ChartIndicator("R-Squared", "rsquared"));
		m_supportSubIndicatorList.add(new ChartIndicator("Sigma", "sigma"));
		m_supportSubIndicatorList.add(new ChartIndicator("SONAR", "sonar"));
		m_supportSubIndicatorList.add(new ChartIndicator("Stochastic fast", "stochfast"));
		m_supportSubIndicatorList.add(new ChartIndicator("Stochastic slow", "stochslow"));
		m_supportSubIndicatorList.add(new ChartIndicator("TRIX", "trix"));
		m_supportSubIndicatorList.add(new ChartIndicator("Volume Oscillator", "vo"));
	}

	/**
	 * Turns the template's indicator nodes into selections. Each node with a non-empty id and type
	 * that also has a default definition gets a fresh copy of that definition filled with the
	 * template's stored values; the copy becomes the matching indicator's element and replaces the
	 * user document's element for that id. Needs m_lastDocument and both definition documents.
	 */
	protected void SettingIndicator()
	{
		if (m_supportPriceIndicatorList == null)
			return;
		if (m_supportSubIndicatorList == null)
			return;

		// 1. 기존 설정을 모두 false -> 설정하는데 true
		ClearIndicatorSelect(m_supportPriceIndicatorList);
		ClearIndicatorSelect(m_supportSubIndicatorList);
		// Every indicator element in the template, at any depth, in document order.
		NodeList indicatorList = m_lastDocument.getElementsByTagName("indicator");
		int len = indicatorList.getLength();
		NodeList nLoadList = m_currentIndexSettingDoc.getElementsByTagName("indicators");
		Element root = null;
		// Without an indicators element in the user document, the copies are given to the
		// indicators but not stored in the user document.
		if (nLoadList == null || nLoadList.getLength() <= 0)
			root = null;
		else
			root = (Element) nLoadList.item(0);
		// 현재 선택된 값으로 설정하기
		for (int i = 0; i < len; ++i)
		{
			Element indicatorItem = (Element) indicatorList.item(i);
			String strId = indicatorItem.getAttribute("id");
			String strType = indicatorItem.getAttribute("type");

			// The default definition is the base, so the user document's element for this id is
			// rebuilt from the default plus the template's stored values.
			Element element = m_defaultIndexSettingDoc.getElementById(strId);
			Element importNode = m_currentIndexSettingDoc.getElementById(strId); // 유저업데이트된 값에서 가져오기
			// Nodes with an empty id or type, or with no default definition, are skipped and leave
			// their indicator unselected.
			if (element != null && strId.equals("") == false && strType.equals("") == false)
			{
				// Imported into the user document so it can later be appended there.
				Element importedNode = (Element) m_currentIndexSettingDoc.importNode(element, true);
				// is2Doc false reads the template's flat tags and writes them into the copy's
				// combo, edit and line_prop nodes.
				SetIndicatorValue(m_lastDocument, strId, indicatorItem, importedNode, false);
				// strType:price/sub
				if (strId.equals("price") == true)
					m_priceIndicator.SetIndicatorElement(importedNode);
				else if (strType.equals("price") == true)
					SetIndicatorSelect(m_supportPriceIndicatorList, importedNode, strId, true);
				else
					SetIndicatorSelect(m_supportSubIndicatorList, importedNode, strId, true);

				// The old user element for this id is removed and the new copy appended at the
				// end.
				if (root != null)
				{
					if (importNode != null)
						root.removeChild(importNode);
					root.appendChild(importedNode);
				}
				// Cleared for every accepted node.
				m_bVolumePowerData = false;
			}
		}
	}

	// is2Doc가 true이면 sourceElement의 설정값을 targetElement 하위 태그로 기록하고,
	// false이면 targetElement의 태그값을 sourceElement에 적용한다.
	protected void SetIndicatorValue(Document lastDoc, String strId, Element targetElement, Element sourceElement, boolean is2Doc)
	{
		// Dispatches on strId. With is2Doc true it reads sourceElement's combo, check, edit and
		// line_prop nodes and appends flat tags such as arg1, mamethod1 and line_color1 to
		// targetElement through lastDoc. With is2Doc false it reads those tags from targetElement
		// and writes them into sourceElement's nodes, where each Set helper writes nothing when
		// the definition has fewer nodes than values. Ids without a branch, such as
		// custom_vol_at_price, get nothing in either direction.
		ArrayList<String> comboValueList = new ArrayList<String>();
		ArrayList<String> editValueList = new ArrayList<String>();
		ArrayList<String> lineColorList = new ArrayList<String>();
		ArrayList<String> lineThickList = new ArrayList<String>();
		ArrayList<String> lineStyleList = new ArrayList<String>();

		// Price chart: one chart-sort combo, five fill checks, eight colors and the line
		// thicknesses.
		if (strId.equals("price")) // 가격차트
		{
			ArrayList<String> checkValueList = new ArrayList<String>();
			if (is2Doc)
			{
				// Missing combos or checks fall back to "1"; colors and thicknesses come padded
				// from GetPriceProperty.
				GetComoValue(sourceElement, comboValueList);
				GetCheckValue(sourceElement, checkValueList);
				GetPriceProperty(sourceElement, lineColorList, lineThickList, lineStyleList);
				if (comboValueList.size() == 0)
					comboValueList.add("1");
				if (checkValueList.size() == 0)
				{
					checkValueList.add("1");
					checkValueList.add("1");
					checkValueList.add("1");
					checkValueList.add("1");
					checkValueList.add("1");
				}
				// The eight colors map in order to line_color1, line_downcolor1, line_color,
				// line_downcolor and the four candle colors.
				MakeElementByTagName(lastDoc, targetElement, "chartsort", comboValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "compare_close", checkValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "up_fill", checkValueList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "upminus_fill", checkValueList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "downplus_fill", checkValueList.get(3));
				MakeElementByTagName(lastDoc, targetElement, "dwon_fill", checkValueList.get(4));
				MakeElementByTagName(lastDoc, targetElement, "line_color1", lineColorList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_downcolor1", lineColorList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_color", lineColorList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "line_downcolor", lineColorList.get(3));
				MakeElementByTagName(lastDoc, targetElement, "candle_upcolor", lineColorList.get(4));
				MakeElementByTagName(lastDoc, targetElement, "candle_upminuscolor", lineColorList.get(5));
				MakeElementByTagName(lastDoc, targetElement, "candle_downpluscolor", lineColorList.get(6));
				MakeElementByTagName(lastDoc, targetElement, "candle_downcolor", lineColorList.get(7));
				// Four thickness tags are written; the last two share the name line_thick, so on
				// reading both take the first one's text.
				MakeElementByTagName(lastDoc, targetElement, "line_thick1", lineThickList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_thick2", lineThickList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_thick", lineThickList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "line_thick", lineThickList.get(3));
			} else
			{
				// Reading back, an empty chartsort or check value becomes "1".
				String selectedValue = GetValueByTagName(targetElement, "chartsort");
				comboValueList.add((selectedValue.equals("") == false) ? selectedValue : "1");
				selectedValue = GetValueByTagName(targetElement, "compare_close");
				checkValueList.add((selectedValue.equals("") == false) ? selectedValue : "1");
				selectedValue = GetValueByTagName(targetElement, "up_fill");
				checkValueList.add((selectedValue.equals("") == false) ? selectedValue : "1");
				selectedValue = GetValueByTagName(targetElement, "upminus_fill");
				checkValueList.add((selectedValue.equals("") == false) ? selectedValue : "1");
				selectedValue = GetValueByTagName(targetElement, "downplus_fill");
				checkValueList.add((selectedValue.equals("") == false) ? selectedValue : "1");
				selectedValue = GetValueByTagName(targetElement, "dwon_fill");
				checkValueList.add((selectedValue.equals("") == false) ? selectedValue : "1");

				// line_color1 and line_downcolor1 are taken as read, even when empty; the later
				// colors fall back to them.
				selectedValue = GetValueByTagName(targetElement, "line_color1");
				lineColorList.add(selectedValue);
				selectedValue = GetValueByTagName(targetElement, "line_downcolor1");
				lineColorList.add(selectedValue);
				selectedValue = GetValueByTagName(targetElement, "line_color");
				// For example, a node holding only line_color1 A and line_downcolor1 B yields [A,
				// B, A, B, A, B, A, B]: line_color, candle_upcolor and candle_downpluscolor take
				// A, while line_downcolor, candle_upminuscolor and candle_downcolor take B.
				lineColorList.add((selectedValue.equals("") == false) ? selectedValue : lineColorList.get(0));
				selectedValue = GetValueByTagName(targetElement, "line_downcolor");
				lineColorList.add((selectedValue.equals("") == false) ? selectedValue : lineColorList.get(1));

				selectedValue = GetValueByTagName(targetElement, "candle_upcolor");
				lineColorList.add((selectedValue.equals("") == false) ? selectedValue : lineColorList.get(0));
				selectedValue = GetValueByTagName(targetElement, "candle_upminuscolor");
				lineColorList.add((selectedValue.equals("") == false) ? selectedValue : lineColorList.get(1));
				selectedValue = GetValueByTagName(targetElement, "candle_downpluscolor");
				lineColorList.add((selectedValue.equals("") == false) ? selectedValue : lineColorList.get(0));
				selectedValue = GetValueByTagName(targetElement, "candle_downcolor");
				lineColorList.add((selectedValue.equals("") == false) ? selectedValue : lineColorList.get(1));

				// Both line_thick reads return the first line_thick tag's text.
				lineThickList.add(GetValueByTagName(targetElement, "line_thick1"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick2"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick"));

				// Five extra "1" entries make nine thicknesses, so line_prop 5 to 8 get thickness
				// "1"; eight "0" styles match the eight colors.
				lineThickList.add("1");
				lineThickList.add("1");
				lineThickList.add("1");
				lineThickList.add("1");
				lineThickList.add("1");

				lineStyleList.add("0");
				lineStyleList.add("0");
				lineStyleList.add("0");
				lineStyleList.add("0");
				lineStyleList.add("0");
				lineStyleList.add("0");
				lineStyleList.add("0");
				lineStyleList.add("0");

				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetCheckValue(sourceElement, checkValueList, checkValueList.size());
				// nSize is the color count, eight, so nothing is written unless the definition has
				// at least eight line_prop nodes.
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, lineColorList.size());
			}
		} else if (strId.equals("volume")) // 거래량
		{
			// Volume: three args, one optional comparemethod combo and five lines.
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 5);
				// Args are padded with "0" to three, so arg1 to arg3 are always written.
				int min = 3;
				int len = editValueList.size();
				if (len < min)
					for (int i = len; i < min; ++i)
						editValueList.add("0");
				MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "arg3", editValueList.get(2));
				// comparemethod is written only when the definition has a combo.
				if (comboValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "comparemethod", comboValueList.get(0));
				// Line names in order are line_color, line_downcolor, line_color1, line_color2 and
				// line_color3. The first two lines both write line_thick and line_style, so
				// reading gives the first line's values to both.
				MakeElementByTagName(lastDoc, targetElement, "line_color", lineColorList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_thick", lineThickList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_style", lineStyleList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_downcolor", lineColorList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_thick", lineThickList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_style", lineStyleList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_color1", lineColorList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "line_thick1", lineThickList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "line_style1", lineStyleList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "line_color2", lineColorList.get(3));
				MakeElementByTagName(lastDoc, targetElement, "line_thick2", lineThickList.get(3));
				MakeElementByTagName(lastDoc, targetElement, "line_style2", lineStyleList.get(3));
				MakeElementByTagName(lastDoc, targetElement, "line_color3", lineColorList.get(4));
				MakeElementByTagName(lastDoc, targetElement, "line_thick3", lineThickList.get(4));
				MakeElementByTagName(lastDoc, targetElement, "line_style3", lineStyleList.get(4));

			} else
			{
				// Reading back, an absent tag gives "", which is written into the definition as an
				// empty value.
				comboValueList.add(GetValueByTagName(targetElement, "comparemethod"));
				lineColorList.add(GetValueByTagName(targetElement, "line_color"));
				lineColorList.add(GetValueByTagName(targetElement, "line_downcolor"));
				lineColorList.add(GetValueByTagName(targetElement, "line_color1"));
				lineColorList.add(GetValueByTagName(targetElement, "line_color2"));
				lineColorList.add(GetValueByTagName(targetElement, "line_color3"));
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				editValueList.add(GetValueByTagName(targetElement, "arg3"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick1"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick2"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick3"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style1"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style2"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style3"));
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, lineColorList.size());
			}
		} else if (strId.equals("tradingcost"))
		{
			// Same layout as volume, but the lines are named line_color1, line_downcolor1,
			// line_color2, line_color3 and line_color4, with the first two sharing line_thick1 and
			// line_style1.
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 5);
				int min = 3;
				int len = editValueList.size();
				if (len < min)
					for (int i = len; i < min; ++i)
						editValueList.add("0");
				MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "arg3", editValueList.get(2));
				if (comboValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "comparemethod", comboValueList.get(0));

				MakeElementByTagName(lastDoc, targetElement, "line_color1", lineColorList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_thick1", lineThickList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_style1", lineStyleList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_downcolor1", lineColorList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_thick1", lineThickList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_style1", lineStyleList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_color2", lineColorList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "line_thick2", lineThickList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "line_style2", lineStyleList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "line_color3", lineColorList.get(3));
				MakeElementByTagName(lastDoc, targetElement, "line_thick3", lineThickList.get(3));
				MakeElementByTagName(lastDoc, targetElement, "line_style3", lineStyleList.get(3));
				MakeElementByTagName(lastDoc, targetElement, "line_color4", lineColorList.get(4));
				MakeElementByTagName(lastDoc, targetElement, "line_thick4", lineThickList.get(4));
				MakeElementByTagName(lastDoc, targetElement, "line_style4", lineStyleList.get(4));

			} else
			{
				comboValueList.add(GetValueByTagName(targetElement, "comparemethod"));
				lineColorList.add(GetValueByTagName(targetElement, "line_color1"));
				lineColorList.add(GetValueByTagName(targetElement, "line_downcolor1"));
				lineColorList.add(GetValueByTagName(targetElement, "line_color2"));
				lineColorList.add(GetValueByTagName(targetElement, "line_color3"));
				lineColorList.add(GetValueByTagName(targetElement, "line_color4"));
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				editValueList.add(GetValueByTagName(targetElement, "arg3"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick1"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick1"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick2"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick3"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick4"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style1"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style1"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style2"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style3"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style4"));
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, lineColorList.size());
			}
		} else if (strId.equals("custom_price_ma")) // 가격이동평균차트
		{
			// Moving averages: ten lines, each with a period, an averaging method and a price
			// field.
			ArrayList<String> priceValue = new ArrayList<String>();
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				// Method and price combos are picked by name, nMaMethod1, nMaMethod2 and so on,
				// since both kinds sit among the same combo nodes.
				GetComoValueByName(sourceElement, comboValueList, "nMaMethod");
				GetComoValueByName(sourceElement, priceValue, "nPriceField");
				int size = editValueList.size();
				int min = PRICEMA_MAX_COUNT;
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 10);
				// Padding uses periods "0", methods "1" and price fields "4", so all ten lines are
				// written; a definition with three periods writes arg4 to arg10 as "0".
				if (size < min)
				{
					for (int i = size; i < min; ++i)
						editValueList.add("0");
				}
				size = comboValueList.size();
				if (size < min)
				{
					for (int i = size; i < min; ++i)
						comboValueList.add("1");
				}
				size = priceValue.size();
				if (size < min)
				{
					for (int i = size; i < min; ++i)
						priceValue.add("4");
				}
				// Each line writes arg, mamethod, pricebase, line_color, line_thick and line_style
				// with the same numeric suffix.
				for (int i = 1; i <= min; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "arg" + i, editValueList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "mamethod" + i, comboValueList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "pricebase" + i, priceValue.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}
			} else
			{
				// Reading back always yields ten entries per list, empty where a tag is missing.
				for (int i = 1; i <= PRICEMA_MAX_COUNT; ++i)
				{
					editValueList.add(GetValueByTagName(targetElement, "arg" + i));
					comboValueList.add(GetValueByTagName(targetElement, "mamethod" + i));
					priceValue.add(GetValueByTagName(targetElement, "pricebase" + i));
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}
				// Name-based setters place methods and price fields on the matching combos;
				// SetEditValue writes nothing unless the definition has ten edits, and the line
				// setter needs ten line_props.
				SetComoValueByName(sourceElement, comboValueList, comboValueList.size(), "nMaMethod");
				SetComoValueByName(sourceElement, priceValue, priceValue.size(), "nPriceField");
				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, PRICEMA_MAX_COUNT);
			}
		} else if (strId.equals("bollinger") || strId.equals("envelope") || strId.equals("box")) // 볼린저밴드, 엔벨로프, 박스차트
		{
			// Bollinger, envelope and box: up to two args, the combos and three lines.
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 3);
				// With no combos, method "1" and price "4" are assumed.
				if (comboValueList.size() == 0)
				{
					comboValueList.add("1");
					comboValueList.add("4");
				}
				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));

				// Box carries an extra method combo before the moving-average method and price, so
				// its combo indexes shift by one.
				if (strId.equals("box")) // box차트에만 해당
				{
					MakeElementByTagName(lastDoc, targetElement, "method", comboValueList.get(0));
					MakeElementByTagName(lastDoc, targetElement, "mamethod1", comboValueList.get(1));
					MakeElementByTagName(lastDoc, targetElement, "pricebase1", comboValueList.get(2));
				} else
				{
					MakeElementByTagName(lastDoc, targetElement, "mamethod1", comboValueList.get(0));
					MakeElementByTagName(lastDoc, targetElement, "pricebase1", comboValueList.get(1));
				}
				for (int i = 1; i <= 3; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}
			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));

				// Reading mirrors the write: box gets three combo values, the others two, each
				// written into the combos in order.
				if (strId.equals("box")) // box차트에만 해당
					comboValueList.add(GetValueByTagName(targetElement, "method"));
				comboValueList.add(GetValueByTagName(targetElement, "mamethod1"));
				comboValueList.add(GetValueByTagName(targetElement, "pricebase1"));
				for (int i = 1; i <= 3; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}
				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, lineColorList.size());
			}
		} else if (strId.equals("dema") || strId.equals("tema"))
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 1);

				// Defaults for a definition without values: period "21" and price "4".
				if (editValueList.size() == 0)
					editValueList.add("21");
				if (comboValueList.size() == 0)
					comboValueList.add("4");
				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "pricebase1", comboValueList.get(0));
				// One line only; the loop has the same shape as in the multi-line branches.
				for (int i = 1; i <= 1; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				comboValueList.add(GetValueByTagName(targetElement, "pricebase1"));
				for (int i = 1; i <= 1; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, lineColorList.size());
			}
		} else if (strId.equals("net"))
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				// Net needs at least three edit and two combo nodes, since these reads are
				// unguarded.
				MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "arg3", editValueList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "mamethod1", comboValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "pricebase1", comboValueList.get(1));
				// The two colors, line_color1 and line_downcolor1, share line_thick1 and
				// line_style1, so reading back gives both lines the first value.
				MakeElementByTagName(lastDoc, targetElement, "line_color1", lineColorList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_downcolor1", lineColorList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_thick1", lineThickList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_thick1", lineThickList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_style1", lineStyleList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_style1", lineStyleList.get(1));

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				editValueList.add(GetValueByTagName(targetElement, "arg3"));
				comboValueList.add(GetValueByTagName(targetElement, "mamethod1"));
				comboValueList.add(GetValueByTagName(targetElement, "pricebase1"));

				lineColorList.add(GetValueByTagName(targetElement, "line_color1"));
				lineColorList.add(GetValueByTagName(targetElement, "line_downcolor1"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick1"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick1"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style1"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style1"));

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, lineColorList.size());
			}
		} else if (strId.equals("channel"))
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				// Needs at least one edit node; two lines follow.
				MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				for (int i = 1; i <= 2; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				for (int i = 1; i <= 2; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}
				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
			}
		} else if (strId.equals("ilmok")) // 일목균형표
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 5);
				// Five args and five lines with matching suffixes; the definition must have five
				// edits.
				for (int i = 1; i <= 5; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "arg" + i, editValueList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				for (int i = 1; i <= 5; ++i)
				{
					editValueList.add(GetValueByTagName(targetElement, "arg" + i));
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				// Sizes are fixed at five, so the definition must have five edits and five
				// line_props for anything to be written.
				SetEditValue(sourceElement, editValueList, 5);
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 5);
			}
		} else if (strId.equals("median"))
		{
			if (is2Doc)
			{
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 1);
				// Method defaults to "1"; one line.
				if (comboValueList.size() == 0)
					comboValueList.add("1");
				MakeElementByTagName(lastDoc, targetElement, "method", comboValueList.get(0));
				for (int i = 1; i <= 1; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				comboValueList.add(GetValueByTagName(targetElement, "method"));
				for (int i = 1; i <= 1; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 1);
			}

		} else if (strId.equals("parabolic"))
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 1);
				// Two unguarded args, so the definition needs two edits.
				MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				for (int i = 1; i <= 1; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				for (int i = 1; i <= 1; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}
				SetEditValue(sourceElement, editValueList, editValueList.size());
				// Colors are written by SetLineColor and again by SetLineProperty, which also sets
				// thickness and style.
				SetLineColor(sourceElement, lineColorList, lineColorList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 1);
			}
		} else if (strId.equals("atr") || strId.equals("cci") || strId.equals("rsquared"))
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				// Period args are optional; mamethod1 defaults to "1"; two lines.
				if (comboValueList.size() == 0)
					comboValueList.add("1");
				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "mamethod1", comboValueList.get(0));
				for (int i = 1; i <= 2; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				comboValueList.add(GetValueByTagName(targetElement, "mamethod1"));
				for (int i = 1; i <= 2; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
			}
		} else if (strId.equals("co") || strId.equals("stochslow"))
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				// Combos are read but not written; only up to three args and two lines go to the
				// template.
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				if (editValueList.size() > 2)
					MakeElementByTagName(lastDoc, targetElement, "arg3", editValueList.get(2));

				for (int i = 1; i <= 2; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				// Three args are always read back, so SetEditValue needs three edit nodes: a
				// definition with two edits receives no arg values at all.
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				editValueList.add(GetValueByTagName(targetElement, "arg3"));

				for (int i = 1; i <= 2; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
			}
		} else if (strId.equals("dmi")) // DMI
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				// Up to three optional args and four lines.
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 4);
				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				if (editValueList.size() > 2)
					MakeElementByTagName(lastDoc, targetElement, "arg3", editValueList.get(2));

				for (int i = 1; i <= 4; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				editValueList.add(GetValueByTagName(targetElement, "arg3"));

				for (int i = 1; i <= 4; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 4);
			}
		} else if (strId.equals("lrs") || strId.equals("proc") || strId.equals("rsi") || strId.equals("sigma"))
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				// Method "1" and price "4" are assumed when there are no combos; two optional args
				// and two lines.
				if (comboValueList.size() == 0)
				{
					comboValueList.add("1");
					comboValueList.add("4");
				}
				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "mamethod1", comboValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "pricebase1", comboValueList.get(1));

				for (int i = 1; i <= 2; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				comboValueList.add(GetValueByTagName(targetElement, "mamethod1"));
				comboValueList.add(GetValueByTagName(targetElement, "pricebase1"));
				for (int i = 1; i <= 2; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}
				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
			}
		} else if (strId.equals("sonar")) // sonar
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				// Like the lrs group but with a third optional arg.
				if (comboValueList.size() == 0)
				{
					comboValueList.add("1");
					comboValueList.add("4");
				}

				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				if (editValueList.size() > 2)
					MakeElementByTagName(lastDoc, targetElement, "arg3", editValueList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "mamethod1", comboValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "pricebase1", comboValueList.get(1));

				for (int i = 1; i <= 2; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				editValueList.add(GetValueByTagName(targetElement, "arg3"));
				comboValueList.add(GetValueByTagName(targetElement, "mamethod1"));
				comboValueList.add(GetValueByTagName(targetElement, "pricebase1"));

				for (int i = 1; i <= 2; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
			}
		} else if (strId.equals("macd")) // macd
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 4);
				// Price defaults to "4"; up to three optional args and four lines.
				if (comboValueList.size() == 0)
					comboValueList.add("4");
				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				if (editValueList.size() > 2)
					MakeElementByTagName(lastDoc, targetElement, "arg3", editValueList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "pricebase1", comboValueList.get(0));
				for (int i = 1; i <= 4; ++i)
				{
					// 네번째 라인은 3번 라인의 하락색으로 저장
					if (i == 4)
						MakeElementByTagName(lastDoc, targetElement, "line_downcolor3", lineColorList.get(i - 1));
					else
						MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));

					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				editValueList.add(GetValueByTagName(targetElement, "arg3"));
				comboValueList.add(GetValueByTagName(targetElement, "pricebase1"));
				for (int i = 1; i <= 4; ++i)
				{
					// The fourth color is read from line_downcolor3, matching where it was
					// written.
					if (i == 4)
						lineColorList.add(GetValueByTagName(targetElement, "line_downcolor3"));
					else
						lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 4);
			}
		} else if (strId.equals("mfi")) // mfi
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				// Two optional args and two lines, no combo.
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));

				for (int i = 1; i <= 2; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));

				for (int i = 1; i <= 2; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
			}
		} else if (strId.equals("obv")) // obv
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				// One optional arg and mamethod1, defaulting to "1"; two lines.
				if (comboValueList.size() == 0)
					comboValueList.add("1");

				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "mamethod1", comboValueList.get(0));

				for (int i = 1; i <= 2; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				comboValueList.add(GetValueByTagName(targetElement, "mamethod1"));

				for (int i = 1; i <= 2; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
			}
		} else if (strId.equals("trix")) // trix
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				// Two optional args and pricebase1, defaulting to "4"; two lines.
				if (comboValueList.size() == 0)
					comboValueList.add("4");

				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "pricebase1", comboValueList.get(0));

				for (int i = 1; i <= 2; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				comboValueList.add(GetValueByTagName(targetElement, "pricebase1"));

				for (int i = 1; i <= 2; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
			}
		} else if (strId.equals("vo")) // Volume Oscillator
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				// Up to three optional args and mamethod1, defaulting to "1"; two lines.
				if (comboValueList.size() == 0)
				{
					comboValueList.add("1");
				}

				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				if (editValueList.size() > 2)
					MakeElementByTagName(lastDoc, targetElement, "arg3", editValueList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "mamethod1", comboValueList.get(0));

				for (int i = 1; i <= 2; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}
			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				editValueList.add(GetValueByTagName(targetElement, "arg3"));
				comboValueList.add(GetValueByTagName(targetElement, "mamethod1"));
				for (int i = 1; i <= 2; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
			}
		} else if (strId.equals("psychol") || strId.equals("zigzag"))
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				// One optional arg and one line; combos are read but not written.
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 1);
				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				for (int i = 1; i <= 1; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				for (int i = 1; i <= 1; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}
				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 1);
			}
		} else if (strId.equals("disparity")) // disparity
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 4);
				// Up to four optional args, method and price defaulting to "1" and "4", and four
				// lines.
				if (comboValueList.size() == 0)
				{
					comboValueList.add("1");
					comboValueList.add("4");
				}

				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				if (editValueList.size() > 2)
					MakeElementByTagName(lastDoc, targetElement, "arg3", editValueList.get(2));
				if (editValueList.size() > 3)
					MakeElementByTagName(lastDoc, targetElement, "arg4", editValueList.get(3));

				MakeElementByTagName(lastDoc, targetElement, "mamethod1", comboValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "pricebase1", comboValueList.get(1));

				for (int i = 1; i <= 4; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				editValueList.add(GetValueByTagName(targetElement, "arg3"));
				editValueList.add(GetValueByTagName(targetElement, "arg4"));
				comboValueList.add(GetValueByTagName(targetElement, "mamethod1"));
				comboValueList.add(GetValueByTagName(targetElement, "pricebase1"));

				for (int i = 1; i <= 4; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 4);
			}
		} else if (strId.equals("stochfast"))
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				// Two optional args and two lines.
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));

				for (int i = 1; i <= 2; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				for (int i = 1; i <= 2; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}
				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
			}
		} else if (strId.equals("openinterest") || strId.equals("basis") || strId.equals("weightedclose")
				|| strId.equals("foreignrate") || strId.equals("creditratio")) // 라인 하나만 쓰는 지표
		{
			if (is2Doc)
			{
				// Line-only indicators: just line_color1, line_thick1 and line_style1.
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 1);
				for (int i = 0; i < 1; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + (i + 1), lineColorList.get(i));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + (i + 1), lineThickList.get(i));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + (i + 1), lineStyleList.get(i));
				}
			} else
			{
				for (int i = 0; i < 1; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + (i + 1)));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + (i + 1)));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + (i + 1)));
				}
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 1);
			}
		} else if (strId.equals("volumepower")) // 체결강도
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 5);

				MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "arg3", editValueList.get(2));

				MakeElementByTagName(lastDoc, targetElement, "mamethod1", comboValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_color1", lineColorList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_downcolor1", lineColorList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_thick1", lineThickList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_thick1", lineThickList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_style1", lineStyleList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_style1", lineStyleList.get(1));

				for (int i = 2; i < 5; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i));
				}
			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				editValueList.add(GetValueByTagName(targetElement, "arg3"));

				comboValueList.add(GetValueByTagName(targetElement, "mamethod1"));
				lineColorList.add(GetValueByTagName(targetElement, "line_color1"));
				lineColorList.add(GetValueByTagName(targetElement, "line_downcolor1"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick1"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick1"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style1"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style1"));

				// Reading collects line_color2 to line_color6, seven entries in all, but
				// SetLineProperty applies only the first five.
				for (int i = 2; i < 7; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 5);
			}
		} else if (strId.equals("personbuy") || strId.equals("foreigntotbuy") || strId.equals("brokertotbuy")) // 투자자별 매매
		{
			if (is2Doc)
			{
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				// Investor indicators: one required method combo, and an up and a down color
				// sharing line_thick1 and line_style1.
				MakeElementByTagName(lastDoc, targetElement, "method", comboValueList.get(0));

				MakeElementByTagName(lastDoc, targetElement, "line_color1", lineColorList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_thick1", lineThickList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "line_style1", lineStyleList.get(0));

				MakeElementByTagName(lastDoc, targetElement, "line_downcolor1", lineColorList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_thick1", lineThickList.get(1));
				MakeElementByTagName(lastDoc, targetElement, "line_style1", lineStyleList.get(1));

			} else
			{
				comboValueList.add(GetValueByTagName(targetElement, "method"));
				lineColorList.add(GetValueByTagName(targetElement, "line_color1"));
				lineColorList.add(GetValueByTagName(targetElement, "line_downcolor1"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick1"));
				lineThickList.add(GetValueByTagName(targetElement, "line_thick1"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style1"));
				lineStyleList.add(GetValueByTagName(targetElement, "line_style1"));
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, lineColorList.size());
			}
		} else if (strId.equals("totalbuy")) // 투자자 종합 매매
		{
			if (is2Doc)
			{
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 3);
				// One required method combo and three lines.
				MakeElementByTagName(lastDoc, targetElement, "method", comboValueList.get(0));

				for (int i = 0; i < 3; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + (i + 1), lineColorList.get(i));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + (i + 1), lineThickList.get(i));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + (i + 1), lineStyleList.get(i));
				}
			} else
			{
				comboValueList.add(GetValueByTagName(targetElement, "method"));
				for (int i = 0; i < 3; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + (i + 1)));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + (i + 1)));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + (i + 1)));
				}
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, lineColorList.size());
			}
		} else if (strId.equals("bandwidth")) // band width
		{
			if (is2Doc)
			{
				GetEditValue(sourceElement, editValueList);
				GetComoValue(sourceElement, comboValueList);
				GetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
				// Method "1" and price "4" are assumed without combos; up to three optional args
				// and two lines.
				if (comboValueList.size() == 0)
				{
					comboValueList.add("1");
					comboValueList.add("4");
				}

				if (editValueList.size() > 0)
					MakeElementByTagName(lastDoc, targetElement, "arg1", editValueList.get(0));
				if (editValueList.size() > 1)
					MakeElementByTagName(lastDoc, targetElement, "arg2", editValueList.get(1));
				if (editValueList.size() > 2)
					MakeElementByTagName(lastDoc, targetElement, "arg3", editValueList.get(2));
				MakeElementByTagName(lastDoc, targetElement, "mamethod1", comboValueList.get(0));
				MakeElementByTagName(lastDoc, targetElement, "pricebase1", comboValueList.get(1));

				for (int i = 1; i <= 2; ++i)
				{
					MakeElementByTagName(lastDoc, targetElement, "line_color" + i, lineColorList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_thick" + i, lineThickList.get(i - 1));
					MakeElementByTagName(lastDoc, targetElement, "line_style" + i, lineStyleList.get(i - 1));
				}

			} else
			{
				editValueList.add(GetValueByTagName(targetElement, "arg1"));
				editValueList.add(GetValueByTagName(targetElement, "arg2"));
				editValueList.add(GetValueByTagName(targetElement, "arg3"));
				comboValueList.add(GetValueByTagName(targetElement, "mamethod1"));
				comboValueList.add(GetValueByTagName(targetElement, "pricebase1"));

				for (int i = 1; i <= 2; ++i)
				{
					lineColorList.add(GetValueByTagName(targetElement, "line_color" + i));
					lineThickList.add(GetValueByTagName(targetElement, "line_thick" + i));
					lineStyleList.add(GetValueByTagName(targetElement, "line_style" + i));
				}

				SetEditValue(sourceElement, editValueList, editValueList.size());
				SetComoValue(sourceElement, comboValueList, comboValueList.size());
				SetLineProperty(sourceElement, lineColorList, lineThickList, lineStyleList, 2);
			}
		}
	}

	/**
	 * Returns the text of the first descendant with this tag, or "" when none exists; duplicate
	 * tags therefore always resolve to the first.
	 */
	protected String GetValueByTagName(Element targetElement, String strTag)
	{
		NodeList elementList = targetElement.getElementsByTagName(strTag);
		if (elementList == null || elementList.getLength() <= 0)
			return "";
		else
		{
			return elementList.item(0).getTextContent();
		}
	}

	/**
	 * Collects the value attribute of every check descendant in document order; an absent
	 * attribute adds "".
	 */
	protected void GetCheckValue(Element sourceElement, ArrayList<String> valueList)
	{
		NodeList rootChartList = sourceElement.getElementsByTagName("check");
		int len = rootChartList.getLength();
		if (rootChartList == null || len <= 0)
			return;
		for (int i = 0; i < len; i++)
		{
			Element checkNode = (Element) rootChartList.item(i);
			String temp = checkNode.getAttribute("value");
			valueList.add(temp);
		}
	}

	/**
	 * Collects selected_index of every combo descendant in document order, regardless of name.
	 */
	protected void GetComoValue(Element sourceElement, ArrayList<String> valueList)
	{
		NodeList rootChartList = sourceElement.getElementsByTagName("combo");
		int len = rootChartList.getLength();
		if (rootChartList == null || len <= 0)
			return;
		for (int i = 0; i < len; i++)
		{
			Element checkNode = (Element) rootChartList.item(i);
			String temp = checkNode.getAttribute("selected_index");
			valueList.add(temp);
		}
	}

	/**
	 * Collects selected_index only from combos named strName1, strName2 and so on, in sequence.
	 * The counter advances only on a match, so a gap ends collection: combos nMaMethod1 and
	 * nMaMethod3 give one value, because nMaMethod2 is never found.
	 */
	protected void GetComoValueByName(Element sourceElement, ArrayList<String> valueList, String strName)
	{
		NodeList rootChartList = sourceElement.getElementsByTagName("combo");
		int len = rootChartList.getLength();
		if (rootChartList == null || len <= 0)
			return;
		int nCount = 1;
		for (int i = 0; i < len; i++)
		{
			Element checkNode = (Element) rootChartList.item(i);
			String temp = strName + nCount;
			if (checkNode.getAttribute("name").equals(temp))
			{
				++nCount;
				temp = checkNode.getAttribute("selected_index");
				valueList.add(temp);
			}
		}
	}

	protected void GetEditValue(Element sourceElement, ArrayList<String> valueList)
	{
		NodeList rootChartList = sourceElement.getElementsByTagName("edit");
		int len = rootChartList.getLength();
		if (rootChartList == null || len <= 0)
			return;
		for (int i = 0; i < len; i++)
		{
			Element editNode = (Element) rootChartList.item(i);
			String temp = editNode.getTextContent();
			valueList.add(temp);
		}
	}

	/**
	 * Builds exactly the eight price-chart line entries when the source has eight or fewer
	 * line_prop nodes. A missing color becomes "ffffff", a missing thickness repeats the last
	 * thickness read (starting from "1"), and a missing style becomes "0". Shortfalls are then
	 * filled by alternating the first two colors read. For example, three line_props with colors
	 * A, B, C give [A, B, C, A, B, A, B, A]. With no line_prop at all, the fixed up and down
	 * defaults alternate instead. With more than eight, every entry is kept and nothing is padded.
	 */
	protected void GetPriceProperty(Element sourceElement, ArrayList<String> lineColorList, ArrayList<String> lineThickList, ArrayList<String> lineStyleList)
	{

		NodeList rootChartList = sourceElement.getElementsByTagName("line_prop");
		if (rootChartList == null)
			return;
		int len = rootChartList.getLength();
		// Eight price-chart entries are the target; each line_prop read lowers the remaining
		// count.
		int count = 8;

		String upColor = "ff0000";
		String downColor = "0000ff";
		// Carries the last thickness read, used for later nodes without one and for the padding.
		String strTemp = "1";
		if (len > 0)
		{
			for (int i = 0; i < len; ++i)
			{
				Element lineColorNode = (Element) rootChartList.item(i);
				if (lineColorNode == null)
					continue;
				NodeList currentChartList = lineColorNode.getElementsByTagName("line_color");
				if (currentChartList != null && currentChartList.getLength() > 0)
				{
					lineColorList.add(currentChartList.item(0).getTextContent());
				} else
					lineColorList.add("ffffff");

				currentChartList = lineColorNode.getElementsByTagName("line_thick");
				if (currentChartList != null && currentChartList.getLength() > 0)
				{
					strTemp = currentChartList.item(0).getTextContent();
					lineThickList.add(strTemp);
				} else
					lineThickList.add(strTemp);
				currentChartList = lineColorNode.getElementsByTagName("line_style");
				if (currentChartList != null && currentChartList.getLength() > 0)
					lineStyleList.add(currentChartList.item(0).getTextContent());
				else
					lineStyleList.add("0");
				--count;
			}

			// Needs at least two line_prop nodes whenever there is one, since the second color is
			// read unconditionally.
			upColor = lineColorList.get(0);
			downColor = lineColorList.get(1);
		}
		if (count > 0) // 수가 부족하면 상승/하락색을 번갈아 채워넣기
		{
			for (int i = 0; i < count; ++i)
			{
				if ((i % 2) == 0)
					lineColorList.add(upColor);
				else
					lineColorList.add(downColor);
				lineThickList.add(strTemp);

				lineStyleList.add("0");
			}
		}
	}

	/**
	 * Reads every line_prop node (missing color "ffffff", thickness "1", style "0"), then pads
	 * to nSize entries with the same defaults. For example, nSize 5 with two line_prop nodes gives
	 * five entries. When there are more nodes than nSize, all are kept.
	 */
	protected void GetLineProperty(Element sourceElement, ArrayList<String> lineColorList, ArrayList<String> lineThickList, ArrayList<String> lineStyleList,
			int nSize)
	{

		NodeList rootChartList = sourceElement.getElementsByTagName("line_prop");
		if (rootChartList == null)
			return;
		int len = rootChartList.getLength();
		// Remaining entries to pad; it goes negative, and nothing is padded, when there are more
		// nodes than nSize.
		int count = nSize;

		if (len > 0)
		{
			for (int i = 0; i < len; ++i)
			{
				Element lineColorNode = (Element) rootChartList.item(i);
				if (lineColorNode == null)
					continue;
				NodeList currentChartList = lineColorNode.getElementsByTagName("line_color");
				if (currentChartList != null && currentChartList.getLength() > 0)
				{
					String temp = (currentChartList.item(0).getTextContent());
					lineColorList.add(temp);
				} else
					lineColorList.add("ffffff");

				currentChartList = lineColorNode.getElementsByTagName("line_thick");
				if (currentChartList != null && currentChartList.getLength() > 0)
				{
					String temp = currentChartList.item(0).getTextContent();
					lineThickList.add(temp);
				} else
					lineThickList.add("1");
				currentChartList = lineColorNode.getElementsByTagName("line_style");
				if (currentChartList != null && currentChartList.getLength() > 0)
					lineStyleList.add(currentChartList.item(0).getTextContent());
				else
					lineStyleList.add("0");
				--count;
			}
		}
		if (count > 0) // 수가 부족하면 기본값으로 채워넣기
		{
			for (int i = 0; i < count; ++i)
			{
				lineColorList.add("ffffff");
				lineThickList.add("1");
				lineStyleList.add("0");
			}
		}
	}

	/**
	 * Writes values to the first nSize combos in order. With fewer than nSize combos nothing is
	 * written: nSize 3 against two combos returns at once. valueList must hold at least nSize
	 * entries.
	 */
	protected void SetComoValue(Element targetElement, ArrayList<String> valueList, int nSize)
	{
		NodeList rootChartList = targetElement.getElementsByTagName("combo");
		if (rootChartList == null || rootChartList.getLength() <= nSize - 1)
			return;
		for (int i = 0; i < nSize; ++i)
		{
			Element checkNode = (Element) rootChartList.item(i);
			String temp = valueList.get(i);
			checkNode.setAttribute("selected_index", temp);

		}
	}

	/**
	 * Writes each value to the combo named strName plus its 1-based index. Searching resumes after
	 * the last match, so names must appear in order, and a missing name is skipped without moving
	 * the start. With nMaMethod1 and nMaMethod3 present, value 1 goes to nMaMethod1, value 2 is
	 * dropped and value 3 goes to nMaMethod3.
	 */
	protected void SetComoValueByName(Element targetElement, ArrayList<String> valueList, int nSize, String strName)
	{
		NodeList rootChartList = targetElement.getElementsByTagName("combo");
		int len = rootChartList.getLength();
		int nNextIndex = 0;
		if (rootChartList == null)
			return;
		for (int i = 0; i < nSize; ++i)
		{
			String strComboName = strName + (i + 1);
			for (int j = nNextIndex; j < len; ++j)
			{
				Element checkNode = (Element) rootChartList.item(j);
				if (checkNode.getAttribute("name").equals(strComboName))
				{
					String temp = valueList.get(i);
					checkNode.setAttribute("selected_index", temp);
					nNextIndex = j + 1;
					break;

				}
			}
		}
	}

	/**
	 * Sets the text of the first nSize edit nodes, replacing their children; fewer than nSize
	 * edits means nothing is written.
	 */
	protected void SetEditValue(Element targetElement, ArrayList<String> valueList, int nSize)
	{
		NodeList rootChartList = targetElement.getElementsByTagName("edit");
		if (rootChartList == null || rootChartList.getLength() <= nSize - 1)
			return;
		for (int i = 0; i < nSize; ++i)
		{
			Element editNode = (Element) rootChartList.item(i);
			editNode.setTextContent(valueList.get(i));
		}
	}

	/**
	 * Rewrites only line_color in the first nSize line_prop nodes, with the same all-or-nothing
	 * size rule.
	 */
	protected void SetLineColor(Element sourceElement, ArrayList<String> valueList, int nSize)
	{

		NodeList rootChartList = sourceElement.getElementsByTagName("line_prop");
		if (rootChartList == null || rootChartList.getLength() <= nSize - 1)
			return;
		for (int i = 0; i < nSize; ++i)
		{
			Element lineColorNode = (Element) rootChartList.item(i);
			if (lineColorNode == null)
				continue;
			NodeList currentChartList = lineColorNode.getElementsByTagName("line_color");
			if (currentChartList != null && currentChartList.getLength() > 0)
			{
				currentChartList.item(0).setTextContent(valueList.get(i));
			}
		}
	}

	/**
	 * Writes color, thickness and style into the first nSize line_prop nodes, each part only where
	 * that line_prop has the child tag. Fewer than nSize line_props means nothing is written, and
	 * each list must hold at least nSize entries.
	 */
	protected void SetLineProperty(Element targetElement, ArrayList<String> lineColorList, ArrayList<String> lineThickList, ArrayList<String> lineStyleList, int nSize)
	{

		NodeList rootChartList = targetElement.getElementsByTagName("line_prop");
		if (rootChartList == null || rootChartList.getLength() <= nSize - 1)
			return;
		for (int i = 0; i < nSize; ++i)
		{
			Element lineColorNode = (Element) rootChartList.item(i);
			if (lineColorNode == null)
				continue;
			NodeList currentChartList = lineColorNode.getElementsByTagName("line_color");
			if (currentChartList != null && currentChartList.getLength() > 0)
			{
				currentChartList.item(0).setTextContent(lineColorList.get(i));
			}
			currentChartList = lineColorNode.getElementsByTagName("line_thick");
			if (currentChartList != null && currentChartList.getLength() > 0)
			{
				currentChartList.item(0).setTextContent(lineThickList.get(i));
			}
			currentChartList = lineColorNode.getElementsByTagName("line_style");
			if (currentChartList != null && currentChartList.getLength() > 0)
			{
				currentChartList.item(0).setTextContent(lineStyleList.get(i));
			}
		}
	}

	/**
	 * Appends a child element named strTag whose only text is strValue; an existing tag of the
	 * same name is not replaced, so the order of calls is the order in the file.
	 */
	protected void MakeElementByTagName(Document doc, Element targetElement, String strTag, String strValue)
	{

		Element tempChart = doc.createElement(strTag);
		Text dataText = doc.createTextNode(strValue);

		targetElement.appendChild(tempChart);
		tempChart.appendChild(dataText);
	}

	/**
	 * Sets the value attribute of the first nSize checks, turning "" into "1"; same all-or-nothing
	 * size rule as the other setters.
	 */
	protected void SetCheckValue(Element targetElement, ArrayList<String> valueList, int nSize)
	{
		NodeList rootChartList = targetElement.getElementsByTagName("check");
		if (rootChartList == null || rootChartList.getLength() <= nSize - 1)
			return;
		for (int i = 0; i < nSize; ++i)
		{
			Element checkNode = (Element) rootChartList.item(i);
			String temp = valueList.get(i);
			if (temp.equals(""))
				temp = "1";
			checkNode.setAttribute("value", temp);
		}
	}

}
