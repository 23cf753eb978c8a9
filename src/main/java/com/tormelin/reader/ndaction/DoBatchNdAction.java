/*
 * Opens a batch chapter purchase popup for a book from an action request, driven by the host's
 * BookDetailViewModel. The request's book and chapter ids start a chapter load, and three LiveData
 * observers then react to the results. Chapter results create and fill the popup, buy-state
 * results refresh its selection, and a download path closes it and notifies the action handler.
 * The popup lives in a field shared by all observers and listeners, and it is reset to null
 * whenever it is dismissed.
 */
package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.lifecycle.Observer;

import com.tormelin.beandata.batchchapter.Response_40079;
import com.tormelin.beandata.batchchapter.Response_40080;
import com.tormelin.bookread.ReaderActivity;
import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pop.ChapterBatchBuyPop;
import com.tormelin.reader.viewmodel.BookDetailViewModel;

public class DoBatchNdAction extends NdAction {
    private ChapterBatchBuyPop chapterBatchBuyPop;

    @Override
    protected int shouldUrlLoading(NdAction.NdActionRequest request, NdActionHandler ndActionHandler) {
        return shouldUrlLoading(null, request, ndActionHandler);
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction.NdActionRequest request, final NdActionHandler ndActionHandler) {
        String bookId = request.getParam("bookid");
        String chapterIndex = request.getParam("chapterid");
        // An empty or missing chapterid becomes "0", and this same string is later sent as the
        // message payload when a download path arrives.
        final String finalChapterId = TextUtils.isEmpty(chapterIndex) ? "0" : chapterIndex;
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingIfNeeded();
        }
        final BaseActivity hostActivity;
        final BookDetailViewModel viewModel;
        // Only ReaderActivity and BaseViewModelActivity hosts supply the BookDetailViewModel,
        // looked up with the book id; any other host ends the action here with 0.
        if (getActivity() instanceof ReaderActivity || getActivity() instanceof BaseViewModelActivity) {
            if (getActivity() instanceof ReaderActivity) {
                hostActivity = (ReaderActivity) getActivity();
                viewModel = ((ReaderActivity) hostActivity).getViewModel(bookId, BookDetailViewModel.class);
            } else {
                hostActivity = (BaseViewModelActivity) getActivity();
                viewModel = ((BaseViewModelActivity) hostActivity).getViewModel(bookId, BookDetailViewModel.class);
            }
        } else {
            return 0;
        }

        viewModel.resetLiveData();
        // bookid must be a numeric string, because Long.valueOf throws NumberFormatException for a
        // missing or non-numeric value.
        viewModel.loadChapter(Long.valueOf(bookId), finalChapterId);

        Observer<Response_40079> chapter = new Observer<Response_40079>() {
            @Override
            public void onChanged(Response_40079 response) {
                handleBatchData(response);
            }

            public void handleBatchData(Response_40079 response) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).dismissLoading();
                }
                if (response == null) {
                    return;
                }
                // Only the first chapter result builds the popup. All chapter-result observers on
                // the host are removed at that point and again when the popup closes, so a later
                // chapter value does not reopen it.
                if (chapterBatchBuyPop == null) {
                    viewModel.getChapterResult().removeObservers(hostActivity);
                    chapterBatchBuyPop = new ChapterBatchBuyPop(getActivity()) {
                        @Override
                        protected void onDismissed() {
                            super.onDismissed();
                            viewModel.getChapterResult().removeObservers(hostActivity);
                        }
                    };
                }

                chapterBatchBuyPop.showPopup();
                chapterBatchBuyPop.setBatchData(response);
                chapterBatchBuyPop.setListener(new ChapterBatchBuyPop.BuyActionListener() {

                    @Override
                    public void onCountChanged(int count) {
                        // A new count requests a fresh buy state, which arrives through
                        // buyObserver and updates the popup's selected item.
                        viewModel.loadBuyState(count);
                    }

                    @Override
                    public void onBuy(int buyCount) {
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).showLoadingIfNeeded();
                        }
                        // The loading shown here is dismissed by downloadObserver when a download
                        // path arrives.
                        viewModel.loadDownloadItems(buyCount);
                    }

                    @Override
                    public void onRecharge() {
                        if (getActivity() instanceof Activity) {
                            RechargeActivity.start(getActivity());
                        }

                        // Clearing the field means the next chapter result builds a new popup
                        // instead of reusing a dismissed one.
                        if (chapterBatchBuyPop != null) {
                            chapterBatchBuyPop.dismiss();
                            chapterBatchBuyPop = null;
                        }
                    }

                    @Override
                    public void onAutoBuyChanged(int autoBuy) {
                        viewModel.sendActionState(bookId, autoBuy);
                    }
                });
            }
        };
        viewModel.getChapterResult().observe(hostActivity, chapter);

        Observer<Response_40080> buyObserver = new Observer<Response_40080>() {
            @Override
            public void onChanged(Response_40080 response) {
                handleUpdate(response);
            }

            public void handleUpdate(Response_40080 response) {
                if (chapterBatchBuyPop != null) {
                    chapterBatchBuyPop.updateSelectedItem(response);
                }
            }
        };
        // Buy-state observers the host already has are removed first, so repeated runs of this
        // action leave only one observer attached.
        viewModel.getBuyState().removeObservers(hostActivity);
        viewModel.getBuyState().observe(hostActivity, buyObserver);

        Observer<String> downloadObserver = new Observer<String>() {
            @Override
            public void onChanged(String data) {
                handleDownloadPath(data);
            }

            public void handleDownloadPath(String path) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).dismissLoading();
                }
                if (TextUtils.isEmpty(path))
                    return;

                // The handler gets message code 3103 with the chapter id string as obj, delivered
                // straight through handleMessage.
                if (ndActionHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 3103;
                    msg.obj = finalChapterId;
                    ndActionHandler.handleMessage(msg);
                }

                if (chapterBatchBuyPop != null) {
                    chapterBatchBuyPop.dismiss();
                    chapterBatchBuyPop = null;
                }
            }
        };
        viewModel.getDownloadPath().removeObservers(hostActivity);
        viewModel.getDownloadPath().observe(hostActivity, downloadObserver);
        // Returns at once; the popup appears later, when the chapter LiveData emits.
        return 0;
    }

    @Override
    public String getActionType() {
        return "dobatch";
    }
}
