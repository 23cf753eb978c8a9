/*
 * Supplies a fragment that only shows the shared no-data layout and sets up nothing in initView.
 */
package com.tormelin.reader.fragment;

import com.tormelin.reader.base.BaseFragment;
import com.jr.changduxiaoshuo.R;

public class NoneFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.no_data_layout;
    }

    @Override
    protected void initView() {
    }
}
