/*
 * Carries the six text fields of one share: title, content, image and target URLs, text and extra.
 * The fields are public and also have getters and setters, so both routes read and write the same
 * values. The no-argument constructor leaves all six null, and the full constructor takes them in
 * declaration order and stores each one as given, nulls included.
 */
package com.tormelin.share.content;

public class ShareData {

    public String title;
    public String content;
    public String imageUrl;
    public String targetUrl;
    public String text;
    public String extra;

    public ShareData() {
    }

    public ShareData(String title, String content, String imageUrl, String targetUrl, String text, String extra) {
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.text = text;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
