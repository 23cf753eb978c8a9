/*
 * Shows a preview of the reading screen with a status bar, chapter name, reading detail and right
 * side region, each visible according to a ReadSettings flag, above five toggle rows. Each row has
 * a control view and a checkbox wired to one listener; a click flips the checkbox's selected
 * state, writes it to the setting and updates the matching preview region. Once the container is
 * first laid out, the three horizontal preview bars are stretched to its inner width.
 */
package com.tormelin.bookread.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.textpanel.PageInfoPainter;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SettingReadUIActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_read_ui);
        setupEmpty();
        initViews();
    }
    
    private void setupEmpty() {
    }

    private void initViews() {
        final View container = findViewById(R.id.container);
        // Widths are set in a global layout callback because the container has no measured width
        // until its first layout.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if(container != null) {
                    // Removed at once so the widths are set only on the first layout pass. With a
                    // width of 1080 and padding of 24 on each side, each bar becomes 1032 wide.
                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    
                    int width = container.getWidth();
                    width = width - container.getPaddingLeft() - container.getPaddingRight();

                    setViewWidth(container.findViewById(R.id.state_bar), width);
                    setViewWidth(container.findViewById(R.id.chapter_name), width);
                    setViewWidth(container.findViewById(R.id.read_detail), width);
                }
            }});
        
        // Full screen hides the status bar, so this flag maps to visibility the opposite way from
        // the others.
        container.findViewById(R.id.state_bar).setVisibility(ReadSettings.getInstance().isFullScreen() ? View.GONE : View.VISIBLE);
        container.findViewById(R.id.chapter_name).setVisibility(ReadSettings.getInstance().isShowChapterName() ? View.VISIBLE : View.GONE);
        
        container.findViewById(R.id.read_detail).setVisibility(ReadSettings.getInstance().isShowReadDetail() ? View.VISIBLE : View.GONE);
        container.findViewById(R.id.right_side).setVisibility(ReadSettings.getInstance().isShowRightSide() ? View.VISIBLE : View.GONE);
        
        // Each setSelected below mirrors the current setting, which the click handler relies on
        // when it flips the selection.
        findViewById(R.id.screen_control).setOnClickListener(clickListener);
        findViewById(R.id.screen_checkbox).setOnClickListener(clickListener);
        findViewById(R.id.screen_checkbox).setSelected(ReadSettings.getInstance().isFullScreen());
        
        findViewById(R.id.chapter_name_control).setOnClickListener(clickListener);
        findViewById(R.id.chapter_name_checkbox).setOnClickListener(clickListener);
        findViewById(R.id.chapter_name_checkbox).setSelected(ReadSettings.getInstance().isShowChapterName());
        
        findViewById(R.id.read_detail_control).setOnClickListener(clickListener);
        findViewById(R.id.read_detail_checkbox).setOnClickListener(clickListener);
        findViewById(R.id.read_detail_checkbox).setSelected(ReadSettings.getInstance().isShowReadDetail());
        
        findViewById(R.id.read_right_side_control).setOnClickListener(clickListener);
        findViewById(R.id.right_side_checkbox).setOnClickListener(clickListener);
        findViewById(R.id.right_side_checkbox).setSelected(ReadSettings.getInstance().isShowRightSide());
        
        findViewById(R.id.read_gesture_control).setOnClickListener(clickListener);
        findViewById(R.id.right_gesture_checkbox).setOnClickListener(clickListener);
        findViewById(R.id.right_gesture_checkbox).setSelected(ReadSettings.getInstance().isGestureEnabled());
    }
    
    /**
     * Does nothing when the view or its layout params are missing; otherwise reassigning the
     * params requests a new layout.
     */
    private void setViewWidth(View view, int viewWidth){
        if(view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if(params != null) {
                params.width = viewWidth;
                view.setLayoutParams(params);
            }
        }
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();
            // The checkbox's selected state is the source of the new value, so a missing checkbox
            // leaves the setting unchanged.
            if(id == R.id.screen_control || id == R.id.screen_checkbox) {
                View view = findViewById(R.id.screen_checkbox);
                if(view != null) {
                    boolean bSelected = !view.isSelected();
                    view.setSelected(bSelected);
                    ReadSettings.getInstance().setFullScreen(bSelected);
                    
                    view = findViewById(R.id.state_bar);
                    if(view != null) {
                        view.setVisibility(ReadSettings.getInstance().isFullScreen() ? View.GONE : View.VISIBLE);
                    }
                }
            } else if(id == R.id.chapter_name_control || id == R.id.chapter_name_checkbox) {
                View view = findViewById(R.id.chapter_name_checkbox);
                if(view != null) {
                    boolean bSelected = !view.isSelected();
                    view.setSelected(bSelected);
                    ReadSettings.getInstance().setShowChapterName(bSelected);
                    
                    view = findViewById(R.id.chapter_name);
                    if(view != null) {
                        view.setVisibility(ReadSettings.getInstance().isShowChapterName() ? View.VISIBLE : View.GONE);
                    }
                }
            } else if(id == R.id.read_detail_control || id == R.id.read_detail_checkbox) {
                View view = findViewById(R.id.read_detail_checkbox);
                if(view != null) {
                    boolean bSelected = !view.isSelected();
                    view.setSelected(bSelected);
                    ReadSettings.getInstance().setShowReadDetail(bSelected);
                    
                    view = findViewById(R.id.read_detail);
                    if(view != null) {
                        view.setVisibility(ReadSettings.getInstance().isShowReadDetail() ? View.VISIBLE : View.GONE);
                    }
                }
                // Runs after the flag is written and outside the null check, so the gap is
                // refreshed on every click of this row.
                TextDraw.bottomGap2 = PageInfoPainter.getReadDetailHeight();
            } else if(id == R.id.read_right_side_control || id == R.id.right_side_checkbox) {
                View view = findViewById(R.id.right_side_checkbox);
                if(view != null) {
                    boolean bSelected = !view.isSelected();
                    view.setSelected(bSelected);
                    ReadSettings.getInstance().setShowRightSide(bSelected);
                    
                    view = findViewById(R.id.right_side);
                    if(view != null) {
                        view.setVisibility(ReadSettings.getInstance().isShowRightSide() ? View.VISIBLE : View.GONE);
                    }
                }
            } else if(id == R.id.read_gesture_control || id == R.id.right_gesture_checkbox) {
                // Gesture has no preview region; only the checkbox and the setting change.
                View view = findViewById(R.id.right_gesture_checkbox);
                if(view != null) {
                    boolean bSelected = !view.isSelected();
                    view.setSelected(bSelected);
                    ReadSettings.getInstance().setGestureEnabled(bSelected);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void finish() {
        super.finish();
    }
}
