/*
 * Builds the index card list from the index reply and later fills the guess-you-like card with
 * fresh books. loadIndex turns the server's cards into LocalCardData, dropping unsupported or
 * empty cards and expanding type 5 cards, then posts the list to localCardsLiveData. loadGuessLike
 * reads that posted list, so it can only find a card once the index list has been posted. It
 * locates the card whose title matches the guess_you_like string, records its position in
 * cardIndex and posts a card carrying the new books to guessLikeLiveData.
 */
package com.tormelin.reader.viewmodel;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.basedata.BookData;
import com.tormelin.beandata.basedata.CardData;
import com.tormelin.beandata.basedata.GuessLikeData;
import com.tormelin.beandata.basedata.IndexData;
import com.tormelin.beandata.basedata.LocalCardData;
import com.tormelin.beandata.basedata.LocalIndexData;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.reader.card.CardDataHelper;

import java.util.ArrayList;
import java.util.List;

public class IndexViewModel extends androidx.lifecycle.ViewModel {
    private androidx.lifecycle.MutableLiveData<List<LocalCardData>> localCardsLiveData;
    private androidx.lifecycle.MutableLiveData<LocalCardData> guessLikeLiveData;
    /**
     * Position of the guess-you-like card found by the last loadGuessLike reply; it stays -1 until
     * such a reply arrives.
     */
    private int cardIndex = -1;

    public androidx.lifecycle.MutableLiveData<LocalCardData> getGuessLikeLiveData() {
        if (guessLikeLiveData == null) {
            guessLikeLiveData = new androidx.lifecycle.MutableLiveData<LocalCardData>();
        }
        return guessLikeLiveData;
    }

    /**
     * After a successful guess-like reply this holds the match's position. It holds the list size
     * when no title matched, or 0 when the card list or the new book list was null or empty. For a
     * 3-card list without a match it is 3.
     */
    public int getCardIndex() {
        return cardIndex;
    }

    public androidx.lifecycle.MutableLiveData<List<LocalCardData>> getLocalCardsLiveData() {
        if (localCardsLiveData == null) {
            localCardsLiveData = new androidx.lifecycle.MutableLiveData<List<LocalCardData>>();
        }
        return localCardsLiveData;
    }


    public void loadIndex() {
        UrlBuilder urlBuilder = new UrlBuilder();
        String url = urlBuilder.buildUrlWithAction(ApiCodes.apiCode9086);
        // The request carries a /temp/<data path>.dat file path derived from the URL, along with
        // true, to the loader.
        String localPath = StoragePaths.getAbsolutePath(String.format("/temp/%1$s.dat", DataPuller.getLoader().getDataPath(url)));
        DataPuller.getLoader().pullData(url, new DataCallback<IndexData>() {
            @Override
            public void onData(String url, BaseData<IndexData> baseData) {
                if (baseData.StatusCode == BaseData.SUCCESS_CODE) {
                    IndexData indexData = baseData.ResponseObject.get(0);
                    LocalIndexData localIndexData = new LocalIndexData();
                    // Cards keep their reply order; a card is skipped when its type is not
                    // supported or its Data list is empty.
                    for (int i = 0; i < indexData.Cards.size(); i++) {
                        CardData cardData = indexData.Cards.get(i);
                        if (CardDataHelper.isSupportedType(cardData.Type) && !cardData.Data.isEmpty()) {
                            if (cardData.Type == 5) {
                                // Type 5 cards are followed by one single-book card per book
                                localIndexData.cards.add(CardDataHelper.toLocalCardData(cardData));
                                for (BookData book : cardData.Data) {
                                    // Each book card copies only the parent's title and holds a
                                    // one-book list, so a parent with 4 books adds 5 entries: the
                                    // converted parent and 4 book cards.
                                    LocalCardData bookCardData = new LocalCardData();
                                    bookCardData.type = 5;
                                    bookCardData.data = new CardData();
                                    bookCardData.data.Title = cardData.Title;
                                    if (bookCardData.data.Data == null) {
                                        bookCardData.data.Data = new ArrayList<>();
                                    }
                                    bookCardData.data.Data.add(book);
                                    localIndexData.cards.add(bookCardData);
                                }
                                // The reply's book list is emptied once each book has its own
                                // card.
                                cardData.Data.clear();
                            } else {
                                localIndexData.cards.add(CardDataHelper.toLocalCardData(cardData));
                            }
                        }
                    }
                    // The list is posted even when every card was filtered out, so observers can
                    // receive an empty list.
                    getLocalCardsLiveData().setValue(localIndexData.cards);
                } else {
                    ToastUtils.showShortText(baseData.Description);
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                ToastUtils.showShortText(AppConfig.appContext.getString(R.string.no_net_toast));
            }
        }, localPath, true, new TypedDataParser(IndexData.class));
    }

    public void loadGuessLike() {
        UrlBuilder urlBuilder = new UrlBuilder();
        String url = urlBuilder.buildUrlWithAction(ApiCodes.apiCode9063);
        DataPuller.getLoader().pullData(url, new DataCallback<GuessLikeData>() {
            @Override
            public void onData(String url, BaseData<GuessLikeData> baseData) {
                if (baseData.StatusCode == BaseData.SUCCESS_CODE) {
                    GuessLikeData guessLikeData = baseData.ResponseObject.get(0);
                    if (guessLikeData != null) {
                        List<BookData> data = guessLikeData.Data;
                        // Reads the list posted by loadIndex; if nothing has been posted yet, no
                        // card is found and nothing is posted.
                        List<LocalCardData> localCardDataList = getLocalCardsLiveData().getValue();
                        cardIndex = 0;
                        LocalCardData novelCardData = null;
                        if (localCardDataList != null && data != null && data.isEmpty() == false) {
                            while (cardIndex < localCardDataList.size()) {
                                // Matching is by title against the localized guess_you_like
                                // string, ignoring case, and the first match wins.
                                if (ResourceUtils.getString(R.string.guess_you_like).equalsIgnoreCase(localCardDataList.get(cardIndex).data.Title)) {
                                    LocalCardData temp = localCardDataList.get(cardIndex);
                                    novelCardData = new LocalCardData();
                                    // The new card shares the matched card's data object, so
                                    // replacing Data below also replaces the books of that card
                                    // inside the posted list.
                                    novelCardData.data = temp.data;
                                    novelCardData.type = temp.type;
                                    // The reply's books are copied into a new list rather than
                                    // referenced.
                                    novelCardData.data.Data = new ArrayList<>(data);
                                    break;
                                }
                                cardIndex++;
                            }
                        }

                        // When no card matched, guessLikeLiveData keeps its previous value.
                        if (novelCardData != null) {
                            getGuessLikeLiveData().setValue(novelCardData);
                        }
                    }
                } else {
                    ToastUtils.showShortText(baseData.Description);
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                ToastUtils.showShortText(AppConfig.appContext.getString(R.string.no_net_toast));
            }
        }, new TypedDataParser(GuessLikeData.class));
    }
}
