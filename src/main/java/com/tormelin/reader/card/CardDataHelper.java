/*
 * Static helpers: isSupportedType accepts 0 to MAX_SUPPORTED_TYPE inclusive, so -1 and 7 are
 * rejected, and toLocalCardData wraps a card together with its display type.
 */
package com.tormelin.reader.card;

import com.tormelin.beandata.basedata.CardData;
import com.tormelin.beandata.basedata.LocalCardData;

/**
 * Turns the server's index cards into the cards HomeCardAdapter shows. The card type is the
 * adapter's view type, so only the types it has a layout for (0 to 6) are supported.
 */
public class CardDataHelper {
    private static final int MAX_SUPPORTED_TYPE = 6;

    public static boolean isSupportedType(int type) {
        return type >= 0 && type <= MAX_SUPPORTED_TYPE;
    }

    /**
     * Does not check the range itself: any type other than 5 is copied unchanged, so 3 stays 3 and
     * 9 stays 9.
     */
    public static LocalCardData toLocalCardData(CardData cardData) {
        LocalCardData localCardData = new LocalCardData();
        // a type 5 card stands as its section's title; the single-book cards after it show its books
        localCardData.type = cardData.Type == 5 ? 4 : cardData.Type;
        localCardData.data = cardData;
        return localCardData;
    }
}
