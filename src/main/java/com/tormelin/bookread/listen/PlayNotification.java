package com.tormelin.bookread.listen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.tormelin.bookread.R;
import com.tormelin.commonlib.NotificationHelper;

/**
 * 播放通知管理类
 * <p>
 * 负责管理播放过程中的系统通知显示，包括：
 * <ul>
 * <li>播放/暂停按钮状态切换</li>
 * <li>书籍和章节信息展示</li>
 * <li>通知样式定制</li>
 * <li>前台服务通知支持</li>
 * </ul>
 * </p>
 * <p>
 * 使用RemoteViews实现自定义通知布局
 * </p>
 *
 * @see Notification 系统通知API
 * @see Service#startForeground 前台服务通知
 */
public class PlayNotification {

    /**
     * Not final: a fresh RemoteViews is created on every render, so no earlier actions or bitmaps
     * are carried over.
     */
    private RemoteViews views;
    private boolean playing; // 播放状态标志
    private final Context context; // 应用上下文
    private String chapterName; // 章节名称
    private final int notifyId; // 通知ID
    private final PendingIntent contentIntent; // 点击通知跳转Intent
    private final PendingIntent playIntent; // 播放/暂停按钮Intent
    private final PendingIntent stopIntent; // 停止按钮Intent
    private String bookName; // 书籍名称

    /**
     * 构造播放通知管理器
     * <p>
     * 初始化通知视图和相关Intent
     * </p>
     *
     * @param context 应用上下文
     * @param stop    停止按钮的PendingIntent
     * @param start   播放/暂停按钮的PendingIntent
     * @param content 通知点击时的PendingIntent
     * @param id      通知ID
     */
    public PlayNotification(Context context, PendingIntent stop, PendingIntent start,
            PendingIntent content, int id) {
        // The layout must contain the iv_book_cover, tv_book_name, tv_chapter_name,
        // ll_listen_button, btn_play and btn_stop ids used in render().
        views = new RemoteViews(context.getPackageName(), R.layout.listen_notify_view);
        this.context = context;
        stopIntent = stop;
        playIntent = start;
        contentIntent = content;
        notifyId = id;
    }

    /**
     * 设置当前章节名称
     *
     * @param name 章节名称
     */
    public void setChapterName(String name) {
        chapterName = name;
    }

    /**
     * 设置播放状态
     * <p>
     * 影响播放/暂停按钮的显示图标
     * </p>
     *
     * @param playing 是否处于播放状态
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * 设置书籍名称
     *
     * @param name 书籍名称
     */
    public void setBookName(String name) {
        bookName = name;
    }

    /**
     * 取消当前通知
     * <p>
     * 如果通知不存在则忽略
     * </p>
     */
    public void cancel2() {
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // cancel() on an id not shown does nothing.
        manager.cancel(notifyId);
    }

    /**
     * 显示通知
     *
     * @param ticker 点击通知时的PendingIntent
     */
    public void show(PendingIntent ticker) {
        showWithCover(ticker, null);
    }

    /**
     * 显示带封面图片的通知
     *
     * @param ticker 点击通知时的PendingIntent
     * @param cover  书籍封面Bitmap（可为null）
     */
    public void showWithCover(PendingIntent ticker, Bitmap cover) {
        render(null, ticker, cover);
    }

    /**
     * 将通知作为前台服务通知显示
     * <p>
     * 防止服务被系统回收，适用于播放服务
     * </p>
     *
     * @param service 需要提升为前台服务的Service实例
     */
    public void showAsForeground(Service service) {
        // The foreground path always uses the content intent and no cover.
        render(service, contentIntent, null);
    }

    /**
     * 核心渲染方法
     * <p>
     * 负责构建和更新通知的完整流程：
     * <ol>
     * <li>设置书籍封面</li>
     * <li>更新书籍/章节名称</li>
     * <li>处理播放按钮状态</li>
     * <li>绑定点击事件</li>
     * <li>构建Notification对象</li>
     * </ol>
     * </p>
     *
     * @param service 前台服务实例（可为null）
     * @param ticker  点击通知时的PendingIntent
     * @param cover   书籍封面Bitmap（可为null）
     */
    public void render(Service service, PendingIntent ticker, Bitmap cover) {
        NotificationCompat.Builder mBuilder = NotificationHelper.createBuilder(context);
        views = new RemoteViews(context.getPackageName(), R.layout.listen_notify_view);

        // getIdentifier returns 0 when no mipmap "icon" exists, which selects the bundled fallback
        // drawable.
        int appIcon = context.getResources().getIdentifier(
                "icon", "mipmap", context.getPackageName());

        // 更新通知视图内容
        views.setImageViewResource(R.id.iv_book_cover, appIcon != 0 ? appIcon : R.drawable.notify_play_logo);
        views.setTextViewText(R.id.tv_book_name, bookName);
        views.setTextViewText(R.id.tv_chapter_name, chapterName);

        // 处理播放按钮状态
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) { // Android 2.3及以下版本
            // The play/stop buttons are hidden only on API 9 and below.
            views.setViewVisibility(R.id.ll_listen_button, View.GONE);
        } else { // API 10+
            views.setViewVisibility(R.id.ll_listen_button, View.VISIBLE);
            if (playing) {
                views.setImageViewResource(R.id.btn_play, R.drawable.notify_pause_normal_cd);
            } else {
                views.setImageViewResource(R.id.btn_play, R.drawable.notify_play_normal_cd);
            }
        }
        // Click intents are rebound on every render even when the buttons are hidden.
        views.setOnClickPendingIntent(R.id.btn_play, playIntent);
        views.setOnClickPendingIntent(R.id.btn_stop, stopIntent);

        // A recycled bitmap would throw when sent to RemoteViews, so it is skipped and the icon
        // set above stays.
        if (cover != null && !cover.isRecycled()) {
            views.setImageViewBitmap(R.id.iv_book_cover, cover);
        }

        // 构建通知对象
        mBuilder.setContent(views)
                .setContentIntent(ticker)
                .setWhen(System.currentTimeMillis()) // 时间戳
                .setTicker(context.getString(R.string.playing_string))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setSmallIcon(appIcon != 0 ? appIcon : R.drawable.notify_play_logo);

        // 常驻通知
        Notification notification = mBuilder.build();
        // Assigning rather than OR-ing replaces every flag the builder set with only
        // FLAG_ONGOING_EVENT.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        if (service != null) { // 前台服务模式
            // Same notifyId in both branches, so a later plain notify updates the foreground
            // notification.
            service.startForeground(notifyId, notification);
        } else { // 普通系统通知
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notifyId, notification);
        }
    }
}
