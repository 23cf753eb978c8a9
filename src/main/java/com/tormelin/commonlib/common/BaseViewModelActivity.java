/*
 * Activity base that builds its content from getLayoutId or createContentView, binds ButterKnife
 * views and sets up ImmersionBar. When a navigationBar view exists, it gets dark status-bar text
 * and is padded by the status-bar height. initViews runs last, and any exception from it finishes
 * the activity. getViewModel returns ViewModels scoped to this activity, optionally by key.
 */
package com.tormelin.commonlib.common;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.R;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseViewModelActivity extends BaseActivity {

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so before BaseActivity's network check and skin
        // registration.
        onPreCreate();
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // A layout id of 0 falls back to createContentView, which returns null unless a subclass
        // overrides it.
        if (layoutId != 0)
            setContentView(layoutId);
        else
            setContentView(createContentView());

        // Binding must follow setContentView so the annotated views can be found.
        unbinder = ButterKnife.bind(this);
        ImmersionBar bar = ImmersionBar.with(this);
        View nvgBar = findViewById( R.id.navigationBar);
        if (null != nvgBar) {
            bar.statusBarDarkFont(true);
            findViewById(R.id.navigationBar).setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);

            // The back drawable is mutated so changes to it do not affect other users of the same
            // resource.
            if (nvgBar instanceof NavigationBar)
                ((NavigationBar) nvgBar).setUpLeftBg(ResourceUtils.getDrawable(R.drawable.btn_topbar_back_layer_selector).mutate());
        }

        if (useNavigationBarColor())
            bar.navigationBarColor(R.color.white);

        bar.init();
        try {
            // Any exception while initialising views is printed, and the activity is then closed.
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public View createContentView() {
        return null;
    }

    public abstract int getLayoutId();

    protected void onPreCreate() {}

    public abstract void initViews();

    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return ViewModelProviders.of(this).get(modelClass);
    }

    /**
     * The key lets one activity hold several ViewModels of the same class.
     */
    public <T extends ViewModel> T getViewModel(String key, Class<T> modelClass) {
        return ViewModelProviders.of(this).get(key, modelClass);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroy();
    }

    protected boolean useNavigationBarColor() {
        return true;
    }
}
