/*
 * Binds to DownloadManagerService in process and registers a client that turns every callback into
 * a string in events. It then adds one DownloadData for a chapter zip served by a fresh
 * ContentServer and polls until a done or error event for that chapter appears. The tests check
 * the order of events, the final download state and the file on disk, including the name a file
 * gets when the given local name has no extension.
 */
package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tormelin.call.Call;
import com.tormelin.download.AbstractDownloadClientStub;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadService;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * The download service fetches a chapter zip from the content server through the download engine stand-in
 * and reports progress and completion to its client.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private ContentServer server;
    /**
     * Filled by the client callbacks in arrival order; JUnit creates a new test instance per test,
     * so the list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new server on any free port for each test, stopped in tearDown.
        server = ContentServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chapterZipIsDownloaded() throws Exception {
        DownloadData chapter = download("1000101", "1000101.zip");

        // The first event is the start and the last is the completion; 1000/1000 must appear
        // somewhere among the per-mille progress reports in between.
        assertEquals("start 1000101", events.get(0));
        assertTrue(events.contains("1000/1000"));
        assertEquals("done 1000101", events.get(events.size() - 1));
        // The state is read from the same DownloadData object that was handed to addTask.
        assertEquals(DownloadManagerService.DOWNLOAD_STATE_END, chapter.getDownloadState());
        File zip = new File(chapter.getPath());
        assertTrue(zip.isFile());
        // ZipFile rejects a broken archive, so opening it and reading the first entry's name
        // checks the content as well as the file.
        assertEquals("1000101.txt", new ZipFile(zip).entries().nextElement().getName());
    }

    @Test
    public void downloadWithoutExtensionTakesTheAddressName() throws Exception {
        // The local name 1000102 has no extension, unlike 1000101.zip in the first test.
        DownloadData chapter = download("1000102", "1000102");

        assertEquals("done 1000102", events.get(events.size() - 1));
        // the local path has no extension: the file takes the name of its address
        assertEquals("1000102.zip", new File(chapter.getPath()).getName());
        assertTrue(new File(chapter.getPath()).isFile());
    }

    /** Adds the chapter's zip, saved under the given local name, to the bound service and waits until it ends. */
    private DownloadData download(String chapterId, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Call.baseContext is static and is set to this application before the service is created.
        Call.baseContext = app;
        DownloadManagerService service = Robolectric.buildService(DownloadManagerService.class).create().get();
        // The service is created but not started. onBind gives its binder, and asInterface wraps
        // it so the test calls the service directly in the same process.
        DownloadService binder = DownloadService.Stub.asInterface(service.onBind(new Intent(app, DownloadManagerService.class)));
        binder.setClient(new AbstractDownloadClientStub() {
            public void startItemView(int type, String id) { events.add("start " + id); }
            // Progress is reported in thousandths, so a finished download shows 1000/1000.
            public void setProcessView(int type, String id, int permille) { events.add(permille + "/1000"); }
            public void completeTask(int type, String id) { events.add("done " + id); }
            public void onItemError(int type, String id) { events.add("error " + id); }
        });

        // Files go under the app's files/download directory; the server URL points at book 10001's
        // zip for this chapter.
        File dir = new File(app.getFilesDir(), "download");
        DownloadData chapter = new DownloadData(1, "10001", chapterId, name,
                server.getBaseUrl() + "chapters/10001/" + chapterId + ".zip", dir.getAbsolutePath());
        binder.addTask(chapter);
        // Up to 100 waits of 50 ms, about 5 s, each followed by a main-looper idle. It stops at
        // done or error for this chapter; if neither arrives, the callers' assertions fail.
        for (int i = 0; i < 100 && !events.contains("done " + chapterId) && !events.contains("error " + chapterId); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return chapter;
    }
}
