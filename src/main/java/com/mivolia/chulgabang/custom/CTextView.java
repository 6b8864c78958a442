package com.mivolia.chulgabang.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The menu lists' text view; a plain TextView in layouts.
 */
public class CTextView extends AppCompatTextView {
    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
