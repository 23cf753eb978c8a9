// Stand-in for the Orient-Ui BarrageView (com.orient.tea.barragephoto, not served): one barrage item.
package com.orient.tea.barragephoto.model;

public interface DataSource {
    int getType();
}
