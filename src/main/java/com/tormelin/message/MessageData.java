/*
 * Plain holder for one push message's title, content and URL.
 */
package com.tormelin.message;

public class MessageData {
    public String title;
    public String content;
    public String url;
}
