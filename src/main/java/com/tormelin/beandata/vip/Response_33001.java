/*
 * Models the VIP zone page, and setCard fills banner and bookForm from the generic card list so
 * callers can read those fields directly.
 */
package com.tormelin.beandata.vip;

import com.tormelin.beandata.readend.Response_40026_Banner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Response_33001 implements Serializable {
    public Response_40026_Banner banner;
    public VipCateForm cateForm;
    public VipBookForm bookForm;
    // 0不显示VIP专区；1、2都是显示
    public int showVipView;

    private List<Card> card;

    public void setCard(List<Card> card) {
        this.card = card;
        // Each card is checked by type: 1 gives the banner, 4 gives the book section, and other
        // types are ignored. A later card of the same type replaces the earlier result.
        for (Card card1 : card) {
            if (card1.type == 1) {
                // Only the first data item is used for the banner, and an empty or null list
                // leaves banner as it was.
                if (card1.data != null && card1.data.size() > 0) {
                    CardBaseItem dataBean = card1.data.get(0);
                    banner = new Response_40026_Banner();
                    banner.imgUrl = dataBean.img;
                    banner.jumpUrl = dataBean.url;
                }
            } else if (card1.type == 4) {
                bookForm = new VipBookForm();
                bookForm.moreText = card1.moreText;
                bookForm.moreUrl = card1.moreUrl;
                bookForm.title = card1.title;
                // Each item is copied into a new VipBookData and appended to the new form's books
                // list.
                for (CardBaseItem item : card1.data) {
                    VipBookData book = new VipBookData();
                    book.author = item.author;
                    book.bookId = item.bookId;
                    book.cover = item.cover;
                    book.introduction = item.introduction;
                    book.name = item.name;
                    book.url = item.url;
                    bookForm.books.add(book);
                }
            }
        }
    }

    public UserInfo1 uInfo;
    public UserInfo1 vipUInfo;

    public ArrayList<IconTextItem> iconTextItems;
    public ArrayList<IconTextItem> iconVipTextItems;

    public VipRewardTask rewardTask;
    public VipRewardTask rewardTaskVip;
}
