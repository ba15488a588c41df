/*
 * Mutable record for one price bar, with every numeric field starting at zero; ChartDataView
 * reuses two of these, refilling them on each draw. GetHighPrice and GetLowPrice return the top
 * and bottom of the open–close body, not the stored high and low.
 */
package com.lanrilix.mobilechart.data;

import com.lanrilix.util.LogLanrilix;

public class ChartPriceNode {
    public double date=0;
    public double time=0;
    public double oprice=0;
    public double hprice=0;
    public double lprice=0;
    public double cprice=0;
    public double vol=0;
    public double value=0;
    public double tickVol=0;

    public String askflag;

    public double basis = 0;
    public double tickVal=0;
    public double interest=0;


    public double GetHighPrice() {
        return cprice >= oprice ? cprice : oprice;
    }

    public double GetLowPrice() {
        return cprice <= oprice ? cprice : oprice;
    }

    /**
     * Logs date, time, prices, volume and tickVol to the debug log, but not value, basis, tickVal,
     * interest or askflag.
     */
    public void LogCurrentVal() {
        LogLanrilix.d("Node 확인 -[date]" + date + "[time]" + time + "[c]" + cprice + "[o]" + oprice + "[h]" +
                hprice + "[l]" + lprice + "[v]" + vol + "[tickvol]" + tickVol);
    }
};
