/*
 * Lets the user pick a text color and a background color on a ColorPickerView while a
 * TextDemoPanel previews them. Index 0 of the shared arrays is the text slot and index 1 the
 * background slot. Start values come from intent extras, or from saved state after a restart, and
 * indicator positions come from the current theme's scheme or from the ReadSettings day or night
 * defaults. The picker listener writes each change into colorValues and the indicator arrays and
 * marks what changed. finish() returns a result with code mode, and if anything changed it first
 * stores the indicators and scheme in ReadSettings and adds both colors to the result.
 */
package com.tormelin.bookread.setting.color;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.tormelin.bookread.ColorPickerView;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.setting.BackgroundChooseActivity;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.ReadingScheme;
import com.tormelin.bookread.setting.SchemeManager;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.bookread.util.UiUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;
import java.io.InputStream;

/**
 * 选色页
 */
public class ColorPickerActivity extends Activity {
	
	/**
	 * When handled, this message pushes the current colors and indicator arrays back into the
	 * picker and redraws it.
	 */
	private static final int MSG_COLOR_CHANGED = 2100;

	/**
	 * 选色模式
	 */
	public static final String MODE_SETTING_KEY = "mode_setting";
	
	private ColorPickerView colorPicker;
	private TextDemoPanel demoPanel;
    /**
     * The which argument from the picker listener indexes this array and the two indicator arrays
     * alike.
     */
    private int[] colorValues = new int[]{0x0, 0x0};
    String bitmapPath;
    /**
     * Target size used when decodeBitmap tiles an asset background image.
     */
    int bitmapWidth, bitmapHeight;
    private float[] indicatorOffsets = new float[]{0, 0};
    
    /**
     * loadSettings replaces this array and indicatorOffsets with arrays from the scheme or
     * ReadSettings during onCreate.
     */
    private PointF[] indicatorPoints = new PointF[]{new PointF(-99999,-99999), new PointF(-99999,-99999)};
    private ReadingScheme settings;
    private Bitmap previewBitmap;
    /**
     * Set by applyColor; finish() writes to ReadSettings and returns the colors only when at least
     * one of the two flags is true.
     */
    private boolean fontChanged;
	private boolean backgroundChanged;
	
	/**
	 * Used both as the result code in setResult and to choose the picker title; it is 4 when the
	 * extra is absent.
	 */
	private int mode;
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_COLOR_CHANGED) {
				if (colorPicker != null) {
					colorPicker.setPickerState(colorValues, indicatorOffsets, indicatorPoints);
					colorPicker.invalidate();
				}
			}
		}
	};
	
    private ColorPickerView.OnColorChangedListener colorListener = new ColorPickerView.OnColorChangedListener() {
		
		@Override
		public void onColorChanged(int which, int color, float angle, PointF point) {
			applyColor(which, color);
			indicatorPoints[which] = point;
			indicatorOffsets[which] = angle;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_color_picker);
		
		// On a restart the values are read from the saved state here, since onRestoreInstanceState
		// runs only after onCreate has built the views.
		if (savedInstanceState == null) {
			// Color extras that are missing become -1, and missing size extras become 0.
			colorValues[0] = getIntent().getIntExtra("font", -1);
			colorValues[1] = getIntent().getIntExtra("bg", -1);
			bitmapPath = getIntent().getStringExtra("bitmap");
			bitmapWidth = getIntent().getIntExtra("width", 0);
			bitmapHeight = getIntent().getIntExtra("height", 0);
		} else {
			colorValues[0] = savedInstanceState.getInt("color_picker_font");
			colorValues[1] = savedInstanceState.getInt("color_picker_bg");
			bitmapPath = savedInstanceState.getString("color_picker_bitmap");
			bitmapHeight = savedInstanceState.getInt("color_picker_height");
			bitmapWidth = savedInstanceState.getInt("color_picker_width");
		}
		
		// loadSettings must run before initViews, because initViews hands the indicator arrays it
		// fills to the picker.
		loadSettings();
		initViews();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back goes through finish(), so the result intent is set on this path too.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    		return true;
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void finish() {
		// With nothing changed, the result only carries change=false and ReadSettings is not
		// touched.
		if (!fontChanged && !backgroundChanged) {
			Intent intent = new Intent(this, BackgroundChooseActivity.class);
			intent.putExtra("change", false);
			setResult(mode, intent);
		} else {
			// Stores the arrays the listener has been updating, then marks the custom color as
			// used and sets scheme mode 2.
			ReadSettings.getInstance().setIndicatorPoints(indicatorPoints);
			ReadSettings.getInstance().setIndicatorOffsets(indicatorOffsets);

			if (settings != null) {
				String key = settings.getSchemeName();
				ReadSettings.getInstance().setSchemeName(key);
			}

			ReadSettings.getInstance().setCustomColorUsed(true);
			ReadSettings.getInstance().setSchemeMode(2);

			Intent intent = new Intent(this, BackgroundChooseActivity.class);
			intent.putExtra("change", true);
			intent.putExtra("font", colorValues[0]);
			intent.putExtra("bg", colorValues[1]);
			setResult(mode, intent);
		}
    	// Runs after setResult, so the caller receives the result chosen above.
    	super.finish();
    }
	
    private void loadSettings() {
		fontChanged = false;
		backgroundChanged = false;
		// Both flags start false here; onRestoreInstanceState runs after onCreate and sets them
		// back to their saved values.
		mode = getIntent().getIntExtra(MODE_SETTING_KEY, 4);
		// Looked up by the current theme label. If a scheme is found, its shadow offsets become
		// the indicator points and its offsets the angles.
		settings = SchemeManager.loadSchemeByName(UiUtils.currentThemeLabel());

		if (settings != null) {
			indicatorPoints = settings.getShadowOffsets();
			indicatorOffsets = settings.getOffsets();
		} else {
			if (!ReadSettings.getInstance().isNightMode()) {
				indicatorPoints = ReadSettings.getDayIndicatorPoints();
				indicatorOffsets = ReadSettings.getDayIndicatorOffsets();
			} else {
				indicatorPoints = ReadSettings.getNightIndicatorPoints();
				indicatorOffsets = ReadSettings.getNightIndicatorOffsets();
			}
		}
	}

	/**
	 * Paths containing "TextBackImage/" are opened from the app assets and tiled to bitmapWidth by
	 * bitmapHeight. Any other path is decoded from the file system at its natural size.
	 */
	private Bitmap decodeBitmap(String bitmapString) {
		if (!bitmapString.contains("TextBackImage/")) {
			return BitmapFactory.decodeFile(bitmapString);
		} else {
			InputStream is = null;
			try {
				is = getAssets().open(bitmapString);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			bitmap = BitmapUtils.tileBitmap(bitmap, bitmapWidth, bitmapHeight, null, false);
			return bitmap;
		}
	}
	
	/**
	 * Sets the preview to draw mode 1 with the two demo paragraphs and the current colors, plus
	 * the decoded background image if one loads. The title follows mode: 5 gives the general
	 * title, 0 the text-color title and 1 the background title. Any other mode, including the
	 * default 4, gives an empty title.
	 */
	private void initViews() {
		demoPanel = findViewById(R.id.text_draw);
		demoPanel.loadSettings();
		demoPanel.setDrawMode(1);
		demoPanel.setLines(getResources().getString(R.string.demo_paragraph_1),
				getResources().getString(R.string.demo_paragraph_2));
		demoPanel.setOnClickListener(clickListener);
		demoPanel.setColor(colorValues[0]);
		demoPanel.setBackgroundColor(colorValues[1]);
		if (bitmapPath != null) {
			previewBitmap = decodeBitmap(bitmapPath);
		}
		if (previewBitmap != null) {
			demoPanel.setBitmap(previewBitmap);
		}
		demoPanel.invalidate();

		int titleResId = -1;
		if (mode == 5) {
			titleResId = R.string.title_color_picker;
		} else if (mode == 0) {
			titleResId = R.string.title_text_color_picker;
		} else if (mode == 1) {
			titleResId = R.string.title_bg_color_picker;
		}

		colorPicker = findViewById(R.id.color_picker);
		colorPicker.setMode(mode);
		if (titleResId != -1) {
			colorPicker.setTitle(titleResId);
		} else {
			colorPicker.setTitle("");
		}
		colorPicker.loadFirstBitmaps(R.drawable.text_color_picker,
				R.drawable.text_color_selected, R.drawable.text_color_rector);
		colorPicker.loadSecondBitmaps(R.drawable.ground_color_picker,
				R.drawable.ground_color_selected, R.drawable.ground_color_rector);
		colorPicker.setPickerState(colorValues, indicatorOffsets, indicatorPoints);
		colorPicker.setOnColorChangedListener(colorListener);
	}
	
	/**
	 * Slot 1 is the background: it clears any preview image so the plain color shows, and sets
	 * backgroundChanged. Any other slot is treated as the text color. colorValues is updated even
	 * before the panel exists.
	 */
	private void applyColor(int which, int color) {
		colorValues[which] = color;
		if (demoPanel != null) {
			if (which == 1) {
				backgroundChanged = true;
				demoPanel.clearBitmap();
				demoPanel.setBackgroundColor(color);
			} else {
				fontChanged = true;
				demoPanel.setColor(color);
			}
			demoPanel.invalidate();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		colorValues[0] = savedInstanceState.getInt("color_picker_font");
		colorValues[1] = savedInstanceState.getInt("color_picker_bg");
		bitmapPath = savedInstanceState.getString("color_picker_bitmap");
		bitmapHeight = savedInstanceState.getInt("color_picker_height");
		bitmapWidth = savedInstanceState.getInt("color_picker_width");
		fontChanged = savedInstanceState.getBoolean("color_picker_font_changed");
		backgroundChanged = savedInstanceState.getBoolean("color_picker_bg_changed");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The font and background colors, the image path, the tile size and the changed flags are
		// saved; the indicator state is not.
		outState.putBoolean("color_picker_font_changed", fontChanged);
		outState.putBoolean("color_picker_bg_changed", backgroundChanged);
		outState.putInt("color_picker_font", colorValues[0]);
		outState.putInt("color_picker_bg", colorValues[1]);
		outState.putString("color_picker_bitmap", bitmapPath);
		outState.putInt("color_picker_height", bitmapHeight);
		outState.putInt("color_picker_width", bitmapWidth);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Tapping the preview closes the page the same way Back does; the analytics call runs after
	 * finish().
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			finish();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

}
