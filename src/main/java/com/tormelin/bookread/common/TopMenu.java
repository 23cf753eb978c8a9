/*
 * Builds a panel of text menu items, each with a label, a left icon and a click listener. It adds
 * the panel to the activity's content on top of the existing views, hidden at first. The
 * constructor takes parallel arrays of label ids, icon names and listeners whose indices line up,
 * and buildViews creates one TextView per label before marking the menu ready. Later calls change
 * single items by index, switch between two themes, fade the panel in or out and adjust its top
 * padding; most return without effect unless ready is set. Several public methods at the end
 * simply forward to others.
 */
package com.tormelin.bookread.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.UiUtils;

public class TopMenu 
{
	public final static String[]	DRAWABLE_NAMES 	= {
		"text_top_search_selector",
		"text_top_createcut_selector",
		"text_top_updatetip_selector",
		"text_top_present_selector",
		"text_top_error_report"
		
	};
	
	/**
	 * Kept so setTheme can reload each icon for the chosen mode; entry i belongs to items[i].
	 */
	String[] iconNames;
	
	private View 		menuView;
	private TextView[] 	items;
	private TextView	topHeightView;
	
	private boolean		ready		= false;	
	private int			itemCount	= 0;
	
	public TopMenu(Activity context, int[] menuStr, String[] iconNames, View.OnClickListener[] listeners){
		if(context == null || menuStr.length != iconNames.length || iconNames.length != listeners.length)
			ready = false;

		// The count comes from menuStr, yet iconNames and listeners are indexed with the same i in
		// buildViews and setTheme, so shorter arrays throw ArrayIndexOutOfBoundsException there.
		itemCount = menuStr.length;

		this.iconNames=iconNames;

		buildViews(context, menuStr, iconNames, listeners);
	}
	
	public boolean isVisible()
	{
		return menuView.getVisibility() == View.VISIBLE;
	}
	
	public void setTopPadding(int padding) 
	{
		if(menuView != null){
			menuView.setPadding(0, padding, 0, 0);
			menuView.invalidate();
		}
	}
	
	public void updateItem(int position, int iconId, int textId,View.OnClickListener listener )
	{
		if(!ready || menuView == null)
			return;
		
		// position is not range-checked here, so an invalid index throws, whereas setItemIcon and
		// setItemSelected catch and print the exception.
		items[position].setText(textId);
		items[position].setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		// A 10 dp gap between icon and text, the same as buildViews uses.
		items[position].setCompoundDrawablePadding(UiUtils.roundDipToPx(10));
		items[position].setOnClickListener(listener);
	}
	
	public void setItemIcon(int position, int id){
		if(!ready || menuView == null)
			return;
		try {
			items[position].setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setItemSelected(int position, boolean selected){
		if(!ready || menuView == null)
			return;
		try {
			items[position].setSelected(selected);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setItemTextColor(int position, int color){
		if(!ready || menuView == null)
			return;
		items[position].setTextColor(color);
	}
	
	public void setMenuBackground(int resid){
		if(menuView != null){
			View contain = menuView.findViewById(R.id.common_menu_contain);
			contain.setBackgroundResource(resid);
		}
	}


	public void setItemPadding( int itemId, int left, int top, int right, int bottom){
		if(!ready || menuView == null)
			return;
		items[itemId].setPadding(left, top, right, bottom);
	}

	public void show(Activity context){
		if(!ready || menuView == null)
			return;
		
		View contain = menuView.findViewById(R.id.common_menu_contain);
		Animation textAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_text_top);
		contain.startAnimation(textAnimation);
		// The fade animation runs on the inner container while visibility switches on the whole
		// panel.
		menuView.setVisibility(View.VISIBLE);
	}

	public void hide(Activity context){
		if(!ready || menuView == null)
			return;
		
		View contain = menuView.findViewById(R.id.common_menu_contain);
		Animation textAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_text_top);
		contain.startAnimation(textAnimation);
		menuView.setVisibility(View.GONE);
	}
	
	public int getItemCount(){
		return itemCount;
	}
	
	public void setTheme(boolean mode){
		for(int i = 0;i<items.length;i++){
			// mode true reloads icons the same way the initial build does and uses the first
			// uniform text color; false uses the alternate icons and the second color.
			items[i].setCompoundDrawablesWithIntrinsicBounds(ThemeResources.getDrawable2(iconNames[i], mode), null, null, null);
		}
		
		if(mode){
			for(int i = 0;i<items.length;i++){
				items[i].setTextColor(menuView.getResources().getColor(R.color.uniform_text_1));
			}
		}else{
			for(int i = 0;i<items.length;i++){
				items[i].setTextColor(menuView.getResources().getColor(R.color.uniform_text_2));
			}
		}
		
	}
	
	public Rect getVisibleRect(){
		Rect rect = new Rect();
		if(menuView != null){
			// If menuView is null the empty Rect is returned as is.
			menuView.getGlobalVisibleRect(rect);
		}
		return rect;
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// inner methods
	///////////////////////////////////////////////////////////////////////////////////
	private void buildViews(Activity context, int[] menuStr, String[] iconPathNames, View.OnClickListener[] listeners){		
		// Inflated with no parent, so layout params are set explicitly when it is added below.
		menuView = View.inflate(context, R.layout.text_common_menu, null);
		topHeightView = menuView.findViewById(R.id.top_height);
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) topHeightView.getLayoutParams();
		if(params != null){
			// top spacer height, minus the top inset when enabled in settings
			if(ReadSettings.getInstance().excludeTopInset){
				// Worked example: with excludeTopInset on, a top height of 96 px and an inset of
				// 80 px, the spacer becomes 16 px; in every other case it is the full top height.
				if(ScreenMetrics.hasTopInset())
					params.height = ScreenMetrics.getTopHeight((Context) context) - ScreenMetrics.getTopInset((Context) context);
				else
					params.height = ScreenMetrics.getTopHeight((Context) context);
			}else{
				params.height = ScreenMetrics.getTopHeight((Context) context);
			}
			topHeightView.setLayoutParams(params);
		}
		// The panel fills the width, wraps its height and sits at the top right. It is hidden
		// before addContentView places it over the existing content, so nothing shows until show
		// is called.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		menuView.setVisibility(View.GONE);
		
		context.addContentView(menuView, params);
		
		items = new TextView[itemCount];
		
		LinearLayout itemContain = menuView.findViewById(R.id.common_menu_contain);
		
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every item shares this one params object, and weight 1 lets the items split the
		// container's space evenly.
		itemParams.weight = 1;
		
		LinearLayout.LayoutParams v1Params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_PX, 1));
		v1Params.leftMargin = (int)UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_PX, 2);
		
		for(int i = 0; i < itemCount; i++){
			// add item
			TextView item = new TextView(context);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setOnClickListener(listeners[i]);
			
			// item style
			item.setTextColor(context.getResources().getColorStateList(R.color.text_color_selector));
			item.setText(menuStr[i]);
			
			// If an icon fails to load, the error is printed and the item keeps only its text.
			try {
				item.setCompoundDrawablesWithIntrinsicBounds(
						ThemeResources.getDrawable2(iconPathNames[i],true), null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			item.setCompoundDrawablePadding(UiUtils.roundDipToPx(10));
			int padding = UiUtils.roundDipToPx(5);
			// 5 dp on the sides and 7 dp above and below each item.
			item.setPadding(padding, UiUtils.roundDipToPx(7), padding, UiUtils.roundDipToPx(7));
			// add to contain
			itemContain.addView(item, itemParams);
			items[i] = item;
		}
		
		// Set only after every item exists, so the index-based setters never touch a partly built
		// array.
		ready = true;
	}

	/**
	 * The remaining public methods forward to the methods above under alternative names.
	 */
	public boolean isShowing() {
		return isVisible();
	}

	public void dismiss(Activity context) {
		hide(context);
	}

	public void setDayMode(boolean dayMode) {
		setTheme(dayMode);
	}

	public void setBackground(int resid) {
		setMenuBackground(resid);
	}

	public void setTopOffset(int offset) {
		setTopPadding(offset);
	}
}
