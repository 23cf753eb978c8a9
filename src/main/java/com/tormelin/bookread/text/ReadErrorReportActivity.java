/*
 * Screen for reporting an error in a book chapter: start packs book and chapter details into the
 * intent, and onCreate reads them back and shows the book and chapter names. The user picks one of
 * eight type views, which act as a single choice, and may write a comment. Commit posts the report
 * with the book id, chapter id, 1-based chapter index, type number and encoded feedback. When the
 * response arrives, its description is shown in a toast and the activity finishes.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.net.URLEncoder;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.http.UrlFormEncoder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ReadErrorReportActivity extends Activity implements View.OnClickListener {
	private static final String KEY_CHAPTER_NAME = "chapterName";
	private static final String KEY_BOOK_NAME = "bookName";
	private static final String KEY_CHAPTER_INDEX = "chapterIndex";
	private static final String KEY_BOOK_ID = "bookId";
	private static final String KEY_CHAPTER_ID = "chapterId";

	private NavigationBar topBar;        // 顶部的标题栏
	private TextView bookNameView;
	private TextView chapterNameView;
	private View commitView;

	private TextView commentView;
	private TextView[] typeViews;
	private TextPanel textPanel;

	public String bookId;
	public String bookName;
	public int chapterIndex;
	public String chapterName;
	

	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_error_report);

		textPanel = new TextPanel();
		initViews();

		bookId = getIntent().getStringExtra(KEY_BOOK_ID);
		bookName = getIntent().getStringExtra(KEY_BOOK_NAME);
		// Defaults to 0 when the extra is missing.
		chapterIndex = getIntent().getIntExtra(KEY_CHAPTER_INDEX, 0);
		chapterName = getIntent().getStringExtra(KEY_CHAPTER_NAME);

		showBookInfo();
	}

	private void showBookInfo() {
		bookNameView.setText(bookName);
		chapterNameView.setText(chapterName);
	}

	private void initViews() {
		topBar = findViewById(R.id.topBar);
		bookNameView = findViewById(R.id.bookName);
		chapterNameView = findViewById(R.id.chapterName);
		commentView = findViewById(R.id.comment);
		commitView = findViewById(R.id.commit);

		// The eight ids are looked up by name, error_report_type_1 to error_report_type_8, so each
		// of those ids must exist in the layout.
		typeViews = new TextView[8];
		for (int i = 0; i < typeViews.length; i++) {
			Resources resources = getResources();
			typeViews[i] = findViewById(resources.getIdentifier("error_report_type_" + (i + 1), "id", getPackageName()));
			typeViews[i].setOnClickListener(this);
		}
		commitView.setOnClickListener(this);
	}

	/**
	 * The chapter id is not stored in a field; submitReport reads it from the intent again.
	 */
	public static void start(Activity context, String bookId, String chapterId, String bookName, int chapterIndex, String chapterName) {
		Intent i = new Intent(context, ReadErrorReportActivity.class);
		i.putExtra(KEY_BOOK_ID, bookId);
		i.putExtra(KEY_CHAPTER_ID, chapterId);
		i.putExtra(KEY_BOOK_NAME, bookName);
		i.putExtra(KEY_CHAPTER_INDEX, chapterIndex);
		i.putExtra(KEY_CHAPTER_NAME, chapterName);
		context.startActivity(i);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// A commit click submits and returns early, so the type selection stays as it was.
		if (v == commitView) {
			submitReport();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
			return;
		}

		// 调整选中状态
		boolean selected = false;
		for (int i = 0, size = typeViews.length; i < size; i++) {
			boolean isClicked = typeViews[i] == v;
			if (isClicked) {
				selected = true;
			}
			// Every type view is updated, so only the clicked one stays selected.
			typeViews[i].setSelected(isClicked);
		}
		// Commit is enabled once a type is chosen and is never disabled here.
		if (selected) {
			commitView.setEnabled(true);
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	private void submitReport() {
		String type = "";
		int typeId = 0;
		for (int i = 0, size = typeViews.length; i < size; i++) {
			if (typeViews[i].isSelected()) {
				type = typeViews[i].getText().toString();
				// typeId is the 1-based position of the selected view: the third view gives 3.
				typeId = i + 1;
			}
		}
		// Nothing is sent when no type is selected or the selected view's text is empty.
		if(StringUtil.isEmpty(type)) {
			return;
		}
		String feedback = commentView.getText().toString();

		// Sent as the reader's error report dialog sends it (8101); the screen closes once it is taken.
		UrlBuilder builder = new UrlBuilder();
		builder.putParam("BookId", bookId);
		builder.putParam("ChapterId", getIntent().getStringExtra(KEY_CHAPTER_ID));
		// The chapter index is sent 1-based: stored index 0 goes out as 1.
		builder.putParam("ChapterIndex", chapterIndex + 1);
		builder.putParam("ErrorTypeId", typeId);
		byte[] payload = null;
		try {
			// The feedback is URL-encoded and then form-encoded; if that throws, payload stays
			// null and the request is still sent.
			payload = UrlFormEncoder.encode(new UrlFormEncoder.FormField("FeedBack", URLEncoder.encode(feedback)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataPuller.getInstance().pullData4Post(builder.buildUrlWithAction(8101), null, new DataCallback<Void>() {
			@Override
			public void onData(String url, BaseData<Void> data) {
				// Shows the description from the response, then closes the screen.
				ToastUtils.showLongText(data.Description);
				finish();
			}
		}, payload, new TypedDataParser<>(Void.class));
	}
}
