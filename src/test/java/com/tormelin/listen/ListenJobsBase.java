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
    ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(ContentServer.DEFAULT_PORT);
        com.tormelin.commonlib.common.AppConfig.hostUrl = server.getApiUrl();
        UrlBuilder.setBaseUrl(server.getApiUrl());
        ShadowStatFs.registerStats(StoragePaths.externalRoot, 100000, 50000, 50000);
        ShadowStatFs.registerStats(StoragePaths.internalRoot, 100000, 50000, 50000);
    }

    @After
    public void tearDown() {
        server.stop();
        PrivacyAlertDialog.isShowing = false;
    }
}
