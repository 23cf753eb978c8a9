/*
 * Process-wide singleton holding the current SkinResolver and the list of live activities. init
 * restores a skin saved in SharedPreferences; apply loads a new package on a background thread,
 * then on the main thread swaps the resolver, saves path, package and suffix, and re-applies every
 * registered activity; reset clears the saved skin and falls back to the app's own resources.
 * SkinAttrType fetches getResolver on each apply, so whichever resolver is current when a view is
 * re-applied decides its look. init supplies the context that apply, reset and the preference
 * helpers rely on.
 */
package com.tormelin.changeskin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.changeskin.attr.SkinAttrParser;
import com.tormelin.changeskin.attr.SkinView;
import com.tormelin.changeskin.callback.SkinLoadCallback;
import com.tormelin.changeskin.config.PluginPrefs;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a skin package (an APK/zip of resources) and re-applies the views tagged "skin:name:type"
 * of the registered activities; reset() goes back to the app's own resources.
 */
public class SkinManager {

    private static SkinManager instance;

    /**
     * The application context is kept, so the singleton holds no activity through it.
     */
    private Context context;
    /**
     * Null until a skin loads or getResolver builds the default one; reset sets it back to null.
     */
    private SkinResolver resolver;
    /**
     * True only while a skin package, not the app's own resources, backs the resolver.
     */
    private boolean applied;
    /**
     * Activities stay here until unregister is called; notifyChanged walks this list.
     */
    private final List<Activity> activities = new ArrayList<>();

    private SkinManager() {
    }

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = prefs();
        String path = prefs.getString(PluginPrefs.KEY_PLUGIN_PATH, "");
        String pkg = prefs.getString(PluginPrefs.KEY_PLUGIN_PKG, "");
        String suffix = prefs.getString(PluginPrefs.KEY_PLUGIN_SUFFIX, "");
        // A saved path whose file is gone is skipped and its prefs stay; a file that exists but
        // fails to load has its prefs cleared, so the next init does not try it again.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            try {
                resolver = new SkinResolver(loadResources(path), pkg, suffix);
                applied = true;
            } catch (Exception e) {
                e.printStackTrace();
                clearPrefs();
            }
        }
    }

    /**
     * True while a skin package is loaded.
     */
    public boolean isApplied() {
        return applied;
    }

    public SkinResolver getResolver() {
        if (resolver == null && context != null) {
            // Default resolver over the app's own resources and package name with an empty suffix;
            // it is built once, kept until reset, and leaves applied false.
            resolver = new SkinResolver(context.getResources(), context.getPackageName(), "");
        }
        return resolver;
    }

    public void register(Activity activity) {
        activities.add(activity);
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            // Applying is posted to the content view, so it runs on the main thread after the
            // current message rather than inside register; without a content view the activity is
            // only listed and is styled at the next notifyChanged.
            content.post(new Runnable() {
                @Override
                public void run() {
                    applyActivity(activity);
                }
            });
        }
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Loads the skin in the background; on success it is stored and applied to every registered
     * activity.
     */
    public void apply(final String pluginPath, final String pkgName, final String suffix, final SkinLoadCallback callback) {
        new AsyncTask<Void, Void, Resources>() {
            // Written in doInBackground and read in onPostExecute, which runs after doInBackground
            // has returned.
            Exception error;

            @Override
            protected Resources doInBackground(Void... voids) {
                try {
                    return loadResources(pluginPath);
                } catch (Exception e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Resources resources) {
                // On failure the current resolver, prefs and views stay as they were; onFinish
                // follows onError just as it follows onSuccess.
                if (resources == null) {
                    callback.onError(error);
                    callback.onFinish();
                    return;
                }
                String pkg = pkgName;
                // An empty pkgName is taken from the archive's own manifest; if the archive can't
                // be parsed, info is null and the empty name is kept.
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(pluginPath, PackageManager.GET_ACTIVITIES);
                if (TextUtils.isEmpty(pkg) && info != null) {
                    pkg = info.packageName;
                }
                resolver = new SkinResolver(resources, pkg, suffix);
                applied = true;
                // The resolved package, not the argument, is saved, so init later rebuilds the
                // same resolver.
                prefs().edit().putString(PluginPrefs.KEY_PLUGIN_PATH, pluginPath)
                        .putString(PluginPrefs.KEY_PLUGIN_PKG, pkg)
                        .putString(PluginPrefs.KEY_PLUGIN_SUFFIX, suffix).apply();
                // Views are re-applied before the callback runs, so callers see the new skin
                // already in place.
                notifyChanged();
                callback.onSuccess();
                callback.onFinish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void reset() {
        clearPrefs();
        // Dropping the resolver makes the next getResolver build the default one, which
        // notifyChanged then applies to every activity.
        resolver = null;
        applied = false;
        notifyChanged();
    }

    public void applySkin(View view) {
        // Only the subtree under view is walked, while applyActivity covers a whole activity.
        List<SkinView> skinViews = new ArrayList<>();
        SkinAttrParser.collectViews(view, skinViews);
        for (SkinView skinView : skinViews) {
            skinView.apply();
        }
    }

    private void applyActivity(Activity activity) {
        for (SkinView skinView : SkinAttrParser.collectSkinViews(activity)) {
            skinView.apply();
        }
    }

    private void notifyChanged() {
        // A copy is iterated, so an activity registering or unregistering while views are
        // re-applied does not disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            applyActivity(activity);
        }
    }

    private Resources loadResources(String path) throws Exception {
        if (!new File(path).exists()) {
            throw new IllegalArgumentException("skin file not found: " + path);
        }
        // An empty AssetManager gets the skin file added through reflection; the Resources built
        // on it reuse the app's display metrics and configuration, so density and locale
        // qualifiers resolve as they do for the app.
        AssetManager assetManager = AssetManager.class.newInstance();
        Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
        addAssetPath.invoke(assetManager, path);
        Resources superRes = context.getResources();
        return new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PluginPrefs.PREF_NAME, Context.MODE_PRIVATE);
    }

    private void clearPrefs() {
        if (context != null) {
            // Clears the whole preference file, not only the three skin keys.
            prefs().edit().clear().apply();
        }
    }
}
