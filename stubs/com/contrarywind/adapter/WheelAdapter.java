// Stand-in for contrarywind WheelView 4.1.0 (com.contrarywind, not on Maven Central): the items a
// wheel shows.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
