/*
 * Holds MIME type strings as annotation constants, implicitly public static final; source
 * retention drops the annotation after compilation.
 */
package com.tormelin.reader.share.mime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MimeTypes {

    String TEXT_PLAIN = "text/plain";
    String IMAGE_ALL = "image/*";
    String AUDIO_ALL = "audio/*";
    String VIDEO_ALL = "video/*";
    String ANY_TYPE = "*/*";
}
