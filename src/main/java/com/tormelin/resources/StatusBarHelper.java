/*
 * Drives status-bar and navigation-bar appearance by calling static methods on a class loaded by
 * name through reflection, and each failure to find it is caught. The loaded class is cached in
 * commonClass and shared by all the helpers. The bar's top padding and height are fetched once and
 * kept in static fields, with -1 meaning unset. Reflection failures are printed and swallowed, so
 * views are left unchanged or a default is returned. applyNavigationBarStyle also restores the
 * default bar look through ResourceUtils name lookups when no skin is applied.
 */
package com.tormelin.resources;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.imageviewlib.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatusBarHelper {
    /**
     * Target of every reflective call here except applyAssistActivity; the *_METHOD constants name
     * static methods looked up on it.
     */
    public static final String COMMON_CLASS_NAME = "com.tormelin.common.e";
    public static final String TRANSLUCENT_STATUS_METHOD = "setTranslucentStatus";
    public static final String NAVIGATION_BAR_PADDING_TOP_METHOD = "getNavigationBarPaddingTop";
    public static final String NAVIGATION_BAR_HEIGHT_METHOD = "getNavigationBarHeight";
    public static final String STATUS_BAR_DARK_MODE_METHOD = "setStatusBarDarkMode";
    public static final String STATUS_BAR_LIGHT_MODE_METHOD = "setStatusBarLightMode";
    public static final String IS_TRANSLUCENT_APPLY_METHOD = "isTranslucentApply";
    /**
     * Sentinel for the two size caches; a fetched value equal to -1 would look unset and be
     * fetched again on every call.
     */
    private static final int NO_VALUE = -1;

    /**
     * Stays null until a Class.forName call succeeds, so a missing class is looked up again on
     * each later call.
     */
    private static Class commonClass;
    private static int cachedNavigationBarHeight = NO_VALUE;
    /**
     * Public and shared: whichever of applyNavigationBarStyle or getNavigationBarTopPadding
     * fetches it first fills it for the other, and resetting it to -1 forces a new fetch.
     */
    public static int cachedNavigationBarPaddingTop = NO_VALUE;

    public static void applyTranslucentStatus(Activity activity) {
        if (commonClass == null) {
            try {
                commonClass = Class.forName(COMMON_CLASS_NAME);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The final catch of Throwable keeps any unchecked exception or error from the lookup or
        // call in this block from reaching the caller.
        try {
            if (commonClass != null) {
                // Boolean.TYPE selects a primitive boolean parameter, so a method declared with
                // Boolean would not match; the null receiver means the method must be static.
                Method method = commonClass.getMethod(TRANSLUCENT_STATUS_METHOD, Activity.class, Boolean.TYPE);
                method.invoke(null, activity, true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void applyNavigationBarStyle(Activity activity) {
        Resources resources = activity.getResources();
        // The id comes from this library's R; an activity without such a view is left alone.
        View navigationBar = activity.findViewById(R.id.navigationBar);
        if (null != navigationBar) {
            // With no skin applied, the default background and text colors are reapplied by name.
            // The back button, title and right view must exist inside the bar, because their
            // lookups aren't null-checked.
            if (!ThemeManager.getInstance().isSkinApplied()) {
                navigationBar.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", ResourceNames.DrawableNames.TOPBAR_BG));
                View backButton = navigationBar.findViewById(R.id.common_back);
                // A name that doesn't resolve gives id 0, and setBackgroundResource(0) removes the
                // background rather than failing.
                backButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "btn_topbar_back_selector_new"));
                TextView titleView = navigationBar.findViewById(R.id.topBarTitle);
                // getColorStateList on id 0 throws Resources.NotFoundException, and this call sits
                // outside the try, so these color resources must exist.
                titleView.setTextColor(resources.getColorStateList(ResourceUtils.getResourceId(activity, "color", "uniform_text_1")));
                TextView rightBtn = navigationBar.findViewById(R.id.right_view);
                rightBtn.setTextColor(resources.getColorStateList(ResourceUtils.getResourceId(activity, "color", ResourceNames.ColorNames.BTN_TOPBAR_TEXT_SELECTOR)));
                rightBtn.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", ResourceNames.DrawableNames.BTN_TOPBAR_EDGE_SELECTOR));
            }
            try {
                // Unlike applyTranslucentStatus, the class load is inside the try here, so a
                // missing class just skips the padding and height steps.
                if (commonClass == null) {
                    commonClass = Class.forName(COMMON_CLASS_NAME);
                }

                // Fetched once per process: if the first call returns 48, every later activity
                // gets 48 with no reflective call. A non-Number result leaves -1, so the next call
                // tries again.
                if (cachedNavigationBarPaddingTop == NO_VALUE) {
                    Method method = commonClass.getMethod(NAVIGATION_BAR_PADDING_TOP_METHOD, Context.class);
                    Object topPaddingValue = method.invoke(null, activity);
                    if (topPaddingValue instanceof Number) {
                        cachedNavigationBarPaddingTop = ((Number) topPaddingValue).intValue();
                    }
                }

                if (cachedNavigationBarPaddingTop != NO_VALUE) {
                    // Only the top padding changes; left, right and bottom keep the view's current
                    // values.
                    navigationBar.setPadding(navigationBar.getPaddingLeft(), cachedNavigationBarPaddingTop, navigationBar.getPaddingRight(), navigationBar.getPaddingBottom());

                }

                if (cachedNavigationBarHeight == NO_VALUE) {
                    Method heightMethod = commonClass.getMethod(NAVIGATION_BAR_HEIGHT_METHOD, Context.class);
                    Object heightValue = heightMethod.invoke(null, activity);
                    if (heightValue instanceof Number) {
                        cachedNavigationBarHeight = ((Number) heightValue).intValue();
                    }
                }

                // The bar must already have layout params, as it does after inflation into a
                // parent, because they are changed in place and reassigned.
                if (cachedNavigationBarHeight != NO_VALUE) {
                    ViewGroup.LayoutParams layoutParams = navigationBar.getLayoutParams();
                    layoutParams.height = cachedNavigationBarHeight;
                    navigationBar.setLayoutParams(layoutParams);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Exceptions thrown by the invoked method arrive wrapped in
                // InvocationTargetException and are only printed here.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cached top padding, fetching it first if unset; -1 means the class or method was
     * unavailable or returned a non-Number.
     */
    public static int getNavigationBarTopPadding(Context context) {
        try {
            if (commonClass == null) {
                commonClass = Class.forName(COMMON_CLASS_NAME);
            }

            if (cachedNavigationBarPaddingTop == NO_VALUE) {
                Method method = commonClass.getMethod(NAVIGATION_BAR_PADDING_TOP_METHOD, Context.class);
                Object topPaddingValue = method.invoke(null, context);
                if (topPaddingValue instanceof Number) {
                    cachedNavigationBarPaddingTop = ((Number) topPaddingValue).intValue();
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return cachedNavigationBarPaddingTop;
    }

    public static void applyStatusBarDarkMode(Activity activity) {
        try {
            if (commonClass == null) {
                commonClass = Class.forName(COMMON_CLASS_NAME);
            }
            // The Method is looked up again on every call; only the class is cached.
            Method method = commonClass.getMethod(STATUS_BAR_DARK_MODE_METHOD, Activity.class);
            method.invoke(null, activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as applyStatusBarDarkMode, but with the light-mode method.
     */
    public static void applyStatusBarLightMode(Activity activity) {
        try {
            if (commonClass == null) {
                commonClass = Class.forName(COMMON_CLASS_NAME);
            }
            Method method = commonClass.getMethod(STATUS_BAR_LIGHT_MODE_METHOD, Activity.class);
            method.invoke(null, activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the call fails or yields anything but a Boolean, including null.
     */
    public static boolean isTranslucentApplied() {
        try {
            if (commonClass == null) {
                commonClass = Class.forName(COMMON_CLASS_NAME);
            }

            Method method = commonClass.getMethod(IS_TRANSLUCENT_APPLY_METHOD);
            Object result = method.invoke(null);

            if (result != null && result instanceof Boolean) {
                return (Boolean) result;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Loads its own class by name on every call instead of using commonClass, and caches nothing.
     */
    public static final void applyAssistActivity(Activity activity) {
        try {
            Class<?> clazz = Class.forName("com.tormelin.bugs.AndroidBug5497Workaround");
            Method method = clazz.getMethod("assistActivity", Activity.class);
            method.invoke(null, activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
