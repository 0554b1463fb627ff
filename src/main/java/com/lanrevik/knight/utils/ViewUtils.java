package com.lanrevik.knight.utils;

import android.content.Context;

/**
 * dp to px with the display density of the context MainActivity sets before any view is built.
 */
public class ViewUtils {
    public static Context context;

    public static int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPX(int dip) {
        return dpToPx(dip);
    }
}
