/*
 * Movement method that lets a LinkInterceptor veto a touch on a clickable span in a TextView
 * before the span's own click runs. Touch coordinates are mapped to a text offset, and a press
 * highlights the span under it. A release either reports the link to the interceptor or calls
 * onClick.
 */
package com.tormelin.commonlib.links;

import android.os.Build;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.textclassifier.TextLinks;
import android.widget.TextView;

/**
 * 处理链接被点击文本点击之后的行为
 */
public class ClickableLinkMovementMethod extends LinkMovementMethod {

    public interface LinkInterceptor {
        /**
         * 链接被点击拦截回调
         *
         * @param link 被点击链接
         * @return true 拦截，false 不拦截
         */
        boolean intercept(String link);
    }

    /**
     * May be null, in which case every span click goes ahead.
     */
    private LinkInterceptor interceptor;

    public ClickableLinkMovementMethod(LinkInterceptor linkInterceptor) {
        this.interceptor = linkInterceptor;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only press and release are handled here; moves and cancels go straight to
        // LinkMovementMethod.
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: a touch at x=50 with 10 px left
            // padding and scrollX 30 maps to x=70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);

            if (spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // When spans overlap, only the first span at the offset is used.
                    ClickableSpan span = spans[0];
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (span instanceof TextLinks.TextLinkSpan) {
                            final TextLinks.TextLinkSpan link = (TextLinks.TextLinkSpan) span;
                            if (interceptor != null) {
                                // The interceptor receives getEntity(0), the link's first entity
                                // type.
                                if (interceptor.intercept(link.getTextLink().getEntity(0))) {
                                    return true;
                                }
                            }
                            span.onClick(widget);
                            return true;
                        }

                        // A URLSpan is offered to the interceptor by its URL. If it is not
                        // intercepted, or the span is of another type, onClick runs.
                        if (handleUrlSpan(widget, span)) {
                            return true;
                        }

                        span.onClick(widget);
                    } else {
                        if (handleUrlSpan(widget, span)) {
                            return true;
                        }
                        span.onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(spans[0]),
                            buffer.getSpanEnd(spans[0]));
                }
                return true;
            } else {
                // Touching outside any span clears a highlight left by an earlier press.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    private boolean handleUrlSpan(TextView widget, ClickableSpan span) {
        if (span instanceof URLSpan) {
            URLSpan urlSpan = (URLSpan) span;
            if (interceptor != null) {
                if (interceptor.intercept(urlSpan.getURL())) {
                    return true;
                }
            }
        }
        return false;
    }
}
