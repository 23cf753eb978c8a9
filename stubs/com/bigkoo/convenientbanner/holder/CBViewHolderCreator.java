// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, not served): makes the holder of one page.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
