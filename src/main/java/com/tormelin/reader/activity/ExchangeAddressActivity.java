/*
 * Edits the delivery address used for point exchanges. It loads the saved address into three
 * fields, enables Save only while all three hold text, and posts the edited values to the server.
 * On a successful save it returns the new AddressInfo under EXTRA_ADDRESS with RESULT_OK and
 * closes. The fields are assigned in initViews and then used by the load callback, the text
 * watcher and submitAddress.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.credit.AddressInfo;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.credit.CreditApi;
import com.tormelin.reader.net.response.BaseResponse;
import com.jaygoo.widget.Utils;
import com.jr.changduxiaoshuo.R;

public class ExchangeAddressActivity extends BaseViewModelActivity {
    /**
     * Extra key that callers read in onActivityResult; ExchangeActivity reads it when its address
     * request returns.
     */
    public static String EXTRA_ADDRESS = "address";

    private EditText nameEdit, addressEdit, phoneEdit;
    private TextView saveView;

    private CreditApi api = new CreditApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback writes into the edit fields, which initViews assigns, so it must not return
        // before initViews has run.
        loadAddress();
    }

    private void loadAddress() {
        showLoadingIfNeeded();
        api.loadAddress(new CreditApi.AddressCallback() {
            @Override
            public void onAddress(AddressInfo address) {
                // setText fires textWatcher, so filling the fields also brings Save to the
                // matching enabled state.
                nameEdit.setText(address.name);
                phoneEdit.setText(address.phone);
                addressEdit.setText(address.address);
                dismissLoading();
            }

            @Override
            public void onError(String msg) {
                // On failure the fields keep whatever they held, and the message is shown as a
                // toast.
                dismissLoading();
                ToastUtils.showShortText(msg);
            }
        });
    }

    @Override
    public void initViews() {
        addressEdit = findViewById(R.id.address);
        nameEdit = findViewById(R.id.addr_name);
        phoneEdit = findViewById(R.id.addr_phone);
        saveView = findViewById(R.id.save);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAddress();
            }
        });

        // The disabled state is a light grey shape with a 19dp corner radius, and the enabled
        // state uses the app's confirm background. The state drawable switches between them as
        // setEnabled changes.
        Drawable disableDrawable = DrawableUtils.solidRadiusDrawable(this, Color.parseColor("#f2f2f2"), Utils.dp2px(this, 19.0F));
        Drawable enableDrawable = ResourceUtils.getDrawable(com.fenberen.pay.base.R.drawable.bind_phone_confirm_bg);
        Drawable buttonDrawable = DrawableUtils.createEnabledStateDrawable(disableDrawable, enableDrawable);

        ViewCompat.setBackground(saveView, buttonDrawable);

        // Text is grey while disabled and white while enabled.
        saveView.setTextColor(ColorUtils.createEnabledColorStateList(Color.parseColor("#999999"), 0xFFFFFFFF));

        // One watcher serves all three fields, since the enable rule depends on every field at
        // once.
        phoneEdit.addTextChangedListener(textWatcher);
        nameEdit.addTextChangedListener(textWatcher);
        addressEdit.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Re-checks all three fields after any edit. TextUtils.isEmpty does not trim, so a field
        // holding only spaces counts as filled. For example, name "A", phone "" and address "B"
        // leave Save disabled at alpha 0.5.
        @Override
        public void afterTextChanged(Editable s) {
            String name = nameEdit.getText().toString();
            String address = addressEdit.getText().toString();
            boolean allFilled = !TextUtils.isEmpty(phoneEdit.getText().toString())
                    && !TextUtils.isEmpty(address)
                    && !TextUtils.isEmpty(name);
            if (saveView != null) {
                saveView.setEnabled(allFilled);
                saveView.setAlpha(allFilled ? 1.0f : 0.5f);
            }
        }
    };

    /**
     * Sends the three field values as SendName, SendAddress and SendPhone with action 3513, and
     * builds an AddressInfo from the same strings, so the result handed back matches what was
     * sent.
     */
    private void submitAddress() {
        UrlBuilder builder = new UrlBuilder();
        String name = nameEdit.getText().toString();
        builder.putParam("SendName", name);
        String address = addressEdit.getText().toString();
        builder.putParam("SendAddress", address);
        String phone = phoneEdit.getText().toString();
        builder.putParam("SendPhone", phone);

        String url = builder.buildUrlWithAction(3513);

        final AddressInfo addressInfo = new AddressInfo();
        addressInfo.phone = phone;
        addressInfo.name = name;
        addressInfo.address = address;

        DataPuller.getInstance().pullData(url, new DataCallback<BaseResponse>() {
            @Override
            public void onData(String tag, BaseData<BaseResponse> data) {
                // The server's Description is shown for any reply, success or not; only
                // SUCCESS_CODE returns the address and closes the screen.
                ToastUtils.showShortText(data.Description);
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_ADDRESS, addressInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onError(String tag, int status) {

            }
        }, new TypedDataParser(BaseResponse.class));
    }

    /**
     * Both start overloads launch for a result, so the saved address arrives in the caller's
     * onActivityResult with the given reqCode. The Fragment form delivers it to the fragment.
     */
    public static void start(Activity activity, int reqCode) {
        activity.startActivityForResult(new Intent(activity, ExchangeAddressActivity.class), reqCode);
    }

    public static void start(Fragment fragment, int reqCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ExchangeAddressActivity.class), reqCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_exchange_address_layout;
    }
}
