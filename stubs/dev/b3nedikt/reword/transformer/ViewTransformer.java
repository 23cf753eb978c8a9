// Stand-in for Reword (dev.b3nedikt.reword, not on Maven Central): sets the texts of one view type
// from the string resource ids its layout attributes named.
package dev.b3nedikt.reword.transformer;

import android.view.View;

import java.util.Map;
import java.util.Set;

public interface ViewTransformer<T extends View> {
    Class<T> getViewType();

    Set<String> getSupportedAttributes();

    void transform(T view, Map<String, Integer> attrs);
}
