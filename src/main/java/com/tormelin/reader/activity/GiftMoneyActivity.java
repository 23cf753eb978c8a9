/*
 * Shows the signed-in user's gift-money details, a list of gift items plus the remaining total.
 * initViews shows a loading indicator, sets up the list adapter, asks CheckInViewModel to load
 * check-in data and then starts observing the result. Each result dismisses the loading indicator.
 * A non-null result either fills the list or switches to the empty-state group, and always updates
 * the remaining-total text.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.tormelin.beandata.sign.Response_10005;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.reader.adapter.GiftDetailAdapter;
import com.tormelin.reader.viewmodel.CheckInViewModel;
import com.jr.changduxiaoshuo.R;

import java.util.List;

public class GiftMoneyActivity extends BaseViewModelActivity {

    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.gift_tip)
    TextView giftTip;
    @BindView(R.id.gift_num)
    TextView giftNum;
    @BindView(R.id.gift_num_1)
    TextView giftNum1;
    @BindView(R.id.gift_list)
    RecyclerView giftList;
    @BindView(com.tormelin.api.R.id.top)
    LinearLayout top;
    @BindView(R.id.none_text)
    TextView noneText;
    @BindView(R.id.no_data_group)
    View noDataGroup;

    /**
     * Created in initViews before observeGifts runs, so bindGifts always has an adapter to fill.
     */
    private GiftDetailAdapter giftAdapter;

    @Override
    public void initViews() {
        showLoadingIfNeeded();

        giftAdapter = new GiftDetailAdapter();
        giftList.setAdapter(giftAdapter);
        giftList.setLayoutManager(new LinearLayoutManager(this));

        CheckInViewModel checkInViewModel = getViewModel(CheckInViewModel.class);
        checkInViewModel.loadCheckIn();
        // The empty-state text is set once here, and bindGifts only toggles whether its group is
        // visible.
        noneText.setText(ResourceUtils.getString(com.fenberen.pay.base.R.string.coins_nodetail_info));

        observeGifts();
    }

    private void observeGifts() {
        CheckInViewModel checkInViewModel = getViewModel(CheckInViewModel.class);
        checkInViewModel.getCheckInLiveData().observe(this, new Observer<Response_10005>() {
            @Override
            public void onChanged(Response_10005 response) {
                bindGifts(response);
            }

            private void bindGifts(Response_10005 response) {
                // Loading is dismissed even for a null response. The views then keep their initial
                // state and the total is not updated.
                dismissLoading();

                if (response != null) {
                    List<Response_10005.GiftItem> gifts = response.gifts;
                    // A null or empty list both count as no data. The list and the empty group are
                    // swapped so only one of them is visible.
                    if (gifts != null && !gifts.isEmpty()) {
                        giftAdapter.setItems(gifts);
                        giftList.setVisibility(View.VISIBLE);
                        noDataGroup.setVisibility(View.GONE);
                    } else {
                        noDataGroup.setVisibility(View.VISIBLE);
                        giftList.setVisibility(View.GONE);
                    }

                    // The label and the number go into two separate views. For example, a total of
                    // 12 puts the localized remaining-money label followed by ": " in giftNum and
                    // "12" in giftNum1.
                    String remainMoney = ResourceUtils.getString(com.fenberen.pay.base.R.string.remain_money) + ": ";
                    giftNum.setText(remainMoney);
                    giftNum1.setText(String.valueOf(response.total));
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_gift_money_detail_layout;
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GiftMoneyActivity.class);
        activity.startActivity(intent);
    }
}
