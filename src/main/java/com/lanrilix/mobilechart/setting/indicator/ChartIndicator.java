/*
 * Holds one indicator's display name, id and selection flag, together with the XML element that
 * describes its settings. SetIndicatorElement sorts that element's descendant edit, combo,
 * line_prop and check elements into four typed node lists, and each node keeps a reference to its
 * own element. The getters return those lists directly, so they are null until SetIndicatorElement
 * has run, and changes made through a node land in the same element tree. Two static helpers turn
 * a list index into a price base or a moving-average method character.
 */
package com.lanrilix.mobilechart.setting.indicator;

import com.lanrilix.mobilechart.common.ChartDataType;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChartIndicator {
    Element m_indicatorElement;
    /**
     * Each list is filled in document order, so index n matches the n-th element of that tag under
     * m_indicatorElement.
     */
    ArrayList<ChartIndicatorNode> m_nodeList;
    ArrayList<ChartIndicatorComboNode> m_comboNodeList;
    ArrayList<ChartIndicatorLinePropertyNode> m_linePropertyList;
    ArrayList<ChartIndicatorCheckNode> m_checkNodeList;

    public String itemName = "";
    public String itemID = "";
    public boolean isSelected = false;

    public static final String NO_ITEM_ID = "no_select";

    public ChartIndicator(String name, String id) {
        itemName = name;
        itemID = id;
    }

    /**
     * Each list is cleared and reused once it exists rather than replaced, so a list obtained from
     * an earlier getter call shows the new contents. getElementsByTagName matches descendants at
     * any depth. An edit nested inside some other element is therefore collected too.
     */
    public void SetIndicatorElement(Element element) {
        m_indicatorElement = element;

        if (m_nodeList == null) m_nodeList = new ArrayList<ChartIndicatorNode>();
        else m_nodeList.clear();

        if (m_comboNodeList == null) m_comboNodeList = new ArrayList<ChartIndicatorComboNode>();
        else m_comboNodeList.clear();

        if (m_linePropertyList == null)
            m_linePropertyList = new ArrayList<ChartIndicatorLinePropertyNode>();
        else m_linePropertyList.clear();

        if (m_checkNodeList == null) m_checkNodeList = new ArrayList<ChartIndicatorCheckNode>();
        else m_checkNodeList.clear();

        //ChartIndicatorNode
        NodeList rawEditNode = m_indicatorElement.getElementsByTagName("edit");
        // getElementsByTagName returns only element nodes, which is why the cast to Element holds
        // for every item.
        for (int nIndex = 0; nIndex < rawEditNode.getLength(); nIndex++) {
            ChartIndicatorNode tempNode = new ChartIndicatorNode();
            tempNode.SetRefIndicatorElement((Element) rawEditNode.item(nIndex));

            m_nodeList.add(tempNode);
        }

        //ChartIndicatorComboNode
        NodeList rawComboNode = m_indicatorElement.getElementsByTagName("combo");
        for (int nIndex = 0; nIndex < rawComboNode.getLength(); nIndex++) {
            ChartIndicatorComboNode tempNode = new ChartIndicatorComboNode();
            tempNode.SetRefIndicatorElement((Element) rawComboNode.item(nIndex));

            m_comboNodeList.add(tempNode);
        }

        //ChartIndicatorLinePropertyNode
        NodeList rawLinePropertyNode = m_indicatorElement.getElementsByTagName("line_prop");
        for (int nIndex = 0; nIndex < rawLinePropertyNode.getLength(); nIndex++) {
            ChartIndicatorLinePropertyNode tempNode = new ChartIndicatorLinePropertyNode();
            tempNode.SetRefIndicatorElement((Element) rawLinePropertyNode.item(nIndex));

            m_linePropertyList.add(tempNode);
        }

        //ChartIndicatorCheckNode
        NodeList rawCheckNode = m_indicatorElement.getElementsByTagName("check");
        for (int nIndex = 0; nIndex < rawCheckNode.getLength(); nIndex++) {
            ChartIndicatorCheckNode tempNode = new ChartIndicatorCheckNode();
            tempNode.SetRefIndicatorElement((Element) rawCheckNode.item(nIndex));

            m_checkNodeList.add(tempNode);
        }
    }

    public ArrayList<ChartIndicatorComboNode> GetComboNodeList() {
        return m_comboNodeList;
    }

    /**
     * Returns the nodes built from edit elements.
     */
    public ArrayList<ChartIndicatorNode> GetIndexNodeList() {
        return m_nodeList;
    }

    public ArrayList<ChartIndicatorLinePropertyNode> GetLinePropertyNodeList() {
        return m_linePropertyList;
    }

    public ArrayList<ChartIndicatorCheckNode> GetCheckNodeList() {
        return m_checkNodeList;
    }

    /**
     * Indexes 0 to 3 map to CLOSE, OPEN, HIGH and LOW, and 8 maps to HIGHLOW. Every other index,
     * for example 5 or -1, falls back to CLOSE.
     */
    public static ChartDataType GetPriceBase(int index) {
        ChartDataType ePriceBase = ChartDataType.CLOSE;

        switch (index) {
            case 0:
                ePriceBase = ChartDataType.CLOSE;
                break;
            case 1:
                ePriceBase = ChartDataType.OPEN;
                break;
            case 2:
                ePriceBase = ChartDataType.HIGH;
                break;
            case 3:
                ePriceBase = ChartDataType.LOW;
                break;
            case 8:
                ePriceBase = ChartDataType.HIGHLOW;
                break;
            default:
                ePriceBase = ChartDataType.CLOSE;
                break;
        }

        return ePriceBase;
    }

    /**
     * Counting starts at 1 here, unlike GetPriceBase: indexes 1 to 6 give 'S', 'E', 'A', 'W', 'G'
     * and 'T'. Index 0 or any value outside 1 to 6 keeps the initial 'S'.
     */
    public static char GetMaMethod(int index) {
        char nMaMethod = 'S';
        switch (index) {
            case 1:
                nMaMethod = 'S';
                break;
            case 2:
                nMaMethod = 'E';
                break;
            case 3:
                nMaMethod = 'A';
                break;
            case 4:
                nMaMethod = 'W';
                break;
            case 5:
                nMaMethod = 'G';
                break;
            case 6:
                nMaMethod = 'T';
                break;
        }

        return nMaMethod;
    }
}
