/*
 * A FrameLayout subclass built only from a Context, adding no behavior of its own.
 */
package com.mivolia.chulgabang.custom.bottombar;

import android.content.Context;
import android.widget.FrameLayout;

public class BadgeContainer extends FrameLayout {
    public BadgeContainer(Context context) {
        super(context);
    }
}
