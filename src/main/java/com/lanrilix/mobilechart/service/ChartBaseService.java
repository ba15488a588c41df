/*
 * Base class for chart data services: it holds the request parameters (item code, date type,
 * cycle, count- or time-based request), builds the requested-field bitmask, and merges real-time
 * ticks into the shared ChartDataManager. SetChartDataManager and SetChartEnvManager must be
 * called before SetRqItem, the current-data setters or UpdateChartData, since those dereference
 * the managers without checks. SetMulti affects the minimum count that SetRequestType enforces,
 * and the date type must be set before SetShowTodayData or SetRqItem read it. Subclasses supply
 * RequestSBData.
 */
package com.lanrilix.mobilechart.service;

import com.lanrilix.infoway.client.DibInterface;
import com.lanrilix.infoway.client.DibRQHeader;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.data.ChartPriceNode;
import com.lanrilix.mobilechart.setting.ChartEnvManager;
import com.lanrilix.util.ByteUtils;
import com.lanrilix.util.LogLanrilix;

/**
 * 기본 Service Class / 모든 종류의 Service Class 의 부모 Class
 */
public abstract class ChartBaseService implements DibInterface {

	/**
	 * Default single-chart count; SetRequestType never lets a non-multi request fall below it.
	 */
	public static final int REQUEST_CHART_DATA_NUM 		= 250;
	/**
	 * 멀티일때 기본 요청 개수
	 */
	public static final int REQUEST_CHART_DATA_NUM_MULTI = 120;


	/**
	 * Bit flags for requested fields; SetRqItem ORs them into one long that GetRequestItemByte
	 * converts to bytes.
	 */
	public static long NHIO_STOCKCHART_DATE       	= 0x01;
	public static long NHIO_STOCKCHART_TIME       	= 0x02;
	public static long NHIO_STOCKCHART_OPEN       	= 0x04;
	public static long NHIO_STOCKCHART_HIGH      	= 0x08;
	public static long NHIO_STOCKCHART_LOW        	= 0x10;
	public static long NHIO_STOCKCHART_CLOSE      	= 0x20;
	public static long NHIO_STOCKCHART_DIFF       	= 0x40;
	public static long NHIO_STOCKCHART_BPRICE      	= 0x80;
	public static long NHIO_STOCKCHART_VOLUME     	= 0x100;
	public static long NHIO_STOCKCHART_VALUE      	= 0x200;
	public static long NHIO_STOCKCHART_ACCSELL    	= 0x400;
	public static long NHIO_STOCKCHART_ACCBUY      	= 0x800;

	ChartPriceNode m_currentNode;
	/**
	 * 할당하지 않을 경우, 디폴트로 종합일차트 생성
	 */
	ChartDateType m_chartDateType = ChartDateType.DAY;
	/**
	 * Bar size: minutes per bar in the MINUTE path of UpdateChartData, ticks per bar in the TICK
	 * path.
	 */
	int m_cycleRange;

	int m_reqNodeNum = REQUEST_CHART_DATA_NUM;
	REQUEST_TYPE m_currentRequestType = REQUEST_TYPE.COUNT_BASE;

	/**
	 * IsCompleteRp reports true only while this is zero; ResetChartData zeroes it.
	 */
	int m_nRQServiceCount;

	boolean m_bShowToday;
	boolean m_gabBojung = false;
	boolean m_jugaSujung = true;
	boolean m_hasMoreData = false;
	String m_itemCode;

	boolean m_bIsMulti;

	long m_reqNodeStartTime;
	long m_reqNodeEndTime;
	int m_nMarketStartTime;
	int m_nMarketEndTime;

	/**
	 * When set, the next UpdateChartData call treats a same-date daily tick, or a periodic bar
	 * with zero volume, as a plain replace rather than a merge; it is cleared at the end of every
	 * UpdateChartData call.
	 */
	boolean m_bDailyFirst;
	double m_dGapBojungVal;
	double m_dGapBojungOprice;
	double  m_dGapLastDate;
	
	int m_sbID;
	long m_seq1;
	long m_seq2;
	
	byte[] m_acReqItem;
	DibRQHeader m_rqHeader;
	
	public ChartServiceManager.ChartServiceSort serviceSort;
	
	//RP 수신시 SB 요청을 안하는 경우
	public boolean    m_doNotSBAtRP = true;

	ChartDataManager   m_refChartDataManager = null;
	ChartEnvManager    m_refChartEnvManager = null;
	
	// 기준봉, COUNT_BASE : COUNT 가 기준, TIME_BASE : 시간값(date, time)이 기준
	public enum REQUEST_TYPE {
		COUNT_BASE, TIME_BASE
	}

	/**
	 * The count is raised to a floor and never lowered: for multi, 50 becomes 120 and 300 stays
	 * 300; for single, the floor is 250.
	 */
	public void SetRequestType(REQUEST_TYPE rqRequestType, int requestCount) {
		m_currentRequestType = rqRequestType;
		if(m_bIsMulti) {
			m_reqNodeNum = requestCount <= REQUEST_CHART_DATA_NUM_MULTI ? REQUEST_CHART_DATA_NUM_MULTI : requestCount;
		}else {
			m_reqNodeNum = requestCount <= REQUEST_CHART_DATA_NUM ? REQUEST_CHART_DATA_NUM : requestCount;
		}
	}

	/**
	 * Only MINUTE and TICK charts switch to a time-based request with zeroed start and end times;
	 * other date types keep the type set by SetRequestType.
	 */
	public void SetShowTodayData(boolean bShowToday) {
		// SetRequestType 가 호출된 후에 호출되어야 한다.
		if (bShowToday && 
			(m_chartDateType == ChartDateType.MINUTE || m_chartDateType == ChartDateType.TICK)
		) {
			m_currentRequestType = REQUEST_TYPE.TIME_BASE;
			m_reqNodeStartTime = 0;
			m_reqNodeEndTime = 0;
		}
	}


	public boolean IsCompleteRp() {
		return (m_nRQServiceCount == 0);
	}

	/**
	 * Calling this after SetRequestType with true overwrites a larger requested count with 120;
	 * passing false leaves the count unchanged.
	 */
	public void SetMulti(boolean bIsMulti) {
		m_bIsMulti = bIsMulti;
		if(m_bIsMulti) {
			m_reqNodeNum = REQUEST_CHART_DATA_NUM_MULTI;
		}
	}
	
	public boolean GetHasMoreData() {
		return m_hasMoreData;
	}

	public void SetHasMoreData(boolean bHasMoreData) {
		m_hasMoreData = bHasMoreData;
	}

	public void SetSujungFlag(boolean bFlag) {
		m_jugaSujung = bFlag;
	}
	
	public void SetGapbojungFlag(boolean bFlag) {
		m_gabBojung = bFlag;
	}

	/**
	 * 차트 데이터 조회시 사용할 Item Code를 할당한다.
	 * 
	 * @param strItemCode
	 *            Chart Data 조회를 위한 Item Code
	 */
	public void SetItemCode(String strItemCode) {
		m_itemCode = strItemCode;
	}

	/**
	 * 차트 Date Type을 설정해준다. 할당하지 않을 경우, 디폴트로 종합일차트가 설정된다.
	 * 
	 * @param chartDateType
	 *            데이터 조회 시, 조회하고자 하는 Date Type
	 */
	public void SetChartDateType(ChartDateType chartDateType) {
		m_chartDateType = chartDateType;
	}

	/**
	 * 주기값을 설정한다.
	 * 
	 * @param cycleRange
	 *            주기값
	 */
	public void SetCycleRange(int cycleRange) {
		m_cycleRange = cycleRange;
	}

	/**
	 * 차트 데이터 조회를 요청하는 메소드. RP 수신시 SB 요청을 하도록 설정한다.
	 * 
	 * @param bRefresh
	 *            차트의 데이터를 새로운 데이터로 갈아타야 하는 상황일 경우 true
	 */
	public void RequestChartData(boolean bRefresh) {
		
		// The base class only arms the SB-after-RP flag; RequestSBCData disarms it.
		m_doNotSBAtRP			= false;
	}

	
	public void RequestSBCData()
	{
		m_doNotSBAtRP			= true;
	}

	/**
	 * 차트 데이터 조회 상태를 초기화한다.
	 */
	void ResetChartData() {

		m_hasMoreData 		= false;

		m_seq1 				= 0;
		m_seq2 				= 0;
		m_reqNodeEndTime	= 0;
		m_dGapBojungVal 	= 0;

		m_dGapBojungOprice 	= 0;
		m_dGapLastDate		= 0;

		m_nRQServiceCount = 0;

		m_bValueFlag 		= false;
		m_bVolumePowerFlag 	= false;
	}
	
	boolean m_bValueFlag;
	boolean m_bVolumePowerFlag;
	
	int m_rqID;
	int m_numReqItems;
	
	/**
	 * Builds the request mask and item count from the date type. Example: a single (non-multi)
	 * STOCK minute chart with volume power enabled requests 7 + 1 value + 2 buy/sell = 10 items.
	 * Day-type charts start at 6 items and add 1 for value when not multi. Matching data lists are
	 * created in the manager for each optional field.
	 */
	public void SetRqItem() {
		switch (m_chartDateType) {
			case MINUTE:
			case TICK: {
				
				long nTypes = NHIO_STOCKCHART_DATE | NHIO_STOCKCHART_TIME | NHIO_STOCKCHART_OPEN | NHIO_STOCKCHART_HIGH 
								| NHIO_STOCKCHART_LOW | NHIO_STOCKCHART_CLOSE | NHIO_STOCKCHART_VOLUME;
				m_numReqItems = 7;
				if (!m_bIsMulti) {
					nTypes |= NHIO_STOCKCHART_VALUE;
					m_refChartDataManager.CreateDataList(ChartDataType.VALUE);
					m_numReqItems += 1;
					m_bValueFlag = true;									
										
					if (m_refChartEnvManager.m_bVolumePowerData 
						&& serviceSort.equals(ChartServiceManager.ChartServiceSort.STOCK)
					) {
						nTypes |= (NHIO_STOCKCHART_ACCSELL | NHIO_STOCKCHART_ACCBUY); 
						m_refChartDataManager.CreateDataList(ChartDataType.VOLUMEBUY);
						m_refChartDataManager.CreateDataList(ChartDataType.VOLUMESELL);
						m_numReqItems += 2;
						m_bVolumePowerFlag = true;				
					}
				}
				
				m_acReqItem = GetRequestItemByte(nTypes);
				break;	
			}
			case DAY: 
			case WEEK:
			case MONTH:
			case YEAR:
			default: {
				long nTypes = NHIO_STOCKCHART_DATE | NHIO_STOCKCHART_OPEN | NHIO_STOCKCHART_HIGH | NHIO_STOCKCHART_LOW | NHIO_STOCKCHART_CLOSE | NHIO_STOCKCHART_VOLUME;
				m_numReqItems = 6;
				if (!m_bIsMulti) {
					nTypes |= NHIO_STOCKCHART_VALUE;
					m_refChartDataManager.CreateDataList(ChartDataType.VALUE);
					m_numReqItems += 1;
					m_bValueFlag = true;
				}
				
				m_acReqItem = GetRequestItemByte(nTypes);
				break;
			}
		}
		
		LogLanrilix.d("chart", "데이터 요청 아이템개수 = " + m_numReqItems);
	}
	
	public void SetChartDataManager(ChartDataManager refManager) {
		m_refChartDataManager = refManager;
	}

	public void SetChartEnvManager(ChartEnvManager refManager) {
		m_refChartEnvManager = refManager;
	}

	/**
	 * 현재 전일 대비 등락에 따른 데이터 처리
	 * 
	 * @param dCurrentPrice
	 *            현재가
	 * @param dCurrentDiff
	 *            전일대비 값
	 * @param strSignCode
	 *            전일대비 sign 기록값
	 */
	public void SetCurrentRPData(double dOpen, double dHigh,
			double dLow, double dPrice, double dPrevDeal, double dCurrentPrice,
			long nAccVolume, double dAccValue, double dCurrentDiff, String strSignCode, String strReferencedPrice, boolean bSetYPrice) {
		ChartDataManager.ITEM_DIFF_SIGN substitutedSign = ChartDataManager.ITEM_DIFF_SIGN.MID;
		double substitutedDiff = dCurrentDiff;
		
		// Codes "4" and "5" mean a fall, so the diff is negated. Any other or unknown code keeps
		// the diff as given and the sign MID.
		if ("1".equals(strSignCode)) {
			substitutedSign = ChartDataManager.ITEM_DIFF_SIGN.MOST_UP;
		} else if ("2".equals(strSignCode)) {
			substitutedSign = ChartDataManager.ITEM_DIFF_SIGN.UP;
		} else if ("3".equals(strSignCode)) {
			substitutedSign = ChartDataManager.ITEM_DIFF_SIGN.MID;
		} else if ("4".equals(strSignCode)) {
			substitutedSign = ChartDataManager.ITEM_DIFF_SIGN.MOST_DOWN;
			substitutedDiff *= -1;
		} else if ("5".equals(strSignCode)) {
			substitutedSign = ChartDataManager.ITEM_DIFF_SIGN.DOWN;
			substitutedDiff *= -1;
		}

		// The denominator recovers the previous price: code "2", price 1050, diff 50 gives 50 /
		// (1050 - 50) * 100 = 5.0.
		final double dCurrentDiffRate = (dCurrentDiff / (dCurrentPrice - substitutedDiff)) * 100;
		m_refChartDataManager.SetCurrentData(dOpen, dHigh, dLow, dPrice, dPrevDeal, dCurrentPrice, nAccVolume, dAccValue, substitutedDiff, dCurrentDiffRate, substitutedSign, false, bSetYPrice);
		// Unlike SetCurrentPBData, this also records the current price and signed diff for the
		// Y-axis.
		SetYPriceData(dCurrentPrice, substitutedDiff);
	}

	/**
	 * 현재 전일 대비 등락에 따른 데이터 처리
	 * 
	 * @param dCurrentPrice
	 *            현재가
	 * @param dCurrentDiff
	 *            전일대비 값
	 * @param strSignCode
	 *            전일대비 sign 기록값
	 */
	public void SetCurrentPBData(double dOpen, double dHigh,
			double dLow, double dPrice, double dPrevDeal, double dCurrentPrice,
			long nAccVolume, double dAccValue, double dCurrentDiff, String strSignCode, String strReferencedPrice) {
		ChartDataManager.ITEM_DIFF_SIGN substitutedSign = ChartDataManager.ITEM_DIFF_SIGN.MID;
		double substitutedDiff = dCurrentDiff;
		
		if ("1".equals(strSignCode)) {
			substitutedSign = ChartDataManager.ITEM_DIFF_SIGN.MOST_UP;
		} else if ("2".equals(strSignCode)) {
			substitutedSign = ChartDataManager.ITEM_DIFF_SIGN.UP;
		} else if ("3".equals(strSignCode)) {
			substitutedSign = ChartDataManager.ITEM_DIFF_SIGN.MID;
		} else if ("4".equals(strSignCode)) {
			substitutedSign = ChartDataManager.ITEM_DIFF_SIGN.MOST_DOWN;
			substitutedDiff *= -1;
		} else if ("5".equals(strSignCode)) {
			substitutedSign = ChartDataManager.ITEM_DIFF_SIGN.DOWN;
			substitutedDiff *= -1;
		}

		final double dCurrentDiffRate = (dCurrentDiff / (dCurrentPrice - substitutedDiff)) * 100;
		// The final flag is always false here, and no Y-axis price is stored.
		m_refChartDataManager.SetCurrentData(dOpen, dHigh, dLow, dPrice, dPrevDeal, dCurrentPrice, nAccVolume, dAccValue, substitutedDiff, dCurrentDiffRate, substitutedSign, false, false);
	}

	public byte[] GetRequestItemByte(long lItem) {
		return ByteUtils.toBytes(lItem);
	}
	
	
	// 다음 주기 봉의 시간(HHMM)을 구한다. 장 종료 시간을 넘지 않는다.
	protected int GetNextTime(int nTime, int nCurTime, int nCycle, int nMarketStartTime, int nMarketEndTime) {
		
		if (nTime == 0) {
			nTime = nMarketStartTime;
		}
		
		int nCurTimeMinutes = (nCurTime / 100) * 60 + (nCurTime % 100);
		int nTimeMinutes =  (nTime / 100) * 60 + (nTime % 100);
		int nNewTimeMinutes = nTimeMinutes + (((nCurTimeMinutes - nTimeMinutes) / nCycle) + 1) * nCycle;
		
		int nNewTime = (nNewTimeMinutes / 60) * 100 + (nNewTimeMinutes % 60);
		
		return (nNewTime <= nMarketEndTime) ? nNewTime : nMarketEndTime;
	}
	

	protected void UpdateChartData(ChartPriceNode node, boolean bNew) {
		
		if (m_refChartDataManager == null) return;
		
		ChartPriceNode lastNode = m_refChartDataManager.GetLastPriceNode();
		double dLastDate = 0, dLastTime = 0, dLastValue = 0, dTickValue = 0;	
		double dLastVolume = 0, dTickVolume = 0;
		double dLastOpenPrice = 0, dLastHighPrice = 0, dLastLowPrice = 0;
		
		boolean bAdd = false;
		boolean bUpdate = false;
		
		if (lastNode != null) {			
			dLastDate = lastNode.date;			
			dLastTime = lastNode.time;	
			dLastVolume = lastNode.vol;
			dLastValue = lastNode.value;
			
			dLastOpenPrice = lastNode.oprice;
			dLastHighPrice = lastNode.hprice;
			dLastLowPrice = lastNode.lprice;
		}
		
		// node.vol and node.value arrive as running totals. The tick amount is the increase since
		// the previous tick, or the whole total if the running total dropped: with a previous
		// total of 1000, 1200 gives 200, while 300 gives 300.
		dTickVolume = (node.vol >= m_refChartDataManager.m_prevItemAccVol) ? (node.vol - m_refChartDataManager.m_prevItemAccVol) : node.vol;
		dTickValue = (node.value >= m_refChartDataManager.m_prevItemAccVal) ? (node.value - m_refChartDataManager.m_prevItemAccVal) : node.value;

		node.tickVol = dTickVolume;
		node.tickVal = dTickValue;
		
		// The new running totals are stored before node.vol and node.value are rewritten below, so
		// the next tick's difference is taken against the raw totals.
		m_refChartDataManager.m_prevItemAccVol = node.vol; 
		m_refChartDataManager.m_prevItemAccVal = node.value;	
		
		switch (m_chartDateType) {
			case MINUTE: {				
				// A MINUTE bar's time is its end time. A tick on the same or an earlier date, with
				// a time before that end, merges into the bar: a last bar of 920 and a tick at 915
				// update it. Otherwise a new bar starts, e.g. a tick at 921 gives GetNextTime(920,
				// 921, 10) = 930. After a date change the boundary is counted from the market
				// open.
				if ( !(dLastDate < node.date) && !(dLastTime <= node.time) ) {
					node.time = dLastTime;
					node.vol = dLastVolume + node.tickVol;
					node.value = dLastValue + node.tickVal;
					bUpdate = true;
				} else {
					node.time = GetNextTime((int)((dLastDate != node.date) ? 0 : dLastTime), (int)node.time, m_cycleRange, m_nMarketStartTime, m_nMarketEndTime); 			
					node.vol = node.tickVol;
					node.value = node.tickVal;
					bAdd = true;
				}			
				break;
			}
			
			case TICK: {
				
				m_refChartDataManager.SetNextTickVal();
				// A new bar starts on a new date or once the tick counter falls below zero; the
				// counter is then reset to cycle - 1 so the bar takes m_cycleRange ticks.
				if ( (dLastDate < node.date) || ( m_refChartDataManager.GetCurrentTickVal() < 0) ) {
					m_refChartDataManager.SetCurrentTickVal(m_cycleRange - 1);
					node.vol = node.tickVol;
					node.value = node.tickVal;
					bAdd = true;
				} else {					
					node.vol = dLastVolume + node.tickVol;
					node.value = dLastValue + node.tickVal;
					bUpdate = true;
				}
				break;
			}
			
			case DAY: {
				if (node.date == dLastDate) {
					// With m_bDailyFirst set, a same-date tick is neither added nor merged, so the
					// node replaces the last bar without keeping its open, high and low.
					if (m_bDailyFirst) {
						bUpdate = false;
					} else {
						bAdd = false;
						bUpdate = true;
					}
				} else {
					bAdd = true;
				}
				break;
			}
			
			case WEEK:
			case MONTH:
			case YEAR: {
				// WEEK, MONTH and YEAR bars are never added here; ticks always go into the last
				// bar, except when m_bDailyFirst is set and the last bar's volume is zero.
				if (m_bDailyFirst) {
					//서버에서 현재 데이터가 존재하지 않는 경우
					if (dLastVolume == 0) {
						bUpdate = false;
					} else {
						node.vol = dLastVolume + node.tickVol;
						node.value = dLastValue + node.tickVal;	
						bUpdate = true;
					}			
				} else {
					node.vol = dLastVolume + node.tickVol;
					node.value = dLastValue + node.tickVal;
					bUpdate = true;
				}
				break;
			}
			
			default: {
				break;
			}
		
		}
		
		// A merge keeps the last bar's open, the higher of the two highs and the lower of the two
		// lows: last H 105 / L 95 with a tick at H 102 / L 90 gives H 105 / L 90.
		if (bAdd) {
			m_refChartDataManager.AddChartData(node);
		} else {	
			if (bUpdate) {
				node.oprice = dLastOpenPrice;
				
				if (dLastHighPrice > node.hprice) {
					node.hprice = dLastHighPrice;
				}
				
				if (dLastLowPrice < node.lprice) {
					node.lprice =  dLastLowPrice;
				}
			}
			
			m_refChartDataManager.UpdateChartData(node);
		}
		
		m_bDailyFirst = false;
		m_refChartDataManager.FinishUpdateChartData();
	}
	
	protected void SetYPriceData(double dCurPrice, double dCurSignedDiff) {
		m_refChartDataManager.m_curPrice = dCurPrice;
		m_refChartDataManager.m_curSignedDiff = dCurSignedDiff;
	}

	protected void SetYPriceData(double dCurPrice, double dCurDiff, String strSignCode) {
		double dCurSignedDiff;
		
		// Negation applies only to a positive diff under codes "4" or "5", so a diff that is
		// already negative is not flipped back.
		if (strSignCode != null && (strSignCode.equals("4") || strSignCode.equals("5")) && dCurDiff > 0) {
			dCurSignedDiff = -1 * dCurDiff;
		} else {
			dCurSignedDiff = dCurDiff;
		}
		
		SetYPriceData(dCurPrice, dCurSignedDiff);
	}

	public abstract void RequestSBData();
}
