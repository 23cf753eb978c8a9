package com.tormelin.resource.dynamic.store;

import dev.b3nedikt.restring.PluralKeyword;
import dev.b3nedikt.restring.i;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.b.a.d;
import org.b.a.e;

/**
 * Per-locale maps of strings, plurals and string arrays, created on the first write for that
 * locale.
 */
public class InMemoryStringStore implements i{

    private Map<Locale, Map<String, CharSequence>> strings;

    private Map<Locale, Map<String, Map<PluralKeyword, CharSequence>>> pluralStrings;

    private Map<Locale,Map<String, CharSequence[]>> stringArrays;

    /**
     * Insertion-ordered, so locales come back from a() in the order they were first written.
     */
    private LinkedHashSet<Locale> locales;

    public InMemoryStringStore() {
        this.strings = new HashMap<>();
        this.pluralStrings = new HashMap<>();
        this.stringArrays = new HashMap<>();
        this.locales = new LinkedHashSet<>();
    }

    private void ensureStrings(Locale locale) {
        if (!strings.containsKey(locale)) {
            strings.put(locale,new HashMap<>());
        }
        addLocale(locale);
    }

    private void ensurePlurals(Locale locale) {
        if (!pluralStrings.containsKey(locale)) {
            pluralStrings.put(locale,new HashMap<>());
        }
        addLocale(locale);
    }
    private void ensureStringArrays(Locale locale) {
        if (!stringArrays.containsKey(locale)) {
            stringArrays.put(locale,new HashMap<>());
        }
        addLocale(locale);
    }

    /**
     * Every write registers its locale, including a write that stores an empty map.
     */
    private void addLocale(Locale locale) {
        if (!locales.contains(locale))
            locales.add(locale);
    }

    @d
    @Override
    public Set<Locale> a() {
        // The live set is returned, so callers can see later additions.
        return this.locales;
    }

    @e
    @Override
    public Map<PluralKeyword, CharSequence> a(@d Locale locale,@d String key) {

        Map<String, Map<PluralKeyword, CharSequence>> stringsByLocale = pluralStrings.get(locale);
        if (stringsByLocale == null) {
            return null;
        }

        Map<PluralKeyword, CharSequence> strings = stringsByLocale.get(key);

        return strings;

    }

    @d
    @Override
    public Map<String, Map<PluralKeyword, CharSequence>> a(@d Locale locale) {

        Map<String, Map<PluralKeyword, CharSequence>> stringsByLocale = pluralStrings.get(locale);
        if (stringsByLocale == null) {
            return new HashMap<>();
        }

        return stringsByLocale;
    }

    @e
    @Override
    public CharSequence b(@d Locale locale,@d String key) {

        Map<String, CharSequence> stringsByLocale = strings.get(locale);
        if (stringsByLocale == null) {
            return null;
        }

        CharSequence string = stringsByLocale.get(key);

        return string;

    }

    @e
    @Override
    public CharSequence[] c(@d Locale locale,@d String key) {
        // b() never returns null, so an unknown locale gives a null array instead of throwing.
        Map<String, CharSequence[]> charSequenceMap = b(locale);
        return charSequenceMap.get(key);
    }

    @d
    @Override
    public Map<String, CharSequence[]> b(@d Locale locale) {
        Map<String, CharSequence[]> result = stringArrays.get(locale);
        if (result == null)
            return new HashMap<>();
        return result;
    }

    @d
    @Override
    public Map<String, CharSequence> c(@d Locale locale) {

        Map<String, CharSequence> stringsByLocale = strings.get(locale);
        if (stringsByLocale == null) {
            return new HashMap<>();
        }
        return stringsByLocale;

    }

    @Override
    public void a(@d Locale locale,@d String key,@d Map<PluralKeyword, ? extends CharSequence> strings) {
        ensurePlurals(locale);

        Map<String, Map<PluralKeyword, CharSequence>> map = pluralStrings.get(locale);
        if (map == null)
            return;
        // The caller's map is stored by reference, not copied.
        map.put(key,(Map) strings);
    }

    @Override
    public void a(@d Locale locale,@d Map<String, ? extends Map<PluralKeyword, ? extends CharSequence>> strings) {
        ensurePlurals(locale);
        Map<String, Map<PluralKeyword, CharSequence>> map = pluralStrings.get(locale);
        if (map == null)
            return;
        // A bulk set replaces everything stored for the locale; keys missing from the new map are
        // dropped.
        map.clear();
        map.putAll((Map) strings);
    }

    @Override
    public void a(@d Locale locale,@d String key,@d CharSequence string) {
        ensureStrings(locale);
        Map<String, CharSequence> map = strings.get(locale);
        if (map==null)
            return;
        map.put(key,string);
    }

    @Override
    public void a(@d Locale locale,@d String key,@d CharSequence[] stringArray) {
        ensureStringArrays(locale);
        Map<String, CharSequence[]> map = stringArrays.get(locale);
        if (map==null)
            return;
        map.put(key,stringArray);
    }

    @Override
    public void b(@d Locale locale,@d Map<String, CharSequence[]> map) {
        ensureStringArrays(locale);
        Map<String, CharSequence[]> map2 = stringArrays.get(locale);
        if (map2==null)
            return;
        map2.clear();
        map2.putAll(map);
    }

    @Override
    public void c(@d Locale locale,@d Map<String, ? extends CharSequence> strings) {
        ensureStrings(locale);
        Map<String, CharSequence> map = this.strings.get(locale);
        if (map==null)
            return;
        map.clear();
        map.putAll(strings);
    }

}
