/*
 * A bottom popup for reporting a translation error in the text of a chapter page. The holder
 * inflates and themes the views, and it fills the error-type list, where a tap selects a single
 * type. The constructor puts in the original text and wires the cancel and submit buttons. Submit
 * checks that a type is chosen, builds a URL from the chapter and paragraph data, and posts the
 * form-encoded text and feedback. The loading indicator is cleared on both success and error, but
 * the dialog closes only on success.
 */
package com.tormelin.bookread.text.note;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.read.Response_8100;
import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.read.BaseSettingViewHolder;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.http.UrlFormEncoder;

import java.net.URLEncoder;
import java.util.List;

public class TranslateErrorReportDialog extends BottomPopup {
    /**
     * Returns whatever newHolder builds, so a subclass can supply another holder by overriding
     * newHolder.
     */
    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        return newHolder();
    }

    public TranslateErrorReportDialog(BaseActivity activity, ChapterPage page, List<Response_8100.ErrorType> errorTypes) {
        this(activity, page, errorTypes, null);
    }

    /**
     * The casts below expect the view holder to be a ReportViewHolder whose bind has already
     * filled its fields; otherwise errorTypeAdapter and the buttons would be null here.
     */
    public TranslateErrorReportDialog(BaseActivity activity, ChapterPage page, List<Response_8100.ErrorType> errorTypes, StringBuilder stringBuilder) {
        super(activity);
        ((ReportViewHolder) getViewHolder()).errorTypeAdapter.replaceAll(errorTypes);
        // Uses the page buffer when the builder is null or its text is empty, and the caller's
        // text otherwise. The listeners capture this value, so the text shown and the text
        // submitted stay the same.
        final String originText = stringBuilder == null || TextUtils.isEmpty(stringBuilder.toString()) ? page.getBuffer().toString() : stringBuilder.toString();
        ((ReportViewHolder) getViewHolder()).contentText.setText(originText);
        ((ReportViewHolder) getViewHolder()).cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TranslateErrorReportDialog.this.dismiss();
            }
        });
        ((ReportViewHolder) getViewHolder()).submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The feedback is trimmed, so input made only of whitespace is sent as an empty
                // string.
                final String feedback = ((ReportViewHolder) getViewHolder()).commentInput.getText().toString().trim();
                List<Response_8100.ErrorType> types = ((ReportViewHolder) getViewHolder()).errorTypeAdapter.getSelectedItems();
                // Only the first selected item is used; the list's click handler keeps at most one
                // item selected.
                Response_8100.ErrorType errorType = types.size() > 0 ? types.get(0) : null;

                // Submitting is blocked, with a tip, until an error type has been picked; no
                // loading indicator is shown in that case.
                if (errorType == null) {
                    ToastUtils.showShortText(ResourceUtils.getString(R.string.readpage_error_errortips));
                    return;
                }

                activity.showLoadingIfNeeded();
                UrlBuilder builder = new UrlBuilder();
                builder.putParam("BookId", page.getChapterInfo().bookId);
                builder.putParam("ChapterId", page.getChapterInfo().getChapterId());
                // Sends a one-based index, so chapterIndex 0 goes out as 1.
                builder.putParam("ChapterIndex", page.getChapterInfo().chapterIndex + 1);
                builder.putParam("ErrorTypeId", errorType.id);
                builder.putParam("ParagraphIndex", page.position);

                // Stays null if encoding throws; the request is still posted, with no body.
                byte[] payload = null;

                try {
                    // Each value is URL-encoded with URLEncoder before it is handed to
                    // UrlFormEncoder as a form field.
                    payload = UrlFormEncoder.encode(new UrlFormEncoder.FormField("OriginText", URLEncoder.encode(originText)),
                                                    new UrlFormEncoder.FormField("FeedBack", URLEncoder.encode(feedback)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The action code is added to the parameters already set on the builder.
                final String url = builder.buildUrlWithAction(8101);
                // onError only clears the loading indicator, so the dialog stays open and the user
                // can submit again. onData also shows the server's Description and closes the
                // dialog.
                DataPuller.getInstance().pullData4Post(url, null, new DataCallback<Void>() {
                    @Override
                    public void onError(String url, int type) {
                        super.onError(url, type);

                        activity.dismissLoading();
                    }

                    @Override
                    public void onData(String url, BaseData<Void> data) {
                        activity.dismissLoading();
                        ToastUtils.showLongText(data.Description);
                        TranslateErrorReportDialog.this.dismiss();
                    }
                }, payload, new TypedDataParser<>(Void.class));
            }
        });
    }

    @Override
    protected View createView(Context context) {
        return View.inflate(context, R.layout.translate_error_report, null);
    }

    protected ReportViewHolder newHolder() {
        return new ReportViewHolder();
    }

    /**
     * Finds and themes every view of the report layout, then wires the error-type list to single
     * selection.
     */
    public static class ReportViewHolder extends BaseSettingViewHolder {
        private TextView contentText;
        private EditText commentInput;
        private View cancelButton;
        private View submitButton;
        public RecyclerView errorTypeList;
        public ErrorTypeAdapter errorTypeAdapter;

        @Override
        public void bind(View root) {
            super.bind(root);

            boolean dayMode = ReadSettings.getInstance().isDayMode();
            Context context = root.getContext();

            contentText = root.findViewById(R.id.text);
            ViewCompat.setBackground(contentText, DrawableUtils.solidDrawableWithRadius(context, Color.parseColor(dayMode ? "#e6e6e6":"#242424"), DisplayUtils.dpToPxAlt(11.0F)));
            // Lets long original text scroll inside the fixed-size text view instead of stretching
            // the dialog.
            contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
            contentText.setTextColor(Color.parseColor(dayMode ? "#333333":"#cc999999"));

            TextView errorTitle = root.findViewById(R.id.error_title);
            errorTitle.setTextColor(Color.parseColor(dayMode ? "#99333333":"#595959"));
            errorTitle.setBackgroundColor(Color.parseColor(dayMode ? "#f5f5f5":"#242424"));

            root.findViewById(R.id.error_main).setBackgroundColor(Color.parseColor(dayMode ? "#ffffff":"#1a1a1a"));

            commentInput = root.findViewById(R.id.comment);
            ViewCompat.setBackground(commentInput, DrawableUtils.solidDrawableWithRadius(context, Color.parseColor(dayMode ? "#f5f5f5":"#99242424"), DisplayUtils.dpToPxAlt(11.0F)));
            commentInput.setTextColor(Color.parseColor(dayMode ? "#333333":"#999999"));
            commentInput.setHintTextColor(Color.parseColor(dayMode ? "#4d333333":"#4d999999"));

            cancelButton = root.findViewById(R.id.cancel);
            ViewCompat.setBackground(cancelButton, DrawableUtils.solidDrawableWithRadius(context, Color.parseColor("#e5e5e5"), DisplayUtils.dpToPxAlt(7.0F)));
            submitButton = root.findViewById(R.id.submit);
            errorTypeList = root.findViewById(R.id.error_types);
            errorTypeAdapter = new ErrorTypeAdapter(context);
            // The default params are overridden so that rows fill the list's width instead of
            // wrapping their content.
            errorTypeList.setLayoutManager(new LinearLayoutManager(context) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
            errorTypeList.setAdapter(errorTypeAdapter);
            // selectOnly clears any earlier choice. The full refresh then rebinds every holder, so
            // each label's selected state matches the adapter again.
            errorTypeAdapter.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Response_8100.ErrorType errorType = (Response_8100.ErrorType) view.getTag(R.id.style_click_wrap_data);
                    errorTypeAdapter.selectOnly(errorType);
                    errorTypeAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
