/*
 * Shows a VIP task screen: a grid of books fed by the CfgViewModel's LiveData, plus rule lines
 * built from the response's rule text. initViews wires the adapter's click callbacks, starts the
 * load and observes the LiveData. Each non-null Response_33002 refreshes the grid, while the rule
 * lines are added only for the first one. Tapping a receivable book asks for confirmation, then
 * calls receiveBookCfg with the current response's cfgId and the book's id.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import butterknife.BindView;

import com.tormelin.beandata.vip.Response_33002;
import com.tormelin.beandata.vip.Response_33002_Book;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.d.TwoButtonDialog;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.reader.adapter.VipTaskAdapter;
import com.tormelin.reader.viewmodel.CfgViewModel;
import com.jr.changduxiaoshuo.R;

public class VipTaskActivity extends BaseViewModelActivity {
    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.book_list)
    ExpandableHeightGridView bookList;
    @BindView(R.id.rules)
    LinearLayout ruleGroup;

    private VipTaskAdapter adapter;

    @Override
    public void initViews() {
        adapter = new VipTaskAdapter(this);
        bookList.setExpanded(true);
        bookList.setTouchable(true);
        bookList.setAdapter(adapter);
        adapter.setListener(new VipTaskAdapter.TaskClickListener() {
            @Override
            public void onTextClick(String actionUrl) {
                // Exceptions from handleNdAction are caught and dropped here, so the tap has no
                // further effect when handling fails.
                try {
                    handleNdAction(actionUrl);
                } catch (Exception e) {
                }
            }

            @Override
            public void onBookClick(Response_33002_Book book) {

                // Only the LiveData is captured here, so the confirm callback reads its value when
                // pressed rather than at the time of the tap.
                MutableLiveData cfgLive = getViewModel(CfgViewModel.class).getCfgLive();
                // A canReceive of 0 opens no dialog; any other value shows the confirmation.
                if (book.canReceive == 0) {
                    return;
                }
                TwoButtonDialog dialog = new TwoButtonDialog(VipTaskActivity.this,
                        0, com.fenberen.pay.base.R.string.received_tip,
                        com.fenberen.pay.base.R.string.cancel, com.fenberen.pay.base.R.string.confirm);

                dialog.setListener(new TwoButtonDialog.OnTwoButtonListener() {
                    @Override
                    public void onButton1Click() {

                    }

                    @Override
                    public void onButton2Click(boolean checked) {

                        // A null LiveData value or a failed cast throws inside the try and is only
                        // printed, so no request is made.
                        try {
                            getViewModel(CfgViewModel.class).receiveBookCfg(((Response_33002) cfgLive.getValue()).cfgId, book.bookId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                dialog.show();
                dialog.hideTip();
            }
        });
        CfgViewModel viewModel = getViewModel(CfgViewModel.class);
        viewModel.loadCfg();
        viewModel.getCfgLive().observe(this, new Observer() {
            @Override
            public void onChanged(Object data) {
                handleResponse((Response_33002) data);
            }

            public void handleResponse(Response_33002 response) {
                if (response == null) {
                    return;
                }
                adapter.setItems(response.books);
                // The rule text is split on newline characters with one TextView per line; for
                // example "a\nb" gives two rule rows.
                String[] msg = response.rule.split("\\n");
                showRules(msg);
            }
        });
    }

    private void showRules(String[] msg) {
        // Rows are added only while the group is empty, so later LiveData emissions refresh the
        // books but never duplicate the rule rows.
        if (ruleGroup.getChildCount() > 0) {
            return;
        }
        for (int i = 0; i < msg.length; i++) {
            ruleGroup.addView(createRuleView(msg[i]));
        }
    }

    private TextView createRuleView(String s) {
        TextView view = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each rule row is full width with a 13dp top margin, 6dp extra line spacing and 12sp
        // text, since setTextSize with a bare float uses scaled pixels.
        layoutParams.topMargin = DisplayUtils.dpToPx(13.0F);
        view.setLayoutParams(layoutParams);
        view.setLineSpacing(DisplayUtils.dpToPx(6.0F), 1);
        view.setTextColor(getResources().getColor(com.fenberen.pay.base.R.color.uniform_text_1));
        view.setTextSize(12f);
        view.setText(s);
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_vip_task_layout;
    }

    /**
     * Launches this screen from the given activity with no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity,
                VipTaskActivity.class));
    }
}
