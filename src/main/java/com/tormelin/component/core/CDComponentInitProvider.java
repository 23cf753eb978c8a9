/*
 * Copies the application context into ComponentCore.appContext when the system creates this
 * provider; for a provider declared in the manifest, that happens before Application.onCreate.
 * Every data method is a stub returning null or 0, so the provider serves only as this start-up
 * hook.
 */
package com.tormelin.component.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CDComponentInitProvider extends ContentProvider {
    public CDComponentInitProvider() {
    }

    @Override
    public boolean onCreate() {
        try {
            // The application context is stored rather than the provider's own. If getContext
            // returns null, the exception is caught and appContext stays unset.
            ComponentCore.appContext = getContext().getApplicationContext();
        } catch (Exception e) {
        }
        return false;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }
}
