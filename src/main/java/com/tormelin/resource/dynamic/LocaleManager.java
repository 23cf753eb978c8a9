/*
 * Sets up runtime string replacement on top of Android resources: init builds the repository chain
 * (an InMemoryStringStore wrapped by FallbackStringStore), hands it to Restring, registers a
 * Reword transformer for NavigationBar, and installs ViewPump with Reword's interceptor.
 * wrapContext and getResources then give callers contexts and Resources whose strings come from
 * that repository, and views inflated through a wrapped context get their text attributes
 * rewritten. overrideStrings pushes new text into Restring, and applyToView re-applies text to an
 * existing view tree. The only shared state is the initialized flag and the minSdk threshold that
 * gates most entry points.
 */
package com.tormelin.resource.dynamic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.resource.dynamic.store.FallbackStringStore;
import com.tormelin.resource.dynamic.store.InMemoryStringStore;
import com.tormelin.resource.dynamic.store.LocaleConfig;

import dev.b3nedikt.restring.Restring;
import dev.b3nedikt.restring.RestringConfig;
import dev.b3nedikt.reword.Reword;
import dev.b3nedikt.reword.RewordInterceptor;
import dev.b3nedikt.reword.transformer.ViewTransformer;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class LocaleManager {
    /**
     * init, getResources, wrapContext and setupActivity return early when the device API level is
     * below this value, and getResources and wrapContext then return null; it is non-final and
     * package-visible, so code in this package can change it.
     */
    static int minSdk = 16;

    /**
     * Set only by init, and only after the API check passes, so it stays false on devices below
     * minSdk.
     */
    private static boolean initialized;
    /**
     * locales must hold at least one Locale; locales[0] is read unguarded and becomes the first
     * locale passed to Restring.setLocale.
     */
    public static void init(Context context, Locale... locales){
        if (Build.VERSION.SDK_INT<minSdk)
            return;

        initialized = true;

        InMemoryStringStore stringStore= new InMemoryStringStore();
        // Called before the store is wired in below; moving it after Restring.init(context, ...) changes the
        // order setup happens in.
        Restring.setLocale(locales[0]);

        // Restring receives the wrapper rather than the raw store, so "@string/" references are
        // followed and string arrays can fall back to the app's compiled arrays.
        FallbackStringStore fallbackStringStore = new FallbackStringStore(stringStore,context);
        Restring.init(context,new RestringConfig.Builder()
                .persist(true)
                .stringRepository(fallbackStringStore).stringsLoader(new LocaleConfig(locales)).build());

        // Any Throwable from registering the transformer is swallowed, so init still reaches the
        // ViewPump setup even if Reword rejects it.
        try {
            Reword.addViewTransformer(new ViewTransformer<NavigationBar>() {
                public static final String TITLE = "title";
                public static final String RIGHT_TEXT = "rightText";
                public static final String TAB_TEXTS = "tabTexts";
                // The three attribute names Reword is told this transformer handles; transform
                // ignores any other name it is given.
                Set<String> supportedAttributes = setOf(TITLE, RIGHT_TEXT, TAB_TEXTS);

                @NotNull
                @Override
                public Class<NavigationBar> getViewType() {
                    return NavigationBar.class;
                }

                @NotNull
                @Override
                public Set<String> getSupportedAttributes() {
                    return supportedAttributes;
                }

                @Override
                public void transform(@NotNull NavigationBar bar, @NotNull Map<String, Integer> attrs) {
                    // Each entry maps an attribute name to a string resource id, which is resolved
                    // through the bar's own Resources, so the text follows whatever Resources the
                    // view's context supplies.
                    for (String attributeName : attrs.keySet()) {
                        switch (attributeName) {
                            case TITLE:
                                bar.setTitle(bar.getResources().getString(attrs.get(attributeName).intValue()));
                                break;
                            case RIGHT_TEXT:
                                bar.setRightText(bar.getResources().getString(attrs.get(attributeName).intValue()));
                                break;
                            case TAB_TEXTS: {
                                //tabTexts 以逗号分隔
                                String tabs = bar.getResources().getString(attrs.get(attributeName).intValue());
                                // For example, "Home,Mine" gives two tabs; String.split drops
                                // trailing empty pieces, so "Home," gives one tab.
                                if (tabs != null)
                                    bar.setTabs(tabs.split(","));
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            });
        }catch (Throwable ignored){}

        // Views inflated through a ViewPump-wrapped context pass through RewordInterceptor, which
        // is how the transformer above and Reword's built-in handling reach them.
        io.github.inflationx.viewpump.ViewPump.init(io.github.inflationx.viewpump.ViewPump.builder().addInterceptor(RewordInterceptor.INSTANCE).setPrivateFactoryInjectionEnabled(true).build());

    }

    /**
     * Duplicates collapse and order is not kept: setOf("a","a","b") yields a two-element set.
     */
    public static <T> Set<T> setOf(T... args){
        Set<T> result = new HashSet<T>();
        for (T t : args){
            result.add(t);
        }
        return result;
    }

    //返回按当前语言包装后的Resources
    public static Resources getResources(Context context){
        // Callers must handle null, both below minSdk and when Restring's wrapping throws.
        if (Build.VERSION.SDK_INT<minSdk)
            return null;

        try {
            return Restring.wrapContext(context).getResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //将context包装为语言版本需要显示的context
    public static Context wrapContext(Context context){
        if (Build.VERSION.SDK_INT<minSdk)
            return null;

        try {
            // An Application is unwrapped to its base context and gets only the Restring wrapper;
            // any other context is wrapped by Restring first and then by ViewPump, so the
            // interceptor sees inflations made through it.
            if (context instanceof Application){
                return Restring.wrapContext(((Application)context).getBaseContext());
            }
            else
                return io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(Restring.wrapContext(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final void setupActivity(Activity activity) {
        if (Build.VERSION.SDK_INT<minSdk)
            return;

    }

    /**
     * Failures are printed and swallowed, so a caller cannot tell whether the strings were stored.
     */
    public static void overrideStrings(Locale locale, Map<String, String> strings) {
        try {
            Restring.setStrings(locale, strings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static boolean isInitialized(){
        return initialized;
    }

    public static void applyToView(View view){
        Reword.reword(view);
    }


}
