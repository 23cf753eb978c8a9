/*
 * Shows a smiley picker with tab buttons, a ViewPager of smiley grids and a row of page dots, all
 * wired up only when setParam binds an EditText. Smiley lists and paging sizes come from the
 * Smileyhelper singleton, and the pager adapter reads the per-tab arrays at currentTab, so
 * selectTab updates currentTab before rebuilding the pages. A grid click sends a delete key, is
 * refused by the length limit, or inserts a smiley span. A TextWatcher on the field deletes a
 * whole tag when its closing bracket is removed, and it re-renders pasted text as spans using the
 * flags kept by ClipboardPasteFilter.
 */
package com.tormelin.commonlib.smiley;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.commonlib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SmileyView extends LinearLayout {
	private Context mContext;
	private LayoutInflater inflater;
	/** 表情页切换 */
	private ViewPager viewPager;
	/** 显示表情页码圆形标识 */
	private LinearLayout nodeLayout;
	/** TAB按钮ID */
	private int[] tabIds = { R.id.imgHistory, R.id.imgNormal};
	/**
	 * Indexed in parallel with tabIds and tabViews; selectTab gives the current tab its selected
	 * icon and every other tab its normal one.
	 */
	private int[] tabSelectedIcons= { R.drawable.smiley_history_press, R.drawable.smiley_tip_select};
	private int[] tabNormalIcons= { R.drawable.smiley_history, R.drawable.smiley_tip_normal_2};

	/**
	 * Filled in tabIds order by initViews, so a clicked button's position in this list is its tab
	 * index.
	 */
	private ArrayList<ImageView> tabViews = new ArrayList<ImageView>();

	/** 当前选中TAB */
	private int currentTab = 0;
	/** TAB数量 */
	private int pageCount = 0;

	/** 当前TAB页数的索引 */
	private int[] pageIndexes;
	/** 当前TAB可分屏的页数 */
	private int[] pageCounts;

	/** 当前TAB的列数 */
	private int[] columnCounts;
	/** 当前TAB页面大小 */
	private int[] pageSizes;

	/** 不响应onPageselect时手动操作 */
	private boolean skipPageSelect = false;

	/** 默认图标大小 */
	private final static int DEFAULT_SIZE = 24;
	/** 正在编辑的输入框 */
	private EditText editText;
    
    /**
     * Created by setParam and reused by bindEditText, so bindEditText needs setParam to have run
     * first; its paste flags and paste end position steer afterTextChanged.
     */
    private ClipboardPasteFilter lengthFilter;
    
    private int maxLength = -1;

	public SmileyView(Context context) { 
		super(context);

		init(context);
	}

	public SmileyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		init(context);
	}

	public SmileyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.smiley_dialog, this, true);
	}
	
	/**
	 * setFilters replaces any InputFilters the field already had, so the only length limit this
	 * panel enforces is the one given to setMaxLength.
	 */
	public void setParam(EditText editText) {
        this.editText = editText;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        editText.addTextChangedListener(textWatcher);
        this.lengthFilter = new ClipboardPasteFilter(mContext);
        editText.setFilters(new InputFilter[]{lengthFilter});
        initViews();
	}

    /**
     * 初始化时添加了TextWatcher,如果要换绑editText则先要清除
     * @param editText
     */
	public void bindEditText(EditText editText) {
        if (this.editText != null)
            this.editText.removeTextChangedListener(this.textWatcher);
        this.editText = editText;
        this.editText.addTextChangedListener(this.textWatcher);
        this.editText.setFilters(new InputFilter[]{lengthFilter});
    }
	/**
	 * The per-tab arrays are allocated before the adapter is attached because getCount indexes
	 * pageCounts by currentTab; computePageCounts fills them afterwards.
	 */
	private void initViews() {
		viewPager = findViewById(R.id.viewpager);
		nodeLayout = findViewById(R.id.llNode);

		pageCount = tabIds.length;

		// 设置TAB切换按钮
		for (int i = 0; i < pageCount; i++) {
			setOnClickListener(tabIds[i]);
		}

		pageIndexes = new int[pageCount];
		pageCounts = new int[pageCount];
		columnCounts = new int[pageCount];
		pageSizes = new int[pageCount];

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);

		computePageCounts();
	}

	/**
	 * 获取可分页的页数
	 */
	private void computePageCounts() {
		// Page count is a ceiling division: with PAGE_SIZE 21, 42 smileys give 2 pages and 43 give
		// 2 + 1 = 3. A tab whose list is null counts as zero, and selectTab recounts the history
		// tab each time it is opened.
		for (int i = 0; i < pageCount; i++) {
			pageSizes[i] = Smileyhelper.PAGE_SIZE;
			columnCounts[i] = Smileyhelper.COLUMNS;

			List<SmileyInfo> list = Smileyhelper.getInstance().getSmileysByTab(i);
			int smileyCount = list == null ? 0 : list.size();
			pageCounts[i] = smileyCount / pageSizes[i] + (smileyCount % pageSizes[i] == 0 ? 0 : 1);
		}
	}

	/**
	 * Shows one dot per page of the current tab, marks the saved page and hides all later
	 * children; pages beyond the existing dot views get no dot, since getChildAt returns null
	 * there.
	 */
	private void updateNodes() {
		int nodeChildCount = nodeLayout.getChildCount();

		int pageCount = pageCounts[currentTab]; 
		for (int i = 0; i < pageCount; i++) {
			ImageView imageView = (ImageView) nodeLayout.getChildAt(i);
			if (imageView == null) {
				continue;
			}

			imageView.setVisibility(View.VISIBLE);
			if (i == pageIndexes[currentTab]) {
				imageView.setImageResource(R.drawable.smiley_node_select);
			} else {
				imageView.setImageResource(R.drawable.smiley_node_normal);
			}
		}

		for (int i = pageCount; i < nodeChildCount; i++) {
			View view = nodeLayout.getChildAt(i);
			if (view == null) {
				continue;
			}
			view.setVisibility(View.GONE);
		}
	}

	// 设置TAB按钮
	private void setOnClickListener(int tabId) {
		ImageView imageView = findViewById(tabId);
		imageView.setOnClickListener(tabClickListener);

		tabViews.add(imageView);
	}

	private OnClickListener tabClickListener = new OnClickListener() {
		@SensorsDataInstrumented
		@Override
		public void onClick(View v) {
			int index = tabViews.indexOf(v);
			selectTab(index); 
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			Log.e("beforeTextChanged", "=======================s="+s+"============stat="+
					start+"===========after="+after+"==============count="+count);
			// One character is being removed with nothing replacing it, as a backspace does.
			if (after == 0 && count == 1) {

				// 先删除末尾（光标前）字符是否是]
				String rest = s.toString().substring(start);
				String rightbracket = SmileyInfo.getRightBracket();
				boolean isEqual = rightbracket.equalsIgnoreCase(rest);

				if (isEqual) {
					String currentText = s.toString();
					String leftbracket = SmileyInfo.getLeftBracket();
					// The last left bracket marks where the tag begins; toSpannable on that tail
					// yields exactly one image span only when the tag is a known smiley.
					int index = currentText.lastIndexOf(leftbracket);
					if (index != -1) {
						String substring = currentText.substring(index);
						Log.e("beforeTextChanged", "======================substring1="+substring);
						SpannableString spannable = Smileyhelper.getInstance().toSpannable(substring);
						ImageSpan[] spans = spannable.getSpans(0, substring.length(), ImageSpan.class);

						if (spans != null && spans.length == 1) {
							ImageSpan imageSpan = spans[0];

							if (imageSpan != null && editText != null) {

								// Resetting the text to the part before the tag, with earlier
								// smileys re-rendered as spans, removes the tag as one unit
								// instead of leaving its opening bracket and tip text.
								editText.setText(Smileyhelper.getInstance().toSpannable(s.toString().substring(0, index)));
							}

							Log.e("beforeTextChanged", "======================spans="+spans[0]);
						}
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
            // pasted is cleared and skipNext is set before setText, because setText runs this
            // watcher again.
            if(lengthFilter.isPasted() && !lengthFilter.isSkipNext()){
                SpannableString span = Smileyhelper.getInstance().toSpannable(s.toString());
                lengthFilter.setPasted(false);
                lengthFilter.setSkipNext(true);
                editText.setText(span);
            }
            // Runs after every change, not only pastes; clamping keeps setSelection inside the
            // text, so a paste end of 40 in a 30-character field puts the cursor at 30.
            int pasteend = lengthFilter.getPasteEnd();
            int selection = Math.min(pasteend,editText.getText().length());
            editText.setSelection(selection);

        }
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// While skipPageSelect is set, the tab's saved page index stays as selectTab restored it;
		// the dots are refreshed either way.
		@Override
		public void onPageSelected(int position) {
			
			// 手动置换页下标时不能触发这个方法
			if (skipPageSelect) {
				skipPageSelect = false;
			} else {
				pageIndexes[currentTab] = position;
			}
			updateNodes(); 

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}


		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * getItemPosition returning POSITION_NONE makes notifyDataSetChanged discard every page, which
	 * is how a tab switch replaces the grids with ones built for the new currentTab.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return pageCounts[currentTab];
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.smiley_grid, null);
			GridView grid = layout.findViewById(R.id.gridview);
			grid.setNumColumns(columnCounts[currentTab]);
			SmileyAdapter adapter = new SmileyAdapter(mContext, currentTab);
			adapter.setPageIndex(position);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(itemClickListener);
			container.addView(layout);
			return layout;
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@SensorsDataInstrumented
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			SmileyAdapter adapter = (SmileyAdapter) parent.getAdapter();
			SmileyInfo info = (SmileyInfo) adapter.getItem(position);

			if (handleDeleteKey(info)) {
				SensorsDataAutoTrackHelper.trackListView(parent, v, position);
				return;
			}

			if (exceedsMaxLength(info)) {
				SensorsDataAutoTrackHelper.trackListView(parent, v, position);
				return;
			}

			ApplicationInfo appInfo = mContext.getApplicationInfo();
			// getIdentifier returns 0 when no drawable has that name; such an entry is inserted
			// from its file path instead, and an entry with neither is ignored.
			int resId = mContext.getResources().getIdentifier(info.resourceName, "drawable", appInfo.packageName);
			// 系统自带表情
			if (resId != 0) {
				Smileyhelper.getInstance().applyDrawableSmiley(info, resId, editText);
			}else if(!TextUtils.isEmpty(info.filePath)){// 文件表情
				Smileyhelper.getInstance().applyTextSmiley(info, editText);
			}
			
			SensorsDataAutoTrackHelper.trackListView(parent, v, position);
		}
	};

	public boolean isSmileyVisible() {
		return getVisibility() == View.VISIBLE;
	}

	public void setShow(boolean isShow) {
		if (isShow) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * 切换选项卡
	 */
	public void selectTab(int index) {
		if (currentTab == index) {
			return;
		}

		// 记录上tab页的位置
		pageIndexes[currentTab] = viewPager.getCurrentItem();

		currentTab = index;

		// 设置TAB按钮bg
		for (int i = 0; i < pageCount; i++) {
			ImageView img = tabViews.get(i);
			if (i == currentTab) {
				img.setBackgroundResource(R.drawable.smiley_select);
				img.setImageResource(tabSelectedIcons[i]); 
			} else {
				img.setBackgroundResource(0);
				img.setImageResource(tabNormalIcons[i]);
			}
		}

		//最近使用
		if(currentTab==0){
			List<SmileyInfo> list = Smileyhelper.getInstance().getSmileysByTab(currentTab);
			int smileyCount = list.size();
			pageCounts[currentTab] = smileyCount / pageSizes[currentTab] + (smileyCount % pageSizes[currentTab] == 0 ? 0 : 1);
		}

		// 不响应onPageselect
		skipPageSelect = true;

		pagerAdapter.notifyDataSetChanged();
		// 手动切换页
		viewPager.setCurrentItem(pageIndexes[currentTab], false);
		updateNodes();

		// Cleared again in case setCurrentItem did not fire onPageSelected, as when the target
		// page equals the current one; otherwise the next swipe would not be recorded.
		skipPageSelect = false;
	}

	/**
	 * Measures the whole bracketed tag. Example: with a limit of 100, 95 characters typed and
	 * single-character brackets, the tip "smile" adds 7 characters, 102 exceeds 100, and the click
	 * is refused.
	 */
	private boolean exceedsMaxLength(SmileyInfo info) {
		if (maxLength == -1) {
			return false;
		}

		String leftbracket = SmileyInfo.getLeftBracket();
		String rightbracket = SmileyInfo.getRightBracket();

		String tip = leftbracket + info.text + rightbracket;
		return editText.getText().length() + tip.length() > maxLength;
	}

	/**
	 * Empty text marks the delete button, since Smileyhelper blanks that entry's text. A DEL key
	 * down and up on the field deletes like backspace, so the watcher's tag removal applies here
	 * too.
	 */
	private boolean handleDeleteKey(SmileyInfo info) {
		if (TextUtils.isEmpty(info.text)) {
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			KeyEvent keyEvent2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
			editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
			editText.onKeyUp(KeyEvent.KEYCODE_DEL, keyEvent2);

			return true;
		}
		return false;
	}


	public void hideTab(int index){
		tabViews.get(index).setVisibility(View.GONE);
	}

	public void setIsShowSmileyFunc(boolean isShow) {
		LinearLayout llFunc = findViewById(R.id.llFunction);
		if (!isShow) {
			llFunc.setVisibility(View.GONE);
		}
	}
	
	public void setMaxLength(int maxLength){
		this.maxLength = maxLength;
	}
}
