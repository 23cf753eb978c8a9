/*
 * Hands back one cached ChapterBuyViewModel from every create call, whatever class is requested:
 * the first call builds it with the current book id and listener, and later calls pass these to
 * the same instance.
 */
package com.tormelin.bookread.parsing.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tormelin.bookread.buy.ChapterBuyViewModel;

public class ReaderViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private String bookId;
    private ChapterBuyViewModel.Listener listener;

    private ChapterBuyViewModel provider;

    public ReaderViewModelFactory(String bookId,ChapterBuyViewModel.Listener listener) {
        super();
        this.bookId = bookId;
        this.listener = listener;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (provider == null) {
            provider = new ChapterBuyViewModel(bookId,listener);
        } else {
            provider.setBookId(bookId);
            provider.setListener(listener);
        }

        return (T) provider;
    }

    /**
     * Takes effect on the next create call.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
