/*
 * Runs a one-to-one chat screen, either with a specific user passed in through intent extras or
 * with the customer-service conversation when no uid is given. initViews builds a ChatViewModel
 * from the cached account and the intent's TalkEntry, wires the list adapter and its click
 * listeners, and subscribes to the view model's live data. Outgoing text, quick-tip names and
 * picked image file paths all end up in viewModel.sendMessage. The view model is null whenever
 * initViews finished early for a missing account, so later callbacks check it before use. The
 * shared MessageDataManager observer registered here is cleared again in onDestroy.
 */
package com.tormelin.reader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.message.GetHostProblemResponse;
import com.tormelin.beandata.message.HotProblemRepInfo;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.CommonUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.commonlib.smiley.SmileyView;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.utils.KeyboardUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.glideimageload.GlideLoader;
import com.tormelin.reader.helper.AvatarImagePicker;
import com.tormelin.reader.message.TalkAdapter;
import com.tormelin.reader.message.TextCallback;
import com.tormelin.reader.message.data.MessageDataManager;
import com.tormelin.reader.message.data.MsgUtils;
import com.tormelin.reader.message.holder.HotProblemAdapter;
import com.tormelin.reader.pop.ChoicePhotoPop;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.viewmodel.ChatViewModel;
import com.tormelin.reader.talk2.TalkViewModelFactory;
import com.tormelin.util.file.FileUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MessageActivity extends BaseViewModelActivity implements TextCallback {
    /**
     * Intent extra keys written by launchWithUser and read back by getTalkEntryFromIntent; both
     * sides must use the same four keys.
     */
    private static String uidKey = "uid_key";
    private static String headerKey = "header_key";
    private static String nikeKey = "nike_key";
    private static String headFrameKey = "head_frame";
    /**
     * Last EditText that took focus, either inside the chat list or the main input; the smiley
     * panel and requestInputFocus fall back to smsEdit when it is null.
     */
    private EditText focusedInput = null;

    /**
     * Created in setupImagePicker and also driven from the permission, activity-result and
     * saved-state callbacks below, which check it for null.
     */
    private AvatarImagePicker pictureSelector;

    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(com.jr.changduxiaoshuo.R.id.message_content)
    RelativeLayout messageContent;
    @BindView(com.jr.changduxiaoshuo.R.id.close_service)
    TextView closeService;
    @BindView(com.jr.changduxiaoshuo.R.id.lv_more)
    ListView listView;
    @BindView(com.jr.changduxiaoshuo.R.id.smileyView)
    SmileyView smileyView;
    @BindView(com.jr.changduxiaoshuo.R.id.sms_edit)
    EditText smsEdit;
    @BindView(com.jr.changduxiaoshuo.R.id.btn_send)
    ImageView sendBtn;
    @BindView(com.jr.changduxiaoshuo.R.id.panel_bottom)
    LinearLayout panelBottom;
    @BindView(com.jr.changduxiaoshuo.R.id.quick_tips)
    RecyclerView quick_tips;
    @BindView(com.jr.changduxiaoshuo.R.id.tv_help_info)
    TextView tv_help_info;
    @BindView(com.jr.changduxiaoshuo.R.id.chat_img_type_selected)
    ImageView typeSelectImg;
    @BindView(com.jr.changduxiaoshuo.R.id.line)
    View line;
    @BindView(com.jr.changduxiaoshuo.R.id.chat_layout_type_selected)
    View chat_layout_type_selected;
    /**
     * Holds the account data and the optional conversation partner; also supplies the TalkEntry
     * given to the adapter.
     */
    private TalkViewModelFactory chatParams;

    private ChatViewModel viewModel;
    private TalkAdapter chatAdapter;
    HotProblemAdapter quickTipsAdapter;
    private boolean loaded;

    /**
     * Kept so that a newer focus change can cancel the delayed focus request posted by an earlier
     * one.
     */
    private Runnable pendingFocusRunnable;

    /**
     * Pages in messages when the list is scrolled to its top: only after scrolling stops, and only
     * if the first row is showing, is loadMessages(true) called.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The scroll state itself is what is handed to the adapter here.
            if (chatAdapter != null) {
                chatAdapter.setLastPosition(scrollState);
            }
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (listView != null && listView.getFirstVisiblePosition() == 0) {
                    // This listener is removed in the latest-messages observer once a load brings
                    // no new entries, so reaching the top stops triggering loads after that.
                    viewModel.loadMessages(true);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * An open smiley panel is closed first; only a second back press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (smileyView.isSmileyVisible()) {
            smileyView.setShow(false);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Order matters: the view model must exist before bindListeners and observeViewModel, and
     * chatAdapter must exist before bindListeners sets its listeners.
     */
    @Override
    public void initViews() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();
        TalkEntry userEntry = getTalkEntryFromIntent();
        // The title stays the service name unless a partner was passed whose uid differs,
        // case-insensitively, from the system uid.
        String title = getString(R.string.server_nike);
        if (userEntry != null && !userEntry.uid.equalsIgnoreCase(MsgUtils.systemUid)) {
            title = userEntry.nickName;
        }
        navigationBar.setTitle(title);
        AccountViewModel accountViewModel = getViewModel(AccountViewModel.class);
        UserInfoData userInfoData = accountViewModel.getUserCache().getValue();
        // Without a cached user the screen closes before the view model is built, leaving
        // viewModel null for the lifecycle callbacks that follow.
        if (userInfoData == null) {
            finish();
            return;
        }
        chatParams = new TalkViewModelFactory(userInfoData, userEntry);
        viewModel = ViewModelProviders.of(this, chatParams).get(ChatViewModel.class);

        // Run on entry and again in onPause, before initOfficialChat sets up the conversation.
        viewModel.deleteConversation();
        viewModel.initOfficialChat();
        // The help link in the navigation bar is only offered in the customer-service
        // conversation.
        if (viewModel.isCustomerService()) {
            navigationBar.setRightText(ResourceUtils.getString(R.string.help));
            navigationBar.setUpRightViewTextColorRes(R.color.uniform_text_1);
            navigationBar.setUpRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppMetaUtils.matchesMask(1001, 1000)) return;
                    SimpleBrowserActivity.start(MessageActivity.this
                            , AppConfig.helpUrl + "?client_proid=" + AppConfig.productId + "" + "");
                }
            });
        }
        // The adapter receives the partner entry and the resend listener before it is attached to
        // the list.
        chatAdapter = new TalkAdapter(this);
        chatAdapter.setPageLoader(new GlideLoader());
        chatAdapter.setTalkEntry(chatParams.getUserTalkEntry());
        chatAdapter.setSendClickListener(resendClickListener);
        listView.setAdapter(chatAdapter);
        listView.setSelector(getResources().getDrawable(R.color.transparent));
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setFadingEdgeLength(0);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setOnScrollListener(scrollListener);
        listView.setHeaderDividersEnabled(true);
        listView.setVisibility(View.VISIBLE);
        // Sets the send button's enabled state for the initial text, since the watcher below only
        // reacts to later edits.
        updateSendButton(smsEdit.getText().toString());
        smsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButton(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bindListeners();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mLayoutManager.setInitialPrefetchItemCount(DisplayUtils.dpToPxAlt(10));
        quick_tips.setLayoutManager(mLayoutManager);
        quickTipsAdapter = new HotProblemAdapter(this);
        quick_tips.setAdapter(quickTipsAdapter);
        // Each quick-tip view carries its HotProblemRepInfo under the style_click_wrap_data tag;
        // views without one are ignored.
        quickTipsAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HotProblemRepInfo hotProblems = (HotProblemRepInfo) view.getTag(R.id.style_click_wrap_data);
                if (hotProblems == null) {
                    return;
                }
                // Clearing the red mark also stores the tip name as hidden, so the host-problem
                // observer keeps it cleared when the list is reloaded.
                if( hotProblems.isRedNotice) {
                    hotProblems.isRedNotice = false;
                    AppConfigStore.getInstance().addHideSmsQuickTip(hotProblems.name);
                    if (quickTipsAdapter != null) {
                        quickTipsAdapter.notifyDataSetChanged();
                    }
                }

                // A tapped tip is sent as an ordinary message whose text is the tip's name.
                viewModel.sendMessage(hotProblems.name);
            }
        });
        // The quick-tip row, like the help button, only appears in the customer-service
        // conversation.
        quick_tips.setVisibility(viewModel.isCustomerService() ? View.VISIBLE : View.GONE);
        observeViewModel();
        setupSmiley();
        setupImagePicker();
        setupStyles();
    }

    /**
     * Builds the rounded, stroked background of the close-service button, a faded divider line, a
     * light grey rounded box behind the input type area, and a send icon that changes with the
     * button's enabled state.
     */
    private void setupStyles() {
        GradientDrawable closeDrawable = DrawableUtils.strokedDrawable(this,
                Color.parseColor("#ffffff"), Color.parseColor("#cccccc"),
                DisplayUtils.dpToPx(1), DisplayUtils.dpToPx(16));
        ViewUtils.setBackground(closeService, closeDrawable);

        GradientDrawable lineDrawable = DrawableUtils.buildGradientDrawable(this, new int[]{Color.parseColor("#00000000"), Color.parseColor("#1a000000")}
                , GradientDrawable.Orientation.BOTTOM_TOP,
                0.2f, 0.2f, 0, 0, 0);
        ViewUtils.setBackground(line,lineDrawable);

        GradientDrawable chat_layout_type_selected_bg = DrawableUtils.solidDrawableWithRadius(this, Color.parseColor("#f5f5f5"), DisplayUtils.dpToPxAlt(18));
        ViewCompat.setBackground(chat_layout_type_selected,chat_layout_type_selected_bg);

        // The two images are combined into one state drawable, so updateSendButton only toggles
        // setEnabled and the icon follows.
        Drawable sendDisabledDrawable = ResourceUtils.getDrawable(com.jr.changduxiaoshuo.R.drawable.message_send_unenable);
        Drawable sendEnabledDrawable = ResourceUtils.getDrawable(com.jr.changduxiaoshuo.R.drawable.message_send_enable);
        Drawable drawable = DrawableUtils.createEnabledStateDrawable(sendDisabledDrawable, sendEnabledDrawable);
        sendBtn.setImageDrawable(drawable);
    }

    /**
     * A picked image is copied into the app's external cache on a background executor, shrunk if
     * large, and its file path is then sent through onText as the message text.
     */
    private void setupImagePicker() {
        pictureSelector = new AvatarImagePicker(this, new AvatarImagePicker.ResultCallback() {
            @Override
            public void onImageSelected(Uri uri) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The loading indicator shown here is dismissed on both the completion and
                        // the cancellation path.
                        showLoadingIfNeeded();
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        // The cache copy is named after the current time in milliseconds.
                        File file = new File(getExternalCacheDir(), String.valueOf(System.currentTimeMillis()));
                        FileUtils.copyUriToFile(getContext(), uri, file.getPath());
                        FileOutputStream fos = null;
                        // Files up to 5 MiB are sent as copied; larger ones are decoded at reduced
                        // size and written back over the same file.
                        if (file.length() > 5 * 1024 * 1024) {
                            // One more than the number of whole 5 MiB blocks: a 12 MiB file gives
                            // 12 / 5 = 2, plus 1, so scale is 3.
                            int scale = (int) (file.length() / (5 * 1024 * 1024)) + 1;
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            // The first decode reads only the image dimensions, without allocating
                            // pixels.
                            opt.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getPath(), opt);
                            int[] size = CommonUtils.getScreenSize(MessageActivity.this);
                            // Averages the width and height ratios to the screen and takes the
                            // larger of that and the file-size scale; a 4000 x 3000 image on a
                            // 1080 x 1920 screen gives (3 + 1) / 2 = 2, so a 12 MiB file still
                            // uses 3.
                            int sampleSize = Math.max(scale, (opt.outWidth / size[0] + opt.outHeight / size[1]) / 2);
                            opt.inJustDecodeBounds = false;
                            opt.inSampleSize = sampleSize;
                            Bitmap bm = BitmapFactory.decodeFile(file.getPath(), opt);
                            try {
                                fos = new FileOutputStream(file);
                                // The reduced bitmap is written at JPEG quality 100 over the
                                // cached copy, replacing its original bytes.
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                FileUtils.closeQuietly(fos);
                            }
                        }
                        return file.getPath();
                    }

                    @Override
                    protected void onCancelled(String s) {
                        super.onCancelled(s);
                        dismissLoading();
                    }

                    // The path is sent as text; the retry listener later opens a message whose
                    // text names an existing file as a picture.
                    @Override
                    protected void onPostExecute(String path) {
                        dismissLoading();
                        onText(path);
                    }
                }.executeOnExecutor(NetExecutors.getExecutor());
            }
        }, false);
    }

    /**
     * The smiley panel writes into smsEdit by default and starts hidden; attachSmileyInput can
     * point it at another field later.
     */
    private void setupSmiley() {
        smileyView.setParam(smsEdit);
        smileyView.selectTab(1);
        smileyView.setShow(false);
        smileyView.setIsShowSmileyFunc(false);
    }

    /**
     * Connects each live-data stream of the view model to the list, the input hint, the quick-tip
     * row and the close-service button, tied to this activity's lifecycle.
     */
    private void observeViewModel() {
        viewModel.getMessages().observe(this, new androidx.lifecycle.Observer<List<TalkEntry>>() {
            @Override
            public void onChanged(List<TalkEntry> entries) {
                // An empty list is ignored, leaving the current rows; otherwise the list jumps to
                // the newest entry.
                if (entries.size() > 0) {
                    chatAdapter.setEntries(entries);
                    chatAdapter.notifyDataSetChanged();
                    listView.setSelection(entries.size() - 1);
                }
            }
        });
        // Handles pages loaded from the top of the list.
        viewModel.getLatestMessages().observe(this, new androidx.lifecycle.Observer<List<TalkEntry>>() {
            @Override
            public void onChanged(List<TalkEntry> entries) {
                int count = chatAdapter.getCount();
                if (count != entries.size()) {
                    chatAdapter.setEntries(entries);
                    chatAdapter.notifyDataSetChanged();
                    // Keeps the row the user was looking at in place: going from 20 to 35 entries
                    // selects row 15, which is the former first row.
                    listView.setSelection(entries.size() - count);
                } else {
                    // An equal count means nothing older was added, so scroll paging is switched
                    // off.
                    listView.setOnScrollListener(null);
                }
            }
        });
        // Any refresh signal, whatever its value, leads to a resync of the messages.
        viewModel.getRefreshTrigger().observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bool) {
                viewModel.syncMessages();
            }
        });
        // Messages from this stream are shown as the input field's hint rather than as a toast.
        viewModel.getToastMessage().observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String message) {
                smsEdit.setHint(message);
            }
        });
        // The quick tips are replaced on every non-null response, even when its problem list is
        // null.
        viewModel.getHostProblem().observe(this, new androidx.lifecycle.Observer<GetHostProblemResponse>() {
            @Override
            public void onChanged(GetHostProblemResponse response) {
                if (response != null) {
                    if( response.problemList != null) {
                        for (HotProblemRepInfo hotProblemRepInfo: response.problemList) {
                            // A tip keeps its red mark only if the response marks it and the user
                            // has not already tapped it, as recorded in AppConfigStore.
                            hotProblemRepInfo.isRedNotice = !AppConfigStore.getInstance().isHideSmsQuickTip(hotProblemRepInfo.name) && hotProblemRepInfo.isRedNotice;
                        }
                    }
                    quickTipsAdapter.replaceAll(response.problemList);
                }
            }
        });
        // The close-service button is visible exactly while the value is true.
        viewModel.getCustomerServiceOnline().observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bool) {
                closeService.setVisibility(bool ? View.VISIBLE : View.GONE);
            }
        });
    }


    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(smileyView);
    }


    /**
     * Restores the smiley toggle icon as well as hiding the panel, so icon and panel stay in step.
     */
    private void hideSmileyPanel() {
        if (smileyView.isSmileyVisible()) {
            typeSelectImg.setImageResource(com.jr.changduxiaoshuo.R.drawable.icon_smiley_catch);
            smileyView.setShow(false);
        }
    }


    /**
     * Registers the adapter's focus, footer, content and retry handlers, shows or hides the input
     * bar depending on whether this is a notice conversation, and resyncs on shared data changes.
     */
    private void bindListeners() {
        // Focus requests from inputs inside list rows are delayed by 500 ms; a newer one cancels
        // the pending one, so only the last row that took focus keeps it, with the cursor moved to
        // the end of its text.
        chatAdapter.setFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    if (pendingFocusRunnable != null) {
                        listView.removeCallbacks(pendingFocusRunnable);
                    }
                    pendingFocusRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (v == null) {
                                return;
                            }
                            v.requestFocus();
                            if (v instanceof EditText) {
                                ((EditText) v).setSelection(((EditText) v).getText().length());
                            }
                        }
                    };
                    listView.postDelayed(pendingFocusRunnable, 500);
                    if (v instanceof EditText) {
                        // Remembering the field lets the smiley panel type into the row's input
                        // rather than the main one.
                        focusedInput = (EditText) v;
                    }
                }
            }
        });
        // Submits a rating for a message: the tag object chosen by comment_tag is looked up in
        // evaluateTags, and its Type and Name fields go out with the star text and an optional
        // comment.
        chatAdapter.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppMetaUtils.matchesMask(v.getId(), 1000)) return;
                try {
                    TalkEntry entry = (TalkEntry) v.getTag(R.id.style_click_wrap_data);
                    JSONObject tagObject = entry.msgTrans.evaluateTags.get(entry.msgTrans.comment_tag);
                    int tagId = tagObject.optInt("Type");
                    String tagName = tagObject.optString("Name");
                    String starStr = entry.msgTrans.comment_str;
                    String content = entry.msgTrans.comment_content == null ? "" : entry.msgTrans.comment_content;
                    viewModel.submitNote(tagId, tagName, starStr, content, entry);
                } catch (Throwable ex) {
                    // Any failure, such as a missing tag entry or null fields, is only logged, and
                    // nothing is submitted.
                    ex.printStackTrace();
                }
            }
        });
        chatAdapter.setContentClickListener(contentClickListener);
        // Checks in order: a message text naming an existing local file opens as a picture, then a
        // type 1 message with a link runs that link, then a big picture URL opens in the viewer.
        chatAdapter.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalkEntry talkEntry = (TalkEntry) v.getTag(R.id.style_click_wrap_data);
                if (talkEntry == null) {
                    return;
                }
                if (!TextUtils.isEmpty(talkEntry.msg) && new File(talkEntry.msg).exists()) {
                    ViewPictureActivity.start(MessageActivity.this, talkEntry.msg, "chat");
                    return;
                }
                if (talkEntry != null && talkEntry.msgTrans != null) {
                    if (talkEntry.msgTrans.messageType == 1 && !TextUtils.isEmpty(talkEntry.msgTrans.linkUrl)) {
                        handleNdAction(talkEntry.msgTrans.linkUrl);
                        return;
                    }
                    if (!TextUtils.isEmpty(talkEntry.msgTrans.bigPicture)) {
                        ViewPictureActivity.start(MessageActivity.this, talkEntry.msgTrans.bigPicture, "chat");
                        return;
                    }
                }
            }
        });
        // Notice conversations get no input bar at all.
        panelBottom.setVisibility(viewModel.isNotice() ? View.GONE : View.VISIBLE);

        // Resync the message list whenever the message data changes
        MessageDataManager.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                viewModel.syncMessages();
            }
        });
    }

    /**
     * Returns null when the uid extra is missing or empty, as with launch(), which gives the
     * system conversation; the other extras may be null.
     */
    private TalkEntry getTalkEntryFromIntent() {
        String uid = getIntent().getStringExtra(MessageActivity.uidKey);
        String header = getIntent().getStringExtra(MessageActivity.headerKey);
        String name = getIntent().getStringExtra(MessageActivity.nikeKey);
        String headerFrame = getIntent().getStringExtra(MessageActivity.headFrameKey);
        if (!TextUtils.isEmpty(uid)) {
            TalkEntry entry = new TalkEntry();
            entry.uid = uid;
            entry.headUrl = header;
            entry.nickName = name;
            entry.headFrameUrl = headerFrame;
            return entry;
        }
        return null;
    }

    /**
     * Whitespace-only text keeps the send button disabled.
     */
    private void updateSendButton(CharSequence s) {
        if (s.toString().trim().length() > 0) {
            sendBtn.setEnabled(true);
        } else {
            sendBtn.setEnabled(false);
        }
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MessageActivity.class));
    }

    /**
     * Opens the chat with a specific user; the uid must be non-empty for the other extras to be
     * used.
     */
    public static void launchWithUser(Activity activity, String uid, String header, String name, String headerFrame) {
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra(nikeKey, name);
        intent.putExtra(headerKey, header);
        intent.putExtra(uidKey, uid);
        intent.putExtra(headFrameKey, headerFrame);
        activity.startActivity(intent);
    }

    /**
     * A touch going down outside the input bar hides the keyboard, and the event is still
     * dispatched as normal afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(panelBottom, ev)) {
            KeyboardUtils.hideKeyboard(panelBottom);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the view's window position using strict bounds, so touches
     * exactly on an edge count as outside; views other than LinearLayout never count as outside.
     */
    public boolean isTouchOutside(View v, MotionEvent ev) {
        if (v == null || !(v instanceof LinearLayout)) return false;
        int[] l = new int[2];
        v.getLocationInWindow(l);
        int left = l[0];
        int top = l[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        // For a panel at top 1800 with height 200, y = 1900 is inside and y = 2000 is outside.
        return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
    }

    /**
     * The field is emptied before sending, and the text is sent untrimmed.
     */
    @OnClick(com.jr.changduxiaoshuo.R.id.btn_send)
    public void onViewClicked() {
        String message = smsEdit.getText().toString();
        smsEdit.setText("");
        viewModel.sendMessage(message);
    }

    /**
     * Guarded because initViews may have finished before the view model was created.
     */
    @Override
    protected void onPause() {
        if (viewModel != null) {
            viewModel.deleteConversation();
        }
        super.onPause();
    }

    @Override
    public int getLayoutId() {
        return com.jr.changduxiaoshuo.R.layout.act_message_layout;
    }

    /**
     * Hides the keyboard before the window goes away.
     */
    @Override
    public void finish() {
        KeyboardUtils.hideKeyboard(smsEdit);
        super.finish();
    }

    /**
     * Receives text from outside the main input, including the image path from the picker task,
     * and sends it as a message.
     */
    @Override
    public void onText(String text) {
        if (viewModel != null) {
            viewModel.sendMessage(text);
        }
    }

    public void resendMessage(TalkEntry talkEntry) {
        if (viewModel != null) {
            viewModel.resendMessage(talkEntry);
        }
    }

    /**
     * deleteObservers removes every observer of the shared MessageDataManager, not only the one
     * added in bindListeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageDataManager.getInstance().deleteObservers();
    }

    /**
     * Posted 100 ms after the keyboard is hidden so the panel opens once the keyboard is gone.
     */
    public Runnable showSmileyRunnable = new Runnable() {
        @Override
        public void run() {
            smileyView.setShow(true);
        }
    };

    /**
     * Resends a failed message only when the network check returns 0; otherwise a no-network toast
     * is shown.
     */
    private View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!AppMetaUtils.matchesMask(view.hashCode(), 1000)) return;
            TalkEntry talkEntry = (TalkEntry) view.getTag(R.id.style_click_wrap_data);
            if (talkEntry == null) {
                return;
            }
            if (DataPullover.checkCondition(DataPullover.Protocol.QT) == 0) {
                // sendSuccess -1 is set just before a resend and checked here, so repeated taps do
                // not resend the same entry twice.
                if (talkEntry.sendSuccess == -1) {
                    return;
                }
                talkEntry.sendSuccess = -1;
                chatAdapter.notifyDataSetChanged();
                resendMessage(talkEntry);
            } else {
                ToastUtils.showShortText(ResourceUtils.getString(R.string.no_net_toast));
            }
        }
    };

    /**
     * Acts on taps on message content: a view with no TalkEntry tag just closes the keyboard and
     * smiley panel, and entries without msgTrans are ignored.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                tag = v.getTag(R.id.style_click_wrap_data);
            }
            if (tag == null || !(tag instanceof TalkEntry)) {
                hideKeyboard();
                hideSmileyPanel();
                return;
            }
            TalkEntry entry = (TalkEntry) tag;
            if (entry.msgTrans == null) {
                return;
            }
            // Type 100 messages carry help and not-help votes next to their link; types 1, 2 and
            // 105 only follow their link; other types do nothing.
            switch (entry.msgTrans.messageType) {
                case 100:
                    if (v.getId() == com.jr.changduxiaoshuo.R.id.help) {
                        viewModel.voteMessage(entry, true);
                    } else if (v.getId() == com.jr.changduxiaoshuo.R.id.no_help) {
                        viewModel.voteMessage(entry, false);
                    } else {
                        handleNdAction(entry.msgTrans.linkUrl);
                    }
                    break;
                case 1:
                case 2:
                case 105:
                    handleNdAction(entry.msgTrans.linkUrl);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Points the smiley panel at the last focused field, or at smsEdit if none has taken focus.
     */
    public void attachSmileyInput() {
        if (focusedInput == null) {
            focusedInput = smsEdit;
        }
        smileyView.bindEditText(focusedInput);
    }

    /**
     * Delays focus and the keyboard by 100 ms, so they come after the smiley panel is closed in
     * the same click.
     */
    private void requestInputFocus() {
        if (focusedInput == null) {
            focusedInput = smsEdit;
        }
        focusedInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusedInput.requestFocus();
                KeyboardUtils.showKeyboard(focusedInput);
            }
        }, 100);
    }

    /**
     * Takes a photo only under the listed permissions; the camera choice in the picture pop-up
     * goes through MessagePermissions.checkAndRequest rather than calling this directly.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    protected void showImagePicker() {
        pictureSelector.takePhoto();
    }

    /**
     * Results are forwarded to MessagePermissions so a granted request can go on to
     * showImagePicker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MessagePermissions.onRequestResult(MessageActivity.this, requestCode, grantResults);
    }

    /**
     * Picker state is restored before the base class so a pending camera result can still be
     * handled after the activity is recreated.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (pictureSelector != null) {
            pictureSelector.restoreState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only successful results reach the picker; cancelled picks are dropped here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && pictureSelector != null) {
            pictureSelector.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (pictureSelector != null) {
            pictureSelector.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * Opens the same help address as the navigation bar button, without that button's extra check.
     */
    public void openHelpPage() {
        SimpleBrowserActivity.start(this
                , AppConfig.helpUrl + "?client_proid=" + AppConfig.productId + "");
    }

    /**
     * Handles the close-service, help, input, smiley-toggle and image buttons; a click is handled
     * only when the matchesMask check on the view id passes.
     */
    @OnClick({com.jr.changduxiaoshuo.R.id.close_service, com.jr.changduxiaoshuo.R.id.tv_help_info, com.jr.changduxiaoshuo.R.id.sms_edit, com.jr.changduxiaoshuo.R.id.chat_img_type_selected, com.jr.changduxiaoshuo.R.id.image_pick})
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (!AppMetaUtils.matchesMask(view.getId(), 1500)) return;
        switch (view.getId()) {
            case com.jr.changduxiaoshuo.R.id.close_service:
                viewModel.unblockUser();
                break;
            case com.jr.changduxiaoshuo.R.id.tv_help_info:
                openHelpPage();
                break;
            // Tapping the input while the smiley panel is open closes the panel and restores its
            // icon.
            case com.jr.changduxiaoshuo.R.id.sms_edit:
                if (smileyView.isSmileyVisible()) {
                    typeSelectImg.setImageResource(com.jr.changduxiaoshuo.R.drawable.icon_smiley_catch);
                    smileyView.setShow(false);
                }
                break;
            // Switches between keyboard and smiley panel: closing the panel refocuses the input,
            // while opening it hides the keyboard, binds the focused field and shows the panel
            // after a short delay, replacing any pending show.
            case com.jr.changduxiaoshuo.R.id.chat_img_type_selected:
                if (smileyView.isSmileyVisible()) {
                    typeSelectImg.setImageResource(com.jr.changduxiaoshuo.R.drawable.icon_smiley_catch);
                    requestInputFocus();
                    smileyView.setShow(false);
                } else {
                    typeSelectImg.setImageResource(R.drawable.icon_key_catch);
                    hideKeyboard();
                    attachSmileyInput();
                    view.removeCallbacks(showSmileyRunnable);
                    view.postDelayed(showSmileyRunnable, 100);
                }
                break;
            // Album picks go straight to the picker, while camera picks go through the permission
            // request first; the pop-up is dismissed after either choice.
            case com.jr.changduxiaoshuo.R.id.image_pick:
                ChoicePhotoPop choicePhotoPop = new ChoicePhotoPop(getContext(), ResourceUtils.getString(R.string.title_send_picture));
                choicePhotoPop.showPopup();
                choicePhotoPop.setOnChoiceListener(new ChoicePhotoPop.ChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        if (choice == ChoicePhotoPop.FROM_ALBUM) {
                            pictureSelector.pickImage();
                        }
                        if (choice == ChoicePhotoPop.FROM_PHOTO) {
                            MessagePermissions.checkAndRequest(MessageActivity.this);
                        }
                        choicePhotoPop.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }
}
