package com.mivolia.chulgabang.custom.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;

/**
 * One tab of the BottomBar, declared inside it in the layout with the tab's id and word. The
 * selected tab's word is drawn in the primary colour, the others in grey. The badge, a count on a
 * coloured circle, is made on first use: the tab then moves into a BadgeContainer that holds the
 * badge above it.
 */
public class BottomBarTab extends AppCompatTextView {
    private TextView badge;
    private int badgeBackgroundColor = Color.RED;

    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ContextCompat.getColor(context, R.color.colorPrimary), Color.GRAY}));
    }

    public void setBadgeBackgroundColor(int color) {
        badgeBackgroundColor = color;
        if (badge != null) {
            ((GradientDrawable) badge.getBackground()).setColor(color);
        }
    }

    /**
     * 0 hides the badge.
     */
    public void setBadgeCount(int count) {
        if (badge == null) {
            attachBadge();
        }
        badge.setText(String.valueOf(count));
        badge.setVisibility(count == 0 ? GONE : VISIBLE);
    }

    private void attachBadge() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(badgeBackgroundColor);
        badge = new TextView(getContext());
        badge.setBackground(circle);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(11);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth((int) (18 * density));
        badge.setMinHeight((int) (18 * density));

        ViewGroup bar = (ViewGroup) getParent();
        int index = bar.indexOfChild(this);
        ViewGroup.LayoutParams params = getLayoutParams();
        bar.removeViewAt(index);
        BadgeContainer container = new BadgeContainer(getContext());
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.leftMargin = (int) (36 * density);
        badgeParams.topMargin = (int) (4 * density);
        container.addView(badge, badgeParams);
        bar.addView(container, index, params);
    }
}
