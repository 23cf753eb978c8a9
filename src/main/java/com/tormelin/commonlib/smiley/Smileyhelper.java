/*
 * Holds a lazily created singleton catalogue of smileys and turns tip text wrapped in SmileyInfo's
 * bracket strings into image spans. The constructor creates one SmileyInfo per resource name for
 * each of three tip-text string arrays. It keeps all of them in smileys for lookup, puts only the
 * set chosen by the app's package name into the normal tab, and then blanks the delete button's
 * text. findByTip and getResourceId together resolve a tip to a drawable; toPlainText normalises
 * text before toSpannable or applySmileysAs scan it for tags. applyDrawableSmiley and
 * applyTextSmiley insert one tag at an EditText's cursor, and loading reads AppConfig.appContext,
 * which must be set before the first getInstance call.
 */
package com.tormelin.commonlib.smiley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.BitmapUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class Smileyhelper {

	/** 最近表情Tab常量 */
	public final static int TAB_HISTORY = 0;
	/** 普通表情 */
	public final static int TAB_NORMAL = 1;

	/** 表情页大小 */
	public final static int PAGE_SIZE = 21;
	/** 默认行数 */
	public final static int DEFAULT_ROWS = 4;
	/** 默认列数 */
	public final static int COLUMNS = 7;

	public final static int DEFAULT_FLAGS = 2157;

	/** 表情静态实例 */
	private static Smileyhelper instance;

	/** 最近使用表情 */
	private List<SmileyInfo> historyItems;

	/** 所有表情 */
	private List<SmileyInfo> allItems;

	/** 普通表情 */
	private List<SmileyInfo> normalItems;

	/** 所有表情 */
	private List<SmileyInfo> smileys = new ArrayList<SmileyInfo>();

	/** 表情语字典 key为[表情]中去掉[ ]中间的部分 */
	private Map<String, SmileyInfo> tipMap;

	/** 小图标大小 */
	private int iconSize;

	/**
	 * Soft references let the VM reclaim cached drawables under memory pressure; a cleared or
	 * unusable entry is reloaded from its file on the next lookup. The map is created on first
	 * use.
	 */
	private HashMap<String, SoftReference<Drawable>> drawableCache;
	
	private HashMap<String, SoftReference<Drawable>> fileDrawableCache;

	public Smileyhelper() {
		historyItems = new ArrayList<SmileyInfo>();
		allItems = new ArrayList<SmileyInfo>();
		normalItems = new ArrayList<SmileyInfo>();

		iconSize = DisplayUtils.dpToPx(20.0f);

		loadSmileys();
	}

	/**
	 * Creates the instance on the first call, which loads every list from resources; later calls
	 * return the same object until release.
	 */
	public static Smileyhelper getInstance() {
		if(instance == null){
			instance = new Smileyhelper();
		}
		return instance;
	}
	
	/**
	 * Dropping the static reference makes the next getInstance build a new instance, so the
	 * history list starts empty again.
	 */
	public void release(){
		clearCaches();
		instance = null;
	}

	/**
	 * Each of the three loops creates new SmileyInfo objects, so allItems ends with three entries
	 * per resource name that differ only in tip text. Only one loop feeds normalItems: the first
	 * when the package matches the first name below, the third when it matches the second, and the
	 * second otherwise. Each string array needs at least NAMES.length entries.
	 */
	private void loadSmileys() {

		final boolean jr = AppConfig.appContext.getPackageName().equalsIgnoreCase("com.jr.changduxiaoshuo");

		final boolean stories = AppConfig.appContext.getPackageName().equalsIgnoreCase("com.jr.cdxs.stories");
		final boolean common = !jr && !stories;

		// 普通表情
		for (int i = 0, size = ExpressionNames.NAMES.length; i < size; i++) {
			final SmileyInfo smileyInfo = new SmileyInfo();
			smileyInfo.resourceName = ExpressionNames.NAMES[i];
			smileyInfo.text = ResourceUtils.getStringArray(R.array.smiley_normal_tip)[i];
			allItems.add(smileyInfo);

			if (jr) {
				normalItems.add(smileyInfo);
			}
		}

		// 英文版
		for (int i = 0, size = ExpressionNames.NAMES.length; i < size; i++) {
			final SmileyInfo smileyInfo = new SmileyInfo();
			smileyInfo.resourceName = ExpressionNames.NAMES[i];
			smileyInfo.text = ResourceUtils.getStringArray(R.array.smiley_normal_tip_en)[i];
			allItems.add(smileyInfo);

			if (common) {
				normalItems.add(smileyInfo);
			}
		}

		// 港台
		for (int i = 0, size = ExpressionNames.NAMES.length; i < size; i++) {
			final SmileyInfo smileyInfo = new SmileyInfo();
			smileyInfo.resourceName = ExpressionNames.NAMES[i];
			smileyInfo.text = ResourceUtils.getStringArray(R.array.smiley_normal_tip_tw)[i];
			allItems.add(smileyInfo);

			if (stories) {
				normalItems.add(smileyInfo);
			}
		}

		// smileys holds the same objects as allItems and normalItems, so when clearDeleteTip
		// blanks a text it also changes the entry shown in the normal tab.
		smileys.addAll(allItems);
		
		// buildTipMap runs before clearDeleteTip, so tipMap keeps the delete entries under their
		// original text, while findByTip, which reads the current text, never matches them.
		buildTipMap();
		clearDeleteTip();
	}

	/**
	 * 删除按钮不显示表情语
	 */
	private void clearDeleteTip() {
		if (smileys != null) {
			for (SmileyInfo smileyInfo : smileys) {
				if (smileyInfo.resourceName.equals("smiley_del")) {
					smileyInfo.text = "";
				}
			}
		}
	}
	
	/**
	 * 设置表情图标
	 * @param context
	 * @param iv
	 * @param resName  系统自带的表情图标
	 */
	public void setSmileyIcon( Context context, ImageView iv, String resName, String filePath ){
		int resId = getResourceId(context, resName);
		if(resId==0){
			if(TextUtils.isEmpty(filePath)){
				iv.setBackgroundDrawable(null);
			}else{
				Drawable drawable = getCachedFileDrawable(filePath);
				if(!BitmapUtils.isDrawableUnusable(drawable)){
					iv.setImageDrawable(drawable);
				}
			}
		}else{
			iv.setImageResource(resId); 
		}
	}
	
	/**
	 * 从文件加载表情图片并缓存
	 * @param path
	 * @return
	 */
	private Drawable getCachedDrawable(String path){ 
		if(TextUtils.isEmpty(path)){
			return null;
		}
		
		if(drawableCache==null){
			drawableCache = new HashMap<String, SoftReference<Drawable>>();
		}
		
		if(drawableCache.get(path)==null || BitmapUtils.isDrawableUnusable(drawableCache.get(path).get())){
			File file = new File(path);
			if(file.exists() && file.length()>0){
				ScaledBitmapDrawable drawable = new ScaledBitmapDrawable(path,0,0,0);
				drawable.setBounds(0, 0, iconSize, iconSize);
				drawableCache.put(path, new SoftReference<Drawable>(drawable));
				return drawable;
			} 
		}else if(drawableCache.get(path)!=null ){
			return drawableCache.get(path).get();
		}
		
		return null;
	}
	
	/**
	 * 从文件加载表情图标并缓存
	 * @param path
	 * @return
	 */
	private Drawable getCachedFileDrawable(String path){ 
		if(TextUtils.isEmpty(path)){
			return null;
		}
		
		if(fileDrawableCache==null){
			fileDrawableCache = new HashMap<String, SoftReference<Drawable>>();
		}
		
		if(fileDrawableCache.get(path)==null || BitmapUtils.isDrawableUnusable(fileDrawableCache.get(path).get())){
			File file = new File(path);
			if(file.exists() && file.length()>0){
				ScaledBitmapDrawable drawable = new ScaledBitmapDrawable(path,0,0,0);
				drawable.setBounds(0, 0, iconSize, iconSize);
				fileDrawableCache.put(path, new SoftReference<Drawable>(drawable));
				return drawable;
			} 
		}else if(fileDrawableCache.get(path)!=null ){
			return fileDrawableCache.get(path).get();
		}
		
		return null;
	}
	
	/**
	 * Looks up a drawable by name in the app's own package; 0 means no such drawable exists.
	 */
	public int getResourceId(Context context, String resourceName){
		ApplicationInfo appInfo = context.getApplicationInfo();
		int resId = context.getResources().getIdentifier(resourceName, "drawable", appInfo.packageName);
		
		return resId;
	}
	
	/**
	 * 获取表情【】中间文字对应的资源
	 */
	public int getSmileyResId(String key){
		SmileyInfo smileyInfo = findByTip(key);
		int resId = 0;
		if(smileyInfo!=null){
			String packageName = AppConfig.appContext.getPackageName();
			resId = AppConfig.appContext.getResources().getIdentifier(smileyInfo.resourceName, "drawable", packageName);
		}
		return resId;
	}

	/**
	 * 创建表情语的字典
	 */
	public void buildTipMap() {

		if (tipMap == null)
			tipMap = new HashMap<String, SmileyInfo>();
		else
			tipMap.clear();

		if (smileys != null && smileys.size() > 0) {
			for (SmileyInfo smileyInfo : smileys) {
				tipMap.put(smileyInfo.text, smileyInfo);
			}
		}
	}

	public Map<String, SmileyInfo> getTipMap() {
		return tipMap;
	}

	/**
	 * 通过TAB标识获取对应TAB的表情集
	 * 
	 * @param tab
	 *            标识
	 */
	public List<SmileyInfo> getSmileysByTab(int tab) {
		switch (tab) {
		// 最近使用
		case TAB_HISTORY:
			return historyItems;
		// 普通表情
		case TAB_NORMAL:
			return normalItems;
		default:
			break;
		}

		return null;
	}

	/**
	 * 通过表情语获取SmileyInfo
	 * 
	 * @param tip
	 */
	public SmileyInfo findByTip(final String tip) {
		for (SmileyInfo smileyInfo : smileys) {
			if (!TextUtils.isEmpty(smileyInfo.text) && smileyInfo.text.equals(tip)) {
				return smileyInfo;
			}
		}
		return null;
	}

	/**
	 * Inserts the tag at the selection start, covers it with a SmileyImageSpan sized iconSize, and
	 * moves the cursor past it. Example: cursor at 3 and a 7-character tag give a span over 3 to
	 * 10 and a cursor at 10. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the
	 * span.
	 */
	public void applyDrawableSmiley(final SmileyInfo info, int resId, final EditText editText) {
		// 格式：[表情]sb
		Editable editable = editText.getText();
		final int startPosition = editText.getSelectionStart();
		String leftbracket = SmileyInfo.getLeftBracket();
		String rightbracket = SmileyInfo.getRightBracket();

		String tagText = leftbracket + info.text + rightbracket;
		editable.insert(startPosition, tagText);
		Drawable drawable = AppConfig.appContext.getResources().getDrawable(resId);
		SmileyImageSpan imageSpan = new SmileyImageSpan(drawable, editable.subSequence(startPosition, startPosition + tagText.length()).toString(),
				0);
		drawable.setBounds(0, 0, iconSize, iconSize);
		editable.setSpan(imageSpan, startPosition, startPosition + tagText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		try {
			editText.setSelection(startPosition + tagText.length());
			editText.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void applyTextSmiley(final SmileyInfo info, final EditText editText) {
		// 格式：[表情]sb
		
		Editable editable = editText.getText();
		final int startPosition = editText.getSelectionStart();
		String leftbracket = SmileyInfo.getLeftBracket();
		String rightbracket = SmileyInfo.getRightBracket();

		String tagText = leftbracket + info.text + rightbracket;
		editable.insert(startPosition, tagText);
		Drawable drawable = getCachedDrawable(info.filePath);
		SmileyImageSpan imageSpan = new SmileyImageSpan(drawable, editable.subSequence(startPosition, startPosition + tagText.length()).toString(),
				0);
		editable.setSpan(imageSpan, startPosition, startPosition + tagText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setSelection(startPosition + tagText.length());
		editText.requestFocus();
	}
	
	/**
	 * Spans are set on a string built from plainText, so their offsets match the returned text. A
	 * StringIndexOutOfBoundsException returns the plain text with no spans at all.
	 */
	public SpannableString toSpannable(String content) {
		final Context mContext = AppConfig.appContext;
		final String leftbracket = SmileyInfo.getLeftBracket();
		final String rightbracket = SmileyInfo.getRightBracket();
		final String plainText = toPlainText(mContext, content); 
		
		SpannableString spannableString = new SpannableString(plainText);
		int endIndex, startIndex = 0;
		startIndex = plainText.indexOf(leftbracket, 0);
		
		if (startIndex == -1)
			return spannableString;
		endIndex = plainText.indexOf(rightbracket, startIndex + 1);

		if (endIndex == -1)
			return spannableString;

		Drawable drawable = null;
		try{
			while (startIndex < endIndex) {
				String findStr = plainText.substring(startIndex, endIndex);
				// findStr always starts with a left bracket, so start is never -1. Moving
				// startIndex to the last left bracket before the right one means that, with '['
				// and ']' as brackets, "[a[smile]" moves startIndex from 0 to 2 and reads the tip
				// "smile".
				int start = findStr.lastIndexOf(leftbracket);
				if (start != 0) {
					startIndex += start;
				}
		
				String tip = plainText.substring(startIndex + leftbracket.length(), endIndex);
				SmileyInfo smileyInfo = findByTip(tip);
		
				int resId = 0;
				if (smileyInfo != null) {
					if (smileyInfo != null) {
						resId = getResourceId(mContext, smileyInfo.resourceName);
						if (resId != 0) {
							drawable = mContext.getResources().getDrawable(resId); 
							drawable.setBounds(0, 0, iconSize, iconSize);
						}
					}
					if (drawable != null) {
						SmileyImageSpan imageSpan = new SmileyImageSpan(drawable, plainText.subSequence(startIndex, endIndex + rightbracket.length()).toString(),
								0);
						spannableString.setSpan(imageSpan, startIndex, endIndex + rightbracket.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
			
					startIndex = plainText.indexOf(leftbracket, endIndex + rightbracket.length());
					if (startIndex != -1)
						endIndex = plainText.indexOf(rightbracket, startIndex + 1);
					else
						break;
					if (endIndex == -1)
						break;
				} else {
					// An unknown tip gets no span; the search resumes past its right bracket so
					// the same pair is not read twice.
					startIndex = plainText.indexOf(leftbracket, endIndex + rightbracket.length());
					if (startIndex != -1)
						endIndex = plainText.indexOf(rightbracket, startIndex + 1);
					else
						break;
					if (endIndex == -1)
						break;
				}
			}
		}catch(java.lang.StringIndexOutOfBoundsException e){
			return new SpannableString(plainText);
		}
		return spannableString;
	}

	public SpannableStringBuilder applySmileys(SpannableStringBuilder content) {
		return applySmileysAs(content, 0);
	}
	
	/**
	 * Runs the same scan as toSpannable, but sets the spans on the caller's builder in place and
	 * returns it. Offsets come from toPlainText's output, so they line up with content only when
	 * that output has the same length. On a StringIndexOutOfBoundsException the spans already set
	 * are kept.
	 */
	public SpannableStringBuilder applySmileysAs(SpannableStringBuilder content, int type ) {
		if (content == null) {
			return null;
		}
		final Context mContext = AppConfig.appContext;
		final String leftbracket = SmileyInfo.getLeftBracket();
		final String rightbracket = SmileyInfo.getRightBracket();
		final String plainText = toPlainText(mContext, content.toString()); 
		int endIndex, startIndex = 0;
		startIndex = plainText.indexOf(leftbracket, 0);
		
		if (startIndex == -1)
			return content;
		endIndex = plainText.indexOf(rightbracket, startIndex + 1);

		if (endIndex == -1)
			return content;

		Drawable drawable = null;
		try {
			while (startIndex < endIndex) {
				String findStr = plainText.substring(startIndex, endIndex);
				int start = findStr.lastIndexOf(leftbracket);
				if (start != 0) {
					startIndex += start;
				}

				String tip = plainText.substring(startIndex + leftbracket.length(), endIndex);
				SmileyInfo smileyInfo = findByTip(tip);

				int resId = 0;
				if (smileyInfo != null) {
					if (smileyInfo != null) {
						resId = getResourceId(mContext, smileyInfo.resourceName);
						if (resId != 0) {
							drawable = mContext.getResources().getDrawable(resId); 
							drawable.setBounds(0, 0, iconSize, iconSize);
						}
					}
					if (drawable != null) {
						SmileyImageSpan imageSpan = new SmileyImageSpan(drawable, plainText.subSequence(startIndex, endIndex + rightbracket.length()).toString(), type);
						content.setSpan(imageSpan, startIndex, endIndex + rightbracket.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					startIndex = plainText.indexOf(leftbracket, endIndex + rightbracket.length());
					if (startIndex != -1)
						endIndex = plainText.indexOf(rightbracket, startIndex + 1);
					else
						break;
					if (endIndex == -1)
						break;
				} else {
					startIndex = plainText.indexOf(leftbracket, endIndex + rightbracket.length());
					if (startIndex != -1)
						endIndex = plainText.indexOf(rightbracket, startIndex + 1);
					else
						break;
					if (endIndex == -1)
						break;
				}
			}
		} catch (java.lang.StringIndexOutOfBoundsException e) {
			e.printStackTrace();
			
		}

		return content;
	}
	
	public SpannableStringBuilder applyHistorySmileys(SpannableStringBuilder content) {
		return applySmileysAs(content, 1);
	}
	
	/**
	 * onClick reports the click to analytics and does not call URLSpan's own onClick, so no link
	 * is opened.
	 */
	class MyUrlSpan extends URLSpan {
		public MyUrlSpan(String url) {
			super(url);
		}

		@SensorsDataInstrumented
		@Override
		public void onClick(View widget) {
			Context context = widget.getContext();
			SensorsDataAutoTrackHelper.trackViewOnClick(widget);
		}
	}
	
	/**
	 * Rebuilds the text pair by pair. Text between pairs is copied, a known tip with a drawable
	 * keeps SmileyInfo's brackets, and an unknown tip or one without a drawable is wrapped in
	 * literal square brackets. Both bracket searches start from the same point, so with '[' and
	 * ']' as brackets "x]y[smile]" finds the right bracket first and is returned unchanged. An
	 * index error returns the input as given.
	 */
	public String toPlainText(Context context, String expression) {
		String leftbracket = SmileyInfo.getLeftBracket();
		String rightbracket = SmileyInfo.getRightBracket();
		StringBuilder str = new StringBuilder(expression);
		StringBuilder resultStr = new StringBuilder();
		int top = 0;
		int pos = 0, pos1 = 0;
		pos = str.indexOf(leftbracket, 0);
		pos1 = str.indexOf(rightbracket, 0);
		try {
			while ((pos != -1) && (pos1 != -1) && (pos < pos1)) {
				String smileyTip = str.substring(pos + leftbracket.length(), pos1);

				SmileyInfo smileyInfo = findByTip(smileyTip);

				if (top != pos)
					resultStr.append(str.substring(top, pos));

				if (smileyInfo == null) {
					resultStr.append("["+smileyTip+"]");
				} else {
					int resId = getResourceId(context, smileyInfo.resourceName);
					if (resId > 0) {
						resultStr.append(leftbracket + smileyTip + rightbracket);
					} else {
						resultStr.append("["+smileyInfo.text+"]");
					}
				}

				// top moves past the right bracket, so the next search and the final copy of the
				// remaining text start after this pair.
				top = pos1 + rightbracket.length();

				pos = str.indexOf(leftbracket, top);
				pos1 = str.indexOf(rightbracket, top);
			}
		} catch (StringIndexOutOfBoundsException e) {
			return expression;
		}
		if(top!=str.length())
			resultStr.append(str.substring(top, str.length()));
		return resultStr.toString();
	}

	public void clearCaches() {
	}
}
