/*
 * A page that shows a chapter's purchase panel in place of text: createView inflates a PayInfoView
 * and attachView fills it from purchase data cached on disk for the chapter file. loadPayInfo
 * first tries the purchase file as JSON and falls back to the info file parsed as a BuyResponse.
 * The chosen file's last-modified time is passed along with the data.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.FileUtil;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.text.PreviewFileHelper;
import com.tormelin.bookread.text.textpanel.Typesetter;
import com.tormelin.commonlib.net.response.Response20018Wapper;
import com.tormelin.content.response.BuyResponse;

import java.io.File;

public class PayChapterPage extends ViewPage {
	
	@Override
	void attachView(View aView) {
		loadPayInfo((PayInfoView)aView);
	}

	@Override
	View createView(Context context) {
		return inflatePayView(context);
	}

	public PayChapterPage(Context context, StringBuffer text, Typesetter typesetter) {
		super(context, text, typesetter.getWidth());	
	}
	
	public PayChapterPage(PayChapterPage another)
	{
		super(another);
	}
	
	@Override
	protected boolean usesClickArea()
	{
		return false;
	}
	
	PayInfoView inflatePayView(Context context)
	{
		PayInfoView result;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the page attaches and sizes the view itself.
		result = (PayInfoView)inflater.inflate(R.layout.layout_chapter_pay, null);
		
		return result;
	}
	
	/**
	 * 确保购买信息已加载
	 * @param payView 购买信息所在视图
	 */
	void loadPayInfo(PayInfoView payView)
	{
		// The chapter index is tagged before loading, so it is set even when no purchase data is
		// found.
		payView.setTag(PayInfoView.chapterIndexKey, Integer.valueOf(chapterInfo.chapterIndex));
		
		Object info = null;
		// Ends as the last-modified time of whichever file supplied data, or 0 when none did.
		long offset = 0;
		String path = chapterInfo.filePath;
		
		// Any failure reading or parsing the purchase file is printed and leaves info null, so the
		// info file is tried next.
		try
		{
			String fileName = PreviewFileHelper.toPurchaseFileName(path);
			File file = new File(fileName);
			if(file.exists())
			{
				offset = file.lastModified();
				String json = new String(FileUtil.readBytes(fileName));
				Response20018Wapper wrapper = JSON.parseObject(json, Response20018Wapper.class); 
				if(wrapper != null && wrapper.ResponseObject != null)
				{
					// Only the first response object is used.
					info = wrapper.ResponseObject.get(0);
				}
			}
			else
				offset = 0;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		if(info == null)
		{
			try
			{
				String fileName = PreviewFileHelper.toInfoFileName(path);
				File file = new File(fileName);
				if(file.exists())
				{
					offset = file.lastModified();
					byte[] data = FileUtil.readBytes(fileName);
					info = new BuyResponse(data);
				}
			}
			catch (Throwable e)
			{
				Logger.error(e);
			}
		}
		
		// With neither file present or readable, the view is left unbound.
		if(info != null)
		{
			payView.bindPayInfo(info, offset, chapterInfo);
		}
	}
}
