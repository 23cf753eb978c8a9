/*
 * Drives up to three WheelView columns from one layout as a cascading option picker, where the
 * first column's choice selects the list shown in the second and the first two choices select the
 * list in the third. setPicker fills the wheels from nested lists and installs listeners: in
 * linked mode the first-column listener swaps the second adapter and then calls the second-column
 * listener, which swaps the third adapter, and each path reports all three indices to the
 * OptionsSelectListener. setUnlinkedPicker instead shows three independent flat lists. The styling
 * setters store a value and then push it to all three wheels. setPicker and setUnlinkedPicker read
 * the linkage flag and the listener once, so those must be set before them.
 */
package com.tormelin.commonlib.picker;

import android.graphics.Typeface;
import android.view.View;

import com.tormelin.commonlib.R;
import com.tormelin.commonlib.picker.adapter.WheelAdapter;
import com.tormelin.commonlib.picker.listener.OptionsSelectListener;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * T is the item type shown in every column; each list handed to a wheel is wrapped in a new
 * WheelAdapter.
 */
public class OptionsPicker<T> {

    private WheelView wheel1;
    private WheelView wheel2;
    private WheelView wheel3;
    private List<T> firstItems;
    private List<List<T>> secondItems;
    private List<List<List<T>>> thirdItems;
    /**
     * Defaults to true; setPicker reads it when wiring listeners and setCurrentItems reads it to
     * decide whether child adapters are reloaded.
     */
    private boolean linkage = true;
    private OptionsSelectListener listener;
    /**
     * Kept as fields so the first-column listener can chain into the second-column listener after
     * swapping the second adapter.
     */
    private OnItemSelectedListener firstListener;
    private OnItemSelectedListener secondListener;
    private int textColorOut;
    private int textColorCenter;
    private int dividerColor;
    private WheelView.DividerType dividerType;
    private float lineSpacing;
    private View view;
    /**
     * When true, a change in a parent column moves the child column back to index 0; when false,
     * the child keeps its old index, capped at the new list's last index.
     */
    private boolean resetPosition;

    /**
     * The view must contain WheelViews with ids options1, options2 and options3; findViewById
     * returns null for a missing id, and every later call on that wheel then fails.
     */
    public OptionsPicker(View view, boolean resetPosition) {
        this.resetPosition = resetPosition;
        this.view = view;
        wheel1 = view.findViewById(R.id.options1);
        wheel2 = view.findViewById(R.id.options2);
        wheel3 = view.findViewById(R.id.options3);
    }

    public View getView() {
        return view;
    }

    /**
     * Only the returned view changes; the three wheels stay bound to the layout given to the
     * constructor.
     */
    public void setView(View view) {
        this.view = view;
    }

    /**
     * @param firstItems     一级选项数据
     * @param secondItems  二级选项数据
     * @param thirdItems   三级选项数据
     */
    public void setPicker(List<T> firstItems,
                          List<List<T>> secondItems, List<List<List<T>>> thirdItems) {


        // secondItems.get(i) must hold the children of firstItems entry i, and
        // thirdItems.get(i).get(j) the children of secondItems.get(i) entry j; the initial
        // adapters read element 0 of each nested list, so a non-null level must be non-empty
        // there.
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.thirdItems = thirdItems;

        wheel1.setAdapter(new WheelAdapter<>(this.firstItems));//设置一级选项
        wheel1.setCurrentItem(0);//初始化时显示的数据
        if (this.secondItems != null) {
            wheel2.setAdapter(new WheelAdapter<>(this.secondItems.get(0)));//设置二级选项
        }
        // Reapplies the wheel's own index after its adapter was replaced, so it keeps its position
        // against the new list.
        wheel2.setCurrentItem(wheel2.getCurrentItem());
        if (this.thirdItems != null) {
            wheel3.setAdapter(new WheelAdapter<>(this.thirdItems.get(0).get(0)));//设置三级选项
        }

        wheel3.setCurrentItem(wheel3.getCurrentItem());

        wheel1.setIsOptions(true);
        wheel2.setIsOptions(true);
        wheel3.setIsOptions(true);

        // A null level hides its wheel with GONE, so the picker shows one, two or three columns.
        if (secondItems == null) {
            wheel2.setVisibility(View.GONE);
        } else {
            wheel2.setVisibility(View.VISIBLE);
        }
        if (thirdItems == null) {
            wheel3.setVisibility(View.GONE);
        } else {
            wheel3.setVisibility(View.VISIBLE);
        }

        firstListener = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // With no second level only the first index matters; the other two are reported as
                // 0.
                if (
                        OptionsPicker.this.secondItems == null) {
                    if (listener != null) {
                        listener.onOptionsSelect(wheel1.getCurrentItem(), 0, 0);
                    }
                    return;
                }
                int item2;
                // Example: the second wheel was at 5 and the new child list has 3 entries, so
                // item2 becomes 2; with resetPosition it is 0.
                if (!resetPosition) {
                    item2 = wheel2.getCurrentItem();//上一个二级选项的位置
                    if (item2 >= OptionsPicker.this.secondItems.get(index).size() - 1) {
                        item2 = OptionsPicker.this.secondItems.get(index).size() - 1;
                    }
                } else {
                    item2 = 0;
                }

                //滚动二级
                wheel2.setAdapter(new WheelAdapter<>(OptionsPicker.this.secondItems.get(index)));
                // The adapter is swapped before the index is set, so item2 refers to the new child
                // list.
                wheel2.setCurrentItem(item2);

                //滚动三级
                if (OptionsPicker.this.thirdItems != null) {
                    // Delegating to secondListener reloads the third wheel for the new pair and
                    // sends the callback, so one first-column change yields exactly one callback.
                    secondListener.onItemSelected(item2);
                } else {
                    if (listener != null) {
                        listener.onOptionsSelect(index, item2, 0);
                    }
                }

            }
        };
        secondListener = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                if (OptionsPicker.this.thirdItems != null) {
                    int opt1 = wheel1.getCurrentItem();
                    // Both indices are capped to the last valid position; example: index 7 under a
                    // first entry with 4 children becomes 3.
                    opt1 = opt1 >= OptionsPicker.this.thirdItems.size() - 1 ? OptionsPicker.this.thirdItems.size() - 1 : opt1;
                    index = index >= OptionsPicker.this.secondItems.get(opt1).size() - 1 ? OptionsPicker.this.secondItems.get(opt1).size() - 1 : index;

                    //滚动三级
                    int item3;
                    if (!resetPosition) {
                        item3 = wheel3.getCurrentItem();
                        if (item3 >= OptionsPicker.this.thirdItems.get(opt1).get(index).size() - 1) {
                            item3 = OptionsPicker.this.thirdItems.get(opt1).get(index).size() - 1;
                        }
                    } else {
                        item3 = 0;
                    }


                    // The third list is taken from wheel1's current index and the capped second
                    // index.
                    wheel3.setAdapter(new WheelAdapter<>(OptionsPicker.this.thirdItems.get(wheel1.getCurrentItem()).get(index)));
                    wheel3.setCurrentItem(item3);

                    if (listener != null) {
                        listener.onOptionsSelect(wheel1.getCurrentItem(), index, item3);
                    }
                } else {
                    if (listener != null) {
                        listener.onOptionsSelect(wheel1.getCurrentItem(), index, 0);
                    }
                }


            }
        };

        // 联动：选中后重新加载下一级数据
        if (firstItems != null && linkage) {
            wheel1.setOnItemSelectedListener(firstListener);
        }
        // 联动：选中后重新加载下一级数据
        if (secondItems != null && linkage) {
            wheel2.setOnItemSelectedListener(secondListener);
        }
        // 第三级只回调选中结果，不重新加载数据
        if (thirdItems != null && linkage && listener != null) {
            wheel3.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(int index) {
                    listener.onOptionsSelect(wheel1.getCurrentItem(),
                            wheel2.getCurrentItem(), index);
                }
            });
        }

    }

    /**
     * 不联动情况下
     */
    public void setUnlinkedPicker(List<T> firstItems,
                                  List<T> secondItems,
                                  List<T> thirdItems) {

        // Each flat list is shown as given and a selection in one column never changes another
        // column's list; the nested-list fields are left untouched.
        wheel1.setAdapter(new WheelAdapter<>(firstItems));//设置一级选项
        wheel1.setCurrentItem(0);//初始化时显示的数据
        if (secondItems != null) {
            wheel2.setAdapter(new WheelAdapter<>(secondItems));//设置二级选项
        }
        wheel2.setCurrentItem(wheel2.getCurrentItem());
        if (thirdItems != null) {
            wheel3.setAdapter(new WheelAdapter<>(thirdItems));//设置三级选项
        }
        wheel3.setCurrentItem(wheel3.getCurrentItem());

        wheel1.setIsOptions(true);
        wheel2.setIsOptions(true);
        wheel3.setIsOptions(true);

        // 选项1
        if (listener != null) {
            wheel1.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(int index) {
                    listener.onOptionsSelect(index, wheel2.getCurrentItem(),
                            wheel3.getCurrentItem());
                }
            });
        }
        // 选项2
        if (secondItems == null) {
            wheel2.setVisibility(View.GONE);
        } else {
            wheel2.setVisibility(View.VISIBLE);
            if (listener != null) {
                wheel2.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(int index) {
                        listener.onOptionsSelect(wheel1.getCurrentItem(), index,
                                wheel3.getCurrentItem());
                    }
                });
            }
        }
        // 选项3
        if (thirdItems == null) {
            wheel3.setVisibility(View.GONE);
        } else {
            wheel3.setVisibility(View.VISIBLE);
            if (listener != null) {
                wheel3.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(int index) {
                        listener.onOptionsSelect(wheel1.getCurrentItem(),
                                wheel2.getCurrentItem(), index);
                    }
                });
            }
        }
    }

    /**
     * 设置选项的单位
     *
     * @param label1 单位
     * @param label2 单位
     * @param label3 单位
     */
    public void setLabels(String label1, String label2, String label3) {
        // A null label leaves that wheel's existing label in place.
        if (label1 != null) {
            wheel1.setLabel(label1);
        }
        if (label2 != null) {
            wheel2.setLabel(label2);
        }
        if (label3 != null) {
            wheel3.setLabel(label3);
        }

    }

    /**
     * 设置x轴偏移量
     */
    public void setTextXOffsets(int x1, int x2, int x3) {
        wheel1.setTextXOffset(x1);
        wheel2.setTextXOffset(x2);
        wheel3.setTextXOffset(x3);
    }

    public void setTextSize(int textSize) {
        wheel1.setTextSize(textSize);
        wheel2.setTextSize(textSize);
        wheel3.setTextSize(textSize);
    }

    /**
     * These helpers push the stored field to all three wheels; the public setters call them right
     * after storing the value.
     */
    private void applyTextColorOut() {
        wheel1.setTextColorOut(textColorOut);
        wheel2.setTextColorOut(textColorOut);
        wheel3.setTextColorOut(textColorOut);
    }

    private void applyTextColorCenter() {
        wheel1.setTextColorCenter(textColorCenter);
        wheel2.setTextColorCenter(textColorCenter);
        wheel3.setTextColorCenter(textColorCenter);
    }

    private void applyDividerColor() {
        wheel1.setDividerColor(dividerColor);
        wheel2.setDividerColor(dividerColor);
        wheel3.setDividerColor(dividerColor);
    }

    private void applyDividerType() {
        wheel1.setDividerType(dividerType);
        wheel2.setDividerType(dividerType);
        wheel3.setDividerType(dividerType);
    }

    private void applyLineSpacing() {
        wheel1.setLineSpacingMultiplier(lineSpacing);
        wheel2.setLineSpacingMultiplier(lineSpacing);
        wheel3.setLineSpacingMultiplier(lineSpacing);
    }

    /**
     * 设置是否循环滚动
     *
     * @param cyclic 是否循环
     */
    public void setCyclic(boolean cyclic) {
        wheel1.setCyclic(cyclic);
        wheel2.setCyclic(cyclic);
        wheel3.setCyclic(cyclic);
    }

    /**
     * 字体样式
     */
    public void setTypeface(Typeface font) {
        wheel1.setTypeface(font);
        wheel2.setTypeface(font);
        wheel3.setTypeface(font);
    }

    /**
     * 设置是否循环滚动
     *
     * @param cyclic1 第一级是否循环
     * @param cyclic2 第二级是否循环
     * @param cyclic3 第三级是否循环
     */
    public void setCyclicEach(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheel1.setCyclic(cyclic1);
        wheel2.setCyclic(cyclic2);
        wheel3.setCyclic(cyclic3);
    }

    /**
     * 返回当前选中的结果对应的位置数组 因为支持三级联动效果，分三个级别索引，0，1，2。
     *
     * @return 索引数组
     */
    public int[] getCurrentItems() {
        // A second or third index beyond its current child list is reported as 0, not capped;
        // example: first index 2, wheel2 at 4, secondItems.get(2) of size 3 gives 0. When a nested
        // field is null, as after setUnlinkedPicker, the wheel's raw index is returned.
        int[] currentItems = new int[3];
        currentItems[0] = wheel1.getCurrentItem();
        if (
                secondItems != null && secondItems.size() > 0) {
            // 非空判断
            currentItems[1] = wheel2.getCurrentItem() > (secondItems
                    .get(currentItems[0]).size() - 1) ? 0 : wheel2.getCurrentItem();

        } else {
            currentItems[1] = wheel2.getCurrentItem();
        }

        if (thirdItems != null && thirdItems.size() > 0) {
            currentItems[2] = wheel3.getCurrentItem() > (thirdItems
                    .get(currentItems[0]).get(currentItems[1]).size() - 1) ? 0 : wheel3
                    .getCurrentItem();
        } else {
            currentItems[2] = wheel3.getCurrentItem();
        }
        return currentItems;
    }

    /**
     * 设置选中的item位置
     */
    public void setCurrentItems(int option1, int option2, int option3) {
        // Linked mode must reload child adapters for option1 and option2 before positioning;
        // unlinked mode only moves the wheels.
        if (linkage) {
            // 联动的情况
            applyCurrentItems(option1, option2, option3);
        } else {
            wheel1.setCurrentItem(option1);
            wheel2.setCurrentItem(option2);
            wheel3.setCurrentItem(option3);
        }
    }

    /**
     * option1 indexes secondItems and thirdItems, and option2 indexes thirdItems.get(option1);
     * nothing is capped, so out-of-range values throw IndexOutOfBoundsException.
     */
    private void applyCurrentItems(int option1, int option2, int option3) {
        // 先设置Adapter，再设置current item
        if (firstItems != null) {
            wheel1.setCurrentItem(option1);
        }
        if (secondItems != null) {
            wheel2.setAdapter(new WheelAdapter<>(secondItems
                    .get(option1)));
            wheel2.setCurrentItem(option2);
        }
        if (thirdItems != null) {
            wheel3.setAdapter(new WheelAdapter<>(thirdItems
                    .get(option1).get(option2)));
            wheel3.setCurrentItem(option3);
        }
    }

    /**
     * 设置每行之间的间距
     */

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        applyLineSpacing();
    }

    /**
     * 设置分隔线的颜色
     */

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        applyDividerColor();
    }

    /**
     * 设置分隔线类型
     */
    public void setDividerType(WheelView.DividerType dividerType) {
        this.dividerType = dividerType;
        applyDividerType();
    }

    /**
     * 设置选中项文字的颜色
     */
    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        applyTextColorCenter();
    }

    /**
     * 设置未选中项文字的颜色
     */

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        applyTextColorOut();
    }

    /**
     * The same flag is passed to isCenterLabel on all three wheels.
     */
    public void setOptionsMode(boolean optionsMode) {
        wheel1.isCenterLabel(optionsMode);
        wheel2.isCenterLabel(optionsMode);
        wheel3.isCenterLabel(optionsMode);
    }

    /**
     * The linked first and second listeners read this field at selection time, but the
     * third-column and unlinked listeners are attached only if it is set before setPicker or
     * setUnlinkedPicker runs.
     */
    public void setOptionsSelectListener(OptionsSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only affects later calls to setPicker and setCurrentItems; listeners already attached stay
     * as they are.
     */
    public void setLinkage(boolean linkage) {
        this.linkage = linkage;
    }
}
