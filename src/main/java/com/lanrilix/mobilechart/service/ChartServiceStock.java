/*
 * Loads stock or index price history into a chart data manager and keeps the newest bar current
 * from realtime pushes, all over DibClient. The constructor picks the realtime subject by sort,
 * and RequestChartData fills one MTS_STOCK_CHART request, reused for continuation requests, and
 * records its ID. ReceiveRP decodes only the reply with that ID, pushes one row per bar through
 * AddPrePriceRawData, stores the current-day header values and then calls
 * FinishAddingChartDataList. RequestSBData and RequestSBCData open and cancel a realtime
 * subscription keyed by m_itemCode, and ReceivePB sends each pushed record through UpdatePBData.
 * Index prices are scaled by 0.001 on both paths, and m_bidPrice carries the last bid from the
 * reply into the push handling.
 */
package com.lanrilix.mobilechart.service;

import com.lanrilix.infoway.client.DibClient;
import com.lanrilix.infoway.client.DibRPPBHeader;
import com.lanrilix.infoway.client.DibRQHeader;
import com.lanrilix.infoway.subjectsnormal.MTS_STOCK_CHART;
import com.lanrilix.infoway.subjectsnormal.MTS_STOCK_CUR_;
import com.lanrilix.infoway.subjectsnormal.MTS_STOCK_INDEXI_;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.data.ChartPriceNode;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

public class ChartServiceStock extends ChartBaseService {

    /**
     * Request and reply subject kept for the life of the service, so its _RQ_ fields set on a
     * first request are still in place for later continuation requests.
     */
    MTS_STOCK_CHART m_chartRQSubject;
    /**
     * The sort constructor creates exactly one of this and m_chartRTSSubjectI: this one for
     * non-index sorts, the other for INDEX.
     */
    MTS_STOCK_CUR_ m_chartRTSSubject;
    MTS_STOCK_INDEXI_ m_chartRTSSubjectI;

    /**
     * Last known bid, seeded from the reply header's dwBid and replaced after each non-index push;
     * UpdatePBData compares each new trade price against it to set the ask flag.
     */
    long m_bidPrice;

    /**
     * Fixes the sort for this instance, which decides the realtime subject, the market code, the
     * push parser and whether prices are scaled by 0.001.
     */
    public ChartServiceStock(ChartServiceManager.ChartServiceSort sort) {
        super();

        this.serviceSort = sort;

        if (this.serviceSort == ChartServiceManager.ChartServiceSort.INDEX) {
            m_chartRTSSubject = null;
            m_chartRTSSubjectI = new MTS_STOCK_INDEXI_();
        } else {
            m_chartRTSSubject = new MTS_STOCK_CUR_();
            m_chartRTSSubjectI = null;
        }

        m_chartRQSubject = new MTS_STOCK_CHART();
        m_currentNode = null;
        m_bDailyFirst = false;

        m_nRQServiceCount = 0;

        m_nMarketStartTime = 900;        //시작시간
        m_nMarketEndTime = 2400;         //종료시간
    }

    /**
     * Only runs the base constructor; serviceSort, the request subject and the realtime subjects
     * stay unset.
     */
    public ChartServiceStock() {
        super();
    }

    @Override
    public void RequestSBData() {
        // With no item code there is nothing to subscribe to, so no subscription ID is stored.
        if (m_itemCode == null || m_itemCode.equals("")) {
            return;
        }

        if (serviceSort == ChartServiceManager.ChartServiceSort.INDEX) {
            // The returned ID is kept in m_sbID so RequestSBCData can cancel this subscription
            // later.
            m_sbID = DibClient.GetInstance().DibGSB(this, MTS_STOCK_INDEXI_.NHIOSBJ_STOCKINDEXI_SB, m_itemCode, DibClient.SB_TYPE.SB_ARRAY);
        } else {
            m_sbID = DibClient.GetInstance().DibGSB(this, MTS_STOCK_CUR_.NHIOSBJ_STOCKCUR_SB, m_itemCode, DibClient.SB_TYPE.SB_ARRAY);
        }
    }

    @Override
    public void RequestSBCData() {
        super.RequestSBCData();

        if (m_itemCode == null || m_itemCode.equals("")) {
            return;
        }

        // Both branches cancel the same way, and m_sbID is set to -1 once the subscription is
        // dropped.
        if (serviceSort == ChartServiceManager.ChartServiceSort.INDEX) {
            DibClient.GetInstance().DibSBC(this, m_sbID);
            m_sbID = -1;
        } else {
            DibClient.GetInstance().DibSBC(this, m_sbID);
            m_sbID = -1;
        }
    }

    @Override
    public void RequestChartData(boolean IsContinue) {
        super.RequestChartData(IsContinue);

        // prepare Chart Request info.
        if (!IsContinue) {
            // The item code is split at its first dot, e.g. "ABC.K" gives acCode "ABC" and board
            // "K"; a code with no dot is sent whole with an empty board.
            int pos = m_itemCode.indexOf(".");

            if (pos != -1) {
                m_chartRQSubject._RQ_acCode = m_itemCode.substring(0, pos);
                m_chartRQSubject._RQ_board = m_itemCode.substring(pos + 1);
            } else {
                m_chartRQSubject._RQ_acCode = m_itemCode;
                m_chartRQSubject._RQ_board = "";
            }

            // Market code "2" is sent for indexes and "1" for every other sort.
            if (serviceSort == ChartServiceManager.ChartServiceSort.INDEX) {
                // 지수
                m_chartRQSubject._RQ_cMarket = "2";
            } else {
                // 주식
                m_chartRQSubject._RQ_cMarket = "1";
            }

            // item
            SetRqItem();
            // Read after SetRqItem so the request carries the item list just built for it.
            m_chartRQSubject._RQ_acReqItem = m_acReqItem;

            // mode timeperiod
            switch (m_chartDateType) {
                case MINUTE:
                    m_chartRQSubject._RQ_cMode = "m";
                    break;
                case DAY:
                    m_chartRQSubject._RQ_cMode = "D";
                    break;
                case WEEK:
                    m_chartRQSubject._RQ_cMode = "W";
                    break;
                case MONTH:
                    m_chartRQSubject._RQ_cMode = "M";
                    break;
                // YEAR asks for monthly rows, which ReceiveRP then merges into one row per
                // calendar year.
                case YEAR:
                    m_chartRQSubject._RQ_cMode = "M";
                    break;
                case TICK:
                    m_chartRQSubject._RQ_cMode = "T";
                    break;
                default:
                    m_chartRQSubject._RQ_cMode = "D";
                    break;
            }

            // 수정주가의 여부
            if (m_jugaSujung) {
                m_chartRQSubject._RQ_cSujung = "1";
            } else {
                m_chartRQSubject._RQ_cSujung = "0";
            }


            // TIME_BASE requests send flag "1"; every other request type sends "2".
            switch (m_currentRequestType) {
                case TIME_BASE:
                    m_chartRQSubject._RQ_flag = "1";
                    break;
                default:
                    m_chartRQSubject._RQ_flag = "2";
                    break;
            }
        }

        // Unlike the block above, these fields are refreshed on every call, continuation included,
        // so the cursors and range from the last reply go out with the next request.
        m_chartRQSubject._RQ_wCycle = m_cycleRange;

        // ReceiveRP copies the reply's dwSeq1 and dwSeq2 into these, which is how a continuation
        // request resumes where the previous reply stopped.
        m_chartRQSubject._RQ_dwSeq1 = m_seq1;
        m_chartRQSubject._RQ_dwSeq2 = m_seq2;

        // YEAR always asks for 1000 monthly rows instead of m_reqNodeNum, because all yearly bars
        // are built from this single reply.
        m_chartRQSubject._RQ_dwReqCnt = (m_chartDateType == ChartDateType.YEAR) ? 1000L : m_reqNodeNum;
        m_chartRQSubject._RQ_dwFromDate = m_reqNodeStartTime;
        m_chartRQSubject._RQ_dwToDate = m_reqNodeEndTime;

        DibRQHeader rqHeader = new DibRQHeader();
        rqHeader.isContinueData = IsContinue;

        // ReceiveRP drops any reply whose ID differs from m_rqID, so issuing a new request makes
        // replies to older ones be ignored.
        m_rqID = DibClient.GetInstance().DibRQ(this, "qis.stk_r.chart", m_chartRQSubject, rqHeader);

        // Counts requests still waiting; ReceiveRP decrements it when the matching reply arrives.
        m_nRQServiceCount++;

        LogLanrilix.d("chart", "STOCK          RQ............ RQID = " + m_rqID + "count = " + m_reqNodeNum);
    }

    @Override
    public void ReceiveRP(ArrayList recordList, DibRPPBHeader rpHeader) {
        LogLanrilix.d("chart", "STOCK RP ID = " + rpHeader.requestID + ", size = " + recordList.size());

        // Replies to an earlier request return here without touching the outstanding-request
        // count.
        if (m_rqID != rpHeader.requestID) {
            return;
        }

        // Decremented before the error and empty checks, so a failed or empty reply still counts
        // as answered.
        m_nRQServiceCount--;

        if (rpHeader.isErrMsg || recordList.size() == 0) {
            return;
        }

        // Decodes the raw records into the subject's head1, head2 and lData fields that the rest
        // of this method reads.
        DibClient.GetInstance().DibRP(m_chartRQSubject, recordList);

        if(m_chartRQSubject.head1 == null)
            return;

        // The cursors and end date are saved for the next continuation request built by
        // RequestChartData.
        m_seq1 = m_chartRQSubject.head1.dwSeq1;
        m_seq2 = m_chartRQSubject.head1.dwSeq2;
        m_reqNodeEndTime = m_chartRQSubject.head1.dwToDate;


        int nodeCount = m_chartRQSubject.head2.wArray;
        m_hasMoreData = rpHeader.isContinue;
        // When the server reports no continuation, more data is inferred from the row count: with
        // 251 rows, nodeCount becomes 250, which meets the 250 limit, so a non-TIME_BASE request
        // is marked as having more; multi mode uses 120.
        if(m_hasMoreData == false)
        {
            // 요청 개수 이상을 받은 경우 연속 조회할 데이터가 남아 있는 것으로 판단한다.
            if (m_bIsMulti) {
                nodeCount--;
                if (nodeCount >= 120 && m_currentRequestType != REQUEST_TYPE.TIME_BASE)
                    m_hasMoreData = true;
            } else {
                nodeCount--;
                if (nodeCount >= 250 && m_currentRequestType != REQUEST_TYPE.TIME_BASE)
                    m_hasMoreData = true;
            }
        }


        // Rows whose date equals this header date take the today unit exponents below; all other
        // rows take the historical ones.
        long nCurrentDate = m_chartRQSubject.head2.dwDate;

        // Each unit is ten raised to a power sent in the header, e.g. wVolumeUnit 3 gives a factor
        // of 1000, so a raw volume of 25 becomes 25000.
        int wVUnit = m_chartRQSubject.head2.wVolumeUnit;
        int wVolumeUnit = (int) Math.pow(10.0, wVUnit);

        int wPUnit = m_chartRQSubject.head2.wValueUnit;
        int wValueUnit = (int) Math.pow(10.0, wPUnit);

        int wTVUnit = m_chartRQSubject.head2.wTodayVolUnit;
        int wTodayVolUnit = (int) Math.pow(10.0, wTVUnit);

        int wTPUnit = m_chartRQSubject.head2.wTodayValUnit;
        int wTodayValUnit = (int) Math.pow(10.0, wTPUnit);
        // /////////////////////////////////////////////////////////////////
        long dwVol = m_chartRQSubject.head2.dwVolume;
        double dvVal = m_chartRQSubject.head2.dwValue;
        double dwDiff = m_chartRQSubject.head2.dwDiff;
        double dOprice, dHprice, dLprice, dCprice = 0.0;

        int arrayLength = m_chartRQSubject.lData.length;
        // Seeds m_bidPrice so the first push after this reply has a bid to compare against.
        m_bidPrice = m_chartRQSubject.head2.dwBid;

        // A zero header volume sets m_bDailyFirst for both sorts; only the index diff is scaled by
        // 0.001 here, and this method never clears the flag.
        if (ChartServiceManager.ChartServiceSort.INDEX == serviceSort) {
            dwDiff *= 0.001;
            if (dwVol == 0)
                m_bDailyFirst = true;
        } else {
            if (dwVol == 0) {
                m_bDailyFirst = true;
            }
        }

        if (m_bDailyFirst) {
            LogLanrilix.d("chart", "장시작전입니다..." + m_itemCode);
        }

        // One array is reused for every row and passed on each AddPrePriceRawData call; slots a
        // row does not write, such as slot 7 when m_bValueFlag is false, keep the previous row's
        // value.
        double[] tempData = new double[13];

        // 첫 레코드는 건너뛰고 m_numReqItems 단위로 레코드를 읽는다.
        switch (m_chartDateType) {
            // All yearly bars come from one reply, so no continuation is offered for YEAR.
            case YEAR: {
                m_hasMoreData = false;

                // 같은 연도의 레코드를 하나로 합친다.
                double[] yearData = new double[11];
                long year = 0;

                // Rows are m_numReqItems values long and reading starts at the second row; fields
                // come in order date, open, high, low, close, volume and optional value, so the
                // flags must match the requested items or every later field shifts.
                for (int i = m_numReqItems; i < arrayLength; i += m_numReqItems) {
                    int j = i;

                    tempData[0] = m_chartRQSubject.lData[j++];
                    tempData[2] = m_chartRQSubject.lData[j++];
                    tempData[3] = m_chartRQSubject.lData[j++];
                    tempData[4] = m_chartRQSubject.lData[j++];
                    tempData[5] = m_chartRQSubject.lData[j++];
                    tempData[6] = m_chartRQSubject.lData[j++] * wVolumeUnit;

                    if (m_bValueFlag) {
                        tempData[7] = m_chartRQSubject.lData[j++] * wValueUnit;
                    }

                    if (ChartServiceManager.ChartServiceSort.INDEX == serviceSort) {
                        //지수 소숫점 있스니다.
                        tempData[2] *= 0.001;
                        tempData[3] *= 0.001;
                        tempData[4] *= 0.001;
                        tempData[5] *= 0.001;
                    }

                    // The year is date / 10000, e.g. 20230315 gives 2023, stored back as 20230000;
                    // the first row opens the first year.
                    if (year == 0) {
                        year = (long) (tempData[0] / 10000);
                        yearData[0] = year * 10000;
                        yearData[2] = tempData[2];
                        yearData[3] = tempData[3];
                        yearData[4] = tempData[4];
                        yearData[5] = tempData[5];
                        yearData[6] = tempData[6];
                        yearData[7] = tempData[7];

                    } else if (year != (long) (tempData[0] / 10000)) {

                        // A new year pushes the finished year's totals and starts the next one in
                        // the same array.
                        m_refChartDataManager.AddPrePriceRawData(yearData);

                        year = (long) (tempData[0] / 10000);
                        yearData[0] = year * 10000;
                        yearData[2] = tempData[2];
                        yearData[3] = tempData[3];
                        yearData[4] = tempData[4];
                        yearData[5] = tempData[5];
                        yearData[6] = tempData[6];
                        yearData[7] = tempData[7];

                    } else {
                        // Within a year the close follows the latest row, the high keeps the
                        // maximum and the low the minimum, e.g. monthly highs 110 then 120 leave
                        // 120; the open stays the first row's, and volume and value are summed.
                        yearData[2] = tempData[2];
                        if (yearData[3] < tempData[3]) {
                            yearData[3] = tempData[3];
                        }

                        if (yearData[4] > tempData[4]) {
                            yearData[4] = tempData[4];
                        }

                        yearData[6] += tempData[6];
                        yearData[7] += tempData[7];
                    }
                }

                // The last year is pushed after the loop. With no records, nothing is pushed.
                if (year != 0) {
                    m_refChartDataManager.AddPrePriceRawData(yearData);
                }
                break;
            }
            case MINUTE:
            case TICK:

                // Gap adjustment shifts prices so each new date starts where the previous date's
                // bars left off; its state lives in fields, so it carries into later replies.
                if( m_gabBojung ) {
                    for (int i = m_numReqItems; i < arrayLength; i += m_numReqItems) {
                        int j = i;

                        tempData[0] = m_chartRQSubject.lData[j++];            //일자
                        tempData[1] = m_chartRQSubject.lData[j++];            //시간(분)

                        tempData[2] = m_chartRQSubject.lData[j++];            //시가
                        tempData[3] = m_chartRQSubject.lData[j++];            //고가
                        tempData[4] = m_chartRQSubject.lData[j++];            //저가
                        tempData[5] = m_chartRQSubject.lData[j++];            //종가

                        // Today's rows scale volume, value and buy/sell volume with the today
                        // units; older rows use the historical units.
                        if ((long) tempData[0] == nCurrentDate) {
                            tempData[6] = m_chartRQSubject.lData[j++] * wTodayVolUnit;    //거래량
                            if (m_bValueFlag) {
                                tempData[7] = m_chartRQSubject.lData[j++] * wTodayValUnit;    //거래대금
                            }
                            if (m_bVolumePowerFlag) {
                                tempData[8] = m_chartRQSubject.lData[j++] * wTodayVolUnit;    //체결매수 거래량
                                tempData[9] = m_chartRQSubject.lData[j++] * wTodayVolUnit;    //체결매도 거래량
                            }
                            if (ChartServiceManager.ChartServiceSort.INDEX == serviceSort) {
                                //지수 소숫점 있스니다.
                                tempData[2] *= 0.001;
                                tempData[3] *= 0.001;
                                tempData[4] *= 0.001;
                                tempData[5] *= 0.001;
                            }
                        } else {
                            tempData[6] = m_chartRQSubject.lData[j++] * wVolumeUnit;    //거래량
                            if (m_bValueFlag) {
                                tempData[7] = m_chartRQSubject.lData[j++] * wValueUnit;    //거래대금
                            }
                            if (m_bVolumePowerFlag) {
                                tempData[8] = m_chartRQSubject.lData[j++] * wVolumeUnit;        //체결매수
                                tempData[9] = m_chartRQSubject.lData[j++] * wVolumeUnit;        //체결매도
                            }
                            if (ChartServiceManager.ChartServiceSort.INDEX == serviceSort) {
                                //지수 소숫점 있스니다.
                                tempData[2] *= 0.001;
                                tempData[3] *= 0.001;
                                tempData[4] *= 0.001;
                                tempData[5] *= 0.001;
                            }
                        }

                        //기준선이 바뀌는경우 갭보정처리 한다.
                        if(m_dGapLastDate != 0 && m_dGapLastDate != tempData[0])
                        {
                            // On a date change the offset becomes the previous adjusted open minus
                            // this row's close, e.g. previous open 100 and new close 95 give 5, so
                            // this close is drawn at 100; the offset then applies to later rows
                            // until the next date change.
                            m_dGapBojungVal = m_dGapBojungOprice - tempData[5];
                        }

                        tempData[2] += m_dGapBojungVal;
                        tempData[3] += m_dGapBojungVal;
                        tempData[4] += m_dGapBojungVal;
                        tempData[5] += m_dGapBojungVal;

                        // The adjusted open of this row becomes the reference for the next date
                        // change.
                        m_dGapBojungOprice = tempData[2];

                        m_dGapLastDate = tempData[0];

                        m_refChartDataManager.AddPrePriceRawData(tempData);
                    }
                }
                else {
                    // Same row decoding as above but with no gap offset applied.
                    for (int i = m_numReqItems; i < arrayLength; i += m_numReqItems) {
                        int j = i;

                        tempData[0] = m_chartRQSubject.lData[j++];            //일자
                        tempData[1] = m_chartRQSubject.lData[j++];            //시간(분)

                        tempData[2] = m_chartRQSubject.lData[j++];            //시가
                        tempData[3] = m_chartRQSubject.lData[j++];            //고가
                        tempData[4] = m_chartRQSubject.lData[j++];            //저가
                        tempData[5] = m_chartRQSubject.lData[j++];            //종가

                        if ((long) tempData[0] == nCurrentDate) {
                            tempData[6] = m_chartRQSubject.lData[j++] * wTodayVolUnit;    //거래량
                            if (m_bValueFlag) {
                                tempData[7] = m_chartRQSubject.lData[j++] * wTodayValUnit;    //거래대금
                            }
                            if (m_bVolumePowerFlag) {
                                tempData[8] = m_chartRQSubject.lData[j++] * wTodayVolUnit;    //체결매수 거래량
                                tempData[9] = m_chartRQSubject.lData[j++] * wTodayVolUnit;    //체결매도 거래량
                            }
                            if (ChartServiceManager.ChartServiceSort.INDEX == serviceSort) {
                                //지수 소숫점 있스니다.
                                tempData[2] *= 0.001;
                                tempData[3] *= 0.001;
                                tempData[4] *= 0.001;
                                tempData[5] *= 0.001;
                            }
                        } else {
                            tempData[6] = m_chartRQSubject.lData[j++] * wVolumeUnit;    //거래량
                            if (m_bValueFlag) {
                                tempData[7] = m_chartRQSubject.lData[j++] * wValueUnit;    //거래대금
                            }
                            if (m_bVolumePowerFlag) {
                                tempData[8] = m_chartRQSubject.lData[j++] * wVolumeUnit;        //체결매수
                                tempData[9] = m_chartRQSubject.lData[j++] * wVolumeUnit;        //체결매도
                            }
                            if (ChartServiceManager.ChartServiceSort.INDEX == serviceSort) {
                                //지수 소숫점 있스니다.
                                tempData[2] *= 0.001;
                                tempData[3] *= 0.001;
                                tempData[4] *= 0.001;
                                tempData[5] *= 0.001;
                            }
                        }

                        m_refChartDataManager.AddPrePriceRawData(tempData);
                    }
                }
                break;
            default:

                // Day, week and month rows, and any other type, carry no time field, so slot 1 is
                // not written here.
                LogLanrilix.d("chart", "rp arraylength = " + arrayLength + ", m_numReqItems = " + m_numReqItems);
                for (int i = m_numReqItems; i < arrayLength; i += m_numReqItems) {
                    int j = i;

                    tempData[0] = m_chartRQSubject.lData[j++];            //일자

                    tempData[2] = m_chartRQSubject.lData[j++];            //시가
                    tempData[3] = m_chartRQSubject.lData[j++];            //고가
                    tempData[4] = m_chartRQSubject.lData[j++];            //저가
                    tempData[5] = m_chartRQSubject.lData[j++];            //종가

                    if ((long) tempData[0] == nCurrentDate) {
                        tempData[6] = m_chartRQSubject.lData[j++] * wTodayVolUnit;    //거래량
                        if (m_bValueFlag) {
                            tempData[7] = m_chartRQSubject.lData[j++] * wTodayValUnit;    //거래대금
                        }
                        if (m_bVolumePowerFlag) {
                            tempData[8] = m_chartRQSubject.lData[j++] * wTodayVolUnit;    //체결매수 거래량
                            tempData[9] = m_chartRQSubject.lData[j++] * wTodayVolUnit;    //체결매도 거래량
                        }
                        if (ChartServiceManager.ChartServiceSort.INDEX == serviceSort) {
                            //지수 소숫점 있스니다.
                            tempData[2] *= 0.001;
                            tempData[3] *= 0.001;
                            tempData[4] *= 0.001;
                            tempData[5] *= 0.001;
                        }
                    } else {
                        tempData[6] = m_chartRQSubject.lData[j++] * wVolumeUnit;    //거래량
                        if (m_bValueFlag) {
                            tempData[7] = m_chartRQSubject.lData[j++] * wValueUnit;    //거래대금
                        }
                        if (m_bVolumePowerFlag) {
                            tempData[8] = m_chartRQSubject.lData[j++] * wVolumeUnit;        //체결매수
                            tempData[9] = m_chartRQSubject.lData[j++] * wVolumeUnit;        //체결매도
                        }
                        if (ChartServiceManager.ChartServiceSort.INDEX == serviceSort) {
                            //지수 소숫점 있스니다.
                            tempData[2] *= 0.001;
                            tempData[3] *= 0.001;
                            tempData[4] *= 0.001;
                            tempData[5] *= 0.001;
                        }
                    }

                    m_refChartDataManager.AddPrePriceRawData(tempData);
                }
                break;
        }

        // Current-day open, high, low and close from the header, scaled like the row prices for
        // indexes.
        dOprice = m_chartRQSubject.head2.dwOpen;
        dHprice = m_chartRQSubject.head2.dwHigh;
        dLprice = m_chartRQSubject.head2.dwLow;
        dCprice = m_chartRQSubject.head2.dwCprice;

        //지수는 소숫점이 있다.
        if (ChartServiceManager.ChartServiceSort.INDEX == serviceSort) {
            dOprice *= 0.001;
            dHprice *= 0.001;
            dLprice *= 0.001;
            dCprice *= 0.001;
        }

        // Hands the current-day header snapshot to the base class after all rows have been pushed.
        SetCurrentRPData(m_chartRQSubject.head2.dwDate, m_chartRQSubject.head2.dwTime, dOprice, dHprice, dLprice, dCprice, dwVol, dvVal, dwDiff, m_chartRQSubject.head2.p_check, m_chartRQSubject.head2.p_check, false);

        // A zero tick count sets 0; otherwise the value is cycle minus ticks, e.g. m_cycleRange 30
        // with 12 ticks gives 18.
        if (m_chartRQSubject.head2.wTicCnt == 0)
        {
            m_refChartDataManager.SetCurrentTickVal(0);
        } else {
            m_refChartDataManager.SetCurrentTickVal(m_cycleRange - m_chartRQSubject.head2.wTicCnt);
        }

        // Called last, after every row and the current-day values have been set.
        m_refChartDataManager.FinishAddingChartDataList();

    }

    /**
     * Decodes one pushed record into the shared m_currentNode, then updates the Y price, the chart
     * and the current push data in that order.
     */
    private void UpdatePBData(ArrayList recordList, DibRPPBHeader rpHeader, boolean forceDraw) {
        double dTime = 0.0;
        double dCprice = 0.0;
        long dwVol = 0;
        double dvVal = 0.0;
        double dwDiff = 0.0;
        String p_check = "2";
        String strAskFlag = "";

        if (ChartServiceManager.ChartServiceSort.INDEX == serviceSort) {
            DibClient.GetInstance().DibPB(m_chartRTSSubjectI, recordList);

            if (m_chartRTSSubjectI == null) return;

            dTime = m_chartRTSSubjectI.trd_time / 100;
            dCprice = m_chartRTSSubjectI.cprice * 0.001;
            dwVol = m_chartRTSSubjectI.volume;
            dvVal = m_chartRTSSubjectI.value;
            dwDiff = m_chartRTSSubjectI.change * 0.001;

            //등락이 음수인 경우 체크를 하강으로 처리함.
            if (m_chartRTSSubjectI.sign.equals("-")) {
                p_check = "5";
            } else if (dwDiff > 0.0) {
                p_check = "2";
            } else {
                p_check = "3";
            }

        } else {
            DibClient.GetInstance().DibPB(m_chartRTSSubject, recordList);

            if (m_chartRTSSubject == null)
                return;

            dTime = m_chartRTSSubject.trd_time / 100;
            dCprice = m_chartRTSSubject.cprice;
            dwVol = m_chartRTSSubject.volume;
            dvVal = m_chartRTSSubject.value;
            dwDiff = m_chartRTSSubject.change;

            p_check = m_chartRTSSubject.p_check;

            // 직전 매수호가보다 높게 체결되면 "1", 아니면 "2"
            if (dCprice < m_bidPrice || dCprice == m_bidPrice) {
                strAskFlag = "2";
            } else {
                strAskFlag = "1";
            }

            // The bid is replaced after the comparison, so the next tick is judged against this
            // tick's bid.
            m_bidPrice = m_chartRTSSubject.bid_prc;
        }

        // The node is created on the first push and reused for every later one.
        if (m_currentNode == null) {
            m_currentNode = new ChartPriceNode();
        }

        // The push carries only a time, so the date comes from the last reply; open, high, low and
        // close all take the single trade price.
        m_currentNode.date = m_refChartDataManager.GetCurrentRPDate();
        m_currentNode.time = dTime;
        m_currentNode.cprice = dCprice;
        m_currentNode.oprice = dCprice;
        m_currentNode.hprice = dCprice;
        m_currentNode.lprice = dCprice;
        m_currentNode.vol = dwVol;
        m_currentNode.value = dvVal;
        m_currentNode.interest = 0.0;
        m_currentNode.askflag = strAskFlag;

        this.SetYPriceData(dCprice, dwDiff, p_check);
        this.UpdateChartData(m_currentNode, forceDraw);

        this.SetCurrentPBData(0.0, dTime, dCprice, dCprice, dCprice, dCprice, dwVol, dvVal, dwDiff, p_check, "2");
    }

    @Override
    public void ReceivePB(ArrayList recordList, DibRPPBHeader rpHeader) {
        // Pushes are ignored until a reply has loaded at least one chart row.
        if (null == m_refChartDataManager || m_refChartDataManager.GetChartDataSize() <= 0) {
            return;
        }

        String strSbjName = m_itemCode;

        // A push whose subject name does not contain this item code has its subscription cancelled
        // by request ID and is dropped.
        if (!rpHeader.subjectName.contains(strSbjName)) {
            LogLanrilix.d("Chart", "PB 오류. 내 ID:" + m_itemCode + "받은 ID" + rpHeader.subjectName);
            DibClient.GetInstance().DibSBC(rpHeader.requestID);

            return;
        }

        // 일반 주식 업종의 PB 사용
        if (rpHeader.numPBData == 1) {
            UpdatePBData(recordList, rpHeader, true);
        } else {
            int nTotalCount = recordList.size();
            for (int i = 0; i < recordList.size(); i++) {
                ArrayList subList = (ArrayList) recordList.get(i);
                if (i == nTotalCount - 1) {
                    UpdatePBData(subList, rpHeader, true);
                } else {
                    UpdatePBData(subList, rpHeader, false);
                }
            }
        }
    }
}
