/*
 * Resolves resource names to ids at run time. getResourceId goes through Resources.getIdentifier
 * for single ids, and getResourceIds reads int-array fields from the app's generated R class by
 * reflection. A missing name yields 0 or null rather than an exception.
 */
package com.tormelin.resources;

import android.content.Context;
import android.text.TextUtils;

public class ResourceUtils {
    public static int getResourceId(Context context, String defType, String name) {
        if (context == null) {
            return 0;
        }
        // A null context or an empty name or type gives 0, the same value getIdentifier returns
        // for an unknown name, so callers need only one check.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(defType)) {
            return context.getResources().getIdentifier(name, defType, context.getPackageName());
        } else {
            return 0;
        }
    }

    /**
     * 按照资源类型以及资源名称获取资源数组
     *
     * @param className  R里面内部类类名 ， 如id、string、drawable、color
     * @param sourceName 资源名称
     * @return int[]
     */
    public static int[] getResourceIds(Context context, String className, String sourceName) {
        int[] resourceIds = null;
        Class<?>[] innerClasses;

        String packageName = context.getPackageName();

        try {
            // Context must be non-null here; the inner classes come from the app's packageName.R
            // class.
            innerClasses = Class.forName(packageName + ".R").getClasses();
            Class<?> innerClass = null;
            for (int i = 0; i < innerClasses.length; i++) {
                // A name like "com.app.R$styleable" splits into "com.app.R" and "styleable", so
                // index 1 is the inner class's simple name, which is compared with className.
                String[] classNames = innerClasses[i].getName().split("\\$");
                if (classNames[1].equals(className)) {
                    innerClass = innerClasses[i];
                    break;
                }
            }
            // The field must exist, be non-null and be an array; an unknown name raises
            // NoSuchFieldException, which is caught below, so the result stays null.
            if (innerClass != null
                    && innerClass.getField(sourceName).get(innerClass) != null
                    && innerClass.getField(sourceName).get(innerClass).getClass().isArray()) {
                resourceIds = (int[]) innerClass.getField(sourceName).get(innerClass);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return resourceIds;
    }
}
