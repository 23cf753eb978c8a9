package com.tormelin.resource.dynamic.store;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

import dev.b3nedikt.restring.PluralKeyword;
import dev.b3nedikt.restring.i;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.b.a.d;
import org.b.a.e;

/**
 * Wraps another store; strings that point at other keys are resolved, and arrays missing from the
 * delegate are read from the app's resources.
 */
public class FallbackStringStore implements i {

    public final static String STRING_REF_PREFIX = "@string/";
    //已查过但没有找到的标记
    CharSequence[] EMPTY_MARKER = new CharSequence[0] ;
    Context context;
    private i delegate;

    public FallbackStringStore(i delegate, Context context){
        this.context = context;
        this.delegate = delegate;
    }

    @d
    @Override
    public Set<Locale> a() {
        return delegate.a();
    }

    @e
    @Override
    public Map<PluralKeyword, CharSequence> a(@d Locale locale,@d String key) {
        return delegate.a(locale,key);
    }

    @d
    @Override
    public Map<String, Map<PluralKeyword, CharSequence>> a(@d Locale locale) {
        return delegate.a(locale);
    }

    @e
    @Override
    public CharSequence b(@d Locale locale,@d String key) {
        CharSequence s = delegate.b(locale, key);
        String refKey = null;
        // A value "@string/name" is resolved again under the key "name". A chain of references
        // that loops back on itself recurses without end.
        if (s!=null && s.toString().startsWith(STRING_REF_PREFIX))
            refKey = s.toString().substring(STRING_REF_PREFIX.length());
        if (refKey==null)
            return s;
        return b(locale,refKey);
    }

    @e
    @Override
    public CharSequence[] c(@d Locale locale,@d String key) {
        CharSequence[] charSequences = delegate.c(locale, key);
        // Quick check outside the lock; the same check is repeated inside so only one thread reads
        // resources for a key.
        if (charSequences == EMPTY_MARKER)
            return null;
        if (charSequences!=null)
            return charSequences;
        synchronized (this){
            charSequences = delegate.c(locale,key);
            if (charSequences == EMPTY_MARKER)
                return null;
            if (charSequences!=null)
                return charSequences;

            boolean get = false;
            try {
                Resources res = context.getResources();

                // An identifier of 0 for an unknown name makes this throw; the catch then caches
                // the key as a miss.
                TypedArray typedArray = res.obtainTypedArray(context.getResources().getIdentifier(key,"array",context.getPackageName()));
                List<CharSequence> result = new ArrayList<>();
                TypedValue typedValue = new TypedValue();
                boolean found = false;
                for (int i=0;i<typedArray.length();i++){
                    typedArray.getValue(i, typedValue);
                    CharSequence string;
                    // Items that reference a string resource use the override for that name when
                    // one exists, and otherwise keep their literal text.
                    if (typedValue.resourceId>0) {
                        String name = res.getResourceEntryName(typedValue.resourceId);
                        string = b(locale,name);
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
                // The array is cached only if at least one item came from an override; otherwise
                // the miss is cached and later calls return null.
                get = found;
            }catch (Throwable e){
                e.printStackTrace();
            }

            if (get)
                delegate.a(locale,key,charSequences);
            else
                delegate.a(locale,key,EMPTY_MARKER);

        }
        // After a first lookup with no override this can still return the resource array, while
        // later calls for the same key return null.
        return charSequences;
    }

    @d
    @Override
    public Map<String, CharSequence[]> b(@d Locale locale) {
        return delegate.b(locale);
    }

    @d
    @Override
    public Map<String, CharSequence> c(@d Locale locale) {
        return delegate.c(locale);
    }

    @Override
    public void a(@d Locale locale,@d String key,@d Map<PluralKeyword, ? extends CharSequence> strings) {
        delegate.a(locale,key,strings);
    }

    @Override
    public void a(@d Locale locale,@d Map<String, ? extends Map<PluralKeyword, ? extends CharSequence>> strings) {
        delegate.a(locale,strings);
    }

    @Override
    public void a(@d Locale locale,@d String key,@d CharSequence string) {
        delegate.a(locale,key,string);
    }

    @Override
    public void a(@d Locale locale,@d String key,@d CharSequence[] stringArray) {
        delegate.a(locale,key,stringArray);
    }

    @Override
    public void b(@d Locale locale,@d Map<String, CharSequence[]> map) {
        delegate.b(locale,map);
    }

    @Override
    public void c(@d Locale locale,@d Map<String, ? extends CharSequence> strings) {
        delegate.c(locale,strings);
    }
}
