/*
 * List adapter whose rows show a MulityWMLInfo's name and discount, styled for the reader's day or
 * night theme. The click listener is attached to each row's view when createHolder inflates it.
 * setItemClickListener therefore has to be called before rows are created, since rows made earlier
 * get no listener.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.net.response.MulityWMLInfo;

public class WmlInfoAdapter extends ViewHolderListAdapter {
	
	public WmlInfoAdapter(Context context) {
		super(context);
	}
	
		
	@Override
	protected ItemHolder createViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
	protected WmlInfoHolder createHolder(ViewGroup parent, int viewType) {
		View view = inflate3(R.layout.mulity_info_item);
		if(itemClickListener != null) {
			view.setOnClickListener(itemClickListener);
		}
		return new WmlInfoHolder(view);
	}
	
	private View.OnClickListener itemClickListener;
	public void setItemClickListener(View.OnClickListener l){
		itemClickListener = l;
	}
	
	public static class WmlInfoHolder extends ItemHolder<MulityWMLInfo> {

		TextView nameView;
		TextView discountView;

		public WmlInfoHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.id_text);
			discountView = itemView.findViewById(R.id.id_tip);
		}
		
		@Override
		public void onBindData(MulityWMLInfo data) {
			nameView.setText(data.name);
			discountView.setText(data.discount);
			// The discount line is hidden when it is empty or exactly "0".
			discountView.setVisibility((!TextUtils.isEmpty(data.discount) && !"0".equals(data.discount)) ? View.VISIBLE : View.GONE);
			boolean isNightTheme = ReadSettings.getInstance().isNightTheme();
			View itemView = getItemView();
			// Night theme marks the row selected and gives the name a theme colour. Day theme uses
			// -1, the colour int for opaque white, and 87% row opacity.
			itemView.setSelected(isNightTheme);
			nameView.setTextColor(isNightTheme ? ResourceUtils.getColor(R.color.uniform_text_1) : -1);
			
			if(!isNightTheme) {
				itemView.setAlpha(0.87f);
			}
		}
		
	}
}
