/*
 * Builds and shows an alert dialog whose title, message, buttons, list and custom views are all
 * held by an AlertController created with the dialog's window. The nested Builder collects
 * settings into AlertController.AlertParams. Its create() makes the dialog with the stored theme
 * and copies the params into the controller through apply, then sets cancelable, the cancel and
 * key listeners and outside-touch cancel. The controller's content is installed in onCreate, and
 * its refresh runs again on window attach or through refreshAlert. Key events reach the controller
 * before the Dialog defaults.
 */
package com.tormelin.bookread.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.bookread.R;

/**
 * 警示对话框
 */
public class AlertDialog extends Dialog implements DialogInterface {
	/**
	 * Assigned in every constructor right after super(), once getWindow() is available; every
	 * setter, getter and key handler below forwards to it.
	 */
	private AlertController alertController;

	/**
	 * Protected, so code outside this package and outside subclasses gets instances through
	 * Builder.create(); this form uses the nd_alert_dialog style.
	 */
	protected AlertDialog(Context context) {
		this(context, R.style.nd_alert_dialog);
	}

	protected AlertDialog(Context context, int theme) {
		super(context, theme);
		alertController = new AlertController(context, this, getWindow());
	}

	/**
	 * Uses the default style and applies cancelable and the cancel listener before the controller
	 * exists.
	 */
	protected AlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.nd_alert_dialog);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
		alertController = new AlertController(context, this, getWindow());
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * 获取按钮
	 * 
	 * @param whichButton
	 * @return
	 */
	public Button getButton(int whichButton) {
		// whichButton takes the DialogInterface button constants, -1 positive, -2 negative and -3
		// neutral, as the deprecated setters below pass them.
		return alertController.getButton(whichButton);
	}

	/**
	 * 获取列表Adapter控件
	 * 
	 * @return
	 */
	public ListView getListView() {
		return alertController.getListView();
	}

	@Override
	public void setTitle(CharSequence title) {
		// Sets both the Dialog window title and the controller's own title, so the two stay in
		// step.
		super.setTitle(title);
		alertController.setTitle(title);
	}

	/**
	 * @see Builder#setCustomView(View)
	 */
	public void setCustomTitle(View customTitleView) {
		alertController.setCustomTitle(customTitleView);
	}

	public void setMessage(CharSequence message) {
		alertController.setMessage(message);
	}

	public TextView getMessageView() {
		return alertController.getMessageView();
	}

	/**
	 * Set a custom view in the content view area.
	 * 
	 * @param view
	 *            the content view to display in the dialog
	 * @see Builder#setView(View)
	 */
	public void setView(View view) {
		alertController.setView(view);
	}

	/**
	 * @see Builder#setView(View, int, int, int, int)
	 */
	public void setViewWithPadding(View view, int viewSpacingLeft,
			int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
		alertController.setView(view, viewSpacingLeft, viewSpacingTop,
				viewSpacingRight, viewSpacingBottom);
	}

	/**
	 * Set a message to be sent when the given button is pressed
	 * 
	 * @param whichButton
	 *            Which button to set
	 * @param text
	 *            The text to display in the button
	 * @param msg
	 *            The {@link Message} to be sent when clicked
	 */
	public void setButton(int whichButton, CharSequence text, Message msg) {
		// The Message and listener overloads pass the other argument as null; overloads without
		// canDismissWhenClick pass true.
		alertController.setButton(whichButton, text, null, msg, true);
	}

	public void setButton(int whichButton, CharSequence text, Message msg,
			boolean canDismissWhenClick) {
		alertController.setButton(whichButton, text, null, msg,
				canDismissWhenClick);
	}

	public void setButton(int whichButton, CharSequence text,
			DialogInterface.OnClickListener listener) {
		alertController.setButton(whichButton, text, listener, null, true);
	}

	public void setButton(int whichButton, CharSequence text,
			DialogInterface.OnClickListener listener, boolean canDismissWhenClick) {
		alertController.setButton(whichButton, text, listener, null,
				canDismissWhenClick);
	}

	@Deprecated
	public void setPositiveButton(CharSequence text, Message msg) {
		// -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL.
		setButton(-1, text, msg);
	}

	@Deprecated
	public void setNegativeButton(CharSequence text, Message msg) {
		setButton(-2, text, msg);
	}

	@Deprecated
	public void setNeutralButton(CharSequence text, Message msg) {
		setButton(-3, text, msg);
	}

	@Deprecated
	public void setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		setButton(-1, text, listener);
	}

	@Deprecated
	public void setNegativeButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		setButton(-2, text, listener);
	}

	@Deprecated
	public void setNeutralButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		setButton(-3, text, listener);
	}

	/**
	 * @param resId
	 *            the resourceId of the drawable to use as the icon
	 */
	public void setIcon(int resId) {
		alertController.setIcon(resId);
	}

	public void setIcon(Drawable icon) {
		alertController.setIcon(icon);
	}

	/**
	 * @param flag
	 */
	public void setInverseBackground(boolean flag) {
		alertController.setInverseBackground(flag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the controller's layout fails to inflate, the trace is printed, a garbage collection
		// is requested and the dialog is dismissed, so the InflateException does not propagate out
		// of onCreate.
		try {
			alertController.installContent();
		} catch (InflateException e) {
			e.printStackTrace();
			System.gc();
			dismiss();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs the controller's refresh each time the dialog's window is attached, including every
		// show after a dismiss.
		if (alertController != null) {
			alertController.refresh();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees the key first; a true result consumes it and skips Dialog's default
		// key handling.
		if (alertController.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Mirrors onKeyDown, so a key the controller consumes on press can also be consumed on
		// release.
		if (alertController.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Lets callers run the same refresh as onAttachedToWindow without reattaching the window.
	 */
	public void refreshAlert() {
		if (alertController != null) {
			alertController.refresh();
		}
	}

	/**
	 * Alert的构建要素
	 * 
	 */
	public static class Builder {
		/**
		 * Accumulates every setting; each setter only writes fields here and returns this, and
		 * nothing reaches a dialog until create().
		 */
		private final AlertController.AlertParams controller;

		public Builder(Context context) {
			this(context, R.style.nd_alert_dialog, false);
		}

		public Builder(Context context, int theme) {
			this(context, theme, false);
		}

		/**
		 * The context is wrapped in a ContextThemeWrapper for the theme, so text looked up by
		 * later setters resolves under it. The isOnlyChoice argument only sets
		 * canceledOnTouchOutside; the two shorter constructors pass false.
		 */
		public Builder(Context context, int theme, boolean isOnlyChoice) {
			controller = new AlertController.AlertParams(new ContextThemeWrapper(context,
					theme));
			controller.theme = theme;
			controller.canceledOnTouchOutside = isOnlyChoice;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOutSide) {
			controller.canceledOnTouchOutside = canceledOutSide;
			return this;
		}

		/**
		 * Resolves the string at once through the themed context, so an unknown id throws here
		 * rather than in create(); setTitle2 and setTitle3 write the same field and the last call
		 * wins.
		 */
		public Builder setTitle2(int titleId) {
			controller.title = controller.context.getText(titleId);
			return this;
		}

		public Builder setTitle3(CharSequence title) {
			controller.title = title;
			return this;
		}

		/**
		 * Stores a custom title view, not content; setView sets the content view.
		 */
		public Builder setCustomView(View view) {
			controller.customTitleView = view;
			return this;
		}

		public Builder setMessage(int messageId) {
			controller.message = controller.context.getText(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			controller.message = message;
			return this;
		}

		public Builder setIcon(int iconId) {
			controller.iconId = iconId;
			return this;
		}

		public Builder setIcon(Drawable icon) {
			controller.icon = icon;
			return this;
		}

		public Builder setRequest(AlertRequest request) {
			controller.request = request;
			return this;
		}

		/**
		 * Each button keeps its text and listener as a pair, so a second call for the same button
		 * replaces both.
		 */
		public Builder setPositiveButton(int textId,
				final OnClickListener listener) {
			controller.positiveButtonText = controller.context.getText(textId);
			controller.positiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text,
				final OnClickListener listener) {
			controller.positiveButtonText = text;
			controller.positiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId,
				final OnClickListener listener) {
			controller.negativeButtonText = controller.context.getText(textId);
			controller.negativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text,
				final OnClickListener listener) {
			controller.negativeButtonText = text;
			controller.negativeButtonListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId,
				final OnClickListener listener) {
			controller.neutralButtonText = controller.context.getText(textId);
			controller.neutralButtonListener = listener;
			return this;
		}

		public Builder setNeutralButton(CharSequence text,
				final OnClickListener listener) {
			controller.neutralButtonText = text;
			controller.neutralButtonListener = listener;
			return this;
		}

		/**
		 * Writes cancelableFlag, which create() does not read itself; within this Builder only
		 * setCheckable writes the cancelable value that create() passes to setCancelable.
		 */
		public Builder setCancelable2(boolean cancelable) {
			controller.cancelableFlag = cancelable;
			return this;
		}

		public Builder setInverseBackground(boolean flag) {
			controller.inverseBackground = flag;
			return this;
		}

		public Builder setShowTitle(boolean showTitle) {
			controller.showTitle = showTitle;
			return this;
		}

		/**
		 * 决定创建出的对话框是否可取消
		 * 
		 * @param isCheckable
		 * @return
		 */
		public Builder setCheckable(boolean isCheckable) {
			// create() runs setCanceledOnTouchOutside after setCancelable, and a true there makes
			// the dialog cancelable again, overriding a false stored here.
			controller.cancelable = isCheckable;
			return this;
		}

		/**
		 * @param isOnlyChoice
		 * @return
		 */
		public Builder setOnlyChoice(boolean isOnlyChoice) {
			// Independent of the constructor argument of the same name, which sets
			// canceledOnTouchOutside instead.
			controller.onlyChoice = isOnlyChoice;
			return this;
		}

		/**
		 * @param show
		 * @return
		 */
		public Builder setShowKeyboard(boolean show) {
			controller.showKeyboard = show;
			return this;
		}

		public Builder setOnCancelListener2(OnCancelListener onCancelListener) {
			controller.onCancelListener = onCancelListener;
			return this;
		}

		/**
		 * A null listener here leaves the dialog's key listener untouched in create().
		 */
		public Builder setOnKeyListener(OnKeyListener onKeyListener) {
			controller.onKeyListener = onKeyListener;
			return this;
		}

		/**
		 * items, adapter and cursor are separate fields, but all tap-style list setters share
		 * onClickListener, so the last call's listener is the one kept.
		 */
		public Builder setItems(int itemsId, final OnClickListener listener) {
			controller.items = controller.context.getResources().getTextArray(itemsId);
			controller.onClickListener = listener;
			return this;
		}

		public Builder setItems(CharSequence[] items,
				final OnClickListener listener) {
			controller.items = items;
			controller.onClickListener = listener;
			return this;
		}

		public Builder setAdapter(final ListAdapter adapter,
				final OnClickListener listener) {
			controller.adapter = adapter;
			controller.onClickListener = listener;
			return this;
		}

		public Builder setCursor(final Cursor cursor,
				final OnClickListener listener, String labelColumn) {
			controller.cursor = cursor;
			controller.labelColumn = labelColumn;
			controller.onClickListener = listener;
			return this;
		}

		/**
		 * The checkedItems array is stored as given here, and isMultiChoice is set to true; this
		 * Builder never resets it.
		 */
		public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
				final OnMultiChoiceClickListener listener) {
			controller.items = controller.context.getResources().getTextArray(itemsId);
			controller.multiChoiceListener = listener;
			controller.checkedItems = checkedItems;
			controller.isMultiChoice = true;
			return this;
		}

		public Builder setMultiChoiceItems(CharSequence[] items,
				boolean[] checkedItems, final OnMultiChoiceClickListener listener) {
			controller.items = items;
			controller.multiChoiceListener = listener;
			controller.checkedItems = checkedItems;
			controller.isMultiChoice = true;
			return this;
		}

		/**
		 * Takes rows from the cursor instead of an array and stores both column names for the
		 * controller to read.
		 */
		public Builder setMultiChoiceCursor(final Cursor cursor,
				String isCheckedColumn, String labelColumn,
				final OnMultiChoiceClickListener listener) {
			controller.cursor = cursor;
			controller.multiChoiceListener = listener;
			controller.isCheckedColumn = isCheckedColumn;
			controller.labelColumn = labelColumn;
			controller.isMultiChoice = true;
			return this;
		}

		public Builder setSingleChoiceItems(int itemsId, int checkedItem,
				final OnClickListener listener) {
			controller.items = controller.context.getResources().getTextArray(itemsId);
			controller.onClickListener = listener;
			controller.checkedItem = checkedItem;
			controller.isSingleChoice = true;
			return this;
		}

		public Builder setSingleChoiceCursor(Cursor cursor, int itemChecked,
				String labelColumn, final OnClickListener listener) {
			controller.cursor = cursor;
			controller.onClickListener = listener;
			controller.checkedItem = itemChecked;
			controller.labelColumn = labelColumn;
			controller.isSingleChoice = true;
			return this;
		}

		// Helper for dynamically allocating a selectable list, with the ability
		// to specify a default selection
		public Builder setSingleChoiceItems(CharSequence[] items,
				int checkedItem, final OnClickListener listener) {
			controller.items = items;
			controller.onClickListener = listener;
			controller.checkedItem = checkedItem;
			controller.isSingleChoice = true;
			return this;
		}

		/**
		 * Same single-choice mode, with rows supplied by the adapter instead of items.
		 */
		public Builder setSingleChoiceAdapter(final ListAdapter adapter,
				int checkedItem, final OnClickListener listener) {
			controller.adapter = adapter;
			controller.onClickListener = listener;
			controller.checkedItem = checkedItem;
			controller.isSingleChoice = true;
			return this;
		}

		public Builder setOnItemSelectedListener(
				final AdapterView.OnItemSelectedListener listener) {
			controller.onItemSelectedListener = listener;
			return this;
		}

		/**
		 * Set a custom view to be the contents of the Dialog.
		 * 
		 * @param view
		 *            The view to use as the contents of the Dialog.
		 */
		public Builder setView(View view) {
			controller.view = view;
			// Clears viewSpacingSpecified so that spacing stored by an earlier five-argument call
			// is flagged as not in use.
			controller.viewSpacingSpecified = false;
			return this;
		}

		/**
		 * Set a custom view to be the contents of the Dialog, specifying the
		 * spacing to appear around that view.
		 * 
		 * @param view
		 *            The view to use as the contents of the Dialog.
		 * @param viewSpacingLeft
		 *            Spacing between the left edge of the view and the dialog
		 *            frame
		 * @param viewSpacingTop
		 *            Spacing between the top edge of the view and the dialog
		 *            frame
		 * @param viewSpacingRight
		 *            Spacing between the right edge of the view and the dialog
		 *            frame
		 * @param viewSpacingBottom
		 *            Spacing between the bottom edge of the view and the dialog
		 *            frame
		 */
		public Builder setView(View view, int viewSpacingLeft,
				int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
			controller.view = view;
			controller.viewSpacingSpecified = true;
			controller.viewSpacingLeft = viewSpacingLeft;
			controller.viewSpacingTop = viewSpacingTop;
			controller.viewSpacingRight = viewSpacingRight;
			controller.viewSpacingBottom = viewSpacingBottom;
			return this;
		}

		/**
		 * Creates a dialog with the arguments supplied to this builder.
		 */
		public AlertDialog create() {
			// Built from the themed wrapper context and the stored theme; apply fills the
			// controller before any Dialog setting below.
			AlertDialog dialog = new AlertDialog(controller.context, controller.theme);
			controller.apply(dialog.alertController);
			dialog.setCancelable(controller.cancelable);
			dialog.setOnCancelListener(controller.onCancelListener);
			// The key listener is skipped when null, while the cancel listener is always set, even
			// to null.
			if (controller.onKeyListener != null) {
				dialog.setOnKeyListener(controller.onKeyListener);
			}
			// Runs last. When true, Dialog also marks the dialog cancelable, so
			// setCheckable(false) combined with setCanceledOnTouchOutside(true) still gives a
			// dialog that can be cancelled.
			dialog.setCanceledOnTouchOutside(controller.canceledOnTouchOutside);
			return dialog;
		}

		/**
		 * Combines create() and show(), and returns the shown dialog so callers can dismiss it or
		 * fetch its buttons.
		 */
		public AlertDialog show2() {
			AlertDialog alert = this.create();
			alert.show();
			return alert;
		}
	}

}
