package com.tormelin.store;

import static com.tormelin.store.StoreScreensTest.bindAll;
import static com.tormelin.store.StoreScreensTest.settle;
import static com.tormelin.store.StoreScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.FansRankActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.ReadEndActivity;
import com.tormelin.reader.activity.RewardChapterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The book end page with its recommendations, tipping the author from it, and the book's fans rank. */
@RunWith(RobolectricTestRunner.class)
public class ReadEndJobsTest extends StoreJobsBase {
    /** The end page of The Lantern Road, opened by the command the reader sends at the end of a book (10007). */
    static ReadEndActivity endPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Chooser chooser = new Chooser();
        chooser.activity = main;
        chooser.value = "10001";
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10007, chooser);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadEndActivity.class.getName(), intent.getComponent().getClassName());
        ReadEndActivity end = Robolectric.buildActivity(ReadEndActivity.class, intent).setup().get();
        settle();
        return end;
    }

    @Test
    public void theEndPageRecommendsTheCategorysOtherBooks() throws Exception {
        ReadEndActivity end = endPage();
        String all = texts(end.getWindow().getDecorView());
        assertTrue(all, all.contains("Mira Hale"));
        assertTrue(all, all.contains("Salt and Iron"));
    }

    @Test
    public void tippingTheAuthorFromTheEndPagePutsTheReaderOnTheFansRank() throws Exception {
        ReadEndActivity end = endPage();
        end.findViewById(R.id.do_add_chapter).performClick();
        Intent intent = shadowOf(end).getNextStartedActivity();
        assertEquals(RewardChapterActivity.class.getName(), intent.getComponent().getClassName());

        RewardChapterActivity reward = Robolectric.buildActivity(RewardChapterActivity.class, intent).setup().get();
        settle();
        GridView amounts = reward.findViewById(R.id.reward_list);
        amounts.getAdapter().getView(0, null, amounts).performClick();
        settle();
        reward.findViewById(R.id.do_reward).performClick();
        settle();
        assertEquals(20, server.getPurchases().getMoney());

        BookDetail2Activity detail = CommentJobsTest.detailFromStore();
        detail.findViewById(R.id.fans_group).performClick();
        Intent fansIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(FansRankActivity.class.getName(), fansIntent.getComponent().getClassName());
        FansRankActivity fans = Robolectric.buildActivity(FansRankActivity.class, fansIntent).setup().get();
        settle();
        String rank = "";
        for (View row : bindAll((RecyclerView) fans.findViewById(R.id.fans_list))) {
            rank += texts(row);
        }
        assertTrue(rank, rank.contains("Reader"));
    }
}
