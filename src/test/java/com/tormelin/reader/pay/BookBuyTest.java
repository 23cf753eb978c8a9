package com.tormelin.reader.pay;

import static com.tormelin.reader.pay.PayScreensTest.await;
import static com.tormelin.reader.pay.PayScreensTest.bind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import contentserver.ContentServer;

/** Buying the whole book from its detail page with the app's coins (batch buying there: BatchDownloadTest). */
@RunWith(RobolectricTestRunner.class)
public class BookBuyTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = com.tormelin.store.StoreScreensTest.startOnDefaultPort();
    }

    @Before
    public void pointAtServer() {
        UrlBuilder.setBaseUrl(server.getApiUrl());
        ShadowStatFs.registerStats(StoragePaths.externalRoot, 100000, 50000, 50000);
        ShadowStatFs.registerStats(StoragePaths.internalRoot, 100000, 50000, 50000);
    }

    @After
    public void closeDialogs() throws Exception {
        PayScreensTest.closeTheStart();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** MainActivity, the store tab, a featured book: its detail page. */
    public static BookDetail2Activity openFeaturedBook(int position) throws Exception {
        // the application's delayed start (ARouter) runs before MainActivity opens, as after the splash
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> false);
        main.selectBookStoreTab();
        await(() -> false);
        RecyclerView cards = main.findViewById(R.id.store_index_list);
        RecyclerView featured = bind(cards, 0).itemView.findViewById(R.id.book_list);
        bind(featured, position).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetail2Activity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BookDetail2Activity.class, started).setup().get();
    }

    private static PopupWindow popupAfterClick(View view) throws Exception {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        view.performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != before && popup.isShowing());
        return popup;
    }

    @Test
    public void fullBookFromTheDetailPage() throws Exception {
        int before = server.getPurchases().getMoney();
        BookDetail2Activity detail = openFeaturedBook(2);
        await(() -> detail.findViewById(R.id.batch_rl).getVisibility() == View.VISIBLE);
        PopupWindow fullBook = popupAfterClick(detail.findViewById(R.id.batch_rl));
        fullBook.getContentView().findViewById(R.id.confirm_buy).performClick();
        await(() -> server.getPurchases().isBought("1000203"));
        assertTrue(server.getPurchases().isBought("1000203"));
        assertEquals(before - 10, server.getPurchases().getMoney());
    }
}
