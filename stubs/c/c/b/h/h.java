// Stand-in for the Firebase App Indexing indexable builder base, which cannot be had here.
package c.c.b.h;

import android.os.Bundle;

/**
 * Holder of the indexable builder base.
 */
public final class h {

    private h() {
    }

    /**
     * Collects the properties, url and type of one indexable.
     */
    public static class a_2 {

        /** properties */
        public final Bundle a = new Bundle();
        /** type */
        public final String b_4;
        /** url */
        public String c;

        protected a_2(final String type) {
            this.b_4 = type;
        }

        /**
         * Puts a text property.
         * @param key property name
         * @param value value
         * @return this
         */
        public a_2 a(final String key, final String value) {
            if (key == null) {
                throw new NullPointerException("key");
            }
            a.putString(key, value);
            return this;
        }
    }
}
