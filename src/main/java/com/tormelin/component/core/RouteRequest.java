/*
 * Holds either a route path or a URI, plus optional transition animations, and builds a fresh
 * ARouter Postcard from them on each getPostcard call.
 */
package com.tormelin.component.core;

import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * A navigation request; the ARouter postcard is built when it is navigated.
 */
public class RouteRequest {
    private final String path;
    private final Uri uri;
    private boolean autowire;
    /**
     * -1 marks an animation as not set.
     */
    private int enterAnim = -1;
    private int exitAnim = -1;

    public RouteRequest(String path) {
        this.path = path;
        this.uri = null;
    }

    public RouteRequest(Uri uri) {
        this.path = null;
        this.uri = uri;
    }

    /**
     * Only recorded for isAutowire; getPostcard does not read it.
     */
    public RouteRequest autowire() {
        autowire = true;
        return this;
    }

    public boolean isAutowire() {
        return autowire;
    }

    public RouteRequest withTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    public Postcard getPostcard() {
        // The constructors set exactly one of uri and path; a URI request builds from the URI.
        Postcard postcard = uri != null ? ARouter.getInstance().build(uri) : ARouter.getInstance().build(path);
        if (enterAnim != -1 || exitAnim != -1) {
            postcard.withTransition(enterAnim, exitAnim);
        }
        return postcard;
    }
}
