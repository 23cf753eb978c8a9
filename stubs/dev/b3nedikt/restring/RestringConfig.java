// Stand-in for Restring 4.x (dev.b3nedikt.restring, not on Maven Central): the settings init takes.
package dev.b3nedikt.restring;

public class RestringConfig {
    /**
     * This stub's init never reads this flag, so strings live only in memory. In Restring, persist
     * keeps them across restarts.
     */
    final boolean persist;
    final StringRepository stringRepository;
    final Restring.StringsLoader stringsLoader;

    RestringConfig(Builder builder) {
        persist = builder.persist;
        stringRepository = builder.stringRepository;
        stringsLoader = builder.stringsLoader;
    }

    public static class Builder {
        private boolean persist;
        private StringRepository stringRepository;
        private Restring.StringsLoader stringsLoader;

        public Builder persist(boolean persist) {
            this.persist = persist;
            return this;
        }

        public Builder stringRepository(StringRepository stringRepository) {
            this.stringRepository = stringRepository;
            return this;
        }

        public Builder stringsLoader(Restring.StringsLoader stringsLoader) {
            this.stringsLoader = stringsLoader;
            return this;
        }

        public RestringConfig build() {
            return new RestringConfig(this);
        }
    }
}
