/*
 * Static shortcuts that read strings, arrays, booleans, integers, dimensions, colors and drawables
 * from AppConfig.appContext's resources, plus lookups of resource ids by name.
 * AppConfig.appContext must be set before any call, since every method reads it directly or
 * through another method here. Several methods are plain aliases, such as getBoolean and getBool
 * forwarding to getBoolean2.
 */
package com.tormelin.commonlib.common;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.tormelin.commonlib.AppConfig;

/**
 * Application Resource可用的Util
 */
public class ResourceUtils {
    
    /**
     * 根据资源的Name 获得资源字符串
     */
    public static String getStringByName(String name){
        // getIdentifier returns 0 when no string of that name exists in the app package, so a
        // misspelled name yields an empty string and no exception.
        int resId = AppConfig.appContext.getResources().getIdentifier(name, "string", AppConfig.appContext.getPackageName());
        if(resId > 0){
            return AppConfig.appContext.getString(resId);
        }else{
            return "";
        }
    }
    
    public static ColorStateList getColorStateListByName(String name){
        // No zero-id check here: an unknown name gives id 0, and getColorStateList then throws
        // Resources.NotFoundException.
        int resId = AppConfig.appContext.getResources().getIdentifier(name, "color", AppConfig.appContext.getPackageName());
        return getColorStateList(resId);
    }
    
    public static int getResourceId(String name,String resType){
        // Returns 0 when no resource of that name and type exists.
        return AppConfig.appContext.getResources().getIdentifier(name, resType,AppConfig.appContext.getPackageName());
    }
    
    /**
     * 获得ID Array
     * @return 如果为空则返回为Size为0的int数组
     */
    public static int[] getResourceIds(@androidx.annotation.ArrayRes int arrayId){
        TypedArray typedArray = AppConfig.appContext.getResources().obtainTypedArray(arrayId);
        // An entry that is not a resource reference yields the default 0; an empty array gives a
        // length-0 result.
        int[] data = new int[typedArray.length()];
        for (int i = 0; i < data.length; i++) {
            data[i] = typedArray.getResourceId(i, 0);
        }
        // recycle() runs after all reads, because a TypedArray must not be used once recycled.
        typedArray.recycle();
        return data;
    }
    
    public static String getString(int id){
        return AppConfig.appContext.getString(id);
    }
    
    public static String getFormattedString(int resId,Object... args){
        // args fill the string's format placeholders; for example "%1$d items" with 3 gives "3
        // items".
        return AppConfig.appContext.getString(resId, args);
    }
    
    public static String[] getStringArray(int id){
        return AppConfig.appContext.getResources().getStringArray(id);
    }
    
    public static String getFormatString(int resId,Object... args){
        return getFormattedString(resId, args);
    }

    public static boolean getBoolean(int id){
        return getBoolean2(id);
    }

    public static boolean getBool(int id){
        return getBoolean2(id);
    }

    public static boolean getBoolean2(int id){
        return AppConfig.appContext.getResources().getBoolean(id);
    }
    
    public static Integer getInteger(int id){
        return AppConfig.appContext.getResources().getInteger(id);
    }
    
    public static float getDimension(int id){
        // Returns the value converted to pixels for the current display metrics, as a float.
        return AppConfig.appContext.getResources().getDimension(id);
    }
    
    public static float getDimensionValue(int id){
        return getDimension(id);
    }
    
    public static ColorStateList getColorStateList(int id){
        return AppConfig.appContext.getResources().getColorStateList(id);
    }
    
    public static int getColor(int id){
        return AppConfig.appContext.getResources().getColor(id);
    }
    
    public static Drawable getDrawable(int id){
        return AppConfig.appContext.getResources().getDrawable(id);
    }

    public static Drawable getTintedDrawable(int color, int id){
        Drawable drawable = AppConfig.appContext.getResources().getDrawable(id).mutate();
        // mutate() is called before the filter is set, so the shared drawable state is left untouched.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable.mutate();
    }

}
