/*
 * Checks that after init, LocaleManager's wrapped resources serve the app's own string, and that a
 * later override keyed by resource name for the same locale changes what getResources returns.
 */
package com.tormelin.resource.dynamic;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tormelin.commonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

/** Strings replaced at run time show through the wrapped context's resources. */
@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    @Test
    public void overriddenStringIsServedByWrappedResources() {
        Context context = RuntimeEnvironment.getApplication();
        LocaleManager.init(context, Locale.SIMPLIFIED_CHINESE);
        assertEquals("Network error", LocaleManager.getResources(context).getString(R.string.net_error));

        // The map's key is the resource name "net_error", which must match R.string.net_error, and
        // the locale is the same one passed to init.
        LocaleManager.overrideStrings(Locale.SIMPLIFIED_CHINESE, Collections.singletonMap("net_error", "No network"));
        assertEquals("No network", LocaleManager.getResources(context).getString(R.string.net_error));
    }
}
