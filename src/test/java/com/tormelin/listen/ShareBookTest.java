package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Store -> book -> share: the detail page opens the Android share sheet with the book's link as plain text. */
@RunWith(RobolectricTestRunner.class)
public class ShareBookTest extends ListenJobsBase {
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** MainActivity -> store tab -> the detail page of the featured book at position. */
    static BookDetail2Activity openBook(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.selectBookStoreTab();
        settle();
        RecyclerView featured = row((RecyclerView) main.findViewById(com.jr.changduxiaoshuo.R.id.store_index_list), 0)
                .findViewById(com.jr.changduxiaoshuo.R.id.book_list);
        row(featured, position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        BookDetail2Activity detail = Robolectric.buildActivity(BookDetail2Activity.class, intent).setup().get();
        settle();
        return detail;
    }

    @Test
    public void shareOpensTheShareSheetWithTheLink() throws Exception {
        BookDetail2Activity detail = openBook(0);
        detail.findViewById(com.tormelin.bookread.R.id.btn_share).performClick();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(server.getBaseUrl() + "books/10001", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
