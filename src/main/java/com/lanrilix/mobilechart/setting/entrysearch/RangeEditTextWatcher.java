/*
 * Clamps a whole number typed into a text field to a range that depends on the limit type. After
 * each edit the text is parsed, and a value above the upper bound or below 1 is replaced in the
 * referenced view by that bound.
 */
package com.lanrilix.mobilechart.setting.entrysearch;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class RangeEditTextWatcher implements TextWatcher {

    public enum LIMIT_TYPE {
        MIN_LIMIT,
        TICK_LIMIT
    }

    EditText m_refView;
    LIMIT_TYPE m_limitType;

    public RangeEditTextWatcher(EditText refView, LIMIT_TYPE limitType) {
        m_refView = refView;
        m_limitType = limitType;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String strVal = s.toString();
        // Empty text is left alone so the field can be cleared while typing, because
        // Integer.parseInt would fail on "".
        if (strVal.equals("")) return;

        int nEditVal = Integer.parseInt(strVal);
        // The lower bound is always 1. MIN_LIMIT raises the upper bound to 375, and TICK_LIMIT
        // keeps 240. For example, "400" under MIN_LIMIT becomes "375", and "0" under either type
        // becomes "1".
        int nMax = 240;
        int nMin = 1;

        switch (m_limitType) {
            case MIN_LIMIT:
                nMax = 375;
                break;

            case TICK_LIMIT:
                nMax = 240;
                break;
        }

        if (nEditVal > nMax) {
            m_refView.setText(String.valueOf(nMax));
        } else if (nEditVal < nMin) {
            m_refView.setText(String.valueOf(nMin));
        }
    }
}
