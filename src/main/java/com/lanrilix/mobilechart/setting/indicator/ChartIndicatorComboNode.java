/*
 * Wraps one combo element. It reads the label, the name and the selected_index attribute, and
 * collects each item element under the combo as a ComboNode pairing display text with a value. A
 * new selection is written back to selected_index. Binding another element rebuilds the item list
 * through ResetDefaultVal.
 */
package com.lanrilix.mobilechart.setting.indicator;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChartIndicatorComboNode extends ChartIndicatorCommonNode {
    Element m_refDefaultIndicatorElement = null;
    Element m_refIndicatorElement = null;

    String m_label = "";
    String m_name = "";
    String m_selectedValue = "1";
    /**
     * Null until the first SetRefIndicatorElement, where ResetDefaultVal creates it.
     */
    ArrayList<ComboNode> m_comboList;

    /**
     * One entry of the combo: m_name comes from an item element's text content and m_value from
     * its value attribute.
     */
    public class ComboNode {
        public String m_value = "1";
        public String m_name = "";
    }

    public ChartIndicatorComboNode() {
        m_nodeType = NodeType.ComboNode;
    }

    public void SetRefDefaultIndicatorElement(Element refElement) {
        m_refDefaultIndicatorElement = refElement;
    }

    protected void ResetDefaultVal() {
        m_label = "";
        m_selectedValue = "1";

        // Clearing instead of replacing keeps the same list instance that GetComboNodeList may
        // already have handed out.
        if (m_comboList == null) m_comboList = new ArrayList<ComboNode>();
        m_comboList.clear();
    }

    public void SetRefIndicatorElement(Element refElement) {
        ResetDefaultVal();
        m_refIndicatorElement = refElement;

        m_label = m_refIndicatorElement.getAttribute("label");
        m_name = m_refIndicatorElement.getAttribute("name");
        // The selected value is stored as the attribute string as given, with "1" when it is
        // missing or empty. It is not checked against the item values.
        String strAttrVal = m_refIndicatorElement.getAttribute("selected_index");

        if (strAttrVal == null || strAttrVal.equals("")) m_selectedValue = "1";
        else m_selectedValue = strAttrVal;

        // Items are matched at any depth under the combo, in document order. An item with no value
        // attribute gets "" as its value, which replaces ComboNode's default "1".
        NodeList itemNodeList = m_refIndicatorElement.getElementsByTagName("item");
        if (itemNodeList == null) return;

        for (int nIndex = 0; nIndex < itemNodeList.getLength(); nIndex++) {
            Element elem = (Element) itemNodeList.item(nIndex);
            ComboNode tempNode = new ComboNode();
            tempNode.m_name = elem.getTextContent();
            tempNode.m_value = elem.getAttribute("value");

            m_comboList.add(tempNode);
        }
    }

    public String GetSelectedComboValue() {
        return m_selectedValue;
    }

    /**
     * Needs a bound element, like SetCheckValue, because the new selection is written straight to
     * the selected_index attribute.
     */
    public void SetSelectedComboValue(String strVal) {
        m_selectedValue = strVal;
        m_refIndicatorElement.setAttribute("selected_index", m_selectedValue);
    }

    public String GetLabel() {
        return m_label;
    }

    public String GetName() {
        return m_name;
    }

    public ArrayList<ComboNode> GetComboNodeList() {
        return m_comboList;
    }

    public String GetAttributeVal(String strAttrName) {
        if (m_refIndicatorElement == null) return null;
        return m_refIndicatorElement.getAttribute(strAttrName);
    }
}
