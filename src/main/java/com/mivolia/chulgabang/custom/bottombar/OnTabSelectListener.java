package com.mivolia.chulgabang.custom.bottombar;

import android.support.annotation.IdRes;

@SuppressWarnings("unused")
public interface OnTabSelectListener {
    /**
     * A callback to be invoked when tab selection is made.
     *
     * @param tabId the id of the selected tab.
     */
    void onTabSelected(@IdRes int tabId);
}
