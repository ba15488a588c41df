/*
 * Collects the attributes of a control definition from a Lua table into public fields that control
 * constructors read. ParseControlDefineTable walks the table with next, matches each string key
 * against a fixed list and converts the value into the matching field. Keys outside the list are
 * ignored, and fields not given keep the defaults set here.
 */
package com.lanrilix.dxplatform.control;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.util.LogLanrilix;

public class DXSpecTable
{

    /**
     * The parent layout; it stays null when pid is missing or is not a DXLayout.
     */
    public DXLayout pid = null;
    /**
     * Position, size and text size are copied as given; only padding is converted to pixels,
     * through DXRect.
     */
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public DXColor textColor = null;
    public int textSize = 0;
    public DXColor backColor = null;
    public String backImagePath = "";
    public DXRect padding = null;
    public String typeface = "";
    /**
     * These default to true, so an omitted key leaves the control visible, enabled and clickable.
     */
    public boolean visible = true;
    public boolean enable = true;
    public boolean clickable = true;
    public int align = 0;
    public boolean flickable = false;
    public boolean masking = false;
    public int borderWidth = 0;
    public DXColor borderColor = null;
    public int borderStyle = 0;
    public boolean horizontal = false;
    public String name;

    public static DXSpecTable ParseControlDefineTable(LuaState L, int nStack) {

        int pos = nStack;
        if (nStack < 0) {
            // A negative index is made absolute first because the pushes below shift every
            // relative index: with top 3, -1 becomes 3.
            pos = L.getTop() + nStack + 1;
        }

        int keyIdx = L.getTop() + 1;    // key lands right above the current top
        int valIdx = L.getTop() + 2;    // value sits right above the key

        if (L.isTable(pos) != true) {
            // Returns null without pushing anything, which callers treat as an invalid spec.
            return null;
        }
        DXSpecTable table = new DXSpecTable();
        L.pushNil();    // next()의 첫 key로 nil을 넣어 준다.
        // Each next pops the previous key and pushes the following key and value into the fixed
        // slots. Removing only the value at the end of the loop keeps the key for the next call,
        // and when next returns 0 the stack is back to its size on entry.
        while (L.next(pos) != 0) {
            String key = L.toString(keyIdx);

            String keyPid = "pid";
            if (key.equals(keyPid)) {

                try {
                    // A userdata that is not a DXLayout is logged and skipped; a LuaException is
                    // printed and the loop continues.
                    if (L.getObjectFromUserdata(valIdx) instanceof DXLayout) {
                        table.pid = (DXLayout) L.getObjectFromUserdata(valIdx);
                    } else {
                    	LogLanrilix.d("pid가 DXLayout이 아닙니다.");
                    }
                } catch (LuaException e) {
                    e.printStackTrace();
                }
            } else if (key.equals("x")) {
                table.x = L.toInteger(valIdx);
            } else if (key.equals("y")) {
                table.y = L.toInteger(valIdx);
            } else if (key.equals("width")) {
                table.width = L.toInteger(valIdx);
            } else if (key.equals("height")) {
                table.height = L.toInteger(valIdx);
            } else if (key.equals("textColor")) {
                table.textColor = new DXColor();
                table.textColor.GetRGBColorByLuaTable(L, valIdx);
            } else if (key.equals("textSize")) {
                table.textSize = L.toInteger(valIdx);
            } else if (key.equals("backColor")) {
                table.backColor = new DXColor();
                table.backColor.GetRGBColorByLuaTable(L, valIdx);
            } else if (key.equals("backImage")) {
                table.backImagePath = L.toString(valIdx);
            } else if (key.equals("padding")) {
                table.padding = new DXRect();
                table.padding.GetRectByLuaTable(L, valIdx);
            } else if (key.equals("typeface")) {
                table.typeface = L.toString(valIdx);
            } else if (key.equals("visible")) {
                table.visible = L.toBoolean(valIdx);
            } else if (key.equals("enable")) {
                table.enable = L.toBoolean(valIdx);
            } else if (key.equals("clickable")) {
                table.clickable = L.toBoolean(valIdx);
            } else if (key.equals("align")) {
                table.align = L.toInteger(valIdx);
            } else if (key.equals("masking")) {
                table.masking = L.toBoolean(valIdx);
            } else if (key.equals("border")) {
                // The border key sets borderStyle, not borderWidth.
                table.borderStyle = L.toInteger(valIdx);
            } else if (key.equals("borderColor")) {
                table.borderColor = new DXColor();
                table.borderColor.GetRGBColorByLuaTable(L, valIdx);
            } else if (key.equals("borderWidth")) {
                table.borderWidth = L.toInteger(valIdx);
            } else if (key.equals("flickable")) {
                table.flickable = L.toBoolean(valIdx);
            } else if (key.equals("horizontal")) {
                table.horizontal = L.toBoolean(valIdx);
            } else if (key.equals("name")) {
                table.name = L.toString(valIdx);
            }
            L.remove(valIdx);
        }
        return table;
    }
}
