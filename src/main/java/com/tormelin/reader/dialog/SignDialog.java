/*
 * Modal dialog that shows sign-in rewards from a Response40046. A common reward line always
 * appears, and two monthly-card reward lines appear only when their gift counts are nonzero. Views
 * are built in onCreate, and setSignData may be called before or after that, because
 * refreshContent waits until both the data and the views exist. The exit button only forwards the
 * click to the listener set with setExitListener.
 */
package com.tormelin.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.reader.net.json.Response40046;
import com.tormelin.reader.view.html.HtmlTagHandler;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SignDialog extends Dialog {
    private Context context;


    TextView commonSignTv, signSignTv, cardExSignTv, cardExSignTipTv;
    LinearLayout cardSignGroup, cardExSignGroup;
    private View exitView;
    private Response40046 signData;
    private View.OnClickListener exitClickListener;

    public SignDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        refreshContent();
    }

    /**
     * Not cancelable, so the back key and outside taps do not close it; the window width is 80% of
     * the screen width, so 1080 px gives 864 px.
     */
    protected void initDialog() {
        setCancelable(false);
        View contentView = LayoutInflater.from(context).inflate(com.jr.changduxiaoshuo.R.layout.sign_dialog_layout, null);
        setContentView(contentView);
        bindViews(contentView);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int w = context.getResources().getDisplayMetrics().widthPixels;

        lp.width = (int) (w * 0.8);
        dialogWindow.setAttributes(lp);
    }

    private void bindViews(View rootView) {
        commonSignTv = (TextView) rootView.findViewById(com.jr.changduxiaoshuo.R.id.common_sign_tv);
        signSignTv = (TextView) rootView.findViewById(com.jr.changduxiaoshuo.R.id.sign_sign_tv);
        cardSignGroup = (LinearLayout) rootView.findViewById(com.jr.changduxiaoshuo.R.id.card_sign_group);
        cardExSignTipTv = (TextView) rootView.findViewById(com.jr.changduxiaoshuo.R.id.card_ex_sign_tip_tv);
        cardExSignTv = (TextView) rootView.findViewById(com.jr.changduxiaoshuo.R.id.card_ex_sign_tv);
        cardExSignGroup = (LinearLayout)rootView.findViewById(com.jr.changduxiaoshuo.R.id.card_ex_sign_group);
        cardExSignTipTv.setText(Html.fromHtml(ResourceUtils.getString(R.string.card_ex_sign_tip),null,new HtmlTagHandler()));

        // Uses the dialog's own findViewById, which works because setContentView already ran in
        // initDialog.
        exitView = findViewById(R.id.exit);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (null != exitClickListener) {
                    exitClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setSignData(Response40046 signData) {
        this.signData = signData;
        refreshContent();
    }

    private void refreshContent() {
        // commonSignTv stays null until bindViews runs in onCreate, so data set before the dialog
        // is created is kept and drawn by the refresh in onCreate.
        if (this.signData == null || commonSignTv == null) {
            return;
        }
        // Both card lines use the card_sign_gift format with the money value first and the gift
        // count second, and a gift count of 0 hides the whole group; every line is passed to
        // SpanTextUtils.sizeNumbers with factor 1.2f.
        if(this.signData.monthCardExGetGift == 0){
            cardExSignGroup.setVisibility(View.GONE);
        }else{
            cardExSignGroup.setVisibility(View.VISIBLE);
            String template = ResourceUtils.getFormattedString(R.string.card_sign_gift, signData.monthCardExGetMoney, signData.monthCardExGetGift);
            cardExSignTv.setText(SpanTextUtils.sizeNumbers(context,template,1.2f));
        }
        if (this.signData.monthCardGetGift == 0) {
            cardSignGroup.setVisibility(View.GONE);
        } else {
            cardSignGroup.setVisibility(View.VISIBLE);
            String template = ResourceUtils.getFormattedString(R.string.card_sign_gift, signData.monthCardGetMoney, signData.monthCardGetGift);
            signSignTv.setText(SpanTextUtils.sizeNumbers(context,template,1.2f));
        }
        String template = ResourceUtils.getFormattedString(R.string.common_sign_gift, signData.getGiftNum);
        commonSignTv.setText(SpanTextUtils.sizeNumbers(context,template,1.2f));
    }

    public void setExitListener(View.OnClickListener exitClickListener) {
        this.exitClickListener = exitClickListener;
    }
}
