/*
 * Marker type for routed module services; it only restates IProvider.init, so implementers
 * override it with a Context.
 */
package com.fenberen.service.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * A module reached through its router path (RouterPaths); the router calls init once when it creates it.
 */
public interface IModuleService extends IProvider {

    @Override
    void init(Context context);
}
