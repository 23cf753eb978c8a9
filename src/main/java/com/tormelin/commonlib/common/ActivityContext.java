/*
 * Abstraction for getting a Context and starting an activity for a result. BaseActivity implements
 * it.
 */
package com.tormelin.commonlib.common;

import android.content.Context;
import android.content.Intent;

public interface ActivityContext
{
    Context getContext();

    void startActivityForResult(Intent intent, int requestCode);
}
