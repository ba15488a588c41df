/*
 * Wraps one edit element holding a numeric setting. The min and max attributes give the allowed
 * range and the element's text gives the current value. SetNodeVal writes an accepted value back
 * as the element's text.
 */
package com.lanrilix.mobilechart.setting.indicator;

import org.w3c.dom.Element;

public class ChartIndicatorNode extends ChartIndicatorCommonNode {
    private Element m_refIndicatorElement = null;

    private String m_label = "";
    private String m_name = "";
    private double m_minVal = 0;
    private double m_maxVal = 0;
    private double m_currentVal = 0;

    public ChartIndicatorNode() {
        m_nodeType = NodeType.EditNode;
    }

    private void ResetDefaultVal() {
        m_minVal = 0;
        m_maxVal = 0;
        m_currentVal = 0;

        m_label = "";
        m_name = "";
    }

    /**
     * Package-private, and called by ChartIndicator.SetIndicatorElement. A missing or empty min or
     * max becomes 0, and empty text leaves the current value at 0. Non-numeric text throws
     * NumberFormatException from Double.parseDouble.
     */
    void SetRefIndicatorElement(Element refElement) {
        ResetDefaultVal();

        m_refIndicatorElement = refElement;

        String tempStrVal = m_refIndicatorElement.getAttribute("min");
        if (tempStrVal == null || tempStrVal.equals("")) m_minVal = 0;
        else m_minVal = Double.parseDouble(tempStrVal);

        tempStrVal = m_refIndicatorElement.getAttribute("max");
        if (tempStrVal == null || tempStrVal.equals("")) m_maxVal = 0;
        else m_maxVal = Double.parseDouble(tempStrVal);

        m_label = m_refIndicatorElement.getAttribute("label");
        m_name = m_refIndicatorElement.getAttribute("name");

        tempStrVal = m_refIndicatorElement.getTextContent();
        if (tempStrVal != null && tempStrVal.length() > 0) m_currentVal = Double.parseDouble(tempStrVal);
    }

    /**
     * Accepts only values within min and max, both ends included. If both bounds are 0, for
     * example when the attributes are missing, only 0 is accepted. The value is written with
     * String.valueOf(double), so 14 is stored as "14.0".
     */
    public boolean SetNodeVal(double new_value) {
        if (m_refIndicatorElement == null) return false;
        if (new_value < m_minVal || new_value > m_maxVal) return false;

        m_currentVal = new_value;
        m_refIndicatorElement.setTextContent(String.valueOf(m_currentVal));

        return true;
    }

    public double GetCurrentVal() {
        return m_currentVal;
    }

    public String GetLabel() {
        return m_label;
    }

    public String GetName() {
        return m_name;
    }
}
