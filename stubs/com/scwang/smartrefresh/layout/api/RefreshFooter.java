// Stand-in for SmartRefreshLayout 1.x's api.RefreshFooter: the served v2 interface.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends com.scwang.smart.refresh.layout.api.RefreshFooter {
}
