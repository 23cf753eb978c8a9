/*
 * Shared setup for the listen tests, run around each test by JUnit. The server, URLs and storage
 * sizes are set first, then static state from earlier tests is cleared. After each test, the
 * server is stopped and the privacy dialog flag is reset.
 */
package com.tormelin.listen;

import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.reader.dialog.PrivacyAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowStatFs;

import contentserver.ContentServer;

/** The content server on the host setting's address for each test, the app pointed back at it, and free space on both stores. */
public abstract class ListenJobsBase {
    /**
     * Package-private so subclasses can read it, for example the purchases it records.
     */
    ContentServer server;

    @Before
    public void setUp() throws Exception {
        // A fixed port, so tearDown has to stop each server before the next test starts one on the
        // same port.
        server = ContentServer.start(ContentServer.DEFAULT_PORT);
        com.tormelin.commonlib.common.AppConfig.hostUrl = server.getApiUrl();
        UrlBuilder.setBaseUrl(server.getApiUrl());
        // Robolectric's StatFs shadow reports these figures for both storage roots, so free-space
        // checks in the app find room.
        ShadowStatFs.registerStats(StoragePaths.externalRoot, 100000, 50000, 50000);
        ShadowStatFs.registerStats(StoragePaths.internalRoot, 100000, 50000, 50000);
        // as in a new process: no throttle entries on an earlier test's clock (for a second they refuse MainActivity's
        // shelf load), no speech engine left in the middle of an earlier test's utterance, and no book cache holding
        // where an earlier test stopped listening (the reader would open there)
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
        // Nulling these singletons makes the next getInstance build fresh objects.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.tormelin.bookread.tts.TtsManager.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.baidu.tts.client.SpeechSynthesizer.class, "instance", null);
        com.tormelin.bookread.text.ReaderJobsTest.freshStores();
    }

    @After
    public void tearDown() {
        server.stop();
        // The flag is static and would otherwise carry into the next test.
        PrivacyAlertDialog.isShowing = false;
    }
}
