/*
 * Turns ndaction: script strings into requests and runs them through action subclasses.
 * NdActionRequest.parse splits a script such as ndaction:name(k=v&...) into a lower-cased action
 * name and a parameter map. createNdAction maps that name to a class through the nd_action raw
 * properties table, instantiates it and binds an Activity. execute then calls one of two
 * shouldUrlLoading overrides, depending on whether a WebView is present. The properties table is
 * loaded once and shared by all lookups.
 */
package com.tormelin.commonlib.action;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.BaseActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public abstract class NdAction {

    /**
     * success
     */
    public static final int ACTION_RESULT_SECCUSS = 0;

    /**
     * fail
     */
    public static final int ACTION_RESULT_FAIL = -1;

    /**
     * no sdcard.
     */
    public static final int ACTION_RESULT_NO_SD_CARD = -2;

    /**
     * sdcard is full.
     */
    public static final int ACTION_RESULT_SD_CARD_IS_FULL = -3;

    /**
     * file is not exist.
     */
    public static final int ACTION_RESULT_FILE_IS_NOT_EXIST = -4;

    public static final int ACTION_RESULT_URL_ENTITY_IS_EMPTY = -5;

    public static final int ACTION_RESULT_SMS_SEND_FAIL = -6;

    /** 充值成功*/
    public static final int ACTION_RECHARGE_SUCCESS_WHAT = 10000;


    public static final String ND_ACTION = "ndaction:";


    /**
     * Host set by createNdAction; when it is null or not a BaseActivity, showLoading and
     * hideLoading do nothing.
     */
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    /**
     * Walks the getParent chain to the outermost Activity, for actions hosted in an embedded child
     * Activity; activity must be non-null.
     */
    public Activity getToppestActivity() {
        Activity parentActivity = activity;
        while (parentActivity.getParent() != null) {
            parentActivity = parentActivity.getParent();
        }
        return parentActivity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public abstract String getActionType();

    /**
     * Returns an ACTION_RESULT_* code, and the dispatcher counts only ACTION_RESULT_SECCUSS as
     * handled. With a WebView the url is trimmed and the WebView variant runs; otherwise the
     * request-only variant runs. A null request yields ACTION_RESULT_URL_ENTITY_IS_EMPTY.
     */
    public final int execute(WebView view, NdActionRequest request, NdActionHandler handler) {
        int result = ACTION_RESULT_URL_ENTITY_IS_EMPTY;
        if (request != null) {
            if (view != null) {
                String url = request.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    request.setUrl(url.trim());
                }
                result = shouldUrlLoading(view, request, handler);
            } else {
                result = shouldUrlLoading(request, handler);
            }
        }
        return result;
    }

    public final int execute(NdActionRequest request) {
        Activity activity = getActivity();
        int result = execute(null, request, null);
        return result;
    }

    /**
     * Both default variants report failure, so a subclass must override the variant it is reached
     * through, or dispatch falls back to the UrlLoadInterceptor.
     */
    protected int shouldUrlLoading(WebView view, NdActionRequest request, NdActionHandler handler) {
        return ACTION_RESULT_FAIL;
    };

    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        return ACTION_RESULT_FAIL;
    };

    private static Properties actionProperties;

    /**
     * Loads R.raw.nd_action on the first call only, so AppConfig.appContext must be set by then.
     * If loading throws, the empty table is kept and never retried, and every lookup returns null.
     */
    public synchronized static String getActionClassName(String actionName) {
        if (actionProperties == null) {
            actionProperties = new Properties();
            InputStream input = null;
            try {
                input = AppConfig.appContext.getResources().openRawResource(R.raw.nd_action);
                actionProperties.load(input);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return actionProperties.getProperty(actionName);
    }

    /**
     * Returns null for an empty or unmapped name. The mapped class must be an NdAction subclass
     * with a no-argument constructor; loading, instantiation and cast failures propagate to the
     * caller.
     */
    public static NdAction createNdAction(Activity activity, String actionName) throws Throwable {
        NdAction action = null;
        if (!TextUtils.isEmpty(actionName)) {
            String className = getActionClassName(actionName);
            if (!TextUtils.isEmpty(className)) {
                Class<?> classType = NdAction.class.getClassLoader() != null ?
                        NdAction.class.getClassLoader().loadClass(className) :
                        Class.forName(className);
                action = (NdAction) classType.newInstance();
                action.setActivity(activity);
            }
        }
        return action;
    }

    /**
     * prefix must be non-null whenever urlEntity is non-empty; parse guarantees this by
     * substituting ND_ACTION.
     */
    public static boolean isScriptNdAction(String urlEntity, String prefix) {
        boolean isNdAction = false;
        if (!TextUtils.isEmpty(urlEntity)) {
            isNdAction = urlEntity.startsWith(prefix);
        }
        return isNdAction;
    }

    public static boolean isSupportNdAction(String actionName) {
        String className = getActionClassName(actionName);
        return !TextUtils.isEmpty(className);
    }

    public static class NdActionRequest {

        public static final String KEY_ACTION = "action";
        public static final String KEY_URL = "url";

        private String actionName;
        private String url;
        private String raw;

        private Bundle extras;
        private Map<String, String> params = new HashMap<String, String>(32);

        public NdActionRequest(String raw) {
            this.raw = raw;
        }

        /**
         * Also stores the name and url under KEY_ACTION and KEY_URL, so they appear in getParams
         * and toActionString. raw stays null, so equals falls back to identity.
         */
        public NdActionRequest(String actionName, String url) {
            this.actionName = actionName;
            this.url = url;
            params.put(KEY_ACTION, actionName);
            params.put(KEY_URL, url);
        }

        public static NdActionRequest parse(String urlEntity) {
            return parse(urlEntity, null);
        }

        /**
         * Returns null unless urlEntity starts with the prefix. Example:
         * ndaction:readonline(bookid=5,3) loses its trailing ,3 and keeps
         * ndaction:readonline(bookid=5) as raw. That gives action readonline and param bookid=5,
         * and since no chapterindex came from the query, chapterindex=3 is added.
         */
        public static NdActionRequest parse(String urlEntity, String prefix) {
            if (TextUtils.isEmpty(prefix)) {
                prefix = NdAction.ND_ACTION;
            }
            NdActionRequest request = null;
            if (isScriptNdAction(urlEntity, prefix)) {
                String chapterIndex = "";
                // Uses the last comma and the last closing bracket, and cuts only when the comma
                // comes before the bracket.
                if (urlEntity.contains(",")) {
                    int index2 = urlEntity.lastIndexOf(")");
                    int index1 = urlEntity.lastIndexOf(",");
                    if (index1 < index2) {
                        chapterIndex = urlEntity.substring(index1 + 1, index2);
                        urlEntity = urlEntity.substring(0, index1) + urlEntity.substring(index2);
                    }
                }
                request = new NdActionRequest(urlEntity);
                String script = urlEntity.substring(prefix.length()).trim();
                int leftBracket = script.indexOf("(");
                // With no opening bracket, or one at position 0, the whole script becomes the
                // action name without lower-casing. A closing bracket that is missing or comes
                // before the opening one leaves the name null.
                if (leftBracket > 0) {
                    int rightBracket = script.lastIndexOf(")");
                    if (rightBracket > leftBracket) {
                        String actionName = script.substring(0, leftBracket).toLowerCase().trim();
                        request.setActionName(actionName);
                        String paramsStr = script.substring(leftBracket + 1, rightBracket);
                        request.parseUrl(paramsStr);
                        if (!TextUtils.isEmpty(chapterIndex) &&
                                NdActionNames.ACTION_READ_ONLINE.equalsIgnoreCase(actionName)
                                && TextUtils.isEmpty(request.getParam("chapterindex"))) {
                            request.putParam("chapterindex", chapterIndex);
                        }
                    }
                } else {
                    request.setActionName(script);
                }
            }
            return request;
        }

        /**
         * Dummy base that lets a bare query such as a=1&b=2 parse as a URI; parseUrl strips it
         * again when setting url.
         */
        public final static String PREFIX_URL = "http://www.baidu.com?";

        public void putParam(String key, String value) {
            params.put(key, value);
        }

        public String getParam(String key) {
            return params.get(key);
        }

        public Map<String, String> getParams() {
            return params;
        }

        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            if (params != null && !params.isEmpty()) {
                Set<Map.Entry<String, String>> entrySet = params.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    if (entry != null) {
                        values.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return values;
        }

        public String getActionName() {
            return actionName;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return raw;
        }

        public String getRaw() {
            return raw;
        }

        public Bundle getExtras() {
            return extras;
        }

        public void setExtras(Bundle extras) {
            this.extras = extras;
        }

        /**
         * paramsStr must be non-null. Text that has no ? and does not start with http gets
         * PREFIX_URL in front. Each query key is then stored with its first decoded value,
         * overwriting any existing param. Because the prefixed form starts with http, url is set
         * as well: bookid=5 yields url bookid=5, while a full http address keeps its whole text.
         */
        public void parseUrl(String paramsStr) {
            if (!paramsStr.contains("?") && !paramsStr.startsWith("http")) {
                paramsStr = PREFIX_URL + paramsStr;
            }
            Uri uri = Uri.parse(paramsStr);
            Set<String> params = uri.getQueryParameterNames();
            Iterator<String> iterator = params.iterator();
            while (iterator.hasNext()) {
                try {
                    String keyName = iterator.next();
                    putParam(keyName, uri.getQueryParameter(keyName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (paramsStr.startsWith("http")) {
                url = paramsStr.replace(PREFIX_URL, "");
            }
        }

        public boolean isActionName(String actionName) {
            if (!TextUtils.isEmpty(actionName)) {
                return actionName.equals(getActionName());
            }
            return false;
        }

        /**
         * False when other is null or has no name, even if both names are null.
         */
        public boolean isSameAction(NdActionRequest other) {
            if (other != null) {
                if (!TextUtils.isEmpty(other.getActionName())) {
                    return other.getActionName().equals(getActionName());
                }
            }
            return false;
        }

        /**
         * Compares raw with the other's toString, which is its raw text; with a null raw, only the
         * same instance is equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof NdActionRequest) {
                NdActionRequest other = (NdActionRequest) o;
                return raw != null ? raw.equals(other.toString()) : super.equals(o);
            } else {
                return super.equals(o);
            }
        }

        /**
         * Parameters are joined by & in HashMap order with unencoded values. So {bookid=5} on
         * readonline gives ndaction:readonline(bookid=5), and a null value is written as null.
         */
        public String toActionString() {
            StringBuilder sb = new StringBuilder();
            sb.append(ND_ACTION);
            sb.append(getActionName());
            sb.append("(");
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            int index = 1;
            for (Map.Entry<String, String> entry : entrySet) {
                if (index != 1) {
                    sb.append("&");
                }
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                index++;
            }
            sb.append(")");
            return sb.toString();
        }
    }

    public void showLoading() {
        if (activity instanceof BaseActivity) {
            if (!activity.isFinishing()) {
                ((BaseActivity) activity).showLoadingIfNeeded();
            }
        }
    }

    public void hideLoading() {
        if (activity instanceof BaseActivity) {
            if (!activity.isFinishing()) {
                ((BaseActivity) activity).dismissLoading();
            }
        }
    }

    /**
     * Fallback the dispatcher calls when no action handled a url; returning true marks the url as
     * handled.
     */
    public interface UrlLoadInterceptor {
        boolean onUrlLoading(WebView view, String url);
    }
}
