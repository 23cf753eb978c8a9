package com.tormelin.reader.view;

/**
 * 
 * 点击事件监听
 * 
 */
public interface OnBannerItemClickListener {
	/**
	 * 监听点击事件
	 * 
	 * @param text
	 * @param position
	 */
	void onItemClick(String text, int position);

}
