/*
 * Abstract subclass of BaseActivity that adds no members of its own.
 */
package com.tormelin.common;

import com.tormelin.commonlib.common.BaseActivity;

public abstract class BaseReadActivity extends BaseActivity {
}
