/*
 * Rotates a list of strings through a ViewFlipper, showing one TextView at a time and advancing on
 * a timer. initAttributes reads the style attributes once to set text appearance and to pick the
 * in/out animation pair. setDatas or setDatasWithIcons then builds one flipper child per string. A
 * single AutoFlipTask reposts itself while the running flag is true; start and stop toggle that
 * flag, and the attach and detach callbacks pause and resume the task. A tap on the flipper
 * reports the shown string and its index to the OnBannerItemClickListener.
 */
package com.tormelin.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tormelin.commonlib.utils.DisplayUtils;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 队列文本显示View 如果queue为空,会显示一个空白的view，专门用于显示文字
 */
public class TextBannerView extends RelativeLayout {


    private final static int DEFAULT_ANIM_DIRECTION = 3;
    /**
     * Values of the alignment attribute, mapped to a gravity.
     */
    private final static int ALIGN_START = 0;
    private final static int ALIGN_CENTER = 1;
    private final static int ALIGN_END = 2;
    /**
     * Values of the animation-direction attribute, each choosing an in/out animation pair.
     */
    private final static int ANIM_BOTTOM = 0;
    private final static int ANIM_TOP = 1;
    private final static int ANIM_RIGHT = 2;
    private final static int ANIM_LEFT = 3;
    /**
     * Values of the style attribute; they select paint flags, not layout.
     */
    private final static int STYLE_CENTER_MODE = 0;
    private final static int STYLE_LEFT_MODE = 1;
    /**
     * Values of the typeface attribute, mapped to Typeface style constants.
     */
    private final static int TYPEFACE_NORMAL = 0x00;
    private final static int TYPEFACE_BOLD = 0x01;
    private final static int TYPEFACE_ITALIC = 0x02;
    // 轮播时间间隔
    private int interval = 3000;
    // 轮播的内容
    private List<String> texts;
    // 布局容器
    private ViewFlipper flipper;
    /**
     * Set by the window callbacks; while true, start() refuses to schedule flips.
     */
    private boolean detached;
    /**
     * True while a flip is scheduled; it keeps start() from posting a second AutoFlipTask.
     */
    private boolean running;
    // 单行还是多行
    private boolean singleLine = false;
    // 设置文字颜色
    private int textColor = 0xff000000;
    // 字体大小
    private int textSize = 16;
    // 是否设置了进入和退出时候的动画
    private boolean hasAnim = false;
    // 是否设置了进入退出动画时间
    private boolean hasDuration = false;
    // 进入退出动画时间
    private int animDuration = 1500;
    // 进入退出时候的动画方向
    private int animDirection = 0;
    // 进入动画
    private int inAnim = R.anim.anim_right_in;
    // 退出动画
    private int outAnim = R.anim.anim_left_out;
    // 布局方向
    private int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    // 监听Item的点击事件
    private OnBannerItemClickListener itemClickListener;
    // 自动轮播的Runnable
    private AutoFlipTask flipRunnable = new AutoFlipTask();
    // textView的基本flags
    private int paintFlags = -1;

    /**
     * After initAttributes this holds the style passed to setTypeface.
     */
    private int typefaceStyle = 0;


    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                reader.changdu.com.reader.R.styleable.TextBannerViewStyle, defStyle, 0);
        // Attributes are read by their position in the TextBannerViewStyle styleable array, so
        // these indices must follow its declaration order.
        interval = typedArray.getInteger(4, interval);
        singleLine = typedArray.getBoolean(5, false);
        textColor = typedArray.getColor(6, 0xff000000);
        if (typedArray.hasValue(7)) {
            // getDimension returns pixels, and the value is turned back into sp because
            // setTextSize in setupTextView reads its argument as sp.
            textSize = (int) typedArray.getDimension(7, textSize);
            textSize = DisplayUtils.pxToSp(context, textSize);
        }

        int align = typedArray.getInt(3, 0);
        // Unknown values keep the default left, vertically centered gravity.
        switch (align) {
            case ALIGN_START:
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case ALIGN_CENTER:
                gravity = Gravity.CENTER;
                break;
            case ALIGN_END:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
        }
        hasDuration = typedArray.hasValue(0);
        // animDuration sets each animation's length and also lengthens every later repost delay.
        animDuration = typedArray.getInt(0, animDuration);
        hasAnim = typedArray.hasValue(1);
        animDirection = typedArray.getInt(1, animDirection);
        // With a direction outside 0..3, the right-in/left-out default pair stays.
        if (hasAnim) {
            switch (animDirection) {
                case ANIM_BOTTOM:
                    inAnim = R.anim.anim_bottom_in;
                    outAnim = R.anim.anim_top_out;
                    break;
                case ANIM_TOP:
                    inAnim = R.anim.anim_top_in;
                    outAnim = R.anim.anim_bottom_out;
                    break;
                case ANIM_RIGHT:
                    inAnim = R.anim.anim_right_in;
                    outAnim = R.anim.anim_left_out;
                    break;
                case ANIM_LEFT:
                    inAnim = R.anim.anim_left_in;
                    outAnim = R.anim.anim_right_out;
                    break;
            }
        } else {
            inAnim = R.anim.anim_right_in;
            outAnim = R.anim.anim_left_out;
        }
        // When the attribute is absent the value stays -1 and falls to the default branch, which
        // gives anti-aliasing only.
        paintFlags = typedArray.getInt(2, paintFlags);
        switch (paintFlags) {
            case STYLE_CENTER_MODE:
                paintFlags = Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
                break;
            case STYLE_LEFT_MODE:
                paintFlags = Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
                break;
            default:
                paintFlags = Paint.ANTI_ALIAS_FLAG;
                break;
        }

        typefaceStyle = typedArray.getInt(8, typefaceStyle);

        // Values other than 0..2 pass unchanged to setTypeface.
        switch (typefaceStyle) {
            case TYPEFACE_NORMAL:
                typefaceStyle = Typeface.NORMAL;
                break;
            case TYPEFACE_BOLD:
                typefaceStyle = Typeface.BOLD;
                break;
            case TYPEFACE_ITALIC:
                typefaceStyle = Typeface.ITALIC;
                break;
            default:
                break;
        }

        flipper = new ViewFlipper(getContext());
        flipper.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(flipper);
        // detached starts false, so the first flip is posted during construction; the later
        // start() in onAttachedToWindow does nothing because running is already true.
        start();

        // 设置监听
        flipper.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                int index = flipper.getDisplayedChild();
                // The guard covers a null or empty texts list, which setDatas leaves in place
                // while old children stay on screen.
                if (itemClickListener != null && texts != null && index < texts.size()) {
                    itemClickListener.onItemClick(texts.get(index), index);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 停止
     */
    public void stop() {
        if (running) {
            // Drops the pending flip, so no further showNext happens until start().
            removeCallbacks(flipRunnable);
            running = false;
        }
    }

    /**
     * 开始轮播
     */
    public void start() {
        if (!running && !detached) {
            running = true;
            // The first flip waits interval only; later ones wait interval plus animDuration.
            postDelayed(flipRunnable, interval);
        }
    }

    /**
     * 设置进入与退出动画
     *
     * @param inAnimResId
     * @param outAnimResId
     */
    private void setAnimations(int inAnimResId, int outAnimResId) {
        // The animations are loaded again on each flip, and animDuration overrides whatever length
        // the XML sets.
        Animation in = AnimationUtils.loadAnimation(getContext(), inAnimResId);
        in.setDuration(animDuration);
        flipper.setInAnimation(in);
        Animation out = AnimationUtils.loadAnimation(getContext(), outAnimResId);
        out.setDuration(animDuration);
        flipper.setOutAnimation(out);
    }

    /**
     * 设置需要轮播的内容
     *
     * @param texts
     */
    public void setDatas(List<String> texts) {
        // texts is assigned before the check, so a null or empty list keeps the old children but
        // makes taps report nothing.
        this.texts = texts;
        if (this.texts == null || this.texts.isEmpty())
            return;
        // Children are rebuilt in order, so child index i matches text index i, which the click
        // handler relies on.
        flipper.removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            TextView textView = new TextView(getContext());
            setupTextView(textView, i);
            flipper.addView(textView, i);
        }
    }

    public void setDatasWithIcons(List<String> texts, Drawable icon, int iconDimension, int iconPosition) {
        this.texts = texts;
        if (this.texts == null || this.texts.isEmpty())
            return;

        flipper.removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            TextView textView = new TextView(getContext());
            setupTextView(textView, i);

            textView.setCompoundDrawablePadding(8);
            // Converts dp to px with rounding: 20 dp at density 2.75 gives 55 + 0.5, truncated to
            // 55.
            int iconSize = (int) (iconDimension * getResources().getDisplayMetrics().density + 0.5f);
            // One Drawable is shared by every TextView and must be non-null when the list is
            // non-empty.
            icon.setBounds(0, 0, iconSize, iconSize);

            // Any other iconPosition adds no icon, but the padding is still set.
            if (iconPosition == Gravity.LEFT) {
                textView.setCompoundDrawables(icon, null, null, null);
            } else if (iconPosition == Gravity.TOP) {
                textView.setCompoundDrawables(null, icon, null, null);
            } else if (iconPosition == Gravity.RIGHT) {
                textView.setCompoundDrawables(null, null, icon, null);
            } else if (iconPosition == Gravity.BOTTOM) {
                textView.setCompoundDrawables(null, null, null, icon);
            }

            // 关键代码：用一个 LinearLayout 作为中间容器
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(gravity); // 设置容器的居中方式

            // The TextView wraps its content, so the container's gravity places text and icon
            // together, and the icon stays next to the text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(textView, params);

            flipper.addView(container, i);
        }
    }

    /**
     * Needs texts set and index in range; setFlags replaces all paint flags rather than adding to
     * them.
     */
    private void setupTextView(TextView textView, int index) {
        textView.setText(texts.get(index));
        textView.setSingleLine(singleLine);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        textView.setGravity(gravity);
        textView.getPaint().setFlags(paintFlags);
        textView.setTypeface(null, typefaceStyle);
    }

    /**
     * Advances one child per run and reposts itself, forming the rotation loop.
     */
    private class AutoFlipTask implements Runnable {
        @Override
        public void run() {
            if (running) {
                setAnimations(inAnim, outAnim);
                flipper.showNext();
                // With the defaults, runs repeat every 3000 + 1500 = 4500 ms.
                postDelayed(this, interval + animDuration);
            } else {
                // Not reposting here ends the loop.
                stop();
            }
        }
    }

    public void setItemOnClickListener(OnBannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // detached is set before stop(), so any start() during detachment is refused.
        detached = true;
        stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // detached must be cleared first, or the start() below would be refused.
        detached = false;
        start();
    }

}
