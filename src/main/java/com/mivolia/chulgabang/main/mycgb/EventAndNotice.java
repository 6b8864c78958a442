package com.mivolia.chulgabang.main.mycgb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;

/**
 * @Class EventAndNotice.
 * @Brief 이벤트 및 공지사항 선택 클래스
 */

public class EventAndNotice extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_and_notice);
        init();
    }

    /**
     * @Method init()
     * @Brief activity 구성요소 초기화
     */
    @Override
    public void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.event_and_notice_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * @Method goNotice
     * @Brief 공지사항 화면이동
     * @param view
     */
    public void goNotice(View view) {
        startActivity(new Intent(this, NoticeList.class));
    }

    /**
     * @Method goEvent
     * @Brief 이벤트 화면이동
     * @param view
     */
    public void goEvent(View view) {
        startActivity(new Intent(this, EventList.class));
    }

}
