package com.tormelin.bookread.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.tormelin.bookread.R;
import com.tormelin.commonlib.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The reading-settings screens, opened directly: each choice is stored in ReadSettings and read back.
 * The screens are looked up by name, so the test compiles (and is skipped) while the reader's classes
 * are still out of the build.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingSettingsTest {

    @Before
    public void setUp() {
        AppConfig.appContext = RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(String name) {
        Class<? extends Activity> cls = null;
        try {
            cls = (Class<? extends Activity>) Class.forName("com.tormelin.bookread.setting." + name);
        } catch (ClassNotFoundException e) {
            // not in the build yet
        }
        assumeTrue(name + " is in the build", cls != null);
        return Robolectric.buildActivity(cls).setup().get();
    }

    @Test
    public void settingAllStoresPageTurnModeAndEyeRestTimer() {
        Activity activity = open("SettingAll");
        activity.findViewById(R.id.turn_page_ud_tv).performClick();
        assertEquals(2, ReadSettings.getInstance().getPageTurnIndex());
        activity.findViewById(R.id.turn_page_no_tv).performClick();
        assertEquals(3, ReadSettings.getInstance().getPageTurnIndex());

        activity.findViewById(R.id.eye_strain_2).performClick();
        assertEquals(1, ReadSettings.getInstance().getEyeStrainIndex());
    }

    @Test
    public void readUiScreenTogglesFullScreen() {
        boolean before = ReadSettings.getInstance().isFullScreen();
        Activity activity = open("SettingReadUIActivity");
        activity.findViewById(R.id.screen_checkbox).performClick();
        assertEquals(!before, ReadSettings.getInstance().isFullScreen());
        assertEquals(!before, activity.findViewById(R.id.screen_checkbox).isSelected());
    }

    @Test
    public void typesetScreenStoresPageMargin() {
        Activity activity = open("SettingTypeSet");
        ((SeekBar) activity.findViewById(R.id.seekbar_padding_top)).setProgress(7);
        assertEquals(7, ReadSettings.getInstance().getPaddingTop());
    }

    @Test
    public void fontTypePopStoresTheChosenFont() throws Exception {
        Class<?> cls = null;
        try {
            cls = Class.forName("com.tormelin.bookread.setting.read.FontTypePop");
        } catch (ClassNotFoundException e) {
            // not in the build yet
        }
        assumeTrue("FontTypePop is in the build", cls != null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object pop = cls.getConstructor(android.content.Context.class).newInstance(activity);
        cls.getMethod("setFontList", ArrayList.class).invoke(pop, new ArrayList<Object>());
        ListView list = ((PopupWindow) pop).getContentView().findViewById(R.id.font_type_list);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        String defaultName = (String) Class.forName("com.tormelin.bookread.setting.color.FontManager").getField("defaultFontName").get(null);
        assertEquals(defaultName, ReadSettings.getInstance().getFontName());
    }
}
