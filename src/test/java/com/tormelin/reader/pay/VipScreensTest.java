/*
 * Drives the VIP screen as a user reaches it from the Mine tab, using helpers shared with
 * PayScreensTest to open a screen, wait, scroll and follow the screen a tap starts. Each test
 * checks what is shown or started against the fake servers' state: the catalogue's books, the pay
 * server's order list and the catalogue user's isVip flag.
 */
package com.tormelin.reader.pay;

import static com.tormelin.reader.pay.PayScreensTest.await;
import static com.tormelin.reader.pay.PayScreensTest.follow;
import static com.tormelin.reader.pay.PayScreensTest.openFromMine;
import static com.tormelin.reader.pay.PayScreensTest.scrollTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.GridView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.ChangXiangActivity;
import com.tormelin.reader.activity.VipTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/** The VIP page from the start, by sight: its books, its charge pop (stays unpaid) and the VIP tasks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipScreensTest extends PayJobsBase {
    /**
     * Looks through every window the app has attached, not only the activity's decor view, because
     * the charge pop lives in a window of its own; it gives false when no window holds the text.
     */
    private static boolean shown(String text) {
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (Sight.findText(root, text) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void vipBookOpensItsDetailPage() throws Exception {
        ChangXiangActivity vip = openFromMine(R.id.go_to_vip, ChangXiangActivity.class);
        await(() -> Sight.findText(vip.getWindow().getDecorView(), "VIP books") != null);
        Sight.shot("pay-vip-page");
        GridView books = vip.findViewById(R.id.book_vip_card);
        // The grid's first laid-out child stands for the catalogue's first book, whose bookId the
        // last assertion expects as the detail page's "bookid" extra.
        View first = books.getChildAt(0);
        scrollTo(first);
        Sight.shot("pay-vip-books");
        Sight.tap(first);
        BookDetail2Activity detail = follow(BookDetail2Activity.class);
        assertEquals(server.getCatalogue().getJSONArray("books").getJSONObject(0).getString("bookId"), detail.getIntent().getStringExtra("bookid"));
    }

    @Test
    public void openVipStaysUnpaid() throws Exception {
        // Orders already on the pay server from earlier work are counted first, so the checks
        // below look only at what this test adds.
        int orders = payServer.getOrders().size();
        ChangXiangActivity vip = openFromMine(R.id.go_to_vip, ChangXiangActivity.class);
        await(() -> Sight.findText(vip.getWindow().getDecorView(), "Open VIP") != null);
        Sight.tapText("Open VIP");
        await(() -> shown("12 months"));
        Sight.shot("pay-vip-charge");
        assertFalse(shown("1500")); // the price in the app's unit (coin orders carry 6), beside its "$15.00"
        Sight.tapText("12 months");
        // the pop's buy button (the page's own "Open VIP" lies under the pop)
        Sight.tapText("Open VIP");
        // Waits until the order reaches the pay server, then requires exactly one new order; the
        // test reads it at index orders, the old count, as the entry after the earlier ones.
        await(() -> payServer.getOrders().size() > orders);
        assertEquals(orders + 1, payServer.getOrders().size());
        assertEquals("128", payServer.getOrders().get(orders).get("OrderMoney"));
        // Every order, the earlier ones too, must still be unpaid, and the catalogue user must
        // still not be VIP after ordering.
        for (Map<String, Object> order : payServer.getOrders()) {
            assertEquals(false, order.get("paid"));
        }
        assertFalse(server.getCatalogue().getJSONObject("user").getBooleanValue("isVip"));
    }

    @Test
    public void vipTasksListTheWelfareBooks() throws Exception {
        ChangXiangActivity vip = openFromMine(R.id.go_to_vip, ChangXiangActivity.class);
        await(() -> Sight.findText(vip.getWindow().getDecorView(), "VIP welfare") != null);
        Sight.tap(vip.findViewById(R.id.panel_task));
        VipTaskActivity tasks = follow(VipTaskActivity.class);
        GridView books = tasks.findViewById(R.id.book_list);
        await(() -> Sight.findText(tasks.getWindow().getDecorView(), "The Lantern Road") != null);
        Sight.shot("pay-vip-tasks");
        // One grid entry for each catalogue book: with, say, three books in the catalogue the
        // adapter must count three.
        assertEquals(server.getCatalogue().getJSONArray("books").size(), books.getAdapter().getCount());
        assertNotNull(Sight.findText(tasks.getWindow().getDecorView(), "VIP members may claim one welfare book."));
    }
}
