/*
 * Lets the user pick one coupon for a purchase configuration and sends the choice back to the
 * calling activity as a result. start launches the screen for a result with a config id and the
 * currently applied coupon id. initViews closes the screen when the config id is missing;
 * otherwise it wires the list, observes the view model's coupon options and asks it to load them.
 * Picking an effective row or pressing the navigation bar's left button ends the screen through
 * finishWithCoupon, while the "don't use" button ends it through onViewClicked.
 */
package com.tormelin.reader.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.reader.pay.adapter.CouponChoiceAdapter;
import com.tormelin.reader.pay.coupon.CouponItem;
import com.tormelin.reader.pay.viewmodel.CouponViewModel;
import com.jr.changduxiaoshuo.R;

import java.util.List;

public class CouponChoiceActivity extends BaseViewModelActivity {

    /**
     * Request code that start passes to startActivityForResult, so the caller can match the
     * returned result in onActivityResult.
     */
    public static int requestCode = 11122;
    /**
     * Extra key used both for the incoming, already applied coupon id and for the chosen id sent
     * back in the result.
     */
    public static String couponIdKey = "coupon_id";
    /**
     * Extra key for the configuration id; it is private, so callers must supply the id through
     * start.
     */
    private static String configIdKey = "config_id";

    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.coupon_list)
    RecyclerView couponList;
    @BindView(R.id.unuse_coupon)
    TextView unuseCoupon;
    @BindView(R.id.has_no_coupon)
    View hasNoCoupon;

    private CouponChoiceAdapter couponAdapter;
    /**
     * Config id read from the launch intent by hasValidConfigId; any value of 0 or more is
     * accepted.
     */
    private int configId;

    @Override
    public void initViews() {

        // When the config id extra is absent, getIntExtra yields -1 and the screen closes before
        // any view setup or load.
        if (!hasValidConfigId()) {
            finish();
            return;
        }

        // The adapter must exist before observing, because the observer feeds data into it and
        // finishWithCoupon reads from it.
        setupRecycler();
        observeCoupons();
        loadCoupons();

        // Passing 0 makes the left button return whichever row is currently selected, if any.
        navigationBar.setUpLeftListener(v -> finishWithCoupon(0));

        GradientDrawable gradientDrawable = DrawableUtils.strokedDrawable(this, ResourceUtils.getColor(com.fenberen.pay.base.R.color.transparent), ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color), DisplayUtils.dpToPx(1.0F), DisplayUtils.dpToPx(22.0F));
        ViewCompat.setBackground(unuseCoupon, gradientDrawable);
    }

    /**
     * Ends the screen and returns a coupon id only when the id is positive. Example: called with 0
     * while the row whose coupon id is 42 is selected, the loop picks 42, puts it under
     * couponIdKey with RESULT_OK and finishes. If nothing is selected, or the selected row has no
     * coupon, no result is set and the caller gets Android's default canceled result.
     */
    private void finishWithCoupon(int couponId) {
        // Without an explicit id, fall back to the currently selected coupon
        if (couponId <= 0) {
            List<CouponItem> couponItems = couponAdapter.getData();
            if (couponItems != null) {
                for (CouponItem couponItem : couponItems) {
                    if (couponItem.selected) {
                        if (couponItem.coupon != null) {
                            couponId = couponItem.coupon.id;
                        }
                        // Stops at the first selected row even when it carries no coupon, so the
                        // id keeps its passed value in that case.
                        break;
                    }
                }
            }
        }

        if (couponId > 0) {
            Intent intent = new Intent();
            intent.putExtra(couponIdKey, couponId);
            setResult(RESULT_OK, intent);
        }
        finish();
    }


    private boolean hasValidConfigId() {
        // Stores the id in the field as a side effect, so this must run before loadCoupons reads
        // configId.
        configId = getIntent().getIntExtra(configIdKey, -1);
        return configId >= 0;
    }

    private void loadCoupons() {
        // The previously applied coupon id (0 when absent) goes to the view model along with the
        // config id.
        getViewModel(CouponViewModel.class).loadCouponOptions(configId, getIntent().getIntExtra(couponIdKey, 0));
    }

    private void observeCoupons() {
        getViewModel(CouponViewModel.class).getCouponOptions().observe(this, new Observer<List<CouponItem>>() {
            @Override
            public void onChanged(List<CouponItem> couponItems) {
                onCouponsLoaded(couponItems);
            }

            public void onCouponsLoaded(List<CouponItem> couponItems) {
                // A null list shows the empty-state view; an empty but non-null list still shows
                // the list, just with no rows.
                if (couponItems == null) {
                    hasNoCoupon.setVisibility(View.VISIBLE);
                    couponList.setVisibility(View.GONE);
                } else {
                    hasNoCoupon.setVisibility(View.GONE);
                    couponList.setVisibility(View.VISIBLE);
                    couponAdapter.setData(couponItems);
                }
            }
        });
    }

    private void setupRecycler() {
        couponList.setLayoutManager(new LinearLayoutManager(this));
        couponAdapter = new CouponChoiceAdapter();
        couponList.setAdapter(couponAdapter);

        // Each row gets 13dp offsets on the left and right and 3dp on the top and bottom, so
        // neighbouring rows sit 6dp apart.
        final int vertical = DisplayUtils.dipToPxRounded(3);
        final int horizontal = DisplayUtils.dipToPxRounded(13);
        couponList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(horizontal, vertical, horizontal, vertical);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            }
        });

        // Rows carry their CouponItem as a view tag; clicks on rows without one, or on items not
        // marked effective, are ignored.
        couponAdapter.setItemClickListener(view -> {
            if (view.getTag(R.id.adapter_date_tag) instanceof CouponItem) {
                CouponItem couponItem = (CouponItem) view.getTag(R.id.adapter_date_tag);
                if (couponItem.effective) {
                    int couponId = 0;
                    // Only the clicked item stays selected
                    for (CouponItem item : couponAdapter.getData()) {
                        item.selected = item == couponItem;
                    }

                    couponAdapter.notifyDataSetChanged();

                    if (couponItem.coupon != null) {
                        couponId = couponItem.coupon.id;
                    }

                    // For an item with no coupon this passes 0, so finishWithCoupon falls back to
                    // the selection just made, finds no coupon there either, and finishes without
                    // a result.
                    finishWithCoupon(couponId);
                }
            }
        });
    }

    /**
     * Launches the screen for a result under requestCode; configId must be 0 or more, or the
     * screen closes at once.
     */
    public static void start(Activity context, int configId, int couponId) {
        Intent intent = new Intent(context, CouponChoiceActivity.class);
        intent.putExtra(configIdKey, configId);
        intent.putExtra(couponIdKey, couponId);
        context.startActivityForResult(intent, requestCode);
    }

    // Returns -1 as the coupon id to signal that no coupon is used
    @OnClick(R.id.unuse_coupon)
    public void onViewClicked() {
        // Unlike finishWithCoupon, this always sets RESULT_OK, so the caller receives -1 rather
        // than a canceled result.
        Intent intent = new Intent();
        intent.putExtra(couponIdKey, -1);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_coupon_choice_layout;
    }
}
