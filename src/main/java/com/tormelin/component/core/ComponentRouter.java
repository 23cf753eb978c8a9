/*
 * Wraps ARouter for path navigation and service lookup. Requests are built as RouteRequest objects
 * from a path or a Uri, then navigated through their postcard; a plain path can also be navigated
 * directly. Every navigate and getService call catches any Throwable, prints it and returns null,
 * so callers must handle a null result.
 */
package com.tormelin.component.core;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormelin.component.core.service.AnalyticsAfService;
import com.tormelin.component.core.service.AnalyticsSaService;

public class ComponentRouter {

    public static final String SA_SERVICE_PATH = "/cdc_analytics_sa/service";
    public static final String AF_SERVICE_PATH = "/cdc_analytics_af/service";

    /**
     * 构建导航请求，默认执行自动注入操作
     */
    public static RouteRequest route(String path) {
        return route(path, true);
    }

    /**
     * 构建导航请求
     * @param path          导航路径
     * @param autoAutowire  是否自动注入
     */
    public static RouteRequest route(String path, boolean autoAutowire) {
        // Autowiring is applied to the built request before it is returned, and only for this path
        // form.
        RouteRequest request = buildRoute(path);
        if (autoAutowire) {
            request.autowire();
        }
        return request;
    }

    public static RouteRequest route(Uri uri) {
        // The Uri form never autowires.
        return new RouteRequest(uri);
    }

    public static RouteRequest buildRoute(String path) {
        return new RouteRequest(path);
    }

    public static RouteRequest routeWithDefault(String path) {
        // Passes 0 for both transition values.
        return new RouteRequest(path).withTransition(0, 0);
    }

    /**
     * 执行导航
     */
    @Nullable
    public static Object navigate(String path) {
        Object route = null;
        try {
            route = ARouter.getInstance().build(path).navigation();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return route;
    }

    @Nullable
    public static Object navigate(Context context, RouteRequest request, int requestCode, NavigationCallback callback) {
        Object route = null;
        try {
            route = ARouter.getInstance().navigation(context, request.getPostcard(), requestCode, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return route;
    }

    @Nullable
    public static <T> T getService(Class<? extends T> service) {
        T result = null;
        try {
            // ARouter looks up the service by type; for getSaService, this finds
            // AnalyticsSaServiceImpl through its Route annotation.
            result = ARouter.getInstance().navigation(service);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取SA服务
     */
    @Nullable
    public static AnalyticsSaService getSaService() {
        return getService(AnalyticsSaService.class);
    }

    /**
     * 获取AF服务
     */
    @Nullable
    public static AnalyticsAfService getAfService() {
        return getService(AnalyticsAfService.class);
    }

    public static void inject(Object thiz) {
        // Has ARouter fill in the target's autowired fields.
        ARouter.getInstance().inject(thiz);
    }
}
