// Stand-in for Restring 4.x (dev.b3nedikt.restring, not on Maven Central): replaces string
// resources at run time with the ones held in a StringRepository for the current locale.
package dev.b3nedikt.restring;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Restring {

    /** Supplies the strings put into the repository at init. */
    public interface StringsLoader {
        List<Locale> getLocales();

        Map<String, CharSequence> getStrings(Locale locale);

        Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(Locale locale);
    }

    private static StringRepository repository;
    private static Locale locale = Locale.getDefault();

    public static void init(Context context, RestringConfig config) {
        repository = config.stringRepository;
        if (config.stringsLoader != null && repository != null) {
            for (Locale l : config.stringsLoader.getLocales()) {
                repository.setStrings(l, config.stringsLoader.getStrings(l));
                repository.setQuantityStrings(l, config.stringsLoader.getQuantityStrings(l));
            }
        }
    }

    public static void setLocale(Locale newLocale) {
        locale = newLocale;
    }

    public static Locale getLocale() {
        return locale;
    }

    public static void setStrings(Locale l, Map<String, String> strings) {
        if (repository != null)
            repository.setStrings(l, strings);
    }

    public static Context wrapContext(Context base) {
        final Resources resources = new RestringResources(base.getResources());
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    /** Looks a string up in the repository by its entry name first, then in the app's resources. */
    static class RestringResources extends Resources {
        /**
         * Only getText, getTextArray and getStringArray read the repository. getQuantityText is
         * not overridden, so the quantity strings that init stores are never served here, whereas
         * Restring replaces plurals too.
         */
        RestringResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        private String name(int id) {
            try {
                // the app's resources only: the framework's (a toast reads one of its arrays) are not the app's strings
                return "android".equals(getResourcePackageName(id)) ? null : getResourceEntryName(id);
            } catch (NotFoundException e) {
                return null;
            }
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            String name = name(id);
            CharSequence value = repository == null || name == null ? null : repository.getString(locale, name);
            return value != null ? value : super.getText(id);
        }

        @Override
        public CharSequence[] getTextArray(int id) throws NotFoundException {
            String name = name(id);
            CharSequence[] value = repository == null || name == null ? null : repository.getStringArray(locale, name);
            return value != null ? value : super.getTextArray(id);
        }

        @Override
        public String[] getStringArray(int id) throws NotFoundException {
            String name = name(id);
            CharSequence[] value = repository == null || name == null ? null : repository.getStringArray(locale, name);
            if (value == null)
                return super.getStringArray(id);
            String[] result = new String[value.length];
            for (int i = 0; i < value.length; i++)
                result[i] = value[i] == null ? null : value[i].toString();
            return result;
        }
    }
}
