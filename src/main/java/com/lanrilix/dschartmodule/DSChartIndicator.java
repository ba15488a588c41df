/*
 * Declares the Java side of a native technical-indicator library. A static initializer loads the
 * library, and public static fields give numeric limits, result codes and error codes. Each native
 * method takes double arrays of price or volume data plus index and period arguments, and returns
 * an int. Java arrays reach native code by reference, so the native side can fill caller-allocated
 * arrays in place; apart from that, the int return is the only channel back. No Java code here
 * checks array lengths or index ranges before a native call.
 */
package com.lanrilix.dschartmodule;

public class DSChartIndicator {

	static {
		// Runs once when the class is first initialized, so the first access to any field or
		// method loads the library. If the library cannot be found, loadLibrary throws
		// UnsatisfiedLinkError and the class fails to initialize.
		System.loadLibrary("DSChartIndicator");
    }
	
    /**
     * Same value as Double.MIN_NORMAL, the smallest positive normalized double. Like every field
     * here it is public static but not final, so any code can reassign it.
     */
    static public double DBL_MIN = 2.2250738585072014e-308;
    static public double DBL_MAX = Double.MAX_VALUE;
    /**
     * A tolerance of 1e-8, about eight orders of magnitude above a double's machine epsilon of
     * roughly 2.2e-16.
     */
    static public double DBL_EPSILON_ = 0.00000001;
    
	// result value
	static public double SUCCESS 			= 1.0f;
    /**
     * Has no initializer, so it holds the default 0.0, which sets it apart from ST_SUB at 1.0 and
     * ST_PER at 2.0.
     */
    static public double ST_NOT;
    static public double ST_SUB 			= 1.0f;
    static public double ST_PER 			= 2.0f;
    
	// error code
    static public double CALCFAIL 			= -1.0f;
    static public double NEGATIVEVALUE 		= -2.0f;
    static public double ILLEGALTERM 		= -3.0f;
    static public double ILLEGALSIGNAL 		= -4.0f;
    static public double ILLEGALK 			= -5.0f;
    static public double OVERTERM 			= -6.0f;
    static public double NULLPOINTER 		= -7.0f;
    
    /**
     * Every array parameter is named as an output and none as an input, so these eight arrays are
     * the only data that crosses the call besides start, nData and nIndex.
     */
    public static native int getPIVOT(
			double[] outBuff1, 
			double[] outBuff2, 
			double[] outBuff3,
			double[] outBuff4, 
			double[] outBuff5, 
			double[] outBuff6, 
			double[] outBuff7, 
			double[] outBuff8, 
			int start, 
			int nData,
			int nIndex
			);
    
    /**
     * Has a start index but no end or count argument, so array lengths are the only other size
     * information the native side receives; getMedianPrice below has the same shape.
     */
    public static native int getWeightedClose(
    		double[] outBuff, 
			double[] pInputPrice, 
			double[] pHighVal,
			double[] pLowVal, 
			int start 
			);
    
    public static native int getMedianPrice(
    		double[] outBuff, 
			double[] pInputPrice, 
			double[] pHighVal,
			int start 
			);
    
	/**
	 * Unlike most methods here, TEMA and DEMA take no array named as an output. A result can come
	 * back only through the int return or by writing into the passed high, low and close arrays.
	 */
	public static native int getTEMA(
			double[] pInputPriceHigh, 
			double[] pInputPriceLow, 
			double[] pInputPriceClose, 
			int nPeriod, 
			int startIdx, 
			int endIdx, 
			int nMAType
			);
    
  	public static native int getDEMA(
  			double[] pInputPriceHigh, 
			double[] pInputPriceLow, 
			double[] pInputPriceClose, 
			int nPeriod, 
			int startIdx, 
			int endIdx, 
			int nMAType
  			);
    
    public  static native int getLRS(
    		double[] pInputPriceClose, 
			double[] pInputVolume, 
			double[] outBuff0, 
			int nPeriod, 
			int startIdx, 
			int endIdx, 
			int nType
    		);
    
	/**
	 * The leading char is a 16-bit Java char, which native code receives as an unsigned jchar. The
	 * same holds for the char flags of getVO, getRSI, getBOXNEW, getBOXOLD, getBOLLINGERBAND,
	 * getDISPARITY, getENVELOPE and getBANDWIDTH.
	 */
	public static native int getMA(
			char bDayReal,
			double[] pInputPriceHigh, 
			double[] pInputPriceLow, 
			double[] pInputPriceClose, 
			int nPeriod, 
			int startIdx, 
			int endIdx, 
			int nMAType
			);
    
	public static native int getVO(
			char bDayReal,
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose, 
			double[] pInputVolume, 
			int nPeriod1, 
			int nPeriod2, 
			int startIdx, 
			int endIdx, 
			int outBeg, 
			int nMAType
			);

	/**
	 * Takes only input arrays and two indexes, so like TEMA and DEMA it has no separate output
	 * array.
	 */
	public static native int getOSCILLATOR(
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose, 
			int startIdx, 
			int endIdx
			);

	public static native int getSTOCHFAST(
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose, 
			double[] outSTOCHK, 
			double[] outSTOCHD, 
			int startIdx, 
			int endIdx, 
			int nFastKPeriod, 
			int nFastDPeriod
			);

	public static native int getSTOCHSLOW(
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose, 
			double[] outCurPlus, 
			double[] outCurMinus, 
			double[] outOldPlus, 
			double[] outOldMinus, 
			int nPeriod1, 
			int startIdx, 
			int endIdx, 
			int nStoch_K_Type, 
			int nStoch_D_Type
			);
	
	public static native int getRSI(
			char AdjMethod,
			double[] pInputPrice, 
			double[] Delta, 
			double[] outBuff2, 
			int startIdx, 
			int endIdx, 
			int outBeg, 
			int nPeriod
			);
    
	public static native int getSONAR(
			double[] inputPriceClose, 
			double[] ndaysPeriod1, 
			double[] ndaysPeriod2, 
			int nstart, 
			int n, 
			int nma,
			int nouput,
			int ngap,
			int nsignal
			);
	
	public static native int getILMOK(
			double[] pInputPriceClose, 
			double[] inputVolume, 
			double[] dailyActiveBuy, 
			double[] dailyActiveSell, 
			double[] dailyafterDeal, 
			double[] monthlyActiveBuy, 
			double[] monthlyActiveSell, 
			double[] monthlyafterDeal, 
			double[] outBuff,
			int startIdx, 
			int outBeg, 
			int n,
			int k,
			int peroid,
			int nDays,
			int ncolumn1,
			int ncolumn2);

	public static native int getBOXNEW(
			char DayWeekMonth,
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose, 
			double[] outBuff, 
			double[] outBuff2, 
			int peroid, 
			int nDays, 
			int startIdx, 
			int endIdx, 
			int outBeg
			);
	
	public static native int getBOXOLD(
			char DayMonth,
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose, 
			double[] outBuff, 
			double[] outBuff2, 
			int peroid, 
			int nDays, 
			int startIdx, 
			int endIdx
			);
	
	public static native int getVOLUMEPOWER(
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose,
			double[] pInputVolume,  
			double[] outBuff,
			int startIdx, 
			int endIdx,
			int naddnum,
			int nTotalsize
			);
	
	public static native int getSIGMA(
			double[] pInputClose, 
			double[] outBuff,
			double[] outBuff2,
			int startIdx,
			int endIdx,
			int nVOUT,
			int nHASEL);
	
	public static native int getZigZag(
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose, 
			double[] outBuff, 
			double[] outBuff2,
			double[] peroid,
			double outBuff3,
			int startIdx,
			int endIdx,
			int SysLimit
			);
	
	public static native int getCCI(
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose,
			double[] outBuff,
			double[] outBuff2,
			int naddnum,
			int startIdx, 
			int endIdx,
			int nn);
	
	public static native int getCHANNEL(
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose,
			double[] outBuff,
			double[] outBuff2,
			int startIdx, 
			int endIdx,
			int nADPeriod,
			int outBeg);
	
	public static native int getRSQUARED(
			double[] pInputRawValues, 
			double[] outBuff, 
			double[] outBuff2,
			int startIdx, 
			int endIdx,
			int peroid,
			int naddnum);
	
	/**
	 * BollPeroid is a double here and in getBANDWIDTH but an int in getTRIX, so the same-named
	 * period must be passed with the type each signature declares.
	 */
	public static native int getBOLLINGERBAND(
			char bDayPeriod,
			double[] pInputPrice, 
			double[] pInBuff0, 
			double[] pInBuff1, 
			double[] pInBuff2, 
			double[] pInBuff3, 
			double[] pInBuff4, 
			int nFluSize,
			double BollPeroid,
			int nSelPos, 
			int nCT1, 
			int nCT2);
	
	public static native int getPSAR(
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] outBuff,
			double[] outBuff2,
			double episp1,
			double ndepisp2,
			int startIdx, 
			int endIdx,
			int outBeg);
	
	public static native int getADX(
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose,
			double[] outBuff,
			int startIdx, 
			int endIdx,
			int nADPeriod,
			int outBeg);
	
	public static native int getADXR(
			double[] pInputPrice, 
			double[] outBuff, 
			int startIdx, 
			int endIdx,
			int nADPeriod,
			int outBeg);
	
	public static native int getATR(
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose,
			double[] pInputVolume, 
			double[] outBuff,  
			int startIdx, 
			int endIdx,
			int nADPeriod,
			int outBeg);

	public static native int getMFI(
			double[] pInputHigh, 
			double[] pInputLow, 
			double[] pInputClose,
			double[] pInputVolume, 
			double[] outBuff,  
			double[] outBuff2,
			double[] outBuff3,  
			double[] outBuff4,
			int startIdx, 
			int endIdx,
			int nADPeriod,
			int nADPeriod1);
	
	public static native int getMACD(
			double[] pInputPriceClose, 
			double[] outBuff1, 
			double[] outBuff2,
			int startIdx,
			int endIdx, 
			int nADPeriod, 
			int nADPeriod1,
			int nADPeriod2) ;
	
	public static native int getDISPARITY(
			char bDayPeriod, 
			double[] pInputPrice, 
			double[] outBuff1, 
			double[] outBuff2, 
			int startIdx,
			int endIdx, 
			int numPeriod, 
			int numPeriod1);
	
	public static native int getENVELOPE(
			char bDayPeriod, 
			double[] pInputPrice, 
			double[] outBuff1, 
			double[] outBuff2, 
			double[] outBuff3, 
			double[] outBuff4,
			int numPeriod,
			double dRate,
			int startIdx,
			int endIdx, 
			int numPeriod1) ;
	
	public static native int getPROC(
			double[] pInputPrice, 
			double[] outBuff1, 
			int numPeriod, 
			int startIdx, 
			int endIdx, 
			int numPeriod1, 
			int numPeriod2) ;
	
	public static native int getPSYCHOLOGY(
			double[] pInputPrice, 
			double[] outBuff1, 
			double[] pBuff1,
			int numPeriod, 
			int startIdx, 
			int endIdx, 
			int numPeriod1) ;
	
	public static native int getRCI(
			double[] pInputPrice, 
			double[] outBuff1, 
			double[] pBuff1,
			int numPeriod, 
			int startIdx, 
			int endIdx, 
			int numPeriod1) ;
	
	public static native int getCO(
			double[] pInputPriceClose, 
			double[] outBuff1, 
			double[] outBuff2,
			double[] outBuff3, 
			double[] outBuff4, 
			double[] outBuff5,
			int startIdx,
			int endIdx, 
			int numPeriod1, 
			int numPeriod2,
			int numPeriod3);

	public static native int getOBV(
			double[] pInputPriceClose,
			double[] ncolume,
			double[] outSTOCHK, 
			double[] pstochbuf,
			int startIdx,
			int endIdx,
			int outBeg);

	public static native int getDMI(
			double[] pInputPrice, 
			double[] pBuff1, 
			double[] pBuff2, 
			double[] pBuff3, 
			double[] pBuff4, 
			double[] pBuff5,
			int nFluSize, 
			int nDayPeriod, 
			int nDayPeriod1,
			int nDayPeriod2) ;

	public static native int getBANDWIDTH(
			char bDayPeriod,
			double[] pOHLBuff, 
			double[] pInBuff0, 
			double[] pInBuff1, 
			double[] pInBuff2, 
			int nFluSize,
			double BollPeroid,
			int nSelPos, 
			int nCT1, 
			int nCT2) ;

	public static native int getTRIX(
			double[] pInputPrice, 
			double[] pInBuff0, 
			double[] pInBuff1, 
			int nFluSize,
			int BollPeroid,
			int nCT1, 
			int nCT2) ;
	

}
