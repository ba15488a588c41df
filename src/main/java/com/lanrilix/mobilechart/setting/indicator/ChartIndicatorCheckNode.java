/*
 * Wraps one check element of an indicator's settings. It reads the element's label, name and value
 * attributes and writes a changed value back to the value attribute, so the field and the XML stay
 * in step.
 */
package com.lanrilix.mobilechart.setting.indicator;

import org.w3c.dom.Element;

public class ChartIndicatorCheckNode extends ChartIndicatorCommonNode {
    Element m_refDefaultIndicatorElement = null;
    Element m_refIndicatorElement = null;

    String m_label = "";
    String m_name = "";
    String m_value = "1";

    public ChartIndicatorCheckNode() {
        m_nodeType = NodeType.CheckNode;
    }

    public void SetRefDefaultIndicatorElement(Element refElement) {
        m_refDefaultIndicatorElement = refElement;
    }

    protected void ResetDefaultVal() {
        m_label = "";
        m_value = "1";
    }

    /**
     * A missing attribute comes back from DOM getAttribute as "", and the empty check turns that
     * into the default "1". m_name is not reset by ResetDefaultVal, but it is overwritten here on
     * every call.
     */
    public void SetRefIndicatorElement(Element refElement) {
        ResetDefaultVal();
        m_refIndicatorElement = refElement;

        m_label = m_refIndicatorElement.getAttribute("label");
        m_name = m_refIndicatorElement.getAttribute("name");

        String strAttrVal = m_refIndicatorElement.getAttribute("value");
        if (strAttrVal == null || strAttrVal.equals("")) m_value = "1";
        else m_value = strAttrVal;
    }

    public String GetCheckValue() {
        return m_value;
    }

    /**
     * SetRefIndicatorElement must have run first, because the element reference starts as null.
     * The new value goes both into the field and into the element's value attribute.
     */
    public void SetCheckValue(String strVal) {
        m_value = strVal;
        m_refIndicatorElement.setAttribute("value", m_value);
    }

    public String GetLabel() {
        return m_label;
    }

    public String GetName() {
        return m_name;
    }

    /**
     * Returns null only when no element is bound; otherwise a missing attribute comes back as "".
     */
    public String GetAttributeVal(String strAttrName) {
        if (m_refIndicatorElement == null) return null;
        return m_refIndicatorElement.getAttribute(strAttrName);
    }
}
