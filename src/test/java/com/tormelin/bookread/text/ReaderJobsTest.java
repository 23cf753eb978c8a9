package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.commonlib.action.NdActionDispatcher;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;
import com.tormelin.reader.ndaction.ReadOnLineNdAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;

import contentserver.ContentServer;

/** The reader as the app opens it: ndaction:readonline from MainActivity, the content server serving the book. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    private ContentServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = ContentServer.start(ContentServer.DEFAULT_PORT);
        // free space on both stores (Robolectric's StatFs reports none), as a device has
        ShadowStatFs.registerStats(StoragePaths.externalRoot, 100000, 50000, 50000);
        ShadowStatFs.registerStats(StoragePaths.internalRoot, 100000, 50000, 50000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void stop() {
        server.stop();
        // the privacy dialog MainActivity showed stays marked shown for the JVM
        PrivacyAlertDialog.isShowing = false;
    }

    static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the next screen that the given activity starts, of the given class. */
    static Intent startedFrom(android.app.Activity from, Class<?> screen) throws Exception {
        for (int i = 0; i < 20; i++) {
            idle();
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (screen.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
        }
        return null;
    }

    /** Opens book 10001 online as the store and shelf do, and returns the reader on its first chapter. */
    TextViewerActivity openReader() throws Exception {
        NdActionDispatcher.create(main).dispatch(ReadOnLineNdAction.create("10001"));
        Intent intent = startedFrom(main, TextViewerActivity.class);
        assertNotNull("the reader is started", intent);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        idle();
        return reader;
    }

    static TextDraw page(TextViewerActivity reader) throws Exception {
        Field field = TextViewerActivity.class.getDeclaredField("textDraw");
        field.setAccessible(true);
        return (TextDraw) field.get(reader);
    }

    @Test
    public void onlineBookOpensOnItsFirstChapter() throws Exception {
        TextViewerActivity reader = openReader();
        assertFalse(reader.isFinishing());
        String text = page(reader).findFirstText();
        assertTrue(text, text.contains("Night fell early on the Lantern Road"));
    }
}
