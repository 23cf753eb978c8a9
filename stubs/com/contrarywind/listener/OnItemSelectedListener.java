// Stand-in for contrarywind WheelView 4.1.0 (com.contrarywind, not on Maven Central).
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
