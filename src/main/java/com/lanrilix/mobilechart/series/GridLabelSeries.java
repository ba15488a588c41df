/*
 * Draws the background of a price area from the chart's date and time columns and the area's value
 * range, holding no indicator data of its own. drawSeries paints in a fixed order. First come
 * vertical lines at calendar boundaries between adjacent visible bars. Then come the right-hand
 * value label strip background and horizontal value lines, and last the outer border and axis
 * line, so later layers cover earlier ones. Horizontal lines and the shortening of vertical lines
 * for a date label stay off until EnableHorizontalGrid or EnableDateLabel turns them on. The
 * horizontal step is recomputed on each draw from _maxValue and _minValue and kept in fields
 * between draws.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartColors;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;

import java.util.ArrayList;

// 일반 차트의 격자선과 영역 테두리를 그린다.

public class GridLabelSeries extends Series
{
  /**
   * Label strip width and date label height are in dp and are scaled by m_density where they are
   * used.
   */
  public static final int AXIS_LABELY_WIDTH = 44;
  public static final int AXIS_LABEL_HEIGHT = 14;
  public static final int AXIS_LABEL_HEIGHT_GAP = 3;
  private boolean m_hasHorizontalGrid = false;
  private boolean m_hasDateLabel = false;

  /**
   * Density is read once, when the series is constructed.
   */
  private float   m_density       = ChartExportAdapter.GetDeviceDensity();
  private Paint   m_vGridLineBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint   m_areaBrush;
  private Paint   m_minMaxAreaBrush;
  private Paint   m_hGridLineBrush;

  public GridLabelSeries( Context context )
  {
    super( context );

    m_vGridLineBrush.setColor( 0xDDDDDDDD );

    m_areaBrush = new Paint( Paint.ANTI_ALIAS_FLAG );
    m_areaBrush.setColor( ChartColors.CHART_VGRID_COLOR );
    m_areaBrush.setStyle( Paint.Style.STROKE );

    m_minMaxAreaBrush = new Paint();
    m_minMaxAreaBrush.setColor( Color.rgb( 0xF4, 0xF4, 0xF4 ) );

    m_hGridLineBrush = new Paint();
    m_hGridLineBrush.setColor( 0xDDDDDDDD );
  }

  @Override
  protected void drawSeries( Canvas canvas, int sIndex, int eIndex, double xDiff, double xViewGap )
  {
    // Order matters. The label strip background drawn next covers any part of a vertical line that
    // falls inside it, and the border comes last so it stays on top.
    DrawVerticalGrid( canvas, sIndex, eIndex, xDiff, xViewGap );
    DrawHorizontalGrid( canvas );
    DrawSeriesAreaRect( canvas );
  }

  private void DrawSeriesAreaRect( Canvas canvas )
  {
    // Stroke style, so only the outline is drawn, over everything painted before it.
    canvas.drawRect( 0, 0, (float)m_refChartAreaAdapter.GetTotalWidth() , m_totalBounds.getHeight(), m_areaBrush );

    // 우측 축 선
    canvas.drawRect( GetLabelXDrawRectPosX(), 0, GetLabelXDrawRectPosX() + 1, m_totalBounds.getHeight(), m_areaBrush );
  }

  private void DrawHorizontalGrid( Canvas canvas )
  {
    // 가격 레이블 영역의 배경을 그린다.
    canvas.drawRect( GetLabelXDrawRectPosX(), 0, _posX + m_totalBounds.getWidth(), m_totalBounds.getHeight(), m_minMaxAreaBrush );

    // 데이터 최대최소값이 셋팅되지 않은경우 그리지 않는다.
    if ( (_maxValue == -9.223372036854776E18) || (_minValue == DSChartIndicator.DBL_MAX) )
    {
      return;
    }
    
    // Recomputes count, start and step. If the range is zero or negative it returns early, and the
    // values from the previous call are drawn again; on the first call the count is 0, so no lines
    // are drawn.
    UpdateHorizontalGridInfo();

    double maxValue = m_parentChartArea.getMaxValue();
    double dataAreaBoundsHeight = m_parentChartArea.GetDataAreaBounds().getHeight();
    float startLinePoint = GetLabelXDrawRectPosX();
    float endLinePoint = _posX;
    double value = 0;
    
    while (maxValue >= 10000000) 
    {
      maxValue /= 10;
    }
 
    double yPos = 0.0;
    // _yGridCount is a double, so a halved odd count such as 3.5 still gives four lines.
    for (long i = 0; i < _yGridCount; i++) 
    {
      // Lines run downwards from the start value; with start 10000 and step 1000 they are 10000,
      // 9000 and so on. Only lines above the bottom of the data area are drawn, from _posX to the
      // label strip edge.
      value = _yGridValueStart - i * _yGridValueStep;
      yPos = priceToPosY(value);
      if (m_hasHorizontalGrid) 
      {
        if (yPos < dataAreaBoundsHeight) 
        {
          canvas.drawLine(endLinePoint, (float) yPos,
                            startLinePoint, (float) yPos, m_hGridLineBrush);
        }
      }
    }
  }

  // 두 데이터 사이에 날짜 구분 격자선을 그어야 하는지 판단한다.
  private boolean IsDateLineChanged( double preDate, double preTime, double postDate, double postTime )
  {
    // Dates are read as yyyymmdd numbers and times as hhmm: date / 10000 is the year and date /
    // 100 % 100 the month.
    switch ( m_refChartAreaAdapter.GetChartDateType() )
    {
      // preDate is ignored here, so every bar in a year divisible by 10 gets a line.
      case YEAR: if (((int)postDate / 10000) % 10 == 0) return true; break;
      case MONTH: 
          // A line marks each change of year.
          if ((int)preDate / 10000 != (int) postDate / 10000)
              return true; break;
      case WEEK:
      {
        // 1, 4, 7, 10월에 선을 긋는다.
        if ( (int)preDate / 100 == (int)postDate / 100 ) return false;

        // A change from month 3 to 4 returns true, but 2 to 3 does not.
        int iMonth = (int)postDate / 100 % 100;
        if ( iMonth == 1 || iMonth == 4 || iMonth == 7 || iMonth == 10 )
        {
          return true;
        }

        return false;
      }
      // A line marks each change of year and month.
      case DAY: if ((int)preDate / 100 != (int) postDate / 100) return true; break;

      case TICK:
    	  // A line marks a new date, or a change of time / 100 within the same date.
    	  if (preDate != postDate) {
    		  return true;
    	  } else {
    		  if ((int) preTime / 100 != (int) postTime / 100) 
	          {
	            return true;
	          }
    	  }
    	  break;
    	  
      case MINUTE:
      default:
        // Day가 같을경우에만 Hour 적용
        if ( (int)preDate == (int)postDate )
        {
          // Same day, cycle of 10 or less. A line goes between a bar at minute 0 and the next bar
          // in that hour, as in 10:00 to 10:01. A line also goes where the hour changes onto a
          // non-zero minute, as in 9:58 to 10:02. 9:59 to 10:00 gets no line. Cycles above 10 get
          // lines only at date changes.
          int chartCycle = m_refChartAreaAdapter.GetChartDateCycle();
          int preHour = (int)preTime / 100;
          int preMin  = (int)preTime % 100;
          int postHour = (int)postTime / 100;
          int postMin  = (int)postTime % 100;

          // 10분 이하 주기의 분차트에서 정시에만 적용시킨다.
          if ( chartCycle <= 10 && ( (preHour == postHour && (preMin == 0)) || (preHour != postHour && postMin != 0) ) )
          {
            return true;
          }
        }
        else
        {
          // A date change draws a line whatever the cycle.
          return true;
        }
    }
    return false;
  }
  
  private void DrawVerticalGrid(Canvas canvas, int sIndex, int eIndex, double xDiff, double xViewGap) 
  {
    int baseStartPosY 	 = m_totalBounds.getHeight();
    // With a date label the lines stop AXIS_LABEL_HEIGHT dp above the bottom, which is 28 px at
    // density 2.
    int baseEndPosY   	 = m_hasDateLabel ? baseStartPosY - (int) (AXIS_LABEL_HEIGHT * m_density) : baseStartPosY;
    // The time list is read at the same positions, so it must be at least as long as the date
    // list.
    ArrayList< Double>  dayList = m_refChartDataManager.GetDataList(ChartDataType.DATE, 0);
    ArrayList< Double > timeList = m_refChartDataManager.GetDataList(ChartDataType.TIME, 0);
    if (dayList.size() <= sIndex )
  	  return;
    
    int listSize = dayList.size();
    
    int xFixedPoint = _posX;
    double xGridDiff = xViewGap / 2.0;
    
    if ( m_hasDateLabel )
    {
      dayList.get(sIndex).doubleValue();
      timeList.get(sIndex).doubleValue();
    }
    
    // chart영역에 보여지는 데이터만 조사해서 수직선을 그릴수 있게 한다.
    for (int i = sIndex + 1; i <= eIndex; ++i) 
    {
      if( i >= listSize ) break; // 데이터 갯수가 영역보다 적은 경우...
      
      // Each bar is compared with its predecessor, so the first visible bar never gets a line
      // before it.
      double prevDate = dayList.get(i-1).doubleValue();
      double postDate = dayList.get(i).doubleValue();
 
      if ( IsDateLineChanged( prevDate, timeList.get(i-1).doubleValue(), postDate, timeList.get(i).doubleValue() ) )
      {
        // 격자선을 그린다.
        float xKeyValuePosX = (float) ((double)_posX + (xDiff + xViewGap) * (double)(i - sIndex) - xGridDiff);
        // x is the middle of the xViewGap before slot i. With xDiff 8, gap 2 and i - sIndex = 3,
        // it is _posX + 30 - 1 = _posX + 29.
        canvas.drawLine(xKeyValuePosX, 0, xKeyValuePosX, baseEndPosY, m_vGridLineBrush);
      }
    }
  }

  public void EnableHorizontalGrid( boolean enable )
  {
    // When this is off, the label strip background is still painted, but no horizontal lines are
    // drawn.
    m_hasHorizontalGrid = enable;
  }
  
  public void EnableDateLabel( boolean enable )
  {
    // In this class the flag only shortens the vertical lines.
    m_hasDateLabel = enable;
  }

  private float GetLabelXDrawRectPosX()
  {
    // Left edge of the value label strip. With _posX 0, width 400 and density 2 it is 400 - 88 + 9
    // = 321.
    return (float)_posX + m_totalBounds.getWidth() - (m_density * AXIS_LABELY_WIDTH) + 9;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // Private...
  
  private double _yGridCount;
  private double _yGridValueStart;
  private double _yGridValueStep;
  
  /**
   * Picks a round step starting from a fifth of the value range, then caps the result at six
   * lines.
   */
  private void UpdateHorizontalGridInfo()
  {
    // 가로 격자 간격 계산
    double yPricePerPixel = _maxValue - _minValue;
    if (yPricePerPixel <= 0)
    {
      return;
    }
    
    if (_maxValue == DSChartIndicator.DBL_MIN || _minValue == DSChartIndicator.DBL_MAX)
    {
      return;
    }
   
    double temp = 0;
    int i = 0;
    int countMax = 5;  
    long start = 1;
    long multiple = 1;
    _yGridCount = 0;
    _yGridValueStart = 0;
    _yGridValueStep = 0;
    
    temp = yPricePerPixel / countMax;
    if (temp < 1)  {
      // For small ranges, scale up by 10 until the value is at least 1; the step is then 5 or 1
      // over that power. Range 0.3 gives 0.06, 0.6, 6 with multiple 100, so the step is 0.05.
      while (temp < 1)  {
        temp *= 10;
        multiple *= 10;
      }
      double step;
      if (temp >= 5) {
        step = 5.0 / multiple;
      } else {
        step = 1.0 / multiple;
      }

      // There is no truncation here, so this is about _maxValue + step. The first candidate is
      // skipped, and counting starts near _maxValue itself.
      temp = (_maxValue / step + 1) * step;
      _yGridCount = 0;
      for (i = 0; i < 100; i++) {
        double subValue = temp - (i * step);

        if (subValue > _maxValue)
          continue;
        if (subValue <= _minValue)
          break;

        _yGridCount++;
      }

      // The step doubles and the count halves until at most six lines remain.
      while (_yGridCount > 6) {
        step = step * 2;
        _yGridCount /= 2;
      }

      double subValue = _maxValue % step;
      _yGridValueStart = _maxValue - subValue;
      _yGridValueStep = step;
    }
    else
    {
      // For large ranges, divide by 10 until the value is below 10; start is then 5 or 1 times
      // that power.
      while ( (temp / 10) >= 1 ) {
        temp /= 10;
        multiple *= 10;
      }
     
      if (temp >= 5) {
        start = multiple * 5;
      } else {
        start = multiple;
      }
      
      // Rounds past _maxValue to a multiple of start. Take min 6250 and max 10250, a range of
      // 4000. The target is 800, start is 500 and the top is 10500. Values from 10000 down to 6500
      // give 8 lines, so start doubles to 1000 and the count halves to 4.
      temp = (long) (_maxValue / start + 1) * start;
      _yGridCount = 0;
      for (i = 0; i < 100; i++) {
        double subValue = temp - (i * start);
        
        if (subValue > _maxValue)
        {
          continue;
        }
        
        if (subValue <= _minValue)
          break;

        _yGridCount++;
      }

      while (_yGridCount > 6) {
        start = start * 2;
        _yGridCount /= 2;
      }

      double subValue = _maxValue;
      long subValue2 = start;
      // The start value is _maxValue rounded down to the step: 10250 % 1000 = 250, giving lines at
      // 10000, 9000, 8000 and 7000.
      subValue = subValue % subValue2;
      _yGridValueStart = _maxValue - subValue;
      _yGridValueStep = start;
    }
  }

  /**
   * Both overrides are empty, because the grid reads the chart columns and the area's value range
   * directly while drawing.
   */
  @Override
  public void CalculateData( boolean bModify )
  {
  }

  @Override
  public void ImportSettingData( ChartIndicator setting )
  {
  }
}
