/*
 * Gives Restring the locale list passed to init, in the given order, as a strings loader.
 * getStrings and getQuantityStrings return the same two maps for any locale argument, and both
 * start empty.
 */
package com.tormelin.resource.dynamic.store;

import dev.b3nedikt.restring.PluralKeyword;
import dev.b3nedikt.restring.Restring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class LocaleConfig implements Restring.StringsLoader{
    public List<Locale> locales = new ArrayList<>();

    Map<String, CharSequence> strings = new HashMap<>();
    Map<String,Map<PluralKeyword, CharSequence>> pluralStrings = new HashMap<>();


    public LocaleConfig(Locale... locales){
        for (Locale locale:locales){
            this.locales.add(locale);
        }
    }

    @Override
    public Map<String, CharSequence> getStrings(Locale locale) {
        return strings;
    }

    @Override
    public Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(Locale locale) {
        return pluralStrings;
    }

    @NotNull
    @Override
    public List<Locale> getLocales() {
        return locales;
    }
}
