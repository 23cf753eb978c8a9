/*
 * Decorates another StringRepository, forwarding every call to it except two lookups. getString
 * follows stored values of the form "@string/name" to the value under "name". getStringArray, on a
 * miss, builds the array from the app's compiled array resource, replacing items that reference a
 * string with the repository's value for that string's name. The outcome is cached in the
 * delegate, either as the built array or as a marker meaning nothing overrides that key, so the
 * delegate doubles as both the store and the lookup cache.
 */
package com.tormelin.resource.dynamic.store;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

import dev.b3nedikt.restring.PluralKeyword;
import dev.b3nedikt.restring.StringRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FallbackStringStore implements StringRepository {

    public final static String STRING_REF_PREFIX = "@string/";
    //已查过但没有找到的标记
    CharSequence[] EMPTY_MARKER = new CharSequence[0] ;
    Context context;
    private StringRepository delegate;

    public FallbackStringStore(StringRepository delegate, Context context){
        this.context = context;
        this.delegate = delegate;
    }

    @NotNull
    @Override
    public Set<Locale> getSupportedLocales() {
        return delegate.getSupportedLocales();
    }

    @Nullable
    @Override
    public Map<PluralKeyword, CharSequence> getQuantityString(@NotNull Locale locale,@NotNull String key) {
        return delegate.getQuantityString(locale,key);
    }

    @NotNull
    @Override
    public Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(@NotNull Locale locale) {
        return delegate.getQuantityStrings(locale);
    }

    @Nullable
    @Override
    public CharSequence getString(@NotNull Locale locale,@NotNull String key) {
        // Resolution recurses with no depth limit: if "a" holds "@string/b" and "b" holds "abc",
        // looking up "a" returns "abc". A reference to a missing key returns null, not the
        // reference text.
        CharSequence s = delegate.getString(locale, key);
        String refKey = null;
        if (s!=null && s.toString().startsWith(STRING_REF_PREFIX))
            refKey = s.toString().substring(STRING_REF_PREFIX.length());
        if (refKey==null)
            return s;
        return getString(locale,refKey);
    }

    @Nullable
    @Override
    public CharSequence[] getStringArray(@NotNull Locale locale,@NotNull String key) {
        // The first check serves cached results without locking; repeating it inside the lock
        // means two threads that miss the same key do not both build and store it.
        CharSequence[] charSequences = delegate.getStringArray(locale, key);
        if (charSequences == EMPTY_MARKER)
            return null;
        if (charSequences!=null)
            return charSequences;
        synchronized (this){
            charSequences = delegate.getStringArray(locale,key);
            if (charSequences == EMPTY_MARKER)
                return null;
            if (charSequences!=null)
                return charSequences;

            boolean hasOverride = false;
            try {
                Resources res = context.getResources();

                // getIdentifier returns 0 for an unknown array name, and the resulting exception
                // is caught below, which leaves charSequences null and caches the marker.
                TypedArray typedArray = res.obtainTypedArray(context.getResources().getIdentifier(key,"array",context.getPackageName()));
                List<CharSequence> result = new ArrayList<>();
                TypedValue typedValue = new TypedValue();
                boolean found = false;
                for (int i=0;i<typedArray.length();i++){
                    typedArray.getValue(i, typedValue);
                    CharSequence string;
                    // An item that references a resource is looked up in this repository by its
                    // entry name, so an item "@string/ok" is looked up under the key "ok"; a hit
                    // replaces the compiled text and sets found, and a miss keeps
                    // typedValue.string.
                    if (typedValue.resourceId>0) {
                        String name = res.getResourceEntryName(typedValue.resourceId);
                        string = getString(locale,name);
                        if (string == null) {
                            string = typedValue.string;
                        }else
                            found = true;
                    }else
                        string = typedValue.string;
                    result.add(string);
                }
                if (!result.isEmpty())
                    charSequences = result.toArray(new CharSequence[0]);
                // True only if at least one item came from the repository.
                hasOverride = found;
            }catch (Throwable e){
                e.printStackTrace();
            }

            // With an override, the built array is cached and later calls return it directly; with
            // none, the marker is cached so later calls return null without rereading resources,
            // although this call still returns whatever array it built.
            if (hasOverride)
                delegate.setStringArray(locale,key,charSequences);
            else
                delegate.setStringArray(locale,key,EMPTY_MARKER);

        }
        return charSequences;
    }

    @NotNull
    @Override
    public Map<String, CharSequence[]> getStringArrays(@NotNull Locale locale) {
        return delegate.getStringArrays(locale);
    }

    @NotNull
    @Override
    public Map<String, CharSequence> getStrings(@NotNull Locale locale) {
        return delegate.getStrings(locale);
    }

    @Override
    public void setQuantityString(@NotNull Locale locale,@NotNull String key,@NotNull Map<PluralKeyword, ? extends CharSequence> strings) {
        delegate.setQuantityString(locale,key,strings);
    }

    @Override
    public void setQuantityStrings(@NotNull Locale locale,@NotNull Map<String, ? extends Map<PluralKeyword, ? extends CharSequence>> strings) {
        delegate.setQuantityStrings(locale,strings);
    }

    @Override
    public void setString(@NotNull Locale locale,@NotNull String key,@NotNull CharSequence string) {
        delegate.setString(locale,key,string);
    }

    @Override
    public void setStringArray(@NotNull Locale locale,@NotNull String key,@NotNull CharSequence[] stringArray) {
        delegate.setStringArray(locale,key,stringArray);
    }

    @Override
    public void setStringArrays(@NotNull Locale locale,@NotNull Map<String, CharSequence[]> map) {
        delegate.setStringArrays(locale,map);
    }

    @Override
    public void setStrings(@NotNull Locale locale,@NotNull Map<String, ? extends CharSequence> strings) {
        delegate.setStrings(locale,strings);
    }
}
