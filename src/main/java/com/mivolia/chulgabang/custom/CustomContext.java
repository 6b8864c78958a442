/*
 * Keeps one shared CustomContext, created by the first getCustomContext call from that call's
 * application context; later calls return the same object and ignore their argument.
 */
package com.mivolia.chulgabang.custom;

import android.content.Context;

public class CustomContext {

    private static CustomContext customContext;
    private Context context;

    public CustomContext(Context context) {
        this.context = context;
    }

    public static CustomContext getCustomContext(Context context) {

        if (customContext == null) {
            customContext = new CustomContext(context.getApplicationContext());
        }

        return customContext;
    }
}
