/*
 * Shows a help page for a chart indicator in a WebView dialog, with a close button. SetHelpInfo
 * stores the link ID, and show() appends it as the indkey query value before loading. If show() is
 * called first, the value is -1.
 */
package com.lanrilix.mobilechart.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lanrilix.gdata.GlobalStaticData;
import com.seldabex.most.R;

public class ChartWebHelpDialog extends Dialog
{
    protected int m_linkID = -1;
    WebView m_webView;
    View m_close;
    public ChartWebHelpDialog(Context context)
    {
        super(context,R.style.Dialog);
        setContentView(R.layout.chart_web_help_dlg);

        RelativeLayout layout = (RelativeLayout) findViewById( R.id.mainLayout );
        GlobalStaticData.getInstance().setGlobalFont(getContext(), layout);

        m_webView = (WebView)findViewById(R.id.webView);
        // A scale of 0 uses the default zoom; together with the wide viewport and overview mode,
        // the page fits the dialog width.
        m_webView.setInitialScale(0);
        m_webView.getSettings().setUseWideViewPort(true);
        m_webView.getSettings().setLoadWithOverviewMode(true);
        m_webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the URL here and returning true keeps followed links inside this WebView
                // instead of opening a browser.
                view.loadUrl(url);
                return true;
            }
        });

        m_close = findViewById(R.id.btn_close);
        m_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChartWebHelpDialog.this.dismiss();
            }
        });

    }

    public void show()
    {
        // For example, linkID 7 gives indkey=7 in the query.
        String url = "http://m.chart-help.example/E5/Service/Jipyo/Mobile_Jipyo.aspx?indkey="+ String.valueOf(m_linkID);
        m_webView.loadUrl(url);
        super.show();
    }



    public void SetHelpInfo(String itemName, int linkID)
    {
        m_linkID = linkID;

    }
}
