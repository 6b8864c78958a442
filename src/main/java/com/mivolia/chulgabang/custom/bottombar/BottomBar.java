package com.mivolia.chulgabang.custom.bottombar;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Main's tab bar. Its tabs are the BottomBarTab views declared inside it in the layout, in their
 * order; the first one is selected at the start. In a CoordinatorLayout, while translation is
 * enabled, the bar slides down out of view as the content scrolls down and back as it scrolls up.
 */
public class BottomBar extends LinearLayout implements CoordinatorLayout.AttachedBehavior {
    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentPosition = 0;
    private OnTabSelectListener onTabSelectListener;
    private boolean behaviorTranslationEnabled = false;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final BottomBarTab tab = (BottomBarTab) getChildAt(i);
            tabs.add(tab);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTabAtPosition(tabs.indexOf(tab));
                }
            });
        }
        tabs.get(currentPosition).setSelected(true);
    }

    public BottomBarTab getTabWithId(@IdRes int tabId) {
        return (BottomBarTab) findViewById(tabId);
    }

    /**
     * Reports the current tab at once, then every change of tab.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null) {
            listener.onTabSelected(tabs.get(currentPosition).getId());
        }
    }

    /**
     * Selecting the tab already selected reports nothing.
     */
    public void selectTabAtPosition(int position) {
        if (position == currentPosition) {
            return;
        }
        tabs.get(currentPosition).setSelected(false);
        currentPosition = position;
        tabs.get(position).setSelected(true);
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabs.get(position).getId());
        }
    }

    public void setBehaviorTranslationEnabled(boolean enabled) {
        behaviorTranslationEnabled = enabled;
    }

    @NonNull
    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        return new TranslationBehavior();
    }

    /**
     * Moves the bar by what the content scrolls, between fully shown and fully hidden.
     */
    static class TranslationBehavior extends CoordinatorLayout.Behavior<BottomBar> {
        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull BottomBar bar,
                                           @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
            return bar.behaviorTranslationEnabled && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull BottomBar bar, @NonNull View target,
                                      int dx, int dy, @NonNull int[] consumed, int type) {
            if (bar.behaviorTranslationEnabled) {
                bar.setTranslationY(Math.max(0f, Math.min(bar.getHeight(), bar.getTranslationY() + dy)));
            }
        }
    }
}
