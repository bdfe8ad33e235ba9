package com.torsatro.mobile.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout params sized from the screen.
 */
public class LayoutUtils {

    /**
     * The view's own layout params set to the given width and width * ratio as height.
     */
    public static ViewGroup.LayoutParams getParamL_H(View view, int width, double ratio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, (int) (width * ratio));
        }
        params.width = width;
        params.height = (int) (width * ratio);
        return params;
    }
}
