/*
 * Renders each menu entry of a grid as a reused item view with a tinted icon, a title and an
 * optional subtitle. getView inflates the item layout only when no recycled view is passed, keeps
 * a holder in the view's tag, and binds the item at that position through the holder. Colors
 * follow ReadSettings.isDayMode(), and disabled items are drawn at half opacity.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.menu.MenuItemData;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;

import java.util.List;

public class MenuGridAdapter extends BaseItemAdapter<MenuItemData> {
	private Context context2;

	public MenuGridAdapter(Context context, List items) {
		super(context, items);
		this.context2 = context;
	}

	/**
	 * The view lookup runs only when a view is inflated; a recycled view reuses the holder stored
	 * in its tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.text_grid_item, parent, false);
			holder = new MenuItemViewHolder();
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MenuItemViewHolder) convertView.getTag();
		}

		// 绑定数据
		holder.bindData(getItem(position));

		return convertView;
	}

	/**
	 * Holds the item's child views so bindData can restyle them without searching the layout
	 * again.
	 */
	class MenuItemViewHolder {
		View itemView;
		ImageView icon;
		TextView title;
		TextView commentView;

		public void bindViews(View convertView) {
			icon = convertView.findViewById(R.id.item_image);
			title = convertView.findViewById(R.id.item_text);
			commentView = convertView.findViewById(R.id.comment_count);
			itemView = convertView;
		}

		public void bindData(MenuItemData data) {
			// The plain resource image set here is replaced just below by a copy tinted with the
			// mode color, so the icon always ends up tinted.
			icon.setImageResource(data.iconRes);
			Drawable iconDrawable = ResourceUtils.getDrawable(data.iconRes);
			boolean bh = ReadSettings.getInstance().isDayMode();

			int color = ResourceUtils.getColor(bh?R.color.uniform_text_1:R.color.night_text_color);
			icon.setImageDrawable(
					DrawableUtils.applyColorFilter(itemView.getContext(), color, iconDrawable));

			title.setTextColor(color);
			title.setText(data.title);

			String commentTxt = data.subtitle;

			commentView.setText(commentTxt);

			// A null or empty subtitle hides the view with GONE so it takes no space; otherwise
			// its color follows the same isDayMode() flag as the title.
			if (!TextUtils.isEmpty(commentTxt)) {
				if (bh) {
					commentView.setTextColor(context.getResources().getColor(R.color.main_color));
				} else {
					commentView.setTextColor(context.getResources().getColor(R.color.night_common_color_normal));
				}
				commentView.setVisibility(View.VISIBLE);
			} else {
				commentView.setVisibility(View.GONE);
			}

			boolean enabled = data.enabled;
			itemView.setEnabled(enabled);
			title.setEnabled(enabled);

			// The alpha goes on the tinted drawable now held by the icon; 0x80 is 128 of 255,
			// matching the title's 0.5.
			if (enabled) {
				title.setAlpha(1F);
				icon.getDrawable().setAlpha(0xFF);
			} else {
				title.setAlpha(0.5F);
				icon.getDrawable().setAlpha(0x80);
			}
		}
	}
}
