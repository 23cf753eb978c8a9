/*
 * Lets the user toggle bold, italic and underline for reading text, previewing each change on a
 * demo panel. Each style counts as on when ReadSettings holds a non-null value for it, and
 * initViews syncs the three selected buttons with those values; each style has two clickable views
 * sharing one listener. A click flips the matching style, updates panel, button and settings
 * together, then clears the local view caches on a worker thread.
 */
package com.tormelin.bookread.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheStore;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.common.view.NavigationBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 显示设置界面
 */
public class SettingFontType extends Activity {

    private NavigationBar navigationBar;
    private TextDemoPanel demoPanel = null;
    private Button boldButton;
    private Button italicButton;
    private Button underlineButton;
    private ReadSettings settings;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingfonttype_layout);
        // Must be assigned before initViews, which reads it.
        settings = ReadSettings.getInstance();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        navigationBar = findViewById(R.id.navigationBar);
        demoPanel = findViewById(R.id.textDemoPanel);
        // The demo size is the stored level plus 12, so level 4 draws at 16.
        demoPanel.setTextsize(settings.getTextSizeLevel()+12);
        demoPanel.setPadding(5, 20, 5, 0);
        demoPanel.loadSettings();
        demoPanel.refreshSettings();
        demoPanel.invalidate();
        
        boldButton = findViewById(R.id.fond_bold_selected);
        boldButton.setSelected(settings.getBoldStyle() != null);  
        boldButton.setOnClickListener(clickListener);
        
        italicButton = findViewById(R.id.font_italy_selected);
        italicButton.setSelected(settings.getItalicStyle() != null);
        italicButton.setOnClickListener(clickListener);
        
        underlineButton = findViewById(R.id.font_underline_selected);
        underlineButton.setSelected(settings.getUnderlineStyle() != null);
        underlineButton.setOnClickListener(clickListener);
        
        findViewById(R.id.font_bold).setOnClickListener(clickListener);
        findViewById(R.id.font_italy).setOnClickListener(clickListener);
        findViewById(R.id.font_underline).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();
            // The next state comes from settings rather than the button: a null style turns on and
            // a set one turns off.
            if(id == R.id.font_bold || id == R.id.fond_bold_selected) {
                setBold(settings.getBoldStyle() == null);
            } else if(id == R.id.font_italy || id == R.id.font_italy_selected) {
                setItalic(settings.getItalicStyle() == null);
            } else if(id == R.id.font_underline || id == R.id.font_underline_selected) {
                setUnderline(settings.getUnderlineStyle() == null);
            }
            
            // Runs on every click, so views cached with the old style are not reused.
            new Thread(new Runnable() {
               public void run() {
                   LocalViewCacheStore.clearAll();
                   LocalViewCacheManager.clearCache();
               } 
            }).start();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void setBold(boolean ret) {
        demoPanel.setBoldEnabled(ret);
        demoPanel.invalidate();
        boldButton.setSelected(ret);
        
        // Enabling stores the token bold and disabling stores null; the default-style flag is only
        // cleared here and never set back when a style is turned off.
        String boldValue = ret ? "bold" : null;
        settings.setBoldStyle(boldValue);
        if(boldValue != null) {
            settings.setDefaultStyle(false);
        }
    }
    
    private void setItalic(boolean ret) {
        demoPanel.setItalic(ret);
        demoPanel.invalidate();
        italicButton.setSelected(ret);
        
        // The stored on-value for italic is the token italy, kept exactly as written.
        String italicValue = ret ? "italy" : null;
        settings.setItalicStyle(italicValue);
        if(italicValue != null) {
            settings.setDefaultStyle(false);
        }
    }
    
    private void setUnderline(boolean ret) {
        demoPanel.setUnderlineEnabled(ret);
        demoPanel.invalidate();
        underlineButton.setSelected(ret);
        
        // The stored on-value for underline is the token unline, kept exactly as written.
        String underlineValue = ret ? "unline" : null;
        settings.setUnderlineStyle(underlineValue);
        if(underlineValue != null) {
            settings.setDefaultStyle(false);
        }
    }
}
