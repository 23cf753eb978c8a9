// Stand-in for MagicIndicator's CommonNavigatorAdapter.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {
    private Runnable mObserver;

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    public float getTitleWeight(Context context, int index) {
        return 1;
    }

    /**
     * Holds a single observer that each call replaces, while the library keeps a list of
     * registered observers.
     */
    public final void setObserver(Runnable observer) {
        mObserver = observer;
    }

    public final void notifyDataSetChanged() {
        if (mObserver != null) {
            mObserver.run();
        }
    }
}
