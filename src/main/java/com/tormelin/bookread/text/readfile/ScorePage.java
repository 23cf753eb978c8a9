/*
 * A page that shows the chapter score view: createView inflates a ScoreInfoView and attachView
 * binds it to the page's score data, loading a cached score when none was passed in.
 * updateScoreData replaces the data only for a matching chapter and rebinds an attached view at
 * once. Pressability and selection defer to the attached view.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.ScoreChapterApi;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.bookread.text.textpanel.Typesetter;

public class ScorePage extends ViewPage {
	private Response9085Data scoreData;

	@Override
	void attachView(View aView) {
		bindScoreView((ScoreInfoView)aView);
	}
	
	@Override
	View createView(Context context) {
		return inflateScoreView(context);
	}

	public ScorePage(Context context, StringBuffer text, Typesetter typesetter,
			Response9085Data data) {
		super(context, text, typesetter.getWidth());
		this.scoreData = data;
	}
	
	public Response9085Data getScoreData() {
		return scoreData;
	}
	
	/**
	 * The chapter id match ignores case; data for any other chapter is dropped.
	 */
	public void updateScoreData(String chapterId, Response9085Data data) {
		if (chapterId.equalsIgnoreCase(this.getChapterInfo().getChapterId())) {
			this.scoreData = data;
			
			if (view != null) {
				((ScoreInfoView)view).bindData(scoreData);
			}
		}
	}

	public ScorePage(ScorePage another) {
		super(another);
	}

	ScoreInfoView inflateScoreView(Context context) {
		ScoreInfoView result;
		LayoutInflater inflater = LayoutInflater.from(context);
		result = (ScoreInfoView) inflater.inflate(
				R.layout.layout_chapter_score, null);

		return result;
	}

	void bindScoreView(ScoreInfoView scoreView) {
		if (scoreView != null) {
			
			// A missing cached score leaves scoreData null, and the view is still bound with null.
			if (scoreData == null) {
				BookChapterInfo bookInfo = this.getChapterInfo();
				Response9085Data data = ScoreChapterApi.loadCachedScore(bookInfo.bookId, bookInfo.getChapterId());
				if (data != null) {
					scoreData = data;
				}
			}
			
			scoreView.bindData(scoreData);
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}
	
	/**
	 * Submits a score for this chapter only when a ScoreInfoView is attached and chapter info
	 * exists.
	 */
	public void loadScore()
	{
		if (view != null) {
			if ((view instanceof ScoreInfoView)) {
				BookChapterInfo bookInfo = this.getChapterInfo();
				if (bookInfo != null) {
					((ScoreInfoView) view).submitScore(bookInfo.bookId, bookInfo.getChapterId());
				}
			}
		}
	}
	
	@Override
	protected boolean isPressable()
	{
		// Without an attached view the page cannot be pressed; with one, only after it has been
		// commented.
		if(this.view != null)
			return ((ScoreInfoView)view).hasCommented();
		
		return false;
	}
	
	@Override
	protected boolean isSelectable()
	{
		if(this.view != null)
			return ((ScoreInfoView)view).isSelectable();
		
		// With no attached view, the base class decides selection.
		return super.isSelectable();
	}
	
}
