/*
 * Tests DataPuller against a ContentServer started once for the whole class on a free port. Before
 * each test, every host setting and UrlBuilder's base URL are pointed at that server. Each test
 * then builds an action URL with UrlBuilder and hands it, with a Parser, to pull. The results
 * checked are a signature the server accepts, a JSON bookshelf in BaseData, a binary table of
 * contents parsed by ContentResponse, and both a server error status and an HTTP failure.
 */
package com.tormelin.commonlib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.tormelin.apilib.data.DataCallback;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.book.BookModuleWrapper;
import com.tormelin.beandata.shelf.BookshelfModule;
import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.content.response.ContentResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import contentserver.ContentServer;

/**
 * The protocol against the content server stand-in: signed URLs from UrlBuilder, a JSON and a
 * binary action through DataPuller into the app's beans, and an error status.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPullerTest {
    /**
     * Shared by every test in the class: started in startServer and stopped in stopServer.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks for any free port, so every URL is read back from the server rather than
        // fixed.
        server = ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        // This is commonlib's AppConfig, not the commonlib.common one imported for the host fields
        // below. It is set only if no earlier test already did.
        if (com.tormelin.commonlib.AppConfig.appContext == null) {
            com.tormelin.commonlib.AppConfig.appContext = RuntimeEnvironment.getApplication();
        }
        AppConfig.hostUrl = server.getApiUrl();
        // The main and backup hosts both point at the same server, so whichever host the puller
        // uses, the request reaches it.
        AppConfig.hostUrlBackup = server.getApiUrl();
        UrlBuilder.setBaseUrl(server.getApiUrl());
    }

    /** Pulls url and runs the main looper until the callback has been called. */
    private static Object pull(String url, Parser<?> parser) throws InterruptedException {
        // Whichever callback runs sets it. An error becomes the string "error <code>" so callers
        // can tell it apart from parsed data.
        final AtomicReference<Object> result = new AtomicReference<>();
        DataPuller.getInstance().pullData(url, new DataCallback<Object>() {
            @Override
            public void onError(String message, int code) {
                result.set("error " + code);
            }

            @Override
            public void onPulled(String u, Object data) {
                result.set(data);
            }
        }, parser);
        // Polls at most 200 times at 25 ms, about 5 s, idling the main looper each time so
        // callbacks posted there can run; on timeout, null is returned.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void urlIsSignedForTheServer() {
        // The action id comes back unchanged as the actionid query parameter, alongside showjson=1
        // and a sign parameter.
        String url = new UrlBuilder().buildUrlWithAction(9086);
        assertTrue(url, url.startsWith(server.getApiUrl() + "?"));
        Uri uri = Uri.parse(url);
        assertEquals("9086", uri.getQueryParameter("actionid"));
        assertEquals("1", uri.getQueryParameter("showjson"));
        assertNotNull(uri.getQueryParameter("sign"));
        // Only the query string after the first '?' is handed to the server's signature check.
        assertTrue(ContentServer.signatureValid(url.substring(url.indexOf('?') + 1)));
    }

    @Test
    public void jsonShelfParsesIntoBookshelfModule() throws Exception {
        String url = new UrlBuilder().buildUrlWithAction(9064);
        // TypedDataParser wraps the JSON in BaseData. The unchecked cast holds because pull
        // returns exactly what onPulled received.
        BaseData<BookshelfModule> data = (BaseData<BookshelfModule>) pull(url, new TypedDataParser<>(BookshelfModule.class));
        assertEquals(BaseData.SUCCESS_CODE, data.StatusCode);
        BookshelfModule module = data.get();
        // The expected count comes from the server's own shelf, so only the first book's name is
        // fixed in the test.
        assertEquals(server.getShelf().size(), module.BookSelves.size());
        assertEquals("The Lantern Road", module.BookSelves.get(0).Name);
    }

    @Test
    public void binaryTableOfContentsParsesIntoContentResponse() throws Exception {
        // Unlike the JSON tests, the builder is made with false, and the response bytes go through
        // an inline Parser that calls ContentResponse.parseData instead of TypedDataParser.
        UrlBuilder builder = new UrlBuilder(false);
        builder.putParam("BookId", "10003");
        ContentResponse response = (ContentResponse) pull(builder.buildUrlWithAction(1007), new Parser<ContentResponse>() {
            @Override
            public ContentResponse analysis(byte[] bytes) {
                ContentResponse r = new ContentResponse();
                r.parseData(bytes);
                return r;
            }
        });
        // One binary response carries the chapter list, paging and book details together. The
        // three pandanotes entries agree with recordNum 3.
        assertEquals(10000, response.resultState);
        assertEquals(3, response.pandanotes.size());
        assertEquals("Chapter 1", response.pandanotes.get(0).name);
        assertTrue(response.pandanotes.get(0).isFree());
        assertEquals(3, response.pageinfo.recordNum);
        assertEquals("Orbit of Quiet Stars", response.bookInfoDetail.bookName);
        // normalBaseUrl must equal the server's base URL plus chapters/.
        assertEquals(server.getBaseUrl() + "chapters/", response.normalBaseUrl);
    }

    @Test
    public void errorStatusReachesTheCaller() throws Exception {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("BookId", "404");
        BaseData<BookModuleWrapper> data = (BaseData<BookModuleWrapper>) pull(builder.buildUrlWithAction(9002), new TypedDataParser<>(BookModuleWrapper.class));
        // BookId 404 is an application-level error: the HTTP request itself succeeds, so onPulled
        // receives BaseData with StatusCode 10001 and a Description, and onError is not called.
        assertEquals(10001, data.StatusCode);
        assertEquals("book not found", data.Description);

        // an HTTP failure goes to onError
        assertEquals("error 0", pull(server.getBaseUrl() + "chapters/none.zip", new TypedDataParser<>(Void.class)));
    }
}
