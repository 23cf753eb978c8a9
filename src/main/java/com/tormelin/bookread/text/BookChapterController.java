/*
 * Drives the chapter list panel of the reader: binds views inside a given content view, shows book
 * details, purchased marks and chapters supplied by a shared ContentViewModel, and opens the
 * reader when a chapter is tapped. Data flows from the view model's LiveData into the views and
 * the ChapterAdapter through observers that use the activity as lifecycle owner. A tap asks the
 * view model to download the chapter and then observes page info, whose result goes to
 * TextViewerActivity.openChapter and to the listener. selectedPosition is shared by the tap
 * handler, loadChapterAt, selectChapter, pull-to-refresh and the chapter observer, so the
 * highlight survives list reloads. release detaches observers and sets viewModel to null, so
 * methods that use the view model would then throw.
 */
package com.tormelin.bookread.text;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.common.ViewTagStyler;
import com.tormelin.common.data.FullBookData;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.reader.ReadPage;
import com.tormelin.content.adapter.ChapterAdapter;
import com.tormelin.content.chapter.ContentViewModel;
import com.tormelin.content.popupwindow.FullBookPopupWindow;
import com.tormelin.content.response.ContentResponse;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class BookChapterController {

    @BindView(R.layout.activity_view_picture)
    TextView author;

    @BindView(R.layout.book_shelf_top_layout)
    ImageView book_img;

    @BindView(R.layout.buy_one_chapter_tip_layout)
    TextView book_name;

    @BindView(R.layout.grid_item_welfare_category_info)
    ListView chapter_list;

    @BindView(2131493391)
    SmartRefreshLayout refreshGroup;

    @BindView(2131493476)
    ImageView sort;

    @BindView(2131493590)
    TextView type;
    private BaseActivity activity;

    ContentViewModel viewModel;
    private ChapterAdapter adapter;
    private boolean hidden;

    FullBookPopupWindow fullBookPopup;
    private View rootView;
    private ChapterBuyViewModel reader;

    /**
     * Reloads the adapter's chapters each time reader progress changes; it is registered in
     * setReader and removed in release.
     */
    Observer<Object> adapterRefreshObserver = new Observer<Object>() {
        @Override
        public void onChanged(Object o) {
            if (adapter != null) {
                adapter.loadChapters();
            }
        }
    };

    /**
     * Receives the page loaded after a chapter tap; the same instance is removed in release.
     */
    Observer chapterObserver;
    private ChapterListener listener;
    /**
     * Holds a chapter index rather than a list row; adapter.toReversedIndex converts it to a row
     * when scrolling, because the list order can be reversed.
     */
    private int selectedPosition;

    public interface ChapterListener {
        void onChapterChanged(ReadPage page);
    }

    public BookChapterController(BaseActivity a, View contentView, ChapterListener listener) {
        activity = a;
        // Scoped to the activity, so other components of the same activity get the same view model
        // instance.
        viewModel = obtainViewModel(a, ContentViewModel.class);
        chapterObserver = new Observer() {
            @Override
            public void onChanged(Object o) {
                onPageChanged((ReadPage) o);
            }

            public void onPageChanged(ReadPage page) {
                viewModel.onPageLoaded(page);

                TextViewerActivity.openChapter(a, page, false);
                if (listener != null) {
                    listener.onChapterChanged(page);
                }
            }
        };
        this.listener = listener;
        viewModel.getContentData().observe(activity, new Observer() {
            @Override
            public void onChanged(Object o) {
                onContentResponse((ContentResponse) o);
            }

            public void onContentResponse(ContentResponse response) {
                ContentResponse.BookInfoDetail data = response.bookInfoDetail;
                if (data != null) {
                    book_name.setText(data.bookName);
                    author.setText(data.bookAuthor);
                    type.setText(data.bookGenre);
                    // Loads the cover into book_img and uses the default drawable as a
                    // placeholder.
                    ImageLoaderHolder.getImageLoader().pullForImageView(data.bookImg, com.tormelin.bookread.R.drawable.default_book_1, book_img);
                }
            }
        });

        viewModel.getPurchasedChapterIds().observe(activity, new Observer() {
            @Override
            public void onChanged(Object o) {
                onPurchasedIds((List<String>) o);
            }

            public void onPurchasedIds(List<String> ids) {
                adapter.setPurchasedIds(ids);
            }
        });

        rootView = contentView;
        ButterKnife.bind(this, contentView);

        adapter = new ChapterAdapter(activity);
        chapter_list.setAdapter(adapter);
        viewModel.getPandaNotesData().observe(activity, new Observer() {
            @Override
            public void onChanged(Object o) {
                onChapters((ArrayList<ContentResponse.PandaChapterInfoForBinary>) o);
            }

            public void onChapters(ArrayList<ContentResponse.PandaChapterInfoForBinary> chapters) {
                // Reapplies the highlight after each new chapter list so the selected chapter
                // stays marked.
                adapter.setChapters(chapters);
                adapter.setPageIndex(BookChapterController.this.selectedPosition);
            }
        });

        viewModel.getFullBookData().observe(activity, new Observer() {
            @Override
            public void onChanged(Object o) {
                onFullBook((FullBookData) o);
            }

            public void onFullBook(FullBookData data) {
                // The popup is created once and reused; later full-book data only updates and
                // reshows it.
                if (fullBookPopup == null) {
                    fullBookPopup = new FullBookPopupWindow(a);
                    fullBookPopup.setListener(new FullBookPopupWindow.FullBookListener() {
                        @Override
                        public void onRecharge() {
                            Chooser chooser = new Chooser();
                            chooser.activity = a;
                            CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, chooser);
                        }

                        @Override
                        public void onBuy(FullBookData data) {
                            // After a successful purchase, the chapter is downloaded again so its
                            // content can be read.
                            viewModel.buyFullBook(data, new ContentViewModel.BuyCallback() {
                                @Override
                                public void onSuccess(FullBookData data) {
                                    // 重新下载
                                    viewModel.downloadChapter(data.chapter, data.chapterIndex);
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    ToastUtils.showShortText(errorMessage);
                                }
                            });
                        }
                    });
                }
                // The popup is shown only while hidden is true, the flag set by setHidden.
                if (hidden) {
                    if (hidden) {
                        fullBookPopup.updateContentView();
                    }
                    fullBookPopup.setBookData(data);
                    fullBookPopup.showPopup();
                }
            }
        });

        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Toggles the sort icon state, reverses the adapter order and jumps back to the
                // first row.
                v.setSelected(!v.isSelected());
                adapter.reverseOrder();
                chapter_list.setSelection(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        chapter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 下载该章节数据，并跳转到阅读器
                ContentResponse.PandaChapterInfoForBinary chapter = adapter.getItem(position).info;
                // position is a list row; it is converted to a chapter index because the order may
                // be reversed.
                int chapterIndex = adapter.toChapterIndex(position);
                selectedPosition = chapterIndex;
                adapter.setPageIndex(selectedPosition);
                adapter.notifyDataSetChanged();
                viewModel.downloadChapter(chapter, chapterIndex);
                // Observes page info after the download request, so the loaded page opens the
                // reader and reaches the listener.
                viewModel.getPageInfoData().observe(a, chapterObserver);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        refreshGroup.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh only scrolls back to the selected chapter; the refresh indicator
                // is closed at once and the scroll comes a second later.
                refreshGroup.finishRefresh();
                int pos = BookChapterController.this.selectedPosition;
                pos = adapter.toReversedIndex(pos);
                scrollToChapter(pos, true);
            }
        });
    }

    public void setReader(ChapterBuyViewModel reader) {
        this.reader = reader;
        if (this.reader != null) {
            this.reader.progress.observe(activity, adapterRefreshObserver);
        }
    }

    /**
     * Posts the selection on the list's message queue, after 1000 ms when delay is true and
     * otherwise on the next pass.
     */
    public void scrollToChapter(final int position, boolean delay) {
        chapter_list.postDelayed(new Runnable() {
            @Override
            public void run() {
                chapter_list.setSelection(position);
            }
        }, delay ? 1000 : 0);
    }


    public <T extends ViewModel> T obtainViewModel(BaseActivity activity, Class<T> viewModelClass) {
        return ViewModelProviders.of(activity).get(viewModelClass);
    }

    public void loadChapter(String bookId) {
        loadChapterAt(bookId, 0);
    }

    /**
     * selectedPosition is set before loading so the chapters observer highlights this chapter when
     * the list arrives.
     */
    public void loadChapterAt(String bookId, int chapterIndex) {
        this.selectedPosition = chapterIndex;
        adapter.setBookId(bookId);
        viewModel.loadBook(bookId, false);
        reloadChapters();
    }

    public void loadSavedChapter() {
        loadChapter(ReadSettings.getInstance().getBookId());
    }

    /**
     * Tag style 0 is applied when hidden is true and 1 otherwise, and the adapter's night mode
     * follows the same flag.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        ViewTagStyler.applyTagStyles(rootView, hidden ? 0 : 1);
        adapter.setNightMode(hidden);
    }

    /**
     * Only purchased chapter ids are refreshed here; the chapter list itself comes from loadBook.
     */
    public void reloadChapters() {
        viewModel.refreshPurchasedChapters();
    }

    public void selectChapter(int chapterId) {
        this.selectedPosition = chapterId;
        adapter.setPageIndex(this.selectedPosition);
        adapter.notifyDataSetChanged();

        // This local variable shadows the field and holds the list row, not the chapter index.
        int selectedPosition = adapter.toReversedIndex(this.selectedPosition);
        scrollToChapter(selectedPosition, false);
    }

    public void release() {
        // The observer is removed while viewModel is still set, since the next steps clear it.
        viewModel.getPageInfoData().removeObserver(chapterObserver);
        fullBookPopup = null;
        viewModel = null;
        if (reader != null) {
            reader.progress.removeObserver(adapterRefreshObserver);
            reader = null;
        }
        if (adapter != null) {
            adapter.cancelLoading();
        }
        activity = null;
    }
}
