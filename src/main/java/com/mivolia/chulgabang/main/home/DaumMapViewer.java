/*
 * Shows a map page for the address passed in the launching intent's ADDRESS extra, inside a
 * WebView. The address is used both as the toolbar title and as the page's query parameter.
 */
package com.mivolia.chulgabang.main.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;

public class DaumMapViewer extends BaseAppCompatActivity {

    private WebView webViewDaum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daum_map_viewer);
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void init() {

        // The launching intent must carry extras containing an ADDRESS string.
        String address = (String) getIntent().getExtras().get("ADDRESS");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webViewDaum = (WebView) findViewById(R.id.webView_daum);
        WebSettings webSettings = webViewDaum.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode fits the page to the screen width. Built-in
        // zoom with its on-screen controls hidden still leaves pinch zoom available.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webViewDaum.setVerticalScrollbarOverlay(true);

        // Uri.encode percent-encodes the address so that it stays one query value. For example, "A
        // B&C" becomes "A%20B%26C".
        String url = "http://address.example:40001/map?address=" + Uri.encode(address);

        webViewDaum.loadUrl(url);
    }
}
