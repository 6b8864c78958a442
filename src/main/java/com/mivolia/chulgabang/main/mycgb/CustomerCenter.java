package com.mivolia.chulgabang.main.mycgb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;

/**
 * @Class CustomerCenter.
 * @Brief 고객센터
 */

public class CustomerCenter extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_center);
        init();
    }

    /**
     * @Method init()
     * @Brief activity 구성요소 초기화
     */
    @Override
    public void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.customer_center_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * @Method goFAQ
     * @Brief FAQ 화면이동
     * @param view
     */
    public void goFAQ(View view) {
        startActivity(new Intent(this, HelpList.class));
    }

    /**
     * @Method goInquiry
     * @Brief 1:1문의 화면이동
     * @param view
     */
    public void goInquiry(View view) {
        startActivity(new Intent(this, InquiryList.class));
    }

}
