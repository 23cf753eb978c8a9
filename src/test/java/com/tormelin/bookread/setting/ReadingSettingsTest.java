package com.tormelin.bookread.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.setting.read.FontTypePop;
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
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingSettingsTest {

    @Before
    public void setUp() {
        AppConfig.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingAllStoresPageTurnModeAndEyeRestTimer() {
        SettingAll activity = Robolectric.buildActivity(SettingAll.class).setup().get();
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
        SettingReadUIActivity activity = Robolectric.buildActivity(SettingReadUIActivity.class).setup().get();
        activity.findViewById(R.id.screen_checkbox).performClick();
        assertEquals(!before, ReadSettings.getInstance().isFullScreen());
        assertEquals(!before, activity.findViewById(R.id.screen_checkbox).isSelected());
    }

    @Test
    public void typesetScreenStoresPageMargin() {
        SettingTypeSet activity = Robolectric.buildActivity(SettingTypeSet.class).setup().get();
        ((SeekBar) activity.findViewById(R.id.seekbar_padding_top)).setProgress(7);
        assertEquals(7, ReadSettings.getInstance().getPaddingTop());
    }

    @Test
    public void fontTypePopStoresTheChosenFont() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FontTypePop pop = new FontTypePop(activity);
        pop.setFontList(new ArrayList<>());
        ListView list = pop.getContentView().findViewById(R.id.font_type_list);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        assertEquals(FontManager.defaultFontName, ReadSettings.getInstance().getFontName());
    }
}
