/*
 * Builds and drives a bottom panel for auto-scroll speed and scroll mode, inflated lazily into a
 * FrameLayout or RelativeLayout container supplied by the caller. The entry points toggleAt,
 * showAnimated and dismiss call initViews once, then refreshTheme and refreshPanel bring the views
 * in line with ReadSettings. Speed and mode changes are written to ReadSettings and reported
 * through PanelListener. While the value moves, speed is written with a false flag, and it is
 * written again with a true flag once adjustment ends. release detaches the view and clears the
 * theme cache, so the next use inflates it again.
 */
package com.tormelin.bookread.common;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.UiUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 滚屏速度调节面板
 */
public class ScrollSpeedPanel {
	private Activity activity;
	private View panelView;//根容器
	private TextView percentText;
	private TextView progressText;
	private TextView exitButton;
	private TextView exitText;
	private View operatePanel;//操作面板
	private TextView slowLabel;
	private TextView rapidLabel;
	private TextView leftTab;
	private TextView rightTab;
	private TextView midTab;
	private Animation hideAnim;
	private Animation showAnim;
	private ViewGroup container;
	private int savedMode;
	private PanelListener listener;
	private static final int RAPID_LIMIT = 99;
	/**
	 * Background pane and three divider lines recoloured by refreshTheme; initViews assigns them.
	 */
	LinearLayout mainPane;
	View line1;
	View line2;
	View line3;
	

	/**
	 * Only stores references; no view exists until the first toggle or show calls initViews.
	 */
	private ScrollSpeedPanel(Activity context, ViewGroup container){
		this.activity = context;
		this.container = container;
	}

	public static ScrollSpeedPanel create(Activity context , ViewGroup container) throws Throwable {
		return new ScrollSpeedPanel(context,container);
	}
	
	
	/**
	 * Theme version last applied. -1 forces the next refreshTheme to restyle, and release resets
	 * it so a re-inflated view gets styled.
	 */
	private int lastSpeedLevel = -1;
	
	/**
	 * Restyles only when the theme version in ReadSettings differs from the cached one, so calling
	 * it on every toggle is cheap. Most views are null-checked because they exist only after
	 * initViews has run.
	 */
	public void refreshTheme() {
		boolean refresh = false;
		if (lastSpeedLevel != ReadSettings.getInstance().getThemeVersion()) {
			lastSpeedLevel = ReadSettings.getInstance().getThemeVersion();
			refresh = true;
		}
		if (refresh) {
			boolean isDayTheme = ReadSettings.getInstance().isDayMode();
			if (container != null) {
				if (exitText != null) {
					int colorID = R.color.text_color_selector;
					// Night mode uses a fixed translucent white whose alpha 0x64 is 100 of 255,
					// about 39% opacity.
					exitText.setTextColor(isDayTheme ? activity.getResources().getColor(colorID) :0x64ffffff);
				}
				if (operatePanel != null) {
					int padding = UiUtils.roundDipToPx(10.0F);
					operatePanel.setPadding(padding, 0, padding, 0);
				}
				if (percentText != null) {
					Drawable drawable = ThemeResources.getDrawable2("tv_percent_bg", isDayTheme);
					percentText.setBackgroundDrawable(drawable);
				}
				if (slowLabel != null) {
					Drawable drawable1 = ThemeResources.getDrawable2("speed_slow", isDayTheme);
					String drawable_slow_slc = "texter_speed_slow_bg_selector";
					Drawable dw = ThemeResources.getDrawable2(drawable_slow_slc, isDayTheme);
					slowLabel.setBackgroundDrawable(dw);
					slowLabel.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
					int colorID = R.color.text_color_selector;
					slowLabel.setTextColor(isDayTheme ? activity.getResources().getColor(colorID) : 0x64ffffff);
				}
				if (rapidLabel != null) {
					Drawable drawable = ThemeResources.getDrawable2("speed_fast", isDayTheme);
					String drawable_fast_slc = "texter_speed_fast_bg_selector";
					Drawable dw = ThemeResources.getDrawable2(drawable_fast_slc, isDayTheme);
					rapidLabel.setBackgroundDrawable(dw);
					rapidLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					int colorID = R.color.text_color_selector;
					rapidLabel.setTextColor(isDayTheme ? activity.getResources().getColor(colorID) : 0x64ffffff);
				}
				if (leftTab != null) {
					Drawable drawable = ThemeResources.getDrawable2("bg_tab_left_selector", isDayTheme);
					leftTab.setBackgroundDrawable(drawable);
					int colorID = R.color.dn_day_reader_scroll_model_selector;
					ColorStateList colorstatelist = activity.getResources().getColorStateList(colorID);
					// In day mode the colour state list lets the text colour follow the tab's
					// selected state; in night mode the tab gets the flat translucent white.
					if (isDayTheme) {
						leftTab.setTextColor(colorstatelist);
					} else {
						leftTab.setTextColor(0x64ffffff);
					}
				}
				if (rightTab != null) {
					Drawable drawable = ThemeResources.getDrawable2("bg_tab_right_selector", isDayTheme);
					rightTab.setBackgroundDrawable(drawable);
					int colorID = R.color.dn_day_reader_scroll_model_selector;
					ColorStateList colorstatelist = activity.getResources().getColorStateList(colorID);
					if (isDayTheme) {
						rightTab.setTextColor(colorstatelist);
					} else {
						rightTab.setTextColor(0x64ffffff);
					}
				}
				if (midTab != null) {
					Drawable drawable = ThemeResources.getDrawable2("bg_tab_middle_selector", isDayTheme);
					midTab.setBackgroundDrawable(drawable);
					int colorID = R.color.dn_day_reader_scroll_model_selector;
					ColorStateList colorstatelist = activity.getResources().getColorStateList(colorID);
					if (isDayTheme) {
						midTab.setTextColor(colorstatelist);
					} else {
						midTab.setTextColor(0x64ffffff);
					}
				}
				
				// Day and night take different resource colours for the pane and dividers. The
				// three lines share one colour and are coloured only when line1 was found.
				int colorId;
				if(isDayTheme){
					if (null != mainPane) {
						colorId = R.color.uniform_background;
						int color = mainPane.getResources().getColor(colorId);
						mainPane.setBackgroundColor(color);
					}
					if (null != line1) {
						colorId = R.color.uniform_line;
						int color1 = line1.getResources().getColor(colorId);
						line1.setBackgroundColor(color1);
						line2.setBackgroundColor(color1);
						line3.setBackgroundColor(color1);
					}
				} else{
					if (null != mainPane) {
						colorId = R.color.night_main_color;
						int color = mainPane.getResources().getColor(colorId);
						mainPane.setBackgroundColor(color);
					}
					if (null != line1) {
						colorId = R.color.night_textread_line;
						int color1 = line1.getResources().getColor(colorId);
						line1.setBackgroundColor(color1);
						line2.setBackgroundColor(color1);
						line3.setBackgroundColor(color1);
					}
				}
			}
			// Guarded by panelView because initViews assigns exitButton from it.
			if (panelView != null) {
				String drawable_close_slc = "text_scroll_close_selector";
				Drawable dw = ThemeResources.getDrawable2(drawable_close_slc, isDayTheme);
				exitButton.setBackgroundDrawable(dw);
			}
		}
	}

	public void show(boolean forSetting) {
		showAnimated(true, forSetting);
	}

	/**
	 * 收起面板视图并通知监听器显示面板
	 *
	 * @param animate 动画效果
	 * @param forSetting 是否由设置发起，透传给监听器
     */
	public void showAnimated(boolean animate, boolean forSetting) {
		// Does nothing when the activity is gone or finishing, or when called off the main thread.
		if(!isActive()){
			return;
		}

		if (panelView == null) {
			initViews();
		}

		// Hides the panel view here, then passes the root view to the listener along with the
		// animate and forSetting flags.
		hidePanel();
		if (listener != null) {
			listener.onPanelShown(panelView, animate, forSetting);
		}
	}

	public void dismiss(boolean fromSetting) {
		// Does nothing if the panel was never inflated, so the listener hears of a hide only when
		// a view exists.
		if (panelView != null) {
			hidePanel();
			if (listener != null) {
				listener.onPanelHidden(panelView, fromSetting);
			}
		}
	}


	/**
	 * 在指定点显示速度快慢模式面板，如果点不在指定的范围内就隐藏
	 *
	 * @param eventXY 事件点，可以为空
     */
	public void showAt(PointF eventXY) {
		toggleAt(eventXY, true);
	}

	public boolean isShowing(){
		return isViewVisible(panelView);
	}

	/**
	 * 在指定的点显示或隐藏面板
	 *
	 * @param eventXY 事件点，为空或位于操作面板上方时隐藏已显示的面板
     */
	public void toggleAt(PointF eventXY, boolean fromInterface) {
		if (panelView == null) {
			initViews();
		}

		refreshTheme();

		// While visible, a null point or a tap above the operate panel's top edge on screen hides
		// it, and a tap at or below that edge leaves it open. For example, with the panel top at
		// y=1500, a tap at y=1200 hides it and one at y=1600 does not. While hidden, any call
		// shows it.
		if (isViewVisible(panelView)) {
			int[] location = new int[2];
			// operatePanel is found in the container rather than in panelView, so its position is
			// that of the container's view.
			operatePanel.getLocationOnScreen(location);
			if (eventXY == null || eventXY.y < location[1]) {
				hidePanel();
			}
		} else {
			refreshPanel();
		}
	}

	public void setListener(PanelListener listener) {
		this.listener = listener;
	}

	/**
	 * Must run before any other view access. It fills the view fields, wires the click listeners
	 * and seeds modeTabs. The animations are loaded even when inflation failed.
	 */
	private void initViews() {
		inflateView();
		if (panelView != null) {
			operatePanel = container.findViewById(R.id.panel_booster_opeat);
			percentText = panelView.findViewById(R.id.txt_percent);
			panelView.findViewById(R.id.btn_rolling_exit).setOnClickListener(panelClickListener);
			panelView.findViewById(R.id.rl_rolling_exit).setOnClickListener(panelClickListener);
			slowLabel = panelView.findViewById(R.id.label_slow);
			slowLabel.setOnClickListener(speedClickListener);
			rapidLabel = panelView.findViewById(R.id.label_rapid);
			rapidLabel.setOnClickListener(speedClickListener);
			midTab = panelView.findViewById(R.id.bt_scroll_mid);
			leftTab = panelView.findViewById(R.id.bt_scroll_left);
			rightTab = panelView.findViewById(R.id.bt_scroll_right);
			int readMode = ReadSettings.getInstance().getReadMode();
			modeTabs[0] = leftTab;
			// For read mode 0 the order is left, middle, right; for any other mode middle goes
			// last, matching the mapping in refreshPanel.
			modeTabs[1] = readMode == 0 ? midTab : rightTab;
			modeTabs[2] = readMode == 0 ? rightTab : midTab;
			leftTab.setTag(0);
			rightTab.setTag(1);
			leftTab.setOnClickListener(tabClickListener);
			rightTab.setOnClickListener(tabClickListener);
			midTab.setOnClickListener(tabClickListener);
			progressText = panelView.findViewById(R.id.progress);
			// Initial selection: scroll mode 1 selects the right tab and any other value selects
			// the left one. refreshPanel later reselects by index.
			int model = ReadSettings.getInstance().getScrollMode();
			if (model == 1) {
				rightTab.setSelected(true);
				leftTab.setSelected(false);
			} else {
				rightTab.setSelected(false);
				leftTab.setSelected(true);
			}
			mainPane = panelView.findViewById(R.id.main_pane);
			line1 = panelView.findViewById(R.id.line);
			line2 = panelView.findViewById(R.id.line4);
			line3 = panelView.findViewById(R.id.line2);
			exitButton = panelView.findViewById(R.id.btn_rolling_exit);
			exitText = panelView.findViewById(R.id.text_rolling_exit);
		}
		hideAnim = AnimationUtils.loadAnimation(activity, R.anim.hide_anim);
		showAnim = AnimationUtils.loadAnimation(activity, R.anim.show_anim);
		// Overrides the animation resource durations with 150 ms.
		hideAnim.setDuration(150);
		showAnim.setDuration(150);
	}
	
	/**
	 * Makes the panel visible with the show animation, then copies speed and mode from
	 * ReadSettings. The scroll mode value is the index into modeTabs. With read mode 0 and scroll
	 * mode 1 the middle line-scroll tab is selected; in other read modes the middle tab is gone
	 * and sits last.
	 */
	private void refreshPanel() {
		if (!isViewVisible(panelView)) {
			panelView.setVisibility(View.VISIBLE);
			panelView.startAnimation(showAnim);
		}
		int value = ReadSettings.getInstance().getScrollSpeed();
		setSpeedText(value);
		progressText.setText("" + value);
		int modelType = ReadSettings.getInstance().getReadMode();
		if (modelType == 0) {
			midTab.setVisibility(View.VISIBLE);
			leftTab.setText(activity.getString(R.string.otherSetting_label_scrollByPels));// 像素平滑滚屏
			rightTab.setText(activity.getString(R.string.otherSetting_label_scrollByPage));// 翻页
			midTab.setText(activity.getString(R.string.otherSetting_label_scrollByLine));// 行滚屏
			modeTabs[0] = leftTab;
			modeTabs[1] = midTab;
			modeTabs[2] = rightTab;
			int selectValue = ReadSettings.getInstance().getScrollMode();
			for (int i = 0; i < modeTabs.length; i++) {
				modeTabs[i].setSelected(selectValue == i);
			}
		} else {
			midTab.setVisibility(View.GONE);
			leftTab.setText(activity.getString(R.string.turn_page_sim_model));//模拟翻页
			rightTab.setText(activity.getString(R.string.lr_scrollByLine_model));// 行滚屏
			modeTabs[0] = leftTab;
			modeTabs[1] = rightTab;
			modeTabs[2] = midTab;
			int selectValue = ReadSettings.getInstance().getScrollMode();
			for (int i = 0; i < modeTabs.length; i++) {
				modeTabs[i].setSelected(selectValue == i);
			}
		}
	}

	private void hidePanel() {
		if (isViewVisible(panelView)) {
			// The view is set to GONE before the hide animation starts on it.
			panelView.setVisibility(View.GONE);
			panelView.startAnimation(hideAnim);
		}
	}

	private void setSpeedText(int value) {
		// The percent label is updated only for 0 to 100. progressText always gets the raw number,
		// which speedClickListener parses back.
		if (percentText != null && value >= 0 && value <= 100) {
			percentText.setText(String.format(percentText.getResources().getString(R.string.scoll_speed), value));
		}
		if (progressText != null) {
			progressText.setText("" + value);
		}
	}

	/**
	 * Detaches and forgets the view and resets the theme cache, so a later show inflates and
	 * styles it afresh. The animations are dropped too, and initViews reloads them.
	 */
	public void release() {
		if (container != null && panelView != null) {
			container.removeView(panelView);
			panelView = null;
			lastSpeedLevel = -1;
		}
		if (showAnim != null) {
			showAnim = null;
		}
		if (hideAnim != null) {
			hideAnim = null;
		}
	}

	private boolean isViewVisible(View view) {
		return view!=null && view.getVisibility() == View.VISIBLE;
	}

	private boolean isActive(){
		// Panel changes run only on the main thread of a live activity.
		return activity!=null && !activity.isFinishing() && UiUtils.isMainThread();
	}

	private View.OnClickListener panelClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			int id = v.getId();
			// The exit button and its row both close the panel and tell the listener with the flag
			// true.
			if (id == R.id.rl_rolling_exit || id == R.id.btn_rolling_exit) {
				hidePanel();
				if (null != listener) {
					listener.onPanelHidden(panelView, true);
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Only drags made by the user write the speed with flag false. Every progress change still
	 * reaches the listener and the labels. On release the stored speed is written again with flag
	 * true.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				ReadSettings.getInstance().setScrollSpeed(ReadSettings.getInstance().getScrollMode(), progress, false);
			}
			if (null != listener) {
				listener.onSpeedChanged(progress);
			}
			setSpeedText(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (null != listener) {
				listener.onAdjustStart();
			}
		}

		@Override
		@SensorsDataInstrumented
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (isActive()) {
				ReadSettings.getInstance().setScrollSpeed(ReadSettings.getInstance().getScrollMode(),
						ReadSettings.getInstance().getScrollSpeed(), true);
				if (null != listener) {
					listener.onAdjustStop();
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
		}
	};

	/**
	 * Steps the speed by 5 within 0 to 100, starting from the number shown. Slow from 3 gives 0,
	 * rapid from 97 gives 100, and rapid from 50 gives 55. Each click is reported as a full start,
	 * change and stop sequence.
	 */
	private View.OnClickListener speedClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if (listener == null) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// Parses the displayed text, so progressText must already hold an integer, which
			// refreshPanel and setSpeedText write.
			int value = Integer.valueOf(progressText.getText().toString()).intValue();
			if (null != listener) {
				listener.onAdjustStart();
			}
			int id = v.getId();
			if (id == R.id.label_slow) {// 减速
				value = value > 5 ? value - 5 : 0;
				ReadSettings.getInstance().setScrollSpeed(ReadSettings.getInstance().getScrollMode(), value, false);
				if (null != listener) {
					listener.onSpeedChanged(value);
				}
				setSpeedText(value);
			} else if (id == R.id.label_rapid) {// 加速
				value = value < 95 ? value + 5 : 100;
				ReadSettings.getInstance().setScrollSpeed(ReadSettings.getInstance().getScrollMode(), value, false);
				if (null != listener) {
					listener.onSpeedChanged(value);
				}
				setSpeedText(value);
			}
			// Writes the stored speed again with flag true to end the adjustment, as the seek-bar
			// release does.
			if (isActive()) {
				ReadSettings.getInstance().setScrollSpeed(ReadSettings.getInstance().getScrollMode(),
						ReadSettings.getInstance().getScrollSpeed(), true);
				if (null != listener) {
					listener.onAdjustStop();
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Dismisses the panel, leaves only the clicked tab selected and shows the panel again with
	 * forSetting true. A tab that was not already selected reports its index to the listener, but
	 * the scroll mode is saved here only in read mode 1.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			dismiss(false);
			for (int i = 0; i < modeTabs.length; i++) {
				if (v == modeTabs[i]) {
					boolean selected = v.isSelected();
					if (!selected) {
						int saveModel = ReadSettings.getInstance().getReadMode();
						if (saveModel == 1) {
							ReadSettings.getInstance().setScrollMode(i);
						}
						listener.onModeSelected(i);
					}	
				}
				modeTabs[i].setSelected(v == modeTabs[i]);
			}
			show(true);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Tabs indexed by scroll mode value; initViews fills them and refreshPanel reorders them per
	 * read mode.
	 */
	private TextView[] modeTabs = new TextView[3];
	
	private void inflateView() {
		// An inflation error is caught and printed, leaving panelView null so callers skip view
		// setup.
		try {
			panelView = View.inflate(activity, R.layout.layout_rolling, null);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Attached full width at the bottom only for FrameLayout or RelativeLayout containers;
		// with other container types the view stays detached.
		if (panelView != null) {
			if (container instanceof FrameLayout) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM;
				container.addView(panelView, params);
			} else if (container instanceof RelativeLayout) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				container.addView(panelView, params);
			}
		}
	}

	/**
	 * For each speed change the listener receives onAdjustStart, then onSpeedChanged, then
	 * onAdjustStop. onModeSelected receives the modeTabs index.
	 */
	public interface PanelListener {
		/**
		 * 显示面板时的事件回调 
		 * @param panelView 面板的UI根布局
		 * @param showAnim 是否有动画
		 * @param fromInterface 是否由设置发起
		 */
		void onPanelShown(View panelView, boolean showAnim, boolean fromInterface);

		void onPanelHidden(View panelView, boolean hiddenAnim);
		
		void onAdjustStart();
		
		void onSpeedChanged(int progress);
		void onAdjustStop();
		
		void onModeSelected(int modeIndex);
	}

	/** Auto scroll starts again by itself once the chapter has loaded. */
	private boolean autoStart;

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public boolean isAutoStart() {
		return autoStart;
	}
}
