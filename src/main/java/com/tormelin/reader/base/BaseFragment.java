/*
 * Base fragment that inflates its layout once and keeps the root view across view recreations,
 * rebinding ButterKnife and reapplying the current skin each time the view is created.
 * onDestroyView detaches that view and unbinds it, and keeps it for reuse unless shouldRetainView
 * returns false. It sets up a white navigation bar, passes loading-dialog and feature-check calls
 * to a hosting BaseActivity, and calls refreshOnResume when a resume follows a pause of more than
 * a second.
 */
package com.tormelin.reader.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenberen.pay.base.R;
import com.tormelin.changeskin.SkinManager;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.common.ActivityContext;
import com.tormelin.commonlib.common.BaseActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;

public abstract class BaseFragment extends ImmersionFragment implements ActivityContext {
    public static final String NEED_LOAD_DATA_ON_CREATE_KEY = "KEY_NEED_LOAD_DATA_ON_CREATE";
    protected View rootView;
    protected Unbinder unbinder;
    /**
     * Set on the first onPause and never cleared; together with pauseTime it lets onResume skip
     * the first resume and tell a short pause from a long one.
     */
    private boolean hasPaused = false;
    private long pauseTime = 0l;

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance; when a retained rootView is used
        // again, only ButterKnife is rebound and initView does not run again, so one-time setup
        // belongs in initView.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
            unbinder = ButterKnife.bind(this, rootView);
            initView();
        } else {
            unbinder = ButterKnife.bind(this, rootView);
        }
        // 应用当前皮肤
        SkinManager.getInstance().applySkin(rootView);
        return rootView;
    }

    /**
     * Gets a ViewModel scoped to the host activity, so fragments of one activity share it; any
     * failure, such as no attached activity, is printed and null is returned, cast unchecked to T.
     */
    public <T extends ViewModel> T getViewModel(final Class<T> modelClass) {
        ViewModel viewModel = null;
        try {
            viewModel = ViewModelProviders.of(getActivity()).get(modelClass);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return (T) viewModel;
    }

    @Override
    public void onDestroyView() {
        // The kept view must leave its old parent, because a view can have only one parent and
        // adding it to a new container on the next onCreateView would throw; it is dropped only
        // when shouldRetainView returns false.
        if (null != rootView && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            if (!shouldRetainView()) {
                rootView = null;
            }
        }

        if (null != unbinder) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .navigationBarColor(R.color.white)
                .autoNavigationBarDarkModeEnable(true, 0.0f)
                .init();

    }

    public boolean isRefreshable() {
        return true;
    }

    public void onDataRefresh() { }

    @Override
    public void onVisible() {
        super.onVisible();
        // The navigation bar is set up again only when immersionBarEnabled() holds.
        if (immersionBarEnabled()) {
            ImmersionBar.with(this)
                    .navigationBarColor(R.color.white)
                    .autoNavigationBarDarkModeEnable(true, 0.0f)
                    .init();
        }
    }

    /**
     * Returns false instead of throwing when the copy fails, for example when no activity is
     * attached.
     */
    protected boolean copyText(String text) {
        try {
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Label", text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected boolean shouldRetainView() {
        return true;
    }

    /**
     * 显示等待对话框
     */
    public void showWaitDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingIfNeeded();
        }
    }

    /**
     * 隐藏等待对话框
     */
    public void hideWaitDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    /**
     * Both feature checks cast the host to BaseActivity without testing it, so the fragment must
     * be attached to a BaseActivity; the result is that activity's answer.
     */
    public final boolean checkFeature(String featureName) {
        BaseActivity context = (BaseActivity) getActivity();
        return context.handleNdAction(featureName);
    }

    public final boolean checkFeatureWithCallback(final String featureName,
                                                  final NdActionHandler next) {
        BaseActivity context = (BaseActivity) getActivity();
        return context.handleNdActionWithCallback(featureName, next);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A refresh needs a real pause of over 1000 ms: paused at t and resumed at t+800 gives no
        // call, resumed at t+1500 calls refreshOnResume; the first resume never refreshes.
        if (hasPaused && System.currentTimeMillis() - pauseTime > 1000) {
            refreshOnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        hasPaused = true;
        pauseTime = System.currentTimeMillis();
    }

    public boolean isResumeRefreshEnabled() {
        return true;
    }

    protected void refreshOnResume() { }
}
