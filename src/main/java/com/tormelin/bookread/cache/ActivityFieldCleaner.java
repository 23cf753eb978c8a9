/*
 * Nulls out the reference fields an object declares across its class chain, then asks the VM to
 * collect garbage. clearFields walks from the object's runtime class upward and hands each class's
 * declared fields to clearFieldsOf. That method skips static, final and primitive fields and
 * writes null into the rest through reflection. A field it cannot set is logged through Logger,
 * and the loop moves on.
 */
package com.tormelin.bookread.cache;

import android.app.Activity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class ActivityFieldCleaner {
    /**
     * 将对象及其父类（止于Activity、ListActivity、TabActivity）中非静态、非final、
     * 非基本类型的字段置为null，然后触发GC
     */
    public static void clearFields(Object o) {
        if (o == null) {
            return;
        }
        // 遍历类及其父类的所有字段，将非基本类型对象的引用设置为null，以减少垃圾回收器
        // 扫描的堆内存空间。注意，此处并不考虑public和protected修饰符的权限问题。
        for (Class c = o.getClass(); // 默认从子类到超类处理
            c != null && c != Activity.class &&
                c != ListActivity.class && c != TabActivity.class;
            c = c.getSuperclass()) {
            // The walk stops before Activity, ListActivity or TabActivity, so fields those
            // framework classes declare keep their values. For an object that is not an Activity,
            // the walk ends after Object, whose superclass is null.
            clearFieldsOf(o, c.getDeclaredFields());
        }
        System.gc();
    }

    /**
     * 清理类的变量
     */
    private static void clearFieldsOf(Object o, Field[] classFields) {
        for (Field field : classFields) {
            try {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    // 静态和final类型的类字段均不在此设置为null
                    continue;
                }
                Type type = field.getGenericType();
                // getGenericType returns the primitive class itself for a primitive field. Arrays
                // of primitives match none of these, so they are nulled like any other reference.
                if (type == int.class || type == float.class || type == long.class ||
                    type == double.class || type == boolean.class || type == byte.class ||
                    type == short.class || type == char.class) {
                    // 基本类型字段不处理
                    continue;
                }
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                field.set(o, null);
            } catch (Exception e) {
                Logger.error("property name=" + field.getName());
                Logger.error(e);
            }
        }
    }

    public static Bitmap nullBitmap() {
        return null;
    }
}
