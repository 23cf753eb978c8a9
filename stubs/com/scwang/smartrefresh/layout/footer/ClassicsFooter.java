// Stand-in for SmartRefreshLayout 1.x's footer.ClassicsFooter: the served v2 ClassicsFooter
// (io.github.scwang90:refresh-footer-classics), whose REFRESH_FOOTER_* texts it inherits.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter implements RefreshFooter {
    /**
     * Unlike the library's, it has no AttributeSet constructor for XML inflation.
     */
    public ClassicsFooter(Context context) {
        super(context);
    }
}
