/*
 * Turns deep link strings into app actions. A Uri whose path is openwith and that carries a bookid
 * query either opens that book through an nd action or adds it to the shelf with a server request;
 * any other Uri runs its ndactionstr query through the activity. handleSavedDeepLink replays a
 * stored link before delegating to DynamicLinkHandler, and the linkHandled flag it sets there
 * stops later app link callbacks from acting. All report methods funnel into
 * reportAdEventWithDuration, which sends a request with the link content and source flags and does
 * not read the response.
 */
package com.tormelin.reader.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.LogFileUtils;
import com.tormelin.commonlib.utils.TestConfig;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.logging.LogUtils;
import com.tormelin.reader.ndaction.ReadOnLineNdAction;
import com.tormelin.reader.viewmodel.ShelfViewModel;

/**
 * DeepLink 处理工具类
 */
public class DeepLinkHelper {

    public static void openBook(BaseActivity activity, String friendlyParam, boolean needOpen) {
        if (needOpen) {
            // The book id is turned into a read action string, and the activity handles it like
            // any other nd action.
            String readItemAction = ReadOnLineNdAction.create(friendlyParam);

            activity.handleNdAction(readItemAction);
        } else {
            UrlBuilder urlBuilder = new UrlBuilder();
            // Without opening, the book is added to the shelf on the server. The shelf is reloaded
            // only on success and only when the activity is MainActivity; errors are ignored.
            urlBuilder.putParam("BookId", friendlyParam);

            String url = urlBuilder.buildUrlWithAction(ApiCodes.ADD_TO_SHELF);

            DataPuller.getInstance().pullData(url, new DataCallback<Void>() {
                @Override
                public void onData(String url, BaseData<Void> data) {
                    if (data.StatusCode == BaseData.SUCCESS_CODE) {
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).getViewModel(ShelfViewModel.class).loadShelf();
                        }
                    }
                }

                @Override
                public void onError(String url, int errorCode) {

                }
            }, new TypedDataParser(Void.class));
        }
    }

    public static final String resolveOpenWithBookId(BaseActivity context, String deepLinkStr) {
        // Acts on the link first and then returns getBookIdFromUri's result. If Uri.parse throws,
        // nothing is acted on and the result stays "".
        String result = "";
        Uri deepLinkUri = null;
        try {
            deepLinkUri = Uri.parse(deepLinkStr);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (deepLinkUri != null) {
            handleDeepLinkUri(context, deepLinkUri);
            result = getBookIdFromUri(deepLinkUri);
        }

        return result;
    }

    /**
     * 从 DeepLink URL 中提取 bookid（仅提取，不执行打开操作）
     * 
     * @param deepLinkStr DeepLink URL 字符串
     * @return bookid，如果提取失败则返回空字符串
     */
    public static String extractBookIdFromLink(String deepLinkStr) {
        // A pure lookup with no side effects, unlike resolveOpenWithBookId. Null or empty input
        // and parse failures both give "".
        if (StringUtil.isEmpty(deepLinkStr))
            return "";

        try {
            Uri deepLinkUri = Uri.parse(deepLinkStr);
            return getBookIdFromUri(deepLinkUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 从 URI 中提取 bookid 参数
     * 
     * @param deepLinkUri DeepLink URI
     * @return bookid，路径不是 openwith 时返回空字符串
     */
    public static String getBookIdFromUri(Uri deepLinkUri) {
        // Both path forms are accepted, so relative links without a leading slash also match. For
        // example, path /openwith with query bookid=42 gives "42". If the bookid query is absent,
        // the result is null, not "".
        if ("/openwith".equals(deepLinkUri.getPath()) || "openwith".equals(deepLinkUri.getPath())) {
            return deepLinkUri.getQueryParameter("bookid");
        }
        return "";
    }

    /**
     * 处理 DeepLink URI
     * 
     * @return true 表示已处理并执行了跳转，false 表示未处理
     */
    private static boolean handleDeepLinkUri(BaseActivity context, Uri deepLinkUri) {
        if ("/openwith".equals(deepLinkUri.getPath()) || "openwith".equals(deepLinkUri.getPath())) {
            String bookId = deepLinkUri.getQueryParameter("bookid");
            String needOpenStr = deepLinkUri.getQueryParameter("needOpen");

            // needOpen must be exactly "1" to open the book; any other value, or none, adds the
            // book to the shelf. An openwith link with an empty bookid falls through to the
            // ndactionstr check below.
            if (!StringUtil.isEmpty(bookId)) {
                openBook(context, bookId, "1".equals(needOpenStr));
                return true;
            }
        }

        final String ndAction = deepLinkUri.getQueryParameter("ndactionstr");
        if (TestConfig.getInstance().isDebug()) {
            LogFileUtils.writeLog("=============deeplink  ndaction=" + ndAction);
            LogUtils.log("=============deeplink  ndaction=" + ndAction);
        }
        // The nd action runs only when the activity is present and not finishing, and the return
        // value is whatever handleNdAction reports.
        if (!TextUtils.isEmpty(ndAction) && context != null && !context.isFinishing()) {
            return context.handleNdAction(ndAction);
        }
        return false;
    }

    /**
     * 处理已保存的深度链接，然后交给 {@link DynamicLinkHandler#handleDynamicLink} 处理应用链接回调。
     *
     * @param activity        当前 Activity
     * @param isFirstFirebase 是否为首次启动（为 true 时等待延迟深度链接）
     */
    public static void handleSavedDeepLink(BaseViewModelActivity activity,
            boolean isFirstFirebase) {
        // linkHandled is set true only when a saved link was acted on, and false when nothing was
        // saved. It is left unchanged when a saved link was present but not handled.
        String saved = AppConfigStore.getInstance().consumeDpLink();
        try {
            if (!TextUtils.isEmpty(saved)) {
                Uri uri = Uri.parse(saved);
                if (handleDeepLinkUri(activity, uri)) {
                    DynamicLinkHandler.linkHandled = true;
                    // bookId is "" when the handled link was an ndactionstr link.
                    String bookId = getBookIdFromUri(uri); 

                    reportAdEvent(bookId, saved);
                }
            } else {
                DynamicLinkHandler.linkHandled = false;
            }
        } catch (Throwable throwable) {
            // 忽略无法解析的链接
        }

        // Runs even when the saved link failed, so app link handling is always registered.
        DynamicLinkHandler.handleDynamicLink(activity, isFirstFirebase);
    }

    /**
     * 上报广告事件（默认 sdk=NONE，不区分来源）
     *
     * @param bookId  图书 ID
     * @param content 深度链接内容
     */
    public static void reportAdEvent(String bookId, String content) {
        // NONE is sent as sdk -1.
        reportAdEventBySdkType(bookId, content, AdSdkType.NONE.ordinal(), false, false);
    }

    /**
     * 上报广告事件（按广告来源，不需要 bookId）
     *
     * @param content   深度链接内容
     * @param sdkType   AdSdkType ordinal
     * @param isFirebase 是否来自 Firebase
     * @param isFbDeferred 是否为 Facebook 延迟深度链接
     */
    public static void reportAdEventBySdk(String content, int sdkType, boolean isFirebase, boolean isFbDeferred) {
        reportAdEventBySdkType(null, content, sdkType, isFirebase, isFbDeferred);
    }

    /**
     * 上报广告事件（按广告来源细分）
     *
     * @param bookId       图书 ID（无则传 null）
     * @param content      深度链接内容
     * @param sdkType      AdSdkType ordinal，映射: FACEBOOK=0, ADMOB=1, APPSFLYER=2
     * @param isFirebase   是否来自 Firebase
     * @param isFbDeferred 是否为 Facebook 延迟深度链接
     */
    public static void reportAdEventBySdkType(String bookId, String content, int sdkType, boolean isFirebase,
            boolean isFbDeferred) {
        reportAdEventWithDuration(bookId, content, sdkType, isFirebase, isFbDeferred, 0);
    }

    /**
     * 上报广告事件（含耗时信息）
     *
     * @param bookId       图书 ID（无则传 null）
     * @param content      深度链接内容
     * @param sdkType      AdSdkType ordinal，映射: FACEBOOK=0, ADMOB=1, APPSFLYER=2
     * @param isFirebase   是否来自 Firebase
     * @param isFbDeferred 是否为 Facebook 延迟深度链接
     * @param duration     深度链接回调耗时（秒）
     */
    public static void reportAdEventWithDuration(String bookId, String content, int sdkType,
                                                   boolean isFirebase, boolean isFbDeferred, float duration) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("Content", content);

        // The ordinal is mapped back to a known enum value and then to a fixed code, so the sdk
        // value sent does not depend on enum order. For example, the APPSFLYER ordinal sends 2,
        // and any unknown value sends -1.
        AdSdkType adSdkType = AdSdkType.FACEBOOK.ordinal() == sdkType ? AdSdkType.FACEBOOK
                : (AdSdkType.ADMOB.ordinal() == sdkType ? AdSdkType.ADMOB
                        : (AdSdkType.APPSFLYER.ordinal() == sdkType ? AdSdkType.APPSFLYER : AdSdkType.NONE));

        int adsdk;
        if (adSdkType == AdSdkType.FACEBOOK) {
            adsdk = 0;
        } else if (adSdkType == AdSdkType.ADMOB) {
            adsdk = 1;
        } else if (adSdkType == AdSdkType.APPSFLYER) {
            adsdk = 2;
        } else {
            adsdk = -1;
        }
        builder.putParam("sdk", adsdk);

        // 有 bookId 时才附带 bookid 字段
        if (!StringUtil.isEmpty(bookId)) {
            builder.putParam("bookid", bookId);
        }

        // Booleans are sent as 1 or 0, and Duration is the caller's value in seconds.
        builder.putParam("isfirebase", isFirebase ? 1 : 0);
        builder.putParam("IsFbDeferred", isFbDeferred ? 1 : 0);
        builder.putParam("Duration", duration);

        String url = builder.buildUrlWithAction(1029);

        // No callback or parser is given, so the response is not read here.
        DataPuller.getInstance().pullData(url, null, null);
    }
}
