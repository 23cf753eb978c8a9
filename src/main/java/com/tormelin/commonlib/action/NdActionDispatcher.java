/*
 * Routes a url or a prebuilt request to the action class registered for its name and reports
 * whether it was handled. Each dispatch parses the url, optionally merges extra parameters, and
 * runs the action through dispatchRequest. If that fails and a WebView is present, the url is
 * offered to the UrlLoadInterceptor.
 */
package com.tormelin.commonlib.action;

import android.app.Activity;
import android.webkit.WebView;

import com.tormelin.commonlib.action.NdAction.NdActionRequest;
import com.tormelin.commonlib.action.NdAction.UrlLoadInterceptor;

import java.util.Iterator;
import java.util.Map;

public class NdActionDispatcher {

    private Activity activity;

    /**
     * Static, so it is shared by all dispatchers; it is set to each request that carries an action
     * name.
     */
    private static NdActionRequest lastRequest;

    private NdActionDispatcher(Activity activity) {
        this.activity = activity;
    }

    public static NdActionDispatcher create(Activity activity) {
        return new NdActionDispatcher(activity);
    }

    public boolean dispatch(WebView webView, String url, UrlLoadInterceptor interceptor,
                            NdActionHandler handler, Map<String, Object> map) {
        boolean result = false;
        NdActionRequest request = NdActionRequest.parse(url);
        // Extra entries are turned into text with String.valueOf, so null becomes the text null,
        // and they replace parsed params with the same key. Parse errors propagate from this
        // overload, unlike the four-argument one.
        if (request != null && map != null && map.size() > 0) {
            Iterator<Map.Entry<String, Object>> iterator = null;
            iterator = map.entrySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                request.putParam(next.getKey(), String.valueOf(next.getValue()));
            }
        }
        if (request != null) {
            result = dispatchRequest(webView, request, handler);
        }
        // A url that is not an action script parses to null, so only the interceptor can handle
        // it.
        if (!result && webView != null && interceptor != null) {
            result = interceptor.onUrlLoading(webView, url);
        }

        return result;
    }

    public boolean dispatch(WebView webView, String url, UrlLoadInterceptor interceptor, NdActionHandler handler) {
        boolean result = false;
        NdActionRequest request = null;
        try {
            request = NdActionRequest.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (request != null) {
            result = dispatchRequest(webView, request, handler);
        }
        if (!result && webView != null && interceptor != null) {
            result = interceptor.onUrlLoading(webView, url);
        }
        return result;
    }

    /**
     * No WebView is passed, so the action's request-only shouldUrlLoading runs and no interceptor
     * applies.
     */
    public boolean dispatch(String url) {
        return dispatch(null, url, null, null);
    }

    public boolean dispatch(NdActionRequest request) {
        return request != null && dispatchRequest(null, request, null);
    }

    // A request without an action name counts as handled.
    private boolean dispatchRequest(WebView webView, NdActionRequest request, NdActionHandler handler) {
        // A named request is handled only when a mapped class exists and its execute returns
        // ACTION_RESULT_SECCUSS. Unmapped names, failure codes and any Throwable give false.
        boolean result = true;
        if (request != null && request.getActionName() != null) {
            lastRequest = request;
            result = false;
            try {
                NdAction action = NdAction.createNdAction(getActivity(), request.getActionName());
                if (action != null) {
                    if (action.execute(webView, request, handler) == NdAction.ACTION_RESULT_SECCUSS) {
                        result = true;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Activity getActivity() {
        return activity;
    }
}
