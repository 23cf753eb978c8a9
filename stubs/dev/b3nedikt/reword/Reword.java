// Stand-in for Reword (dev.b3nedikt.reword, not on Maven Central): remembers the string resource
// ids a view's layout attributes named and sets its texts again from them.
package dev.b3nedikt.reword;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dev.b3nedikt.reword.transformer.ViewTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class Reword {

    private static final List<ViewTransformer> transformers = new ArrayList<>();
    private static final Map<View, Map<String, Integer>> attributes = new WeakHashMap<>();

    static {
        // This stub rewrites only a TextView's text and hint by default, whereas Reword also ships
        // transformers for other views such as toolbars and bottom navigation.
        transformers.add(new ViewTransformer<TextView>() {
            @Override
            public Class<TextView> getViewType() {
                return TextView.class;
            }

            @Override
            public Set<String> getSupportedAttributes() {
                return new HashSet<>(Arrays.asList("text", "hint"));
            }

            @Override
            public void transform(TextView view, Map<String, Integer> attrs) {
                for (Map.Entry<String, Integer> entry : attrs.entrySet()) {
                    if ("text".equals(entry.getKey()))
                        view.setText(view.getResources().getText(entry.getValue()));
                    else if ("hint".equals(entry.getKey()))
                        view.setHint(view.getResources().getText(entry.getValue()));
                }
            }
        });
    }

    public static void addViewTransformer(ViewTransformer<?> transformer) {
        transformers.add(0, transformer);
    }

    /** Records the string ids of a freshly inflated view and applies them. */
    static void onInflated(View view, AttributeSet attrs) {
        if (view == null || attrs == null)
            return;
        Map<String, Integer> found = new HashMap<>();
        for (ViewTransformer transformer : transformers) {
            if (!transformer.getViewType().isInstance(view))
                continue;
            Set<String> names = transformer.getSupportedAttributes();
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                int id = attrs.getAttributeResourceValue(i, 0);
                if (id != 0 && names.contains(attrs.getAttributeName(i)))
                    found.put(attrs.getAttributeName(i), id);
            }
        }
        if (!found.isEmpty()) {
            attributes.put(view, found);
            apply(view, found);
        }
    }

    @SuppressWarnings("unchecked")
    private static void apply(View view, Map<String, Integer> attrs) {
        for (ViewTransformer transformer : transformers) {
            if (transformer.getViewType().isInstance(view)) {
                Map<String, Integer> own = new HashMap<>();
                for (Object name : transformer.getSupportedAttributes())
                    if (attrs.containsKey(name))
                        own.put((String) name, attrs.get(name));
                if (!own.isEmpty())
                    transformer.transform(view, own);
                return;
            }
        }
    }

    /** Sets the texts of the view and its children again, for instance after the strings changed. */
    public static void reword(View view) {
        Map<String, Integer> attrs = attributes.get(view);
        if (attrs != null)
            apply(view, attrs);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                reword(group.getChildAt(i));
        }
    }
}
