// Stand-in for SmartRefreshLayout 1.x's api.RefreshHeader: the served v2 interface.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends com.scwang.smart.refresh.layout.api.RefreshHeader {
}
