package com.mivolia.chulgabang.custom.bottombar;

import android.support.annotation.IdRes;

@SuppressWarnings("unused")
public interface OnTabReselectListener {
    /**
     * A callback to be invoked when tab reselection is made.
     *
     * @param tabId the id of the reselected tab.
     */
    void onTabReSelected(@IdRes int tabId);
}
