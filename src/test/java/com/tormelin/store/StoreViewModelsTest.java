package com.tormelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.ClassifyViewModel;
import com.tormelin.reader.viewmodel.FansRankViewModel;
import com.tormelin.reader.viewmodel.IndexViewModel;
import com.tormelin.reader.viewmodel.RankViewModel;
import com.tormelin.reader.viewmodel.RewardViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store screens' view models against the content-server stand-in: the store home's cards, the
 * ranks, the categories, the reading history, tipping the author and the fans rank. The screens
 * themselves are reached from MainActivity in the other tests of this package.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreViewModelsTest extends StoreJobsBase {

    /** Runs the main looper until the live data holds a value. */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        for (int i = 0; i < 200 && data.getValue() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    private static void awaitCallback(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void storeHomeHasCards() throws Exception {
        IndexViewModel model = new IndexViewModel();
        model.loadIndex();
        assertFalse(await(model.getLocalCardsLiveData()).isEmpty());
    }

    @Test
    public void ranksAndCategoriesLoad() throws Exception {
        RankViewModel ranks = new RankViewModel();
        ranks.loadRank();
        assertNotNull(await(ranks.getRankModuleLiveData()));
        ClassifyViewModel classify = new ClassifyViewModel();
        classify.loadClassify();
        assertFalse(await(classify.getClassifyList()).isEmpty());
    }

    @Test
    public void tippingTheAuthorPutsTheUserOnTheFansRank() throws Exception {
        final boolean[] done = {false, false};
        new RewardViewModel().sendReward("10002", 100, new ActionCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
                done[1] = true;
            }

            @Override
            public void onFailed(String errorMsg) {
                done[0] = true;
            }
        });
        awaitCallback(done);
        assertTrue("tip accepted", done[1]);

        FansRankViewModel fans = new FansRankViewModel();
        fans.setBookId("10002");
        fans.reload();
        assertEquals(100, await(fans.getCurrentUserFansLiveData()).fansValue);
    }
}
