// Stand-in for Restring 4.x (dev.b3nedikt.restring, not on Maven Central): where the replacement
// strings live, per locale.
package dev.b3nedikt.restring;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface StringRepository {
    Set<Locale> getSupportedLocales();

    Map<PluralKeyword, CharSequence> getQuantityString(Locale locale, String key);

    Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(Locale locale);

    CharSequence getString(Locale locale, String key);

    CharSequence[] getStringArray(Locale locale, String key);

    Map<String, CharSequence[]> getStringArrays(Locale locale);

    Map<String, CharSequence> getStrings(Locale locale);

    void setQuantityString(Locale locale, String key, Map<PluralKeyword, ? extends CharSequence> quantityString);

    void setQuantityStrings(Locale locale, Map<String, ? extends Map<PluralKeyword, ? extends CharSequence>> quantityStrings);

    void setString(Locale locale, String key, CharSequence value);

    void setStringArray(Locale locale, String key, CharSequence[] stringArray);

    void setStringArrays(Locale locale, Map<String, CharSequence[]> stringArrays);

    void setStrings(Locale locale, Map<String, ? extends CharSequence> strings);
}
