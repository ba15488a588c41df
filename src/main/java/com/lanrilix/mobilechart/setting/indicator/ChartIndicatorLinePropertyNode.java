/*
 * Holds the look of one indicator line: title, colour, thickness, style and visibility. The values
 * are read from a line_prop element whose child elements line_color, line_thick and line_style
 * carry them as text. Setters update the field, then rewrite the text of the first matching child
 * so the XML reflects the change. Visibility exists in the XML only as style 5 for hidden and 0
 * for shown. Colours are stored as six-digit RRGGBB hex text and held in memory as fully opaque
 * ARGB ints.
 */
package com.lanrilix.mobilechart.setting.indicator;

import android.graphics.Color;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChartIndicatorLinePropertyNode {
    String m_title = "";

    int m_nColor;
    int m_nThick;
    int m_nStyle;
    boolean m_bShow;

    final int DEFAULT_COLOR = 0xffff0000; //a= 255, r=255, g=0, b=0
    Element m_refIndicatorElement;

    public ChartIndicatorLinePropertyNode() {
        super();
    }

    /**
     * m_title is left untouched here, so binding an element without a title keeps whatever title
     * was read before.
     */
    protected void ResetDefaultVal() {
        m_nColor = DEFAULT_COLOR;
        m_nThick = 1;
        m_nStyle = 0;
        m_bShow = true;
    }

    /**
     * Any attribute or child that is missing or empty leaves the default set by ResetDefaultVal.
     * Thickness and style are parsed with Integer.parseInt.
     */
    public void SetRefIndicatorElement(Element refElement) {
        ResetDefaultVal();
        m_refIndicatorElement = refElement;

        String strAttr = m_refIndicatorElement.getAttribute("title");
        if (strAttr == null || strAttr.equals("")) {
        } else {
            m_title = strAttr;
        }

        strAttr = GetNodeTextVal("line_color");
        if (strAttr == null || strAttr.equals("")) {
        } else {
            m_nColor = ColorParsing(strAttr);
        }

        strAttr = GetNodeTextVal("line_thick");
        if (strAttr == null || strAttr.equals("")) {
        } else {
            m_nThick = Integer.parseInt(strAttr);
        }

        strAttr = GetNodeTextVal("line_style");
        if (strAttr == null || strAttr.equals("")) {
        } else {
            m_nStyle = Integer.parseInt(strAttr);
            // Only style 5 hides the line. Any other number, for example 2, shows it and is kept
            // in m_nStyle.
            if (m_nStyle == 5) m_bShow = false;
            else m_bShow = true;
        }
    }

    /**
     * Returns false without changing anything when no element is bound. The alpha byte is not
     * written: 0x80112233 is stored as "112233" and reads back as 0xff112233.
     */
    public boolean SetNodeColor(int nColor) {
        if (m_refIndicatorElement == null) return false;
        m_nColor = nColor;
        SetNodeTextAsTitleMatching("line_color", ColorParsingToRGBHexString(m_nColor));

        return true;
    }

    /**
     * Pads a hex byte to two characters: "" becomes "00", "a" becomes "0a", and "ff" is unchanged.
     */
    protected String FillString2Size(String origin) {
        String result = origin;

        if (origin.length() == 0) {
            result = "00";
        } else if (origin.length() == 1) {
            result = "0" + origin;
        }

        return result;
    }

    /**
     * Masks and shifts out each colour byte and joins them as lowercase hex. For example,
     * 0xff0a00ff gives red "a" padded to "0a", green "0" padded to "00" and blue "ff", so the
     * result is "0a00ff".
     */
    protected String ColorParsingToRGBHexString(int nColor) {
        String temp = "";
        String red = "";
        String green = "";
        String blue = "";

        int r_temp = nColor & 0x00ff0000;
        int g_temp = nColor & 0x0000ff00;
        int b_temp = nColor & 0x000000ff;

        red = Integer.toHexString(r_temp >> 16);
        red = FillString2Size(red);

        green = Integer.toHexString(g_temp >> 8);
        green = FillString2Size(green);

        blue = Integer.toHexString(b_temp);
        blue = FillString2Size(blue);

        temp += red;
        temp += green;
        temp += blue;

        return temp;
    }

    protected int ColorParsing(String strSrc) {
        // Only exactly six characters are parsed; any other length yields the red default.
        // Prefixing "#ff" forces full alpha, so "00ff00" becomes 0xff00ff00. Color.parseColor
        // throws IllegalArgumentException when the text holds non-hex characters.
        if (strSrc.length() != 6) return DEFAULT_COLOR;

        int nRetColor = DEFAULT_COLOR;
        nRetColor = Color.parseColor("#ff" + strSrc);

        return nRetColor;
    }

    /**
     * Returns the text of the first descendant with that tag, or null when no element is bound or
     * no such child exists.
     */
    protected String GetNodeTextVal(String nodeName) {
        if (m_refIndicatorElement == null) return null;
        String strVal = null;

        NodeList nodeList = m_refIndicatorElement.getElementsByTagName(nodeName);
        if (nodeList == null) return null;

        if (nodeList != null && nodeList.getLength() > 0) {
            strVal = ((Element) nodeList.item(0)).getTextContent();
        } else return strVal;

        return strVal;
    }

    /**
     * The returned flag is false only when no element is bound. If the child is absent, nothing is
     * written and true is still returned.
     */
    protected boolean SetNodeTextAsTitleMatching(String nodeName, String strSetVal) {
        if (m_refIndicatorElement == null) return false;

        NodeList nodeList = m_refIndicatorElement.getElementsByTagName(nodeName);
        if (nodeList == null) return false;

        if (nodeList != null && nodeList.getLength() > 0) {
            Element refNode = (Element) nodeList.item(0);
            refNode.setTextContent(strSetVal);
        } else return true;

        return true;
    }

    public String GetTitle() {
        return m_title;
    }

    public int GetLineColor() {
        return m_nColor;
    }

    public int GetLineWidth() {
        return m_nThick;
    }

    public boolean GetLineFlag() {
        return m_bShow;
    }

    /**
     * The field is updated even when no element is bound; the XML write is then skipped.
     */
    public void SetLineWidth(int nWidth) {
        m_nThick = nWidth;
        SetNodeTextAsTitleMatching("line_thick", Integer.toString(nWidth));
    }

    /**
     * Writes style 0 when shown and 5 when hidden, so a previously read style such as 2 becomes 0
     * in the XML once the line is shown. m_nStyle itself is not changed.
     */
    public void SetLineFlag(boolean bFlag) {
        m_bShow = bFlag;
        int nStyle = 0;

        if (m_bShow) nStyle = 0;
        else nStyle = 5;

        SetNodeTextAsTitleMatching("line_style", Integer.toString(nStyle));
    }
}
