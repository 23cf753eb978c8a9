/*
 * Static helpers that adjust SeekBar, ProgressBar and View behaviour, mostly through reflection
 * into private framework members. Reflection errors are caught, so a missing field or method makes
 * the call do nothing. applySeekBarStyle combines the others: it swaps drawables, sets the height
 * limits, restores padding and forces a progress refresh. The rest move FrameLayout children and
 * put an EditText cursor at the end.
 */
package com.tormelin.bookread.common.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.tormelin.bookread.R;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.util.UiUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 可用于调整SeekBar Thumb
 * 
 *
 */
public class SeekBarHaptics {
	/**
	 * 修正seekbar在thumb两端滚动，触发刷新thumb的越界问题
	 * 
	 * @param seekBar
	 */
	public static void guardThumbTouch(final SeekBar seekBar,
			SeekBar.OnSeekBarChangeListener listener) {
		if (seekBar != null) {
			// Replaces any existing touch listener. A touch within half the thumb width of either
			// end forces a refresh; with width 300 and a thumb of 40, x below 20 or above 280
			// triggers it. Returning false lets the bar handle the touch as usual.
			seekBar.setOnTouchListener(new View.OnTouchListener() {
				private int halfThumbWidth = BitmapUtils.getResourceSize(
						R.drawable.thumb).width >> 1;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int x = (int) event.getX();
					int thumbPos = seekBar.getWidth() - halfThumbWidth;
					if (x < halfThumbWidth || x > thumbPos) {
						SeekBarHaptics.forceRefreshProgress(seekBar);
					}
					return false;
				}
			});
		}
	}

	public static void forceRefreshProgress(ProgressBar progressBar) {
		if (progressBar != null) {
			try {
				int id = android.R.id.progress;
				int currentProgress = progressBar.getProgress();
				Class cls = ProgressBar.class;
				// Calls ProgressBar's private refreshProgress with the progress layer id, the
				// current value and fromUser false. getDeclaredMethod throws when the method is
				// absent, and the empty catch turns that into a no-op.
				Method method = cls.getDeclaredMethod("refreshProgress",
						int.class, int.class, boolean.class);
				if (method != null) {
					method.setAccessible(true);
					method.invoke(progressBar, id, currentProgress, false);
				}
			} catch (Exception e) {
			}
		}
	}

	public static void setUserSeekable(AbsSeekBar seekBar, boolean isSeekable) {
		if (seekBar != null) {
			try {
				Class cls = AbsSeekBar.class;
				// Writes the private mIsUserSeekable directly; errors are swallowed.
				Field field = cls.getDeclaredField("mIsUserSeekable");
				if (field != null) {
					field.setAccessible(true);
					field.setBoolean(seekBar, isSeekable);
				}
			} catch (Exception e) {
			}
		}
	}

	public static void applySeekBarStyle(SeekBar seekBar,
			Drawable progressDrawable, int thumbDrawable) {
		if (seekBar != null) {
			// hold padding
			Rect padding = new Rect(seekBar.getPaddingLeft(),
					seekBar.getPaddingTop(), seekBar.getPaddingRight(),
					seekBar.getPaddingBottom());

			// The padding captured above is restored after drawables and heights change. The new
			// progress drawable takes the old one's bounds so it draws in place before the next
			// layout.
			if (!BitmapUtils.isDrawableNullOrRecycled(progressDrawable)) {
				Drawable oldProgressDrawable = seekBar.getProgressDrawable();
				Rect bound = oldProgressDrawable.getBounds();
				progressDrawable.setBounds(bound.left, bound.top, bound.right,
						bound.bottom);
				seekBar.setProgressDrawable(progressDrawable);
			}

			// thumbDrawable is a resource id; zero or a negative value leaves the thumb unchanged.
			if (thumbDrawable > 0) {
				Drawable thumb = LocalViewCacheManager.getContext()
						.getResources().getDrawable(thumbDrawable);
				thumb.setBounds(0, 0, thumb.getIntrinsicWidth(),
						thumb.getIntrinsicHeight());

				seekBar.setThumb(thumb);
				seekBar.setThumbOffset((int) LocalViewCacheManager.getContext()
						.getResources()
						.getDimension(R.dimen.seekbar_thumb_offset));
			}

			int h = (int) LocalViewCacheManager
					.getContext()
					.getResources()
					.getDimension(com.tormelin.bookread.R.dimen.seekbar_height);
			setMinHeight(seekBar, h);
			setMaxHeight(seekBar, h);
			seekBar.setPadding(padding.left, padding.top, padding.right,
					padding.bottom);
			SeekBarHaptics.forceRefreshProgress(seekBar);
			seekBar.requestLayout();
			seekBar.invalidate();
		}
	}

	public static void setMinHeight(SeekBar seekBar, int height) {
		UiUtils.setProgressBarField(seekBar, "mMinHeight", height);

	}

	public static void setMaxHeight(SeekBar seekBar, int height) {
		UiUtils.setProgressBarField(seekBar, "mMaxHeight", height);
	}

	public static void forceRedraw(View view) {
		if (view != null) {
			try {
				Class which = View.class;
				Field field = which.getDeclaredField("mPrivateFlags");
				if (field != null) {
					field.setAccessible(true);
					int flags = field.getInt(view);
					// If reflection throws, the trace is printed and invalidate() is never
					// reached.
					flags |= getDrawnFlag();
					field.setInt(view, flags);
					view.invalidate();
				}
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}
	}

	public static void moveChildren(FrameLayout parent, FrameLayout orignalView) {
		if (parent != null && orignalView != null) {
			// count is read once and index 0 is taken each pass, so the original children move in
			// order with their layout params, after the parent's own children: A, B, C arrive as
			// A, B, C.
			int count = orignalView.getChildCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					// each removal shifts the remaining children to the front
					View child = orignalView.getChildAt(0);
					if (child != null) {
						ViewGroup.LayoutParams params = child
								.getLayoutParams();
						orignalView.removeView(child);
						parent.addView(child, params);
					}
				}
			}
		}
	}

	private static int getDrawnFlag() {
		// Zero means not yet resolved, and a DRAWN value that reads as zero is replaced by the
		// literal fallback. If the lookup throws, the cache stays zero and the lookup repeats on
		// the next call.
		if (drawnFlagValue == 0) {
			try {
				Class which = View.class;
				Field field = which.getDeclaredField("DRAWN");
				if (field != null) {
					field.setAccessible(true);
					drawnFlagValue = field.getInt(null);
					if (drawnFlagValue == 0) {
						drawnFlagValue = 0x00000020;
					}
				}
			} catch (Exception ignored) {
			}
		}
		return drawnFlagValue;
	}

	private static int drawnFlagValue;
	
	/**
	 * Only non-empty text gets a collapsed selection at its length, which puts the cursor after
	 * the last character.
	 */
	public static void moveCursorToEnd(EditText editText) {
		if (editText != null) {
			Editable editable = editText.getText();
			if (editable != null && !TextUtils.isEmpty(editable)) {
				if (editable instanceof Spannable) {
					Spannable span = (Spannable) editable;
					Selection.setSelection(span, span.length());
				}
			}
		}
	}
}
