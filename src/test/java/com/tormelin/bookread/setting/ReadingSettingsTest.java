/*
 * Builds SettingTypeSet in Robolectric, with no server, and checks its controls against
 * ReadSettings and its own layout.
 */
package com.tormelin.bookread.setting;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import com.tormelin.bookread.R;
import com.tormelin.commonlib.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The margins screen, opened directly: its choice is stored in ReadSettings and read back. SettingAll,
 * its font and full-screen screens and the font sheet are reached from the reader in ReaderJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingSettingsTest {

    @Before
    public void setUp() {
        // Given the Robolectric application before each test builds a screen.
        AppConfig.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void typesetScreenStoresPageMargin() {
        SettingTypeSet activity = Robolectric.buildActivity(SettingTypeSet.class).setup().get();
        ((SeekBar) activity.findViewById(R.id.seekbar_padding_top)).setProgress(7);
        // The bar's progress must reach ReadSettings as the same number: 7 in, 7 out.
        assertEquals(7, ReadSettings.getInstance().getPaddingTop());
    }

    /** The indent bar, laid out as wide as its row (match_parent), spans the screen like the other bars. */
    @Test
    public void typesetScreensIndentBarSpansItsRow() {
        SettingTypeSet activity = Robolectric.buildActivity(SettingTypeSet.class).setup().get();
        android.view.View bar = activity.findViewById(R.id.scale_indent);
        // After setup the bar has been laid out, so its width is compared with its parent's actual
        // width.
        assertEquals(((android.view.View) bar.getParent()).getWidth(), bar.getWidth());
    }

}
