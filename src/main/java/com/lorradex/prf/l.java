package com.lorradex.prf;

import android.content.Context;

/**
 * GridLayoutManager.
 */
public class l extends w {

    public l(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
