/*
 * Holds a chart's price history as parallel lists of doubles, plus a snapshot of the item's
 * current quote, and tells the owning ChartManager when loading or updating is done. Historical
 * rows are prepended by the AddPrePriceRawData, AddPriceRawData and AddMultiRawData loaders;
 * real-time ticks either append a row (AddChartData) or overwrite the last row (UpdateChartData).
 * Optional series exist only after CreateDataList or a sizing GetDataList call, and every add and
 * update method skips a series that is null. The Finish callbacks set m_dataUpdateFinished and ask
 * the manager to redraw. When m_abChartData is set, the size query and the init and clear calls
 * are passed on to it as well.
 */
package com.lanrilix.mobilechart.data;

import com.lanrilix.mobilechart.ChartManager;
import com.lanrilix.mobilechart.area.ChartAreaAdapter;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.service.ChartServiceManager;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

//////////////////////////////////////////////////////////////////////////////////////////////

public class ChartDataManager implements IChartViewAdapter {
	/**
	 * Sign of the change against the previous day; stored by SetCurrentData and returned by
	 * GetItemDiffSign.
	 */
	public enum ITEM_DIFF_SIGN{
		MOST_UP,    //전일대비 상한가
		UP,			//전일대비 상승
		MID,   			//전일대비 보합
		DOWN,		//전일대비 하락

		MOST_DOWN,  //전일대비 하한가

	}

	/////////////////////////////////////////////////////////////////////////////////////////
	/// VARIABLES
	/////////////////////////////////////////////////////////////////////////////////////////
	ChartManager						m_refViewManager;
	ChartAreaAdapter 					m_refChartAreaAdapter;
	/**
	 * When non-null, GetChartDataSize takes its count from this object instead of m_dateList, and
	 * InitDataList and ClearDataList also reset it.
	 */
	AbChartData                         m_abChartData;
	/**
	 * One reused node that GetLastPriceNode refills on each call, so every caller gets the same
	 * object.
	 */
	ChartPriceNode						m_lastPriceNode;
	public boolean                      m_bShowCurrentDiff;
	public boolean						m_bMultiLineData;
	public String						m_itemCode;
	public String						m_itemName;

    public ChartDateType				m_dateType;

	/**
	 * Series that are kept index-aligned: row i of each list describes the same bar, and the last
	 * index is the one that real-time updates append to or overwrite. The first seven are always
	 * allocated; the rest stay null until requested.
	 */
	ArrayList<Double>			m_dateList;
	ArrayList<Double>			m_timeList;
	ArrayList<Double>			m_openPriceList;
	ArrayList<Double>			m_highPriceList;
	ArrayList<Double>			m_lowPriceList;
	ArrayList<Double>			m_closePriceList;
	ArrayList<Double>			m_volumeList;
	ArrayList<Double>			m_valueList;
	ArrayList<Double>			m_personBuyList;
	ArrayList<Double>			m_brokerBuyList;
	ArrayList<Double>			m_foreignBuyList;
	ArrayList<Double>			m_foreignRateList;
	ArrayList<Double>			m_volumeBuyList;
	ArrayList<Double>			m_volumeSellList;
	ArrayList<Double>			m_openInterestList;
	ArrayList<Double>			m_basisList;
	ArrayList<Double>			m_creditRatioList;

	/**
	 * One list per line series, in the order AddMultiRawData received them; m_colorList and
	 * m_titleList are set separately and are expected to match it by index.
	 */
	public ArrayList<ArrayList<Double>> m_multiLineData;
	public ArrayList<Integer>   m_colorList;
	public ArrayList<String>       m_titleList;

	/**
	 * Set true by the Finish callbacks and reset to false by InitDataList and ClearDataList.
	 */
	public	boolean				m_dataUpdateFinished;
	public	int					m_nPriceType;
	public	double				m_yesterdayPrice;
	public  boolean             m_bMoney;
	/**
	 * Only stored and returned here; nothing else in this class reads it.
	 */
	int							m_previewCount = 0;

    //update
    double				m_itemPrice;
    double				m_itemDiff;
    double				m_itemDiffRate;
    ITEM_DIFF_SIGN		m_diffSign;
    long				m_itemVolume;

    //current
    double[]				m_currentPrice;
    boolean             m_itemExpectFlag;
    int		            m_currentTickVal;
    public double		m_curSignedDiff;
    public double		m_curPrice;
    public int 			m_nDecimal;

    public double 		m_prevItemAccVal;
    public double 		m_prevItemAccVol;

	public int 			m_itemDecimnal = 10;
	public int          m_itemFloat = 2;

	public ISetCurrentData m_setCallback;

		/////////////////////////////////////////////////////////////////////////////////////////
		/// FUNCTION
		/////////////////////////////////////////////////////////////////////////////////////////
	public ChartDataManager(ChartManager refViewmanager)
    {
        m_refViewManager = refViewmanager;
        // The area adapter is fetched once here, so CheckNodeNumAndUpdateScrollIndex keeps using
        // it even if the manager's adapter changes later.
        m_refChartAreaAdapter = m_refViewManager.GetChartAreaAdapter();
        m_abChartData = null;
        m_lastPriceNode = null;
        m_bShowCurrentDiff = false;
		m_bMultiLineData = false;
        // Must run last, because it allocates every list that the add, update and get methods
        // dereference without checking.
        InitDataList();
    }

	public void SetPreviewCount(int previewCount){ m_previewCount = previewCount; }
	public int GetPreviewCount(){ return m_previewCount; }

    public void InitDataList()
    {
        // Setting the optional lists to null is what marks them as absent, so the add and update
        // methods skip them until CreateDataList or GetDataList allocates them again.
        m_dateList = null;
        m_timeList = null;
        m_openPriceList = null;
        m_highPriceList = null;
        m_lowPriceList = null;
        m_closePriceList = null;
        m_volumeList = null;
        m_valueList = null;
        m_openInterestList = null;
        m_basisList = null;
        m_volumeBuyList = null;
        m_volumeSellList = null;
        m_personBuyList = null;
        m_brokerBuyList = null;
        m_foreignBuyList = null;
        m_foreignRateList = null;
        m_creditRatioList = null;
        m_multiLineData = null;
        m_colorList = null;
		m_titleList = null;

        m_bMoney = false;

        m_dateList = new ArrayList<Double>(250);
        m_timeList = new ArrayList<Double>(250);
        m_openPriceList = new ArrayList<Double>(250);
        m_highPriceList = new ArrayList<Double>(250);
        m_lowPriceList = new ArrayList<Double>(250);
        m_closePriceList = new ArrayList<Double>(250);
        m_volumeList = new ArrayList<Double>(250);
        // Replacing the array drops the stored quote, so GetCurrentRPDate returns 0 until
        // SetCurrentData runs again.
        m_currentPrice = new double[10];

        if(m_abChartData != null)
            m_abChartData.InitDataList();

        m_dataUpdateFinished = false;
		m_bMultiLineData = false;
    }

    /**
     * Allocates one optional series so that later adds and updates start filling it. Any type not
     * listed here, including the investor types that GetDataList creates lazily, is ignored.
     * Calling it again for the same type replaces the list and loses its data.
     */
    public void CreateDataList(ChartDataType dataType)
    {
        LogLanrilix.d("chart", "CreateDataList...type = " + dataType);

        switch(dataType)
        {
            case VALUE:
                m_valueList = new ArrayList<Double>(250);
                break;
            case INTREREST:
                m_openInterestList = new ArrayList<Double>(250);
                break;
            case VOLUMEBUY:
                m_volumeBuyList = new ArrayList<Double>(250);
                break;
            case VOLUMESELL:
                m_volumeSellList = new ArrayList<Double>(250);
                break;
            case BASIS:
                m_basisList = new ArrayList<Double>(250);
                break;
            case FOREIGNRATE:
                m_foreignRateList = new ArrayList<Double>(250);
                break;
        }
    }

    /**
     * The seven core lists are emptied but kept. The optional lists are emptied and then nulled,
     * so CreateDataList must be called again before reloading if those series are still wanted.
     */
    public void ClearDataList()
    {
        LogLanrilix.d("chart", "ClearDataList...");

        m_dateList.clear();
        m_timeList.clear();
        m_openPriceList.clear();
        m_highPriceList.clear();
        m_lowPriceList.clear();
        m_closePriceList.clear();
        m_volumeList.clear();
        m_dataUpdateFinished = false;

        if( m_valueList != null ){
            m_valueList.clear();
            m_valueList = null;
        }

        if( m_openInterestList != null ){
            m_openInterestList.clear();
            m_openInterestList = null;
        }

        if( m_basisList != null ){
            m_basisList.clear();
            m_basisList = null;
        }

        if( m_volumeBuyList != null ){
            m_volumeBuyList.clear();
            m_volumeBuyList = null;
        }

        if( m_volumeSellList != null ){
            m_volumeSellList.clear();
            m_volumeSellList = null;
        }

        if( m_personBuyList != null ){
            m_personBuyList.clear();
            m_personBuyList = null;
        }

        if( m_brokerBuyList != null ){
            m_brokerBuyList.clear();
            m_brokerBuyList = null;
        }

        if( m_foreignBuyList != null ){
            m_foreignBuyList.clear();
            m_foreignBuyList = null;
        }

        if( m_foreignRateList != null ){
            m_foreignRateList.clear();
            m_foreignRateList = null;
        }

        if( m_creditRatioList != null ){
            m_creditRatioList.clear();
            m_creditRatioList = null;
        }

        if( m_abChartData != null )
            m_abChartData.ClearDataList();

		if( m_multiLineData != null ){
			m_multiLineData.clear();
			m_multiLineData = null;
		}
    }

    /**
     * Drops only the investor and credit series. Price rows and the other optional series stay, so
     * they can be reloaded by themselves.
     */
    public void ClearMarketIndData()
    {
        LogLanrilix.d("chart", "ClearMarketIndData...");

        if( m_personBuyList != null ){
            m_personBuyList.clear();
            m_personBuyList = null;
        }

        if( m_brokerBuyList != null ){
            m_brokerBuyList.clear();
            m_brokerBuyList = null;
        }

        if( m_foreignBuyList != null ){
            m_foreignBuyList.clear();
            m_foreignBuyList = null;
        }

        if( m_creditRatioList != null ){
            m_creditRatioList.clear();
            m_creditRatioList = null;
        }
    }

    /**
     * Prepends one row, so the row passed last ends up at index 0; feeding records newest-first
     * leaves the lists oldest-first. priceData needs at least 7 entries, and up to index 12
     * whenever the matching optional list exists, otherwise an index error is thrown.
     */
    public void AddPrePriceRawData( double[] priceData)
    {
        m_dateList.add(0, priceData[0]);// date
        m_timeList.add(0, priceData[1]);// time
        m_openPriceList.add(0, priceData[2]);// open
        m_highPriceList.add(0, priceData[3]);// high
        m_lowPriceList.add(0, priceData[4]);// low
        m_closePriceList.add(0, priceData[5]);// close
        m_volumeList.add(0, priceData[6]);// volume

        // Slots 7 to 12 are read only for the optional series that are currently allocated; the
        // other slots are ignored.
        if( m_valueList != null )
            m_valueList.add(0, priceData[7]);// value

        if( m_volumeSellList != null )
            m_volumeSellList.add( 0, priceData[8] );// tickSellVol

        if( m_volumeBuyList != null )
            m_volumeBuyList.add( 0, priceData[9] );// tickBuyVol

        if( m_openInterestList != null )
            m_openInterestList.add(0, priceData[10]);// interest

        if( m_basisList != null )
            m_basisList.add( 0, priceData[11] );// basis

        if( m_foreignRateList != null )
            m_foreignRateList.add( 0, priceData[12] );// foreignRate	(외국인보유률)
    }

    /**
     * Loads a one-value row, such as a line chart point: whichever isPriceData is, the parsed
     * value fills close, open, high and low, and volume is 0. A parse failure is logged and the
     * row is skipped entirely, and because every parse comes before any add, the lists stay
     * aligned.
     */
    public void AddPriceRawData(boolean isPriceData, String strDate, String strTime, String strPrice)
    {
        double dateVal;
        double timeVal;
        double val;

        try {
            dateVal = Double.parseDouble(strDate);
            // Time arrives with two more digits than the lists keep, for example 153000 becomes
            // 1530.0, which GetDisplayDateByIndex reads as hour 15, minute 30.
            timeVal = Double.parseDouble(strTime) / 100.0;
            val = Double.parseDouble(strPrice);

            // A short date is scaled up to eight digits, for example 1234 becomes 12340000; zero,
            // negatives and values of 10000 or more are kept as given.
            if(dateVal > 0 && dateVal < 10000)
                dateVal *= 10000.0;

            if(isPriceData)
            {
                m_dateList.add(0, dateVal);
                m_timeList.add(0, timeVal);
                m_closePriceList.add(0, val);
                m_openPriceList.add(0, val);
                m_highPriceList.add(0, val);
                m_lowPriceList.add(0, val);
                m_volumeList.add(0, 0.0);
            }
            else
            {
                m_dateList.add(0, dateVal);
                m_timeList.add(0, timeVal);
                m_closePriceList.add(0, val);
                m_openPriceList.add(0, val);
                m_highPriceList.add(0, val);
                m_lowPriceList.add(0, val);
                m_volumeList.add(0, 0.0);
            }
        }
        catch (Exception e)
        {
            LogLanrilix.d("chart", "Exception = " + e.getMessage() + " / " + strDate + " / " + strTime + " / " + strPrice);
        }

        LogLanrilix.d("chart", strDate + " / " + strTime + " / " + strPrice);
    }

    /**
     * Prepends rows for several line series that share one axis list. Series storage is created
     * only on the first call, sized by that call's series count. A later call with more series
     * than exist throws an index error. A bad number throws NumberFormatException, which is not
     * caught here.
     */
    public void AddMultiRawData( boolean bDateType, ArrayList<String> timeList, ArrayList<ArrayList<String>> multiDataList)
    {
		m_bMultiLineData = true;
        int dataCount = timeList.size();
        int maxGraph = multiDataList.size();

		if( m_multiLineData == null )
		{
			m_multiLineData = new ArrayList<ArrayList<Double>>();
			for( int m = 0; m < maxGraph; m++ )
			{
				ArrayList<Double> arr = new ArrayList<Double>(dataCount);
				m_multiLineData.add(arr);
			}
		}

        for( int i = 0; i < dataCount; i++ )
        {
            double dateTime = Double.parseDouble(timeList.get(i));
            // In date mode each row gets the date and a time of 0. In time mode only m_timeList
            // grows, so m_dateList does not advance with these rows.
            if(bDateType)
            {
                m_dateList.add(0,dateTime);
                m_timeList.add(0,0.0);
            }
            else
                m_timeList.add(0,dateTime/100.0);

            for( int m = 0; m < maxGraph; m++ )
            {
                // A series with fewer values than the axis list just gets no entry for the missing
                // rows, so series of unequal length end up with different sizes.
                if( multiDataList.get(m).size() > i )
                {
                    double value = Double.parseDouble(multiDataList.get(m).get(i));
                    m_multiLineData.get(m).add(0,value);
                }
            }
        }
    }

    public void SetColorList( ArrayList<Integer> colorList )
    {
        m_colorList = colorList;
    }

	public void SetTitleList( ArrayList<String> titleList )
	{
		m_titleList = titleList;
	}

    /**
     * Any parse failure leaves the previous-day price at 0.0.
     */
    public void SetYesterdayData( String data )
    {
        double result = 0.0;
        try{
            // This is a reference comparison, so only the exact "" instance skips the parse; any
            // other empty string goes on to the parse, which fails and falls back to 0.0.
            if(data != "")
                result = Double.parseDouble(data);
        }catch (Exception e){
            result = 0.0;
        }

        m_yesterdayPrice = result;
    }

    /**
     * Rewrites the newest row in place for a tick that belongs to the current bar; the date is
     * left unchanged. It does nothing when there is no data. Buy and sell volumes build up instead
     * of being replaced: askflag "1" adds tickVol to the buy total, "2" adds it to the sell total.
     */
    public void UpdateChartData(ChartPriceNode pricNode)
    {
        if(m_dateList.size() == 0)
            return;

        int idx = m_dateList.size() - 1;

        m_timeList.set(idx, pricNode.time);
        m_openPriceList.set(idx, pricNode.oprice);
        m_closePriceList.set(idx, pricNode.cprice);
        m_highPriceList.set(idx, pricNode.hprice);
        m_lowPriceList.set(idx, pricNode.lprice);
        m_volumeList.set(idx, pricNode.vol);

        if( m_valueList != null )
            m_valueList.set(idx, pricNode.value);

        if( m_openInterestList != null )
            m_openInterestList.set(idx, pricNode.interest);

        // askflag is read only when the buy or sell list exists, so a null flag matters only in
        // that case.
        if( m_volumeBuyList != null && pricNode.askflag.equals( "1" ) )
            m_volumeBuyList.set(idx, m_volumeBuyList.get( idx ) + pricNode.tickVol);

        if( m_volumeSellList != null && pricNode.askflag.equals( "2" ) )
            m_volumeSellList.set(idx, m_volumeSellList.get( idx ) + pricNode.tickVol);

        // Basis is written only if that list already reaches the last row, because it may have
        // been loaded with fewer rows than the price lists.
        if( m_basisList != null && m_basisList.size() > idx )
            m_basisList.set( idx, pricNode.basis );
    }

    /**
     * Appends a new bar at the end of the price lists. Unlike UpdateChartData, askflag is always
     * read here, so it must be non-null.
     */
    public void AddChartData(ChartPriceNode pricNode)
    {
        m_dateList.add(pricNode.date);
        m_timeList.add(pricNode.time);
        m_openPriceList.add(pricNode.oprice);
        m_highPriceList.add(pricNode.hprice);
        m_lowPriceList.add(pricNode.lprice);
        m_closePriceList.add(pricNode.cprice);
        m_volumeList.add(pricNode.vol);

        if( m_valueList != null )
            m_valueList.add(pricNode.value);

        if( m_openInterestList != null )
            m_openInterestList.add(pricNode.interest);

        // Buy and sell are running totals, so both sides carry the last value forward and only the
        // traded side adds tickVol. For example, with buy at 100, sell at 50, askflag "1" and
        // tickVol 5, the new row holds 105 and 50. An empty list gets no new entry.
        if(pricNode.askflag.equals("1"))
        {
            if( m_volumeBuyList != null && m_volumeBuyList.size() > 0 )
                m_volumeBuyList.add(m_volumeBuyList.get( m_volumeBuyList.size() - 1) + pricNode.tickVol);

            if( m_volumeSellList != null && m_volumeSellList.size() > 0 )
                m_volumeSellList.add(m_volumeSellList.get(m_volumeSellList.size() - 1));
        }
        else if(pricNode.askflag.equals("2"))
        {
            if(m_volumeBuyList != null && m_volumeBuyList.size() > 0)
                m_volumeBuyList.add(m_volumeBuyList.get(m_volumeBuyList.size() - 1));
            if(m_volumeSellList != null && m_volumeSellList.size() > 0)
                m_volumeSellList.add(m_volumeSellList.get(m_volumeSellList.size() - 1) + pricNode.tickVol);
        }

        if( m_basisList != null )
            m_basisList.add( pricNode.basis );

        // 시장 투자 정보
        if( m_personBuyList != null && m_personBuyList.size() > 0 )
            m_personBuyList.add(m_personBuyList.get( m_personBuyList.size() - 1));

        if( m_foreignBuyList != null && m_foreignBuyList.size() > 0 )
            m_foreignBuyList.add(m_foreignBuyList.get( m_foreignBuyList.size() - 1));

        if( m_brokerBuyList != null && m_brokerBuyList.size() > 0 )
            m_brokerBuyList.add(m_brokerBuyList.get( m_brokerBuyList.size() - 1));
    }

    /**
     * Overwrites the newest entry of each investor series: slot 0 is person, slot 1 foreign, slot
     * 2 broker. Series that are null or empty are skipped, but the array still needs 3 entries if
     * any of them exists.
     */
    public void UpdateInvestData( double[] allDataList )
    {
        if( m_personBuyList != null && m_personBuyList.size() - 1 >= 0 )
            m_personBuyList.set(m_personBuyList.size() - 1, allDataList[0]);

        if( m_foreignBuyList != null && m_foreignBuyList.size() - 1 >= 0 )
            m_foreignBuyList.set(m_foreignBuyList.size() - 1, allDataList[1]);

        if( m_brokerBuyList != null && m_brokerBuyList.size() - 1 >= 0 )
            m_brokerBuyList.set(m_brokerBuyList.size() - 1, allDataList[2]);
    }

    public int GetChartDataSize()
    {
        if(m_abChartData != null)
            return m_abChartData.GetChartDataSize();

        return m_dateList.size();
    }

	public ArrayList<ArrayList<Double>> GetMultiLineDataList()
	{
		return m_multiLineData;
	}

    /**
     * Returns the live list for a type, not a copy, so changes by the caller go straight into the
     * chart data. The four investor and credit series are created here when absent, but only when
     * dataSize is above 0, which lets a loader allocate them with that capacity. Every other type
     * just returns its field, which may be null, and an unknown type returns null.
     */
    public ArrayList<Double> GetDataList(ChartDataType dataType,int dataSize)
    {
        ArrayList<Double> dataList;
        switch(dataType)
        {
            case VALUE:
                dataList = m_valueList;
                break;
            case INTREREST:
                dataList = m_openInterestList;
                break;
            case VOLUMEBUY:
                dataList = m_volumeBuyList;
                break;
            case VOLUMESELL:
                dataList = m_volumeSellList;
                break;
            case BASIS:
                dataList = m_basisList;
                break;
            case FOREIGNRATE:
                dataList = m_foreignRateList;
                break;
            case DATE:
                dataList = m_dateList;
                break;
            case  TIME:
                dataList = m_timeList;
                break;
            case OPEN:
                dataList = m_openPriceList;
                break;
            case HIGH:
                dataList = m_highPriceList;
                break;
            case LOW:
                dataList = m_lowPriceList;
                break;
            case CLOSE:
                dataList = m_closePriceList;
                break;
            case VOLUME:
                dataList = m_volumeList;
                break;
            case PERSONBUY:
                if( m_personBuyList == null && dataSize > 0)
                    m_personBuyList = new ArrayList<Double>(dataSize);
                dataList = m_personBuyList;
                break;
            case BROKERBUY:
                if( m_brokerBuyList == null && dataSize > 0)
                    m_brokerBuyList = new ArrayList<Double>(dataSize);
                dataList = m_brokerBuyList;
                break;
            case FOREIGNBUY:
                if( m_foreignBuyList == null && dataSize > 0)
                    m_foreignBuyList = new ArrayList<Double>(dataSize);
                dataList = m_foreignBuyList;
                break;
            case CREDITRATIO:
                if( m_creditRatioList == null && dataSize > 0)
                    m_creditRatioList = new ArrayList<Double>(dataSize);
                dataList = m_creditRatioList;
                break;

            default:
                dataList = null;
                break;
        }

        return dataList;
    }

    /**
     * Returns null when there are no rows. The returned node is shared, so the next call
     * overwrites it. Value falls back to 0 when the value series is missing or shorter than the
     * price lists. The index comes from GetChartDataSize, so it relies on m_dateList having at
     * least that many rows.
     */
    public ChartPriceNode GetLastPriceNode()
    {
        int idx = GetChartDataSize();
        if(idx == 0)
            return null;

        idx = idx - 1;

        if(m_lastPriceNode == null)
            m_lastPriceNode = new ChartPriceNode();

        m_lastPriceNode.date = m_dateList.get(idx);
        m_lastPriceNode.time = m_timeList.get(idx);
        m_lastPriceNode.oprice = m_openPriceList.get(idx);
        m_lastPriceNode.hprice = m_highPriceList.get(idx);
        m_lastPriceNode.lprice = m_lowPriceList.get(idx);
        m_lastPriceNode.cprice = m_closePriceList.get(idx);
        m_lastPriceNode.vol = m_volumeList.get(idx);
        m_lastPriceNode.value = (m_valueList != null && m_valueList.size() > idx) ? m_valueList.get(idx) : 0;

        return m_lastPriceNode;
    }

    /**
     * Fills a node supplied by the caller and returns false when idx is outside 0 to size-1. In
     * multi-line mode only date and time are filled, and the price fields keep whatever the node
     * held before.
     */
    public boolean GetPriceNodeByIndex(int idx, ChartPriceNode priceNode)
    {
        int chartCount = GetChartDataSize();
        if(chartCount == 0 || chartCount <= idx || idx < 0)
            return false;

        priceNode.date = m_dateList.get(idx);
        priceNode.time = m_timeList.get(idx);

		if( m_bMultiLineData )
		{
			int line = m_multiLineData.size();
			for( int l = 0; l < line; l++ )
			{
			}
		}
		else
		{
			priceNode.oprice = m_openPriceList.get(idx);
			priceNode.hprice = m_highPriceList.get(idx);
			priceNode.lprice = m_lowPriceList.get(idx);
			priceNode.cprice = m_closePriceList.get(idx);
			priceNode.vol = m_volumeList.get(idx);
		}

        return true;
    }

    /**
     * Copies elements from startIdx through the end of the list into dataArr starting at slot 0,
     * so dataArr needs room for size minus startIdx entries. For example, with 100 rows and
     * startIdx 40, slots 0 to 59 are written. Passing 0 to GetDataList means a missing investor
     * series is reported as absent, not created.
     */
    public void GetChartArray(ChartDataType dataType, int startIdx, int dataCount, double[] dataArr)
    {
        ArrayList<Double> dataList = GetDataList(dataType, 0);
        if(dataList != null ){
            int count = dataList.size();
            if( count < 0 )
                return;

            int arrIdx = 0;

            for(int i = startIdx; i < count; i++){
                dataArr[arrIdx] = dataList.get(i);
                arrIdx++;
            }
        }
        else
            LogLanrilix.d("chart", "요청타입의 데이터가 없다..type = " + dataType);
    }

    /**
     * Returns a new array copy of the whole series, or null if that series is not allocated.
     */
    public double[] GetChartArray(ChartDataType dataType)
    {
        ArrayList<Double> dataList = GetDataList(dataType, 0);
        double dataArr[] = null;

        if(dataList != null ){
            int count = dataList.size();
            if( count >= 0 )
                dataArr = new double[count];

            for(int i = 0; i < count; i++)
                dataArr[i] = dataList.get(i);
        }
        else
            LogLanrilix.d("chart", "요청타입의 데이터가 없다..type = " + dataType);

        return dataArr;
    }

    public ChartManager GetChartManager() {return m_refViewManager;}
    public ChartAreaAdapter GetChartAreaAdapter() {return m_refChartAreaAdapter;}
    public ChartServiceManager.ChartServiceSort GetChartServieSort() {return m_refViewManager.GetChartServieSort();}


	/////////////////////////////////////////////////////////////////////////////////////////
	/// IChartViewAdapter Override
	/////////////////////////////////////////////////////////////////////////////////////////
	public void FinishAddingChartDataList(){
		if(m_refViewManager == null)
			return;

		m_dataUpdateFinished = true;
		m_refViewManager.m_receivedRPNum++;

		m_refViewManager.UpdateChartManager();
		m_refViewManager.RequestRTSChartData(true);
	}

	/**
	 * If the rows now reach more than two past the last index the view shows, for example end
	 * index 97 with 100 rows, the manager keeps the current row count as the old one. This decides
	 * how it handles the scroll position for the added rows.
	 */
	private void CheckNodeNumAndUpdateScrollIndex(){
		int endIdx = m_refChartAreaAdapter.GetEndDataIndex();

		if(endIdx + 2 < GetChartDataSize()){
			// 표시 끝 위치보다 데이터가 많아지면 현재 데이터 수를 이전 데이터 수로 유지한다.
			m_refViewManager.KeepCurrentDataNumAsOldDataNum();
		}
	}

	@Override
	public void FinishAddingChartData() {
		m_dataUpdateFinished = true;
		m_refViewManager.SetIsChartBuild(true);

		CheckNodeNumAndUpdateScrollIndex();

		m_refViewManager.UpdateChartManager();
	}

	@Override
	public void FinishUpdateChartData() {
		m_dataUpdateFinished = true;

		m_refViewManager.SetIsChartBuild(true);

		CheckNodeNumAndUpdateScrollIndex();

		m_refViewManager.UpdateChartManager();
	}

	@Override
	public void FinishUpdateCurrentData() {
		m_refViewManager.UpdateCurrentUI(true);
	}

	/**
	 * Formats with grouping and three decimals using the default locale, for example 1234.5 gives
	 * "1,234.500".
	 */
	public String GetIndexCommaValue(double idxVal)
	{
		String res = new String(String.format("%,.3f", idxVal));;

		return res;
	}


    ////////////////////////////////////////////////////////////
    //////	현재가를 주는 부분..
    ////////////////////////////////////////////////////////////

    public double 			GetItemPrice() { return m_itemPrice; }
    public double 			GetItemDiff() { return m_itemDiff; }
    public ITEM_DIFF_SIGN 	GetItemDiffSign() { return m_diffSign; }
    public double 			GetItemDiffRate() { return m_itemDiffRate; }
    public boolean 			GetItemExpectFlag() { return m_itemExpectFlag; }
    public long 			GetItemVolume() { return m_itemVolume; }

    /**
     * Counts down, so each call moves the stored index one lower.
     */
    public void SetNextTickVal(){ m_currentTickVal--; }
    public void SetCurrentTickVal(int tickValIdx) { m_currentTickVal = tickValIdx; }
    public int GetCurrentTickVal() { return m_currentTickVal; }

    public double GetCurrentRPDate()
    {
        return m_currentPrice[0];
    }

    /**
     * Stores the latest quote. When RPDATE is 0 the stored open is kept and high and low only
     * widen: with a stored high of 105 and low of 98, a tick with 107 and 99 leaves 107 and 98.
     * Any other RPDATE replaces the RPDATE, open, high and low slots outright. The other slots are
     * always overwritten.
     */
    public void SetCurrentData( double RPDATE,//체결시에는 0으로 들어온다.
                                double date, double open, double high, double low, double last,
                                long vol, double pvval, double pvolume, double diffRate,
                                ITEM_DIFF_SIGN sign ,boolean bUpper, boolean bAll)
    {
        if( 0. == RPDATE )		{
            if(m_currentPrice[3] < high)
                m_currentPrice[3] = high;

            if(m_currentPrice[4] > low)
                m_currentPrice[4] = low;
        }
        else	{
            m_currentPrice[0] = RPDATE;
            m_currentPrice[2] = open;
            m_currentPrice[3] = high;
            m_currentPrice[4] = low;
        }

        m_currentPrice[1] = date;
        m_currentPrice[5] = last;
        m_currentPrice[6] = vol;
        m_currentPrice[7] = pvval;
        m_currentPrice[8] = pvolume;
        m_currentPrice[9] = diffRate;

        m_diffSign = sign;
        m_itemDiffRate = diffRate;
        m_itemVolume = vol;
        m_itemExpectFlag = bUpper;

        m_prevItemAccVol = m_currentPrice[6];
        m_prevItemAccVal = pvval;

        // The callback runs last, so the listener sees every field already updated, together with
        // the manager's chart id.
        if(m_setCallback != null)
			m_setCallback.OnSet(m_refViewManager.m_chartID,this);
    }

    /**
     * Returns the live array, not a copy; the next SetCurrentData changes what the caller holds.
     */
    public double[] GetCurrentData()
    {
        return m_currentPrice;
    }

	/**
	 * Returns an empty string for an index outside the data. The date value is split by integer
	 * arithmetic: 12345678 gives 1234 from /10000, 56 from %10000/100, and 78 from %100. These
	 * print as "78/56/1234", or "56/1234" for MONTH. Tick and minute charts add hour and minute
	 * taken from the time value, for example 1530 gives "  15:30".
	 */
	public String GetDisplayDateByIndex(int chartIndex)
	{
		String showText = "";
		int nChartCount = GetChartDataSize();

		if(nChartCount==0 || nChartCount <= chartIndex || chartIndex < 0 )
			return showText;

		double dRealDateTime = m_dateList.get(chartIndex);
		double dRealTime = m_timeList.get(chartIndex);

		int nYear = 0, nMonth = 0, nDate = 0;
		int nHour = 0, nMin = 0;
		nDate = (int)dRealDateTime/10000;
		nMonth = (int)(dRealDateTime%10000/100);
		nYear = (int)(dRealDateTime%100);

		// m_dateType is not set in this class and must be assigned before this runs, since
		// switching on a null enum throws.
		switch(m_dateType)
		{
			case TICK:
			case MINUTE:
			{
				int nTimeHmi = (int)dRealTime;
				nHour = nTimeHmi/100;
				nMin = nTimeHmi%100;
				showText = String.format("%02d/%02d/%04d", nYear,nMonth,nDate) + (String.format("  %02d:%02d",nHour,nMin));
			}  break;
			default:
				showText = String.format("%02d/%02d/%04d", nYear,nMonth,nDate);
				break;
			case MONTH:
				showText = String.format("%02d/%04d", nMonth,nDate);
				break;
		}

		return showText;
	}

    /**
     * Lets a listener be notified after each SetCurrentData, with the chart id and this manager so
     * it can read the new quote.
     */
    public interface ISetCurrentData
    {
        void OnSet(int chartId, ChartDataManager manage);
    }
    
}
//////////////////////////////////////////////////////////////////////////////////////////////
