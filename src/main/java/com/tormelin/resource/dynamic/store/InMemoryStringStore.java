/*
 * Keeps strings, plural strings and string arrays in three maps keyed first by locale and then by
 * key. Each setter calls an ensure helper that creates the locale's inner map only if it is absent
 * and records the locale in an insertion-ordered set. Getters never create maps: for an unknown
 * locale they return null or a fresh empty map that is not stored. Bulk setters replace a locale's
 * entire contents, whereas single setters add or overwrite one key.
 */
package com.tormelin.resource.dynamic.store;

import dev.b3nedikt.restring.PluralKeyword;
import dev.b3nedikt.restring.StringRepository;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InMemoryStringStore implements StringRepository{

    /**
     * Locale to key to text; a locale's inner map exists only after a string setter has run for
     * it.
     */
    private Map<Locale, Map<String, CharSequence>> strings;

    /**
     * Locale to key to plural forms by keyword.
     */
    private Map<Locale, Map<String, Map<PluralKeyword, CharSequence>>> pluralStrings;

    /**
     * Locale to key to array; FallbackStringStore also stores its built arrays and its empty
     * marker here.
     */
    private Map<Locale,Map<String, CharSequence[]>> stringArrays;

    /**
     * Insertion-ordered, so locales come back from getSupportedLocales() in the order they were first written.
     */
    private LinkedHashSet<Locale> locales;

    public InMemoryStringStore() {
        this.strings = new HashMap<>();
        this.pluralStrings = new HashMap<>();
        this.stringArrays = new HashMap<>();
        this.locales = new LinkedHashSet<>();
    }

    /**
     * Earlier entries survive because the map is created only when absent; the locale is recorded
     * even if the map already existed.
     */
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
     * Called by all three ensure helpers, so a locale appears in the set once it has a value of
     * any kind.
     */
    private void addLocale(Locale locale) {
        if (!locales.contains(locale))
            locales.add(locale);
    }

    @NotNull
    @Override
    public Set<Locale> getSupportedLocales() {
        // Returns the live set rather than a copy, so locales added later show up in a set the
        // caller already holds.
        return this.locales;
    }

    @Nullable
    @Override
    public Map<PluralKeyword, CharSequence> getQuantityString(@NotNull Locale locale,@NotNull String key) {

        Map<String, Map<PluralKeyword, CharSequence>> stringsByLocale = pluralStrings.get(locale);
        if (stringsByLocale == null) {
            return null;
        }

        return stringsByLocale.get(key);

    }

    @NotNull
    @Override
    public Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(@NotNull Locale locale) {

        Map<String, Map<PluralKeyword, CharSequence>> stringsByLocale = pluralStrings.get(locale);
        if (stringsByLocale == null) {
            // The fresh map is not stored, so writes into it do not change the store; for a known
            // locale the stored map itself is returned and edits to it do reach the store.
            return new HashMap<>();
        }

        return stringsByLocale;
    }

    @Nullable
    @Override
    public CharSequence getString(@NotNull Locale locale,@NotNull String key) {

        Map<String, CharSequence> stringsByLocale = strings.get(locale);
        if (stringsByLocale == null) {
            return null;
        }

        return stringsByLocale.get(key);

    }

    @Nullable
    @Override
    public CharSequence[] getStringArray(@NotNull Locale locale,@NotNull String key) {
        // getStringArrays() never returns null, so an unknown locale gives a null array instead of throwing.
        Map<String, CharSequence[]> charSequenceMap = getStringArrays(locale);
        return charSequenceMap.get(key);
    }

    @NotNull
    @Override
    public Map<String, CharSequence[]> getStringArrays(@NotNull Locale locale) {
        Map<String, CharSequence[]> result = stringArrays.get(locale);
        // As with getQuantityStrings, the empty map for an unknown locale is detached from the
        // store.
        if (result == null)
            return new HashMap<>();
        return result;
    }

    @NotNull
    @Override
    public Map<String, CharSequence> getStrings(@NotNull Locale locale) {

        Map<String, CharSequence> stringsByLocale = strings.get(locale);
        if (stringsByLocale == null) {
            return new HashMap<>();
        }
        return stringsByLocale;

    }

    @Override
    public void setQuantityString(@NotNull Locale locale,@NotNull String key,@NotNull Map<PluralKeyword, ? extends CharSequence> strings) {
        ensurePlurals(locale);

        Map<String, Map<PluralKeyword, CharSequence>> map = pluralStrings.get(locale);
        if (map == null)
            return;
        // The raw Map cast lets a map with any CharSequence subtype be stored; the caller's map
        // object itself is kept, so later edits to it show through.
        map.put(key,(Map) strings);
    }

    @Override
    public void setQuantityStrings(@NotNull Locale locale,@NotNull Map<String, ? extends Map<PluralKeyword, ? extends CharSequence>> strings) {
        ensurePlurals(locale);
        Map<String, Map<PluralKeyword, CharSequence>> map = pluralStrings.get(locale);
        if (map == null)
            return;
        // Keys missing from the argument are dropped for this locale, unlike setQuantityString,
        // which touches only one key.
        map.clear();
        map.putAll((Map) strings);
    }

    @Override
    public void setString(@NotNull Locale locale,@NotNull String key,@NotNull CharSequence string) {
        ensureStrings(locale);
        Map<String, CharSequence> map = strings.get(locale);
        if (map==null)
            return;
        map.put(key,string);
    }

    @Override
    public void setStringArray(@NotNull Locale locale,@NotNull String key,@NotNull CharSequence[] stringArray) {
        ensureStringArrays(locale);
        Map<String, CharSequence[]> map = stringArrays.get(locale);
        if (map==null)
            return;
        map.put(key,stringArray);
    }

    @Override
    public void setStringArrays(@NotNull Locale locale,@NotNull Map<String, CharSequence[]> map) {
        ensureStringArrays(locale);
        Map<String, CharSequence[]> storedArrays = stringArrays.get(locale);
        if (storedArrays==null)
            return;
        // Clearing first also discards any arrays or markers FallbackStringStore cached for this
        // locale, so they are rebuilt on their next lookup.
        storedArrays.clear();
        storedArrays.putAll(map);
    }

    @Override
    public void setStrings(@NotNull Locale locale,@NotNull Map<String, ? extends CharSequence> strings) {
        ensureStrings(locale);
        Map<String, CharSequence> map = this.strings.get(locale);
        if (map==null)
            return;
        // Replaces all of the locale's strings; keys missing from the argument are dropped.
        map.clear();
        map.putAll(strings);
    }

}
