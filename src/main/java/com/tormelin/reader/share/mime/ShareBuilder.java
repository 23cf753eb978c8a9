/*
 * Collects a MIME type and a text, then wraps an ACTION_SEND intent in a chooser; share starts
 * that chooser from the activity. from and create are the same factory, and each build makes a new
 * chooser intent.
 */
package com.tormelin.reader.share.mime;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares content through the Android share sheet: ShareBuilder.from(activity).setType(MimeTypes.TEXT_PLAIN)
 * .setText(link).build().share().
 */
public class ShareBuilder {
    private final Activity activity;
    /**
     * Plain text unless setType is called.
     */
    private String type = MimeTypes.TEXT_PLAIN;
    private String text;

    private ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public static ShareBuilder from(Activity activity) {
        return new ShareBuilder(activity);
    }

    public static ShareBuilder create(Activity activity) {
        return new ShareBuilder(activity);
    }

    public ShareBuilder setType(@MimeTypes String type) {
        this.type = type;
        return this;
    }

    public ShareBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public Share build() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(type);
        send.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the system show its picker every time, even when a default app is
        // set for the type; the null title means no custom heading.
        return new Share(activity, Intent.createChooser(send, null));
    }

    /**
     * A built share: share() opens the share sheet.
     */
    public static class Share {
        private final Activity activity;
        private final Intent chooser;

        Share(Activity activity, Intent chooser) {
            this.activity = activity;
            this.chooser = chooser;
        }

        public void share() {
            activity.startActivity(chooser);
        }
    }
}
