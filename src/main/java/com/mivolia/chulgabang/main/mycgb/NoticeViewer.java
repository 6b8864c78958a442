package com.mivolia.chulgabang.main.mycgb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;

/**
 * @Class NoticeViewer.
 * @Brief WebView를 이용한 공지사항 상세보기 클래스
 *
 * Started by AdapterNoticeList with "TITLE" and "CONTENT", the notice's HTML body. Unlike
 * EventViewer, whose CONTENT is a page URL, the body is shown as data.
 */
public class NoticeViewer extends BaseAppCompatActivity {

    private String title;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_viewer);

        Intent intent = getIntent();
        title = intent.getStringExtra("TITLE");
        content = intent.getStringExtra("CONTENT");

        init();
    }

    @Override
    public void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // loadData would read the body as a URL-encoded string, which breaks on Korean text and
        // on '%' or '#'; with a base URL it is taken as it is.
        WebView webView = findViewById(R.id.webView);
        webView.loadDataWithBaseURL(null, content, Constants.MDEDIA_TYPE_HTML, Constants.ENCODING_UTF8, null);
    }
}
