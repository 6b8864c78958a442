package com.mivolia.chulgabang.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A CoordinatorLayout inside Main's (ShopList's): the scrolls of its content reach its own
 * behaviors and, through it, the CoordinatorLayout around it, where the BottomBar's behavior hides
 * and shows the bar. A plain CoordinatorLayout keeps them to itself.
 */
public class NestedCoordinatorLayout extends CoordinatorLayout {
    private final NestedScrollingChildHelper outer = new NestedScrollingChildHelper(this);

    public NestedCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        outer.setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        boolean outerTakesIt = outer.startNestedScroll(axes, type);
        return super.onStartNestedScroll(child, target, axes, type) || outerTakesIt;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(target, dx, dy, consumed, type);
        outer.dispatchNestedPreScroll(dx, dy, null, null, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        super.onStopNestedScroll(target, type);
        outer.stopNestedScroll(type);
    }
}
