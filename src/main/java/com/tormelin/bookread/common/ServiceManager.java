/*
 * Starts, stops, binds and unbinds services named by class, building intents on the application
 * context from LocalViewCacheManager. A lazily created singleton holds the ActivityManager. A
 * service counts as running when its class name matches one of up to 64 running services reported
 * by ActivityManager; starting and non-forced stopping check this first. Each operation that takes
 * a context first rejects a null context or class with NullPointerException.
 */
package com.tormelin.bookread.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;

import com.tormelin.bookread.LocalViewCacheManager;

import java.util.List;

public class ServiceManager {

    private ActivityManager activityManager;

    private static ServiceManager instance = null;

    private static final int MAX_SERVICES = 64;// 查询运行中服务时返回的最大数量

    private ServiceManager() {
        this.activityManager = (ActivityManager) LocalViewCacheManager.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }


    /**
     * 停止服务，仅在服务正在运行时停止
     */
    public boolean stopIfRunning(Context context, Class<?> service) {
        return stopService(context, service, false);
    }


    /**
     * 停止一个service
     */
    public boolean stopService(Context context, Class<?> service, boolean forceStop) {
        validateArgs(context, service);
        // Without forceStop, a service that is not found running makes this return false without
        // any stop call.
        if (!isServiceRunning(service) && !forceStop)
            return false;
        // The intent is built on the application context, while the caller's context issues the
        // stop.
        Intent intent = new Intent(LocalViewCacheManager.getContext(), service);
        return context.stopService(intent);
    }

    /**
     * 绑定服务
     *
     * @param autoCreate 为 true 时先启动服务
     */
    public boolean bindService2(Context context, Class<?> service, Bundle extras, ServiceConnection conn, int flags, boolean autoCreate) {
        validateArgs(context, service);
        // With autoCreate the service is started first if not already running, so it stays started
        // apart from the binding. The start result is ignored.
        if (autoCreate)
            startServiceWithArgs(context, service, extras);
        Intent intent = new Intent(LocalViewCacheManager.getContext(), service);
        // Binding goes through the application context, and unbindService2 unbinds through the
        // same context.
        return LocalViewCacheManager.getContext().bindService(intent, conn, flags);
    }

    /**
     * 解除绑定服务
     *
     * @param service        被解除绑定的服务
     * @param conn           解绑时需要的连接
     * @param stopLastClient 是否在解绑后停止正在运行的服务
     */
    public boolean unbindService2(Context context, Class<?> service, ServiceConnection conn, boolean stopLastClient) {
        validateArgs(context, service);
        // With stopLastClient the service is then stopped only if it is still listed as running;
        // without it the method returns false.
        LocalViewCacheManager.getContext().unbindService(conn);
        if (stopLastClient) {
            return stopIfRunning(context, service);
        }
        return false;
    }

    public ComponentName startService(Context context, Class<?> service) {
        return startServiceWithArgs(context, service, null);
    }

    /**
     * 启动服务
     */
    public ComponentName startServiceWithArgs(Context context, Class<?> service, Bundle extras) {
        validateArgs(context, service);
        // Returns null without starting when the service is already running, and also when
        // starting fails.
        if (!isServiceRunning(service)) {
            Intent intent = new Intent(LocalViewCacheManager.getContext(), service);
            if (extras != null) {
                intent.putExtras(extras);
            }
            try {
                return context.startService(intent);
            } catch (Exception e) {
                try {
                    // If startService throws, for example when a background start is refused on
                    // API 26 and later, a foreground start is tried. Its result is not returned
                    // and any error it raises is swallowed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    }
                } catch (Throwable t) {
                }
                return null;
            }
        }
        return null;
    }

    /**
     * 判断某个服务是否正在运行的方法
     * 基本上,这种方式比较受制于服务的命名
     *
     * @return true代表正在运行，false代表服务没有正在运行
     */
    public boolean isServiceRunning(Class<?> service) {
        if (service == null)
            throw new NullPointerException("service is null");
        // Names are compared exactly with Class.getName, and a running service beyond the first 64
        // entries in the list is not seen.
        List<ActivityManager.RunningServiceInfo> list = this.activityManager.getRunningServices(MAX_SERVICES);
        if (list != null && !list.isEmpty()) {
            boolean isServiceRunning = false;
            for (ActivityManager.RunningServiceInfo si : list) {
                // 获取到当前正在运行的service的名称,然后和即将要启动的服务的名称比较
                if (si.service.getClassName().equals(service.getName())) {
                    isServiceRunning = true;
                    break;
                }
            }
            return isServiceRunning;
        }
        return false;
    }

    private void validateArgs(Context context, Class<?> service) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        if (service == null) {
            throw new NullPointerException("service is null");
        }
    }

    private void validateService(Class<?> service) {
        if (service == null)
            throw new NullPointerException("service is null");
    }


}
