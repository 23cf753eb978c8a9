package com.tormelin.changeskin.attr;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.changeskin.R;
import com.tormelin.changeskin.config.PluginPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds skinnable views by walking an activity's content tree depth-first. It parses each view's
 * string tag into skin attributes and wraps every view that has at least one attribute in a
 * SkinView. The tag is read from the skin_tag_id slot first, then from the plain tag. On the first
 * successful parse the plain tag is moved into skin_tag_id, so later scans still find it while the
 * plain tag is left free.
 */
public class SkinAttrParser {

    /**
     * Linear scan of all SkinAttrType constants comparing getAttrType exactly; returns null when
     * none matches, and parseAttrs then drops that segment.
     */
    private static SkinAttrType findAttrType(String typeName) {
        for (SkinAttrType type : SkinAttrType.values()) {
            if (type.getAttrType().equals(typeName)) {
                return type;
            }
        }
        return null;
    }

    public static List<SkinView> collectSkinViews(Activity activity) {
        ArrayList<SkinView> skinViews = new ArrayList<>();
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        collectViews(viewGroup, skinViews);
        return skinViews;
    }

    /**
     * Preorder recursion: the view is tested before its children, so out lists parents ahead of
     * their descendants.
     */
    public static void collectViews(View view, List<SkinView> out) {
        SkinView skinView = parseSkinView(view);
        if (skinView != null) {
            out.add(skinView);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                collectViews(viewGroup.getChildAt(i), out);
            }
        }
    }

    public static SkinView parseSkinView(View view) {
        Object tag = view.getTag(R.id.skin_tag_id);
        if (tag == null) {
            tag = view.getTag();
        }
        if (tag == null) {
            return null;
        }
        // Tags that are not strings are ignored, so views tagged with other objects are never
        // skinned and keep their tag.
        if (!(tag instanceof String)) {
            return null;
        }
        String skinTag = (String) tag;
        List<SkinAttr> skinAttrs = parseAttrs(skinTag);
        if (!skinAttrs.isEmpty()) {
            // Only views that yield at least one attribute have their tag moved; all other views
            // keep their plain tag.
            backupTag(view);
            return new SkinView(view, skinAttrs);
        } else {
            return null;
        }
    }

    /**
     * 将 tag 转存到 skin_tag_id, 并清空原 tag
     */
    private static void backupTag(View view) {
        // The move happens once: if skin_tag_id already holds a value, the plain tag is left
        // untouched.
        if (view.getTag(R.id.skin_tag_id) == null) {
            Object tag = view.getTag();
            view.setTag(R.id.skin_tag_id, tag);
            view.setTag(null);
        }
    }

    private static List<SkinAttr> parseAttrs(String tagContent) {
        List<SkinAttr> skinAttrs = new ArrayList<>();
        if (TextUtils.isEmpty(tagContent)) {
            return skinAttrs;
        }

        /**
         * value|skin:resourceName:src
         */
        String[] tagArray = tagContent.split("[|]");

        // The split uses the regex class [|] for a literal pipe; "hello|skin:bg:src" gives
        // "hello", which is ignored for lacking the "skin:" prefix, and "skin:bg:src".
        for (String elem : tagArray) {
            if (elem.startsWith(PluginPrefs.SKIN_TAG_PREFIX)) {
                // Exactly three colon-separated parts are required: "skin:bg:src" gives resource
                // "bg" and type name "src", while a resource name containing a colon produces
                // extra parts and the segment is skipped.
                String[] skinAttrArray = elem.split(":");
                if (skinAttrArray.length == 3) {
                    String resourceName = skinAttrArray[1];
                    String attrTypeName = skinAttrArray[2];
                    SkinAttrType type = findAttrType(attrTypeName);
                    if (type != null) {
                        SkinAttr skinAttr = new SkinAttr(type, resourceName);
                        skinAttrs.add(skinAttr);
                    }
                }
            }
        }

        return skinAttrs;
    }
}
