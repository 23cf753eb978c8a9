/*
 * Queues every toast request on one Handler bound to the main looper, so each Toast is built and
 * shown on the main thread. Plain text and resource requests carry the payload in obj, the
 * duration in arg1 and the gravity in arg2. Requests with offsets and margins carry a ToastConfig
 * instead. ToastHandler.handleMessage tells the kinds apart by the msg* codes, builds the Toast
 * with appContext and sets gravity only when it differs from Gravity.NO_GRAVITY. On API 25, each
 * toast's internal handler is wrapped so that a BadTokenException thrown while it handles a
 * message is swallowed.
 */
package com.tormelin.commonlib.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.commonlib.AppConfig;

import java.lang.reflect.Field;

/**
 * Toast相关的接口类
 */
public class ToastUtils {

    /**
     * Distinct Message.what codes, one per request kind; handleMessage branches on them.
     */
    private static int msgShortText = -1000;
    private static int msgShortRes = -1010;
    private static int msgCustomView = -1020;
    private static int msgCustomRes = -1030;
    private static int msgCustomText = -1040;

    private static ToastHandler handler;

    /**
     * Context used to build toasts; setContext sets it, and when it is still null it is filled
     * from AppConfig.appContext on first use.
     */
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * 一般用提示Toast
     */
    public static void showShortText(String text) {
        ToastUtils.enqueueText(text, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
    }

    public static void showLongText(String text) {
        ToastUtils.enqueueText(text, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }

    public static void showCenterShortText(String text) {
        ToastUtils.enqueueText(text, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showCenterLongText(String text) {
        ToastUtils.enqueueText(text, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    /**
     * 格式化Toast
     */
    public static void showFormattedShort(int resId, Object... args) {
        ToastUtils.enqueueFormatted(Toast.LENGTH_SHORT, resId, args);
    }

    public static void showFormattedLong(int resId, Object... args) {
        ToastUtils.enqueueFormatted(Toast.LENGTH_LONG, resId, args);
    }

    /**
     * 资源Toast
     */
    public static void showCenterRes(int resId) {
        ToastUtils.enqueueRes(resId, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showCenterResLong(int resId) {
        ToastUtils.enqueueRes(resId, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    /**
     * Gravity.NO_GRAVITY keeps the platform's default toast position, because handleMessage skips
     * setGravity for it.
     */
    public static void showTopRes(int resId) {
        ToastUtils.enqueueRes(resId, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
    }

    public static void showToast(int resId) {
        showShortRes(resId);
    }

    public static void showTopText(String text) {
        ToastUtils.enqueueText(text, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
    }

    public static void showTopResLong(int resId) {
        ToastUtils.enqueueRes(resId, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }

    public static void showInflatedShort(int inflateId) {
        // The layout is inflated on the calling thread with AppConfig.appContext and shown
        // centered, with no offsets or margins.
        View view = View.inflate(AppConfig.appContext, inflateId, null);
        ToastUtils.postView(view, Gravity.CENTER, 0, 0, 0, 0, Toast.LENGTH_SHORT);
    }

    public static void showInflatedLong(int inflateId) {
        View view = View.inflate(AppConfig.appContext, inflateId, null);
        ToastUtils.postView(view, Gravity.CENTER, 0, 0, 0, 0, Toast.LENGTH_LONG);
    }

    public static void showViewCentered(View view) {
        ToastUtils.postView(view, Gravity.CENTER, 0, 0, 0, 0, Toast.LENGTH_SHORT);
    }

    public static void showViewCenteredLong(View view) {
        ToastUtils.postView(view, Gravity.CENTER, 0, 0, 0, 0, Toast.LENGTH_LONG);
    }

    public static void showViewTop(View view) {
        ToastUtils.postView(view, Gravity.NO_GRAVITY, 0, 0, 0, 0, Toast.LENGTH_SHORT);
    }

    public static void showViewTopLong(View view) {
        ToastUtils.postView(view, Gravity.NO_GRAVITY, 0, 0, 0, 0, Toast.LENGTH_LONG);
    }

    public static void showTextWithDuration(String text, int duration) {
        // Null or empty text shows nothing.
        if(TextUtils.isEmpty(text)){
            return;
        }
        TextView tv = new TextView(AppConfig.appContext);
        tv.setText(text);
        tv.setTextSize(16);
        // Padding is 15 raw pixels; the text size of 16 uses the default scaled-pixel unit.
        tv.setPadding(15, 15, 15, 15);
        tv.setBackgroundColor(Color.rgb(68, 68, 68));
        tv.setTextColor(Color.WHITE);
        ToastUtils.postView(tv, Gravity.CENTER, 0, 0, 0, 0, duration);
    }

    public static void showTextRes(int resId, int duration) {
        // Any exception from getString, such as one for an unknown id, is swallowed, and then
        // nothing is shown.
        try {
            String text = AppConfig.appContext.getString(resId);
            showTextWithDuration(text, duration);
        } catch (Exception e) {
        }

    }

    public static void showShortRes(int resId) {
        showTextRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showLongRes(int resId) {
        showTextRes(resId, Toast.LENGTH_LONG);
    }

    public static void showTextShort(String text) {
        showTextWithDuration(text, Toast.LENGTH_SHORT);
    }

    public static void showTextLong(String text) {
        showTextWithDuration(text, Toast.LENGTH_LONG);
    }

    public static void showViewWithGravity(View view, int gravity, int duration) {
        ToastUtils.postView(view, gravity, 0, 0, 0, 0, duration);
    }

    public static void postView(View view, int gravity, int xOffset, int yOffset, float horizontalMargin,
            float verticalMargin, int duration) {
        getHandler().removeMessages(msgCustomView, view);
        // All placement settings travel in a ToastConfig carried as msg.obj, since a Message holds
        // only two int args.
        ToastConfig config = new ToastConfig();
        config.setView(view);
        config.setGravity(gravity);
        config.setXOffset(xOffset);
        config.setYOffset(yOffset);
        config.setHMargin(horizontalMargin);
        config.setVMargin(verticalMargin);
        config.setDuration(duration);
        // getHandler() is evaluated before its argument, so the static handler already exists when
        // obtainMessage reads it.
        getHandler().sendMessage(handler.obtainMessage(msgCustomView, config));
    }

    public static void postRes(int resId, int gravity, int duration) {
        postResWithOffsets(resId, gravity, 0, 0, 0, 0, duration);
    }

    public static void postResWithOffsets(int resId, int gravity, int xOffset, int yOffset, float horizontalMargin,
            float verticalMargin, int duration) {
        getHandler().removeMessages(msgCustomRes, resId);
        ToastConfig config = new ToastConfig();
        config.setResId(resId);
        config.setGravity(gravity);
        config.setXOffset(xOffset);
        config.setYOffset(yOffset);
        config.setHMargin(horizontalMargin);
        config.setVMargin(verticalMargin);
        config.setDuration(duration);
        getHandler().sendMessage(handler.obtainMessage(msgCustomRes, config));
    }

    public static void postText(String text, int gravity, int duration) {
        postTextWithOffsets(text, gravity, 0, 0, 0, 0, duration);
    }

    public static void postTextWithOffsets(String text, int gravity, int xOffset, int yOffset, float horizontalMargin,
            float verticalMargin, int duration) {
        getHandler().removeMessages(msgCustomText, text);
        ToastConfig config = new ToastConfig();
        config.setText(text);
        config.setGravity(gravity);
        config.setXOffset(xOffset);
        config.setYOffset(yOffset);
        config.setHMargin(horizontalMargin);
        config.setVMargin(verticalMargin);
        config.setDuration(duration);
        getHandler().sendMessage(handler.obtainMessage(msgCustomText, config));
    }

    private static void enqueueText(String text, int duration, int gravity) {
        // Drops a still-queued message of this kind that carries the same text object, so a
        // repeated request replaces the pending one.
        getHandler().removeMessages(msgShortText, text);
        // duration goes in arg1 and gravity in arg2.
        getHandler().sendWithArgs(handler.obtainMessage(msgShortText, text), duration, gravity);
    }

    private static void enqueueRes(int resId, int duration, int gravity) {
        getHandler().removeMessages(msgShortRes, resId);
        getHandler().sendWithArgs(handler.obtainMessage(msgShortRes, resId), duration, gravity);
    }

    private static void enqueueFormatted(int duration, int resId, Object... args) {
        if (null == appContext) {
            appContext = AppConfig.appContext;
        }

        // The string is formatted on the calling thread before it is queued; for example, a
        // resource "Saved %d items" with 3 becomes "Saved 3 items".
        String actualText = String.format(appContext.getString(resId), args);
        getHandler().removeMessages(msgShortText, actualText);
        getHandler().sendWithArgs(handler.obtainMessage(msgShortText, actualText), duration, Gravity.NO_GRAVITY);
    }

    public static void initHandler() {
        getHandler();
    }

    /**
     * synchronized so two threads racing on first use cannot create two handlers; the handler uses
     * the main looper no matter which thread calls this.
     */
    private synchronized static ToastHandler getHandler() {
        if (null == handler) {
            handler = new ToastHandler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Settings bag for custom toasts; ToastHandler reads it only when the message is handled.
     */
    public static final class ToastConfig {
        private View view;

        private int gravity;

        private String text;

        private int resId;

        private int xOffset;

        private int yOffset;

        private float hMargin;

        private float vMargin;

        private int duration;

        protected int getResId() {
            return resId;
        }

        protected void setResId(int resId) {
            this.resId = resId;
        }

        protected String getText() {
            return text;
        }

        protected void setText(String text) {
            this.text = text;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public int getGravity() {
            return gravity;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public int getXOffset() {
            return xOffset;
        }

        public void setXOffset(int xOffset) {
            this.xOffset = xOffset;
        }

        public int getYOffset() {
            return yOffset;
        }

        public void setYOffset(int yOffset) {
            this.yOffset = yOffset;
        }

        public float getHMargin() {
            return hMargin;
        }

        public void setHMargin(float hMargin) {
            this.hMargin = hMargin;
        }

        public float getVMargin() {
            return vMargin;
        }

        public void setVMargin(float vMargin) {
            this.vMargin = vMargin;
        }

        protected int getDuration() {
            return duration;
        }

        protected void setDuration(int duration) {
            this.duration = duration;
        }
    }

    private static final class ToastHandler extends Handler {
        public ToastHandler(Looper looper) {
            super(looper);
        }

        /**
         * Copies duration and gravity into the message before sending; a null message skips the
         * copy and goes straight to sendMessage.
         */
        public final boolean sendWithArgs(Message msg, int arg1, int arg2) {
            if (null != msg) {
                msg.arg1 = arg1;
                msg.arg2 = arg2;
            }

            return sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            // Falls back to AppConfig.appContext when setContext was never called.
            if (null == appContext) {
                appContext = AppConfig.appContext;
            }

            super.handleMessage(msg);
            Toast toast = null;
            // Null or empty text is skipped, which leaves toast null, so nothing is shown.
            if (msgShortText == msg.what && !TextUtils.isEmpty((String) msg.obj)) {
                toast = Toast.makeText(appContext, (String) msg.obj, msg.arg1);
                if (Gravity.NO_GRAVITY != msg.arg2) {
                    toast.setGravity(msg.arg2, 0, 0);
                }
            } else if (msgShortRes == msg.what) {
                // obj is the boxed resource id, so makeText resolves the string resource itself.
                toast = Toast.makeText(appContext, (Integer) msg.obj, msg.arg1);
                if (Gravity.NO_GRAVITY != msg.arg2) {
                    toast.setGravity(msg.arg2, 0, 0);
                }
            } else if (msgCustomView == msg.what && null != msg.obj) {
                ToastConfig cfg = (ToastConfig) msg.obj;
                // A custom-view toast needs the bare Toast constructor plus setView; makeText is
                // used only for text and resource ids.
                toast = new Toast(appContext);
                toast.setView(cfg.getView());
                toast.setDuration(cfg.getDuration());
                toast.setMargin(cfg.hMargin, cfg.vMargin);
                // Offsets take effect only together with a gravity other than NO_GRAVITY, since
                // setGravity is the only place where they are applied.
                if (Gravity.NO_GRAVITY != cfg.getGravity()) {
                    toast.setGravity(cfg.getGravity(), cfg.getXOffset(), cfg.getYOffset());
                }
            } else if (msgCustomRes == msg.what && null != msg.obj) {
                ToastConfig cfg = (ToastConfig) msg.obj;
                toast = Toast.makeText(appContext, cfg.getResId(), cfg.getDuration());
                toast.setMargin(cfg.hMargin, cfg.vMargin);
                if (Gravity.NO_GRAVITY != cfg.getGravity()) {
                    toast.setGravity(cfg.getGravity(), cfg.getXOffset(), cfg.getYOffset());
                }
            } else if (msgCustomText == msg.what && null != msg.obj) {
                ToastConfig cfg = (ToastConfig) msg.obj;
                toast = Toast.makeText(appContext, cfg.getText(), cfg.getDuration());
                toast.setMargin(cfg.hMargin, cfg.vMargin);
                if (Gravity.NO_GRAVITY != cfg.getGravity()) {
                    toast.setGravity(cfg.getGravity(), cfg.getXOffset(), cfg.getYOffset());
                }
            }

            if (null != toast) {
                // fixed windowadd token exception in Android 7.1
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    // Only API 25 (N_MR1) gets the wrapped internal handler; on every other
                    // version the toast is shown directly.
                    hookToastHandler(toast);
                }
                toast.show();
            }
        }
    }

    public static void hookToastHandler(Toast currentToast) {
        try {
            // Reads the Toast's private mTN field and its mHandler by reflection, then replaces
            // that handler with a SafeHandler wrapping it. If a field is missing or inaccessible,
            // the error is printed and the toast keeps its own handler.
            Field tnFiled = Toast.class.getDeclaredField("mTN");
            tnFiled.setAccessible(true);
            Object tn = tnFiled.get(currentToast);
            Field viewFiled = tn.getClass().getDeclaredField("mHandler");

            viewFiled.setAccessible(true);
            Handler originHandler = (Handler) viewFiled.get(tn);
            viewFiled.set(tn, new SafeHandler(originHandler));

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static class SafeHandler extends Handler {
        private Handler target;

        /**
         * The no-arg Handler constructor binds to the current thread's looper; when called from
         * ToastHandler.handleMessage, that is the main looper.
         */
        public SafeHandler(Handler inner) {
            target = inner;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Forwards to the original handler's handleMessage and discards only
                // BadTokenException; all other exceptions still propagate.
                target.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {

            }
        }
    }
}
