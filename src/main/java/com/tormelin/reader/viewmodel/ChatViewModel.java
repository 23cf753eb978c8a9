/*
 * Keeps one conversation between the local user and a peer, backed by a TalkCache keyed by the
 * local uid and exposed to the UI through lazily created LiveData holders. Pages are read from the
 * cache into the message list, and locally created entries are prepended to that list so they show
 * at once. Sending runs uploadAndSend, then sendToServer posts action 41000 and, on success,
 * reloads from the cache and runs syncMessages, which pulls action 3011, stores the result and
 * reloads again. For the official peer, initOfficialChat also fetches host problems and a welcome
 * word. A timer posts a refresh trigger from construction until onCleared.
 */
package com.tormelin.reader.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.message.GetHostProblemResponse;
import com.tormelin.beandata.message.WelcomeWordResponse;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.cache.TalkCache;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.http.UrlFormEncoder;
import com.tormelin.reader.utils.TimeUtils;
import com.tormelin.reader.message.data.MsgDataHelper;
import com.tormelin.reader.message.data.MsgUtils;
import com.tormelin.reader.net.ResponseParser;
import com.tormelin.reader.net.response.Response_3011;
import com.tormelin.reader.net.response.SendMessageResponse;
import com.tormelin.reader.talk.MessageConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatViewModel extends ViewModel {
    private TalkEntry selfEntry;
    private TalkEntry peerEntry;

    /**
     * Keyed by the local user's uid; reloadTalkDb replaces it with a fresh instance for the same
     * uid.
     */
    private TalkCache talkDb;
    /**
     * Advanced by nextPageOffset before every load, so successive loads pass 20, 40, 60 and so on.
     */
    private int pageOffset = 0;
    private int pageSize = 20;

    /**
     * Main list shown by the UI; index 0 holds the newest entry, since insertLocalMessage prepends
     * there and showWelcomeWord compares new times against that element.
     */
    private MutableLiveData<List<TalkEntry>> messages;
    private MutableLiveData<List<TalkEntry>> latestMessages;
    private MutableLiveData<Boolean> refreshTrigger;
    private MutableLiveData<String> toastMessage;
    private MutableLiveData<GetHostProblemResponse> hostProblem;
    private MutableLiveData<Boolean> customerServiceOnline;
    /**
     * Started in the constructor and cancelled in onCleared, so it keeps posting until the view
     * model is cleared.
     */
    private Timer refreshTimer;
    public final int refreshIntervalMs = 20000;

    /**
     * The first page is loaded before the timer starts; a start delay of 0 means the first refresh
     * trigger is posted right away, then once every refreshIntervalMs (20000 ms).
     */
    public ChatViewModel(TalkEntry self,TalkEntry peer){
        this.selfEntry = self;
        this.peerEntry = peer;
        talkDb = new TalkCache(self.uid);
        loadMessages(false);
        // 启动定时器
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 定时刷新
                getRefreshTrigger().postValue(true);
            }
        }, 0, refreshIntervalMs);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (refreshTimer != null) {
            // Stops further trigger posts; without this the timer thread would keep posting after
            // the view model is gone.
            refreshTimer.cancel();
        }
    }


    /**
     * True only when a peer exists and its uid equals MsgUtils.systemUid ignoring case;
     * initOfficialChat applies the same test.
     */
    public boolean isCustomerService(){
        boolean result = false;
        if (peerEntry != null){
            result = peerEntry.uid.equalsIgnoreCase(MsgUtils.systemUid);
        }
        return result;
    }

    /**
     * Like the other getters below, creates its holder on first use, so observers and setters may
     * call these in any order.
     */
    public MutableLiveData<Boolean> getCustomerServiceOnline(){
        if (customerServiceOnline == null){
            customerServiceOnline = new MutableLiveData<>();
        }
        return customerServiceOnline;
    }

    public MutableLiveData<GetHostProblemResponse> getHostProblem() {
        if (hostProblem == null){
            hostProblem = new MutableLiveData<>();
        }
        return hostProblem;
    }

    public MutableLiveData<String> getToastMessage(){
        if (toastMessage == null){
            toastMessage = new MutableLiveData<>();
        }
        return toastMessage;
    }

    public MutableLiveData<List<TalkEntry>> getLatestMessages(){
        if (latestMessages == null){
            latestMessages = new MutableLiveData<>();
        }
        return latestMessages;
    }

    public MutableLiveData<Boolean> getRefreshTrigger(){
        if (refreshTrigger == null){
            refreshTrigger = new MutableLiveData<>();
        }
        return refreshTrigger;
    }

    public MutableLiveData<List<TalkEntry>> getMessages(){
        if (messages == null){
            messages = new MutableLiveData<>();
        }
        return messages;
    }

    /**
     * pageOffset is not reset here, so this load asks for the next offset in the sequence.
     */
    public void reloadTalkDb(){
        talkDb = new TalkCache(selfEntry.uid);
        loadMessages(false);
    }

    /**
     * Does nothing unless the peer is the system uid; then shows the official hint and starts both
     * the host-problem and the welcome-word requests.
     */
    public void initOfficialChat(){
        if (peerEntry != null && peerEntry.uid.equalsIgnoreCase(MsgUtils.systemUid)){
            getToastMessage().setValue(ResourceUtils.getString(R.string.official_hint));
            fetchHostProblem();
            fetchWelcomeWord();
        }
    }

    /**
     * Same check as isCustomerService but against MsgUtils.systemAppId.
     */
    public boolean isNotice(){
        boolean result = false;
        if (peerEntry != null){
            result = peerEntry.uid.equalsIgnoreCase(MsgUtils.systemAppId);
        }
        return result;
    }

    /**
     * Only a response with at least one message changes anything: the messages are converted,
     * inserted, and the list is reloaded once the insert reports back. Errors and empty responses
     * are ignored.
     */
    public void syncMessages(){
        UrlBuilder urlBuilder = new UrlBuilder(false);
        String url = urlBuilder.buildUrlWithAction(3011);

        DataPuller.getInstance().pullData(url, new com.tormelin.apilib.data.DataCallback() {
            @Override
            public void onPulled(String url, Object base) {
                Response_3011 responseData = (Response_3011) base;
                saveMessages(url,responseData);
            }

            @Override
            public void onError(String url, int tag) {
            }

            public void saveMessages(String url, Response_3011 responseData) {
                if (responseData != null && responseData.msgList != null && responseData.msgList.size() > 0) {
                    talkDb.insertMessagesWithCallback(new com.tormelin.commonlib.db.cache.Callback<Integer>() {
                        @Override
                        public void onResult(Integer result) {
                            loadMessages(false);
                        }
                    }, MessageConverter.toTalkEntries(responseData.msgList));
                }
            }


        }, new ResponseParser(Response_3011.class));
    }

    public void deleteConversation(){
        // Hands the peer to TalkCache.markAsRead; the overload below instead passes the peer to
        // countMessages and reports through the given callback.
        talkDb.markAsRead(peerEntry);
    }

    public void deleteConversation(Callback<Integer> callback){
        talkDb.countMessages(peerEntry, callback);
    }

    /**
     * Reads from the cache without touching the LiveData; the result arrives only through the
     * callback.
     */
    public void queryMessages(Callback<List<TalkEntry>> callback){
        talkDb.loadVisibleMessages(callback);
    }

    /**
     * Loads one page for the peer at the next offset, marks display flags, updates the online
     * state from the page's first entry, then publishes to messages or latestMessages depending on
     * isLatest.
     */
    public void loadMessages(boolean isLatest) {
        talkDb.loadMessages(peerEntry, nextPageOffset(), new com.tormelin.commonlib.db.cache.Callback<List<TalkEntry>>() {
            @Override
            public void onResult(List<TalkEntry> result) {
                MsgUtils.parseMsgTransforms(result);
                // The last entry of a non-empty page always gets showTime, so the page ends with a
                // visible timestamp.
                if (result.size() > 0) {
                    TalkEntry tempLast = result.get(result.size() - 1);
                    if (tempLast != null) {
                        tempLast.showTime = true;
                    }

                    // 判断是否有特定类型的消息
                    TalkEntry first = result.get(0);
                    // Only the first entry is inspected: a MessageType 103 tag sets the online
                    // flag true and 104 sets it false; if both are present the 104 check runs
                    // second and wins.
                    if (first != null && first.msg.contains(MsgDataHelper.getFullTagString("MessageType", 103)) ){
                        getCustomerServiceOnline().setValue(true);
                    }

                    if (first != null && first.msg.contains(MsgDataHelper.getFullTagString("MessageType", 104))) {
                        getCustomerServiceOnline().setValue(false);
                    }
                }
                // 更新UI
                if (isLatest) {
                    getLatestMessages().setValue(result);
                } else {
                    getMessages().setValue(result);
                }
            }
        });
    }

    /**
     * Subtracts the app's timezone offset only when the is_use_utc_time_zone resource is true; for
     * an offset of 28800 s that is 28,800,000 ms taken off the device clock.
     */
    public long getServerTime() {
        long timezoneOffset = 0;
        if (ResourceUtils.getBoolean2(R.bool.is_use_utc_time_zone)) {
            timezoneOffset = AppMetaUtils.getTimezoneOffsetSeconds() * 1000L;
        }
        return System.currentTimeMillis() - timezoneOffset;
    }

    /**
     * Adds before returning, so the very first call yields 20, not 0.
     */
    public int nextPageOffset(){
        pageOffset += pageSize;
        return pageOffset;
    }

    /**
     * Sets the same list again so observers are notified after entries were changed in place.
     */
    public void refreshMessages() {
        List<TalkEntry> result = getMessages().getValue();
        getMessages().setValue(result);
    }

    /**
     * Builds a local welcome entry from the peer's profile, prefers server times from the
     * response, and inserts it only when there is a word and the current newest message is more
     * than five minutes older.
     */
    private void showWelcomeWord(WelcomeWordResponse welcomeWordResponse) {
        String pattern = MsgUtils.dateFormat;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String currentTime = sdf.format(new Date(getServerTime()));
        // timeStamp is parsed back from the formatted string, so it carries only the precision of
        // MsgUtils.dateFormat.
        long timeStamp = TimeUtils.parse(currentTime,pattern);

        // 构造欢迎词消息
        TalkEntry talkEntry = new TalkEntry();
        talkEntry.uid = peerEntry.uid;
        talkEntry.nickName = peerEntry.nickName;
        talkEntry.headUrl = peerEntry.headUrl;
        talkEntry.isRead = true;
        talkEntry.isReply = false;

        String welcomeWord = "";
        // The word stays empty when the response is null or an agent is online, and then nothing
        // is inserted.
        if (welcomeWordResponse != null && !welcomeWordResponse.isOnCustomerService){
            welcomeWord = welcomeWordResponse.word;
        }

        // 优先使用服务器时间
        if (welcomeWordResponse != null ){
            // An empty ts or a non-positive ts2 keeps the locally derived value.
            currentTime = TextUtils.isEmpty(welcomeWordResponse.ts) ? currentTime : welcomeWordResponse.ts;
            timeStamp = welcomeWordResponse.ts2 > 0L ? welcomeWordResponse.ts2 : timeStamp;
        }

        if (!TextUtils.isEmpty(welcomeWord) ){
            List<TalkEntry> value = getMessages().getValue();
            // With an empty or unloaded list the word is inserted directly; otherwise, for
            // example, a newest message at 10:00:00 and currentTime 10:04:00 gives a 4-minute gap
            // and returns without inserting.
            if(value != null && value.size() > 0){
                TalkEntry firstItem = value.get(0);
                boolean shouldShow = isTimeGapExceeded(firstItem,currentTime);
                if (!shouldShow){
                    // 防止重复发送欢迎词
                    return;
                }
            }

            MsgDataHelper.addOrUpdateTitleTag(talkEntry, welcomeWord);
            MsgDataHelper.addOrUpdateMessageTypeTag(talkEntry,100);
            talkEntry.sendSuccess = 1;
            talkEntry.showTime = true;
            talkEntry.ts = currentTime;
            talkEntry.ts2 = timeStamp;
            // ts_long sits one below ts2, the same relation sendToServer sets after a send.
            talkEntry.ts_long = timeStamp - 1;
            talkEntry.msgId_s = 0;

            // Stored in the cache and also prepended to the live list, so it shows without a
            // reload.
            talkDb.insertMessages(talkEntry);
            insertLocalMessage(talkEntry);
        }
    }

    /**
     * Skips building a new entry; an entry whose msgId is above 0 is not inserted into the cache
     * again by sendToServer.
     */
    public void resendMessage(TalkEntry entry) {
        uploadAndSend(entry);
    }

    /**
     * Creates an outgoing entry stamped with the adjusted time, shows it at once, copies the
     * peer's routing fields, then hands it to uploadAndSend.
     */
    public void sendMessage(String content) {
        String pattern = MsgUtils.dateFormat;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String currentTime = sdf.format(new Date(getServerTime()));

        // 存入本地内存
        TalkEntry talkEntry = new TalkEntry();
        talkEntry.uid = peerEntry.uid;
        talkEntry.nickName = peerEntry.nickName;
        talkEntry.headUrl = peerEntry.headUrl;
        talkEntry.isRead = true;
        talkEntry.isReply = true;
        talkEntry.msg = content;
        talkEntry.sendSuccess = 1;
        talkEntry.showTime = false;
        talkEntry.ts = currentTime;
        talkEntry.ts_long = TimeUtils.parse(talkEntry.ts,pattern);
        // ts2 is one above ts_long, e.g. ts_long 1000 gives ts2 1001.
        talkEntry.ts2 = talkEntry.ts_long + 1L;

        // Shown before the peer fields below are copied and before any network work starts.
        insertLocalMessage(talkEntry);

        // 发送
        talkEntry.act = peerEntry.act;
        talkEntry.type = peerEntry.type;
        talkEntry.msgId = peerEntry.msgId;
        talkEntry.msgId_s = peerEntry.msgId;
        talkEntry.isVip = peerEntry.isVip;

        uploadAndSend(talkEntry);
    }

    /**
     * An entry whose msg names an existing file is treated as an image; any other msg is sent as
     * text straight away on the calling thread.
     */
    private synchronized void uploadAndSend(TalkEntry talkEntry) {
        File file = new File(talkEntry.msg);
        boolean isExistFile = file.exists();
        if (isExistFile) {
            // 文件上传
            new AsyncTask<Void, Void, byte[]>() {
                @Override
                protected byte[] doInBackground(Void... voids) {
                    Bitmap bitmap = null;
                    byte[] imageBytes = null;
                    try {
                        // On any exception imageBytes stays null, or keeps the raw JPEG bytes if
                        // only the form encoding fails; a null result makes sendToServer treat the
                        // entry as text.
                        bitmap = BitmapFactory.decodeStream(AppConfig.appContext.getContentResolver().openInputStream(Uri.fromFile(new File(talkEntry.msg))));
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        imageBytes = bos.toByteArray();
                        imageBytes = UrlFormEncoder.encode(new UrlFormEncoder.FormField("Image",imageBytes));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        BitmapUtils.recycleBitmap(bitmap);
                    }
                    return imageBytes;
                }

                @Override
                protected void onPostExecute(byte[] result) {
                    // Runs on the main thread after the background encode, so sendToServer and its
                    // cache and LiveData calls start there.
                    sendToServer(talkEntry, result);
                }
            }.executeOnExecutor(NetExecutors.getExecutor());

        } else {
            sendToServer(talkEntry, null);
        }
    }

    /**
     * Builds the action 41000 request, inserts a new entry into the cache, posts with the optional
     * file body, and on the reply rewrites the entry's send state and times.
     */
    private void sendToServer(TalkEntry talkEntry, byte[] file) {

        // 调用服务器的发本地消息到服务器的接口
        final UrlBuilder urlBuilder = new UrlBuilder(false);

        urlBuilder.putParam("ToUserId",peerEntry.uid);//ct:string,comment:接收消息的用户id

        String message = "";
        // Text is stripped of HTML markup; for a file upload the message stays empty.
        if (file == null) {
            message =  Html.fromHtml(talkEntry.msg).toString();
        }

        urlBuilder.putParam("Message",message);//ct:string,comment:消息内容，如果是文件传空

        urlBuilder.putParam("ClientId", AppConfigStore.getUuid());

        // 补充chatguid
        if (talkEntry.msgTrans != null && !TextUtils.isEmpty(talkEntry.msgTrans.chatGuid)){
            urlBuilder.putParam("ChatGuid", talkEntry.msgTrans.chatGuid);
        }

        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        // Today's date in the device calendar, not getServerTime, is compared with the date stored
        // under "sendDate"; the first send of each date stores today and reports DayFirst 1, later
        // sends the same day report 0. With no stored date the default empty string differs from
        // today, so the first send ever also counts.
        String today = simpleDateFormat.format(Calendar.getInstance().getTime());

        boolean isDayFirst = false;
        try {
            SharedPreferences preferences = AppConfig.appContext.getSharedPreferences("sms",
                    Context.MODE_PRIVATE);
            String lastSendDate = preferences.getString("sendDate", "");
            if (lastSendDate != null){
                isDayFirst = !lastSendDate.equalsIgnoreCase(today);
            }
            if (isDayFirst){
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("sendDate", today);
                editor.apply();
            }
        }catch (Throwable th){
            th.printStackTrace();
        }

        urlBuilder.putParam("DayFirst",isDayFirst ? 1 : 0);

        String url = urlBuilder.buildUrlWithAction(41000);

        // Only entries that have no msgId yet are inserted before posting.
        if (talkEntry.msgId <= 0){
            talkDb.insertMessages(talkEntry);
        }

        // 提交消息到服务器
        DataPuller.getInstance().pullData4Post(url, null, new com.tormelin.apilib.data.DataCallback() {
            @Override
            public void onPulled(String url, Object base) {
                SendMessageResponse resultData = (SendMessageResponse) base;
                handleSendResponse(url,resultData);
            }

            public void handleSendResponse(String url,SendMessageResponse response){
                // Only resultState 10000 counts as success; anything else marks the entry as
                // failed.
                if (response.resultState == 10000) {
                    // 发送成功
                    talkDb.loadMessagePage(peerEntry, 2, new Callback<List<TalkEntry>>() {
                        @Override
                        public void onResult(List<TalkEntry> result) {
                            boolean showTime = true;
                            if (result != null ){
                                if (result.size() > 1){
                                    showTime = isTimeGapExceeded(result.get(1), response.ts);
                                }
                                if (result.size() > 0){
                                    talkEntry.msgId = result.get(0).msgId;
                                }
                            }
                            talkEntry.showTime = showTime;
                            if (TextUtils.isEmpty(response.ts)) {
                                // 获取当前时间
                                String pattern = MsgUtils.dateFormat;
                                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                                talkEntry.ts = sdf.format(new Date(getServerTime()));
                            } else {
                                talkEntry.ts = response.ts;
                            }

                            talkEntry.ts_long = TimeUtils.parse(talkEntry.ts, MsgUtils.dateFormat);
                            // A positive server ts2 wins; otherwise ts2 follows row 0, e.g. row 0
                            // ts2 5000 gives ts2 5001 and ts_long 5000. With no server ts2 and no
                            // rows, ts_long stays as parsed from ts.
                            if (response.ts2 > 0L) {
                                talkEntry.ts2 = response.ts2;
                                talkEntry.ts_long = talkEntry.ts2 - 1;
                            } else {
                                if (result != null && !result.isEmpty()){
                                    talkEntry.ts2 = result.get(0).ts2 + 1L;
                                    talkEntry.ts_long = talkEntry.ts2 - 1;
                                }
                            }

                            talkEntry.sendSuccess = 1;
                            // Both outcomes pass the entry to talkDb.deleteMessage after setting
                            // sendSuccess, then re-notify the list.
                            talkDb.deleteMessage(talkEntry);
                            refreshMessages();
                            syncMessages();
                        }
                    });
                } else {
                    // 发送失败
                    talkEntry.sendSuccess = 0;
                    talkDb.deleteMessage(talkEntry);
                    refreshMessages();
                }
            }

            @Override
            public void onError(String url, int tag) {
                // A network error toasts directly, then marks the entry failed the same way as a
                // rejected reply.
                ToastUtils.showShortText(ResourceUtils.getString(R.string.no_net_toast));

                // 发送失败
                talkEntry.sendSuccess = 0;
                talkDb.deleteMessage(talkEntry);
                refreshMessages();
            }
        }, file, new ResponseParser<>(SendMessageResponse.class));
    }

    /**
     * Does nothing while the list has not been loaded yet, so an entry created before the first
     * load is not shown from here.
     */
    private void insertLocalMessage(TalkEntry talkEntry) {
        List<TalkEntry> result = getMessages().getValue();
        if (result != null) {
            result.add(0, talkEntry);
            MsgUtils.parseMsgTransforms(result);
            // 更新UI
            getMessages().setValue(result);
        }
    }

    /**
     * Parses both times as yyyy-MM-dd HH:mm:ss and requires strictly more than 300000 ms: 10:00:00
     * to 10:05:01 is true, exactly 10:05:00 is false. A null or unparsable time, or a null item,
     * gives false.
     */
    public boolean isTimeGapExceeded(TalkEntry existingItem, String newItemTimestamp) {
        try {
            String existingTimestamp = existingItem.ts;

            // 定义时间格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // 转换时间戳为Date对象
            Date existingDate = sdf.parse(existingTimestamp);
            Date newDate = sdf.parse(newItemTimestamp);

            // 计算时间差（毫秒）
            long difference = newDate.getTime() - existingDate.getTime();

            // 时间差是否超过5分钟（5分钟 = 5 * 60 * 1000毫秒）
            long fiveMinutesInMillis = 5 * 60 * 1000;
            return difference > fiveMinutesInMillis;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Action 41005; the result is published only on a success status, and errors are ignored.
     */
    public void fetchHostProblem(){
        UrlBuilder urlBuilder = new UrlBuilder();
        String url = urlBuilder.buildUrlWithAction( 41005);

        DataPuller.getInstance().pullData(url,new DataCallback<GetHostProblemResponse>(){

            @Override
            public void onData(String url, BaseData<GetHostProblemResponse> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE){
                    GetHostProblemResponse response = data.get();
                    getHostProblem().setValue(response);
                }
            }

            @Override
            public void onError(String url, int tag) {
            }

        }, new TypedDataParser<>(GetHostProblemResponse.class));

    }

    /**
     * Action 41006; on success the welcome word is handled before the online flag is published
     * from the same response.
     */
    public void fetchWelcomeWord(){
        UrlBuilder urlBuilder = new UrlBuilder();
        String url = urlBuilder.buildUrlWithAction( 41006);

        DataPuller.getInstance().pullData(url,new DataCallback<WelcomeWordResponse>(){

            @Override
            public void onData(String url, BaseData<WelcomeWordResponse> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE){
                    WelcomeWordResponse welcomeWordResponse = data.get();
                    showWelcomeWord(welcomeWordResponse);

                    getCustomerServiceOnline().setValue(welcomeWordResponse.isOnCustomerService);
                }
            }

            @Override
            public void onError(String url, int tag) {
            }

        }, new TypedDataParser<>(WelcomeWordResponse.class));
    }

    /**
     * Sends action 41009 with the entry's time, remark, tag string and type; on success the entry
     * gets a vote note built from displayName and vote tag 1, is persisted through updateEntry and
     * the list is re-notified, otherwise the server description is toasted.
     */
    public void submitNote(int type,String displayName,String tagStr,String remarkContent, TalkEntry entry){
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("time", entry.ts);
        urlBuilder.putParam("remark",remarkContent);//ct:string,comment:备注
        urlBuilder.putParam("tagStr",tagStr);//ct:string,comment:标签
        urlBuilder.putParam("type",type);
        String url = urlBuilder.buildUrlWithAction( 41009);

        DataPuller.getInstance().pullData(url,new DataCallback<Void>(){

            @Override
            public void onData(String url, BaseData<Void> data) {
                if (data!= null){
                    if (BaseData.SUCCESS_CODE == data.StatusCode){
                        String content = String.format(ResourceUtils.getString(R.string.format_comment_official),displayName);
                        MsgDataHelper.addOrUpdateVoteNoteTag(entry,content);
                        MsgDataHelper.addOrUpdateVoteTag(entry,1);
                        updateEntry(entry);

                        // 刷新
                        refreshMessages();
                    }else{
                        ToastUtils.showShortText(data.Description);
                    }
                }
            }

            @Override
            public void onError(String url, int tag) {
            }

        }, new TypedDataParser<Void>(Void.class));
    }

    /**
     * Callers use this after changing an entry's tags; it only forwards the entry to
     * talkDb.deleteMessage.
     */
    public void updateEntry(TalkEntry entry){
        talkDb.deleteMessage(entry);
    }

    /**
     * Returns early when the entry already has a non-zero vote; otherwise sends action 41007 with
     * IsUp 1 or 0 and, on success, tags the entry 1 or -1, persists it, shows the matching toast
     * and re-notifies the list.
     */
    public void voteMessage(TalkEntry entry,boolean vote){
        if (entry.msgTrans.vote != 0){
            return;
        }

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("replyId",entry.msgTrans.replyId);//ct:int4,comment:问题ReplyId
        urlBuilder.putParam("IsUp",vote ? 1 : 0);//ct:int2,comment:是否喜欢赞（1点赞，0点踩）
        String url = urlBuilder.buildUrlWithAction( 41007);

        DataPuller.getInstance().pullData(url,new DataCallback<Void>(){

            @Override
            public void onData(String url, BaseData<Void> data) {
                if (BaseData.SUCCESS_CODE == data.StatusCode){
                    MsgDataHelper.addOrUpdateVoteTag(entry,vote ? 1 : -1);
                    updateEntry(entry);

                    int message = vote ? R.string.up_vote_message : R.string.down_vote_message;
                    ToastUtils.showTopRes(message);

                    // 刷新
                    List<TalkEntry> result = getMessages().getValue();
                    getMessages().setValue(result);
                }
            }

            @Override
            public void onError(String url, int tag) {
            }

        }, new TypedDataParser<Void>(Void.class));
    }

    /**
     * Action 41008; on success resyncs messages and sets the online flag false, otherwise toasts
     * the server description.
     */
    public void unblockUser(){
        UrlBuilder urlBuilder = new UrlBuilder();
        String url = urlBuilder.buildUrlWithAction( 41008);

        DataPuller.getInstance().pullData(url,new DataCallback<Void>(){

            @Override
            public void onData(String url, BaseData<Void> data) {
                if (BaseData.SUCCESS_CODE == data.StatusCode){
                    syncMessages();
                    getCustomerServiceOnline().setValue(false);
                }else{
                    ToastUtils.showShortText(data.Description);
                }
            }

        }, new TypedDataParser<Void>(Void.class));
    }
}
