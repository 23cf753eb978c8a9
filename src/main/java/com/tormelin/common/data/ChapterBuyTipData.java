/*
 * Behaviour-free holder of public fields grouping a chapter's file path, index, binary chapter
 * info, read flag, multi-WML info list and OnlineHanderObject.
 */
package com.tormelin.common.data;

import com.tormelin.bookread.text.OnlineHanderObject;
import com.tormelin.content.response.ContentResponse;

import java.util.ArrayList;

public class ChapterBuyTipData
{
	public String filePath;
	public int chapterIndex;
	public ContentResponse.PandaChapterInfoForBinary chapter;
	public boolean isReaded;
	public ArrayList<ContentResponse.MulityWMLInfo> pandaMulityWMLInfoList;
	public OnlineHanderObject object;
}
