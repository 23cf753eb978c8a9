/*
 * Shows a one-time privacy consent dialog and later reports the user's answer to the server.
 * showPrivacyDialogWithCallback returns false without showing anything in these cases: the
 * use_google flag is set or unreadable, the message is empty, consent is already stored, the same
 * activity was already seen, or a dialog is open. Otherwise it builds the dialog and returns true.
 * The buttons write the answer to the "setting" preferences, and uploadPrivacyChoice sends the
 * waiting answer and clears it on success.
 */
package com.tormelin.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.activity.SimpleBrowserActivity;
import com.tormelin.reader.view.html.HtmlTagHandler;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PrivacyAlertDialog {
    public final static String HAS_AGREE_PRIVACY_KEY = "hasAgreePrivacyOnDialog";
    public final static String PRIVACY_DATA_KEY = "privacy_data";
    public final static String PREFS_NAME = "setting";

    /**
     * Shared by all callers; set when a dialog is shown and reset by its dismiss listener, which
     * also runs when the back key cancels the dialog without storing any answer.
     */
    public static boolean isShowing = false;
    /**
     * Holds Activity.toString() of the last activity passed in, compared ignoring case, so one
     * activity instance is offered the dialog at most once.
     */
    private static String lastActivityName;

    public static void showPrivacyDialog(Activity activity) {
        showPrivacyDialogWithCallback(activity, null);
    }

    /**
     * @return 是否弹出了提示
     */
    public static boolean showPrivacyDialogWithCallback(final Activity activity, final View.OnClickListener listener) {
        boolean useGoogle;
        try {
            useGoogle = ResourceUtils.getBoolean2(R.bool.use_google);
        } catch (Throwable throwable) {
            return false;
        }

        if (useGoogle) {
            return false;
        }

        if (TextUtils.isEmpty(ResourceUtils.getString(R.string.privacy_alert_msg))) {
            return false;
        }

        final SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs.getBoolean(HAS_AGREE_PRIVACY_KEY, false)) {
            return false;
        }

        if (activity.toString().equalsIgnoreCase(lastActivityName)) {
            return false;
        }
        // The name is recorded before the isShowing check, so an activity turned away because
        // another dialog is open is also marked as seen.
        lastActivityName = activity.toString();

        // While a dialog is open, later calls here return false.
        if (isShowing) {
            return false;
        }

        isShowing = true;
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setContentView(com.jr.changduxiaoshuo.R.layout.dialog_privacy_alert);
        TextView content = dialog.findViewById(R.id.content);
        TextView disagreeButton = dialog
                .findViewById(R.id.button1);
        TextView agreeButton = dialog
                .findViewById(R.id.button2);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (v.getId()) {
                    // Disagree stores "false" as an answer to upload but leaves
                    // HAS_AGREE_PRIVACY_KEY unset, so the dialog can appear again for another
                    // activity; here the listener runs before dismiss, while on agree it runs
                    // after.
                    case R.id.button1: {
                        if (null != listener) {
                            listener.onClick(v);
                        }

                        prefs.edit().putString(PRIVACY_DATA_KEY, "false").apply();

                        dialog.dismiss();
                        break;
                    }
                    case R.id.button2: {
                        prefs.edit().putString(PRIVACY_DATA_KEY, "true").apply();
                        // Agree sets both the answer to upload and the flag that makes every later
                        // call return false.
                        prefs.edit().putBoolean(HAS_AGREE_PRIVACY_KEY, true).apply();

                        dialog.dismiss();
                        if (null != listener) {
                            listener.onClick(v);
                        }

                        break;
                    }
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        disagreeButton.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);

        // The message is HTML whose "xxxx" placeholder is replaced with the app name;
        // HtmlTagHandler reports the tapped link, tag 1 opening the privacy page and tag 2 the
        // user agreement, each with the product id and mt=4 added as query parameters.
        content.setText(Html.fromHtml(activity.getResources().getString(R.string.privacy_alert_msg).replace("xxxx", ResourceUtils
                .getString(com.umeng.umzid.R.string.app_name)), null, new HtmlTagHandler(new HtmlTagHandler.OnLinkClickListener() {
            @Override
            public void onLinkClick(View widget, int tagId) {
                if (tagId == 1) {
                    SimpleBrowserActivity.start(widget.getContext(), ResourceUtils.getString(R.string.privacy_url) + "?client_proid=" + AppConfig.productId + "&mt=4");
                } else if (tagId == 2) {
                    SimpleBrowserActivity.start(widget.getContext(), AppConfig.userProtocolUrl + "?client_proid=" + AppConfig.productId + "&mt=4");
                }
            }
        })));
        content.setFocusable(false);
        // LinkMovementMethod makes the links in the text clickable, and the transparent highlight
        // color hides the tap highlight.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));

        agreeButton.setText(R.string.label_agree);
        disagreeButton.setText(R.string.label_disagree);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        return true;
    }

    public static void uploadPrivacyChoice(final BaseViewModelActivity activity) {
        final SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An empty string means no answer is waiting: either none was given or the last one was
        // uploaded.
        String privacyData = prefs.getString(PRIVACY_DATA_KEY, "");

        if (TextUtils.isEmpty(privacyData)) {
            return;
        }

        // Only "true", ignoring case, parses as agreement and is sent as OperateType 2; "false" or
        // any other text is sent as 1.
        boolean isAgree = Boolean.parseBoolean(privacyData);
        UrlBuilder urlBuilder = new UrlBuilder(ApplicationReader.appContext);

        if (null != activity) {
            UserInfoData userInfoData = activity.getViewModel(AccountViewModel.class).getUserCache().getValue();
            // The user id is added only when the account cache holds a user; otherwise the request
            // goes without it.
            if (userInfoData != null) {
                urlBuilder.putParam("UserId", userInfoData.userId);
            }
        }

        urlBuilder.putParam("OperateType", isAgree ? 2 : 1);
        String url = urlBuilder.buildUrlWithAction(40078);

        DataPuller
                .getInstance()
                .pullData(url, new DataCallback<Void>() {

                            @Override
                            public void onData(String url, BaseData<Void> result) {
                                // The value is cleared only on success, so a failed or rejected
                                // upload keeps the answer and a later call sends it again.
                                if (result.StatusCode == BaseData.SUCCESS_CODE) {
                                    prefs.edit().putString(PRIVACY_DATA_KEY, "").apply();
                                }
                            }

                            @Override
                            public void onError(String url, int status) {
                                Log.e("PrivacyAlertDialog", "model code:" + status);
                            }
                        },
                        new TypedDataParser(Void.class));
    }
}
